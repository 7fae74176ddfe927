/*
 * Card view for a BookShareMeta.MbookBarStyle_1Item: a type label, a title, a body text, a block
 * with time, place and participant count, a remaining-time label and a badge image. initViews
 * collects the children before the base initialisation. applyStyle sets theme colours, gives the
 * remaining-time label a selector background, padding and clickability, and gives the type label a
 * border. bind writes the item's texts, picks the remaining-time look from the string
 * DisplayUtils.formatRemainingTime returns, and picks the badge from the item's top and digest
 * flags.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookBarStyle_1_Fragment extends BookBarStyleBaseFragment {

	AlignedTextView typeView;
	AutoNightTextView titleView;
	AlignedTextView contentView;
	
	AutoNightTextView joinTimeView;
	AutoNightTextView joinPlaceView;
	AutoNightTextView joinCountView;
	AlignedTextView timeRemainView;
	
	AutoNightImageView topImageView;

	public BookBarStyle_1_Fragment(Context context) {
		super(context);
	}

	public BookBarStyle_1_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarStyle_1_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		
		typeView = (AlignedTextView) findViewById(R.id.type_altv);
		titleView = (AutoNightTextView) findViewById(R.id.title_atntv);
		contentView = (AlignedTextView) findViewById(R.id.content_atntv);
		
		joinTimeView = (AutoNightTextView) findViewById(R.id.join_time_atntv);
		joinPlaceView = (AutoNightTextView) findViewById(R.id.join_place_atntv);
		joinCountView = (AutoNightTextView) findViewById(R.id.join_pp_count_atntv);
		timeRemainView = (AlignedTextView) findViewById(R.id.time_remain_atntv);
		
		topImageView = (AutoNightImageView) findViewById(R.id.top_imv);
		topImageView.setVisibility(VISIBLE);
		contentView.setPrgIndSpaceSkip(true);
		
		contentView.setSupportEmoji(true);
		
		// Base initialisation runs only after every child field is assigned, since bind and
		// applyStyle dereference them.
		super.initViews();
	}

	@Override
	public void bind(Object obj, int pos) {
		super.bind(obj, pos);
		BookShareMeta.MbookBarStyle_1Item item = (BookShareMeta.MbookBarStyle_1Item) obj;
		String text = DisplayUtils.formatRemainingTime(item.iEndTime);
		// Visibility is reset on every bind because the month branch hides the label. Without this
		// reset, an INVISIBLE state would carry over to the next item.
		timeRemainView.setVisibility(View.VISIBLE);
		// There are three cases on the returned text. The exact string 已过期 gets colour slot 3 and
		// an empty emphasis range. Any text containing 月 gets slot 4 and is then made INVISIBLE,
		// so it still occupies its space. Any other text is prefixed with " 剩余  " and coloured
		// with slot 4.
		if(text.equals("已过期")){
			timeRemainView.setEmphasisRange(0, 0);
			timeRemainView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			timeRemainView.setText(text);
		}else if(text.contains("月")){
			timeRemainView.setEmphasisRange(0, 0);
			timeRemainView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			timeRemainView.setText(text);
			timeRemainView.setVisibility(View.INVISIBLE);
		}else{
			text = String.format(" 剩余  %s", text);
			timeRemainView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			timeRemainView.setText(text);
		}
		typeView.setText(item.iHeadStr);
		contentView.setText(item.iContent);
		// Both dates use the MM月dd日 pattern with the default locale and time zone. Date reads
		// iBeginTime and iEndTime as epoch milliseconds.
		DateFormat df = new SimpleDateFormat("MM月dd日");
		String beginTime = df.format(new Date(item.iBeginTime));
		String endTime = "";
		// The " - end" part is appended only for a positive iEndTime. An item with iEndTime 0
		// shows just its begin date after the 时间： label.
		if(item.iEndTime > 0){
			endTime = " - " + df.format(new Date(item.iEndTime));
		}
		joinTimeView.setText("时间："+beginTime+endTime);
		joinPlaceView.setText("地点："+item.iForumName);
		joinCountView.setText("参与："+item.iUniqueReplyCount+"人");
		
        // Highlighting needs search mode and a non-empty title. iStartIndex to iEndIndex must lie
        // inside the title, or setSpan throws IndexOutOfBoundsException. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end index would take the colour, while
        // text at the start would not.
        if(item.iSearchMode && StringUtils.isNotEmpty(item.iTitle)){
    		SpannableString sps = new SpannableString(item.iTitle);
    		sps.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), item.iStartIndex, item.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    		titleView.setText(sps);
        }else{
    		titleView.setText(item.iTitle);
        }
        // iTopShow takes priority: when both flags are 1, only the top badge shows. With neither
        // flag, INVISIBLE hides the badge but keeps its layout space.
        if(1 == item.iTopShow){
        	topImageView.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top, new int[0]));
        	topImageView.setVisibility(VISIBLE);
        }else if(1 == item.iDigest){
        	topImageView.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing, new int[0]));
        	topImageView.setVisibility(VISIBLE);
        }else
        	topImageView.setVisibility(INVISIBLE);
	}

	@Override
	public boolean dispatchClick(View v) {
		
		return super.dispatchClick(v);
	}

	@Override
	public void applyStyle() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		
		typeView.setThemeColors(ThemeManager.getInstance().ThemeColor[5], ThemeManager.getInstance().ThemeTint[5]);
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		joinTimeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		joinPlaceView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		joinCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		timeRemainView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		timeRemainView.setEmphasisBgColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		timeRemainView.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		// Both selector entries share this colour: theme colour slot 3 passed through withAlpha
		// with 50.
		int bgColor = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,50);
		// normal and pressed backgrounds of the remaining-time label
		Drawable drawables[]= new Drawable[3];
		drawables[0] = ThemeManager.createShapeDrawable(bgColor, new Object[]{Integer.valueOf(0)});
		drawables[1] = null;
		drawables[2] =  ThemeManager.createShapeDrawable(bgColor, new Object[]{Integer.valueOf(0x14000000)});
		timeRemainView.setBackgroundDrawable(ThemeManager.createSelector(drawables));
		timeRemainView.setPadding(DisplayUtils.dip2px(10), DisplayUtils.dip2px(11), DisplayUtils.dip2px(10), DisplayUtils.dip2px(10));
		// Making the label clickable lets it enter the pressed state, which the selector
		// background needs in order to switch drawables.
		timeRemainView.setClickable(true);
		// The border drawable is given theme colour slot 15 for both of its colour arguments.
		typeView.setBackgroundDrawable(createBorderDrawable(ThemeManager.getInstance().ThemeColor[15].iValue, ThemeManager.getInstance().ThemeColor[15].iValue));
		
		super.applyStyle();
	}

	@Override
	protected void applyDefaultPadding() {
		// The card itself gets zero padding. The remaining-time label carries its own padding, set
		// in applyStyle.
		int padding_wh = DisplayUtils.dip2px(0);
		int padding_v = DisplayUtils.dip2px(0); 
		this.setPadding(padding_wh, padding_v, padding_wh, padding_v);
	}


}
