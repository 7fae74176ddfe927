package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the store state of online books by book id; 1 means the store reported the book sold out.
 */
public class BookStatusManager
{
	private static BookStatusManager instance = null;
	private Map<Integer, Integer> states = new HashMap<Integer, Integer>();

	public static BookStatusManager getInstance()
	{
		if (instance == null)
		{
			instance = new BookStatusManager();
		}
		return instance;
	}

	/**
	 * Records state for bookId. The caller passes extra as null; it is not read.
	 */
	public void updateBookState(int bookId, int state, Object extra)
	{
		states.put(bookId, state);
	}
}
