/*
 * Fills a book-store row with a thumbnail, an optional rank badge and one message line taken from
 * the first sub-item. Clicks go to that sub-item or, when there are none, to the base row
 * handling. initViews finds the child views, then on its first call sizes the thumbnail to 90 dp
 * wide with a height of two-thirds of that. bindData fills the rank, image and message. applyTheme
 * recolors the text, the rank background and the rank icon, choosing tint or color for night or
 * day.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.notify.Notifier;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_41_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbImage;
	private AlignedTextView msgText;
	private RelativeLayout rankLayout;
	private ImageView rankImage;
	private AutoNightTextView hotRankText;
	private String message;
	/**
	 * Cleared in initViews, so the thumbnail size is computed and applied only once per instance.
	 */
	private boolean firstLayout = true;
	private int thumbWidth;
	private int thumbHeight;
	private String targetUrl;
	private String imageUrl;
	Notifier.Listener notifyListener = new Notifier.Listener() {
		@Override
		public void onBegin(int value) {}

		@Override
		public void onUpdate(int value) {}

		@Override
		public void onEnd(int value) {}
	};

	public BookStoreStyle_41_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_41_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookStoreStyle_41_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		thumbImage = (AutoNightImageView) findViewById(R.id.thumb_iv);
		thumbImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
		msgText = (AlignedTextView) findViewById(R.id.msg_tv);
		hotRankText = (AutoNightTextView) findViewById(R.id.hot_rank);
		rankLayout = (RelativeLayout) findViewById(R.id.rank_ll);
		rankImage = (ImageView) findViewById(R.id.rank_iv);
		super.initViews();
		if (firstLayout) {
			firstLayout = false;
			thumbWidth = DisplayUtils.dip2px(90.0f);
			if (thumbWidth > 0) {
				// Height is two-thirds of the width: if dip2px returns 180, height is (int)(180 *
				// 0.6666667f) = 120. A width of 0 skips resizing and leaves the layout sizes as
				// they are.
				thumbHeight = (int) (thumbWidth * 0.6666667f);
				thumbImage.getLayoutParams().width = thumbWidth;
				thumbImage.getLayoutParams().height = thumbHeight;
			}
		}
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		BookMeta.MBookStoreStyle bookInfo = (BookMeta.MBookStoreStyle) data;
		bindPosition(position, bookInfo.positionType);
		// An empty or null rankText hides the badge and also clears the text, so a later bind
		// never shows the rank of an earlier one.
		if (TextUtils.isEmpty(bookInfo.rankText)) {
			rankLayout.setVisibility(View.GONE);
			hotRankText.setText("");
		} else {
			rankLayout.setVisibility(View.VISIBLE);
			hotRankText.setText(bookInfo.rankText);
		}
		if (StringUtils.hasText(bookInfo.imageUrl)) {
			imageUrl = bookInfo.imageUrl;
			// loadImage receives only the view, so the URL reaches the loader through the
			// tag_first tag. Without a URL the thumbnail keeps what it showed before.
			thumbImage.setTag(R.id.tag_first, bookInfo.imageUrl);
			ImageLoader2.getInstance().loadImage(thumbImage, false);
		}
		if (bookInfo != null) {
			// Only the first sub-item is read. With none, targetUrl, message and msgText keep
			// their previous values.
			if(bookInfo.subStyles != null&&bookInfo.subStyles.size()>0){
				targetUrl = bookInfo.subStyles.get(0).linkUrl;
				message = bookInfo.subStyles.get(0).title;
				msgText.setText(message);
			}
		}
	}
	
	@Override
	public boolean onItemClick(View view) {
		BookMeta.MBookStoreStyle bookInfo = (BookMeta.MBookStoreStyle) data;
		// A row without sub-items (a book of a list in this style) opens its own item.
		if (bookInfo.subStyles == null || bookInfo.subStyles.size() == 0) {
			return super.onItemClick(view);
		}
		return onSubItemClick(bookInfo.subStyles.get(0));
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		msgText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		if (Config.ReaderSec.iNightmode) {
			// Night mode uses ThemeTint[4] and day mode uses ThemeColor[4], both with alpha value
			// 85.
			rankLayout.setBackgroundColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[4].iValue, 85));
		} else {
			rankLayout.setBackgroundColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 85));
		}
		hotRankText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		// The rank icon is tinted with ThemeColor[0], the same day color the rank text gets.
		rankImage.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.hbjb, ThemeManager.getInstance().ThemeColor[0].iValue));
		super.applyTheme();
	}

}
