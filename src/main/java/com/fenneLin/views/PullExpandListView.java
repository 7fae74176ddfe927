/*
 * Extends the pull-to-refresh list so that tapping an item slides a tool bar open or shut inside
 * it. The tool bar is opened or closed by animating its bottom margin. Expanded data positions are
 * kept as strings in expandedItems; in single-open mode, opening one item first collapses the one
 * already open. When the new tool bar would fall below the visible area, the list is scrolled to
 * show it. A header view with a blurred backdrop image sits at the top. An internal scroll
 * listener shrinks the content view with negative padding or stretches the backdrop while the
 * header is pulled, and passes every event on to the caller's listener.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.anim.StickyAnimation;
import com.person.reader.R;
import com.fenneLin.config.Config;
import com.fenneLin.effects.ViewAnimCompat;
import com.fenneLin.utils.BlurUtils;
import com.fenneLin.utils.DisplayUtils;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现下拉刷新和点击展开列表项工具条的ListView
 * 
 */
public class PullExpandListView extends PullToRefreshListView {

	private static final String TAG = PullExpandListView.class.getSimpleName();
	/**
	 * Scratch bitmap sized by the first bitmap received; later bitmaps are scaled into it before
	 * blurring.
	 */
	private Bitmap backBitmap;
	private String lastBackPath;
	/**
	 * toolWidth holds the measured header width, -1 until measured. toolMargin is added under the
	 * header.
	 */
	private int toolWidth = -1, toolMargin;
	/**
	 * Header height plus toolMargin; stays -1, which keeps the scroll resizing off, until both the
	 * header and the back image are set.
	 */
	private int expandedHeight = -1;
	private int headerHeight;
	private ImageView backImage;
	private boolean expandEnabled = true;
	private boolean singleOpen = true;
	/**
	 * Holds data positions, not raw list positions, so header views are excluded.
	 */
	private List<String> expandedItems = new ArrayList<String>();
	private Rect visibleRect2 = new Rect();
	/**
	 * Receives every scroll callback after the internal handling, because setOnScrollListener only
	 * stores it here.
	 */
	private OnScrollListener externalScrollListener;
	private View headerView;
	private View contentView;
	
	public PullExpandListView(Context context) {
		super(context);
		initViews(context);
	}
	
	public PullExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public PullExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context){
		toolMargin = getContext().getResources().getDimensionPixelSize(R.dimen.progress_indicator);
		// Installed through super because this class's own setOnScrollListener only stores a
		// listener to be forwarded.
		super.setOnScrollListener(scrollListener2);
	}
	
	private void handleItemClick(View itemView, int position, long id){
		View tool = itemView.findViewById(com.person.reader.R.id.list_item_tool);
		if(expandEnabled){
			if(tool == null){
				Log.e(TAG, "expand view is null!");
			} else {
				if(singleOpen){
					expandTool(itemView, tool, position);
				} else {
					toggleTool(itemView, tool, position);
				}
			}
		}
	}
	
	/**
	 * The two callbacks share the same resize rule. onScroll also collapses the content to
	 * toolMargin once the first item is scrolled off screen.
	 */
	private OnScrollListener scrollListener2 = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE && backImage != null && expandedHeight > 0){
				if(firstVisibleItem == 0){
					// Visible height of the header area plus toolMargin, with toolMargin as the
					// lower limit.
					int targetHeight = headerContainer.getTop() + headerView.getBottom() + toolMargin;
					if(targetHeight < toolMargin){
						targetHeight = toolMargin;
					}
					if(targetHeight != contentView.getHeight()){
						// Below the full height the content is cut with negative bottom padding;
						// for example, expandedHeight 300 and target 250 give padding -50. Above
						// it, the backdrop grows and stretches sideways, so a target of 360 gives
						// scaleX 1.2.
						if(targetHeight < expandedHeight){
							contentView.setPadding(0, 0, 0, targetHeight - expandedHeight);
							ViewAnimCompat.setScaleX(backImage,1.0f);
							contentView.invalidate();
						} else{
							contentView.setPadding(0, 0, 0, 0);
							backImage.getLayoutParams().height = targetHeight;
							ViewAnimCompat.setScaleX(backImage,targetHeight * 1.0f / expandedHeight);
							backImage.requestLayout();
						}
					}
				}
			}
			if(externalScrollListener != null)
				externalScrollListener.onScrollStateChanged(view, scrollState);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			if(backImage != null && expandedHeight > 0){
				if(firstVisibleItem == 0){
					int targetHeight = headerContainer.getTop() + headerView.getBottom() + toolMargin;
					if(targetHeight < toolMargin){
						targetHeight = toolMargin;
					}
					// When nothing needs resizing it still forwards the event before returning
					// early.
					if(targetHeight == contentView.getHeight()){
						if(externalScrollListener != null)
							externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						return;
					}else{
						if(targetHeight < expandedHeight){
							contentView.setPadding(0, 0, 0, targetHeight - expandedHeight);
							ViewAnimCompat.setScaleX(backImage,1.0f);
							contentView.invalidate();
						} else{
							contentView.setPadding(0, 0, 0, 0);
							backImage.getLayoutParams().height = targetHeight;
							ViewAnimCompat.setScaleX(backImage,targetHeight * 1.0f / expandedHeight);
							backImage.requestLayout();
						}
					}
				} else {
					// With the first item off screen only toolMargin of the content is left
					// showing.
					if(contentView.getHeight() != toolMargin){
						contentView.setPadding(0, 0, 0, toolMargin - expandedHeight);
						ViewAnimCompat.setScaleX(backImage,1.0f);
						contentView.invalidate();
					}
				}
			}
			if(externalScrollListener != null)
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	/**
	 * Slides the tool bar open and, each frame, scrolls the list by however far the item's bottom
	 * has passed the visible bottom.
	 */
	private void slideToolIn(final View itemView, final View tool){
		final ToolAnimation anim = new ToolAnimation(tool, true, 200);
		anim.setStickyListener(new StickyAnimation.StickyAnimationListener() {
			
			@Override
			public void onUpdate(float interpolationTime) {
				getLocalVisibleRect(visibleRect2);
				if(itemView.getBottom() >= visibleRect2.bottom){
					alignItemTop(itemView, itemView.getBottom() - visibleRect2.bottom);
				}
			}
		});
		tool.startAnimation(anim);
	}
	
	/**
	 * Single-open path. Tapping the open item collapses it. An open item that is still on screen
	 * is animated shut. An entry for an item off screen, or one that cannot be parsed, is simply
	 * dropped.
	 */
	private void expandTool(View itemView, final View tool, final int position){
		if(expandedItems.size() > 0){
			String expandedPos = expandedItems.get(0);
			expandedItems.clear();
			expandedItems.add(expandedPos);
			try{
				int pos = Integer.parseInt(expandedPos);
				// The entry is left in the list here; collapseTool removes it when its animation
				// ends.
				if(pos == position){
					collapseTool(tool, position);
					return;
				}
				// Bounds are converted to data positions the same way as the stored entries.
				if(pos < firstVisibleItem - getHeaderViewsCount() 
					|| pos > (lastVisibleItem - getHeaderViewsCount())){
					expandedItems.clear();
				} else {
					View itemView2 = getChildAt(pos - firstVisibleItem + getHeaderViewsCount());
					if(itemView2 != null){
						View tool2 = itemView2.findViewById(com.person.reader.R.id.list_item_tool);
						if(tool2 != null){
							collapseTool(tool2, pos);
						}
					} else {
						expandedItems.clear();
					}
				}
			}catch(Exception ex){
				expandedItems.clear();
			}
		}
		// Until the old collapse finishes, the list briefly holds both the old and the new
		// position.
		expandedItems.add(String.valueOf(position));
		showTool(itemView, tool, position);
	}
	
	/**
	 * Does nothing while another animation is still running on the tool; the position is removed
	 * only once the collapse ends.
	 */
	private void collapseTool(View tool, final int position){
		if(tool.getAnimation() == null || tool.getAnimation().hasEnded()){
			ToolAnimation anim = new ToolAnimation(tool, false, 200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					expandedItems.remove(String.valueOf(position));
				}
			});
			tool.startAnimation(anim);
		}
	}
	
	/**
	 * Multi-open path: each item opens or closes on its own.
	 */
	private void toggleTool(View itemView, View tool, int position){
		if(expandedItems.contains(String.valueOf(position))){
			collapseTool(tool,position);
		} else {
			expandedItems.add(String.valueOf(position));
			showTool(itemView, tool, position);
		}
	}
	
	/**
	 * Keeps the same first visible item but moves it up by offset pixels.
	 */
	private void scrollItemTop(int offset){
		View first = getChildAt(0);
		if(first != null){
			setSelectionFromTop(firstVisibleItem, first.getTop() - offset);
		}
	}
	
	private void alignItemTop(View itemView, int offset){
		scrollItemTop(offset);
	}
	
	/**
	 * Ignored while the tool is still animating. An item that already reaches the visible bottom
	 * shows its tool at once and scrolls; otherwise the tool slides in.
	 */
	private void showTool(View itemView, View tool, int position){
		if(tool.getAnimation() == null || tool.getAnimation().hasEnded()){
			getLocalVisibleRect(visibleRect2);
			if(itemView.getBottom() >= visibleRect2.bottom){
				expandAndScroll(itemView, tool, position);
			} else {
				slideToolIn(itemView, tool);
			}
		}
	}
	
	/**
	 * Shows the tool at full size at once and animates only the list scroll.
	 */
	private void expandAndScroll(View itemView, View tool, final int position){
		StickyAnimation anim = new StickyAnimation();
		anim.setDuration(200);
		getLocalVisibleRect(visibleRect2);
		final View first = getChildAt(0);
		if(first != null){
			measureView(tool);
			try{
				((LinearLayout.LayoutParams)tool.getLayoutParams()).setMargins(0, 0, 0, 0);
			}catch(Exception ex){
				// A ClassCastException from non-LinearLayout params is turned into
				// IllegalArgumentException.
				throw new IllegalArgumentException("tool view must inside LinearLayout!");
			}
			tool.setVisibility(View.VISIBLE);
			itemView.requestLayout();
			// When a single-open item above this one on screen is collapsing, the space it gives
			// back is counted on. The list then scrolls only if the tool is taller than the space
			// below the item top, and without adding the tool height.
			if(canExpandPosition(position)){
				final int firstTop = first.getTop();
				// Scroll needed: the item's overflow past the visible bottom, plus the tool height
				// and one divider.
				final int dy =  itemView.getBottom() - visibleRect2.bottom + tool.getMeasuredHeight() + getDividerHeight();
				anim.setStickyListener(new StickyAnimation.StickyAnimationListener() {
					
					@Override
					public void onUpdate(float interpolationTime) {
						// Places the first item at firstTop - dy*t; for example, firstTop -10, dy
						// 120 and t 0.5 give a top of -70.
						scrollListBy(
							(int)(dy * interpolationTime) - firstTop);
					}
				});
				startAnimation(anim);
			} else {
				if(tool.getMeasuredHeight() > visibleRect2.bottom - itemView.getTop()){
					final int firstTop = first.getTop();
					final int dy = itemView.getBottom() - visibleRect2.bottom + getDividerHeight();
					anim.setStickyListener(new StickyAnimation.StickyAnimationListener() {
						
						@Override
						public void onUpdate(float interpolationTime) {
							scrollListBy(
								(int)(dy * interpolationTime) - firstTop);
						}
					});
					startAnimation(anim);
				}
			}
		}
	}
	
	/**
	 * Returns false only in single-open mode when the open item is at or after the first visible
	 * data position and above the given one. A parse failure is logged and counts as true.
	 */
	private boolean canExpandPosition(int position){
		if(singleOpen && !expandedItems.isEmpty()){
			try{
				int opos = Integer.parseInt(expandedItems.get(0));
				if(opos >= firstVisibleItem - getHeaderViewsCount() && opos < position)
					return false;
			}catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		return true;
	}
	
	/**
	 * A positive y moves the current first visible item up by y pixels from the list top.
	 */
	public void scrollListBy(int y){
		setSelectionFromTop(firstVisibleItem, -y);
	}
	
	/**
	 * Stored positions may no longer match the new data, so every expansion is forgotten.
	 */
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		expandedItems.clear();
	}
	
	/**
	 * Removes the view before adding it, so calling again with the same view does not add it
	 * twice. It goes at index 1 of headerContainer.
	 */
	public void setHeaderView(View view){
		headerView = view;
		headerContainer.removeView(view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerContainer.addView(view,1, params);
		ensureVelocityTracker();
	}
	
	/**
	 * contentView is the view padded and backImage the view stretched by the scroll listener. This
	 * setter and setHeaderView each re-run the measuring step, so they may be called in either
	 * order.
	 */
	public void setBackView(View listView, ImageView imageView){
		contentView = listView;
		backImage = imageView;
		ensureVelocityTracker();
	}
	
	/**
	 * Takes a data position, the same kind passed to the click handlers.
	 */
	public boolean isExpanded(int position) {
		return expandedItems.contains(String.valueOf(position));
	}
	
	// 测量头部视图，并据此设置背景图的展开高度
	public void ensureVelocityTracker(){
		// Does nothing until both the back image and the header view are set.
		if(backImage == null || headerView == null){
			return;
		}
		measureView(headerView);
		toolWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
		expandedHeight = headerHeight + toolMargin;
		backImage.getLayoutParams().height = expandedHeight;
		backImage.requestLayout();
	}
	
	/**
	 * Clicks on header or footer views are ignored; the rest get a data position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		int datapos = position - getHeaderViewsCount();
		if(datapos >= 0 && datapos < getInnerAdapter().getCount()){
			handleItemClick(view, datapos, id);
		}
	}
	
	/**
	 * Null input is ignored. The bitmap is blurred with radius 20, then dimmed to 70% in night
	 * mode and 90% otherwise, and set as the image content.
	 */
	public void setBackViewBitmap(Bitmap bitmap){
		if(bitmap != null){
			if(backBitmap == null){
				backBitmap = Bitmap.createBitmap(
					bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
			}
			Rect d = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
			Canvas canvas = new Canvas(backBitmap);
			canvas.drawBitmap(bitmap, null, d, null);
			backBitmap = BlurUtils.blur(backBitmap, 20, true);
			Drawable drawable = new BitmapDrawable(backBitmap);
			if(Config.ReaderSec.iNightmode){
				ColorMatrix cMatrix = new ColorMatrix();
		        cMatrix.setScale(0.7f, 0.7f, 0.7f, 1);
		        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cMatrix);
		        drawable.setColorFilter(filter);
			} else {
				ColorMatrix cMatrix = new ColorMatrix();
		        cMatrix.setScale(0.9f, 0.9f, 0.9f, 1);
		        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cMatrix);
		        drawable.setColorFilter(filter);
			}
			backImage.setImageDrawable(drawable);
		}
	}
	/**
	 * Skips empty paths and a path equal, ignoring case, to the last one loaded. It decodes at a
	 * third of the header size, blurs with radius 15 and dims only in night mode. The result is
	 * set as the background, not the image.
	 */
	public void setBackViewBitmap(String bitPath){
		if(!StringUtils.isEmpty(bitPath) && !bitPath.equalsIgnoreCase(lastBackPath)){
			Bitmap bitmap = DisplayUtils.decodeBitmap(bitPath, toolWidth / 3, expandedHeight / 3);
			if(bitmap != null){
				if(backBitmap == null){
					backBitmap = Bitmap.createBitmap(
						bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
				}
				// Recorded only after a successful decode, so a failed path can be tried again.
				lastBackPath = bitPath;
				Rect d = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
				Canvas canvas = new Canvas(backBitmap);
				canvas.drawBitmap(bitmap, null, d, null);
				backBitmap = BlurUtils.blur(backBitmap, 15, true);
				Drawable drawable = new BitmapDrawable(backBitmap);
				if(Config.ReaderSec.iNightmode){
					ColorMatrix cMatrix = new ColorMatrix();
			        cMatrix.setScale(0.7f, 0.7f, 0.7f, 1);
			        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cMatrix);
			        drawable.setColorFilter(filter);
				}
				backImage.setBackgroundDrawable(drawable);
			}
		}
	}
	
	public void setBackViewDrawable(Drawable drawable){
		backImage.setBackgroundDrawable(drawable);
	}
	
	public void setExpandEnable(boolean enabled){
		expandEnabled = enabled;
	}
	
	/**
	 * Does not replace the internal listener; l only receives the events passed on.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		externalScrollListener = l;
	}
	
	public void setSingleOpenMode(boolean single){
		singleOpen = single;
	}

	/**
	 * 工具条展开缩起动画
	 * 
	 */
	class ToolAnimation extends StickyAnimation {
		/**
		 * Requires MarginLayoutParams. Uses the laid-out height, or the measured height for a tool
		 * not yet laid out. Opening starts at a bottom margin of -height and closing ends there;
		 * the tool is made visible either way.
		 */
		public ToolAnimation(View tool, boolean expanding, int duration) {
			this.setDuration(duration);
			toolView = tool;
			try{
				toolParams = (MarginLayoutParams)tool.getLayoutParams();
			}catch(Exception ex){
				throw new IllegalArgumentException("tool view must apply ViewGroup.MarginLayoutParams!");
			}
			measureView(toolView);
			this.expanding = expanding;
			int height = toolView.getHeight();
			if(height == 0)
				height = toolView.getMeasuredHeight();
			if(expanding){
				startMargin = -height;
				endMargin = 0;
				toolParams.setMargins(0, 0, 0, startMargin);
			} else {
				startMargin = 0;
				endMargin = -height;
				toolParams.setMargins(0, 0, 0, 0);
			}
			toolView.setVisibility(View.VISIBLE);
		}
		
		private View toolView;
		private MarginLayoutParams toolParams;
		private int startMargin;
		private int endMargin;
		private boolean expanding = false;
		private boolean finished = false;
		
		@Override
		protected void applyTransformation(float interpolationTime,
				Transformation t) {
			super.applyTransformation(interpolationTime, t);
			if(interpolationTime < 1){
				// The listener gets this pixel offset, not the interpolated fraction; for example,
				// height 80 at t 0.25 gives offset 20 and margin -60 while opening.
				int mar = (int)((endMargin - startMargin) * interpolationTime);
				toolParams.setMargins(0, 0, 0, startMargin + mar);
				toolView.requestLayout();
				if(stickyListener != null){
					stickyListener.onUpdate(mar);
				}
			} else if(!finished){
				toolParams.bottomMargin = endMargin;
				toolView.requestLayout();
				if(expanding) {
					toolView.setVisibility(View.VISIBLE);
				}
				else {
					toolView.setVisibility(View.GONE);
				}
				finished = true;
			}
		}
	}
}
