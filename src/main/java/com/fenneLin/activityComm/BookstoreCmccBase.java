/*
 * Base screen for the bookstore pages: it shows one shared progress dialog, turns request results
 * into toasts or an error dialog, and themes the toolbar. A subclass calls showProgress before a
 * request. When data arrives, OnNewDataArrived dismisses the dialog and passes the code to
 * handleResultCode, whose error dialog can call reloadData. progressDialog is static, so each
 * instance records the dialog it created in ownProgressDialog, and onDestroy only dismisses a
 * dialog that instance created.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

public class BookstoreCmccBase extends BaseActivity implements View.OnClickListener, DataArrivalListener  {

	/**
	 * Static and shared by every bookstore screen, so at most one progress dialog is tracked at a
	 * time.
	 */
	protected static Dialog progressDialog;
	protected ImageView leftButton;

	protected ImageView rightButton;

	private Dialog errorDialog;

	private Dialog ownProgressDialog;

	private void openWirelessSettings() {
		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	@Override
	public boolean OnNewDataArrived(int what, int resultCode, Object newValue, Object... userDatas) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		handleResultCode(what,resultCode);
		return resultCode != 0;
	}

	@Override
	public void applyTheme() {
		View titleLayout = findViewById(R.id.title_text_container);
		titleLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 
			0 }));
		AlignedTextView titleText = (AlignedTextView) titleLayout.findViewById(R.id.title_tv);
		if (titleText != null) {
			titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		}
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));

	}

	protected void showProgress(String... message) {
		// Does nothing if another screen's dialog is still tracked, or if this screen is closing.
		if (progressDialog == null && !isFinishing()) {
			if (message.length <= 0) {
				progressDialog = DialogFactory.createProgressDialog(this, this);
			} else {
				progressDialog = DialogFactory.createProgressDialog(this, message[0], new Object[] { this });
			}
			ownProgressDialog = progressDialog;
		}
	}

	public boolean onLeftButtonClick(View view) {
		if (view == leftButton) {
			closeActivity();
			return true;
		}
		return false;
	}

	protected void showNetworkError(final int reqFrom, int returnCode) {
		if (!isFinishing()) {
			// The old dialog's listener is removed first, so its dismiss callback cannot null the
			// field after it points at the new dialog.
			if (errorDialog != null) {
				errorDialog.setOnDismissListener(null);
				errorDialog.dismiss();
				errorDialog = null;
			}
			
			errorDialog = new Dialog(this, R.style.customdlg_style);
			errorDialog.setCanceledOnTouchOutside(true);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setContentView(R.layout.dlg_neterr_process);
			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface di) {
					errorDialog = null;
				}
				
			});
			Window window = errorDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wl.gravity = Gravity.CENTER;
			window.setAttributes(wl);

			errorDialog.findViewById(R.id.check_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
					openWirelessSettings();
				}
			});
			errorDialog.findViewById(R.id.retry_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
					reloadData(reqFrom);
				}
			});

			TextView tv = (TextView) errorDialog.findViewById(R.id.msg_tv);
			// A positive code means the request failed; zero or a negative code means the network
			// failed.
			if (returnCode > 0) {
				tv.setText("获取数据失败，请重试");
			} else {
				tv.setText("网络连接异常，请检查");
			}
			errorDialog.show();
		}
	}

	/**
	 * The base version only shows the progress dialog; the retry button calls this with the
	 * request id given to showNetworkError.
	 */
	protected void reloadData(int reqFrom) {
		showProgress();

	}

	protected void handleResultCode(int what,int resultCode) {
		// Integer.MIN_VALUE means there is no more data and MIN_VALUE + 1 means no book was found;
		// each only shows a toast. Zero means success, and any other code opens the error dialog.
		if (resultCode == Integer.MIN_VALUE) {
			Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			return;
		}else if (resultCode == -2147483647) {
			Toast.makeText(this, "~搜索不到相应书籍~", Toast.LENGTH_SHORT).show();
			return;
		} else if (resultCode == 0) {
			return;
		}
		showNetworkError(what,resultCode);
}

	protected boolean dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			return true;
		}
		return false;
	}

	protected void initToolbar() {
		leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.group_img_circleselector, new int[] {0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[] { }));
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(
				R.drawable.group_img_circleselector, new int[] {0}));
		// The right button's icon depends on the runtime subclass name; two of the pages hide the
		// button instead.
		String className = this.getClass().getSimpleName();
		if (className.equalsIgnoreCase("Cmcc_BsBookDetail")) {
			rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_bookshelf, new int[] { }));
		} else if (className.equalsIgnoreCase("Cmcc_BsMyOrder")) {
			rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_modifyorder, new int[] { }));
		}else if(className.equalsIgnoreCase("Cmcc_ModifyMyOrder")||className.equalsIgnoreCase("Cmcc_BsDiscount")){
			rightButton.setVisibility(View.INVISIBLE);
		}
		else {
			rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_searchbook, new int[] { }));
		}
		applyTheme();
	}

	protected void closeActivity() {
		finish();
	}

	/**
	 * Closing the progress dialog also cancels every pending bookstore request.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissProgress();
		BookStoreDataHandler.getInstance().cancelAllRequests();
	}

	@Override
	@Deprecated
	public void onClick(View v) {
		onLeftButtonClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Another screen may have replaced the shared dialog, so this screen only dismisses the
		// dialog it created itself.
		if (progressDialog != null && progressDialog == ownProgressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		ownProgressDialog = null;
		super.onDestroy();
	}

}
