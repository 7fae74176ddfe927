/*
 * Tracks the network type across connectivity broadcasts and reacts to transitions. Losing all
 * network disconnects connections and stops the bookshelf loader. Regaining a network reconnects,
 * restarts the loader and starts ResetSharingService. Every connected broadcast turns push
 * auto-sync on only when the type is 1.
 */
package com.fenneLin.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenneLin.application.MyApplication;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.core.ConnectionManager;
import com.fenneLin.effects.PushManager;
import com.fenneLin.utils.DisplayUtils;

public class ConnectivityReceiver extends BroadcastReceiver
{
	private int networkType = 0;
	public ConnectivityReceiver ()
	{
		// Seeded when the receiver is constructed, so the first broadcast is compared with the
		// type at that moment.
		networkType = DisplayUtils. getNetworkType();
	}
	private void onNetworkTypeChanged(int netWorkType)
	{
		if (netWorkType == 0)//无网
		{
			if (networkType != netWorkType)
			{
				ConnectionManager.disconnectAll();
				BookShelfLoader.stop();
			}
		}
		else
		{
			if (networkType == 0)//从无网变为有网
			{
				ConnectionManager .connectAll (true, 0);
				BookShelfLoader.start();
				ResetSharingService. start(MyApplication. getInstance());
			}
			PushManager.getInstance().setAutoSync(netWorkType == 1);
		}
		// Stored last, so the next broadcast compares against this type.
		networkType = netWorkType;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent. getAction().equalsIgnoreCase( ConnectivityManager.CONNECTIVITY_ACTION))
		{
			onNetworkTypeChanged(DisplayUtils. getNetworkType());
		}
	}

}
