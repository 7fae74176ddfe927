/*
 * Shows every book's reading remarks in an expandable list, one group per book, ordered by the
 * pinyin of the book title, with a letter sidebar for jumping between initial letters.
 * reloadRemarks loads the data on a worker thread and swaps it into the adapter on the UI thread.
 * The per-row holders in BookRemarkAdapter handle edit, delete, share and open-in-reader actions
 * on single remarks. The toolbar edit button enters a select mode, driven by the batch toolbar
 * callbacks and the back key, for deleting many remarks at once. groups, groupItems and
 * groupPositions are shared state that every removal path must keep aligned.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.adapter.ExpandableGroupAdapter;
import com.fenneLin.adapter.GroupBaseAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.voice.VoiceInput;
import com.fenneLin.reader.data.BackgroundTask;
import com.fenneLin.reader.data.BookRemark;
import com.fenneLin.utils.ActivityResultHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.PinyinHelper;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.WeChatHelper;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.LetterIndexView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshExpandableListView;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.FileOutputStream;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the toolbar click handler, the batch toolbar's listener for select-all, clear, delete
 * and close, and the listener for touches on the letter sidebar.
 */
public class AllBookRemarksFragment extends BaseFragment implements android.view.View.OnClickListener, BatchToolBar.BatchToolListener,
		LetterIndexView.OnTouchingLetterChangedListener
{
	private PullToRefreshExpandableListView remarkList;
	private NetRequestEmptyView emptyView;
	private ImageView backBtn;
	private ImageView editBtn;
	private LetterIndexView letterIndex;
	private TextView hintText;

	/**
	 * Small round dot drawn left of each chapter label; it is built once per view creation and
	 * shared by every child row holder.
	 */
	private Drawable dotDrawable;
	/**
	 * True while rows show selection marks instead of their tool strip; toggleEditMode is the only
	 * place that flips it.
	 */
	private boolean selectMode = false;
	/**
	 * Non-null only while the note editor is showing, so a late voice result has no text field to
	 * write into once the dialog has gone.
	 */
	private Dialog remarkDialog = null;

	/**
	 * Pattern that remark.time is expected to match; the fixed substring offsets in
	 * formatRemarkTime depend on this exact layout.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Each group's remarks list is the same list object placed at the same index of groupItems, so
	 * removing a child from one is seen by the other, while removing a group must be done in both.
	 */
	List<BackgroundTask> groups;
	List<List<?>> groupItems;

	/**
	 * Maps each sidebar letter to its index in letters, so a search can step outward from the
	 * touched letter.
	 */
	private Map<String, Integer> letterPositions;
	/**
	 * Maps a group key such as "A" or "#" to the index of the first group with that key; built by
	 * buildGroupIndex from the sorted groups.
	 */
	private Map<String, Integer> groupPositions;
	private String[] letters;

	/**
	 * Space kept clear at the bottom of the list while the batch toolbar is shown in select mode.
	 */
	private static final int bottomPadding = DisplayUtils.dip2px(60.0F);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The drawable is cast to GradientDrawable so the theme colour can be applied, and its
		// bounds are set because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
		// nothing without them.
		dotDrawable = getResources().getDrawable(R.drawable.book_content_dot_normal);
		GradientDrawable  grad  = (GradientDrawable)dotDrawable;
		grad.setColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		dotDrawable.setBounds(0, 0, DisplayUtils.dip2px(6.0F), DisplayUtils.dip2px(6.0F));

		// Inflated without a parent, so the layout's own root layout params are not applied here.
		rootView = inflater.inflate(R.layout.allbookremark_layout, null);

		// Both toolbar buttons belong to the hosting activity's layout, not to rootView, and so
		// are looked up on the activity.
		backBtn = (ImageView)activity.findViewById(R.id.toolbar_left_btn);
		backBtn.setOnClickListener(this);

		editBtn = (ImageView)activity.findViewById(R.id.toolbar_right_btn);
		editBtn.setOnClickListener(this);

		emptyView = (NetRequestEmptyView)rootView.findViewById(R.id.netrequest_emptyview);
		// The empty view is put in state 0 here and moved to state 1 by reloadRemarks while the
		// load runs.
		emptyView.setLoadingState(0);

		remarkList = (PullToRefreshExpandableListView)rootView.findViewById(R.id.navi_lv);
		remarkList.setEmptyView(emptyView);
		// Group indicators are turned off, and child clicks are routed to childClickListener,
		// which consumes them only in select mode.
		remarkList.setExclusiveMode(true);
		remarkList.setGroupIndicator(null);
		remarkList.setOnChildClickListener(childClickListener);

		letterIndex = (LetterIndexView)rootView.findViewById(R.id.livIndex);
		// The sidebar stays hidden until a load returns at least one book.
		letterIndex.setVisibility(View.INVISIBLE);
		letterIndex.setOnTouchingLetterChangedListener(this);

		hintText = (TextView)rootView.findViewById(R.id.lblLetterHit);

		// applyTheme uses rootView, backBtn, editBtn and remarkList, so it must run after all of
		// them are assigned.
		applyTheme(true);
		// The first load starts only after every view field is set, since the worker thread and
		// the UI callback both use them.
		reloadRemarks();

		return rootView;
	}

	/**
	 * Reads all remarks off the UI thread, fills in each book's pinyin, sorts and indexes the
	 * books, and then swaps the new lists in on the UI thread. An empty or null result leaves the
	 * current groups untouched and only resets the empty view. A second call, such as after a note
	 * edit, replaces the lists wholesale, so any selection or deletion not yet written through
	 * Config is dropped.
	 */
	private void reloadRemarks()
	{
		emptyView.setLoadingState(1);
		remarkList.setEmptyView(emptyView);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<BackgroundTask> tmp = Config.GetAllBookRemarksData();
				if (null != tmp && tmp.size() > 0)
				{
					// letters and letterPositions are rebuilt on the worker thread before the UI
					// swap, so the sidebar handlers rely on them being filled by the time the
					// sidebar becomes visible.
					letters = letterIndex.getLetters();
					if (null != letterPositions)
						letterPositions.clear();
					else
						letterPositions = new HashMap<String, Integer>();

					int count = letters.length;
					for (int i = 0; i < count; ++i)
					{
						letterPositions.put(letters[i], i);
					}

					for (BackgroundTask bt : tmp)
					{
						// The tone-free, separator-free full spelling is lowercased so that the
						// collator compares titles by their letters alone. A book whose conversion
						// returns null keeps whatever pinyin it already had.
						PinyinHelper.Options options = PinyinHelper.defaultOptions;
						options.withTone = false;
						options.separator = "";
						PinyinHelper.Result result = PinyinHelper.toPinyin(bt.title, options);
						if (null != result)
						{
							bt.pinyin = result.fullSpelling.toLowerCase(Locale.getDefault());
						}
					}

					// Sorting must come before buildGroupIndex, which records the first index of
					// each letter and assumes equal initials sit next to each other.
					Collections.sort(tmp, new GroupKeyComparator());
					buildGroupIndex(tmp);

					final List<BackgroundTask> newGroups = tmp;
					final List<List<?>> newItems = new ArrayList<List<?>>();

					// Child lists are the books' own remark lists, not copies, which is why
					// deleting through bt.remarks also updates groupItems.
					for (int i = 0; i < newGroups.size(); ++i)
					{
						newItems.add(newGroups.get(i).remarks);
					}

					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							groups = newGroups;
							groupItems = newItems;
							letterIndex.setVisibility(View.VISIBLE);
							emptyView.setLoadingState(0);

							// On the first load the list has no adapter yet, so the adapter is
							// built and the first book is expanded. Later loads keep the existing
							// adapter and only point it at the new lists before notifying it.
							ExpandableGroupAdapter oldAd = (ExpandableGroupAdapter)remarkList.getExpandableListAdapter();
							if (null == oldAd)
							{
								BookRemarkAdapter remAd = new BookRemarkAdapter(activity, groups, groupItems);
								ExpandableGroupAdapter expAd = new ExpandableGroupAdapter(remAd, R.layout.all_bookremark_listitem_header, R.layout.all_bookremark_listitem);
								remarkList.setAdapter(expAd);

								remarkList.expandGroup(0);
							}
							else
							{
								oldAd.adapter.groups = groups;
								oldAd.adapter.groupItems = groupItems;
								oldAd.notifyDataSetChanged();
							}
						}
					});
				}
				else
				{
					// Nothing is swapped in here, so a reload that finds no remarks leaves the
					// previously shown groups in place.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							emptyView.setLoadingState(0);
							remarkList.setEmptyView(emptyView);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Opens a top-anchored note editor for one remark, prefilled with its current note. Saving
	 * writes the note into the remark and through Config, then reloads the whole list. The voice
	 * button starts recognition with request code 100, which onActivityResult matches in order to
	 * fill the same text field.
	 */
	private void showRemarkEditDialog(final BookRemark remark)
	{
		remarkDialog = new Dialog(activity, R.style.customdlg_style_dim);
		remarkDialog.setContentView(R.layout.dlg_sendquestion);
		remarkDialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView)remarkDialog.findViewById(R.id.title_tv);
		title.setText("笔记备注");
		title.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));

		View searchpanel = remarkDialog.findViewById(R.id.search_panel);

		remarkDialog.findViewById(R.id.title_et).setVisibility(View.GONE);
		remarkDialog.findViewById(R.id.vert_spbar).setVisibility(View.GONE);
		final EditText et = (EditText)remarkDialog.findViewById(R.id.content_et);
		et.setHint("请输入阅读备注");
		if (StringUtils.isNotEmpty(remark.note))
		{
			et.setText(remark.note);
		}

		Window win = remarkDialog.getWindow();
		win.getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.read_titlebg, 0));
		if (Config.ReaderSec.iNightmode)
		{
			searchpanel.setBackgroundResource(R.drawable.edit_bg_night);
			et.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));
			et.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
		}
		else
		{
			searchpanel.setBackgroundResource(R.drawable.edit_bg);
			et.setTextColor(getResources().getColor(R.color.custom_edit_text_color));
			et.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color));
		}

		final ImageView voiceIv = (ImageView)remarkDialog.findViewById(R.id.voicesearch_iv);
		TextView sendTv = (TextView)remarkDialog.findViewById(R.id.send_tv);
		sendTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.remark_save, 0, 0, 0);
		sendTv.setCompoundDrawablePadding(DisplayUtils.dip2px(4.0F));
		sendTv.setText("保存");
		sendTv.setTextColor(getResources().getColor(R.color.custom_edit_text_color_night));

		// Full width at the top of the screen with the soft keyboard requested visible, so the
		// user can type at once.
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		lp.x = 0;
		lp.y = 0;
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.scalefrom_up_anim);

		remarkDialog.show();
		// The listener is added after show(), but it still clears the field for every later
		// dismissal, whether by Save or by touching outside.
		remarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				remarkDialog = null;
			}
		});

		sendTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty entry is stored as "" rather than null, which clears an existing note;
				// bindView then hides the note line.
				String note = et.getText().toString();
				if (StringUtils.isEmpty(note))
					note = "";

				remark.note = note;
				Config.UpdateBookRemark(remark.id, note);
				reloadRemarks();

				remarkDialog.dismiss();
			}
		});
		voiceIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VoiceInput.startRecognition(activity, 100);
			}
		});
	}

	/**
	 * Rebuilds groupPositions from a list already sorted by pinyin, keeping only the first index
	 * of each key. For sorted pinyin "ai…", "an…", "bei…" it yields A→0 and B→2. A book with no
	 * pinyin falls under "#".
	 */
	private void buildGroupIndex(List<BackgroundTask> tmp)
	{
		groupPositions = new HashMap<String, Integer>();

		String groupName = "";
		String key = "";
		for (int i = 0; i < tmp.size(); ++i)
		{
			BackgroundTask bt = tmp.get(i);
			groupName = groupKeyOf(bt.pinyin);

			// Keys come from groupKeyOf and are always uppercase or "#", so the case-insensitive
			// test only detects a change of key between neighbours.
			if (!groupName.equalsIgnoreCase(key))
			{
				key = groupName;
				groupPositions.put(key, i);
			}
		}
	}

	/**
	 * Returns whether any group starts with this key, even when the stored index is out of range
	 * and no scroll happens.
	 */
	private boolean scrollToGroup(String groupName)
	{
		boolean found = groupPositions.containsKey(groupName);
		if (found)
		{
			int pos = groupPositions.get(groupName);
			// Deleting remarks rebuilds groupPositions when a group goes, so a stored position
			// is inside groups.
			if (pos >= 0 && pos < groups.size())
				remarkList.setSelectedGroup(pos);
		}

		return found;
	}

	/**
	 * Returns false for an index outside letters, which lets the outward search run past either
	 * end without a bounds check at the call site.
	 */
	private boolean jumpToLetterAt(final int letterPos)
	{
		int count = letters.length;
		if (letterPos >= 0 && letterPos < count)
		{
			String letter = letters[letterPos];
			if (scrollToGroup(letter))
				return true;
		}

		return false;
	}

	// Falls back to the nearest letter on either side that has a group.
	private void scrollToNearestLetter(String letter)
	{
		if (scrollToGroup(letter))
			return;

		// letter must be one of letters, because the map lookup is unboxed. The search tries one
		// step left, then one step right, then two steps, and so on. For a letter at index 2 with
		// no books, it tries 1, 3, 0, 4 … and stops at the first letter that has a group.
		int pos = letterPositions.get(letter);
		int count = letters.length;
		for (int i = 1; i < count; i++)
		{
			if (jumpToLetterAt(pos - i) || jumpToLetterAt(pos + i))
				break;
		}
	}

	@Override
	public void onLetterTouched(String letter)
	{
		hintText.setText(letter);
		hintText.setVisibility(View.VISIBLE);

		scrollToNearestLetter(letter);
	}

	/**
	 * Moving only updates the hint text and scroll position; the hint was already made visible on
	 * touch.
	 */
	@Override
	public void onLetterMoved(String letter)
	{
		hintText.setText(letter);
		scrollToNearestLetter(letter);
	}

	@Override
	public void onLetterReleased()
	{
		hintText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the first character of the pinyin in uppercase, so "zhong…" gives "Z". A null or empty
	 * pinyin gives "#".
	 */
	private String groupKeyOf(String pinyin)
	{
		if (StringUtils.isEmpty(pinyin))
			return "#";

		String ret = pinyin.substring(0, 1).toUpperCase();
		return ret;
	}

	/**
	 * Clears every selection on each switch, so both entering and leaving select mode start from
	 * nothing selected. Child expansion is turned off while selecting, so a tap toggles a mark
	 * instead of opening the tool strip.
	 */
	private void toggleEditMode(boolean refresh)
	{
		selectMode = !selectMode;

		if (activity instanceof MyDynamicActivity)
		{
			((MyDynamicActivity)activity).setSelectMode(selectMode);
		}

		for (BackgroundTask g : groups)
		{
			for (BookRemark br : g.remarks)
				br.selected = false;
		}

		remarkList.setChildExpandEnable(selectMode ? false : true);
		if (refresh)
		{
			ExpandableGroupAdapter eadapter = (ExpandableGroupAdapter)remarkList.getExpandableListAdapter();
			if (null != eadapter)
				eadapter.notifyDataSetChanged();				
		}
	}

	// groupIndex -1 selects every remark, -2 clears the selection, otherwise one remark is toggled.
	private void toggleSelection(int groupIndex, int childIndex)
	{
		int count = 0;
		if (-1 == groupIndex)
		{
			for (BackgroundTask g : groups)
			{
				for (BookRemark br : g.remarks)
				{
					br.selected = true;
					++count;
				}
			}

			BatchToolBar.updateSelectCount(count);
		}
		else if (-2 == groupIndex)
		{
			for (BackgroundTask g : groups)
			{
				for (BookRemark br : g.remarks)
					br.selected = false;
			}

			BatchToolBar.updateSelectCount(0);
		}
		else
		{
			// groupIndex and childIndex come from the list's own click positions and must be
			// inside groups. The batch toolbar is told Integer.MAX_VALUE for a new mark and
			// Integer.MIN_VALUE for a removed one, instead of a total.
			BookRemark br = groups.get(groupIndex).remarks.get(childIndex);
			if (!br.selected)
			{
				br.selected = true;
				BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
			}
			else
			{
				br.selected = false;
				BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
			}
		}

		ExpandableGroupAdapter eadapter = (ExpandableGroupAdapter)remarkList.getExpandableListAdapter();
		if (null != eadapter)
			eadapter.notifyDataSetChanged();		
	}

	/**
	 * Shows the batch toolbar with the current remark total and a single delete action; that
	 * action is item 0, which onSelectionChanged handles.
	 */
	private void showDeleteToolbar()
	{
		BatchToolBar.show(activity);
		BatchToolBar.setTotal(countAllRemarks());

		ArrayList<Map<String, Object>> scrViewItems = new ArrayList<Map<String, Object>>();

		Map<String, Object> item = new HashMap<String, Object>();
		item.put("text", "删除");
		item.put("image", R.drawable.seltool_del);
		// The delete label uses a grey in night mode and white otherwise.
		item.put("color", Config.ReaderSec.iNightmode ? 0xFFC0C0C0 : 0xFFFFFFFF);
		scrViewItems.add(item);

		BatchToolBar.showItems(scrViewItems, this);
	}

	/**
	 * Counts remarks across all books, for example 3 books holding 2, 5 and 1 remarks give 8.
	 */
	private int countAllRemarks()
	{
		int count = 0;
		for (BackgroundTask group : groups)
		{
			count += group.remarks.size();
		}

		return count;
	}

	/**
	 * Does nothing and returns false when there is no adapter or no remark to select. The padding
	 * is set before the refresh so the last rows are not left under the toolbar.
	 */
	private boolean enterSelectMode()
	{
		boolean ret = false;
		ExpandableGroupAdapter eadapter = (ExpandableGroupAdapter)remarkList.getExpandableListAdapter();
		if (null == eadapter || eadapter.isEmpty())
			return ret;

		if (!selectMode)
		{
			remarkList.setPadding(0, 0, 0, bottomPadding);

			toggleEditMode(true);
			ret = true;

			showDeleteToolbar();
		}

		return ret;
	}

	/**
	 * Returns whether select mode was active, which onKeyDown uses to decide if a back press was
	 * consumed. The padding is reset even when select mode was already off.
	 */
	private boolean exitSelectMode()
	{
		remarkList.setPadding(0, 0, 0, 0);

		boolean ret = selectMode;
		if (selectMode)
		{
			toggleEditMode(true);
			BatchToolBar.dismissIfShowing();	
		}

		return ret;
	}

	public void showEditButton()
	{
		editBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the current theme's drawables to the page background, both toolbar buttons and the
	 * list selector; the boolean argument is not read.
	 */
	@Override
	public void applyTheme(boolean bullshit)
	{
		rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		backBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		backBtn.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		editBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_deleteall));
		editBtn.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		remarkList.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press in select mode only leaves select mode; repeats of a held key and
		// presses outside select mode go to the base class.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount() && exitSelectMode())
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ActivityResultHelper.handleActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, and request code 100 is the voice recognition started from the
		// note editor; the first recognised phrase replaces the editor's text.
		if (100 == requestCode && resultCode == -1)
		{
			ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
			if (results != null && results.size() > 0)
			{
				String text = results.get(0);
				// The result is dropped if the editor was dismissed while recognition ran, because
				// remarkDialog is then null.
				if (text.length() > 0 && remarkDialog != null)
				{
					((EditText)remarkDialog.findViewById(R.id.content_et)).setText(text);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == backBtn)
		{
			activity.finish();
		}
		else if (v == editBtn)
		{
			enterSelectMode();
		}
	}

	/**
	 * Receives the batch toolbar's actions. -1 closes select mode, 0 deletes the marked remarks,
	 * and the two integer extremes clear or select every remark.
	 */
	@Override
	public void onSelectionChanged(int what, int which)
	{
		switch (what)
		{
		case -1:
			exitSelectMode();
			break;

		case 0:
			// Deletion runs only when the toolbar reports at least one selection; otherwise a
			// toast asks the user to select first.
			if (BatchToolBar.getSelectedCount() > 0)
			{
				HashSet<Long> rids = new HashSet<Long>();
				// Walks both lists from the end so that removing a remark or a whole group never
				// shifts an index not yet visited. A group left with no remarks is removed from
				// groups and groupItems at the same index, which keeps the two lists aligned.
				// groupPositions is rebuilt after the removal.
				for (int i = groups.size() - 1; i >= 0; --i)
				{
					BackgroundTask bt = groups.get(i);
					for (int j = bt.remarks.size() - 1; j >= 0; --j)
					{
						BookRemark br = bt.remarks.get(j);
						if (br.selected)
						{
							rids.add(br.id);
							bt.remarks.remove(br);
						}
					}

					if (bt.remarks.size() <= 0)
					{
						groups.remove(i);
						groupItems.remove(i);
					}
				}
				// The index is rebuilt from the trimmed groups before the database call, so
				// sidebar jumps never land on a removed group.
				buildGroupIndex(groups);

				// Ids are collected in a set and deleted in one call after the local lists are
				// trimmed. exitSelectMode then refreshes the adapter.
				Config.DeleteBookRemarks(rids);

				exitSelectMode();

			}
			else
				Toast.makeText(activity, "请先选择要删除的笔记", Toast.LENGTH_SHORT).show();
			break;

		// Clear all and select all reuse toggleSelection's -2 and -1 sentinels; the child index is
		// ignored in those branches.
		case Integer.MIN_VALUE:
			toggleSelection(-2, 0);
			break;

		case Integer.MAX_VALUE:
			toggleSelection(-1, 0);
			break;
		}
	}

	/**
	 * Orders books by their lowercase pinyin with an English collator, so ties on the first letter
	 * are broken by the rest of the spelling.
	 */
	class GroupKeyComparator implements Comparator<Object>
	{
		private Collator collator = null;

		GroupKeyComparator()
		{
			collator = Collator.getInstance(Locale.ENGLISH);
		}

		public int compareGroups(BackgroundTask g1, BackgroundTask g2)
		{
			return collator.compare(g1.pinyin, g2.pinyin);
		}

		@Override
		public int compare(Object object1, Object object2)
		{
			return compareGroups((BackgroundTask)object1, (BackgroundTask)object2);
		}
	}

	/**
	 * Returns true only in select mode, which consumes the click so the list does not also open
	 * the row's tool strip.
	 */
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			boolean ret = false;
			if (selectMode)
			{
				ret = true;
				toggleSelection(groupPosition, childPosition);
			}

			return ret;
		}
	};

	/**
	 * Shortens a stored time according to how close it is to now: another year shows the
	 * yyyy-MM-dd part, a different month or day of this year shows MM-dd, and today shows HH:mm.
	 * If parsing fails, the string is returned unchanged.
	 */
	private static String formatRemarkTime(String time)
	{
		try
		{
			Date cur = new Date();
			Date myDate = dateFormat.parse(time);
			// Comparisons are field by field, so the same day of the month in a different month
			// still falls into the month branch.
			if (myDate.getYear() != cur.getYear())
			{
				time = time.substring(0, 10);
			}
			else if (myDate.getMonth() != cur.getMonth())
			{
				time = time.substring(5, 10);
			}
			else if (myDate.getDate() != cur.getDate())
			{
				time = time.substring(5, 10);
			}
			else
			{
				time = time.substring(11, 16);
			}
		}
		catch (Exception ex)
		{
			// A parse or substring error is only logged, and the original text is displayed.
			ex.printStackTrace();
		}

		return time;
	}

	/**
	 * Serves as the adapter and, through createViewHolder, as a per-row holder: each holder is a
	 * fresh instance that keeps the row's views, binds data into them and handles clicks on the
	 * row's buttons.
	 */
	class BookRemarkAdapter extends GroupBaseAdapter implements android.view.View.OnClickListener
	{
		private View headerView;
		private AutoNightTextView titleText;
		private AlignedTextView countText;

		private View childView;
		private AlignedTextView summaryText;
		private AlignedTextView noteText;	
		private AutoNightTextView timeText;
		private AutoNightTextView chapterText;
		private ImageView tailImage;

		private LinearLayout toolLayout;
		private TextView editText;
		private TextView deleteText;
		private TextView shareText;
		private View dividerView;

		/**
		 * Holder instances are built with no context or data; they use only their view fields and
		 * the outer fragment's lists.
		 */
		public BookRemarkAdapter()
		{
			super(null, null, null);
		}

		public BookRemarkAdapter(Context context, List<?> groups, List<List<?>> items)
		{
			super(context, groups, items);
		}

		@Override
		public GroupBaseAdapter createViewHolder(View convertView, boolean isGroup)
		{
			BookRemarkAdapter ad = new BookRemarkAdapter();
			if (isGroup)
			{
				ad.headerView = convertView;
				ad.titleText = (AutoNightTextView)convertView.findViewById(R.id.bookname_tv);
				ad.titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
				ad.countText = (AlignedTextView)convertView.findViewById(R.id.num_tv);
				ad.countText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				ad.countText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			}
			else
			{
				ad.childView = convertView;
				ad.summaryText = (AlignedTextView)convertView.findViewById(R.id.content_tv);
				ad.summaryText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				ad.summaryText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				// 0x0a << 24 is a black fill with alpha 10 out of 255, used behind the emphasised
				// label.
				ad.summaryText.setEmphasisBgColor(0x0a << 24);
				ad.summaryText.setPrgIndSpaceSkip(false);

				ad.noteText = (AlignedTextView)convertView.findViewById(R.id.comment_tv);
				ad.noteText.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 70));
				ad.noteText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				ad.noteText.setEmphasisBgColor(0x0a << 24);
				ad.noteText.setPrgIndSpaceSkip(false);

				ad.timeText = (AutoNightTextView)convertView.findViewById(R.id.time_tv);
				ad.timeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				ad.chapterText = (AutoNightTextView)convertView.findViewById(R.id.chapter_tv);
				// Every child holder shares the same dotDrawable instance, so its colour and
				// bounds are common to all rows.
				ad.chapterText.setCompoundDrawables(dotDrawable, null, null, null);
				ad.chapterText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				ad.chapterText.setOnClickListener(ad);
				ad.tailImage = (ImageView)convertView.findViewById(R.id.tail_btn);

				ad.toolLayout = (LinearLayout)convertView.findViewById(R.id.list_item_tool);
				ad.toolLayout.setBackgroundColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 20));
				ad.editText = (TextView)convertView.findViewById(R.id.edit_tv);
				ad.editText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				ad.editText.setOnClickListener(ad);
				ad.deleteText = (TextView)convertView.findViewById(R.id.delete_tv);
				ad.deleteText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				ad.deleteText.setOnClickListener(ad);
				ad.shareText = (TextView)convertView.findViewById(R.id.share_tv);
				ad.shareText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
				ad.shareText.setOnClickListener(ad);
				ad.dividerView = convertView.findViewById(R.id.divider);
				ad.dividerView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
			}

			return ad;
		}

		@Override
		public void bindView(Object item, boolean isGroup, boolean isLastChild, int groupPosition, int childPosition, int flatPosition,
				int packedPosition)
		{
			// Group rows show the title in book-title marks and a remark count. Child rows show
			// the excerpt, an optional note, the chapter and a short time, then either the
			// selection mark in select mode or the tool strip when the row is open. The row's
			// positions are stored in the view tags for onClick.
			if (isGroup)
			{
				// The first header uses the empty title background, and every later header uses
				// the normal one.
				if (0 == groupPosition)
				{
					headerView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg_empty, 0));
				}
				else
				{
					headerView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, 0));
				}

				BackgroundTask bt = (BackgroundTask)item;
				String bookname = bt.title;
				// Marks are added only where missing, so a title already wrapped is not wrapped
				// twice.
				if (!bookname.startsWith("《"))
					bookname = "《" + bookname;

				if (!bookname.endsWith("》"))
					bookname = bookname + "》";

				titleText.setText(bookname);
				// An expanded book's title switches to theme colour 4; collapsed books use colour
				// 2.
				boolean selected = remarkList.isGroupExpanded(groupPosition);
				if (selected)
					titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeTint[4].iValue);
				else
					titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);

				// The emphasis covers everything but the three-character suffix, so for 12 remarks
				// the text has length 5 and the range 0 to 2 covers "12".
				String numstr = bt.remarks.size() + "条笔记";
				countText.setText(numstr);
				countText.setEmphasisRange(0, numstr.length() - 3);
			}
			else
			{
				BookRemark remark = (BookRemark)item;
				// The range 0 to 4 covers the leading space and the two-character label, setting
				// it apart from the excerpt that follows.
				summaryText.setText(" 书摘  " + remark.content);
				summaryText.setEmphasisRange(0, 4);

				if (StringUtils.isEmpty(remark.note))
				{
					noteText.setVisibility(View.GONE);
				}
				else
				{
					noteText.setVisibility(View.VISIBLE);
					noteText.setText(" 笔记  " + remark.note);
					noteText.setEmphasisRange(0, 4);
				}

				chapterText.setText(remark.chapter);
				timeText.setText(formatRemarkTime(remark.time));

				if (selectMode)
				{
					toolLayout.setVisibility(View.GONE);
					if (remark.selected)
					{
						tailImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.selected_pin));
					}
					else
					{
						tailImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.unselected));
					}

					tailImage.setVisibility(View.VISIBLE);
				}
				else
				{
					tailImage.setVisibility(View.GONE);
					// The tool strip shows only for the child the list reports as open.
					boolean isOpen = remarkList.isChildOpen(groupPosition, childPosition);
					if (isOpen)
						toolLayout.setVisibility(View.VISIBLE);
					else
						toolLayout.setVisibility(View.GONE);
				}

				if (isLastChild)
					dividerView.setVisibility(View.INVISIBLE);
				else
					dividerView.setVisibility(View.VISIBLE);

				// Tags are rewritten on every bind because holders are reused for different
				// positions; onClick reads them back rather than trusting the positions seen when
				// the holder was made.
				childView.setTag(R.id.tag_first, Integer.valueOf(groupPosition));
				childView.setTag(R.id.tag_second, Integer.valueOf(childPosition));
			}
		}

		@Override
		public void onClick(View v)
		{
			// Positions come from the last bind of this holder's row, so they match the data only
			// while no other change has happened since that bind.
			int groupPosition = (Integer)(childView.getTag(R.id.tag_first));
			int childPosition = (Integer)(childView.getTag(R.id.tag_second));

			if (deleteText == v)
			{
				BackgroundTask bt = AllBookRemarksFragment.this.groups.get(groupPosition);

				List<BookRemark> remarks = bt.remarks;
				// The remark is removed from the shared list first, then from storage. A book left
				// empty is removed from groups and groupItems at the same index and the letter
				// index is rebuilt.
				BookRemark remark = remarks.remove(childPosition);
				Config.DeleteBookRemark(remark.id);

				if (bt.remarks.size() <= 0)
				{
					AllBookRemarksFragment.this.groups.remove(groupPosition);
					AllBookRemarksFragment.this.groupItems.remove(groupPosition);
					buildGroupIndex(AllBookRemarksFragment.this.groups);
				}

				ExpandableGroupAdapter eadapter = (ExpandableGroupAdapter)remarkList.getExpandableListAdapter();
				if (null != eadapter)
					eadapter.notifyDataSetChanged();
			}
			else if (shareText == v)
			{
				BackgroundTask bt = AllBookRemarksFragment.this.groups.get(groupPosition);

				List<BookRemark> remarks = bt.remarks;
				BookRemark remark = remarks.get(childPosition);

				// Passes the book's identity, title, chapter, excerpt and note on to the share
				// sheet.
				showShareDialog(bt.bookId, bt.bookStore, bt.filePath, bt.title, remark.chapter, remark.content, remark.note);
			}
			else if (this.editText == v)
			{
				BackgroundTask bt = AllBookRemarksFragment.this.groups.get(groupPosition);

				List<BookRemark> remarks = bt.remarks;
				BookRemark remark = remarks.get(childPosition);

				showRemarkEditDialog(remark);
			}
			else if (chapterText == v)
			{
				// the note's chapter opens the book at the note
				BackgroundTask bt = AllBookRemarksFragment.this.groups.get(groupPosition);
				TextReader.openRemark(bt, bt.remarks.get(childPosition));
			}
		}
	}

	/**
	 * Shows a bottom sheet of six share targets. The grid position of the tapped item, 0 to 5 in
	 * the order added, is passed to shareRemark, whose switch uses the same order.
	 */
	private void showShareDialog(final long bid, final int bookStore, final String filePath, String bookName, String chapter, String bookDesc, String comment)
	{
		final BottomDialog bdlg = new BottomDialog(activity, R.layout.custom_share_activity);
		bdlg.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
		View decorView = activity.getWindow().getDecorView();
		View contentView = decorView.findViewById(android.R.id.content);
		// The vertical offset is the height of the activity's content view, as measured when the
		// sheet opens.
		bdlg.setPosition(Gravity.BOTTOM, 0, contentView.getHeight() - 0, true);
		bdlg.show();
		bdlg.setDimColor(0x66<<24);
		bdlg.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));

		FileUtils.ensureDirectory(FileNameUtils.normalizePath(filePath));
		ArrayList<Map<String, Object>> scrViewItems = new ArrayList<Map<String, Object>>();

		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "书吧");
		item.put("image", R.drawable.share_icon_6);
		scrViewItems.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "微博");
		item.put("image", R.drawable.share_icon_1);
		scrViewItems.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "微信好友");
		item.put("image", R.drawable.share_icon_2);
		scrViewItems.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "朋友圈");
		item.put("image", R.drawable.share_icon_3);
		scrViewItems.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "QQ");
		item.put("image", R.drawable.share_icon_4);
		scrViewItems.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "QQ空间");
		item.put("image", R.drawable.share_icon_5);
		scrViewItems.add(item);

		final GridViewContainer shareView = (GridViewContainer)bdlg.getContentView();
		shareView.setItems(scrViewItems);

		shareView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				bdlg.dismiss();

				// The sheet is dismissed before sharing, so a target that opens another screen
				// starts from the list page.
				shareRemark(bid, bookStore, filePath, bookName, chapter, bookDesc, comment, position);
			}
		});
	}

	/**
	 * Builds the share texts and sends them to the chosen target: 0 the book bar, 1 the microblog
	 * activity, 2 a chat friend, 3 the chat timeline, and 4 and 5 the two QQ targets.
	 */
	private void shareRemark(final long bid, final int bookStore, final String filePath, String bookName, String chapter, String bookDesc, String comment, final int item)
	{
		// Any book-title marks are removed so the name can be rewrapped once in each message.
		String tmpbookName = bookName.replaceAll("《|》", "");

		String title = null;
		// Percent signs in the excerpt and title are doubled because this text is later used as a
		// String.format pattern with the download url as its argument. Literal percents must
		// therefore survive that call.
		String WxMessage = "\"" + bookDesc.replace("%", "%%") + "\"----摘自《" + tmpbookName.replace("%", "%%") + "》，" + OnlineParams.iWxShareMsg;
		title = WxMessage;
		String WbMessage = "----摘自《" + tmpbookName + "》，" + OnlineParams.iWxShareMsg;
		// The microblog text is capped at 118 characters including the suffix. For example, with a
		// 30-character suffix keepLen is 88, so a 100-character excerpt is cut to 85 characters
		// plus "..." before the quotes are added.
		int keepLen = (118 - WbMessage.length());
		if (bookDesc.length() > keepLen)
		{
			WbMessage = "\"" + bookDesc.substring(0, keepLen - "...".length()) + "..." + "\"" + WbMessage;
		}
		else
		{
			WbMessage = "\"" + bookDesc + "\"" + WbMessage;
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("istext", true);
		bundle.putString("wxcontent", title);
		bundle.putString("wbcontent", WbMessage);
		bundle.putString("url", ConstantValues.KShareDownloadUrl);

		switch (item)
		{
		case 0:
		{
			BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
			args.iBookName = tmpbookName;
			args.iDefaultContent = bookDesc + "\n" + "--《" + tmpbookName + "》" + " " + chapter + "\n";
			args.iDefNotes = comment;
			args.iBookStore = bookStore;
			args.iAttachmentChanged = false;
			// Books with store value 0 are identified by file path, and all others by book id.
			if (bookStore == 0)
			{
				args.iFilePath = filePath;
			}
			else
			{
				args.iBid = bid;
			}

			args.iTypeStr = "书评";
			args.iType = 7;
			args.iStrColor = BookBarAdapter.getColumnValue(args.iType);
			if (StringUtils.isEmpty(args.iDefaultContent))
				args.iDefaultContent = "未知";

			ShareManager.getInstance().publish(activity, args, false, null);
		}
		break;

		case 1:
		{
			Intent intent = new Intent(activity, WBShareActivity.class);
			intent.putExtras(bundle);
			// The bundle carries both texts and the url; 1000 is the request code for this
			// activity's result.
			startActivityForResult(intent, 1000);
		}
		break;

		case 2:
		{
			// The app must be registered before the install check. When the check fails, a toast
			// is shown and nothing is sent.
			WeChatHelper.register(activity);
			if (!WeChatHelper.isInstalled(activity))
			{
				Toast.makeText(activity, "您还没装微信或者版本太低，请安装新版本", Toast.LENGTH_SHORT).show();
				return;
			}

			String content_ = (String)bundle.getString("wxcontent");
			String url_ = (String)bundle.getString("url");
			// The url is substituted into the prepared text, which is why its percent signs were
			// escaped.
			String outStr = String.format(content_, url_);
			WeChatHelper.sendText(activity, outStr, false);
		}
		break;

		case 3:
		{
			WeChatHelper.register(activity);
			// Timeline sharing also needs a client that supports the timeline; otherwise the same
			// toast is shown.
			if (!WeChatHelper.isInstalled(activity) || !WeChatHelper.supportsTimeline(activity))
			{
				Toast.makeText(activity, "您还没装微信或者版本太低，请安装新版本", Toast.LENGTH_SHORT).show();
				return;
			}

			String content_ = (String)bundle.getString("wxcontent");
			String url_ = (String)bundle.getString("url");
			String outStr = String.format(content_, url_);
			WeChatHelper.sendText(activity, outStr, true);
		}
		break;

		case 4:
		{
			try
			{
				// The app icon is written as a JPEG to a fixed temporary path and handed to the
				// share call as its image. If decoding returns null, the path is passed without
				// being written.
				String fileName = ScreenUtils.storageRoot + "/.iBook_tmp123/qqshare";
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				if (null != bitMap)
				{
					FileOutputStream b = null;
					b = new FileOutputStream(fileName);
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					b.close();
				}

				String url_ = ConstantValues.KShareDownloadUrl;
				String subject = "《" + tmpbookName + "》" + "书摘";
				// Any failure while writing the image or sharing is only logged, and no message is
				// shown to the user.
				ActivityResultHelper.shareToQq(activity, subject, bookDesc, url_, fileName, getResources().getString(R.string.tts_engine_error_reselect));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		break;

		case 5:
		{
			try
			{
				// Same icon file and texts as the previous case, sent to the QQ zone target
				// instead.
				String fileName = ScreenUtils.storageRoot + "/.iBook_tmp123/qqshare";
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				if (null != bitMap)
				{
					FileOutputStream b = null;
					b = new FileOutputStream(fileName);
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					b.close();
				}

				String url_ = ConstantValues.KShareDownloadUrl;
				String subject = "《" + tmpbookName + "》" + "书摘";
				ActivityResultHelper.shareToQzone(activity, subject, bookDesc, url_, fileName, getResources().getString(R.string.tts_engine_error_reselect));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		break;
		}
	}
}
