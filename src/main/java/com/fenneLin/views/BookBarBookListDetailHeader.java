/*
 * Header of a book-list topic: it shows the type label, title, content, poster details, the list
 * name and book count, up to four cover thumbnails, an optional attached book and an enter button.
 * The constructors compute coverWidth from the screen width, and applyTheme later turns it into
 * the cover heights. bindData fills the views from a topic item, tagging each shown cover with its
 * book so itemClickListener can open that book's detail screen, and tagging the "more" view with
 * the album id that moreClickListener passes to the list's comment screen. contentText, timeText,
 * nameText, portraitView and addEnterButton are inherited from BookBarDetailBaseView.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_ShuBar_BookListComment_Detail;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarBookListDetailHeader extends BookBarDetailBaseView {

	AlignedTextView typeView;
	AlignedTextView titleView;
	TextView moreView;
	AutoNightImageView cover1View;
	AutoNightImageView cover2View;
	AutoNightImageView cover3View;
	AutoNightImageView cover4View;

	AlignedTextView contentListView;

	AlignedTextView bookNameView;
	AutoNightTextView bookCountView;
	BookBarAttachBook attachBookView;

	public BookBarBookListDetailHeader(Context context) {
		super(context);
		ScreenUtils.init();
		// Four covers share the screen width minus 72 dp; for example 1080 px with dip2px(1) equal
		// to 3 gives (1080 - 216) / 4 = 216 px each.
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1) * 72) / 4;
	}

	public BookBarBookListDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenUtils.init();
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1) * 72) / 4;
	}

	public BookBarBookListDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ScreenUtils.init();
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(1) * 72) / 4;
	}

	/**
	 * Holds the four cover views in display order so bindData can fill them by index; initViews
	 * fills it.
	 */
	AutoNightImageView[] coverViews = new AutoNightImageView[4];

	private void openBookDetail(long bid, int bookStore, String bookCover) {
		// The detail screen receives a minimal book record, with id, cover URL and store, parceled
		// under the "bookinfo" key.
		BookMeta.MBookSimpleInfo bookInfo = new BookMeta.MBookSimpleInfo();
		bookInfo.bookId = bid;
		bookInfo.coverUrl = bookCover;
		bookInfo.bookStore = bookStore;

		Bundle bundle = new Bundle();
		bundle.putParcelable("bookinfo", bookInfo);
		ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);

	}

	int coverWidth;

	private void adjustImageHeights() {
		// Height is 1.4 times the width, truncated: a 216 px width gives 302 px. Only heights are
		// set; widths stay as the layout defines them.
		int coverHeight = (int) (coverWidth * 1.4);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cover1View
				.getLayoutParams();
		p.height = coverHeight;
		cover1View.setLayoutParams(p);

		p = (LinearLayout.LayoutParams) cover2View.getLayoutParams();
		p.height = coverHeight;
		cover2View.setLayoutParams(p);

		p = (LinearLayout.LayoutParams) cover3View.getLayoutParams();
		p.height = coverHeight;
		cover3View.setLayoutParams(p);

		p = (LinearLayout.LayoutParams) cover4View.getLayoutParams();
		p.height = coverHeight;
		cover4View.setLayoutParams(p);
	}

	OnClickListener moreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == moreView) {
				Bundle bundle = new Bundle();
				// The tag is the album id that bindData stored; it is unboxed from Integer and
				// sent under "default_intent_key".
				bundle.putInt("default_intent_key", (Integer) v.getTag());
				ActivityNavigator.getInstance().startActivity(
						Activity_ShuBar_BookListComment_Detail.class, bundle);
			}
		}
	};
	
	OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Only covers tagged by bindData with a book item open a detail screen; any other tag
			// is ignored.
			if(tag != null && tag instanceof BookShareMeta.MBookBarShareItem)
			{
				BookShareMeta.MBookBarShareItem bookInfo = (BookShareMeta.MBookBarShareItem) tag;
				
				openBookDetail(bookInfo.iBid, bookInfo.iBookStore, bookInfo.iCover);
			}
		}
	};

	@Override
	public void initViews() {
		typeView = (AlignedTextView) findViewById(R.id.type_altv);
		titleView = (AlignedTextView) findViewById(R.id.title_altv);
		contentText = (AlignedTextView) findViewById(R.id.content_altv);
		// Called on the title view before any text is bound.
		titleView.setPrgIndSpaceSkip(true);

		moreView = (TextView) findViewById(R.id.more_tv);
		contentListView = (AlignedTextView) findViewById(R.id.content_list_altv);
		// The list text view starts hidden and nothing in this class shows it.
		contentListView.setVisibility(View.GONE);

		bookNameView = (AlignedTextView) findViewById(R.id.book_name_atntv);

		cover1View = (AutoNightImageView) findViewById(R.id.cover1_atnimv);
		cover2View = (AutoNightImageView) findViewById(R.id.cover2_atnimv);
		cover3View = (AutoNightImageView) findViewById(R.id.cover3_atnimv);
		cover4View = (AutoNightImageView) findViewById(R.id.cover4_atnimv);
		bookCountView = (AutoNightTextView)findViewById(R.id.book_count);

		coverViews[0] = cover1View;
		coverViews[1] = cover2View;
		coverViews[2] = cover3View;
		coverViews[3] = cover4View;

		super.initViews();
	}

	@Override
	public void bindData(Object item, int position) {
		super.bindData(item, position);
		moreView.setOnClickListener(moreClickListener);

		BookShareMeta.MbookSmallBarTopicDetail topicInfo = (BookShareMeta.MbookSmallBarTopicDetail) item;
		// The album id rides on the view's plain tag for moreClickListener to read back.
		moreView.setTag(topicInfo.iBookListInfo.iAlbumId);

		typeView.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[17].iValue));
		typeView.setTextColor(ThemeManager.getInstance().ThemeColor[17].iValue);

		typeView.setText(topicInfo.iTypeName);
		titleView.setText(topicInfo.iTitle);
		contentText.setText(topicInfo.iContent);
		timeText.setText(DisplayUtils.formatTime(topicInfo.iPostTime));
		nameText.setText(topicInfo.iNickName);
		if (topicInfo.iPortrait != null && topicInfo.iPortrait.length() > 0) {
			portraitView.setTag(R.id.tag_first, topicInfo.iPortrait);
			portraitView.setTag(R.id.tag_second,
					MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		} else if (topicInfo.iBaiduPortrait != null
				&& topicInfo.iBaiduPortrait.length() > 0) {
			portraitView.setTag(R.id.tag_first,
					"http://tb.himg.baidu.com/sys/portrait/item/" + topicInfo.iBaiduPortrait);
			portraitView.setTag(R.id.tag_second,
					MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		} else {
			portraitView.setImageResource(R.drawable.portrait_small_bg);
		}
		// A list with no books hides the more arrow; INVISIBLE keeps its space so the row layout
		// does not shift.
		if (topicInfo.iBookListInfo.iBookCount <= 0) {
			moreView.setVisibility(View.INVISIBLE);
		}

		bookCountView.setText(String.format("(%d本)", topicInfo.iBookListInfo.iBookCount));
		
		bookNameView.setText(topicInfo.iBookListInfo.iAlbumName);

		// All four covers are reset to the placeholder first, so slots beyond the list's size show
		// it rather than a previous item's cover.
		cover1View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover2View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover3View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover4View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		
		if (topicInfo.iBookListInfo.iBookInfos != null) {
			int bookNum = topicInfo.iBookListInfo.iBookInfos.size();
			// Clamps to four covers: six books fill slots 0 to 3, while two books fill only slots
			// 0 and 1.
			if (coverViews.length <= bookNum) {
				bookNum = coverViews.length;
			}
			for (int i = 0; i < bookNum; i++) {
				BookShareMeta.MBookBarShareItem bookInfo = topicInfo.iBookListInfo.iBookInfos
						.get(i);
				String cover = topicInfo.iBookListInfo.iBookInfos.get(i).iCover;
				// The URL goes under tag_first for ImageLoader2, while the plain tag carries the
				// book item for itemClickListener; the two keys do not collide.
				coverViews[i].setTag(R.id.tag_first, cover);
				ImageLoader2.getInstance().loadImage(coverViews[i], false);
				
				coverViews[i].setTag(bookInfo);
				coverViews[i].setOnClickListener(itemClickListener);
			}
		}

		/* 显示附属的书 */
		if (topicInfo.iBookInfo != null) {
			// The attached book is given the topic's title and id before it is bound.
			topicInfo.iBookInfo.iTopicTitle = topicInfo.iTitle;
			topicInfo.iBookInfo.iTopicId = topicInfo.iId;
			// Made once per header; a later bind refills it.
			if (attachBookView == null) {
				attachBookView = (BookBarAttachBook) LayoutInflater.from(
						getContext()).inflate(R.layout.activity_shuba_attachbook,
						null);
				attachBookView.applyLayoutParams();
				addView(attachBookView);
			}
			attachBookView.bindData(topicInfo.iBookInfo, 0);
		}
		// Runs on every bind, with the forum name and id from the topic.
		addEnterButton(topicInfo.iForumName, topicInfo.iForumId);
	}

	@Override
	protected void applyPadding() {
		int hPadding = DisplayUtils.dip2px(0);
		int vPadding = 0;
		// No top or side padding, only 12 dp below the header.
		int pBottom = DisplayUtils.dip2px(12);
		setPadding(hPadding, vPadding, hPadding, pBottom);
	}
	
	@Override
	public void applyTheme() {
		// Sets the label to a fixed text, replacing the type name that bindData wrote whenever the
		// theme is applied after binding.
		typeView.setText("书单");
		findViewById(R.id.divider).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);

		// Body text uses theme color 2 with an alpha argument of 80, softer than the title.
		int contentColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentColor);
		
		// Covers fall back to the themed placeholder here too, replacing any loaded image until
		// the next bind.
		cover1View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover2View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover3View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		cover4View.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		
		moreView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		moreView.setCompoundDrawablesWithIntrinsicBounds(null, null, ThemeManager.getDrawable(R.drawable.shuba_go_enter, new int[0]), null);
		// The visible cue is the arrow drawable on the right; the spaces only give the view some
		// tap width.
		moreView.setText("   ");
		int paddingRight = DisplayUtils.dip2px(6);
		int topBottomPadding = moreView.getPaddingBottom();
		// 10 dp on the left, 6 dp on the right, no top padding, and the existing bottom padding
		// kept.
		moreView.setPadding(DisplayUtils.dip2px(10), 0, paddingRight, topBottomPadding);
		
		bookCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		
		bookNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		
		super.applyTheme();

		// Runs last, after the base theme step, and sizes each cover from the coverWidth worked
		// out in the constructor.
		adjustImageHeights();
	}

}
