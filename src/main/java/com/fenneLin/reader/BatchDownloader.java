/*
 * Runs a batch download of the current book's chapters through one of two backends picked by mode,
 * 1 for DownloadService and 3 for HttpRequestPool, with the book identity and chapter list taken
 * from ChapterCache. Backend messages arrive at messageHandler, which relays them to the caller's
 * handler as start 61001, finish 61002 and progress 61003. For a login or balance failure it shows
 * a toast and, two seconds later, posts itself a -10001 or -10000 follow-up that opens a login or
 * charge flow. Whenever TextReader has no instance, the handler ends the run instead, releasing
 * the active backend except on a progress message.
 */
package com.fenneLin.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityComm.CmccOrderConfirmActivity;
import com.fenneLin.activityComm.Cmcc_Login;
import com.fenneLin.activityComm.Cmcc_PrepareCharge_v2;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.http.DownloadService;
import com.fenneLin.http.HttpRequestPool;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

import java.util.List;

public class BatchDownloader {
	private Context context;
	// 1：使用DownloadService下载；3：使用HttpRequestPool下载
	private int mode = 0;
	/**
	 * Worker count handed to the backend's start call; stored only when a run actually starts.
	 */
	private int concurrency = 0;
	private Handler callbackHandler = null;
	/**
	 * Set once the start message has gone out for the current run, so 61001 is sent once per run;
	 * clearNotified resets it so the next backend message sends it again.
	 */
	private boolean finishNotified = false;
	
	/**
	 * Backend message codes: 1 is progress (arg1 current, arg2 total), 2 asks for an order
	 * confirmation, -2 means not logged in, -3 means low balance, and other values in (-10000, 0)
	 * end the run. -10000 and -10001 are the delayed follow-ups this handler posts to itself.
	 */
	private Handler messageHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
        	if (!finishNotified) {
        		finishNotified = true;
        		sendStartMessage();
        	}
        	
        	// With the reader gone no UI can be shown, so every message ends the run; a progress
        	// message leaves the backend running.
        	if (TextReader.getInstance() == null) {
        	    Logger.log("批量下载提示框关闭");
        		clearNotified();
        		if (msg.what != 1) {
        			if (mode == 1) {
            			DownloadService.getInstance();
            			DownloadService.release();
            		} else {
            			HttpRequestPool.getInstance();
            			HttpRequestPool.release();
            		}
        		}
        		sendFinishMessage();
        	}else{
        		if (mode == 1) {
        			if (msg.what == 1) {
    					notifyProgress(msg.arg1, msg.arg2);
    				
        			} else if (msg.what < 0 && msg.what > -10000) {
    					if (msg.what == -2) {
    						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
    						// msg.obj is carried into the follow-up: the -10001 branch reads it as
    						// the URL string, and the -10000 branch reads it as a two-item list of
    						// tip text and account name.
    						sendMessageDelayed(this.obtainMessage(-10001, msg.obj), 2000);
    					} else if (msg.what == -3) {
    						Toast.makeText(context, "余额不足，请先充值", Toast.LENGTH_SHORT).show();
    						sendMessageDelayed(this.obtainMessage(-10000, msg.obj), 2000);
    					} else {
    						clearNotified();
    						sendFinishMessage();
    					}
    				} else if (msg.what == 2) {
    					clearNotified();
    					sendFinishMessage();
    				
    					// In mode 1 msg.obj is the order URL; the confirmation screen is opened
    					// with request code 209 and the batch flag set.
    					Intent i = new Intent(TextReader.getInstance(), CmccOrderConfirmActivity.class);
    					i.putExtra("url", (String)msg.obj);						
    					i.putExtra("batch", true);
    					TextReader.getInstance().startActivityForResult(i, 209);
    				} else if (msg.what == -10000) {
    					clearNotified();
    					sendFinishMessage();
    					
    					if (TextReader.getInstance() == null) {
    						DownloadService.getInstance();
    						DownloadService.release();
    					} else {
    						List<?> args = (List<?>) msg.obj;
    						showChargeConfirmDialog((String)args.get(0), (String)args.get(1));
    					}
    					
    				} else if (msg.what == -10001) {
    					clearNotified();
    					sendFinishMessage();
    					if (TextReader.getInstance() == null) {
    						DownloadService.getInstance();
    						DownloadService.release();
    					} else {
    						// Same URL and batch flag as the order screen, but with request code
    						// 208 so the result can be told apart.
    						Intent i = new Intent(TextReader.getInstance(), Cmcc_Login.class);
							i.putExtra("url", (String)msg.obj);						
							i.putExtra("batch", true);
    						TextReader.getInstance().startActivityForResult(i, 208);
    					}
    				}	
        		} else if (mode == 3) {
        			if (msg.what == 1) {
    					notifyProgress(msg.arg1, msg.arg2);
        			} else if (msg.what < 0 && msg.what > -10000) {
    					if (msg.what == -2) {
    						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
    						// Mode 3 follow-ups carry no payload: the charge page and the login
    						// call below take no message data.
    						sendEmptyMessageDelayed(-10001, 2000);
    					} else if (msg.what == -3) {
    						Toast.makeText(context, "余额不足，请先充值", Toast.LENGTH_SHORT).show();
    						sendEmptyMessageDelayed(-10000, 2000);
    					} else {
    						clearNotified();
    						sendFinishMessage();
    					}
    				} else if (msg.what == 2) {
    					// In mode 3 msg.obj is a four-item list: tip text, order URL,
    					// confirm-button label and account name, in that order.
    					List<?> args = (List<?>) msg.obj;
    					showOrderConfirmDialog((String)args.get(0), (String)args.get(1), (String)args.get(2), (String)args.get(3));
    				} else if (msg.what == -10000) {
    					clearNotified();
    					sendFinishMessage();
    					
    					if (TextReader.getInstance() == null) {
    						HttpRequestPool.getInstance();
    						HttpRequestPool.release();
    					} else {
    						DisplayUtils.openChargePage();
    					}
    				} else if (msg.what == -10001) {
    					clearNotified();
    					sendFinishMessage();
    					
    					if (TextReader.getInstance() == null) {
    						HttpRequestPool.getInstance();
    						HttpRequestPool.release();
    					} else {
    						FileSynHelper.getInstance().login(context, "all");
    					}
    				}
        		}
        	}
        }
	};
	
	/**
	 * Any queued 61003 is removed first, so at most one pending progress update, the newest, is
	 * queued on the callback handler.
	 */
	private void notifyProgress(int current, int total) {
		if (this.callbackHandler != null) {
			this.callbackHandler.removeMessages(61003);
			Message msg = new Message();
			msg.what = 61003;
			msg.arg1 = current;
			msg.arg2 = total;
			this.callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds the low-balance dialog only while the reader exists; button 0 opens the charge
	 * screen, any other button just closes. The account line is prefixed with a greeting and the
	 * extra tip view is hidden.
	 */
	private void showChargeConfirmDialog(String text, String account) {
		if (TextReader.getInstance() != null) {
			BottomDialog mDlgConfirm = DialogBuilder.create(TextReader.getInstance(), R.layout.cmcc_dialog_chargeconfirm, true, new Object[0])
					.setButtons("去充值", "取消", new String[0])
					.setButtonColors(-1, 0xFFDCDCDC)
					.setDimColor(0x66000000)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						@Override
						public void onClick(int which) {
							if (which == 0) {
								ActivityNavigator.getInstance().startActivity(Cmcc_PrepareCharge_v2.class);
							}
						}
					}).build();
			TextView txtAccount = (TextView) mDlgConfirm.findViewById(R.id.account_tv);
			txtAccount.setTextColor(DisplayUtils.getColor(R.color.popdlg_color_fucus));
			txtAccount.setText("您好，" + account);
			AlignedTextView txtTip = (AlignedTextView) mDlgConfirm.findViewById(R.id.tip_tv);
			txtTip.setText(text);
			TextView txtExtTip = (TextView) mDlgConfirm.findViewById(R.id.exttip_tv);
			txtExtTip.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * With no reader the order is declined at once through confirmOrder(false, null). Otherwise
	 * button 0 confirms with the given URL, while the other button resets the start flag and
	 * releases a busy backend through checkLogin.
	 */
	private void showOrderConfirmDialog(String text, final String url, String action, String account) {
		if (TextReader.getInstance() == null) {
			HttpRequestPool.getInstance().confirmOrder(false, null);
		} else {
			BottomDialog mDlgConfirm = DialogBuilder.create(TextReader.getInstance(), R.layout.cmcc_dialog_orderconfirm, true, new Object[0])
					.setButtons(action, "取消", new String[0])
					.setButtonColors(-1, 0xFFDCDCDC)
					.setDimColor(0x66000000)
					.setCancelable(false)
					.setClickListener(new DialogBuilder.DialogClickListener() {
						@Override
						public void onClick(int which) {
							if (which == 0) {
								HttpRequestPool.getInstance().confirmOrder(true, url);
							} else {
								clearNotified();
								checkLogin();
							}
						}
					}).build();
			TextView txtAccount = (TextView) mDlgConfirm.findViewById(R.id.account_tv);
			txtAccount.setTextColor(DisplayUtils.getColor(R.color.popdlg_color_fucus));
			txtAccount.setText(account);
			AlignedTextView txtTip = (AlignedTextView) mDlgConfirm.findViewById(R.id.tip_tv);
			txtTip.setText(text);
			TextView txtExtTip = (TextView) mDlgConfirm.findViewById(R.id.exttip_tv);
			txtExtTip.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Removing any queued 61002 first keeps at most one finish message pending.
	 */
	private void sendFinishMessage() {
		if (this.callbackHandler != null) {
			this.callbackHandler.removeMessages(61002);
			Message msg = new Message();
			msg.what = 61002;
			this.callbackHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Removing any queued 61001 first keeps at most one start message pending.
	 */
	private void sendStartMessage() {
		if (this.callbackHandler != null) {
			this.callbackHandler.removeMessages(61001);
			Message msg = new Message();
			msg.what = 61001;
			this.callbackHandler.sendMessage(msg);
		}
	}
	
	// 若当前模式的下载任务仍在进行，则将其释放
	public void checkLogin() {
		// Any mode other than 1, including 0 before the first start, is treated as
		// HttpRequestPool.
		if (mode == 1) {
			if (!DownloadService.isIdle()) {
				DownloadService.getInstance();
				DownloadService.release();
			}
		} else {
			HttpRequestPool.getInstance();
			if (!HttpRequestPool.isIdle()) {
				HttpRequestPool.getInstance();
				HttpRequestPool.release();
			}
		}
	}
	
	/**
	 * A run starts only when both backends are idle; otherwise a toast is shown and mode and
	 * concurrency keep their old values. context is assigned first so that toast has a Context. A
	 * mode other than 1 or 3 is stored but starts nothing. messageHandler is attached before start
	 * so the backend's first messages are caught.
	 */
	public void start(final Handler handler, int mode, int threads, int count) {
		this.context = TextReader.getInstance();
		this.callbackHandler = handler;

		if (DownloadService.isIdle() && HttpRequestPool.isIdle()) {
			this.mode = mode;
			this.concurrency = threads;
			if (this.mode == 1) {
				DownloadService.getInstance().setBook(ChapterCache.getInstance().bookId, 
						ChapterCache.getInstance().bookName, 
						ChapterCache.getInstance().getSource(), 
						ChapterCache.getInstance().getFormat());
				

				DownloadService.getInstance().setHandler(messageHandler);
				
				List<BookMeta.MBookContent> chapters = ChapterCache.getInstance().getChapters();
				
	        	DownloadService.getInstance().start(chapters, count, concurrency);
			} else if (this.mode == 3) {
				HttpRequestPool.getInstance().setBook(ChapterCache.getInstance().bookId, 
						ChapterCache.getInstance().bookName,
						ChapterCache.getInstance().getSource());
				
				HttpRequestPool.getInstance().setHandler(messageHandler);
				
				List<BookMeta.MBookContent> chapters = ChapterCache.getInstance().getChapters();
				HttpRequestPool.getInstance().start(chapters, count, concurrency);
			}
		} else {
			Toast.makeText(context, "批量下载后台任务进行中", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pausing applies only to mode 1 and only while DownloadService is busy; other modes ignore
	 * the call.
	 */
	public void setPaused(boolean paused) {
		if (this.mode == 1) {
			if (!DownloadService.isIdle()) {
				DownloadService.getInstance().setPaused(paused);
			}
		}
	}
	
	/**
	 * Re-attaches messageHandler to whichever backend is still busy, checking DownloadService
	 * first; mode is not changed.
	 */
	public void resume() {
		if (!DownloadService.isIdle()) {
			DownloadService.getInstance().setHandler(messageHandler);
		} else if (!HttpRequestPool.isIdle()) {
			HttpRequestPool.getInstance().setHandler(messageHandler);
		}
	}
	
	/**
	 * Makes the next handled message send 61001 again.
	 */
	public void clearNotified() {
		this.finishNotified = false;
	}
// end of class
}
