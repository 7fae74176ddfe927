/*
 * Lets the user pick interest tags. It requests the store's tag sections, splits them into a
 * draggable grid of chosen tags and a four-column grid of candidates, and saves the choice when
 * the user leaves with back. Data arrives through OnNewDataArrived, which fills the lists in
 * prepareLists and binds the adapters. A click on either grid adds a placeholder tag to the other
 * list, snapshots the tapped cell and flies the bitmap across in a temporary overlay on the decor
 * view. When the animation ends, the pending list is committed and the animating flag, which
 * blocks further clicks, is cleared.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.TagsAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.Section;
import com.fenneLin.bookstore.BookMeta.Tag;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.BadgeView;
import com.fenneLin.views.DragGrid;
import com.fenneLin.views.NetRequestEmptyView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_UserTags extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataArrivalListener
{
	private TextView myTagLabel;
	private TextView myTagTip;
	private BadgeView myTagCountView;
	private TextView tagLabel;
	private TextView tagTip;
	private BadgeView tagCountView;
	private DragGrid tagGrid;
	private NetRequestEmptyView emptyView;
	private DragGrid myTagGrid;
	private FrameLayout container;
	List<Section> sections;
	List<Tag> myTags;
	/**
	 * First tag of the flattened section list. It is shown in neither grid, and saveTags puts it
	 * back at index 0 of myTags.
	 */
	private Tag firstTag;
	/**
	 * Copy of myTags plus the tag being added, committed by refreshMyTags(true) when a flight into
	 * the chosen grid ends. It replaces the list that holds the placeholder.
	 */
	List<Tag> pendingMyTags = new ArrayList<Tag>();
	List<Tag> candidateTags = new ArrayList<Tag>();
	/**
	 * Same role for the candidate grid: the moved tag sits at index 0, matching where the
	 * placeholder is inserted.
	 */
	List<Tag> pendingCandidates = new ArrayList<Tag>();
	/**
	 * True from a click until the flight ends or fails. While it is set, clicks on either grid are
	 * ignored, so only one pending list is in use at a time.
	 */
	private boolean animating = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tags_layout);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));

		View title = findViewById(R.id.title_view);
		title.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		ImageView toolBar = (ImageView) title.findViewById(R.id.toolbar_left_btn);
		toolBar.setOnClickListener(this);

		toolBar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[0]));
		toolBar.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		toolBar = (ImageView) title.findViewById(R.id.toolbar_right_btn);
		toolBar.setVisibility(View.INVISIBLE);
		AlignedTextView textView = (AlignedTextView) title.findViewById(R.id.title_tv);
		textView.setStyleColorEnable(false);
		textView.setTextAlign(2);
		textView.setText("定制频道" + "  " + "兴趣阅读");
		textView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

		int padding = DisplayUtils.dip2px(2);
		myTagLabel = (TextView) findViewById(R.id.mytag_label_tv);
		// Labels, badges and the grid container stay hidden until showContent runs after the tag
		// request succeeds.
		myTagLabel.setVisibility(View.GONE);
		myTagTip = (TextView) findViewById(R.id.mytag_tip_tv);
		myTagTip.setVisibility(View.GONE);
		myTagCountView = new BadgeView(this, ThemeManager.getInstance().ThemeColor[2].iValue, padding / 2f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = DisplayUtils.dip2px(6);
		((LinearLayout) (myTagLabel.getParent())).addView(myTagCountView, 0, lp);
		// The badge goes at index 0 of the label's row, before the label, and its height is the
		// label text size less 2 dp.
		myTagCountView.setSize(padding, (int) myTagLabel.getTextSize() - DisplayUtils.dip2px(2));
		myTagCountView.setVisibility(View.GONE);

		tagLabel = (TextView) findViewById(R.id.tag_label_tv);
		tagLabel.setVisibility(View.GONE);
		tagTip = (TextView) findViewById(R.id.tag_tip_tv);
		tagTip.setVisibility(View.GONE);
		tagCountView = new BadgeView(this, ThemeManager.getInstance().ThemeColor[2].iValue, padding / 2f);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = DisplayUtils.dip2px(6);
		((LinearLayout) (tagLabel.getParent())).addView(tagCountView, 0, lp);
		tagCountView.setSize(padding, (int) tagLabel.getTextSize() - DisplayUtils.dip2px(2));
		tagCountView.setVisibility(View.GONE);
		container = (FrameLayout) findViewById(R.id.sp);
		container.setVisibility(View.GONE);

		myTagGrid = (DragGrid) findViewById(R.id.mytag_gv);
		myTagGrid.setOnItemClickListener(this);
		myTagGrid.setOnItemLongClickListener(null);
		// Only the chosen grid can be reordered by dragging; the candidate grid is fixed.
		myTagGrid.setDragEnabled(true);
		tagGrid = (DragGrid) findViewById(R.id.tag_gv);
		tagGrid.setNumColumns(4);
		tagGrid.setOnItemClickListener(this);
		tagGrid.setOnItemLongClickListener(null);
		tagGrid.setDragEnabled(false);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// Starts in loading state 1. The retry listener routes a tap back to onClick, which
		// requests the data again.
		emptyView.setLoadingState(1, new String[0]);
		emptyView.setRetryListener(this);
		tagGrid.setEmptyView(emptyView);

		applyTheme();
		loadData();
	}

	@Override
	public void applyTheme()
	{
		myTagLabel.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		myTagTip.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);

		tagLabel.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		tagTip.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, new int[] { 1 }));
	}

	@Override
	public void onBackPressed()
	{
		// Saving runs on every back, including the toolbar button, which calls this method.
		saveTags();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.netrequest_emptyview)
		{
			loadData();
		}
		else if (v.getId() == R.id.toolbar_left_btn)
		{
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clicks before the sections have loaded are ignored, since myTags and the adapters exist
		// only after showContent.
		if (sections == null || sections.isEmpty())
			return;
		if (parent == myTagGrid)
		{
			if (animating)
				return;
			final TagsAdapter myAdapter = (TagsAdapter) myTagGrid.getAdapter();
			final Tag tag = (Tag) myAdapter.getItem(position);
			tag.selected = false;
			if (tagGrid != null)
			{
				final TagsAdapter adapter = (TagsAdapter) tagGrid.getAdapter();
				final ImageView snapshot = snapshotView(view);
				if (snapshot != null)
				{
					final int[] location = new int[2];
					view.getLocationInWindow(location);
					// pendingCandidates becomes the candidate list with the removed tag in front;
					// it is committed only when the flight ends.
					pendingCandidates.clear();
					pendingCandidates.addAll(candidateTags);
					pendingCandidates.add(0, tag);
					// placeholder slot the moving tag flies into
					Tag loadTag = new Tag();
					loadTag.id = -3;
					candidateTags.add(0, loadTag);
					adapter.notifyDataSetChanged();
					animating = true;
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								int[] dst = new int[2];
								// With no visible candidate cells the flight targets the grid's
								// own corner; otherwise it targets the first cell, where the
								// placeholder was inserted.
								if (tagGrid.getChildCount() == 0)
								{
									tagGrid.getLocationInWindow(dst);
								}
								else
								{
									tagGrid.getChildAt(0).getLocationInWindow(dst);
								}
								flyToGrid(snapshot, location, dst, myAdapter, adapter);
								// The tapped cell is hidden so only the flying snapshot is seen;
								// the source adapter's removeHiddenItem drops it when the
								// animation ends.
								myAdapter.hideItem(position);
							}
							catch (Exception e)
							{
								// Any failure clears the flag so the grids do not stay locked
								// against clicks.
								animating = false;
							}
						}
					}, 50);
				}
			}
		}
		else
		{
			if (animating)
				return;
			// The cap counts only myTags, not the held-aside firstTag. For example, with 30 chosen
			// tags the toast shows and nothing moves.
			if (myTags.size() >= 30)
			{
				Toast.makeText(Activity_UserTags.this, "您最多选择30个标签！", Toast.LENGTH_SHORT).show();
				return;
			}
			final TagsAdapter adapter = (TagsAdapter) tagGrid.getAdapter();
			final TagsAdapter myAdapter = (TagsAdapter) myTagGrid.getAdapter();
			final Tag tag = (Tag) adapter.getItem(position);
			tag.selected = true;
			// Redrawn after setting the selected flag so the cell reflects it before the snapshot
			// is taken.
			view.invalidate();
			final ImageView snapshot = snapshotView(view);
			if (snapshot != null)
			{
				final int[] location = new int[2];
				view.getLocationInWindow(location);
				// When this is the last candidate, the empty view is switched to state 0.
				if (adapter.getCount() == 1)
					emptyView.setLoadingState(0, new String[0]);
				pendingMyTags.clear();
				pendingMyTags.addAll(myTags);
				// The new tag goes at the end, matching the placeholder appended to myTags below.
				pendingMyTags.add(tag);
				// placeholder slot the moving tag flies into
				Tag loadTag = new Tag();
				loadTag.id = -3;
				myTags.add(loadTag);
				myAdapter.notifyDataSetChanged();
				animating = true;
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							int[] dst = new int[2];
							if (myTagGrid.getChildCount() == 0)
							{
								myTagGrid.getLocationInWindow(dst);
							}
							else
							{
								// The target is the last visible cell, read only after the 50 ms
								// delay that follows adding the placeholder and notifying the
								// adapter.
								myTagGrid.getChildAt(myTagGrid.getChildCount() - 1).getLocationInWindow(dst);
							}
							flyToGrid(snapshot, location, dst, adapter, (TagsAdapter) myTagGrid.getAdapter());
							adapter.hideItem(position);
						}
						catch (Exception e)
						{
							animating = false;
						}
					}
				}, 50);
			}
		}
	}

	/**
	 * Adds the snapshot to the overlay and positions it with left and top margins equal to
	 * startLoc inside the full-window overlay.
	 */
	private View attachOverlayView(ViewGroup overlay, View overlayView, int[] startLoc)
	{
		int startX = startLoc[0];
		int startY = startLoc[1];

		overlay.addView(overlayView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startX;
		lp.topMargin = startY;
		overlayView.setLayoutParams(lp);
		return overlayView;

	}

	private ImageView snapshotView(View view)
	{
		// The stale cache is destroyed first so the cache is rebuilt from the cell's current
		// drawing. The bitmap is taken with createBitmap before the cache is disabled.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bitmap);
		return iv;
	}

	private void flyToGrid(final View overlayView, int[] src, int[] dst, final TagsAdapter src2, final TagsAdapter dst2)
	{
		// The snapshot's own window position sets the overlay margins, while the translation runs
		// from the tapped cell's location src to the target dst, as offsets from that position.
		int[] loc = new int[2];
		overlayView.getLocationInWindow(loc);
		final ViewGroup overlay = createOverlayLayout();
		final View animView = attachOverlayView(overlay, overlayView, loc);

		TranslateAnimation anim = new TranslateAnimation(src[0], dst[0], src[1], dst[1]);
		anim.setDuration(300L);
		anim.setFillAfter(false);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(anim);
		// Only tags leaving the chosen grid fade, from full to 0.2 opacity, over the same 300 ms.
		if (src2 == myTagGrid.getAdapter())
		{
			AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.2f);
			anim1.setDuration(300L);
			animationSet.addAnimation(anim1);
		}

		animView.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The flag is already set when the move starts, so it stays true during the 50
				// ms delay before the flight.
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The overlay is torn down first; then the destination adapter is told the flight
				// is over and the source adapter drops its hidden item.
				overlay.removeView(animView);
				((ViewGroup) getWindow().getDecorView()).removeView(overlay);
				dst2.setAnimationFinished(true);
				src2.removeHiddenItem();
				// Only the list whose adapter was the destination is replaced by its pending copy;
				// the other grid is just redrawn. For example, candidate to chosen calls
				// refreshMyTags(true), swapping the placeholder for the real tag.
				refreshMyTags(dst2 == myTagGrid.getAdapter());
				refreshTagGrid(dst2 == tagGrid.getAdapter());
				animating = false;
			}
		});

	}

	private void refreshMyTags(boolean ok)
	{
		if (ok)
		{
			// clear and addAll keep the same list object that the adapter was built from on the
			// first call.
			myTags.clear();
			myTags.addAll(pendingMyTags);
		}
		TagsAdapter adapter = (TagsAdapter) myTagGrid.getAdapter();
		if(adapter==null)
		{
			// The first call, from showContent, builds the adapter with third argument 1; later
			// calls only notify.
			adapter = new TagsAdapter(this, myTags, 1);
			myTagGrid.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();	
		}
		
	}

	private void refreshTagGrid(boolean ok)
	{
		if (ok)
		{
			candidateTags.clear();
			candidateTags.addAll(pendingCandidates);
		}
		TagsAdapter adapter = (TagsAdapter) tagGrid.getAdapter();
		if(adapter==null)
		{
			adapter = new TagsAdapter(this, candidateTags, 0);
			tagGrid.setAdapter(adapter);
		}
		else
		{
			// Unlike the chosen grid, the candidate adapter's items field is reassigned to
			// candidateTags before notifying.
			adapter.items = candidateTags;
			adapter.notifyDataSetChanged();	
		}
	}

	private void loadData()
	{
		BookStoreDataHandler.getInstance().requestStoreTags(true, this);
	}

	private void prepareLists()
	{
		// Flattens every section's tags into candidateTags in section order. For example, sections
		// of 3 and 2 tags give 5 candidates, of which the first becomes firstTag. At least one tag
		// is needed for remove(0).
		for (BookMeta.Section sec : sections)
		{
			int count = sec.tags.size();
			for (int k = 0; k < count; ++k)
			{
				candidateTags.add(sec.tags.get(k));
			}
		}
		firstTag = candidateTags.remove(0);
		myTags = Config.ReadMyTags();
		// Only the first saved entry with firstTag's id is removed; breaking right after remove
		// stops the loop from iterating further over the modified list.
		for(Tag tag : myTags)
		{
			if(tag.id== firstTag.id)
			{
				myTags.remove(tag);
				break;
			}
		}
		// Every candidate sharing an id with a saved tag is removed. The inner loop runs backwards
		// so removals don't shift indices not yet visited.
		for (int k = 0; k < myTags.size(); ++k)
		{
			Tag tag = myTags.get(k);
			for (int j = candidateTags.size() - 1; j >= 0; --j)
			{
				Tag tag2 = candidateTags.get(j);
				if (tag.id == tag2.id)
				{
					candidateTags.remove(j);
				}
			}
		}
	}

	private void showContent()
	{
		prepareLists();
		myTagLabel.setVisibility(View.VISIBLE);
		myTagTip.setVisibility(View.VISIBLE);
		myTagCountView.setVisibility(View.VISIBLE);
		tagLabel.setVisibility(View.VISIBLE);
		tagTip.setVisibility(View.VISIBLE);
		tagCountView.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		if (myTags != null)
			refreshMyTags(false);
		if (candidateTags != null)
			refreshTagGrid(false);
	}

	@Override
	public boolean OnNewDataArrived(int event, int result, Object data, Object... params)
	{
		// Event 432 is handled before the isFinishing check, so the static reload flag is set even
		// when the reply arrives after back has finished this screen.
		if (event == 432)
		{
			BookStoreTabFragment.sPendingReload = true;
		}
		if (!isFinishing())
		{
			if (event == 431)
			{
				// On success the data is taken as the list of sections. Any other result puts the
				// empty view in state 2, where its retry listener can reload.
				if (result == 0)
				{
					emptyView.setLoadingState(0, new String[0]);
					sections = (List<Section>) data;
					showContent();
				}
				else
				{
					emptyView.setLoadingState(2, new String[0]);
				}
			}
		}
		// Returns true for every event.
		return true;
	}

	private void saveTags()
	{
		// myTags is null until data has loaded, so leaving earlier saves nothing and sets no
		// result.
		if(myTags != null)
		{
			// firstTag is put back in front, so the saved list and the submitted ids start with
			// it.
			if(firstTag != null)
				myTags.add(0, firstTag);
			Config.SaveMyTags(myTags);
			submitTagIds();
			setResult(Activity.RESULT_OK);
		}
	}
	
	private void submitTagIds()
	{
		int[] ids = collectTagIds();
		BookStoreDataHandler.getInstance().likeTags(ids, this);
	}

	private int[] collectTagIds()
	{
		// Ids are copied in list order, with firstTag first after saveTags.
		int[] ids = new int[myTags.size()];
		for (int i = 0; i < myTags.size(); i++)
		{
			Tag tag = myTags.get(i);
			ids[i] = tag.id;
		}
		return ids;
	}

	private ViewGroup createOverlayLayout()
	{
		// A match-parent layout is added to the decor view on each flight so the snapshot can move
		// over both grids; onAnimationEnd removes it.
		ViewGroup originalRoot = (ViewGroup) getWindow().getDecorView();

		LinearLayout overlay = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(lp);
		originalRoot.addView(overlay);
		return overlay;
	}
}
