package com.fenneLin.utils;

import java.io.Closeable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Two uses share this class. As a job (the Context constructors) it runs the listener's
 * onDoTask on a worker thread behind a progress dialog, reports progress on the UI thread and
 * ends with onComplete(result, cancelled); inside onDoTask the static methods reach the running
 * job. As a transfer entry (the int constructor) it is one row of FontManager's task list: type
 * 10 store download, 11 cloud sync, 12 skin/theme/font download, 13 forum post, 24 rapid upload,
 * with its payload.
 */
public class BackgroundTask {

	/** The work of a job. */
	public interface OnSettingChangeListener {
		Object onDoTask(Object... params);

		void onProgressUpdate(Object... values);

		void onComplete(Object result, boolean cancelled);
	}

	// transfer entry
	public int id;
	public int type;
	public int subType;
	public Object payload;
	/** Picked in the task list. */
	public boolean checked;
	/** The row view holder that shows this entry. */
	public Object holder;
	/** When the entry was made (ms). */
	public long mTime;

	public BackgroundTask(int id, int type, int subType, Object payload) {
		this.id = id;
		this.type = type;
		this.subType = subType;
		this.payload = payload;
		this.mTime = System.currentTimeMillis();
	}

	/** Entries are the same task when type and payload match. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BackgroundTask))
			return false;
		BackgroundTask t = (BackgroundTask) o;
		return t.type == type && (payload == null ? t.payload == null : payload.equals(t.payload));
	}

	@Override
	public int hashCode() {
		return type * 31 + (payload == null ? 0 : payload.hashCode());
	}

	// job
	private static final ThreadLocal<BackgroundTask> current = new ThreadLocal<BackgroundTask>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private int mStyle;
	private int mFlags;
	private OnSettingChangeListener mListener;
	private ProgressDialog mDialog;
	private volatile boolean mCancelled;
	private volatile Closeable mAttached;
	private int mProgress;
	private int mMax;

	/** style 3 shows a progress bar, other styles a spinner. */
	public BackgroundTask(Context context, String message, int style, OnSettingChangeListener listener, int flags) {
		this(context, null, message, style, listener, flags);
	}

	public BackgroundTask(Context context, String title, String message, int style, OnSettingChangeListener listener, int flags) {
		mContext = context;
		mTitle = title;
		mMessage = message;
		mStyle = style;
		mListener = listener;
		mFlags = flags;
	}

	/** Starts the job; params go to onDoTask. */
	public void startTask(final Object... params) {
		if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
			try {
				mDialog = new ProgressDialog(mContext);
				mDialog.setProgressStyle(mStyle == 3 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
				if (!TextUtils.isEmpty(mTitle) && mTitle.trim().length() > 0)
					mDialog.setTitle(mTitle);
				mDialog.setMessage(TextUtils.isEmpty(mMessage) ? "请稍候..." : mMessage);
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				});
				mDialog.show();
			} catch (RuntimeException e) {
				mDialog = null;
			}
		}
		new Thread("BackgroundTask") {
			public void run() {
				current.set(BackgroundTask.this);
				Object result = null;
				try {
					result = mListener.onDoTask(params);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					current.remove();
				}
				final Object r = result;
				handler.post(new Runnable() {
					public void run() {
						dismiss();
						mListener.onComplete(r, mCancelled);
					}
				});
			}
		}.start();
	}

	private void dismiss() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (RuntimeException e) {
			}
			mDialog = null;
		}
	}

	/** Marks the job cancelled and closes what it attached. */
	public void cancel() {
		mCancelled = true;
		Closeable c = mAttached;
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/** The running job's resource (an open archive); it is closed when the job is cancelled. */
	public static void attach(Object resource) {
		BackgroundTask t = current.get();
		if (t != null && resource instanceof Closeable) {
			t.mAttached = (Closeable) resource;
			if (t.mCancelled)
				t.cancel();
		}
	}

	public static boolean isTaskCancelled() {
		BackgroundTask t = current.get();
		return t != null && t.mCancelled;
	}

	public static void setProgressMax(final int max) {
		final BackgroundTask t = current.get();
		if (t == null)
			return;
		t.mMax = max;
		t.mProgress = 0;
		handler.post(new Runnable() {
			public void run() {
				if (t.mDialog != null)
					t.mDialog.setMax(max);
			}
		});
	}

	/** Advances the running job's progress; the listener's onProgressUpdate gets the new count. */
	public static void addProgress(int step) {
		final BackgroundTask t = current.get();
		if (t == null)
			return;
		t.mProgress += step;
		final int p = t.mProgress;
		handler.post(new Runnable() {
			public void run() {
				if (t.mDialog != null)
					t.mDialog.setProgress(p);
				uiTask = t;
				try {
					t.mListener.onProgressUpdate(Integer.valueOf(p), Integer.valueOf(t.mMax));
				} finally {
					uiTask = null;
				}
			}
		});
	}

	/** Shows text after the running job's message. */
	public static void setProgressText(final String text) {
		final BackgroundTask t = current.get() != null ? current.get() : uiTask;
		if (t == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				if (t.mDialog != null)
					t.mDialog.setMessage((TextUtils.isEmpty(t.mMessage) ? "请稍候..." : t.mMessage) + text);
			}
		});
	}

	/** The job whose onProgressUpdate runs on the UI thread. */
	private static BackgroundTask uiTask;
}
