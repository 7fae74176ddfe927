/*
 * Book-circle row showing the circle owner's pick with a quoted intro. bindData takes the
 * BookShelfItem out of the entity, fills the intro, a read count or local label, an owner line
 * with the chapter number and the title, then loads the cover with Picasso. Any failure during
 * binding resets these views to a blank default. The bookItem field is shared by bindData, the
 * Picasso callbacks and openBookDetail, so a click acts on the item bound last. onItemClick opens
 * the detail page when the user is logged in. Otherwise it starts a login and, inside
 * OthersBookCircleActivity, opens the page once the login succeeds.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_StarShareLocalBookDetail;
import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BookStoreStyle_57_Fragment extends BookStoreStyleBaseFragment{
	/**
	 * A plain ImageView, unlike the other text fields. It is filled either by Picasso or with the
	 * default thumb.
	 */
	public ImageView thumbIv;
	public AutoNightTextView  titleTv;
	public AlignedTextView descTv;
	public TextView sayTv,readCountTv,localNameTv;

	public BookStoreStyle_57_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_57_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_57_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Set by bindData and read by openBookDetail and the cover callbacks. It stays null until the
	 * first bindData reaches the assignment.
	 */
	private BookShelfItem bookItem;
	// online books open the store detail page, local ones the shared local book page
	private void openBookDetail(){
		int bootype = bookItem.iOnlineType;
		if(bootype>0){
			// An online book's iBookId must parse as a long, or Long.parseLong throws
			// NumberFormatException.
			long mbookid = Long.parseLong(bookItem.iBookId);
			String bookcoverPath= bookItem.iCoverPath;
			BookMeta.MBookSimpleInfo bookinfo =  new BookMeta.MBookSimpleInfo();
			bookinfo.bookId = mbookid;
			bookinfo.coverPath = bookcoverPath;
			bookinfo.onlineType = bootype;
			bookinfo.bookStore = bootype;
			Bundle bookparam = new Bundle();
			bookparam.putParcelable("bookinfo", bookinfo);
			// need_focus and the circle id are added only when the host activity's userId equals
			// the item's iUserId.
			if(getContext() instanceof OthersBookCircleActivity&&(((OthersBookCircleActivity)getContext()).userId==bookItem.iUserId)){
				bookparam.putBoolean("need_focus", true);
				bookparam.putInt("bookcircle_id", ((OthersBookCircleActivity)getContext()).bookCircleId);
			}
			ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class,bookparam);
		}else{
			Bundle bookparam = new Bundle();
			bookparam.putString("bookId", bookItem.iBookId);
			bookparam.putString("bookName", bookItem.iName);
			// A local book gets the circle title only when hosted in OthersBookCircleActivity.
			if(getContext() instanceof OthersBookCircleActivity){
				bookparam.putString("bookcircletitle", ((OthersBookCircleActivity)getContext()).bookCircleTitle);
			}
			ActivityNavigator.getInstance().startActivity(Activity_StarShareLocalBookDetail.class,bookparam);
		}
	}
	
	@Override
	public void initViews() {
		sayTv = (TextView) findViewById(R.id.saytv);
		readCountTv = (TextView) findViewById(R.id.readcount);
		localNameTv = (TextView) findViewById(R.id.localname_tv);
		
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		// The default thumb set here is the same drawable the catch block in bindData restores.
		thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
		
		titleTv = (AutoNightTextView) findViewById(R.id.title_tv);
		
		descTv = (AlignedTextView) findViewById(R.id.desc_tv);

		super.initViews();
	}
	
	@Override
	public void bindData(Object data,int index) {
		super.bindData(data,index);
		// Any exception ends binding silently, and the row's views are cleared so nothing from
		// the previous row is shown.
		try {
			BookMeta.MBookStoreStyle entity = (BookMeta.MBookStoreStyle) data;
			
			// A null shelfItem, or one that is not a BookShelfItem, throws here and sends control
			// to the reset in the catch block.
			bookItem = (BookShelfItem) entity.shelfItem;
			
			String descStr = bookItem.intro;
			if(!TextUtils.isEmpty(descStr)){
				// Newlines are removed so the intro shows as one run of text. A null or empty
				// intro hides the view with GONE.
				descStr = descStr.replace("\n", "");
				descTv.setText(descStr);
				descTv.setVisibility(View.VISIBLE);
			}else{
				descTv.setVisibility(View.GONE);
			}
			
			// Online books show their read count, and local books show a fixed whole-TXT label.
			if(bookItem.iOnlineType>0){
				readCountTv.setText(bookItem.iReadCount+ "人阅读");
			}else{
				readCountTv.setText("TXT全本");
			}
			
			int chapter = bookItem.iPosition;
			// The chapter is clamped to at least 1. An iPosition of 0 shows chapter 1, and 7 shows
			// 7. It appears in the owner-says line.
			chapter = chapter<1?1:chapter;
			sayTv.setText("圈主说（第"+chapter+"章）");
			
			titleTv.setText(bookItem.iName);
			localNameTv.setText(bookItem.iName);
			
			// local books without a cover show their name over the placeholder
			if(bookItem.iOnlineType>0){
				localNameTv.setVisibility(View.GONE);
			}else{
				if(TextUtils.isEmpty(bookItem.iCoverPath)){
					localNameTv.setVisibility(View.VISIBLE);
				}else{
					localNameTv.setVisibility(View.GONE);
				}
			}
			
			// With no cover path, online books get def_thumb and local books get cover_t_bg. With
			// a path, def_thumb is the placeholder. Success hides the name overlay, and failure
			// uses the empty-path fallback and shows the name only for local books.
			if(TextUtils.isEmpty(bookItem.iCoverPath)){
				if(bookItem.iOnlineType>0){
					Picasso.with(getContext()).load(R.drawable.def_thumb)
					.into(thumbIv);
				}else{
					Picasso.with(getContext()).load(R.drawable.cover_t_bg)
					.into(thumbIv);
				}
			}else{
				Picasso.with(getContext()).load(bookItem.iCoverPath)
				.placeholder(R.drawable.def_thumb)
				.into(thumbIv, new Callback(){
					@Override
					public void onSuccess() {
						localNameTv.setVisibility(View.GONE);
					}
					@Override
					public void onError() {
						if(bookItem.iOnlineType>0){
							Picasso.with(getContext()).load(R.drawable.def_thumb)
							.into(thumbIv);
							localNameTv.setVisibility(View.GONE);
						}else{
							Picasso.with(getContext()).load(R.drawable.cover_t_bg)
							.into(thumbIv);
							localNameTv.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			
		} catch (Exception e) {
			// Cancelling the pending Picasso request stops an earlier cover load from landing on
			// this view after the default thumb is set.
			Picasso.with(getContext()).cancelRequest(thumbIv);
			thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
			titleTv.setText("");
			localNameTv.setText("");
			localNameTv.setVisibility(View.GONE);
			descTv.setVisibility(View.GONE);
			readCountTv.setText("");
			sayTv.setText("");
		}
	}
	
	@Override
	public boolean onItemClick(View v) {
		// This method returns true on every path, so the base handler never runs for this row.
		InforSyn mSyn = InforSyn.getInstance();
		if(mSyn.isLogin(getContext())){
			openBookDetail();
		}else{
			// open the detail page once the login succeeds
			if(getContext() instanceof OthersBookCircleActivity){
				((OthersBookCircleActivity)getContext()).setResultCallback(new OthersBookCircleActivity.ResultCallback() {
					@Override
					public void onResult(boolean success) {
						if(success){
							openBookDetail();
						}
					}
				});
			}
			// Login starts whether or not a callback was registered. The context must be an
			// Activity for this cast to succeed.
			FileSynHelper.getInstance().login((Activity)getContext(), "all", 1023);
		}
		return true;
	}
	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider,new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// The description spacing is set here rather than in initViews, so it is applied again on
		// every theme change.
		descTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descTv.setPrgExtSpacing(0);
		descTv.setPrgIndSpaceSkip(false);

		// The description background uses a fixed grey tint. The owner line takes colour slot 10
		// directly as a text colour.
		descTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_middle_v9, Color.parseColor("#d9d9d9")));
		sayTv.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		super.applyTheme();
	}
}
