package com.fenneLin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView for its own pages. Pages reach the app through the JavaScript object
 * "Client", whose calls go on to the listeners set here; the app answers a page through the
 * JavaScript function the page named through setCallback.
 */
public class CommonWebView extends WebView {

	/** JavaScript function a page last named through setCallback; null: none. */
	public static String iCallBackMethodName = null;

	/** JavaScript function of this view's current page that report2Web and login call; null: none. */
	private volatile String pageCallback = null;

	/**
	 * What a task or reward page asks of its host. Every call has a default that does nothing.
	 */
	public interface CommonWebViewListener {
		/** A link was followed; true when the host handled it. */
		default boolean handleOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		default void onHrefNum(int count) {
		}

		default void onScrollInfo(String json) {
		}

		/** The result of a script that the host ran in the page. */
		default void onJsResult(String result) {
		}

		default void onOrderStart() {
		}

		default void onOrderResult(boolean success) {
		}

		default void onOrderCancel() {
		}

		default void onOrderDone() {
		}

		default void onOrderClosed() {
		}

		default void onCloseRequest() {
		}

		default String buildAdStatsJson(int bookId, int chapterId) {
			return "";
		}

		default void onReadProgress(int value) {
		}

		default void onChapterChanged(int bookId, int chapterId, long chapterTitle) {
		}

		default void onReportEnd(int bookId, int chapterId, long chapterTitle, String jsonArrayStr) {
		}

		default void applyTheme(boolean saveTheme) {
		}

		default void openFileChooser(String fileName) {
		}

		default String getExtraInfoJson() {
			return "";
		}

		default void clearSiteData() {
		}

		default void handleBackPressed() {
		}

		default void onHidden() {
		}

		default void onShown() {
		}

		/** The page started to load another address. */
		default void onNavigationStart() {
		}

		default void onSharePage(String shareJson) {
		}

		default void setSourceTag(String tag) {
		}

		default void onReaderReady(String name) {
		}
	}

	/**
	 * What a reward page asks of its host. Every call has a default that does nothing.
	 */
	public interface OnAwardListener {
		default void parseRewardConfig(String json) {
		}

		default void markAwaiting() {
		}

		default int getRewardMode() {
			return 0;
		}

		default int getNextButtonState() {
			return 0;
		}

		default int getDialogMode() {
			return 0;
		}

		default void onResultOk() {
		}

		default void finishWithResult(boolean success) {
		}

		default void onResultCancelled() {
		}

		default void onCloseResult() {
		}

		default void showRewardPanelNow() {
		}

		default void onRecordProgress(String taskId, float progress) {
		}

		default void onTaskCleared() {
		}

		default void onResumeTask() {
		}
	}

	/** Text of a local book for the web reader. */
	public interface LocalTxtH5ReadListener {
		String loadLocalText();

		String getPageContent(int pageIndex);

		void onReadProgressJson(String json);

		/** The reader turned to another page. */
		void onPageChanged(int currentPage, int maxPage);

		/** Book, chapter and offset of the page shown. */
		void onPageInfoChanged(int bookId, int chapterIndex, int offset);
	}

	/** Id of the reading task the page runs. */
	public interface GetUniqueIdListener {
		void onTaskIdChanged(int taskId);
	}

	/** A WebViewClient that keeps page navigation inside the view. */
	public static class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (view instanceof CommonWebView) {
				CommonWebViewListener l = ((CommonWebView) view).listener;
				if (l != null && l.handleOverrideUrlLoading(view, url))
					return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (view instanceof CommonWebView)
				((CommonWebView) view).pageCallback = null;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/** A WebChromeClient for the title and the progress of pages. */
	public static class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private CommonWebViewListener listener;
	private OnAwardListener awardListener;
	private LocalTxtH5ReadListener localTxtListener;
	private GetUniqueIdListener uniqueIdListener;
	private boolean touchByUser = false;
	private ProgressDialog waitDialog;

	public CommonWebView(Context context) {
		super(context);
		init();
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	private void init() {
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		addJavascriptInterface(new Client(), "Client");
		setWebViewClient(new PageClient());
		setWebChromeClient(new ChromeClient());
		addJavascriptInterface(new ReaderClient(), "Reader");
	}

	public void setCommonWebViewListener(CommonWebViewListener listener) {
		this.listener = listener;
	}

	public void setOnAwardListener(OnAwardListener listener) {
		awardListener = listener;
	}

	public void setOnLocalTxtH5ReadListener(LocalTxtH5ReadListener listener) {
		localTxtListener = listener;
	}

	public void setOnGetUniqueIdListener(GetUniqueIdListener listener) {
		uniqueIdListener = listener;
	}

	/**
	 * Whether the page has been touched since resetTouchState; a load that follows a touch was
	 * asked for by the user.
	 */
	public boolean isTouchByUser() {
		return touchByUser;
	}

	public void setTouchByUser() {
		touchByUser = true;
	}

	public void resetTouchState() {
		touchByUser = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			touchByUser = true;
		return super.onTouchEvent(event);
	}

	/** Loads the page again from the server. */
	public void refreshContent() {
		reload();
	}

	/** Tells the page that the host has done what it asked. */
	public void report2Web() {
		callPage(pageCallback, "");
	}

	/** Tells the page that the user signed in. */
	public void login(String user, String token) {
		callPage(pageCallback, escapeJs(user == null ? "" : user) + "','" + escapeJs(token == null ? "" : token));
	}

	private static String escapeJs(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				b.append(c);
			else
				b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	private void callPage(String function, String arg) {
		if (function == null || function.length() == 0)
			return;
		loadUrl("javascript:" + function + "('" + arg + "')");
	}

	@SuppressWarnings("deprecation")
	public void ShowNetWaitDlg(String message) {
		resetWaitDlg();
		waitDialog = ProgressDialog.show(getContext(), null, message, true, true);
	}

	public void resetWaitDlg() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/** A picture picked for the page arrives here; it is handed to the page's callback. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && data.getData() != null)
			callPage(pageCallback, data.getData().toString());
	}

	/** The object pages call as window.Client. */
	class Client {
		@JavascriptInterface
		public void hrefNumOnPage(int count) {
			if (listener != null)
				listener.onHrefNum(count);
		}

		@JavascriptInterface
		public void scrollInfo(String json) {
			if (listener != null)
				listener.onScrollInfo(json);
		}

		@JavascriptInterface
		public void orderStart() {
			if (listener != null)
				listener.onOrderStart();
		}

		@JavascriptInterface
		public void orderResult(boolean success) {
			if (listener != null)
				listener.onOrderResult(success);
		}

		@JavascriptInterface
		public void orderCancel() {
			if (listener != null)
				listener.onOrderCancel();
		}

		@JavascriptInterface
		public void orderDone() {
			if (listener != null)
				listener.onOrderDone();
		}

		@JavascriptInterface
		public void orderClosed() {
			if (listener != null)
				listener.onOrderClosed();
		}

		@JavascriptInterface
		public void close() {
			if (listener != null)
				listener.onCloseRequest();
		}

		@JavascriptInterface
		public void setCallback(String function) {
			iCallBackMethodName = function;
			pageCallback = function;
		}

		@JavascriptInterface
		public String adStats(int bookId, int chapterId) {
			return listener == null ? "" : listener.buildAdStatsJson(bookId, chapterId);
		}

		@JavascriptInterface
		public void readProgress(int value) {
			if (listener != null)
				listener.onReadProgress(value);
		}

		@JavascriptInterface
		public void chapterChanged(int bookId, int chapterId, long chapterTitle) {
			if (listener != null)
				listener.onChapterChanged(bookId, chapterId, chapterTitle);
		}

		@JavascriptInterface
		public void reportEnd(int bookId, int chapterId, long chapterTitle, String json) {
			if (listener != null)
				listener.onReportEnd(bookId, chapterId, chapterTitle, json);
		}

		@JavascriptInterface
		public void chooseFile(String fileName) {
			if (listener != null)
				listener.openFileChooser(fileName);
		}

		@JavascriptInterface
		public String extraInfo() {
			return listener == null ? "" : listener.getExtraInfoJson();
		}

		@JavascriptInterface
		public void readerReady(String name) {
			if (listener != null)
				listener.onReaderReady(name);
		}

		@JavascriptInterface
		public void rewardConfig(String json) {
			if (awardListener != null)
				awardListener.parseRewardConfig(json);
		}

		@JavascriptInterface
		public int rewardMode() {
			return awardListener == null ? 0 : awardListener.getRewardMode();
		}

		@JavascriptInterface
		public void rewardResult(boolean success) {
			if (awardListener != null)
				awardListener.finishWithResult(success);
		}

		@JavascriptInterface
		public void recordProgress(String taskId, float progress) {
			if (awardListener != null)
				awardListener.onRecordProgress(taskId, progress);
		}
	}

	/** The object the web reader's pages call as window.Reader. */
	class ReaderClient {
		@JavascriptInterface
		public String localText() {
			return localTxtListener == null ? "" : localTxtListener.loadLocalText();
		}

		@JavascriptInterface
		public String pageContent(int index) {
			return localTxtListener == null ? "" : localTxtListener.getPageContent(index);
		}

		@JavascriptInterface
		public void readProgressJson(String json) {
			if (localTxtListener != null)
				localTxtListener.onReadProgressJson(json);
		}

		@JavascriptInterface
		public void pageChanged(int currentPage, int maxPage) {
			if (localTxtListener != null)
				localTxtListener.onPageChanged(currentPage, maxPage);
		}

		@JavascriptInterface
		public void pageInfo(int bookId, int chapterIndex, int offset) {
			if (localTxtListener != null)
				localTxtListener.onPageInfoChanged(bookId, chapterIndex, offset);
		}

		@JavascriptInterface
		public void taskId(int id) {
			if (uniqueIdListener != null)
				uniqueIdListener.onTaskIdChanged(id);
		}
	}
}
