/*
 * Shows a rich-text label section that can also slide in a push notice. bindData formats labelText
 * and pushLabelText from the style and picks backgrounds and padding by whether styleType is 30.
 * When the base emptyView flag is set, it shows the push layout, animates its top margin in, and
 * schedules a slide-out after 3 seconds. Link taps in either text view go through onLinkClick to
 * LinkHandler.
 */
package com.fenneLin.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.link.LinkHandler;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_9_Fragment extends BookStoreStyleBaseFragment
		implements AlignedTextView.OnLinkClickListener {
	private AlignedTextView labelText;
	private AlignedTextView pushLabelText;
	private FrameLayout labelBgLayout;
	private LinearLayout pushLayout, tipsLayout;
	private View lineView,topView,bottomView;
	private AutoNightTextView tipsText;
	private AutoNightImageView noticeIcon;
	private ValueAnimator marginAnimator;
	private Runnable hidePushRunnable;

	public BookStoreStyle_9_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookStoreStyle_9_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_9_Fragment(Context context) {
		super(context);
	}

	/**
	 * Moves the green channel by 30 away from the top of the range and forces full alpha, so green
	 * 100 becomes 130 and green 240 becomes 210. Results stay between 30 and 254, so the modulo
	 * never changes them.
	 */
	private int shiftGreen(int color){
		int green = 0;
		if(Color.green(color)<225)
			green = (Color.green(color)+30)%255;
		else
			green = (Color.green(color)-30)%255;
		return Color.argb(255, Color.red(color), green, Color.blue(color));
	}
	
	@Override
	public void initViews() {
		labelText = (AlignedTextView) this.findViewById(R.id.label_tv);
		// Both label views get emoji, book name and link support, with this fragment as the link
		// listener.
		labelText.setSupportEmoji(true);
		labelText.setOnLinkClickListener(this);
		labelText.setSupportBookName(true);
		labelBgLayout = (FrameLayout) this.findViewById(R.id.labelbg_fl);
		pushLabelText = (AlignedTextView) this.findViewById(R.id.label_push_tv);
		pushLabelText.setSupportEmoji(true);
		pushLabelText.setOnLinkClickListener(this);
		pushLabelText.setSupportBookName(true);
		pushLayout = (LinearLayout) this.findViewById(R.id.push_ll);
		tipsLayout = (LinearLayout) this.findViewById(R.id.tips_ll);
		tipsText = (AutoNightTextView) this.findViewById(R.id.tips_tv);
		noticeIcon = (AutoNightImageView) this.findViewById(R.id.notice);
		lineView = this.findViewById(R.id.line0);
		topView = this.findViewById(R.id.top_view);
		bottomView = this.findViewById(R.id.bottom_view);
		super.initViews();
	}

	@Override
	public void onLinkClick(AlignedTextView.LinkSpan span, long linkId, int nov) {
		LinkHandler.handleLinkClick(span, linkId, nov);
	}

	@Override
	public void bindData(Object item, int dataOffset) {
		super.bindData(item, dataOffset);
		BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) item;
		this.labelText.setTextFormat(style.textFormat, style.textOption);
		this.labelText.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
		this.labelText.setIsAlpha(true);
		this.labelText.setIsSubString(true);
		this.labelText.setText(style.title);
		// The width is reset to MATCH_PARENT on every bind because the subtitle branch below
		// narrows it to WRAP_CONTENT.
		this.labelText.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		if (style.styleType == 30) {
			this.setBackgroundDrawable(null);
			// A title containing the literal "st": sequence switches to subtitle mode, with
			// rounded backgrounds on the label and its parent.
			if (style.title.contains("\"st\":")){
				labelText.enableSubTitle();
				Drawable d = ThemeManager.getDrawable(R.drawable.style_sub_title_bg2, new int[]{0,ThemeManager.getInstance().ThemeColor[3].iValue,10});
				((View)this.labelText.getParent()).setBackgroundDrawable(d);
				
				 d = ThemeManager.getDrawable(R.drawable.style_sub_title_bg, new int[]{0,ThemeManager.getInstance().ThemeColor[3].iValue,10});
				this.labelText.setBackgroundDrawable(d);
				// The text color is palette slot 4 with its green channel moved by shiftGreen.
				this.labelText.setTextColor(shiftGreen(ThemeManager.getInstance().ThemeColor[4].iValue));
				this.labelText.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}else{
				((View)this.labelText.getParent()).setBackgroundDrawable(null);
				this.labelText.setBackgroundDrawable(null);
				this.labelText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			}
			
			int dhPadding = DisplayUtils.dip2px(13);
			this.setPadding(dhPadding, DisplayUtils.dip2px(12), dhPadding, 0);
		}else{
			((View)this.labelText.getParent()).setBackgroundDrawable(null);
			this.labelText.setBackgroundDrawable(null);
			this.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
			// Only styles other than 30 get the divider background and the base position handling.
			bindPosition(dataOffset, style.positionType);
			int dhPadding = DisplayUtils.dip2px(13);
			this.setPadding(dhPadding, DisplayUtils.dip2px(12), dhPadding, 0);
		}

		// The push label is formatted from the same title and options, so the notice shows the
		// same text as the section label.
		this.pushLabelText.setTextFormat(style.textFormat, style.textOption);
		this.pushLabelText.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
		this.pushLabelText.setIsAlpha(true);
		this.pushLabelText.setIsSubString(true);
		this.pushLabelText.setText(style.title);
		if (style.styleType == 30) {
			this.setBackgroundDrawable(null);
			((View)this.pushLabelText.getParent()).setBackgroundDrawable(null);
			this.pushLabelText.setBackgroundDrawable(null);
			int dhPadding = DisplayUtils.dip2px(13);
			this.setPadding(dhPadding, DisplayUtils.dip2px(12), dhPadding, 0);
		}

		this.tipsText.setText("读书助手提示您");
		int dhPadding = DisplayUtils.dip2px(13);
		// When emptyView is set, the regular label block is hidden and the push layout starts
		// 120dp down before sliding up.
		if (emptyView) {
			pushLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.pushLayout
					.getLayoutParams();
			layoutParams.setMargins(0, DisplayUtils.dip2px(120), 0, 0);
			animatePushLayout(true);
			// Removing the earlier runnable first leaves only one hide pending, so rapid rebinds
			// do not slide the notice out early.
			this.pushLayout.removeCallbacks(hidePushRunnable);
			hidePushRunnable = new Runnable() {
				@Override
				public void run() {
					animatePushLayout(false);
				}
			};
			this.pushLayout.postDelayed(hidePushRunnable, 3000);
			labelBgLayout.setVisibility(View.GONE);
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		}else{
			labelBgLayout.setVisibility(View.VISIBLE);
			pushLayout.setVisibility(View.GONE);
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		}
		
		// This last call sets the padding that remains: 13dp on each side and none at the top or
		// bottom, replacing the 12dp top set above.
		setPadding(dhPadding, 0,dhPadding, 0);
	}

	/**
	 * Animates pushLayout's top margin over 500 ms, from 120dp to 0 when showing and from 0 to
	 * 120dp when hiding. A running animation is cancelled first, so two animators never write the
	 * margin at once.
	 */
	public void animatePushLayout(boolean isShowAnimation) {
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.pushLayout
				.getLayoutParams();
		if (this.marginAnimator != null && this.marginAnimator.isRunning()) {
			this.marginAnimator.cancel();
		}
		if (isShowAnimation) {
			marginAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(120), 0);
		} else {
			marginAnimator = ValueAnimator.ofInt(0, DisplayUtils.dip2px(120));
		}
		marginAnimator.setTarget(pushLayout);
		marginAnimator.setDuration(500);
		marginAnimator.start();
		marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Each frame writes the animated top margin and reapplies the params, so the
				// layout is measured again.
				layoutParams.setMargins(0,
						(Integer) valueAnimator.getAnimatedValue(), 0, 0);
				pushLayout.setLayoutParams(layoutParams);
			}
		});
	}

	@Override
	public void applyTheme() {
		this.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,
				new int[]{0}));
		this.noticeIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.notice, new int[0]));
		// In night mode the notice icon takes palette 4's tint value, and in day mode its color.
		if (Config.ReaderSec.iNightmode) {
			ThemeManager.getTintedDrawable(this.noticeIcon.getDrawable(), ThemeManager.getInstance().ThemeTint[4].iValue);
		} else {
			ThemeManager.getTintedDrawable(this.noticeIcon.getDrawable(), ThemeManager.getInstance().ThemeColor[4].iValue);
		}

		this.tipsText.setThemeColors(ThemeManager.getInstance().ThemeColor[4],
				ThemeManager.getInstance().ThemeTint[4]);
		this.labelText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		this.lineView.setBackgroundColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50));
	}

}
