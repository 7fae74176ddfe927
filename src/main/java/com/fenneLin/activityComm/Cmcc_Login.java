/*
 * Signs the user in and reports success to the caller through the activity result. Password
 * sign-in needs the site's login form in BookStoreDataHandler.BookStoreState.loginConfig. When the
 * form is missing, login fetches it first, and pendingLogin carries the sign-in over to the form's
 * answer. SMS sign-in is sent straight away. Both kinds answer in OnNewDataArrived, which finishes
 * only on a true result. A finished registration refills the fields and starts a password sign-in.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * Sign-in to the operator's reading site, by password or by SMS, on the way to the page in the
 * "url" extra (the page that asked for it). A successful sign-in ends with RESULT_OK, carrying
 * back "url" and "batch"; the caller then asks again. Registering goes through Cmcc_Register_v2,
 * whose number and password fill the form.
 */
public class Cmcc_Login extends BookstoreCmccBase {
	/**
	 * Request code of the registering screen; replies under any other code are ignored.
	 */
	private static final int REQUEST_REGISTER = 100;

	private String url;
	private boolean batch;
	private EditText phoneEdit, passwordEdit;
	private TextView loginButton, smsLoginButton, registerButton;
	/** The password sign-in waits for the site's login form (request 308). */
	private boolean pendingLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmcc_login);
		url = getIntent().getStringExtra("url");
		batch = getIntent().getBooleanExtra("batch", false);

		AlignedTextView titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("移动账号登录");
		phoneEdit = (EditText) findViewById(R.id.number_et);
		passwordEdit = (EditText) findViewById(R.id.pwd_et);
		loginButton = (TextView) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		smsLoginButton = (TextView) findViewById(R.id.smslogin_btn);
		smsLoginButton.setOnClickListener(this);
		registerButton = (TextView) findViewById(R.id.register_tv);
		registerButton.setOnClickListener(this);
		initToolbar();
		rightButton.setVisibility(View.INVISIBLE);
	}

	private void login() {
		String phone = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The phone is trimmed but the password is not, so spaces in it are kept. If either one is
		// empty, a toast is shown and nothing is sent.
		if (phone.length() <= 0 || password.length() <= 0) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress("正在登录...");
		// Without the login form the password cannot be sent yet, so the flag makes the 308 answer
		// send it.
		if (BookStoreDataHandler.BookStoreState.loginConfig == null) {
			pendingLogin = true;
			BookStoreDataHandler.getInstance().getLoginData(this);
		} else {
			BookStoreDataHandler.getInstance().loginWithPassword(phone, password, url, this);
		}
	}

	private void smsLogin() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() <= 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress("正在登录...");
		// A missing url is sent as an empty string.
		BookStoreDataHandler.getInstance().smsAutoLogin(phone, url == null ? "" : url, this);
	}

	private void finishLoggedIn() {
		Intent data = new Intent();
		data.putExtra("url", url);
		data.putExtra("batch", batch);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		if (what == 308) {
			// The password goes out only if this screen asked for the form and the form is now
			// set. The fields are read again at this point, so edits made while waiting are used.
			if (pendingLogin && code == 0 && BookStoreDataHandler.BookStoreState.loginConfig != null) {
				pendingLogin = false;
				BookStoreDataHandler.getInstance().loginWithPassword(phoneEdit.getText().toString().trim(),
						passwordEdit.getText().toString(), url, this);
				return true;
			}
			// Any other 308 answer, including one this screen did not ask for, clears the flag and
			// ends the progress with a network toast.
			pendingLogin = false;
			dismissProgress();
			Toast.makeText(this, "~网络或服务器异常~", Toast.LENGTH_SHORT).show();
		} else if (what == 302 || what == 27) {
			dismissProgress();
			// Success needs code 0 and data equal to Boolean.TRUE. Code 0 with any other data
			// means the site turned the sign-in down.
			if (code == 0 && Boolean.TRUE.equals(data)) {
				finishLoggedIn();
			} else if (code == 0) {
				Toast.makeText(this, "登录失败，请检查手机号和密码", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "~网络或服务器异常~", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// onLeftButtonClick takes the toolbar buttons first; this screen's buttons are checked
		// only when it returns false.
		if (!onLeftButtonClick(v)) {
			if (v == loginButton) {
				login();
			} else if (v == smsLoginButton) {
				smsLogin();
			} else if (v == registerButton) {
				startActivityForResult(new Intent(this, Cmcc_Register_v2.class), REQUEST_REGISTER);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
			// The registering screen returns its number and password in default_intent_key and
			// default_intent_key2. They fill the form, and a password sign-in starts right away.
			phoneEdit.setText(data.getStringExtra("default_intent_key"));
			passwordEdit.setText(data.getStringExtra("default_intent_key2"));
			login();
		}
	}
}
