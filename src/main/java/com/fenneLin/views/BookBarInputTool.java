package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.anim.SlideAnimation;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.EmojiUtils;
import com.fenneLin.utils.EmojiUtils.EmojiItem;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Input toolbar with picture, link, voice and post buttons plus a sliding emoji panel
 * (topContainer). By default the left button opens picture input and the right one toggles the
 * emoji panel. After setMode, the left button toggles the panel and the right one requests book
 * input.
 */
public class BookBarInputTool extends BaseCustomDefinedView
{
	public interface OnPicInputListener
	{
		void onPicInput();
	}
	public interface OnImeHideListener
	{
		void onImeHide(boolean hide);
	}

	public interface OnEmojiClickListener
	{
		void onEmojiClick(String text);
	}

	public interface OnBookInputListener
	{
		void onBookInput();
	}

	public interface OnLinkClickListener
	{
		void onLinkClick();
	}
	
	public interface OnVoiceInputListener
	{
		void onVoiceInput();
	}
	
	public interface OnTieZiInputListener
	{
		void onTieZiInput();
	}

	private OnLinkClickListener linkListener;
	private OnVoiceInputListener voiceListener;
	private OnTieZiInputListener tieZiListener;
	/**
	 * Set for 200 ms after each panel toggle. During that window collapseIfOpen does nothing.
	 */
	private boolean ignoreClicks = false;
	public View leftLayout;
	public AutoNightImageView leftImage;
	protected View topTool;
	protected OnPicInputListener picInputListener;
	protected OnImeHideListener imeHideListener;

	private View voiceLayout;
	private View centerLayout;
	private View rightLayout;
	private View tieZiLayout;
	private AutoNightImageView voiceImage;
	private AutoNightImageView centerImage;
	private AutoNightImageView rightImage;
	private AutoNightImageView tieZiImage;
	private NumberIndicator indicator;
	private View topContainer;
	private ViewPager viewPager;
	private OnEmojiClickListener emojiListener;
	private OnBookInputListener bookInputListener;
	private int mode = 0;
	private boolean modeSet = false;
	boolean expanded = false;
	/**
	 * Installed by setMode. Nothing in this class switches back to defaultClickListener.
	 */
	View.OnClickListener modeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			if(v == leftLayout)
			{
				expanded = !expanded;
				ignoreClicks = true;
				BookBarInputTool.this.toggle();
				rightLayout.postDelayed(new Runnable() {

					@Override
					public void run() {ignoreClicks = false;}
				}, 200);
			}
			else if(v == rightLayout && BookBarInputTool.this.bookInputListener!=null)
			{
				BookBarInputTool.this.bookInputListener.onBookInput();
			}
			else if(v == centerLayout && BookBarInputTool.this.linkListener!=null)
			{
				BookBarInputTool.this.linkListener.onLinkClick();
			}
			else if(v == voiceLayout && BookBarInputTool.this.voiceListener!=null)
			{
				BookBarInputTool.this.voiceListener.onVoiceInput();
			}
			else if(v == tieZiLayout && BookBarInputTool.this.tieZiListener!=null)
			{
				BookBarInputTool.this.tieZiListener.onTieZiInput();
			}
		}
	};
	View.OnClickListener defaultClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			if(v == leftLayout)
			{
				// imeHideListener and picInputListener must both be set, because neither call is
				// null-checked. Picture input starts 200 ms after the IME hide request.
				imeHideListener.onImeHide(true);
				leftLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						BookBarInputTool.this.picInputListener.onPicInput();
					}
				}, 200);
			}
			else if(v == rightLayout)
			{
				expanded = !expanded;
				ignoreClicks = true;
				BookBarInputTool.this.toggle();
				rightLayout.postDelayed(new Runnable() {

					@Override
					public void run() {ignoreClicks = false;}
				}, 200);
			}
			else if(v == centerLayout && BookBarInputTool.this.linkListener!=null)
			{
				BookBarInputTool.this.linkListener.onLinkClick();
			}
			else if(v == voiceLayout && BookBarInputTool.this.voiceListener!=null)
			{
				BookBarInputTool.this.voiceListener.onVoiceInput();
			}
			else if(v == tieZiLayout && BookBarInputTool.this.tieZiListener!=null)
			{
				BookBarInputTool.this.tieZiListener.onTieZiInput();
			}
		}
	};
	View.OnClickListener emojiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			String text = (String)v.getTag();
			// Padding cells carry an empty text and are ignored here. For real emojis,
			// emojiListener must be set.
			if(!StringUtils.isEmpty(text))
				BookBarInputTool.this.emojiListener.onEmojiClick(text);
		}
	};
	List<View> emojiPages = new ArrayList<View>();
	public class EmojiAdapter extends BaseItemAdapter
	{
		AutoNightImageView image;

		public EmojiAdapter()
		{
			super(null,null);
		}

		public EmojiAdapter(Context context, List<?> data)
		{
			super(context, data);
		}

		@Override
		public BaseItemAdapter createHolder(View convertView,int type)
		{
			EmojiAdapter emoji = new EmojiAdapter();
			emoji.image = (AutoNightImageView)convertView.findViewById(R.id.emoji_atnimv);
			return emoji;
		}

		@Override
		public void bindData(int position, Object data)
		{
			EmojiItem item  = (EmojiItem)data;
			if(!StringUtils.isEmpty(item.drawableName))
			{
				image.setImageDrawable(BookBarInputTool.this.loadDrawable(item.drawableName));
				image.setOnClickListener(emojiClickListener);
				image.setTag(item.text);
			}
			else
			{
				// A cell without a drawable stays clickable, and its tag still carries the item's
				// text.
				image.setImageDrawable(null);
				image.setOnClickListener(emojiClickListener);
				image.setTag(item.text);
			}
		}
	}

	public BookBarInputTool(Context context)
	{
		super(context);
	}

	public BookBarInputTool(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarInputTool(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void addEmojiPage(List<EmojiItem> page) {
		int padding = DisplayUtils.dip2px(10.0f);
		GridView gridView = new GridView(getContext());
		// Seven columns by three rows fit the 21 cells of each page (20 emojis plus delete).
		gridView.setNumColumns(7);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing((int)(padding * 1.5));
		gridView.setSelector(getResources().getDrawable(R.drawable.transparentbg));
		gridView.setPadding(padding, padding * 2, padding, padding * 2);
		EmojiAdapter ad = new EmojiAdapter(getContext(),page);
		gridView.setAdapter(new AdapterWrapper(ad,R.layout.activity_shuba_input_tool_item));
		emojiPages.add(gridView);
	}

	private void toggle() {
		if(expanded)
			expand();
		else
			collapse();
	}

	private void expand() {
		startAnimation(new SlideAnimation(topContainer, 200, 0));
		// imeHideListener must be set before the panel is first expanded.
		imeHideListener.onImeHide(true);
	}

	private void collapse() {
		startAnimation(new SlideAnimation(topContainer, 100, 0));
	}

	// Splits the emojis into pages of 20, each ending with a delete key
	private void loadEmojis()
	{
		// Worked example: 45 emojis make full pages at 20 and 40, and the last 5 get 15 blanks
		// plus delete, giving 3 pages. An empty list yields one page of blanks and delete.
		List<EmojiItem> emojis = getEmojiList();
		int pages = (int) Math.ceil(emojis.size() / 21);
		List<EmojiItem> emojiPage = new ArrayList<EmojiItem>();
		for (int i = 0; i < emojis.size(); i++)
		{
			emojiPage.add(emojis.get(i));
			if (emojiPage.size() == 20)
			{
				emojiPage.add(new EmojiItem("删除", "emoji_delete"));
				addEmojiPage(emojiPage);
				emojiPage = new ArrayList<EmojiItem>();
			}
		}

		/*
		 * Add remaining emojis
		 */
		if (!emojiPage.isEmpty() || emojiPages.isEmpty())
		{
			for (int i = emojiPage.size(); i < 20; i++)
				emojiPage.add(new EmojiItem("", ""));
			emojiPage.add(new EmojiItem("删除", "emoji_delete"));
			addEmojiPage(emojiPage);
		}
		// Runs after every page has been added, because the indicator count comes from
		// emojiPages.size().
		setupPager();
	}

	private void setupPager()
	{
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(emojiPages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		indicator.setItems(emojiPages.size(), -1);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			indicator.setSelectedIndex(position);
		}
	}

	private List<EmojiItem> getEmojiList()
	{
		return EmojiUtils.getEmojiList();
	}

	public Drawable loadDrawable(String name)
	{
		int id = getResources().getIdentifier(name,
				"drawable", getContext().getPackageName());
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
		// Resources.NotFoundException, so every drawableName must name an existing drawable.
		Drawable d = getResources().getDrawable(id);
		d.setBounds(0, 0, d.getIntrinsicWidth() * 1,
				d.getIntrinsicHeight() * 1);
		return d;
	}

	@Override
	public void initViews() 
	{
		leftImage = (AutoNightImageView) findViewById(R.id.btn_left_atntv);
		rightImage = (AutoNightImageView) findViewById(R.id.btn_right_atntv);
		centerImage = (AutoNightImageView) findViewById(R.id.btn_center_atntv);
		voiceImage = (AutoNightImageView) findViewById(R.id.btn_left_voice_atntv);
		tieZiImage = (AutoNightImageView) findViewById(R.id.btn_tiezi_atntv);
		leftLayout = findViewById(R.id.btn_left_ll);
		rightLayout = findViewById(R.id.btn_right_ll);
		centerLayout = findViewById(R.id.btn_center_ll);
		voiceLayout = findViewById(R.id.btn_left_voice_ll);
		tieZiLayout = findViewById(R.id.btn_tiezi_ll);
		topContainer = findViewById(R.id.topcontain_rl);
		topTool = findViewById(R.id.top_tool);
		viewPager = (ViewPager) findViewById(R.id.emoji_vp);
		indicator = (NumberIndicator) findViewById(R.id.topind_ll);
		leftLayout.setOnClickListener(defaultClickListener);
		rightLayout.setOnClickListener(defaultClickListener);
		// Default click scheme. setMode replaces it.
		centerLayout.setOnClickListener(defaultClickListener);
		voiceLayout.setOnClickListener(defaultClickListener);
		tieZiLayout.setOnClickListener(defaultClickListener);
		topContainer.setPadding(0, 0, 0, 0);
		indicator.setShowNumbers(false);
		indicator.setSizes(DisplayUtils.dip2px(6.0f), DisplayUtils.dip2px(6.0f));
		loadEmojis();
		// expanded is still false here, so this collapses the panel. It does not touch
		// imeHideListener, which may not be set yet.
		toggle();
	}


	@Override
	public void bindData(Object data, int index)
	{
		this.data = data;
		super.bindData(data, index);
	}

	@Override
	protected void applyPadding() {
		int left = DisplayUtils.dip2px(0.0f);
		int top = DisplayUtils.dip2px(0.0f);
		// dip2px(0) is 0, so the toolbar has no padding on any side.
		setPadding(left, top, left, top);
	}

	@Override
	public void applyTheme() 
	{
		topContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, 0));
		topTool.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, 0));
		leftImage.setImageDrawable(ThemeManager.getDrawable(modeSet ? R.drawable.shuba_publish_bq : R.drawable.shuba_publish_pic, 0));
		rightImage.setImageDrawable(ThemeManager.getDrawable(modeSet ? R.drawable.shuba_publish_book : R.drawable.shuba_publish_bq, 0));
		centerImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_link, 0));
		voiceImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_voice_tool, 0));
		tieZiImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_tiezi, 0));
		indicator.setColors(DisplayUtils.withAlpha(Color.BLACK, 30), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 90));
		super.applyTheme();
	}

	public void collapseIfOpen(){
		if(!ignoreClicks && expanded){
			// Flipping expanded first makes toggle take the collapse branch.
			expanded = !expanded;
			this.toggle();
		}
	}

	public void setClickEnable(boolean enable)
	{
		leftLayout.setEnabled(enable);
		rightLayout.setEnabled(enable);
		centerLayout.setEnabled(enable);
		voiceLayout.setEnabled(enable);
		tieZiLayout.setEnabled(enable);
	}
	
	public void setMode(int mode){
		this.mode = mode;
		modeSet = true;
		leftLayout.setOnClickListener(modeClickListener);
		rightLayout.setOnClickListener(modeClickListener);
		centerLayout.setOnClickListener(modeClickListener);
		voiceLayout.setOnClickListener(modeClickListener);
		tieZiLayout.setOnClickListener(modeClickListener);
		// Icons now match modeClickListener: emoji on the left, book on the right. Applying the
		// theme afterwards keeps these icons.
		leftImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_bq, 0));
		rightImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_book, 0));
	}

	public void setOnBookInput(BookBarInputTool.OnBookInputListener listener) {
		this.bookInputListener = listener;
	}

	public void setOnEmojiClickLs(BookBarInputTool.OnEmojiClickListener listener) {
		this.emojiListener = listener;
	}

	public void setOnImeHideClick(BookBarInputTool.OnImeHideListener listener) {
		this.imeHideListener = listener;
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		this.linkListener = listener;
	}

	public void setOnPicInputClick(BookBarInputTool.OnPicInputListener listen) {
		this.picInputListener = listen;
	}
	
	public void setTieZiInputListener(OnTieZiInputListener listener)
	{
		this.tieZiListener = listener;
	}
	
	public void setVoiceInputListener(OnVoiceInputListener listener)
	{
		this.voiceListener = listener;
	}
}
