/*
 * Fills a card row with a thumbnail, plus a title and an optional mark image from the first
 * sub-item and a description from the second; every click opens the first sub-item. updatePadding
 * picks the look from the inherited emptyView flag. One look uses drawable backgrounds with no
 * bottom padding; the other uses a transparent rectangle with a thin translucent stroke and equal
 * padding. It runs at the end of both bindData and applyTheme, so the look follows the latest data
 * and theme. The stroke drawable is created once and reused, and only its stroke is reset on each
 * call.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_42_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbImage;
	private AutoNightTextView titleText;
	private AlignedTextView descText;
	private View dividerLine;
	private LinearLayout container;
	private LinearLayout pushContainer;
	private AutoNightImageView newFlagImage;
	private GradientDrawable gradientBackground;

	public BookStoreStyle_42_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_42_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_42_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void updatePadding() {
		int hpadding = DisplayUtils.dip2px(13.0f);
		int vpadding = DisplayUtils.dip2px(12.0f);
		// Empty-view case: both containers get theme drawables, and the row gets 13 dp sides, 12
		// dp top and no bottom padding.
		if (emptyView) {
			container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookshelf_topbg_msg, new int[]{0}));
			setPadding(hpadding, vpadding, hpadding, 0);
			pushContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{0}));
		} else {
			if (gradientBackground == null) {
				gradientBackground = new GradientDrawable();
				gradientBackground.setColor(Color.TRANSPARENT);
				gradientBackground.setShape(GradientDrawable.RECTANGLE);
			}
			// The stroke is 0.5 dp of ThemeColor[3] at alpha value 30. It is recomputed on every
			// call, so a theme change reaches it.
			gradientBackground.setStroke(DisplayUtils.dip2px(0.5f), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));
			container.setBackgroundDrawable(gradientBackground);
			setPadding(hpadding, vpadding, hpadding, vpadding);
		}
		// vpadding is reused for the 8 dp inner padding that the container gets in both cases.
		vpadding = DisplayUtils.dip2px(8.0f);
		container.setPadding(vpadding, vpadding, vpadding, vpadding);
	}

	@Override
	public void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
		pushContainer = (LinearLayout) findViewById(R.id.push_container);
		// The inner container reports its taps to this view's own click handling.
		container.setOnClickListener(this);
		thumbImage = (AutoNightImageView) findViewById(R.id.thumb_iv);
		thumbImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		newFlagImage = (AutoNightImageView) findViewById(R.id.newflag_iv);
		descText = (AlignedTextView) findViewById(R.id.desc_tv);
		descText.setLineSpacing(DisplayUtils.dip2px(2f));
		descText.setPrgExtSpacing(0);
		dividerLine = findViewById(R.id.line);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookMeta.MBookStoreStyle bookInfo = (BookMeta.MBookStoreStyle) data;
		if (StringUtils.hasText(bookInfo.imageUrl)) {
			thumbImage.setTag(R.id.tag_first, bookInfo.imageUrl);
			ImageLoader2.getInstance().loadImage(thumbImage, false);
		}
		// subStyles must not be null here. An empty list leaves the title and flag as they were.
		if (bookInfo.subStyles.size() > 0) {
			BookMeta.MBookStoreStyle sub = bookInfo.subStyles.get(0);
			titleText.setText(sub.title);
			if(sub.hasRedPacket==1){
				// A hasRedPacket of 1 puts an icon at the end of the title with a 2 dp gap. Any
				// other value removes it, so a reused row drops the icon of an earlier bind.
				titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
				titleText.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0f));
			}else{
				titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				titleText.setCompoundDrawablePadding(0);
			}
			if (StringUtils.hasText(sub.mark)) {
				newFlagImage.setVisibility(View.VISIBLE);
				newFlagImage.setTag(R.id.tag_first, sub.mark);
				// tag_nine carries the number 320 to the loader alongside the mark URL.
				newFlagImage.setTag(R.id.tag_nine, 320);
				ImageLoader2.getInstance().loadImage(newFlagImage, false);
			} else {
				newFlagImage.setVisibility(View.GONE);
			}
		}
		// The description is replaced only when a second sub-item exists.
		if (bookInfo.subStyles.size() > 1) {
			BookMeta.MBookStoreStyle sub = bookInfo.subStyles.get(1);
			descText.setText(sub.title);
		}
		updatePadding();
	}

	@Override
	public boolean onItemClick(View view) {
		// Requires a non-empty subStyles list; the tapped view does not change which item opens.
		return onSubItemClick(((BookMeta.MBookStoreStyle) data).subStyles.get(0));
	}

	@Override
	public void applyTheme() {
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		dividerLine.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		super.applyTheme();
		updatePadding();
	}

}
