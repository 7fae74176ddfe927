/*
 * Shows a complaint form for a topic, sends the checked reasons to the server and reports the
 * outcome. The topic id and complaint type come from the launching intent, and the reason rows
 * come from two parallel arrays. Pressing the right toolbar button joins the checked reason ids,
 * calls BookShareAPI and moves to the sending state. The reply arrives through OnNewDataArrived,
 * which routes it into onSubmitResult. The shared state field then decides how the back button and
 * the left button behave.
 */
package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_ShuBar_Topic_Complaint extends BookBarBaseActivity implements OnClickListener, DataArrivalListener
{
	AlignedTextView titleView;
	LinearLayout contentLayout;
	ImageView leftButton, rightButton;
	long topicId;
	int complaintType;

	private Dialog progressDialog;
	/**
	 * Submission state as set by onSubmitResult: 1 while a request is pending, 0 after success, -1
	 * after failure.
	 */
	private int state = 0;

	/**
	 * Applies a submission outcome. On success it closes the progress dialog and finishes with
	 * RESULT_OK 500 ms later. On failure it shows the server message when one is given and lets
	 * the user submit again. In the sending state it shows a progress dialog and blocks repeat
	 * taps.
	 */
	private void onSubmitResult(int state, Object o)
	{
		this.state = state;
		switch(state)
		{
			case 0:
			{
				dismissProgress();
				Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
				rightButton.setClickable(true);
				rightButton.postDelayed(new Runnable()
				{
					public void run()
					{
						setResult(Activity.RESULT_OK);
						finish();
					}
				}, 500);
			}
			break;
			case -1:
			{
				rightButton.setClickable(true);
				dismissProgress();
				if(o != null)
					Toast.makeText(this, o.toString(), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "举报失败，请重试", Toast.LENGTH_SHORT).show();
			}
			break;
			case 1:
			{
				showProgress(this, "正在发送");
				rightButton.setClickable(false);
			}
			break;
		}
	}
	
	/**
	 * Shows the checked or unchecked image for the item's current flag, so it must run after every
	 * toggle.
	 */
	private void refreshCheck(ReasonItem item)
	{
		item.checkView.setImageResource(item.checked ? item.checkedResId : item.uncheckedResId);		
	}

	/**
	 * reasonLabels and reasonValues are matched by index, so "色情" is sent as id 2. Looping over
	 * the labels means reasonValues must have at least as many entries.
	 */
	List<ReasonItem> reasons = new ArrayList<ReasonItem>(5);
	String[] reasonLabels = new String[] {"欺诈传播", "广告钓鱼", "色情", "政治反动", "其它",};
	int[] reasonValues = new int[] {4, 3, 2, 1, 0,};

	/**
	 * Adds a header row above the reasons. It differs from addTipView only in using the smaller
	 * text-size dimension.
	 */
	private void addSectionTitle(String title)
	{
		AutoNightTextView textView = new AutoNightTextView(this);
		textView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, Color.TRANSPARENT));
		textView.setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(8), DisplayUtils.dip2px(13), DisplayUtils.dip2px(8));
		textView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.listitem_smalltext_height));
		textView.setText(title);
		contentLayout.addView(textView);
	}

	/**
	 * Builds the static content in order: header, then one row per reason, then the tip. The
	 * toolbar buttons must be looked up here before applyTheme uses them.
	 */
	private void initViews()
	{
		contentLayout = (LinearLayout)findViewById(R.id.son_ll);
		titleView = (AlignedTextView)findViewById(R.id.title_tv);
		leftButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		addSectionTitle("请选择举报原因");
		
		buildReasonItems();
		
		addTipView("提示：举报有效,可以增加积分!");
	}
	
	private void addTipView(String title)
	{
		AutoNightTextView textView = new AutoNightTextView(this);
		textView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, Color.TRANSPARENT));
		textView.setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(8), DisplayUtils.dip2px(13), DisplayUtils.dip2px(8));
		textView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.listitem_text_height));
		textView.setText(title);
		contentLayout.addView(textView);
	}

	private void buildReasonItems()
	{
		for(int i = 0 ; i < reasonLabels.length; ++i)
		{
			ReasonItem reason = new ReasonItem();
			// Each row is inflated from the item layout with no parent and added to contentLayout
			// in array order.
			reason.itemView = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_shuba_topic_complaint_item, null);
			reason.reasonView = (AutoNightTextView)reason.itemView.findViewById(R.id.reason_atntv);
			reason.checkView = (AutoNightImageView)reason.itemView.findViewById(R.id.check_imv);
			reason.reasonText = reasonLabels[i];
			reason.reasonId = reasonValues[i];
			reason.reasonView.setText(reason.reasonText);
			contentLayout.addView(reason.itemView);

			reason.itemView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, Color.TRANSPARENT));
			reason.reasonView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			reason.itemView.setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(6), DisplayUtils.dip2px(13), DisplayUtils.dip2px(6));

			refreshCheck(reason);

			reasons.add(reason);

			// Tapping a row only flips its checked flag and image. Any number of reasons may be
			// checked at once.
			reason.itemView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					reason.checked = !reason.checked;
					refreshCheck(reason);
				}
			});
		}
	}
	
	/**
	 * Adds a space and the id for each checked item in list order. For example, checking "色情" (2)
	 * and "其它" (0) gives " 2 0". If nothing is checked, it returns an empty string, which the
	 * submit handler rejects.
	 */
	private String collectSelectedReasons()
	{
		String reason = "";
		for(int i = 0 ; i < reasons.size(); ++i)
		{
			ReasonItem item = reasons.get(i);
			reason = item.checked ? reason+" "+item.reasonId : reason;
		}
		return reason;
	}

	/**
	 * The dialog exists only after the first submit, so the null check covers a failure or success
	 * arriving with no dialog.
	 */
	private void dismissProgress()
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Only message 33, the complaint post reply, is handled. Error code 0 means success, and any
	 * other code passes arg on as the failure message. The method returns true for every message.
	 */
	@Override
	public boolean OnNewDataArrived(int nRequestMsgID, int nErrCode, Object arg, Object... params)
	{
		switch(nRequestMsgID)
		{
			case 33:
			{
				if(nErrCode == 0)
					onSubmitResult(0, null);
				else
					onSubmitResult(-1, arg);
			}
			break;
		}
		return true;
	}

	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, Color.TRANSPARENT));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, Color.TRANSPARENT));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, Color.TRANSPARENT));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_ok));
		titleView.setText("举报");
	}

	/**
	 * With no text it uses the factory's default dialog. Otherwise only the first string is used
	 * as the message.
	 */
	public void showProgress(Context context, String... text)
	{
		if(text.length <= 0)
		{
			progressDialog = DialogFactory.createProgressDialog(context, this);
		}
		else
		{
			progressDialog = DialogFactory.createProgressDialog(context, text[0], this);
		}
	}

	/**
	 * While a request is pending, leaving reports RESULT_OK. Otherwise it re-enables submit and
	 * reports RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed()
	{
		if(state == 1)
		{
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		rightButton.setClickable(true);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// The toolbar back button is ignored while sending, but the hardware back key still goes
		// through onBackPressed.
		if(leftButton == v)
		{
			if(state == 1)
				return;
			onBackPressed();
		}
		else if(rightButton == v)
		{
			String reasonses = collectSelectedReasons();
			if(!StringUtils.isEmpty(reasonses))
			{
				// The request is sent before the state becomes 1. The reply later comes back to
				// this activity as the listener.
				BookShareAPI.getInstance().GetPersonalComplaintPost(topicId, complaintType, reasonses, "补充说明我就不瞎写了", this);
				onSubmitResult(1, null);
			}
			else
				Toast.makeText(this, "请选择举报原因", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shuba_topic_complaint);
		// A missing extra defaults to 0 for both the topic id and the complaint type.
		topicId = getIntent().getLongExtra("default_intent_key", 0);
		complaintType = getIntent().getIntExtra("default_intent_key2", 0);
		initViews();
		// Must follow initViews, because it themes the buttons and title found there.
		applyTheme();
	}

	/**
	 * View references and data for one reason row. checked starts false, so every row starts
	 * unselected.
	 */
	class ReasonItem
	{
		LinearLayout itemView;
		AutoNightTextView reasonView;
		AutoNightImageView checkView;
		String reasonText;
		int reasonId;

		boolean checked = false;
		int checkedResId = R.drawable.selected_pin;
		int uncheckedResId = R.drawable.unselected;
	}
}
