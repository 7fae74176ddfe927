/*
 * A registration form with a phone number, a password entered twice, and a verification code shown
 * as an image. On open, and on each press of the switch button, it asks BookStoreDataHandler for a
 * new code image. Submit requires all four fields to be non-empty and both passwords to be equal,
 * then posts to OnlineParams.KRegisterPostUrl behind a progress dialog. Replies arrive in
 * OnNewDataArrived: action 305 carries the code image, and action 304 finishes the screen with the
 * phone number and password in the result Intent.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.http.HttpManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoSkinButton;
import com.person.reader.R;

public class Cmcc_Register extends BaseActivity implements OnClickListener, DataArrivalListener{
	private ImageView backButton;
	private Dialog progressDialog;
	private EditText phoneEditText,passwordEditText,confirmPasswordEditText,verifyCodeEditText;
	private ProgressBar progressBar;
	private ImageView verifyImageView;
	private AutoSkinButton switchCodeButton,submitButton;
	/**
	 * Captured at submit time and read when action 304 arrives, so edits made after submitting do
	 * not change what is returned.
	 */
	private String phoneNumber,password;
	@Override
	public void applyTheme() {		
		View titleContainer=findViewById(R.id.title_text_container);
		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,new int[]{0}));
		((AlignedTextView)titleContainer.findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));	
		if(Config.ReaderSec.iNightmode){
			submitButton.setTextColor(-3881788);
			switchCodeButton.setTextColor(-3881788);
		}else {
			submitButton.setTextColor(-1);
			switchCodeButton.setTextColor(-1);
		}
		((TextView)findViewById(R.id.number_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		((TextView)findViewById(R.id.password_tv1)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		((TextView)findViewById(R.id.password_tv2)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		((TextView)findViewById(R.id.verifycode_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
	}
	/**
	 * Only the first tip is used; with no argument, the factory's default dialog is created. This
	 * activity is passed as the cancel listener, so cancelling the dialog runs onCancel.
	 */
	private void showProgressDialog(String...tip){
		if(tip.length<=0){
			progressDialog=DialogFactory.createProgressDialog(this, this);
		}else{
			progressDialog=DialogFactory.createProgressDialog(this, tip[0], this);
		}
	}
	/**
	 * Returns true only if a dialog was present; the field is cleared, so a repeat call returns
	 * false.
	 */
	protected boolean dismissDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
			return true;
		}
		return false;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		BookStoreDataHandler.getInstance().cancelAllRequests();
	}
	
	/**
	 * Buttons are matched by identity and the four clear icons by id. Submit checks emptiness
	 * first, then exact equality via compareTo: "abc" against "abC" shows the mismatch toast and
	 * sends nothing. The request is issued before the dialog is shown.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(v==backButton){
			exitActivity();
		}else if(v==switchCodeButton){
			// The spinner stays visible until a successful action 305 reply hides it.
			progressBar.setVisibility(View.VISIBLE);
			BookStoreDataHandler.getInstance().requestRegisterVcode(this);
		}else if(v==submitButton){
			if(phoneEditText.length()>0&&passwordEditText.length()>0&&confirmPasswordEditText.length()>0&&verifyCodeEditText.length()>0){
				phoneNumber=phoneEditText.getText().toString();
				password=passwordEditText.getText().toString();
				String password2=this.confirmPasswordEditText.getText().toString();
				String vcode=verifyCodeEditText.getText().toString();
				if(password.compareTo(password2)!=0){
					Toast.makeText(this, "两次密码输入不匹配", Toast.LENGTH_SHORT).show();
				}else{
					BookStoreDataHandler.getInstance().registerAccount(OnlineParams.KRegisterPostUrl, phoneNumber, password, vcode, this);
					showProgressDialog("正在注册，请稍后...");
				}
			}else{
				Toast.makeText(this, "请先全部填写完成", Toast.LENGTH_SHORT).show();
			}
		}else if(id==R.id.del_1_iv){
			phoneEditText.setText("");
		}else if(id==R.id.del_2_iv){
			passwordEditText.setText("");
		}else if(id==R.id.del_3_iv){
			confirmPasswordEditText.setText("");
		}else if(id==R.id.del_4_iv){
			verifyCodeEditText.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_register);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AlignedTextView titleTextView=((AlignedTextView)findViewById(R.id.title_tv));
		titleTextView.setStyleColorEnable(false);
		titleTextView.setTextAlign(2);
		titleTextView.setText("用户注册");
		backButton=(ImageView)this.findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);
		progressBar=(ProgressBar)findViewById(R.id.refresh_pb);
		verifyImageView=(ImageView)findViewById(R.id.verify_iv);
		switchCodeButton=(AutoSkinButton)findViewById(R.id.switchverchar_btn);
		switchCodeButton.setOnClickListener(this);
		submitButton=(AutoSkinButton)findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		// Only the phone field gets this padding: 6dp on the left, 40dp on the right, and 0 top
		// and bottom.
		int pad=DisplayUtils.dip2px(this, 6);
		int pad2=DisplayUtils.dip2px(this, 40);
		phoneEditText=((EditText)findViewById(R.id.number_et));
		phoneEditText.setPadding(pad,0,pad2,0);
		passwordEditText=((EditText)findViewById(R.id.pwd_et));
		confirmPasswordEditText=((EditText)findViewById(R.id.pwd_et2));
		verifyCodeEditText=((EditText)findViewById(R.id.pwd_et3));
		findViewById(R.id.del_1_iv).setOnClickListener(this);
		findViewById(R.id.del_2_iv).setOnClickListener(this);
		findViewById(R.id.del_3_iv).setOnClickListener(this);
		findViewById(R.id.del_4_iv).setOnClickListener(this);
		applyTheme();
		// Requests are resumed before the code request below is issued.
		HttpManager.getInstance().suspendRequests();
		progressBar.setVisibility(View.VISIBLE);
		HttpManager.getInstance().resumeRequests();
		BookStoreDataHandler.getInstance().requestRegisterVcode(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 exitActivity();
			 return true;
		 }
		return false;
	}
	private void exitActivity(){
		finish();
	}
	/**
	 * Any dialog is dismissed first. A nonzero STATE only shows a toast. For action 305, msg is
	 * decoded with -1, -1; a null result clears the image rather than keeping the old one. For
	 * action 304, the stored phone number and password go back to the caller. The method returns
	 * true in every case.
	 */
	@Override
	public boolean OnNewDataArrived(int action, int STATE, Object msg, Object... params) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (STATE != 0) {
			Toast.makeText(this, "~网络或服务器异常~", Toast.LENGTH_SHORT).show();
		}else{
			if(action==305){
				Bitmap ico= DisplayUtils.decodeBitmap((String) msg,-1,-1);
				if(ico!=null){
					verifyImageView.setImageBitmap(ico);
				}else{
					verifyImageView.setImageBitmap(null);
				}
				progressBar.setVisibility(View.GONE);
			}else if(action==304){
				Intent result=new Intent();
				result.putExtra("default_intent_key", phoneNumber);
				result.putExtra("default_intent_key2", password);
				// -1 is the value of Activity.RESULT_OK.
				setResult(-1, result);
				finish();
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// All HttpManager requests are cancelled only when the screen is finishing; a pause that
		// does not end the screen leaves them running.
		if(isFinishing()){
			HttpManager.getInstance().cancelAll();
		}
	}

}
