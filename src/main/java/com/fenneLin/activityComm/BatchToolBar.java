/*
 * Shows a batch-selection overlay with a top bar (select-all, a selected-count label, cancel) and
 * a bottom grid of function buttons, added on top of an activity's decor view. At most one toolbar
 * exists at a time: the static methods forward to the single instance when one exists and do
 * nothing otherwise. show creates the instance, and dismiss animates it out, then removes the view
 * and clears the instance so the next show builds a new one. User actions reach the caller through
 * BatchToolListener.onSelectionChanged. The caller reports the resulting count back through
 * updateSelectCount, which accepts Integer.MAX_VALUE and Integer.MIN_VALUE to step the count.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.FuncButtonAdapter;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.List;
import java.util.Map;

public class BatchToolBar implements OnClickListener,OnItemClickListener{
	private Activity activity;
	private RelativeLayout rootview,top_rl,bottom_container,mark_rl;
	private TextView makeall_tv,selectcount_tv,cancel_tv,batchtool_tip_tv;
	private GridView bottom_gv;
	/**
	 * select_count is what the top label shows. While total_count is 0, applySelectCount leaves
	 * the select-all icon untouched.
	 */
	private int select_count=0,total_count=0;
	private int mode = 0;
	private SpannableStringBuilder select_count_builder;
	public interface BatchToolListener{
		public abstract void onSelectionChanged(int id,int mode);
	}
	private BatchToolListener batch_listener;
	/**
	 * The one live toolbar. It becomes null only after the dismiss animation ends and the view has
	 * been removed.
	 */
	private static BatchToolBar instance;
	
	public static void setTotal(int total) {
		if(instance!=null)
			instance.setTotalCount(total);
	}
	
	public static void setItemDisabled(int index, boolean disable) {
		if(instance!=null)
		{
			instance.applyItemDisabled(index, disable);
		}
	}

	/**
	 * Does nothing while a toolbar already exists, even for a different activity, until the
	 * current one has been dismissed.
	 */
	public static void show(Activity activity)
	{
		if(instance==null)
			instance = new BatchToolBar(activity,true);
	}
	
	public static void show(Activity activity,boolean canmarkall)
	{
		if(instance==null)
			instance = new BatchToolBar(activity,canmarkall);
	}
	
	public static void setTipText(String tip)
	{
		if(instance!=null)
			instance.applyTipText(tip);
	}
	
	public static void showItems(List<Map<String,Object>> items,BatchToolListener listener)
	{
		if(instance!=null)
			instance.setupGrid(items, listener);
	}
	
	/**
	 * Returns true only when the top bar is visible. dismiss hides top_rl at once, so a second
	 * call during the exit animation returns false even though instance is still set.
	 */
	public static boolean dismissIfShowing()
	{
		boolean showing=false;
		if(instance!=null&&instance.top_rl.getVisibility()==View.VISIBLE)
			showing = true;
		if(showing)
		{
			instance.dismiss();
		}
		return showing;
	}
	
	public static void showBottomBar()
	{
		if(instance!=null)
			instance.revealBottomBar();
	}
	
	public static void updateSelectCount(int count)
	{
		if(instance!=null)
			instance.applySelectCount(count);
	}

	@SuppressLint("NewApi")
	private BatchToolBar(Activity activity,boolean canmarkall)
	{
		this.activity = activity;
		// Inflated with no parent and then added straight to the decor view, so it overlays the
		// whole activity content.
		rootview = (RelativeLayout)this.activity.getLayoutInflater().inflate(R.layout.batchtool_layout, null);
		ViewGroup decoview = (ViewGroup)this.activity.getWindow().getDecorView();
		int pt=0;
		// On API levels below 19, the overlay is pushed below the status bar unless the app is
		// fullscreen. From 19 on, no top padding is applied.
		if(Build.VERSION.SDK_INT<19)
		{
			if(Config.SystemSec.iAppFullscreen)
				pt = 0;
			else
				pt = ScreenUtils.statusBarHeight;
		}
		rootview.setPadding(0, pt, 0, 0);
		decoview.addView(rootview);
		top_rl = (RelativeLayout)rootview.findViewById(R.id.top_rl);
		mark_rl = (RelativeLayout)rootview.findViewById(R.id.mark_rl);
		makeall_tv = (TextView)rootview.findViewById(R.id.markall_tv);
		selectcount_tv = (TextView)rootview.findViewById(R.id.selectcount_tv);
		cancel_tv = (TextView)rootview.findViewById(R.id.cancel_tv);
		batchtool_tip_tv = (TextView)rootview.findViewById(R.id.batchtool_tip_tv);
		bottom_gv = (GridView)rootview.findViewById(R.id.bottom_gv);
		bottom_container = (RelativeLayout)rootview.findViewById(R.id.bottom_gv_container);
		try{
			if(Build.VERSION.SDK_INT>=9)
			{
				bottom_gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}catch(Exception e){
		}
		applyTheme();
		// Sets the label to a count of 0 before the bar animates in.
		applySelectCount(0);
		makeall_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		
		top_rl.startAnimation(ThemeManager.getInstance().topShowAnim);
		
		// When canmarkall is false, the select-all row and the button grid start hidden and only
		// the tip text shows. revealBottomBar can bring them back later.
		if(canmarkall)
		{
			batchtool_tip_tv.setVisibility(View.GONE);
			bottom_container.startAnimation(ThemeManager.getInstance().bottomShowAnim);
		}
		else
		{
			mark_rl.setVisibility(View.GONE);
			bottom_container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the "disable" key into the item's map, which onItemClick reads back. A missing
	 * adapter or an index outside 0..count-1 is ignored.
	 */
	private void applyItemDisabled(int id,boolean disable)
	{
		AdapterWrapper items_btnAdapter = (AdapterWrapper)bottom_gv.getAdapter();
		if(items_btnAdapter!=null&&id>=0&&id<items_btnAdapter.getCount())
		{
			((Map<String,Object>)items_btnAdapter.getItem(id)).put("disable", disable);
			items_btnAdapter.notifyDataSetChanged();
		}
	}
	
	private void applyTipText(String tip)
	{
		batchtool_tip_tv.setText(tip);
	}
	
	/**
	 * Uses one column per item, so every button sits in a single row. It replaces any previous
	 * listener and adapter, and it lifts the grid above a navigation bar when one has height.
	 */
	private void setupGrid(List<Map<String,Object>> items,BatchToolListener listener)
	{
		if(DisplayUtils.navigationBarHeight>0)
		{
			try{
				((RelativeLayout.LayoutParams)bottom_container.getLayoutParams()).bottomMargin = DisplayUtils.navigationBarHeight;
			}catch(Exception e){
			}
		}
		batch_listener = listener;
		int p = DisplayUtils.dip2px(6.0F);
		bottom_gv.setNumColumns(items.size());
		bottom_gv.setPadding(p, p, p, p);
		bottom_gv.setOnItemClickListener(this);
	    FuncButtonAdapter items_btnAdapter = new FuncButtonAdapter(activity, items);
	    AdapterWrapper hostAdapter = new AdapterWrapper(items_btnAdapter,R.layout.selectttool_item);
	    bottom_gv.setAdapter(hostAdapter);
	}
	
	public static int getSelectedCount()
	{
		if(instance!=null)
			return instance.select_count;
		return 0;
	}
	
	private void setTotalCount(int count)
	{
		total_count = count;
	}

	// Integer.MAX_VALUE / Integer.MIN_VALUE step the count up / down, any other value sets it
	private void applySelectCount(int id) {
		if(select_count_builder==null)
			select_count_builder = new SpannableStringBuilder();
		select_count_builder.clear();
		select_count_builder.append("选中(");
		if(id==Integer.MAX_VALUE)
			select_count++;
		else if(id==Integer.MIN_VALUE)
			select_count--;
		else
			select_count = id;
		select_count_builder.append(String.valueOf(select_count));
		select_count_builder.append(")");
		selectcount_tv.setText(select_count_builder);
		if(total_count!=0)
		{
			Drawable markallDrawable = ThemeManager.getTintedDrawable(select_count>=total_count?R.drawable.checkedbox:R.drawable.uncheckbox, ThemeManager.getInstance().ThemeColor[0].iValue);
			makeall_tv.setCompoundDrawablesWithIntrinsicBounds(markallDrawable, null, null, null);
			makeall_tv.setText("全选");
		}
	}

	private void dismiss()
	{
		if(rootview!=null)
		{
			// The listener is attached to ThemeManager's shared animation object and removes
			// itself when the animation ends, so later uses of that animation don't trigger this
			// teardown.
			ThemeManager.getInstance().topDismissAnim.setAnimationListener(new AnimationListener() {
	            public void onAnimationStart(Animation animation) {
	            }
	            public void onAnimationRepeat(Animation animation) {
	            }
	            public void onAnimationEnd(Animation animation) {
	            	ThemeManager.getInstance().topDismissAnim.setAnimationListener(null);
	            	// Removal is posted rather than done inside onAnimationEnd, so the view leaves
	            	// its parent after the animation callback has returned. instance is cleared in
	            	// the same step, so show keeps returning early until then.
	            	rootview.post(new Runnable() {
						@Override
						public void run() {
							ViewParent vp = rootview.getParent();
							if(vp!=null)
								((ViewGroup)vp).removeView(rootview);
							rootview = null;
							instance = null;
						}
					});
	            }
	        });
			// The views are set to GONE before their exit animations start, and the animations
			// still play on them.
			top_rl.setVisibility(View.GONE);
			top_rl.startAnimation(ThemeManager.getInstance().topDismissAnim);
			bottom_container.setVisibility(View.GONE);
			bottom_container.startAnimation(ThemeManager.getInstance().bottomDismissAnim);
		}
	}
	
	/**
	 * Reapplies the navigation-bar margin, then shows the select-all row and the grid and hides
	 * the tip.
	 */
	private void revealBottomBar()
	{
		if(DisplayUtils.navigationBarHeight>0)
		{
			try{
				((RelativeLayout.LayoutParams)bottom_container.getLayoutParams()).bottomMargin = DisplayUtils.navigationBarHeight;
			}catch(Exception e){
			}
		}
		mark_rl.setVisibility(View.VISIBLE);
		batchtool_tip_tv.setVisibility(View.GONE);
		bottom_container.setVisibility(View.VISIBLE);
		bottom_container.startAnimation(ThemeManager.getInstance().bottomShowAnim);
	}
	
	/**
	 * Every colour comes from theme colour 0. The select-all icon is reset to unchecked whatever
	 * the current count is.
	 */
	public void applyTheme()
	{
		top_rl.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		top_rl.getChildAt(0).setBackgroundColor(0x1f000000);
		bottom_container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookopepanel_bg));
		makeall_tv.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		selectcount_tv.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		cancel_tv.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		batchtool_tip_tv.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		Drawable markallDrawable = ThemeManager.getTintedDrawable(R.drawable.uncheckbox, ThemeManager.getInstance().ThemeColor[0].iValue);
		makeall_tv.setCompoundDrawablesWithIntrinsicBounds(markallDrawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Reports -1 for both arguments and does not dismiss the toolbar itself.
		case R.id.cancel_tv:
			if(batch_listener!=null)
				batch_listener.onSelectionChanged(-1,-1);
			break;
		case R.id.markall_tv:
			// Example: with 2 of 5 selected, the icon turns checked and the listener gets
			// MAX_VALUE. With 5 of 5, it turns unchecked and the listener gets MIN_VALUE. The mode
			// argument is -1 in both cases.
			boolean flag = select_count<total_count;//此时的flag表示需要全选
			Drawable markallDrawable = ThemeManager.getTintedDrawable(flag?R.drawable.checkedbox:R.drawable.uncheckbox, ThemeManager.getInstance().ThemeColor[0].iValue);
			makeall_tv.setCompoundDrawablesWithIntrinsicBounds(markallDrawable, null, null, null);
			makeall_tv.setText("全选");
			if(batch_listener!=null)
				batch_listener.onSelectionChanged(flag?Integer.MAX_VALUE:Integer.MIN_VALUE,-1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(batch_listener!=null)
		{
			// Reads the flag from the wrapped adapter's data at the tapped position. A flag that
			// was never set (null) counts as enabled. Enabled taps pass the position and the
			// current mode field.
			Boolean disable = (Boolean)((Map<String, Object>)((AdapterWrapper)bottom_gv.getAdapter()).itemAdapter.data.get(position)).get("disable");
			if(disable==null||!disable)
				batch_listener.onSelectionChanged(position,mode);
		}
	}
}
