/*
 * Book-circle row showing a book a circle member is reading. bindData takes the BookShelfItem out
 * of the entity, fills the title, a reader line with the chapter number, the intro and a read
 * count, and loads the cover with Picasso. The bookItem field is shared by bindData, the Picasso
 * callbacks and openBookDetail, so a click always acts on the item bound last. onItemClick opens
 * the detail page at once when the user is logged in. Otherwise it starts a login, and when hosted
 * in OthersBookCircleActivity it registers a callback that opens the page after a successful
 * login.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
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

public class BookStoreStyle_56_Fragment extends BookStoreStyleBaseFragment{

	public AutoNightImageView thumbIv;
	public AutoNightTextView  titleTv;
	public AutoNightTextView authorTv;
	public AlignedTextView descTv;
	public AutoNightTextView recommendTv;
	public TextView localNameTv;

	public BookStoreStyle_56_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_56_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_56_Fragment(Context context, AttributeSet attrs,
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
		// An iOnlineType above 0 marks an online book. Its iBookId must parse as a long, or
		// Long.parseLong throws NumberFormatException.
		if(bootype>0){
			long mbookid = Long.parseLong(bookItem.iBookId);
			String bookcoverPath= bookItem.iCoverPath;
			BookMeta.MBookSimpleInfo bookinfo =  new BookMeta.MBookSimpleInfo();
			bookinfo.bookId = mbookid;
			bookinfo.coverPath = bookcoverPath;
			bookinfo.onlineType = bootype;
			// onlineType and bookStore both receive the same iOnlineType value.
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
			// A local book gets the circle title only when the row sits inside
			// OthersBookCircleActivity.
			if(getContext() instanceof OthersBookCircleActivity){
				bookparam.putString("bookcircletitle", ((OthersBookCircleActivity)getContext()).bookCircleTitle);
			}
			ActivityNavigator.getInstance().startActivity(Activity_StarShareLocalBookDetail.class,bookparam);
		}
	}

	@Override
	public void initViews() {
		localNameTv = (TextView) findViewById(R.id.localname_tv);
		recommendTv = (AutoNightTextView) findViewById(R.id.recommendTv);
		
		thumbIv = (AutoNightImageView) findViewById(R.id.thumb_iv);
		thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
		titleTv = (AutoNightTextView) findViewById(R.id.title_tv);
		authorTv = (AutoNightTextView) findViewById(R.id.author_tv);
		descTv = (AlignedTextView) findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descTv.setPrgExtSpacing(0);
		descTv.setPrgIndSpaceSkip(false);
		
		super.initViews();
	}
	
	@Override
	public void bindData(Object data,int index) {
		super.bindData(data,index);
		try {
			BookMeta.MBookStoreStyle entity = (BookMeta.MBookStoreStyle) data;
			bindPosition(index,entity.positionType);
			
			// shelfItem must be a BookShelfItem. A null item or one of another type throws here,
			// and binding stops at that point without touching the views.
			bookItem = (BookShelfItem) entity.shelfItem;
			titleTv.setText(bookItem.iName);
			localNameTv.setText(bookItem.iName);
			
			// The chapter is clamped to at least 1. An iPosition of 0 or -3 shows chapter 1, and 5
			// shows 5. The line names iAuthor as the circle member reading it.
			int chapter = bookItem.iPosition;
			chapter = chapter<1?1:chapter;
			authorTv.setText("圈友"+bookItem.iAuthor+"正在读（第"+chapter+"章）");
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
			// Online books show their read count, and local books show a fixed whole-TXT label
			// instead.
			if(bookItem.iOnlineType>0){
				recommendTv.setText(bookItem.iReadCount+"人阅读");
			}else{
				recommendTv.setText("TXT全本");
			}
			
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
			// a path, def_thumb is the placeholder. Success hides the name overlay. Failure uses
			// the same fallback as an empty path and shows the name again only for local books.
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
			
		} catch (Exception e) {}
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
			// Activity for this cast to succeed. Outside OthersBookCircleActivity nothing opens
			// the detail page after login.
			FileSynHelper.getInstance().login((Activity)getContext(), "all", 1023);
		}
		return true;
	}
	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider,new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		recommendTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		
		// The description background is tinted with a fixed grey that does not follow the theme.
		descTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_middle_v9, Color.parseColor("#d9d9d9")));

		super.applyTheme();
	}
}
