/*
 * Base row for comment-style items: onFinishInflate runs prepare and then findViews, which applies
 * padding, and registers the row as its own click listener. setOnClickListener makes a view
 * clickable, but setClickable(false) then turns that off, so taps reach handleClick only after a
 * subclass or caller makes the row clickable again. bindData stores the item and position;
 * handleClick forwards a click to the ItemClickListener only when the item's style is 0 to 5, and
 * shows an upgrade toast for any other style.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;

public class BookBarCommentStyleBaseFragment extends LinearLayout implements View.OnClickListener{

	/**
	 * Pixel values computed once, when the class loads.
	 */
	protected static final int paddingLarge = DisplayUtils.dip2px(13);
	protected static final int paddingMedium = DisplayUtils.dip2px(10);
	protected final static int minHeight = DisplayUtils.dip2px(50);
	protected Object item;
	int position;

	ItemClickListener clickListener;
	
	public int selectedPosition = -1;
	
	private Paint paint = null;
	
	private int defaultStyle = 6;

	public BookBarCommentStyleBaseFragment(Context context) {
		super(context);
	}

	public BookBarCommentStyleBaseFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarCommentStyleBaseFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void findViews(){
		applyPadding();
	}

	public void bindData(Object item, int position){
		this.item = item;
		this.position = position;
	}

	public boolean handleClick(View v){
		// Clicks from any view other than the row itself are left to the caller and return false.
		if(v != this){
			return false;
		}
		
		boolean isSupport = isStyleSupported(item);
		if(isSupport && clickListener != null){
			clickListener.onItemClick(v, position);
		}
		return isSupport;
	}
	
	// styles 0-5 are the ones this version can display
	protected boolean isStyleSupported(Object item){
		boolean isSupoort = true;
		// The item must be a BookShareMeta.MBookBarCommentItem, since its iStyle decides support.
		switch (((BookShareMeta.MBookBarCommentItem)item).iStyle) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				isSupoort = true;
				break;
			default:
				isSupoort = false;
				Toast.makeText(getContext(), "当前使用版本过低，请先升级", Toast.LENGTH_SHORT).show();
				break;
		}
		return isSupoort;
	}

	public void prepare(){

	}

	protected void applyPadding(){
		int hPadding = DisplayUtils.dip2px(13);
		int vPadding = DisplayUtils.dip2px(12);
		setPadding(hPadding, vPadding, hPadding, vPadding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		prepare();
		findViews();
		setOnClickListener(this);
		setClickable(false);
	}
	
	/**
	 * An int overload separate from View.setAlpha(float): status 2 makes only the background
	 * drawable fully transparent, and any other status makes it opaque. A background must already
	 * be set.
	 */
	protected void setAlpha(int status){
		if(status == 2){
			getBackground().setAlpha(0);
		}
		else{
			getBackground().setAlpha(255);
		}
	}
	
	public static interface ItemClickListener{
		void onItemClick(View view, int position);
	}
	
	public void setOnBarItemClickListener(ItemClickListener l){
		clickListener = l;
	}
}
