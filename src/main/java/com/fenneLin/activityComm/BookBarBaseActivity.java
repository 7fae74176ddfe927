package com.fenneLin.activityComm;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.net.DataArrivalListener;

/**
 * Base of the book forum screens. They receive the forum's answers here first: an answer that
 * needs a signed-in reader (401) starts the sign-in with request code 100, and the screen then
 * leaves it alone.
 */
public class BookBarBaseActivity extends BaseActivity implements DataArrivalListener
{
	/**
	 * Returns true when the answer was handled here, so the subclass does nothing more with it.
	 */
	@Override
	public boolean OnNewDataArrived(int type, int code, Object data, Object... extra)
	{
		if (code == 401)
		{
			FileSynHelper.getInstance().login(this, "all", 100);
			return true;
		}
		return false;
	}
}
