package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.AnimEndListener;
import com.fenneLin.entity.BookShelfItem;

/**
 * Grid whose cells are dragged after a long press. The dragged cell follows the finger as a
 * picture on the shared drag layer (LayerDragSlider). Held over the edge of another cell the
 * entries change places; held over the middle of a cell a book is put into that group, or
 * makes a new group with that book, on release. The order is stored when the drag ends.
 * Coordinates of the drag layer are grid coordinates plus (gridOffsetX, zcText).
 */
public class DragGrid extends GridView {
	public interface OnDropInGroupListener {
		void onEnterGroup();
		void onDropInGroup(int startPos, int endPos);
		void onLeaveGroup();
	}

	public interface OnExchangeListener {
		void onExchange(int position);
	}

	public interface OnDragDropListener {
		void onDrop(int x, int y, int position);
		void onDragMove(int x, int y, int rawX, int rawY);
		void onDragStart(int oldPosition, int newPosition, int animationType);
	}

	public interface OnFolderListener {
		void onFolderStateChanged(int position, boolean open);
		void onGroupEnter(ViewGroup cell, int position, boolean isGroup);
		void onGroupExit(ViewGroup cell, int position, boolean isGroup);
	}

	/** Grid position on the drag layer. */
	protected int gridOffsetX, zcText;
	/** Vertical shift of the dragged picture against its cell. */
	protected int posterId;
	/** Finger position inside the dragged cell. */
	protected int emptyView, shareItem;
	/** Last finger position in grid coordinates. */
	protected int bookName, shareType;
	/** Position the pending move goes to; -1 for none. */
	protected int userAvatar = -1;
	/** True while cells are pushed by an animation; releases and moves wait for it. */
	protected boolean redPushLayout = false;
	/** The pending move, posted after the finger rested over a cell. */
	protected Runnable rightAddButton;
	protected int lastPosition = -1, dragPosition = -1, dropPosition = -1;

	private LayerDragSlider slider;
	protected ImageView dragView;
	protected boolean dragging = false;
	private boolean dragEnabled = true;
	private boolean folderEnable = false;
	private boolean responseInTime = true;
	private boolean autoScroll = false;
	private boolean translucent = true;
	private float dragScale = 1.0f;
	private int startDragPosition = -1;
	private boolean itemMoved = false;
	private boolean dropInGroup = false;
	private int groupTarget = -1;
	private int rawX, rawY;
	private int downX, downY;
	private boolean dropping = false;
	private Runnable longPress;
	private OnDropInGroupListener dropInGroupListener;
	private OnExchangeListener exchangeListener;
	protected OnDragDropListener dragDropListener;
	private OnFolderListener folderListener;

	public DragGrid(Context context) {
		super(context);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		setLongClickable(false);
		rightAddButton = new Runnable() {
			@Override
			public void run() {
				int target = userAvatar;
				userAvatar = -1;
				if (!dragging || target < 0)
					return;
				updateDropPosition((ViewGroup) getChildAt(target - getFirstVisiblePosition()), target, 0);
				if (dropPosition >= 0 && dropPosition != dragPosition)
					animateMove(dragPosition, dropPosition, null);
			}
		};
	}

	public void setDragSlider(LayerDragSlider slider) {
		this.slider = slider;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setFolderEnable(boolean enable) {
		folderEnable = enable;
	}

	/** In time: cells change places at once; otherwise after the finger rests 150 ms. */
	public void setResponseInTime(boolean inTime) {
		responseInTime = inTime;
	}

	public void setAutoScrollEnabled(boolean enabled) {
		autoScroll = enabled;
	}

	public void setDragTranslucent(boolean translucent) {
		this.translucent = translucent;
	}

	public void setDragScale(float scale) {
		dragScale = scale;
	}

	public void setOnDropInGroupListener(OnDropInGroupListener l) {
		dropInGroupListener = l;
	}

	public void setOnExchangeListener(OnExchangeListener l) {
		exchangeListener = l;
	}

	public void setOnDragDropListener(OnDragDropListener l) {
		dragDropListener = l;
	}

	public void setOnFolderListener(OnFolderListener l) {
		folderListener = l;
	}

	public int getStartDragPosition() {
		return startDragPosition;
	}

	/** A drag that carries on from elsewhere (out of a folder) starts at this position. */
	public void setDragStartPosition(int position) {
		startDragPosition = position;
		dragPosition = position;
		dropPosition = position;
		lastPosition = position;
		itemMoved = false;
		dropInGroup = false;
		groupTarget = -1;
		dragging = true;
		if (getAdapter() instanceof MultiLayoutAdapter)
			((MultiLayoutAdapter) getAdapter()).setDraggingPosition(position);
	}

	public boolean isItemMoved() {
		return itemMoved;
	}

	public boolean isDropInGroup() {
		return dropInGroup;
	}

	/** While dropping, a release is left to the drop animation. Clearing it ends a drag that came from elsewhere and was not dropped. */
	public void setDropping(boolean dropping) {
		this.dropping = dropping;
		if (!dropping && dragging && dragView == null)
			endDrag();
	}

	public int toLocalX(int rawX) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		return rawX - loc[0];
	}

	public int toLocalY(int rawY) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		return rawY - loc[1];
	}

	/** The position under a grid point, or -1. */
	public int positionAt(int x, int y) {
		return pointToPosition(x, y);
	}

	/** Force rebinding every row; with reload the top entries are found again too. */
	public void refresh(boolean reload) {
		if (getAdapter() instanceof MultiLayoutAdapter) {
			MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
			adapter.setDataChanged(reload);
			adapter.notifyDataSetChanged();
		} else {
			invalidateViews();
		}
	}

	public void relayout() {
		requestLayout();
		invalidate();
	}

	/** Shrinks and fades the cell out, then calls the listener, which removes the entry. */
	public void removeItemWithAnimation(int position, Animation.AnimationListener listener) {
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child == null) {
			if (listener != null)
				listener.onAnimationEnd(null);
			return;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(250);
		set.setAnimationListener(listener);
		child.startAnimation(set);
	}

	// ---- drag layer

	protected LayerDragSlider getSlider() {
		if (slider == null)
			slider = new LayerDragSlider(getContext());
		return slider;
	}

	private void measureOffsets() {
		int[] grid = new int[2];
		getLocationInWindow(grid);
		int[] layer = getSlider().attach(this);
		gridOffsetX = grid[0] - layer[0];
		zcText = grid[1] - layer[1];
	}

	/** Adds a view to the drag layer at layer coordinates; layer orders it above earlier ones. */
	protected void addFloatingView(View v, int left, int top, int width, int height, int gravity, int layer) {
		getSlider().attach(this);
		getSlider().addFloating(v, left, top, width, height);
	}

	protected void removeFloatingView(View v) {
		if (v != null && slider != null)
			slider.removeFloating(v);
	}

	// ---- drag

	/** Starts dragging the cell: its picture goes on the layer and the cell is hidden. */
	protected void startDrag(View touchView, Bitmap bitmap, int position, int x, int y) {
		measureOffsets();
		dragging = true;
		itemMoved = false;
		dropInGroup = false;
		groupTarget = -1;
		startDragPosition = dragPosition = dropPosition = lastPosition = position;
		emptyView = x - touchView.getLeft();
		shareItem = y - touchView.getTop();
		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		dragView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (translucent)
			dragView.setAlpha(0.7f);
		int w = (int) (touchView.getWidth() * dragScale);
		int h = (int) (touchView.getHeight() * dragScale);
		getSlider().addFloating(dragView, touchView.getLeft() + gridOffsetX, touchView.getTop() + zcText + posterId, w, h);
		if (getAdapter() instanceof MultiLayoutAdapter) {
			((MultiLayoutAdapter) getAdapter()).setDraggingPosition(position);
			((MultiLayoutAdapter) getAdapter()).notifyDataSetChanged();
		}
		onDragStateChanged(0);
		if (dragDropListener != null)
			dragDropListener.onDragStart(position, position, 0);
	}

	/** Moves the picture; a drag carried on from a folder also takes this way. */
	public void dragMoveTo(int x, int y) {
		if (dragView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dragView.getLayoutParams();
			lp.leftMargin = x - emptyView + gridOffsetX;
			lp.topMargin = y - shareItem + zcText + posterId;
			dragView.setLayoutParams(lp);
		}
		onDragMove(x, y);
	}

	/** Finger at a grid point: entering the middle of a cell marks a group drop, the rest moves. */
	public void onDragMove(int x, int y) {
		bookName = x;
		shareType = y;
		if (autoScroll) {
			int edge = getHeight() / 8;
			if (y < edge)
				smoothScrollBy(-edge / 2, 100);
			else if (y > getHeight() - edge)
				smoothScrollBy(edge / 2, 100);
		}
		int target = positionAt(x, y);
		MultiLayoutAdapter adapter = getAdapter() instanceof MultiLayoutAdapter ? (MultiLayoutAdapter) getAdapter() : null;
		if (target < 0 || target == dragPosition || adapter == null) {
			leaveGroup();
			cancelPendingMove();
			return;
		}
		View cell = getChildAt(target - getFirstVisiblePosition());
		if (cell == null)
			return;
		boolean inMiddle = x > cell.getLeft() + cell.getWidth() / 4 && x < cell.getRight() - cell.getWidth() / 4
				&& y > cell.getTop() + cell.getHeight() / 4 && y < cell.getBottom() - cell.getHeight() / 4;
		if (folderEnable && inMiddle && adapter.canMergeInto(dragPosition, target)) {
			if (groupTarget != target) {
				leaveGroup();
				cancelPendingMove();
				groupTarget = target;
				dropInGroup = true;
				if (dropInGroupListener != null)
					dropInGroupListener.onEnterGroup();
				if (folderListener != null && cell instanceof ViewGroup)
					folderListener.onGroupEnter((ViewGroup) cell, target, adapter.isGroupAt(target));
			}
			return;
		}
		leaveGroup();
		if (userAvatar != target) {
			removeCallbacks(rightAddButton);
			userAvatar = target;
			if (responseInTime)
				rightAddButton.run();
			else
				postDelayed(rightAddButton, 150);
		}
	}

	private void leaveGroup() {
		if (!dropInGroup)
			return;
		int old = groupTarget;
		dropInGroup = false;
		groupTarget = -1;
		if (dropInGroupListener != null)
			dropInGroupListener.onLeaveGroup();
		View cell = getChildAt(old - getFirstVisiblePosition());
		if (folderListener != null && cell instanceof ViewGroup)
			folderListener.onGroupExit((ViewGroup) cell, old, getAdapter() instanceof MultiLayoutAdapter && ((MultiLayoutAdapter) getAdapter()).isGroupAt(old));
	}

	/** y is the target position here; -1 keeps the previous drop position. */
	protected void updateDropPosition(ViewGroup dragView, int y, int padding) {
		if (y != -1)
			dropPosition = y;
	}

	/** Moves the dragged entry from start to end in the adapter and redraws. */
	protected void animateMove(int start, int end, Animation.AnimationListener listener) {
		if (!(getAdapter() instanceof MultiLayoutAdapter) || start == end) {
			if (listener != null)
				listener.onAnimationEnd(null);
			return;
		}
		MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
		adapter.moveItem(start, end);
		if (dragging && start == dragPosition) {
			lastPosition = dragPosition;
			dragPosition = end;
			dropPosition = end;
			adapter.setDraggingPosition(end);
			itemMoved = true;
		}
		adapter.notifyDataSetChanged();
		if (exchangeListener != null)
			exchangeListener.onExchange(end);
		if (listener != null)
			listener.onAnimationEnd(null);
	}

	/** Slides the dragged picture to a layer point, then calls the listener. */
	protected void animateDragViewTo(int x, int y, int duration, final AnimEndListener listener) {
		if (dragView == null) {
			if (listener != null)
				listener.onAnimationEnd(null);
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dragView.getLayoutParams();
		TranslateAnimation anim = new TranslateAnimation(0, x - lp.leftMargin, 0, y - lp.topMargin);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setAnimationListener(listener);
		dragView.startAnimation(anim);
	}

	public void cancelPendingMove() {
		removeCallbacks(rightAddButton);
		userAvatar = -1;
	}

	/** Takes the picture off the layer and shows the cell again. */
	public void endDrag() {
		cancelPendingMove();
		if (dragView != null) {
			dragView.clearAnimation();
			removeFloatingView(dragView);
			dragView = null;
		}
		boolean was = dragging;
		dragging = false;
		if (getAdapter() instanceof MultiLayoutAdapter) {
			((MultiLayoutAdapter) getAdapter()).setDraggingPosition(-1);
			((MultiLayoutAdapter) getAdapter()).notifyDataSetChanged();
		}
		if (was)
			onDragStateChanged(1);
	}

	/** Where a dropped picture should land: the drop cell in layer coordinates. */
	public boolean getDropLocation(int[] location, boolean center) {
		View cell = getChildAt(dropPosition - getFirstVisiblePosition());
		if (cell == null)
			return false;
		measureOffsets();
		location[0] = cell.getLeft() + gridOffsetX + (center ? cell.getWidth() / 2 : 0);
		location[1] = cell.getTop() + zcText + (center ? cell.getHeight() / 2 : 0);
		return true;
	}

	/** Ends a drop that came from elsewhere: merges or stores the order, then tells listeners. */
	public void endDrop() {
		finishDrop(bookName, shareType);
	}

	/** 0: drag started, 1: drag ended. */
	protected void onDragStateChanged(int state) {
	}

	/** Subclasses take the move first; true means they used it. */
	protected boolean handleTouchMove(MotionEvent event) {
		rawX = (int) event.getRawX();
		rawY = (int) event.getRawY();
		return false;
	}

	/** Subclasses take the release first; true means they used it. */
	protected boolean handleTouchUp(MotionEvent event) {
		return false;
	}

	/** Release of a drag: merge or order store, picture off the layer, then onDrop. */
	protected void finishDrop(int x, int y) {
		if (!dragging)
			return;
		cancelPendingMove();
		MultiLayoutAdapter adapter = getAdapter() instanceof MultiLayoutAdapter ? (MultiLayoutAdapter) getAdapter() : null;
		int position = dragPosition;
		if (dropInGroup && groupTarget >= 0 && adapter != null) {
			int from = dragPosition, to = groupTarget;
			boolean wasGroup = adapter.isGroupAt(to);
			// A drop into an existing group is told before the merge, while the listener can still
			// find the dropped book and the group at their places; only a merge that will happen.
			if (wasGroup && dropInGroupListener != null && adapter.canMergeInto(from, to))
				dropInGroupListener.onDropInGroup(startDragPosition, to);
			int groupPos = adapter.mergeItems(from, to);
			if (groupPos >= 0) {
				position = groupPos;
				if (!wasGroup && dropInGroupListener != null)
					dropInGroupListener.onDropInGroup(startDragPosition, groupPos);
				adapter.saveOrder();
			} else {
				dropInGroup = false;
				if (itemMoved)
					adapter.saveOrder();
			}
		} else if (itemMoved && adapter != null) {
			adapter.saveOrder();
		}
		endDrag();
		if (dragDropListener != null)
			dragDropListener.onDrop(x, y, position);
	}

	// ---- touches

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragging)
			return true;
		watchLongPress(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			watchLongPress(ev);
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!handleTouchMove(ev)) {
					dragMoveTo(x, y);
					if (dragDropListener != null)
						dragDropListener.onDragMove(x, y, rawX, rawY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!handleTouchUp(ev) && !dropping)
					finishDrop(x, y);
				break;
		}
		return true;
	}

	private void watchLongPress(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				removeCallbacks(longPress);
				longPress = new Runnable() {
					@Override
					public void run() {
						onLongPress(downX, downY);
					}
				};
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop)
					removeCallbacks(longPress);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPress);
				break;
		}
	}

	/** The item long-click listener is asked first; it may switch dragging off. */
	private void onLongPress(int x, int y) {
		int position = pointToPosition(x, y);
		if (position < 0)
			return;
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null)
			return;
		AdapterView.OnItemLongClickListener l = getOnItemLongClickListener();
		if (l != null)
			l.onItemLongClick(this, cell, position, getItemIdAtPosition(position));
		if (!dragEnabled || !(getAdapter() instanceof MultiLayoutAdapter))
			return;
		BookShelfItem item = ((MultiLayoutAdapter) getAdapter()).getItemAt(position);
		if (item == null || item.iFileTypeRaw == -1 || item.iFileTypeRaw == -2 || item.iFileTypeRaw == -3
				|| item.iPosition == Integer.MIN_VALUE)
			return;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(cell.getWidth(), 1), Math.max(cell.getHeight(), 1), Bitmap.Config.ARGB_8888);
		cell.draw(new android.graphics.Canvas(bitmap));
		getParent().requestDisallowInterceptTouchEvent(true);
		startDrag(cell, bitmap, position, x, y);
	}
}
