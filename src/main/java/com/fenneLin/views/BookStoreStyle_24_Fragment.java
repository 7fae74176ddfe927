/*
 * Renders a subject header with a title, a coloured badge bar to its left and an optional
 * follow/unfollow toggle. Tapping the toggle flips its icon at once and schedules run after 500ms.
 * run sends the opposite of likeState through BookStoreDataHandler, with this fragment as the
 * DataArrivalListener. The first follow attempt, while the "show_focus_tip" preference is still
 * true, opens a tip dialog beside the badge. Only when that dialog is dismissed does the flip and
 * the scheduled request happen. A failed reply restores the icon from the unchanged likeState and
 * shows a toast.
 */
package com.fenneLin.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta.MWrapInt;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_24_Fragment extends BookStoreStyleBaseFragment implements DataArrivalListener,Runnable{
	/**
	 * A BadgeView built in initViews and inserted as the first child, so it sits before the title.
	 */
	private BadgeView progressView;
	private AutoNightTextView titleText;
	private ImageView likeImage;
	public BookStoreStyle_24_Fragment(Context context) {
		super(context);
	}
	public BookStoreStyle_24_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BookStoreStyle_24_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}


	@Override
	public boolean OnNewDataArrived(int requestCode, int iResultCode,
			Object data, Object... arg3) {
		// Only request code 433 is handled. Every call returns true, whatever its code or result.
		if(requestCode==433){
			if(iResultCode==0){
				// On success the tab's onShow is called, provided an instance exists, and the icon
				// set optimistically on tap is left as it is.
				if(BookStoreTabFragment.getInstance()!=null)
					BookStoreTabFragment.getInstance().onShow();
			}else{
				// likeState is never changed locally, so it still holds the state from before the
				// tap, and the icon reverts to it.
				if(((MBookStoreStyle)this.data).likeState==1)
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_like_icon));
				else
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_unlike_icon));
				Toast.makeText(getContext(), "关注/不关注操作失败", Toast.LENGTH_SHORT).show();
			}		
		}
		return true;
	}
	
	@Override
	public void initViews() {
		
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		likeImage = (ImageView) findViewById(R.id.like_iv);
		likeImage.setOnClickListener(this);
		int padding = DisplayUtils.dip2px(3);
		progressView = new BadgeView(getContext(), 0, padding/2.f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = DisplayUtils.dip2px(6);
		// Index 0 places the badge before the children from the layout, with a 6dp gap to its
		// right.
		addView(progressView, 0, lp);
		// The badge is 3dp wide and 2dp shorter than the title text. For example, a 40px text size
		// at density 2 gives a badge 36px tall.
		progressView.setSize(padding, (int)titleText.getTextSize()-DisplayUtils.dip2px(2));
	}
	
	private void showFocusTip(final MBookStoreStyle style){
		
		Dialog resultDialog = new Dialog(getContext(),R.style.customdlg_style_nobg);
		
		LinearLayout root_ll = new LinearLayout(getContext());
		root_ll.setOrientation(LinearLayout.HORIZONTAL);
		root_ll.setGravity(Gravity.CENTER_VERTICAL);
		root_ll.setBackgroundResource(R.drawable.book_subject_like);
		
		AutoNightTextView msgTv = new AutoNightTextView(getContext());
		msgTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		msgTv.setText("关注后您会优先看到此专题");
		root_ll.addView(msgTv,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		resultDialog.setContentView(root_ll);
		
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		int [] location_arr = new int[2];
		progressView.getLocationInWindow(location_arr);
		// Centres a 32dp band on the badge vertically in window coordinates, subtracting the
		// status bar unless the app runs fullscreen. For example, with y=400, height 40 and 32dp =
		// 64px: 400 + (40 − 64)/2 = 388, minus a 50px status bar gives 338.
		lp.y=location_arr[1]+(progressView.getHeight()-DisplayUtils.dip2px(32))/2-(Config.SystemSec.iAppFullscreen?0:ScreenUtils.statusBarHeight);
		// The tip starts 10dp to the right of the badge's right edge.
		lp.x=location_arr[0]+progressView.getWidth()+DisplayUtils.dip2px(10);
		lp.height=DisplayUtils.dip2px(33);
		lp.width=LayoutParams.WRAP_CONTENT;
		// With TOP|LEFT gravity, x and y act as offsets from the window's top-left corner, which
		// the calculation above assumes.
		lp.gravity=Gravity.TOP|Gravity.LEFT;
		
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		resultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The title is hidden while the tip overlaps it and restored in onDismiss.
				titleText.setVisibility(INVISIBLE);
			}
		});
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the preference stops the tip from opening on later taps. Dismissal,
				// whether by back or by an outside touch, then performs the same flip and delayed
				// request as a normal tap.
				Config.PutBoolean("show_focus_tip", false);
				if(style.likeState==1)
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_unlike_icon));
				else
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_like_icon));
				postDelayed(BookStoreStyle_24_Fragment.this, 500);
				titleText.setVisibility(VISIBLE);
			}
		});
		resultDialog.getWindow().setWindowAnimations(R.style.from_left_center_anim);
		resultDialog.show();
	}
	
	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		MBookStoreStyle style = (MBookStoreStyle)data;
		
		// The empty title background is used for the first position with layoutFlag -1, or for
		// subjectId 99999991. Both branches keep 13dp side padding and the current top and bottom
		// padding.
		if((position==0&&(style.layoutFlag==-1))||style.subjectId==99999991){
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg_empty));
			int padding_x = DisplayUtils.dip2px(13);
			setPadding(padding_x, getPaddingTop(), padding_x, getPaddingBottom());
		}else{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg));
			int padding_x = DisplayUtils.dip2px(13);
			setPadding(padding_x, getPaddingTop(), padding_x, getPaddingBottom());
		}
		
		// title
		titleText.setText(style.title);
		if(style.likeEnabled){
			likeImage.setVisibility(VISIBLE);
			// likeState is stored as the view's tag so that applyTheme can redraw the right icon
			// without reading data.
			likeImage.setTag(style.likeState);
			if(style.likeState==1)
				likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_like_icon));
			else
				likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_unlike_icon));
		}else
			likeImage.setVisibility(GONE);
	}
	
	@Override
	public boolean onItemClick(View v) {
		boolean bResult = false;
		if(v==likeImage){
			MBookStoreStyle style = (MBookStoreStyle)data;
			// The tip opens only when following from an unfollowed state and the preference is
			// unset or true. In that case the request is sent from the dialog's dismiss handler
			// instead of here.
			if(style.likeState==0&&Config.GetBoolean("show_focus_tip", true)){
				showFocusTip(style);
			}else{
				if(style.likeState==1)
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_unlike_icon));
				else
					likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_like_icon));
				// The request goes out 500ms after the icon flips. Each tap posts another run, and
				// each run sends the opposite of the same likeState.
				postDelayed(BookStoreStyle_24_Fragment.this, 500);
			}
			bResult = true;
		}
		return bResult;
	}
	@Override
	public void applyTheme() {
		MWrapInt color;
		// The badge is reset to VISIBLE first so that a GONE from an earlier payload does not
		// persist.
		progressView.setVisibility(VISIBLE);
		// When a payload is set, it is an Object[] holding an MWrapInt colour at [0] and a Boolean
		// at [1]; false hides the badge. Without a payload, ThemeColor[4] is used.
		if(payload!=null){
			color =(MWrapInt)((Object[])payload)[0];
			if(!(Boolean)((Object [])payload)[1]) progressView.setVisibility(GONE);
		}else color=ThemeManager.getInstance().ThemeColor[4];
		progressView.setColor(color.iValue);
		titleText.setThemeColors(color, color);
		
		if(likeImage.getVisibility()==VISIBLE){
			// The tag is null when bindData has not yet set it, and that case falls back to the
			// unfollowed icon.
			Integer iLiked = (Integer) likeImage.getTag();
			if(iLiked!=null&&iLiked==1){
				likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_like_icon));
			}else{
				likeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.book_subject_unlike_icon));
			}
		}
	}
	@Override
	public void run() {
		MBookStoreStyle style = (MBookStoreStyle)data;
		// The state sent is the opposite of likeState: 1 sends 0, and any other value sends 1.
		BookStoreDataHandler.getInstance().likeSubject(style.subjectId, (style.likeState==1)?0:1, BookStoreStyle_24_Fragment.this);
	}
}
