/*
 * Fills the header of an ask-for-book topic. bindData writes the type, title, content, post time
 * and nickname, and picks a portrait source. When iBookInfo is set, it attaches a
 * BookBarAttachBook card for the requested book. It then calls addEnterButton with the forum name
 * and id.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarAskBookDetailHeader extends BookBarDetailBaseView{

	AlignedTextView typeText;
	AlignedTextView titleText;
	BookBarAttachBook itemView;
	
	public BookBarAskBookDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookBarAskBookDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarAskBookDetailHeader(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		typeText=(AlignedTextView)findViewById(R.id.type_altv);
		titleText=(AlignedTextView)findViewById(R.id.title_altv);
		contentText=(AlignedTextView)findViewById(R.id.content_altv);
		
		titleText.setPrgIndSpaceSkip(true);
		super.initViews();
	}

	@Override
	public void bindData(Object item, int pos) {
		super.bindData(item, pos);
		BookShareMeta.MbookSmallBarTopicDetail itm=(BookShareMeta.MbookSmallBarTopicDetail)item;
		typeText.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[18].iValue));
		typeText.setTextColor(ThemeManager.getInstance().ThemeColor[18].iValue);
		typeText.setText(itm.iTypeName);
		titleText.setText(itm.iTitle);
		contentText.setText(itm.iContent);
		
		timeText.setText(DisplayUtils.formatTime(itm.iPostTime));
		nameText.setText(itm.iNickName);
		// Portrait source order: iPortrait if non-empty, else a URL built by appending
		// iBaiduPortrait to a fixed prefix, else the local small placeholder.
		if(itm.iPortrait!=null&&itm.iPortrait.length()>0)
		{
			portraitView.setTag(R.id.tag_first, itm.iPortrait);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		}
		else if(itm.iBaiduPortrait!=null&&itm.iBaiduPortrait.length()>0)
		{
			String pt="http://tb.himg.baidu.com/sys/portrait/item/"+itm.iBaiduPortrait;
			portraitView.setTag(R.id.tag_first, pt);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		}
		else
			portraitView.setImageResource(R.drawable.portrait_small_bg);
		if(itm.iBookInfo!=null)
		{
			// The book item is given its topic's title and id before binding, which writes into
			// the bound item object itself.
			itm.iBookInfo.iTopicTitle=itm.iTitle;
			itm.iBookInfo.iTopicId=itm.iId;
			// Made once per header; a later bind refills it.
			if(itemView==null)
			{
				LayoutInflater vi=LayoutInflater.from(getContext());
				// Inflating with a null root drops the layout's own params. applyLayoutParams
				// therefore supplies match-parent width and 13dp side margins before the card is
				// appended after the header's existing children.
				itemView=(BookBarAttachBook)vi.inflate(R.layout.activity_shuba_attachbook, null);
				itemView.applyLayoutParams();
				addView(itemView);
			}
			itemView.bindData(itm.iBookInfo, 0);
		}
		// Runs on every bind, with or without an attached book.
		addEnterButton(itm.iForumName, itm.iForumId);
	}

	@Override
	protected void applyPadding() {
		int horSpace=DisplayUtils.dip2px(0),bottomSpace=DisplayUtils.dip2px(12);
		setPadding(horSpace, 0, horSpace, bottomSpace);
	}

	@Override
	public void applyTheme() {
		// bindData overwrites this label with iTypeName.
		typeText.setText("求书");
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		int contentcol=DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentcol);
		super.applyTheme();
	}
}
