/*
 * Fills a card for the bound item itself rather than its sub-items. The card shows a thumbnail, a
 * type label colored by typeId, a title with an optional icon, the intro text, and comment and
 * vote counts. bindData sets the content and the type label color. applyTheme builds the stroke
 * border once, refreshes its color and padding, and themes the texts and count icons. A click that
 * reaches onItemClick passes the bound item to onSubItemClick.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_45_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbImage;
	private TextView typeText;
	private AutoNightTextView titleText;
	private AlignedTextView descText;
	private View dividerLine;
	private LinearLayout container;
	private GradientDrawable strokeBackground;
	private AutoNightTextView commentCountText;
	private AutoNightTextView voteCountText;

	public BookStoreStyle_45_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_45_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_45_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
		// The inner container reports its taps to this view's own click handling.
		container.setOnClickListener(this);
		thumbImage = (AutoNightImageView) findViewById(R.id.thumb_iv);
		thumbImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
		typeText = (TextView) findViewById(R.id.type_altv);
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		descText = (AlignedTextView) findViewById(R.id.desc_tv);
		descText.setLineSpacing(DisplayUtils.dip2px(2f));
		descText.setPrgExtSpacing(0);
		dividerLine = findViewById(R.id.line);
		commentCountText = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
		voteCountText = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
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
		// ThemeColor[16] is the default, and typeIds 2 to 9 each pick a fixed palette index: 4
		// picks ThemeColor[18] and 9 picks ThemeColor[28]. Type 3 maps to the default index, and
		// any other id, such as 0 or 1, keeps it.
		int color = ThemeManager.getInstance().ThemeColor[16].iValue;
		if (bookInfo.typeId == 2) {
			color = ThemeManager.getInstance().ThemeColor[20].iValue;
		} else if (bookInfo.typeId == 3) {
			color = ThemeManager.getInstance().ThemeColor[16].iValue;
		} else if (bookInfo.typeId == 4) {
			color = ThemeManager.getInstance().ThemeColor[18].iValue;
		} else if (bookInfo.typeId == 5) {
			color = ThemeManager.getInstance().ThemeColor[17].iValue;
		} else if (bookInfo.typeId == 6) {
			color = ThemeManager.getInstance().ThemeColor[15].iValue;
		} else if (bookInfo.typeId == 7) {
			color = ThemeManager.getInstance().ThemeColor[19].iValue;
		} else if (bookInfo.typeId == 8) {
			color = ThemeManager.getInstance().ThemeColor[24].iValue;
		} else if (bookInfo.typeId == 9) {
			color = ThemeManager.getInstance().ThemeColor[28].iValue;
		}
		// Border and text share the chosen color. This plain TextView is colored here rather than
		// in applyTheme, so its color changes only on the next bind.
		typeText.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, color));
		typeText.setTextColor(color);
		typeText.setText(bookInfo.typeName);
		titleText.setText(bookInfo.title);
		// A hasRedPacket of 1 adds an icon at the end of the title with a 2 dp gap. Any other
		// value clears it, so a reused row drops an earlier icon.
		if (bookInfo.hasRedPacket == 1) {
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			titleText.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0f));
		} else {
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titleText.setCompoundDrawablePadding(0);
		}
		descText.setText(bookInfo.intro);
		// String concatenation turns each count into text; for example, 12 becomes "12".
		commentCountText.setText("" + bookInfo.commentCount);
		voteCountText.setText("" + bookInfo.voteCount);
	}

	@Override
	public boolean onItemClick(View view) {
		// The bound item itself is what opens, unlike the styles that open their first sub-item.
		return onSubItemClick((BookMeta.MBookStoreStyle) data);
	}

	@Override
	public void applyTheme() {
		// The border drawable is created on the first theme call and reused afterwards. Its
		// stroke, 0.5 dp of ThemeColor[3] at alpha value 30, is reset on every call so it follows
		// the theme.
		if (strokeBackground == null) {
			strokeBackground = new GradientDrawable();
			strokeBackground.setColor(Color.TRANSPARENT);
			strokeBackground.setShape(GradientDrawable.RECTANGLE);
		}
		strokeBackground.setStroke(DisplayUtils.dip2px(0.5f), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));
		container.setBackgroundDrawable(strokeBackground);
		int padding = DisplayUtils.dip2px(8.0f);
		container.setPadding(padding, padding, padding, padding);
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		dividerLine.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		// Both counts use the ThemeColor[3] and ThemeTint[3] pair at alpha value 50, fainter than
		// the description that uses the same indices.
		commentCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		voteCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		// Each count gets its theme icon at the start of its text, refreshed on every theme
		// change.
		commentCountText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.pic_comment, new int[0]), null, null, null);
		voteCountText.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.pic_good, new int[0]), null, null, null);
		super.applyTheme();
	}

}
