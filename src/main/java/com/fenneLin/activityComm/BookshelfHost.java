package com.fenneLin.activityComm;

/**
 * The shelf that BookShelfActivity hosts, as the settings reach it: its fragment, or null while no
 * shelf is open.
 */
public class BookshelfHost {
	public static BookShelfFragment getInstance() {
		return BookShelfFragment.getInstance();
	}
}
