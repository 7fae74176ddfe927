/*
 * Shows one shared book as a row with its bracketed title, a selection checkbox icon, a tip label
 * and a rating bar, and passes user actions back to the caller. bindData casts the bound object to
 * a share item, picks the mode from the item's type and loads its score. applyTheme wires up the
 * rating bar and draws the checkbox from the selected flag. Rating changes are written back into
 * the bound item before the score listener hears about them, so bindData must run before any
 * rating change. Taps on the checkbox and on the title go through one shared click listener.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarAttachYunBook extends BaseCustomDefinedView implements RatingBar.OnRatingBarChangeListener
{
	ImageView leftImage;
	AutoNightTextView bookNameView;
	AutoNightImageView selectedImage;
	AutoNightTextView tipText;
	SkinRatingBar ratingBar;
	
	/**
	 * Display mode read by refreshMode: 1 shows the tip and the rating bar, and every other value
	 * hides them.
	 */
	int mode = 1;
	/**
	 * Starts true, so a fresh row counts as selected until the checkbox is tapped.
	 */
	private boolean selected = true;//单选框是否选中
	int selectedIcon = R.drawable.shuba_publish_selected, unselectedIcon = R.drawable.shuba_publish_select;
	
	OnBookClickListener bookClickListener;		//书名点击事件监听器
	OnScoreListener scoreListener;				//评分监听器
	
	@Override
	public void initViews()
	{
		bookNameView = (AutoNightTextView) this.findViewById(R.id.bookname_tv);
		leftImage = (ImageView) this.findViewById(R.id.left_atnimv);
		selectedImage = (AutoNightImageView) this.findViewById(R.id.selected_atnimv);
		tipText = (AutoNightTextView) this.findViewById(R.id.tip_atntv);
		ratingBar = (SkinRatingBar) this.findViewById(R.id.rating_rb);
		selectedImage.setOnClickListener(clickListener);
	}

	@Override
	public void bindData(Object data, int position)
	{
		// Stored because onRatingChanged casts this field back to the share item to record the new
		// score.
		this.data = data;
		super.bindData(data, position);
		BookShareMeta.MBookBarShareItem item = (BookShareMeta.MBookBarShareItem)data;
		bookNameView.setText("《" + item.iBookName + "》");
		// Types 2 and 7 both switch to rating mode. Any other type only hides the checkbox and the
		// tip, and leaves the mode and the rating bar as they were.
		if(item.iType == 2)
		{
			setMode(1);
		}else if(item.iType == 7)
		{
			setMode(1);
		}else 
		{
			selectedImage.setVisibility(GONE);
			tipText.setVisibility(GONE);
		}
		// Only iFromSrc 0 makes the title clickable. Other values do not remove a listener set by
		// an earlier bind of this view.
		if(item.iFromSrc == 0)
		{
			//设置书名可点击
			bookNameView.setOnClickListener(clickListener);
		}
		
		ratingBar.setRating(item.iScore);
	}

	@Override
	protected void applyPadding()
	{
		int sidePad = DisplayUtils.dip2px(13f);
		setPadding(sidePad, 0, sidePad, DisplayUtils.dip2px(6f));
	}

	@Override
	public void applyTheme()
	{
		leftImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_bookshare_left, new int[0]));
		bookNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[4],ThemeManager.getInstance().ThemeTint[4]);
		tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// Together with setIsIndicator(false) below, this lets the user change the stars, and each
		// change reaches onRatingChanged.
		ratingBar.setOnRatingBarChangeListener(this);
		
		ratingBar.setClickable(true);
        ratingBar.setIsIndicator(false);
		
		refreshSelectedIcon();
		super.applyTheme();
	}
	
	
	/**
	 * 返回是否选中
	 */
	public boolean isBookSelected()
	{
		return selected;
	}
	
	/**
	 * 刷新显示
	 */
	public void refreshMode()
	{
		// Mode 0 and unknown modes behave alike: the checkbox and tip turn INVISIBLE and keep
		// their space, while the rating bar is GONE and takes none.
		if(mode == 0)
		{
			selectedImage.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.INVISIBLE);
			ratingBar.setVisibility(View.GONE);
		}else if(1 == mode)
		{
			selectedImage.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("评分");
			tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			ratingBar.setVisibility(View.VISIBLE);
		}else
		{
			selectedImage.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.INVISIBLE);
			ratingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新单选框显示
	 */
	private void refreshSelectedIcon()
	{
		if(selected)
		{
			selectedImage.setImageDrawable(ThemeManager.getDrawable(selectedIcon, new int[]{0}));
		}else
		{
			selectedImage.setImageDrawable(ThemeManager.getDrawable(unselectedIcon, new int[]{0}));
		}
	}
	
	private void toggleSelected()
	{
		selected = !selected;
		refreshSelectedIcon();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// Dispatches by view identity: the checkbox flips the selection, the title goes to the
			// book listener, and any other view counts as a click on the row itself.
			if(view == selectedImage)
			{
				toggleSelected();
			}
			else if(view == bookNameView)
			{
				bookClickListener.onBookClick();
			}
			else
			{
				clickSelf();
			}
		}
	};
	
	
	/**
	 * 模拟点击自己
	 */
	private void clickSelf()
	{
		onClick(BookBarAttachYunBook.this);
	}
	
	public BookBarAttachYunBook(Context context)
	{
		super(context);
	}

	public BookBarAttachYunBook(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarAttachYunBook(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onRatingChanged(RatingBar bar, float rating, boolean fromUser)
	{
		((BookShareMeta.MBookBarShareItem)data).iScore = rating;
		// The score listener is optional. The item already holds the new rating, so a caller
		// without a listener can read iScore later.
		if(scoreListener != null)
		{
			scoreListener.onScoreChanged(rating);
		}
	}
	
	/**设置模式
	 * mode 0: 不显示任何单选框  1： 显示评分  
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
		refreshMode();
	}
	
	
	//回调接口
	public interface OnBookClickListener
	{
		void onBookClick();
	}

	public interface OnScoreListener
	{
		void onScoreChanged(float score);
	}
	
	public  void setOnBookClickL(OnBookClickListener l)
	{
		bookClickListener = l;
	}
	
	public void setOnScoreLis(OnScoreListener l)
	{
		scoreListener = l;
	}
	
}
