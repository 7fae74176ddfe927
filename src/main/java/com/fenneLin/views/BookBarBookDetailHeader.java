/*
 * Builds the header of a book-sharing post: type label, title, body, post time, author name and
 * portrait, a forum entry button and, when the post carries book info, an attached book view with
 * a share row. bindData casts the bound object to a topic detail and fills these views. The
 * attached book view is inflated on the first bind that has book info and reused afterwards.
 * applyTheme recolours the texts and sets the share row icon. The portrait, book and size handling
 * follows the book-review header, but there is no quote block and the label uses theme colour 20.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

/**
 * 普通书籍型书吧帖子头部View
 *
 */
public class BookBarBookDetailHeader extends BookBarDetailBaseView
{

	AlignedTextView typeTextView;
	AlignedTextView titleTextView;

	BookBarAttachBook attachBookView;		//附加的书籍项
	
	LinearLayout bookContainer;	//带有书籍的分享图书的容器
	LinearLayout shareLayout;
	
	AutoNightImageView typeImage3;
	AlignedTextView contentTextView;
	
	public BookBarBookDetailHeader(Context context)
	{
		super(context);
	}

	public BookBarBookDetailHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarBookDetailHeader(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews()
	{
		typeTextView = (AlignedTextView) this.findViewById(R.id.type_altv);
		titleTextView = (AlignedTextView) this.findViewById(R.id.title_altv);
		contentText = (AlignedTextView) this.findViewById(R.id.content_altv);
		bookContainer = (LinearLayout) this.findViewById(R.id.book_container_ll);
		
		shareLayout = (LinearLayout) this.findViewById(R.id.share_ll);
		typeImage3 = (AutoNightImageView) this.findViewById(R.id.type_iv);
		contentTextView = (AlignedTextView) this.findViewById(R.id.content_atntv);
		
		titleTextView.setPrgIndSpaceSkip(true);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position)
	{
		super.bindData(data, position);
		BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) data;
		// The label's border and its text both take theme colour 20.
		typeTextView.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[20].iValue));
		typeTextView.setTextColor(ThemeManager.getInstance().ThemeColor[20].iValue);
		typeTextView.setText(detail.iTypeName);
		titleTextView.setText(detail.iTitle);
		contentText.setText(detail.iContent);
		timeText.setText(DisplayUtils.formatTime(detail.iPostTime));
		
		nameText.setText(detail.iNickName);
		// The portrait comes from iPortrait, then from the second id appended to a fixed URL
		// prefix, then from the placeholder. The loader reads the address and the first-run flag
		// from the view tags.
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
		
		// Hidden until a bind with book info reaches the branch below.
		bookContainer.setVisibility(View.GONE);
		if(detail.iBookInfo != null)
		{
			// Tells the attached book view which topic title and id it belongs to.
			detail.iBookInfo.iTopicTitle = detail.iTitle;
			detail.iBookInfo.iTopicId = detail.iId;
			
			if(attachBookView == null)
			{
				attachBookView = (BookBarAttachBook) LayoutInflater.from(getContext()).inflate(R.layout.activity_shuba_attachbook, null);
				attachBookView.applyLayoutParams();
				bookContainer.addView(attachBookView);
				// Added hidden right after inflation. The bindData call on the next line hands it
				// the book info.
				attachBookView.setVisibility(View.GONE);
			}
			attachBookView.bindData(detail.iBookInfo, 0);
			bookContainer.setVisibility(View.VISIBLE);
			
			if(detail.iBookInfo.iBookStore == 0 || detail.iBookInfo.iBookStore == 2)
			{
				String formatStr = null;
				// Example: a size of 3145728 shows as 3.0 M, and 1536 shows as 1.5 k, because only
				// values above 1024*1024 switch to M.
				if(detail.iBookInfo.iFileSize > 1024 * 1024){
					formatStr = String.format("%.1f M", detail.iBookInfo.iFileSize / 1024 / 1024f);
				}else{
					formatStr = String.format("%.1f k", detail.iBookInfo.iFileSize / 1024f);
				}
				contentTextView.setText("(" + detail.iBookInfo.iFormat.toUpperCase() + "/" + formatStr + ")" + detail.iBookInfo.iBookName);
			}else
			{
				contentTextView.setText(detail.iBookInfo.iBookName);
			}
			
			// Only this branch changes the share row's visibility.
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Makes the whole share row behave like a tap on the attached book.
					attachBookView.performClick();
				}
			});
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
		// bindData writes detail.iTypeName into the same view, so the last call decides the text.
		typeTextView.setText("书籍");
		titleTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		int contentColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentColor);
		
		// Draws the share row's leading icon, which is refreshed with each theme change.
		typeImage3.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[0]));
		contentTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyTheme();
	}

	public void adjustImageHeights()
	{
		// Needs a prior bind with book info, since attachBookView is created only there.
		attachBookView.refreshState();
	}
}
