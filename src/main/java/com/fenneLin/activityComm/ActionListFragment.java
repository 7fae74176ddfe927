package com.fenneLin.activityComm;

import com.fenneLin.bookstore.BookStoreDataHandler;

/**
 * A list tab of Activity_ActionCenter: the store items of the activity whose id is the String
 * argument "id".
 */
public class ActionListFragment extends ItemListFragment {

	@Override
	protected void loadItems() {
		BookStoreDataHandler.getInstance().fetchActivityList(itemId, this);
	}

	@Override
	protected int getRequestCode() {
		return 438;
	}
}
