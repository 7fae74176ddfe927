/* Stand-in for the Umeng push SDK: holds the callback of the alias calls. */
package com.umeng.message;

public class UTrack {
	public interface ICallBack {
		void onMessage(boolean success, String message);
	}
}
