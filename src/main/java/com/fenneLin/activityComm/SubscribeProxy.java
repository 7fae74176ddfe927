/*
 * Opens a web page from the url extra and, when that page returns RESULT_OK, queries the
 * subscription state with a progress dialog showing. It reports RESULT_OK only if VipManager then
 * says the subscription is unexpired; otherwise the result stays RESULT_CANCELED. Each path ends
 * in finish, either at once or when the query calls onQueryFinished.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.VipManager;
import com.fenneLin.effects.VipManager.QueryListener;
import common.base.util.strings.StringUtils;

public class SubscribeProxy extends BaseActivity
  implements QueryListener{
	/**
	 * Static, so one dialog is shared by all instances; hideProgress nulls it so that showProgress
	 * can create a new one.
	 */
	private static Dialog progressDialog;

	protected void showProgress(String msg) {
		if(progressDialog==null && !this.isFinishing()){
			progressDialog = DialogFactory.createProgressDialog(this, msg, new Object[]{this});
		}
	}
	protected void hideProgress() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	@Override
	public void onQueryFinished() {
		hideProgress();
		if(VipManager.getInstance().isNotExpired())
			this.setResult(RESULT_OK);
		finish();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100 && resultCode==RESULT_OK){
			VipManager.getInstance().querySubscribeState(true, this);
			showProgress("同步信息...");
		}else
			finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cancelled result is set first so that every early finish reports a cancel.
		this.setResult(RESULT_CANCELED);
		// A recreated instance does not reopen the web page; it waits for that page's result
		// instead.
		if(savedInstanceState!=null) return;
		Intent intent=this.getIntent();
		String url=intent.getStringExtra("url");
		if(!StringUtils.isEmpty(url)){
			intent=new Intent(this,com.fenneLin.activityComm.SurveyWebView.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, 100);
		}else finish();
	}
}
