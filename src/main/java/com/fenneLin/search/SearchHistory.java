package com.fenneLin.search;

import com.fenneLin.config.Config;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The store search keywords, newest first, kept in Config under "search_history".
 */
public class SearchHistory {

	private static final String KEY = "search_history";
	private static final int MAX_COUNT = 20;

	private static List<String> load() {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(Config.GetString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Puts the keyword at aIndex; an earlier copy of it is dropped and the oldest go beyond 20.
	 */
	public static void add(int aIndex, String aKeyword) {
		if (aKeyword == null || aKeyword.trim().length() == 0)
			return;
		String keyword = aKeyword.trim();
		List<String> list = load();
		list.remove(keyword);
		list.add(Math.max(0, Math.min(aIndex, list.size())), keyword);
		while (list.size() > MAX_COUNT)
			list.remove(list.size() - 1);
		Config.PutString(KEY, new JSONArray(list).toString());
	}
}
