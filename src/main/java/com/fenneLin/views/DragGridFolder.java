package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fenneLin.activityComm.BatchToolBar;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.AnimEndListener;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An open shelf group: a panel over the shelf, below the bookshelf title, holding the group's
 * books in a FolderDragGrid. It opens from a row (openAt) or at once (openDirectly); close()
 * animates and then calls the dismiss listener, close(false) only hides it. In batch mode the
 * books get check marks and the batch tool bar reports to the batch observer.
 */
public class DragGridFolder extends FrameLayout {
	public interface OnAnimGoingListener {
		void onAnimGoing(boolean fromOrToLocation);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final Activity activity;
	private final FolderDragGrid dragGrid;
	private BookShelfGroup data;
	private int position = -1;
	private EditText nameEdit;
	private BatchToolBar.BatchToolListener batchObserver;
	private PopupWindow.OnDismissListener dismissListener;
	private OnAnimGoingListener animGoingListener;
	private OnOpenedListener openedListener;
	private boolean animating = false;
	private boolean batchMode = false;
	private boolean intercept = false;
	private Bitmap selectedCover;
	private BookShelfItem dragItem;

	private DragGridFolder(Activity activity) {
		super(activity);
		this.activity = activity;
		dragGrid = new FolderDragGrid(activity);
		dragGrid.setNumColumns(3);
		dragGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		dragGrid.setSelector(new android.graphics.drawable.ColorDrawable(0));
		addView(dragGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
		setClickable(true);
		applySkin();
	}

	public static DragGridFolder create(Activity activity) {
		return new DragGridFolder(activity);
	}

	public FolderDragGrid getDragGrid() {
		return dragGrid;
	}

	/** The title bar's field that shows the group name while the folder is open. */
	public void setNameEdit(EditText edit) {
		nameEdit = edit;
	}

	public BookShelfGroup getData() {
		return data;
	}

	/** Shows this group's books; the grid's adapter works on the group's own list. */
	public void setData(BookShelfGroup group) {
		data = group;
		if (dragGrid.getAdapter() instanceof MultiLayoutAdapter) {
			((MultiLayoutAdapter) dragGrid.getAdapter()).items = group.iItems;
			((MultiLayoutAdapter) dragGrid.getAdapter()).notifyDataSetChanged();
		}
		if (nameEdit != null)
			nameEdit.setText(group.iName);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setMBatchSelectToolObserver(BatchToolBar.BatchToolListener observer) {
		batchObserver = observer;
	}

	/** Grid mode shows three books a row, list mode one. */
	public void setGridColumns(boolean grid) {
		dragGrid.setNumColumns(grid ? 3 : 1);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener l) {
		dismissListener = l;
	}

	public void setOnAnimGoingListener(OnAnimGoingListener l) {
		animGoingListener = l;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnFolderItemDragDropListener(DragGrid.OnDragDropListener l) {
		dragGrid.setOnDragDropListener(l);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE && getParent() != null;
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isBatchMode() {
		return batchMode;
	}

	/** True while the group name is being typed. */
	public boolean isEditing() {
		return nameEdit != null && nameEdit.getVisibility() == View.VISIBLE && nameEdit.hasFocus();
	}

	/** The title bar shows the group name instead of the shelf title. */
	public void enterEditMode() {
		if (nameEdit != null && data != null) {
			nameEdit.setText(data.iName);
			nameEdit.setVisibility(View.VISIBLE);
		}
	}

	/** Stores the typed group name and shows the shelf title again. */
	public void exitEditMode() {
		if (nameEdit != null) {
			String name = nameEdit.getText().toString().trim();
			if (data != null && nameEdit.getVisibility() == View.VISIBLE && name.length() > 0 && !name.equals(data.iName)) {
				Config.UpdateBookshelfName(data.iGroupId, name);
				data.iName = data.iGroupName = name;
				for (BookShelfItem item : data.iItems)
					item.iGroupName = name;
			}
			hideKeyboard();
			nameEdit.clearFocus();
			nameEdit.setVisibility(View.GONE);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && nameEdit != null)
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	/** Redraws the books; typing of the name ends. */
	public void refresh() {
		if (isEditing()) {
			hideKeyboard();
			nameEdit.clearFocus();
		}
		if (dragGrid.getAdapter() instanceof MultiLayoutAdapter)
			((MultiLayoutAdapter) dragGrid.getAdapter()).notifyDataSetChanged();
	}

	/** Puts every book back on the shelf and removes the group, then closes. */
	public void ungroup() {
		if (data == null)
			return;
		List<BookShelfItem> books = new ArrayList<BookShelfItem>(data.iItems);
		for (BookShelfItem item : books)
			item.iGroupId = Integer.MAX_VALUE;
		Config.updateBooksGroupAndClearTop(books, Integer.MAX_VALUE);
		Config.DeleteBookshelfById(data.iGroupId, Integer.MAX_VALUE, false, false);
		data.iItems.clear();
		close();
	}

	/** Takes away the drag option zones of the grid. */
	public void closeOptions() {
		dragGrid.resetHints();
		dragGrid.endDrag();
	}

	/** Check marks on every book and the batch tool bar for delete, move and share. */
	public void startSelection() {
		if (batchMode || data == null)
			return;
		batchMode = true;
		for (BookShelfItem item : data.iItems) {
			if (item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2)
				item.iCheckType = R.drawable.unselected;
		}
		BatchToolBar.show(activity, true);
		BatchToolBar.setTotal(data.iItems.size());
		List<Map<String, Object>> tools = new ArrayList<Map<String, Object>>();
		for (String text : new String[]{"删除", "移动至", "分享"}) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("text", text);
			tools.add(m);
		}
		BatchToolBar.showItems(tools, batchObserver);
		BatchToolBar.showBottomBar();
		refresh();
	}

	private void endSelection() {
		if (!batchMode)
			return;
		batchMode = false;
		BatchToolBar.dismissIfShowing();
		if (data != null) {
			for (BookShelfItem item : data.iItems)
				item.iCheckType = 0;
		}
	}

	/** Drops the given books from the open group's list. */
	public void setSelectedItems(List<?> items) {
		if (data != null && items != null)
			data.iItems.removeAll(items);
		BatchToolBar.updateSelectCount(0);
	}

	/** Window rectangle of the cover of a book; with cache its picture is kept for getSelectedCover. */
	public Rect getItemRect(int pos, boolean cache) {
		View cell = dragGrid.getChildAt(pos - dragGrid.getFirstVisiblePosition());
		if (cell == null)
			return null;
		View cover = cell.findViewById(R.id.cover);
		if (cover == null)
			cover = cell;
		int[] loc = new int[2];
		cover.getLocationInWindow(loc);
		if (cache && cover.getWidth() > 0 && cover.getHeight() > 0) {
			selectedCover = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
			cover.draw(new Canvas(selectedCover));
		}
		return new Rect(loc[0], loc[1], loc[0] + cover.getWidth(), loc[1] + cover.getHeight());
	}

	public Bitmap getSelectedCover() {
		return selectedCover;
	}

	/** Window rectangle of the first book, or of the panel when it has none on screen. */
	public Rect getTopRect() {
		Rect r = getItemRect(dragGrid.getFirstVisiblePosition(), false);
		if (r != null)
			return r;
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return new Rect(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
	}

	/** Scrolls to the book read last. */
	public void locateCurrent() {
		if (dragGrid.getAdapter() instanceof MultiLayoutAdapter)
			dragGrid.setSelection(((MultiLayoutAdapter) dragGrid.getAdapter()).getCurrentIndex());
	}

	/** Gives the books their old set of positions in the new order and stores them. */
	public void saveOrder() {
		if (data == null)
			return;
		List<Integer> positions = new ArrayList<Integer>();
		for (BookShelfItem item : data.iItems)
			positions.add(item.iPosition);
		Collections.sort(positions);
		for (int i = 0; i < data.iItems.size(); i++)
			data.iItems.get(i).iPosition = positions.get(i);
		Config.updateBooksOrder(data.iItems);
	}

	public void startItemDrag(int position) {
		if (data != null && position >= 0 && position < data.iItems.size())
			dragItem = data.iItems.get(position);
	}

	public BookShelfItem getDragItem() {
		return dragItem;
	}

	/** While set, touches don't reach the books (a book is being opened). */
	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept || super.onInterceptTouchEvent(ev);
	}

	public void applySkin() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		dragGrid.refreshTheme();
		dragGrid.invalidateViews();
	}

	private void attach() {
		if (getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			View title = activity.findViewById(R.id.bookshelf_title);
			if (title != null) {
				int[] t = new int[2];
				int[] c = new int[2];
				title.getLocationInWindow(t);
				content.getLocationInWindow(c);
				lp.topMargin = t[1] - c[1] + title.getHeight();
			}
			content.addView(this, lp);
		}
		bringToFront();
	}

	/** Opens growing from the given window y; -1 grows from the middle. */
	public void openAt(int y) {
		attach();
		setVisibility(View.VISIBLE);
		int[] loc = new int[2];
		getLocationInWindow(loc);
		int height = getHeight();
		if (height == 0 && getParent() instanceof View && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			int top = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
			((View) getParent()).getLocationInWindow(loc);
			loc[1] += top;
			height = ((View) getParent()).getHeight() - top;
		}
		float pivotY = y < 0 ? 0.5f : Math.max(0f, Math.min(1f, (y - loc[1]) / (float) Math.max(height, 1)));
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(250);
		runAnimation(set, true);
	}

	public void openDirectly() {
		attach();
		setVisibility(View.VISIBLE);
		if (openedListener != null)
			openedListener.onOpened();
	}

	public void close() {
		close(true);
	}

	/** Animated: shrinks away, then the dismiss listener runs. Not animated: only hides. */
	public void close(boolean animate) {
		endSelection();
		dragGrid.resetHints();
		if (!isShowing()) {
			setVisibility(View.GONE);
			return;
		}
		if (!animate) {
			setVisibility(View.GONE);
			return;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(200);
		runAnimation(set, false);
	}

	private void runAnimation(Animation anim, final boolean opening) {
		animating = true;
		if (animGoingListener != null)
			animGoingListener.onAnimGoing(opening);
		anim.setAnimationListener(new AnimEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						animating = false;
						if (opening) {
							if (openedListener != null)
								openedListener.onOpened();
						} else {
							setVisibility(View.GONE);
							if (dismissListener != null)
								dismissListener.onDismiss();
						}
					}
				});
			}
		});
		startAnimation(anim);
	}

	/** Leaves the window and forgets the listeners. */
	public void release() {
		endSelection();
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		dismissListener = null;
		openedListener = null;
		animGoingListener = null;
		batchObserver = null;
	}
}
