/*
 * Builds the header of a book-review post: type label, title, body, post time, author name and
 * portrait, an optional attached book with a share row, an optional highlighted quote and a forum
 * entry button. bindData casts the bound object to a topic detail and fills these views from it.
 * It creates the attached book view once and reuses it on later binds. applyTheme recolours the
 * fields, and setupContent turns on emoji, book-name and link handling for the quote.
 * adjustImageHeights needs an earlier bind that carried book info, because only such a bind
 * creates attachBookView.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.graphics.Color;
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
 * 普通书评型书吧帖子头部View
 *
 */
public class BookBarBookCommentDetailHeader extends BookBarDetailBaseView
{

	AlignedTextView typeTextView;
	AlignedTextView titleTextView;
	AlignedTextView quoteTextView;
	
	LinearLayout bookContainer;	//带有书籍的分享图书的容器
	
	BookBarAttachBook attachBookView;		//附加的书籍项
	
	LinearLayout shareLayout;
	AutoNightImageView typeImage2;
	AlignedTextView contentTextView;
	View divider;
	
	public BookBarBookCommentDetailHeader(Context context)
	{
		super(context);
	}

	public BookBarBookCommentDetailHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarBookCommentDetailHeader(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews()
	{
		typeTextView = (AlignedTextView) this.findViewById(R.id.type_altv);
		titleTextView = (AlignedTextView) this.findViewById(R.id.title_altv);
		contentText = (AlignedTextView) this.findViewById(R.id.content_altv);
		quoteTextView = (AlignedTextView) this.findViewById(R.id.quote_altv);
		bookContainer = (LinearLayout) this.findViewById(R.id.book_container_ll);
		shareLayout = (LinearLayout) this.findViewById(R.id.share_ll);
		typeImage2 = (AutoNightImageView) this.findViewById(R.id.type_iv);
		contentTextView = (AlignedTextView) this.findViewById(R.id.content_atntv);
		titleTextView.setPrgIndSpaceSkip(true);
		this.divider = (View) this.findViewById(R.id.book_name_divider);	//书籍分隔线
		
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position)
	{
		super.bindData(data, position);
		BookShareMeta.MbookSmallBarTopicDetail detail = (BookShareMeta.MbookSmallBarTopicDetail) data;
		typeTextView.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[19].iValue));
		typeTextView.setTextColor(ThemeManager.getInstance().ThemeColor[19].iValue);
		typeTextView.setText(detail.iTypeName);
		
		titleTextView.setText(detail.iTitle);
		
		contentText.setText(detail.iContent);
		timeText.setText(DisplayUtils.formatTime(detail.iPostTime));
		
		nameText.setText(detail.iNickName);
		// The portrait comes from iPortrait first, then from the second portrait id appended to a
		// fixed URL prefix, then from the bundled placeholder. In both loaded cases the address
		// and the first-run flag reach the image loader through view tags.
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
		
		// Hidden by default, so a post without book info shows no book area. Only the book branch
		// below shows it again.
		bookContainer.setVisibility(View.GONE);
		if(detail.iBookInfo != null)
		{
			// Copies the topic's title and id into the book info, so the attached book view knows
			// which post it belongs to.
			detail.iBookInfo.iTopicTitle = detail.iTitle;
			detail.iBookInfo.iTopicId = detail.iId;
			
			// Inflated once and kept across binds. Later binds only rebind the same view.
			if(attachBookView == null)
			{
				attachBookView = (BookBarAttachBook) LayoutInflater.from(getContext()).inflate(R.layout.activity_shuba_attachbook, null);
				attachBookView.applyLayoutParams();
				bookContainer.addView(attachBookView);
				attachBookView.setVisibility(View.GONE);
			}
			attachBookView.bindData(detail.iBookInfo, 0);
			bookContainer.setVisibility(View.VISIBLE);
			
			// Store values 0 and 2 get a format and size prefix. Other values show the bare book
			// name.
			if(detail.iBookInfo.iBookStore == 0 || detail.iBookInfo.iBookStore == 2)
			{
				String formatStr = null;
				// Sizes above 1024*1024 are shown in M, the rest in k, each with one decimal.
				// Example: 2621440 gives 2.5 M, 512000 gives 500.0 k, and exactly 1048576 is not
				// greater, so it shows 1024.0 k.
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
			shareLayout.setVisibility(View.VISIBLE);
			
			shareLayout.setOnClickListener(new OnClickListener()
			{
				
				@Override 
				public void onClick(View v)
				{
					// A tap on the share row replays a tap on the attached book view, so both act
					// the same way.
					attachBookView.performClick();
				}
			});
			
		}
		
		if(!StringUtils.isEmpty(detail.iQuote))
		{
			// The label is padded with spaces. The highlight span from 0 to 4 covers the leading
			// space, the two-character label and one following space.
			String showText = " 书摘  "+detail.iQuote;
			quoteTextView.setText(showText);
			quoteTextView.setHighlightSpan(0, 4 ,ThemeManager.getInstance().ThemeColor[2].iValue,DisplayUtils.withAlpha(Color.BLACK, 8));
			quoteTextView.setVisibility(View.VISIBLE);
		}else
		{
			quoteTextView.setVisibility(View.GONE);
		}
		quoteTextView.setTopicInfo(detail.iId, 4);
		
		addEnterButton(detail.iForumName,detail.iForumId);
	}
	
	@Override
	protected void applyPadding()
	{
		// No side padding and 12dp at the bottom.
		int padding = DisplayUtils.dip2px(0f);
		setPadding(padding, 0, padding, DisplayUtils.dip2px(12f));
	}

	@Override
	public void applyTheme()
	{
		// bindData sets this same view from detail.iTypeName, so whichever of the two runs last
		// decides the label.
		typeTextView.setText("书评");
		titleTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// The body uses the title colour at alpha 80, so it reads lighter than the title.
		int contentColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentColor);
		quoteTextView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		// The quote gets a filled background in the theme background colour plus 10dp of padding
		// on every side, so it stands out as a block.
		quoteTextView.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]{Integer.valueOf(ThemeManager.getBackgroundColor())}));
		int pd = DisplayUtils.dip2px(10f);
		quoteTextView.setPadding(pd, pd, pd, pd);
		this.divider.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
		contentTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyTheme();
	}

	@Override
	public void setupContent()
	{
		super.setupContent();
		// Link taps inside the quote are routed to this header as the link listener.
		quoteTextView.setPrgIndSpaceSkip(false);
		quoteTextView.setSupportEmoji(true);
		quoteTextView.setSupportBookName(true);
		quoteTextView.setOnLinkClickListener(this);
	}
	
	public void adjustImageHeights()
	{
		attachBookView.refreshState();
	}

}
