/*
 * Confirms a purchase on the operator's reading site and hands the outcome back to the caller.
 * onCreate reads the order link and the batch flag once, and both travel unchanged through the
 * sign-in detour and into the result. The confirm button goes through sendOrder, and its answer
 * arrives in OnNewDataArrived. A sign-in demand there starts Cmcc_Login, and only a RESULT_OK
 * reply from it, seen in onActivityResult, sends the order again.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * Asks the user to confirm an order on the operator's reading site; the order link comes as the
 * "url" extra. Confirming sends the order (BookStoreDataHandler.requestBuyWithCmParam); a
 * finished order ends with RESULT_OK, carrying back "url" and "batch", so that the caller goes on.
 * When the site asks for a sign-in first, Cmcc_Login opens and the order is sent again after it.
 */
public class CmccOrderConfirmActivity extends BookstoreCmccBase {
	/**
	 * Request code of the sign-in detour; replies under any other code are ignored.
	 */
	private static final int REQUEST_LOGIN = 100;

	private String url;
	private boolean batch;
	private TextView confirmButton, cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmccorderconfirmactivity);
		url = getIntent().getStringExtra("url");
		batch = getIntent().getBooleanExtra("batch", false);

		AlignedTextView titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("订购确认");
		((TextView) findViewById(R.id.account_tv)).setText("您好，" + InforSyn.getInstance().getUser().getNickName());
		((TextView) findViewById(R.id.tip_tv)).setText("是否确认订购？");
		confirmButton = (TextView) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		initToolbar();
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Refuses a null or empty link with a toast. The progress dialog is shown only when the
	 * handler reports that the request went out, so a refused request leaves no dialog to dismiss.
	 */
	private void sendOrder() {
		if (url == null || url.length() <= 0) {
			Toast.makeText(this, "订购信息有误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (BookStoreDataHandler.getInstance().requestBuyWithCmParam(url, this))
			showProgress("正在订购...");
	}

	private void finishWith(int resultCode) {
		Intent data = new Intent();
		data.putExtra("url", url);
		data.putExtra("batch", batch);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		// The dialog is dismissed for every answer, before the what check, so no outcome leaves it
		// showing.
		dismissProgress();
		// Only answers 6 and 31 are handled. A 31 never matches the branches below, so it always
		// ends in the failure toast.
		if (what == 6 || what == 31) {
			if (what == 6 && code == 0) {
				Toast.makeText(this, "订购成功", Toast.LENGTH_SHORT).show();
				finishWith(RESULT_OK);
			} else if (what == 6 && code == Integer.MIN_VALUE) {
				Intent intent = new Intent(this, Cmcc_Login.class);
				intent.putExtra("url", url);
				intent.putExtra("batch", batch);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else if (what == 6 && code == -2147483647) {
				Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "订购失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Back and cancel both finish with RESULT_CANCELED, and the result still carries url and
		// batch.
		if (v == leftButton || v == cancelButton) {
			finishWith(RESULT_CANCELED);
		} else if (v == confirmButton) {
			sendOrder();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sign-in leaves the confirm prompt open; only a successful one sends the
		// order again.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK)
			sendOrder();
	}
}
