package com.fenneLin.activityComm;

/**
 * My notes (the side menu's row): the notes page of MyDynamicActivity under the title 我的笔记, so
 * that the page's selection mode reaches its host.
 */
public class MyBookRemark extends MyDynamicActivity {

	@Override
	protected String getScreenTitle() {
		return "我的笔记";
	}
}
