/*
 * Shows a two-sided debate card: each side's text and support count, and a PkPointView bar whose
 * fill is side one's share of all votes. bindData fills the card from a BookShareMeta.MPoint and
 * stores that point as the bar's tag. A tap on the bar reads the tag back, counts the vote locally
 * at once, redraws the bar and sends the choice through BookShareAPI, with this view as the data
 * listener. If the reply has status 401, OnNewDataArrived starts a login and takes back the local
 * vote using lastOpinion. A registered OnOpinionSelectListener hears of a choice both when the
 * user taps and when bound data already holds one.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarLeiTai extends BaseCustomDefinedView implements FileSynHelper.MLoginObserver,DataArrivalListener{
	PkPointView opinionBar;
	AutoNightTextView point1Title, point2Title,point1Count,point2Count,
	point1IntroTitle,point2IntroTitle,point1IntroOpen,point2IntroOpen,
	point1IntroName,point1IntroTime,point2IntroName,point2IntroTime;
	AlignedTextView point1Content, point2Content, point1IntroContent, point2IntroContent;
	LinearLayout introContainer;
	
	/**
	 * Receives the chosen side, 1 or 2, together with that side's text.
	 */
	public interface OnOpinionSelectListener
	{
		void onOpinionSelected(int opinion,String option);
	}
	/**
	 * Point read from the bar's tag on the last tap; the 401 rollback lowers its counts in place.
	 */
	BookShareMeta.MPoint currentPoint;
	/**
	 * Side sent by the last tap, 1 or 2; reset to 0 after a 401 so a later 401 without a new tap
	 * takes back no count.
	 */
	int lastOpinion;
	OnOpinionSelectListener opinionSelectListener;
	View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {}
	};
	PkPointView.OnPointClickListener opinionClickListener = new PkPointView.OnPointClickListener() {
		@Override
		public void onPointClick(View view, int position) {
			currentPoint = (BookShareMeta.MPoint)view.getTag();
			if(currentPoint != null){
				lastOpinion = position+1;
				// The request goes out before any answer; the counts below change at once and are
				// undone in OnNewDataArrived if the reply is a 401.
				submitOpinion(currentPoint.iTopicId,position+1);
					String opinion = "";
					if((position+1) == 1){
						opinion = currentPoint.iPoint1;
						currentPoint.iPoint1Count++;
						point1Count.setText(currentPoint.iPoint1Count+"支持");
					}
					else if((position+1) == 2){
						opinion = currentPoint.iPoint2;
						currentPoint.iPoint2Count++;
						point2Count.setText(currentPoint.iPoint2Count+"支持");
					}
					// Share of side one after the increment, e.g. counts 3 and 1 with a tap on
					// side one become 4 and 1, giving 4/5 = 0.8; for positions 0 and 1 the
					// increment keeps the total at least 1.
					opinionBar.setPercentage(1.0f*currentPoint.iPoint1Count/(currentPoint.iPoint1Count+currentPoint.iPoint2Count));
					if(opinionSelectListener != null)
						opinionSelectListener.onOpinionSelected(position+1, opinion); 
			}
		}
	};
	/**
	 * The reply comes back to OnNewDataArrived because this view is passed as the listener.
	 */
	private void submitOpinion(long fid,int opinion){
		BookShareAPI.getInstance().GetPersonalOpinion(fid, opinion,this);
	}
	@Override
	public void OnLogin(boolean success) {
		FileSynHelper.getInstance().addLoginOvserver(null);
	}
	@Override
	public boolean OnNewDataArrived(int Tid, int status, Object data,
			Object... args) {
		boolean done = false;
		// 401: not logged in, start login and clear the choice
		if(401 == status)
		{
			// Registered before login starts so OnLogin is called when the login ends.
			FileSynHelper.getInstance().addLoginOvserver(this);
			FileSynHelper.getInstance().login(getContext(), "all");
			if(currentPoint != null){
				// Takes back the tap's increment only on the side recorded in lastOpinion and
				// never drops a count below zero.
				if(lastOpinion == 1 && currentPoint.iPoint1Count > 0){
					currentPoint.iPoint1Count--;
					point1Count.setText(currentPoint.iPoint1Count+"支持");
				}
				else if(lastOpinion == 2 && currentPoint.iPoint2Count > 0){
					currentPoint.iPoint2Count--;
					point2Count.setText(currentPoint.iPoint2Count+"支持");
				}
				int total = currentPoint.iPoint1Count+currentPoint.iPoint2Count;
				// With both counts at zero the bar is drawn half full instead of dividing by zero;
				// e.g. counts 1 and 0 rolled back on side one give total 0 and so 0.5.
				opinionBar.setPercentage(total == 0 ? 0.5f : 1.0f*currentPoint.iPoint1Count/total);
			}
			lastOpinion = 0;
			opinionBar.setCheckState(0);
			// Only status 401 is reported as handled; any other status returns false and leaves
			// the counts as they are.
			done = true;
		}
		return done;
	}
	public BookBarLeiTai(Context context) {
		super(context);
	}

	public BookBarLeiTai(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarLeiTai(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void initViews() {
		point1Title = (AutoNightTextView)findViewById(R.id.point1_title);
		point2Title = (AutoNightTextView)findViewById(R.id.point2_title);
		point1Count = (AutoNightTextView)findViewById(R.id.point1_count);
		point2Count = (AutoNightTextView)findViewById(R.id.point2_count);
		point1IntroTitle = (AutoNightTextView)findViewById(R.id.point1_title_jianjie);
		point2IntroTitle = (AutoNightTextView)findViewById(R.id.point2_title_jianjie);
		point1IntroOpen = (AutoNightTextView)findViewById(R.id.point1_open_jianjie);
		point2IntroOpen = (AutoNightTextView)findViewById(R.id.point2_open_jianjie);
		point1IntroName = (AutoNightTextView)findViewById(R.id.point1_name_jianjie);
		point1IntroTime = (AutoNightTextView)findViewById(R.id.point1_time_jianjie);
		point2IntroName = (AutoNightTextView)findViewById(R.id.point2_name_jianjie);
		point2IntroTime = (AutoNightTextView)findViewById(R.id.point2_time_jianjie);
		
		point1Content = (AlignedTextView)findViewById(R.id.point1_content);
		point2Content = (AlignedTextView)findViewById(R.id.point2_content);
		point1IntroContent = (AlignedTextView)findViewById(R.id.point1_content_jianjie);
		point2IntroContent = (AlignedTextView)findViewById(R.id.point2_content_jianjie);
		
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.leitai_container);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		opinionBar = new PkPointView(getContext());
		opinionBar.invalidate();
		ll.addView(opinionBar, params);
		
		introContainer = (LinearLayout)findViewById(R.id.jianjie_container);
		introContainer.setVisibility(View.GONE);
	}

	@Override
	public void bindData(Object data, int extra) {
		super.bindData(data, extra);
		BookShareMeta.MPoint point = new BookShareMeta.MPoint();
		point = (BookShareMeta.MPoint)data;
		point1Content.setText(point.iPoint1);
		point2Content.setText(point.iPoint2);
		point1Count.setText(point.iPoint1Count+"支持");
		point2Count.setText(point.iPoint2Count+"支持");
		
		opinionBar.setCheckState(point.iOpinion);
		// Example: 2 and 6 supporters give 2/8 = 0.25; with no votes at all the bar sits at 0.5.
		if((point.iPoint1Count+point.iPoint2Count)==0)
			opinionBar.setPercentage((float)0.5);
		else
			opinionBar.setPercentage(1.0f*point.iPoint1Count/(point.iPoint1Count+point.iPoint2Count));
		// The tag carries this point to opinionClickListener, which reads it back on every tap.
		opinionBar.setTag(point);
		opinionBar.setOnclickListener(opinionClickListener);
		
		point1IntroTime.setText("15-08-21");
		point2IntroTime.setText("15-08-22");
		
		
		
		// Reports a choice already present in the data, so the listener learns of it without a
		// tap; any non-zero value other than 1 is treated as side two.
		if(opinionSelectListener != null && point.iOpinion != 0)
		{
			String opinion = "";
			if(point.iOpinion == 1)
				opinion = point.iPoint1;
			else 
				opinion = point.iPoint2;
			opinionSelectListener.onOpinionSelected(point.iOpinion, opinion); 
		}
	}

	@Override
	protected void onReset() {}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg,
                new int[]{0}));
		int padding = DisplayUtils.dip2px(12.0f);
		int paddingBot = DisplayUtils.dip2px(12.0f);
		setPadding(padding, getPaddingTop(), padding, paddingBot);
				
		point2Title.setThemeColors(ThemeManager.getInstance().ThemeColor[26], ThemeManager.getInstance().ThemeTint[26]);
		point1Title.setThemeColors(ThemeManager.getInstance().ThemeColor[25], ThemeManager.getInstance().ThemeTint[25]);
		point2Content.setThemeColors(ThemeManager.getInstance().ThemeColor[26], ThemeManager.getInstance().ThemeTint[26]);
		point1Content.setThemeColors(ThemeManager.getInstance().ThemeColor[25], ThemeManager.getInstance().ThemeTint[25]);
		point2Count.setThemeColors(ThemeManager.getInstance().ThemeColor[26], ThemeManager.getInstance().ThemeTint[26]);
		point1Count.setThemeColors(ThemeManager.getInstance().ThemeColor[25], ThemeManager.getInstance().ThemeTint[25]);
		
		point2IntroTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
		point1IntroTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[12], ThemeManager.getInstance().ThemeTint[12]);
		point2IntroContent.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
		point1IntroContent.setThemeColors(ThemeManager.getInstance().ThemeColor[12], ThemeManager.getInstance().ThemeTint[12]);
		point2IntroOpen.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		point1IntroOpen.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		point2IntroName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		point2IntroTime.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		point1IntroName.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		point1IntroTime.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		findViewById(R.id.divider1_ver).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.vertical_sp,new int[]{0}));
		findViewById(R.id.divider2_ver).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.vertical_sp,new int[]{0}));
		findViewById(R.id.divider3_ver).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.vertical_sp,new int[]{0}));
		super.applyTheme();
	}
	
	/**
	 * Replaces this view's own layout params with zero side margins and a 12dp top gap, filling
	 * the parent's width.
	 */
	public void applyMargins() {
		int margin = DisplayUtils.dip2px(0.0f);
		int marginTop =  DisplayUtils.dip2px(12.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = marginTop;
		setLayoutParams(params);
	}
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnOpinionSelect(OnOpinionSelectListener listener)
	{
		opinionSelectListener = listener;
	}

}
