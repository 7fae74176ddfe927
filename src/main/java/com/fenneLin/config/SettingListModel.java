package com.fenneLin.config;

import java.util.List;

/**
 * The model of a settings row that opens a list of choices.
 */
public class SettingListModel {

	/** One choice. */
	public static class dataContent {
		public String name;
		public boolean selected;

		public dataContent(String name, boolean selected) {
			this.name = name;
			this.selected = selected;
		}
	}

	/** The row: its subtitle, the choices and the one picked. */
	public static class listContent {
		public String subTitle;
		public int selectedPosition;
		public List<dataContent> list;
	}
}
