/*
 * Renders one content task card: a thumbnail, up to three outlined tags, a description, a join
 * count and a reward amount whose icon depends on the task type. bindData keeps the item in task,
 * fills the views and registers the view itself as its click listener. applyTheme rebuilds the
 * card border and the reward badge background from the current theme colours, then calls the base
 * class. The views found in initViews must exist before either method runs.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookContentTaskView extends BaseCustomDefinedView {
	AutoNightRoundedImageView thumbView;
	TextView amountView;
	TextView subtitleView;
	LinearLayout tagsLayout;
	LinearLayout msgLayout;
	TextView joinView;
	AutoNightImageView arrowView;
	/**
	 * The last bound item, stored before super.bindData runs.
	 */
	Object task;
	
	public BookContentTaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookContentTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookContentTaskView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		thumbView = (AutoNightRoundedImageView) findViewById(R.id.thumb_imv);
		thumbView.setCornerRadius(DisplayUtils.dip2px(6)*1.0f);
		amountView = (TextView) findViewById(R.id.msg_tv);
		subtitleView = (TextView) findViewById(R.id.subtitle_tv);
		tagsLayout = (LinearLayout) findViewById(R.id.tags_ll);
		msgLayout = (LinearLayout) findViewById(R.id.msg_bg);
		joinView = (TextView) findViewById(R.id.join_tv);
		arrowView = (AutoNightImageView) findViewById(R.id.arro_imv);
		arrowView.setAutoNightEnabled(true);
	}

	@Override
	public void bindData(Object itemData, int sendbackid) {
		task = itemData;
		super.bindData(itemData, sendbackid);
		BookShareMeta.MBookContentTask trueTask = (BookShareMeta.MBookContentTask) itemData;
		// loadImage receives only the view, so the URL is placed in its tag_first tag first. A
		// null or empty picture shows the themed default thumbnail instead.
		if(trueTask.iPicture != null && trueTask.iPicture.length() > 0){
			thumbView.setTag(R.id.tag_first, trueTask.iPicture);
			ImageLoader2.getInstance().loadImage(thumbView, false);
		}else{
			thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		}
		// Tags are rebuilt on every bind so a reused view drops its old tags. Only the first three
		// are shown, so five tags display tags 0 to 2.
		tagsLayout.removeAllViews();
		if(trueTask.iTags != null && trueTask.iTags.length > 0){
			for(int i = 0;i < Math.min(trueTask.iTags.length, 3);i++){
				TextView tag = new TextView(getContext());
				tag.setText(trueTask.iTags[i]);
				tag.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.rightMargin = DisplayUtils.dip2px(8);
				tagsLayout.addView(tag, p);
				// Each tag gets its own transparent, rounded outline in theme colour 3, with 65
				// passed to withAlpha.
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setColor(Color.TRANSPARENT);
				drawable.setStroke(DisplayUtils.dip2px(1), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 65));
				drawable.setCornerRadius(DisplayUtils.dip2px(4));
				tag.setBackgroundDrawable(drawable);
				tag.setPadding(DisplayUtils.dip2px(4), DisplayUtils.dip2px(2), DisplayUtils.dip2px(4), DisplayUtils.dip2px(2));
			}
		}
		subtitleView.setText(trueTask.iDescription);
		// Both numbers go through %d, so iJoinCount and iAmount must be integral types or
		// String.format throws.
		joinView.setText(String.format("%d参与", trueTask.iJoinCount));
		amountView.setText(String.format("+%d", trueTask.iAmount));
		// Types 1 and 4 each get a tinted icon to the right of the amount. Any other type clears
		// the compound drawables, so a reused view drops an earlier icon.
		if(trueTask.iType==1){
			Drawable icon = ThemeManager.getTintedDrawable(R.drawable.icon_jifen, ThemeManager.getInstance().ThemeColor[0].iValue);
			amountView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			amountView.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
		}else if(trueTask.iType==4){
			Drawable icon = ThemeManager.getTintedDrawable(R.drawable.icon_money, ThemeManager.getInstance().ThemeColor[0].iValue);
			amountView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			amountView.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
		}else{
			amountView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// The view handles its own clicks, using click handling inherited from the base class.
		setOnClickListener(this);
	}

	@Override
	protected void applyPadding() {
		setPadding(DisplayUtils.dip2px(6), DisplayUtils.dip2px(6), DisplayUtils.dip2px(6), DisplayUtils.dip2px(6));
	}

	@Override
	public void applyTheme() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.TRANSPARENT);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(DisplayUtils.dip2px(0.5f), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));
		setBackgroundDrawable(drawable);
		amountView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		subtitleView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		joinView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		arrowView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.iocn_setting_list_arrow, ThemeManager.getInstance().ThemeColor[3].iValue));
		// radiusF holds x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. Indexes 4 to 7 are 6dp, so only the bottom corners are rounded.
		float[] radiusF = new float[8];
		for(int i = 0;i < radiusF.length;i++){
			if(i >= 4){
				radiusF[i] = DisplayUtils.dip2px(6);
			}else{
				radiusF[i] = 0;
			}
		};
		drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// A fixed, nearly opaque red-orange (alpha 229) that does not follow the theme.
		drawable.setColor(Color.argb(229, 238, 87, 67));
		drawable.setCornerRadii(radiusF);
		msgLayout.setBackgroundDrawable(drawable);
		// The base theme step runs after this view's own styling.
		super.applyTheme();
	}
}
