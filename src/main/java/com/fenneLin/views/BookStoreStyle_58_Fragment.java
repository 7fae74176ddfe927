/*
 * Renders one bookstore section: a title with a small colored badge bar, followed by a row of
 * inflated book circle cards. initViews must run first, because it finds the views and inserts the
 * badge that bindData relies on. bindData hides the whole section when the item or its list is
 * null or empty. Otherwise it rebuilds the row from scratch, loads each card image with Picasso,
 * and wires each card to open OthersBookCircleActivity with that circle's user id, title and id.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreStyle_58_Fragment extends BookStoreStyleBaseFragment {
	private LinearLayout focusListLayout, focusLayout;
	private TextView titleView;
	private BadgeView focusBadge;
	private View topBgView,topBgSpace;

	public BookStoreStyle_58_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookStoreStyle_58_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_58_Fragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		this.topBgSpace = this.findViewById(R.id.topbgviewspace);
		this.topBgView = this.findViewById(R.id.topbgview);
		focusListLayout = (LinearLayout) this.findViewById(R.id.focuslists_ll);
		focusLayout = (LinearLayout) this.findViewById(R.id.focusll);
		titleView = (TextView) this.findViewById(R.id.focustitle);
		// The badge width is 3dp in pixels, and half of it is passed as the corner radius, so the
		// ends of the bar are fully rounded.
		int dRadis = DisplayUtils.dip2px(3);
		this.focusBadge = new BadgeView(this.getContext(), 0, dRadis/2.0f);
		LinearLayout.LayoutParams fLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fLp.rightMargin = DisplayUtils.dip2px(6);
		// Index 0 puts the badge before the title inside focusLayout, with 6dp of space to its
		// right.
		this.focusLayout.addView(this.focusBadge,0, fLp);
		// The badge height follows the title text size minus 2dp, so this call must come after
		// titleView is found.
		this.focusBadge.setSize(dRadis,(int)this.titleView.getTextSize()-DisplayUtils.dip2px(2));
		this.focusBadge.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
	}
	
	@Override
	public void bindData(Object item, int dataOffset) {
		super.bindData(item,dataOffset);
		if (item == null) {
			this.setVisibility(View.GONE);
			return;
		}
		BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) item;
		// A missing or empty title falls back to a fixed default label.
		if (style == null || TextUtils.isEmpty(style.title)){
			this.titleView.setText("我关注的书友圈");
		}else{
			this.titleView.setText(style.title);
		}
		
		// For this style data holds the list of BookCircleItem entries.
		List<BookCircleItem> listitem = (ArrayList<BookCircleItem>) style.data;
		if (listitem == null) {
			this.setVisibility(View.GONE);
			return;
		}
		if (listitem.size() > 0) {
			if(style.showTopBg==1){
				this.topBgView.setVisibility(View.VISIBLE);
				this.topBgSpace.setVisibility(View.VISIBLE);
			}else{
				this.topBgView.setVisibility(View.GONE);
				this.topBgSpace.setVisibility(View.GONE);
			}
			this.setVisibility(View.VISIBLE);
			// Old cards are cleared first so that a rebind does not append a second copy of the
			// row.
			focusListLayout.removeAllViews();
		} else {
			this.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < listitem.size(); ++i) {
			// Each card is inflated with no parent, then attached by the addView call below.
			View l = LayoutInflater.from(this.getContext()).inflate(
					R.layout.bookcircle_change_focus, null);
			View infoLl = l.findViewById(R.id.bookcircleinfo);
			View rcmdiv =  l.findViewById(R.id.rcmdiv);
			if(listitem.get(i).isRecommend==1){
				rcmdiv.setVisibility(View.VISIBLE);
			}else{
				rcmdiv.setVisibility(View.GONE);
			}
			infoLl.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
			ImageView bookcircle_pic = (ImageView) l
					.findViewById(R.id.bookcircle_pic);
			TextView des_tv = (TextView) l.findViewById(R.id.des_tv);
			des_tv.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			View space_right = (View) l.findViewById(R.id.space_right);
			String url = listitem.get(i).iImage;
			// Picasso loads the remote image when a URL is present, and the bundled default
			// picture otherwise.
			if (StringUtils.isNotEmpty(url)) {
				com.squareup.picasso.Picasso.with(this.getContext()).load(url).into(bookcircle_pic);
			} else {
				com.squareup.picasso.Picasso.with(this.getContext())
						.load(R.drawable.bookcircle_pic_def).into(bookcircle_pic);
			}
			des_tv.setText(listitem.get(i).iTitle);
			this.focusListLayout.addView(l);
			
			// Only the last card drops its right spacer, so the row ends flush; with three items,
			// the card at i == 2 hides it.
			if(i==listitem.size()-1){
				space_right.setVisibility(View.GONE);
			}
			// The loop index is copied into a final local so each listener reads its own entry
			// from listitem at click time.
			final int position = i;
			infoLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(),
							OthersBookCircleActivity.class);
					intent.putExtra("userid",
							String.valueOf(listitem.get(position).iUserId));
					intent.putExtra("bookcircle_title",
							listitem.get(position).iTitle);
					intent.putExtra("id", listitem.get(position).iId);
					getContext().startActivity(intent);
				}
			});
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
	}
	
	@Override
	protected void applyDefaultPadding(){
		this.setPadding(0, 0, 0, 0);
	}

}
