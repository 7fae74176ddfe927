/*
 * Implements a reply input bar with an edit text, a toggle button and a bottom panel that is
 * either a paged emoji grid or an optional extra tool. Typed characters and picked emojis are kept
 * in the chars list, one entry per typed character or per emoji string. currentText is rebuilt
 * from that list and written back to the editor, and suppressWatch stops the watcher from reacting
 * to that write. The toggle button opens the panel with a slide animation, swaps the extra tool
 * for the emoji grid, or sends currentText with the bound data to OnSubmitListener. Slide
 * animation end states are reported to OnStateChangedListener.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.anim.SlideAnimation;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.EmojiUtils;
import com.fenneLin.utils.EmojiUtils.EmojiItem;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BookBarInputToolNoteDetail extends BaseCustomDefinedView {
	/**
	 * Panel that the toggle button and the slide animations act on. It starts as the emoji grid,
	 * becomes the extra tool when setExtraTool runs, and showEmojiPanel switches it back.
	 */
	View currentPanel;
	BookBarInputExtraTool extraTool;
	private OnEmojiClickListener emojiListener;
	private OnImeHideListener imeHideListener;
	OnStateChangedListener stateListener;
	private OnSubmitListener submitListener;
	private OnEditClickListener editClickListener;
	private NumberIndicator pageIndicator;
	boolean open = false;
	int inAnimRes;
	int outAnimRes;
	Animation inAnim;
	Animation outAnim;
	private int animHeight = 0;
	private int animDuration = 300;
	private int spanCount = 3;
	boolean pendingShow = false;
	InputMethodManager inputMethodManager;
	/**
	 * True while a slide animation runs. collapse does nothing while it is set, and animListener
	 * clears it at the end states.
	 */
	private boolean animating = false;
	private boolean justToggled = false;
	private boolean keyboardClosed = false;
	/**
	 * When set, the next animateOutPanel builds its animation with animHeight 0 instead of 100,
	 * then clears the flag.
	 */
	private boolean pendingClose = false;
	private View emojiPanel;
	private View topTool;
	private AutoNightImageView toggleIcon;
	private EmojiAutoNightEditText editText;
	private ViewPager emojiPager;
	private View toggleBtn;
	/**
	 * States 0 and 2 clear animating even when no listener is attached. State 2 reports
	 * onPanelShown with currentPanel's height, state 0 reports onPanelHidden(0), and other states
	 * are ignored.
	 */
	SlideAnimation.StateListener animListener = new SlideAnimation.StateListener() {
		@Override
		public void onStateChanged(int i) {
			if (i == 2 || i == 0) {
				animating = false;
			}
			if (stateListener != null) {
				if (i == 2) {
					animating = false;
					stateListener.onPanelShown(currentPanel.getHeight());
				} else if (i == 0) {
					animating = false;
					stateListener.onPanelHidden(0);
				}
			}
		}
	};

	public BookBarInputToolNoteDetail(Context context) {
		super(context);
	}

	public BookBarInputToolNoteDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarInputToolNoteDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up a drawable by its resource name in the app package and sets its bounds to its
	 * intrinsic size. An unknown name gives id 0, which getDrawable rejects with
	 * Resources.NotFoundException.
	 */
	public Drawable loadEmojiDrawable(String emoji) {
		int eid = getResources().getIdentifier(emoji, "drawable", getContext().getPackageName());
		Drawable d = getResources().getDrawable(eid);
		final int width = d.getIntrinsicWidth() * 1;
		final int height = d.getIntrinsicHeight() * 1;
		d.setBounds(0, 0, width, height);
		return d;
	}

	@Override
	public void initViews() {
		toggleIcon = (AutoNightImageView) findViewById(R.id.btn_right_atntv);
		toggleBtn = findViewById(R.id.btn_right_ll);
		emojiPanel = findViewById(R.id.topcontain_rl);
		topTool = findViewById(R.id.top_tool);
		emojiPager = (ViewPager) findViewById(R.id.emoji_vp);
		pageIndicator = (NumberIndicator) findViewById(R.id.topind_ll);
		editText = (EmojiAutoNightEditText) findViewById(R.id.content_et);
		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 输入框的动作
		editText.addTextChangedListener(textWatcher);
		editText.setOnEditorActionListener(editorActionListener);
		// 表情相关
		emojiPanel.setPadding(0, 0, 0, 0);
		toggleBtn.setOnClickListener(toggleClickListener);
		pageIndicator.setShowNumbers(false);

		pageIndicator.setSizes(DisplayUtils.dip2px(6.0F), DisplayUtils.dip2px(6.0F));

		buildEmojiPages();

		emojiPanel.setVisibility(View.GONE);

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == editText) {
				}
			}
		});
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == editText && event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});

		currentPanel = emojiPanel;
		open = currentPanel.getVisibility() == View.VISIBLE;
	}

	@Override
	public void bindData(Object data, int position) {
		// The bound item is kept in data and passed back with each submit.
		this.data = data;
		super.bindData(data, position);
		// Only comment items change the hint, to the reply label followed by the commenter's
		// nickname. Any other data leaves the current hint in place.
		if (data instanceof BookShareMeta.MBookBarCommentItem) {
			BookShareMeta.MBookBarCommentItem mD = (BookShareMeta.MBookBarCommentItem) data;
			setInputHint(mD.iNickName);
		}
	}

	@Override
	protected void applyPadding() {
		int padding = DisplayUtils.dip2px(0.0F);
		int vertical = DisplayUtils.dip2px(0.0F);
		setPadding(padding, vertical, padding, vertical);
	}

	@Override
	public void applyTheme() {
		// Theme drawables are fetched on each call, so a theme change shows on the next
		// applyTheme. The extra tool is themed only once setExtraTool has set it.
		emojiPanel.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg,
				new int[] { 0 }));
		topTool.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up,
				new int[] { 0 }));
		toggleIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_bq, new int[] { 0 }));
		pageIndicator.setColors(DisplayUtils.withAlpha(Color.BLACK, 30),
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 90));
		if (extraTool != null) {
			extraTool.applyTheme();
		}
		super.applyTheme();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (editText != null && new Rect(editText.getLeft(), editText.getTop(), editText.getRight(),
				editText.getBottom()).contains((int) x, (int) y)) {
			if (ev.getAction() == MotionEvent.ACTION_UP && editClickListener != null
					&& !moved) {
				editClickListener.onEditClick(editText);
				lastX = lastY = 0;
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				moveDistance += distance(x - lastX, y - lastY);
				moved = moveDistance > touchSlop;
				lastX = (int) x;
				lastY = (int) y;
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				moved = true;
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = (int) x;
				lastY = (int) y;
				moveDistance = 0;
				moved = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Euclidean length of the step, truncated to whole pixels: (3,4) gives 5 and (1,1) gives 1.
	 */
	private int distance(float f, float g) {
		return (int) Math.sqrt(f * f + g * g);
	}

	int lastX;
	int lastY;
	boolean moved = false;
	int moveDistance = 0;
	int touchSlop = DisplayUtils.dip2px(20.0F);

	/**
	 * Does nothing until initViews has obtained the input method manager.
	 */
	public void hideKeyboard() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Closes an open panel through switchPanel and is ignored entirely while animating.
	 * pendingClose is set after switchPanel returns, so it affects the next animateOutPanel call,
	 * not this one.
	 */
	public void collapse() {
		if (!animating) {
			if (open) {
				open = !open;
				switchPanel(open);
			}
			pendingClose = true;
		}
	}

	public void reset() {
		// chars is cleared after the editor text is replaced, so it ends empty whatever the
		// watcher did with that change. The pager then returns to its first page and the panel
		// collapses.
		currentText = "";
		// 输入框内容相关
		editText.setEmojiText(currentText);
		sent = false;
		suppressWatch = false;
		chars.clear();
		buffer = new StringBuilder();

		emojiPager.setCurrentItem(0);
		collapse();
	}

	// 表情相关
	public interface OnEmojiClickListener {

	}

	/**
	 * Text rebuilt from chars. This, not the editor's contents, is what gets submitted.
	 */
	String currentText = "";
	boolean sent = false;
	/**
	 * One-shot flag set by updateEditText so the watcher skips the callbacks caused by writing
	 * currentText back to the editor. onTextChanged clears it again.
	 */
	boolean suppressWatch = false;
	StringBuilder buffer = new StringBuilder();
	/**
	 * Indexes into this list are taken directly from the editor's change offsets.
	 */
	List<String> chars = new ArrayList<String>();
	List<View> emojiPages = new ArrayList<View>();
	/**
	 * Keeps chars in step with user edits. Example: with chars [h, i], typing "a" at the end calls
	 * onTextChanged(start 2, before 0, count 1). insertText(2, "a") then gives chars [h, i, a],
	 * currentText "hia" and cursor 3.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (suppressWatch) {
				suppressWatch = false;
			} else {
				// Changes that add text replace the old entries and insert here. Pure deletions
				// are applied in beforeTextChanged.
				if (count > 0) {
					// add
					for (int i = 0; i < before && start < chars.size(); ++i) {
						chars.remove(start);
					}
					CharSequence added = s.subSequence(start, start + count);
					insertText(start, added.toString());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!suppressWatch) {
				// Only pure deletions, where nothing is inserted, are handled here, before the
				// editor text changes. Example: backspace after "hia" gives start 2, count 1,
				// after 0, and removes chars[2].
				if (after == 0 && count > 0) {
					// delete
					deleteChars(start, count);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Concatenates every chars entry in order; an empty list gives "".
	 */
	private void syncText() {
		String temp = "";
		for (int i = 0; i < chars.size(); ++i) {
			String ch = chars.get(i);
			temp += ch;
		}
		currentText = temp;
	}

	private void updateEditText() {
		// Must be set before setEmojiText, because the editor calls its TextWatcher during that
		// call.
		suppressWatch = true;
		editText.setEmojiText(currentText);
	}

	/**
	 * Removes count entries from s+count-1 down to s, stopping at index 0, then rewrites the
	 * editor and puts the cursor at s. Example: s 1, count 2 on [a, b, c, d] removes indexes 2
	 * then 1, leaving [a, d].
	 */
	private void deleteChars(int s, int count) {
		int i = s + count - 1;
		while (i >= 0 && count > 0) {
			chars.remove(i);
			--count;
			--i;
		}
		syncText();
		updateEditText();
		editText.setSelection(s);
	}

	/**
	 * Adds each character as its own entry starting at s, then rewrites the editor and puts the
	 * cursor after the inserted text. Example: s 0 and "ok" on [x] give [o, k, x] with cursor 2.
	 */
	private void insertText(int s, String text) {
		for (int i = 0; i < text.length(); i++) {
			String ch = String.valueOf(text.charAt(i));
			chars.add(s + i, ch);
		}
		syncText();
		updateEditText();
		editText.setSelection(text.length() + s);
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		// Handles the IME send action and the Enter key. For Enter, only key-up submits, so one
		// press submits once. Both cases are consumed, and currentText goes to submitListener
		// whether or not it is empty.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String text = editText.getText().toString().trim();
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	if(actionId == EditorInfo.IME_ACTION_SEND || event.getAction() == KeyEvent.ACTION_UP)
            	{
	                if (StringUtils.isEmpty(currentText)) {
	                	if(submitListener != null) {
	                		submitListener.onSubmit(data, currentText);
	                	}
	                } else {
	                	if(submitListener != null) {
	                		submitListener.onSubmit(data, currentText);
	                	}
	                }
            	}
                handled = true;
            }
            return handled;
		}
	};

	/**
	 * The whole emoji string is stored as a single chars entry, so one index covers it, and the
	 * cursor moves to s+1.
	 */
	private void insertEmoji(int s, String emoji) {
		chars.add(s, emoji);
		syncText();
		updateEditText();
		editText.setSelection(s + 1);
	}

	public class EmojiAdapter extends BaseItemAdapter {
		AutoNightImageView emojiImage;

		public EmojiAdapter() {
			super(null, null);
		}

		public EmojiAdapter(Context context, List<?> items) {
			super(context, items);
		}

		@Override
		public BaseItemAdapter createHolder(View view, int position) {
			EmojiAdapter holder = new EmojiAdapter();
			holder.emojiImage = (AutoNightImageView) view.findViewById(R.id.emoji_atnimv);
			return holder;
		}

		@Override
		public void bindData(int position, Object item) {
			EmojiItem emoji = (EmojiItem) item;
			// Blank filler items have no drawable name, so their cells show no image. Their tag is
			// empty, so clicks on them do nothing.
			if (!StringUtils.isEmpty(emoji.drawableName)) {
				emojiImage.setImageDrawable(loadEmojiDrawable(emoji.drawableName));
				emojiImage.setOnClickListener(emojiClickListener);
				emojiImage.setTag(emoji.text);
			} else {
				emojiImage.setImageDrawable(null);
				emojiImage.setOnClickListener(emojiClickListener);
				emojiImage.setTag(emoji.text);
			}
		}
	}

	OnClickListener emojiClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A cell tagged with the delete label removes the one character before the cursor
			// through the Editable; the watcher then routes that change to deleteChars. At cursor
			// 0 nothing happens. Any other non-empty tag is inserted at the cursor as an emoji.
			String tag = (String) v.getTag();
			if (!StringUtils.isEmpty(tag)) {
				if (tag.equals("删除")) {
					int s = editText.getSelectionStart();
					if (s > 0) {
						Editable edit = editText.getEditableText();
						edit.delete(s - 1, s);
					}
				} else {
					int s = editText.getSelectionStart();
					insertEmoji(s, tag);
				}
			}
		}
	};

	/**
	 * Must run after all pages are added, because the adapter and the indicator's item count are
	 * both taken from emojiPages.
	 */
	private void setupPager() {
		ViewPagerAdapter adapter = new ViewPagerAdapter(emojiPages);
		emojiPager.setAdapter(adapter);
		emojiPager.setCurrentItem(0);
		emojiPager.setOnPageChangeListener(new EmojiPageChangeListener());
		pageIndicator.setItems(emojiPages.size(), -1);
	}

	/**
	 * Each page is a 7-column grid, so a 21-item page fills three rows. Spacing and padding are
	 * derived from 10dp.
	 */
	private void addEmojiPage(List<EmojiItem> items) {
		int padding = DisplayUtils.dip2px(10.0F);
		GridView emojiGrid = new GridView(getContext());
		emojiGrid.setNumColumns(7);
		emojiGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		emojiGrid.setVerticalSpacing((int) (padding * 1.5));
		emojiGrid.setSelector(getResources().getDrawable(R.drawable.transparentbg));
		emojiGrid.setPadding(padding, padding * 2, padding, padding * 2);
		EmojiAdapter adapter = new EmojiAdapter(getContext(), items);
		AdapterWrapper wrapper = new AdapterWrapper(adapter,
				R.layout.activity_shuba_input_tool_item);
		emojiGrid.setAdapter(wrapper);
		emojiPages.add(emojiGrid);
	}

	class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			pageIndicator.setSelectedIndex(arg0);
		}

	}

	private List<EmojiItem> loadEmojiList() {
		return EmojiUtils.getEmojiList();

	}

	// Each page holds 20 emojis followed by a delete key; the last page is padded with blanks.
	private void buildEmojiPages() {
		List<EmojiItem> emojis = loadEmojiList();
		int pages = (int) Math.ceil(emojis.size() / 21);
		List<EmojiItem> items = new ArrayList<EmojiItem>();

		int i = 0;
		while (i < emojis.size()) {
			EmojiItem item = emojis.get(i);
			items.add(item);
			if (items.size() == 20) {
				items.add(new EmojiItem("删除", "emoji_delete"));
				addEmojiPage(items);
				items = new ArrayList<EmojiItem>();
			}
			++i;
		}

		// Example: 45 emojis give two full pages of 20 plus delete. The last 5 are padded with 15
		// blanks and a delete, making 3 pages.
		if (items.size() < 20) {
			int base = items.size();
			for (i = base; i < 20; ++i) {
				items.add(new EmojiItem("", ""));
			}
			items.add(new EmojiItem("删除", "emoji_delete"));
			addEmojiPage(items);
		}

		setupPager();
	}

	public interface OnEditClickListener {
		void onEditClick(View v);
	}

	public interface OnImeHideListener {
		void onImeHide(boolean hide);
	}

	public interface OnStateChangedListener {
		public void onPanelHidden(int state);

		public void onPanelShown(int state);
	}

	public interface OnSubmitListener {
		public void onSubmit(Object data, String text);
	}

	private void setInputHint(String name) {
		editText.setHint("回复:" + name);
	}

	/**
	 * Measures a view that may not be laid out yet. Missing LayoutParams count as match_parent
	 * width and wrap_content height. A positive height is measured exactly and any other height is
	 * unbounded, and the width is measured against an unspecified parent. Afterwards
	 * getMeasuredHeight can be read, as setExtraTool does.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Notifies imeHideListener first, then posts the slide to start 50 ms later on the panel,
	 * setting animating only when it actually starts. Focus on the edit text is then cleared and
	 * requested again.
	 */
	private void animateInPanel() {
		animDuration = 200;
		final SlideAnimation anim = new SlideAnimation(currentPanel, animDuration, 0);
		anim.setStateListener(animListener);
		if (imeHideListener != null) {
			imeHideListener.onImeHide(true);
		}
		animHeight = 100;
		currentPanel.postDelayed(new Runnable() {
			@Override
			public void run() {
				animating = true;
				currentPanel.startAnimation(anim);
			}
		}, 50);
		editText.clearFocus();
		editText.requestFocus();
	}

	/**
	 * Uses animHeight 0 when pendingClose is set and 100 otherwise, starts the slide on this view,
	 * and consumes pendingClose.
	 */
	private void animateOutPanel() {
		if (pendingClose) {
			animHeight = 0;
		} else {
			animHeight = 100;
		}
		SlideAnimation anim = new SlideAnimation(currentPanel, animHeight, 0);
		anim.setStateListener(animListener);
		animating = true;
		startAnimation(anim);
		pendingClose = false;
	}

	/**
	 * Opening animates the panel in and hides the keyboard unless keyboardClosed is set. It then
	 * shows the send icon if the emoji grid is visible, or the emoji icon otherwise. Closing
	 * animates the panel out and restores the emoji icon.
	 */
	private void switchPanel(boolean open) {
		if (open) {
			animateInPanel();
			if (!keyboardClosed) {
				hideKeyboard();
			}
			if (emojiPanel.getVisibility() == View.VISIBLE) {
				toggleIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_send_tool,
						new int[] { 0 }));
			} else {
				toggleIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_bq,
						new int[] { 0 }));
			}
		} else {
			animateOutPanel();
			toggleIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_bq,
					new int[] { 0 }));
		}
	}

	private void loadAnimations() {
		inAnimRes = R.anim.translate_in_from_right_anim;
		outAnimRes = R.anim.translate_out_to_right_anim;
		inAnim = AnimationUtils.loadAnimation(getContext(), inAnimRes);
		outAnim = AnimationUtils.loadAnimation(getContext(), outAnimRes);
	}

	/**
	 * Requires setExtraTool to have run, since extraTool and both slide animations are set only
	 * there.
	 */
	private void showEmojiPanel() {
		extraTool.setVisibility(View.GONE);
		extraTool.startAnimation(outAnim);
		emojiPanel.setVisibility(View.VISIBLE);
		emojiPanel.startAnimation(inAnim);
		currentPanel = emojiPanel;
		toggleIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_send_tool,
				new int[] { 0 }));
	}

	/**
	 * While the panel is visible, a tap submits if the emoji grid is showing, or switches to the
	 * grid if the extra tool is showing. While it is hidden, a tap opens it. So after
	 * setExtraTool, the first tap shows the emoji grid and the next one submits.
	 */
	OnClickListener toggleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == toggleBtn) {
				open = currentPanel.getVisibility() == View.VISIBLE;
				if (open) {
					if (emojiPanel.getVisibility() == View.VISIBLE) {
						if (submitListener != null) {
							submitListener.onSubmit(data, currentText);
						}
					} else {
						showEmojiPanel();
					}
				} else {
					open = !open;
					justToggled = true;
					keyboardClosed = false;
					switchPanel(open);
					toggleBtn.postDelayed(new Runnable() {
						@Override
						public void run() {
							justToggled = false;
						}
					}, 50);
				}
			}
		}
	};

	public boolean getOpenState() {
		return open;
	}

	public void setDefInputHint(String text) {
		editText.setHint(text);
	}

	/**
	 * Makes the extra tool the visible current panel, so open becomes true. It is measured before
	 * layout so stateListener gets a real height at once; the state listener must be set
	 * beforehand to receive it.
	 */
	public void setExtraTool(Object object) {
		extraTool = (BookBarInputExtraTool) findViewById(R.id.extra_tool);
		extraTool.bindData(object, 0);
		extraTool.setVisibility(View.VISIBLE);
		currentPanel = extraTool;
		open = currentPanel.getVisibility() == View.VISIBLE;
		loadAnimations();
		measureView(currentPanel);
		if (stateListener != null) {
			stateListener.onPanelShown(currentPanel.getMeasuredHeight());
		}
	}

	public void setOnEditClickListener(OnEditClickListener l) {
		editClickListener = l;
	}

	public void setOnEmojiClickLs(OnEmojiClickListener osl) {
		emojiListener = osl;
	}

	public void setOnImeHideClick(OnImeHideListener osl) {
		imeHideListener = osl;
	}

	/**
	 * The callback is forwarded only when the extra tool exists, so call this after setExtraTool
	 * or the callback is dropped.
	 */
	public void setOnItemClickCallBack(BookBarInputExtraTool.OnItemClickCallBack osl) {
		if (extraTool != null) {
			extraTool.setOnItemClickCallBack(osl);
		}
	}

	public void setOnStateChangedL(OnStateChangedListener osl) {
		this.stateListener = osl;
	}

	public void setOnSubminLister(OnSubmitListener listener) {
		submitListener = listener;
	}
}
