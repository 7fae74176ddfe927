package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.List;

/**
 * Action strip fed by bindData with a list of task records. Each record fills one slot chosen by
 * its iType, and every click hands that slot's record to the callback.
 */
public class BookBarInputExtraTool extends BaseCustomDefinedView
{
	AutoNightTextView leftButton;
	AutoNightTextView rightButton;
	AutoNightImageView adImage;
	AutoNightTextView topTextView;
	AutoNightTextView tipText;
	TextView chargeText;
	
	View tipTool;
	View leftButtonLayout;
	View rightButtonLayout;
	View adLayout;
	private float adRatio = 0.15625f;
	OnItemClickCallBack itemClickCallback;
	
	public interface OnItemClickCallBack
	{
		void onItemClick(Object data);
	}
	
	public BookBarInputExtraTool(Context context)
    {
        super(context);
    }

    public BookBarInputExtraTool(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only the constructors that take attributes inflate the layout, and initViews looks up
        // views from that layout.
        LayoutInflater.from(context).inflate(R.layout.activity_shuba_input_extra_tool, this);
    }

    public BookBarInputExtraTool(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.activity_shuba_input_extra_tool, this);
    }
	
	@Override
	public void initViews()
	{
		super.initViews();
		leftButton = (AutoNightTextView)findViewById(R.id.left_btn);
		rightButton = (AutoNightTextView)findViewById(R.id.right_btn);
		adImage = (AutoNightImageView)findViewById(R.id.btn_ad_atntv);
		topTextView = (AutoNightTextView)findViewById(R.id.top_atntv);
		tipText = (AutoNightTextView)findViewById(R.id.tip_atv);
		chargeText = (TextView)findViewById(R.id.charge_atv);
		
		tipTool = findViewById(R.id.tip_tool);
		leftButtonLayout = findViewById(R.id.left_btn_ll);
		rightButtonLayout = findViewById(R.id.right_btn_ll);
		adLayout = findViewById(R.id.ad_rl);
		
		adLayout.setOnClickListener(this);
		leftButtonLayout.setOnClickListener(this);
		rightButtonLayout.setOnClickListener(this);
		chargeText.setOnClickListener(this);
		
		tipText.setClickable(true);
		// The three action slots start disabled and hidden. bindData shows and enables only the
		// slots that received a record of the matching type.
		rightButtonLayout.setEnabled(false);
		leftButtonLayout.setEnabled(false);
		adLayout.setEnabled(false);
		leftButtonLayout.setVisibility(View.GONE);
		rightButtonLayout.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
		
		// The ad image height follows the usable screen width
		float displayWidth = ScreenUtils.getDisplayMetrics().widthPixels - 2 * DisplayUtils.dip2px(13.0f);
		// Worked example: width 1080px at density 3 gives 1080 - 2*39 = 1002, and 1002 * 0.15625 =
		// 156.56, so the height is 156px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(displayWidth * adRatio));
		adImage.setLayoutParams(params);
		
		tipText.setText("选择以下任一操作后可下载");
		chargeText.setText("赚积分攻略");
	}

	@Override
	public void bindData(Object data, int index)
	{
		super.bindData(data, index);
		
		// Data that is not a List leaves every slot as initViews set it. When several records
		// share an iType, the last one in the list wins.
		if(data instanceof List<?>)
		{
			BookShareMeta.MBookTaskInfo info = null;
			for(final BookShareMeta.MBookTaskInfo codeInfo:(List<BookShareMeta.MBookTaskInfo>)data)
			{
				info = codeInfo;
				if(info.iType==1)
				{
					leftButtonLayout.setTag(info);
					leftButton.setText(info.iBtnName);
					leftButtonLayout.setEnabled(true);
					leftButtonLayout.setVisibility(View.VISIBLE);
					continue;
				}
				if(info.iType==2)
				{
					rightButtonLayout.setTag(info);
					rightButton.setText(info.iBtnName);
					rightButtonLayout.setEnabled(true);
					rightButtonLayout.setVisibility(View.VISIBLE);
					continue;
				}
				if(info.iType==3)
				{
					adLayout.setTag(info);
					adLayout.setEnabled(true);
					// Without a picture URL the image keeps the placeholder set in applyTheme.
					if(info.iAdPic != null && info.iAdPic.length()>0)
					{
						adImage.setAutoNightEnabled(true);
						// display gets only the view and a flag, so the URL and first-run flag
						// must be stored as tags before the call.
						adImage.setTag(R.id.tag_first, info.iAdPic);
						adImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
						com.fenneLin.image.ImageLoader2.getInstance().loadImage(adImage, false);
					}
					adLayout.setVisibility(View.VISIBLE);
					// Every bind queues one GET per non-empty URL, so binding the same record
					// again sends them again.
					if(info.iShowUrl != null)
					{
						for(String clickUrl:info.iShowUrl)
						{
							if(StringUtils.isNotEmpty(clickUrl))
								HttpManager.getInstance().addRequest(new HttpRequest(20000,clickUrl,HttpRequest.HttpMethod.METHOD_GET,null));
						}
					}
					if(!StringUtils.isEmpty(info.iDesc))
					{
						topTextView.setText(info.iDesc);
						topTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						// INVISIBLE keeps the label's space in the layout. A later record with a
						// description makes it visible again.
						topTextView.setVisibility(View.INVISIBLE);
					}
					continue;
				}
				if(info.iType==4)
				{
					tipText.setText(info.iBtnName);
					// Types 4 and 5 both set the charge link's tag, so whichever comes later in
					// the list decides what a click on it reports.
					chargeText.setTag(info);
					continue;
				}
				if(info.iType==5)
				{
					chargeText.setText(info.iBtnName);
					chargeText.setTag(info);
					continue;
				}
			}
		}
		// With the left button gone, the right button's left margin is dropped so it does not sit
		// offset. The cast requires the right button's parent to be a LinearLayout.
		if(leftButtonLayout.getVisibility() == View.GONE)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightButtonLayout.getLayoutParams();
			params.leftMargin = 0;
		}
	}

	@Override
	public void applyTheme()
	{
		leftButton.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		rightButton.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		topTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		chargeText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		final float round = DisplayUtils.dip2px(16.0f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(round);
		drawable.setStroke(DisplayUtils.dip2px(1.0f), ThemeManager.getInstance().ThemeColor[10].iValue);
		drawable.setColor(0);
		
		// Pressed state: same outline with a faint dark fill
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setShape(GradientDrawable.RECTANGLE);
		drawable2.setCornerRadius(round);
		drawable2.setStroke(DisplayUtils.dip2px(1.0f), ThemeManager.getInstance().ThemeColor[10].iValue);
		drawable2.setColor(167772160);
		// Order matters: the first matching state wins, and the empty state set matches
		// everything, so the pressed state must be added first.
		StateListDrawable drawable3 = new StateListDrawable();
		drawable3.addState(new int[]{android.R.attr.state_pressed},
				drawable2);
		drawable3.addState(new int[]{}, drawable);
		
		chargeText.setBackgroundDrawable(drawable3);
		
		topTextView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_download_ad));
		leftButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.icon_download_share), null, null, null);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getDrawable(R.drawable.icon_download_jifen), null, null, null);
		leftButtonLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_readtoolbarbtnextraselector, 0));
		rightButtonLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_readtoolbarbtnextraselector, 0));

		leftButton.setCompoundDrawablePadding(DisplayUtils.dip2px(10.0f));
		rightButton.setCompoundDrawablePadding(DisplayUtils.dip2px(10.0f));
		// Replaces whatever the ad image currently shows with the placeholder each time the theme
		// is applied.
		adImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_booklist_default00));
		
		// Fixed labels: if the theme is applied after bindData, they overwrite the iBtnName texts.
		leftButton.setText("分享");
		rightButton.setText("赏10积分");
		
		super.applyTheme();
	}

	@Override
	public void onClick(View v)
	{
		// The callback must be set before any click, because it is not null-checked. The tag is
		// the bound record, or null if no record of that slot's type was bound.
		itemClickCallback.onItemClick(v.getTag());
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public void setOnItemClickCallBack(OnItemClickCallBack itemClickCallback)
	{
		this.itemClickCallback = itemClickCallback;
	}
}
