/*
 * Builds the header of a post with an optional BookBarLeiTai panel filled from detail.iPoint. It
 * also shows a type label, title, body, post time, author name and portrait, an optional attached
 * book and a forum entry button. bindData casts the bound object to a topic detail. It inflates
 * the book view and the panel once, on first need, and reuses them. A listener stored through
 * setOnOpinionSelect is handed to the panel on each bind that shows the panel, so setting it
 * before binding is enough.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

/**
 * 普通雷台型书吧帖子头部View
 *
 */
public class BookBarBookLeiTailHeader extends BookBarDetailBaseView
{
	AlignedTextView typeTextView;
	AlignedTextView titleTextView;

	LinearLayout leiTaiContainer;
	
	BookBarAttachBook attachBookView;		//附加的书籍项
	
	BookBarLeiTai leiTaiView;
	
	/**
	 * Kept here because the panel may not exist yet. It takes effect on the next bind that shows
	 * the panel.
	 */
	BookBarLeiTai.OnOpinionSelectListener opinionSelectListener;
	
	public BookBarBookLeiTailHeader(Context context)
	{
		super(context);
	}

	public BookBarBookLeiTailHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarBookLeiTailHeader(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews()
	{
		typeTextView = (AlignedTextView) this.findViewById(R.id.type_altv);
		titleTextView = (AlignedTextView) this.findViewById(R.id.title_altv);
		contentText = (AlignedTextView) this.findViewById(R.id.content_altv);
		leiTaiContainer = (LinearLayout) this.findViewById(R.id.leitai_container);
		titleTextView.setPrgIndSpaceSkip(true);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position)
	{
		super.bindData(data, position);
		BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) data;
		// The label's border and text use theme colour 20.
		typeTextView.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[20].iValue));
		typeTextView.setTextColor(ThemeManager.getInstance().ThemeColor[20].iValue);
		typeTextView.setText(detail.iTypeName);
		titleTextView.setText(detail.iTitle);
		contentText.setText(detail.iContent);
		timeText.setText(DisplayUtils.formatTime(detail.iPostTime));
		
		nameText.setText(detail.iNickName);
		if (detail.iPortrait != null && detail.iPortrait.length() > 0) {
			portraitView.setTag(R.id.tag_first, detail.iPortrait);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(
					portraitView,false);
		} else if (detail.iBaiduPortrait != null && detail.iBaiduPortrait.length() > 0) {
			portraitView.setTag(R.id.tag_first,
					"http://tb.himg.baidu.com/sys/portrait/item/"
							+ detail.iBaiduPortrait);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(
					portraitView,false);
		} else {
			portraitView.setImageResource(R.drawable.portrait_small_bg);
		}
		
		// With book info the view is shown and rebound. Without it, the view is hidden, but only
		// if an earlier bind created it.
		if(detail.iBookInfo != null)
		{
			// Copies the topic's title and id into the book info for the attached view.
			detail.iBookInfo.iTopicTitle = detail.iTitle;
			detail.iBookInfo.iTopicId = detail.iId;
			
			if(attachBookView == null)
			{
				// Unlike the other headers, the book view is added directly to this layout,
				// created once and hidden when a post has no book.
				attachBookView = (BookBarAttachBook) LayoutInflater.from(getContext()).inflate(R.layout.activity_shuba_attachbook, null);
				attachBookView.applyLayoutParams();
				addView(attachBookView);
			}
			// Set on every bind with book info, which undoes a GONE left by an earlier bind
			// without one.
			attachBookView.setVisibility(VISIBLE);
			attachBookView.bindData(detail.iBookInfo, 0);
		}
		else if(attachBookView != null)
		{
			attachBookView.setVisibility(GONE);
		}
		
		// The reused panel is detached first, because addView throws if the child already has a
		// parent, so a second bind would fail without this. When iPoint is null, the container
		// stays empty.
		leiTaiContainer.removeAllViews();
		if(detail.iPoint != null)
		{
			if(leiTaiView == null)
			{
				leiTaiView = (BookBarLeiTai) LayoutInflater.from(getContext()).inflate(R.layout.activity_shuba_leitai,  null);
				leiTaiView.applyMargins();
			}
			leiTaiContainer.addView(leiTaiView);
			// A null listener leaves the panel's earlier listener in place.
			if (opinionSelectListener != null) {
				leiTaiView.setOnOpinionSelect(opinionSelectListener);
			}
			leiTaiView.bindData(detail.iPoint, 0);
		}
		
		addEnterButton(detail.iForumName,detail.iForumId);
	}
	
	@Override
	protected void applyPadding()
	{
		int padding = DisplayUtils.dip2px(0f);
		setPadding(padding, 0, padding, DisplayUtils.dip2px(12f));
	}

	@Override
	public void applyTheme()
	{
		// Reapplies colour 20 to the label text after a theme change. The border drawable is set
		// only in bindData.
		typeTextView.setTextColor(ThemeManager.getInstance().ThemeColor[20].iValue);
		titleTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		int contentColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentColor);
		super.applyTheme();
	}

	public void adjustImageHeights()
	{
		// Requires a prior bind with iBookInfo, since only that creates attachBookView.
		attachBookView.refreshState();
	}
	
	public void setOnOpinionSelect (BookBarLeiTai.OnOpinionSelectListener l) {
		opinionSelectListener = l;
	}
}
