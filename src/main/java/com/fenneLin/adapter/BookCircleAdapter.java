/*
 * Feeds a list view with BookCircleItem rows kept in the host's shared items list, mapping each
 * item's iStyle to one of six view types and row layouts. getView gets a row from
 * inflateStyleView, then passes in the group id, any saved extra state and, for reused rows
 * stamped under an older host.layoutVersion, a fresh applyLayout before binding the item. Each
 * adapter built on a host bumps host.layoutVersion, so rows recycled from an earlier adapter are
 * laid out again.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.views.BookCircleStyleBaseFragment;
import com.fenneLin.views.BookCircleStyle_0_Fragment;
import com.fenneLin.views.BookCircleStyle_1_Fragment;
import com.fenneLin.views.BookCircleStyle_2_Fragment;
import com.fenneLin.views.BookCircleStyle_3_Fragment;
import com.fenneLin.views.BookCircleStyle_4_Fragment;
import com.fenneLin.views.BookStoreStyle_Fragment_Def;
import com.person.reader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCircleAdapter extends BaseAdapter {
	public AdapterHost host = null;
	private int groupId = Integer.MAX_VALUE;
    protected LayoutInflater inflater;
    private Map<Integer, Object> fragmentStates;

    public BookCircleAdapter(AdapterHost h) {
    	host = h;
        inflater = LayoutInflater.from(host.context);
        host.layoutVersion++;
        fragmentStates = new HashMap<Integer, Object>();
    }

    /**
     * Clears the host's list first, so null or empty input leaves the adapter empty; this method
     * does not call notifyDataSetChanged.
     */
    public void replaceItems(List<BookCircleItem> items)
	{
		host.items.clear();
		if (null != items && items.size() > 0)
		{
			host.items.addAll(items);
		}
	}
	
	public void appendItems(List<BookCircleItem> items, boolean prepend)
	{
		if (null != items && items.size() > 0)
		{
			host.items.addAll(items);
		}
	}
	
	@Override
	public int getCount() {
		return host.items.size();
	}

	@Override
	public Object getItem(int position) {
		return host.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Styles 0 to 4 map to themselves and anything from 5 up collapses into type 5, e.g. iStyle 9
	 * gives 5 and the default layout; the result must stay within 0 to 5 for getViewTypeCount of
	 * 6, so iStyle is expected to be non-negative.
	 */
	public static int getStyleType(BookCircleItem item)
	{
		if (item.iStyle < 5)
			return item.iStyle;
		return 5;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getItemViewType(int position) {
		BookCircleItem item = (BookCircleItem) getItem(position);
		int stype = getStyleType(item);
		return stype;
	}

	@Override
	public boolean isEnabled(int position) {
		return isSelectableStyle(getItemViewType(position), (BookCircleItem)getItem(position));
	}
	
	/**
	 * Returns v unchanged when it is already the class for nType, otherwise inflates a new row
	 * with no parent; each layout root must extend BookCircleStyleBaseFragment for the cast in
	 * getView.
	 */
	public static View inflateStyleView(LayoutInflater inflater, int nType, View v)
	{
		switch(nType)
		{
		case 0:
		{
			if (null == v || !(v instanceof BookCircleStyle_0_Fragment))
				v = inflater.inflate(R.layout.bookcirclestyle_0_fragment, null);			
		}
		break;
		case 1:
		{
			if (null == v || !(v instanceof BookCircleStyle_1_Fragment))
				v = inflater.inflate(R.layout.bookcirclestyle_1_fragment, null);			
		}
		break;
		case 2:
		{
			if (null == v || !(v instanceof BookCircleStyle_2_Fragment))
				v = inflater.inflate(R.layout.bookcirclestyle_2_fragment, null);
		}
		break;
		case 3:
		{
			if (null == v || !(v instanceof BookCircleStyle_3_Fragment))
				v = inflater.inflate(R.layout.bookcirclestyle_3_fragment, null);			
		}
		break;
		case 4:
		{
			if (null == v || !(v instanceof BookCircleStyle_4_Fragment))
				v = inflater.inflate(R.layout.bookcirclestyle_4_fragment, null);			
		}
		break;
		default:
			if (null == v || !(v instanceof BookStoreStyle_Fragment_Def))
				v = inflater.inflate(R.layout.bookstorestyle_fragment_def, null);
		break;
		}

		return v;
	}
	
	/**
	 * Types 1 to 4 take no clicks, while 0 and the catch-all type 5 do.
	 */
	public static boolean isSelectableStyle(int nType, BookCircleItem item)
	{
		switch (nType)
		{
		case 1:
		case 2:
		case 3:
		case 4:
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v = inflateStyleView(inflater, type, convertView);
		// True only when convertView was kept, which is the one case the layout-version check
		// below applies to.
		boolean bFirst = convertView == v;
		BookCircleStyleBaseFragment sf = (BookCircleStyleBaseFragment) v;
		sf.setGroupId(groupId);
		Object outState = fragmentStates.get(type);
		if (null != outState)
		{
			sf.setExtra(outState);
		}
		// a recycled view built for an older layout version is re-laid out
		if (bFirst)
		{
			if (host.layoutVersion != sf.displayIndex)
			{
				sf.displayIndex = host.layoutVersion;
				sf.applyLayout();
			}
		}
		sf.setStyleType(type);
		sf.bindData(getItem(position), position);
		return v;
	}
}
