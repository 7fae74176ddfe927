/*
 * Feeds a ListView with book-bar rows held in a list owned by an AdapterHost, choosing one of 38
 * row layouts for each item and binding the item into it. Callers fill the shared list with
 * replaceItems, appendItems or prependItems. The append and prepend paths can reset iPosition on
 * the two items that meet at the seam. getView maps an item to a view type and reuses the convert
 * view only when it is the matching view class. It restyles a reused view once per host
 * layoutVersion, then sets the bar height and binds the item. Static helpers read theme colours
 * and level badge drawables from ThemeManager.
 */
package com.fenneLin.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookstore.BookMeta.MBookSearchItem;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AllSearch_LoadMore_Fragment;
import com.fenneLin.views.BookBarStyleBaseFragment;
import com.fenneLin.views.BookBarStyle_0_Fragment;
import com.fenneLin.views.BookBarStyle_10_Fragment;
import com.fenneLin.views.BookBarStyle_11_Fragment;
import com.fenneLin.views.BookBarStyle_12_Fragment;
import com.fenneLin.views.BookBarStyle_13_Fragment;
import com.fenneLin.views.BookBarStyle_14_Fragment;
import com.fenneLin.views.BookBarStyle_15_Fragment;
import com.fenneLin.views.BookBarStyle_16_Fragment;
import com.fenneLin.views.BookBarStyle_17_Fragment;
import com.fenneLin.views.BookBarStyle_18_Fragment;
import com.fenneLin.views.BookBarStyle_19_Fragment;
import com.fenneLin.views.BookBarStyle_1_Fragment;
import com.fenneLin.views.BookBarStyle_20_Fragment;
import com.fenneLin.views.BookBarStyle_21_Fragment;
import com.fenneLin.views.BookBarStyle_22_Fragment;
import com.fenneLin.views.BookBarStyle_23_Fragment;
import com.fenneLin.views.BookBarStyle_24_Fragment;
import com.fenneLin.views.BookBarStyle_25_Fragment;
import com.fenneLin.views.BookBarStyle_28_Fragment;
import com.fenneLin.views.BookBarStyle_29_Fragment;
import com.fenneLin.views.BookBarStyle_2_Fragment;
import com.fenneLin.views.BookBarStyle_30_Fragment;
import com.fenneLin.views.BookBarStyle_31_Fragment;
import com.fenneLin.views.BookBarStyle_32_Fragment;
import com.fenneLin.views.BookBarStyle_33_Fragment;
import com.fenneLin.views.BookBarStyle_34_Fragment;
import com.fenneLin.views.BookBarStyle_35_Fragment;
import com.fenneLin.views.BookBarStyle_36_Fragment;
import com.fenneLin.views.BookBarStyle_3_Fragment;
import com.fenneLin.views.BookBarStyle_4_Fragment;
import com.fenneLin.views.BookBarStyle_5_Fragment;
import com.fenneLin.views.BookBarStyle_6_Fragment;
import com.fenneLin.views.BookBarStyle_7_Fragment;
import com.fenneLin.views.BookBarStyle_8_Fragment;
import com.fenneLin.views.BookBarStyle_9_Fragment;
import com.fenneLin.views.BookSearch_AllSearch_Fragment;
import com.fenneLin.views.BookStoreStyle_Fragment_Def;
import com.person.reader.R;

import java.util.List;

public class BookBarAdapter extends BaseAdapter 
{
	/**
	 * Adapters built on the same host share its items list and layoutVersion counter, so changes
	 * made through one are seen by the others.
	 */
	public AdapterHost host = null;
	/**
	 * Static and shared by every instance; getSpacingValue switches from one theme colour to
	 * another at this index.
	 */
	private static int styleThreshold = 5;
	private LayoutInflater inflater;
	
	public BookBarAdapter(AdapterHost h) 
	{
		host = h;
		inflater = LayoutInflater.from(host.context);
		// Each new adapter bumps the host's counter, so views stamped under an earlier adapter no
		// longer match and get applyStyle again on their next reuse in getView.
		host.layoutVersion += 1;
	}
	
	public void replaceItems(List<MbookBarBaseStyleItem> bookBases)
	{
		// Clears before copying, so a null or empty argument leaves the shared list empty rather
		// than unchanged.
		host.items.clear();
		if(bookBases != null && bookBases.size() > 0)
		{
			host.items.addAll(bookBases);
		}
	}
	public void appendItems(List<MbookBarBaseStyleItem> bookBases, boolean updateEdge) {
		if (bookBases != null && bookBases.size() > 0) {
			// The seam is adjusted only when asked and only when an existing last item is present;
			// into an empty list the items are added exactly as given.
			if (updateEdge && getCount() > 0) {
				MbookBarBaseStyleItem lastItem = (MbookBarBaseStyleItem) getItem(getCount() - 1);
				// Worked example: existing last item has iPosition 1 and the incoming first has
				// -1; after these two checks both are 0. A last item at -1, or a first item at 1,
				// is left untouched.
				if (lastItem.iPosition == 1 || lastItem.iPosition == 2) {
					lastItem.iPosition = 0;
				}
				MbookBarBaseStyleItem firstItem = bookBases.get(0);
				if (firstItem.iPosition == -1 || firstItem.iPosition == 2) {
					// Writes into the caller's element object, which is the same reference then
					// added to the shared list, so the change is visible through both lists.
					bookBases.get(0).iPosition = 0;
				}
			}
			host.items.addAll(bookBases);
		}
	}
	public void prependItems(List<MbookBarBaseStyleItem> bookBases, boolean updateEdge) {
		if (bookBases != null && bookBases.size() > 0) {
			// Mirror of appendItems: the current first item loses a -1 or 2 and the incoming last
			// item loses a 1 or 2, each becoming 0.
			if (updateEdge && getCount() > 0) {
				MbookBarBaseStyleItem firstItem = (MbookBarBaseStyleItem) getItem(0);
				if (firstItem.iPosition == -1 || firstItem.iPosition == 2) {
					firstItem.iPosition = 0;
				}
				MbookBarBaseStyleItem lastItem = bookBases.get(bookBases.size() - 1);
				if (lastItem.iPosition == 1 || lastItem.iPosition == 2) {
					lastItem.iPosition = 0;
				}
			}
			// Inserting at index 0 keeps the incoming order and shifts every existing item down by
			// bookBases.size().
			host.items.addAll(0, bookBases);
		}
	}

	@Override
	public int getCount()
	{
		return host.items.size();
	}

	@Override
	public Object getItem(int arg0) 
	{
		return host.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) 
	{
		// The id is the position itself, so after a prepend the same item reports a different id.
		return arg0;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// Covers types 0 through 37; every value getItemViewType returns must fall in this range,
		// because ListView recycling keeps its scrap views per type index.
		return 38;
	}
	@Override
	public int getItemViewType(int position) 
	{
		Object item = getItem(position);
		// Search items supply their own type with no clamp; every other item is cast to
		// MbookBarBaseStyleItem, so an element of any other class throws ClassCastException here.
		if(item instanceof MBookSearchItem)
			return ((MBookSearchItem)item).itemType;
		// iStyle values of 37 and above collapse to 37. For example, iStyle 40 gives type 37,
		// which getView serves from its default branch.
		return ((MbookBarBaseStyleItem)item).iStyle<37?((MbookBarBaseStyleItem)item).iStyle:37;
	}
	@Override
	public boolean isEnabled(int position) 
	{
		// Rows of type 0, 24 or 31 report as not enabled, so the list does not treat them as
		// clickable or selectable.
		switch (getItemViewType(position)) {
		case 0:
		case 24:
		case 31:
			return false;
		default:
			return true;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup p) 
	{
		int type = getItemViewType(position);
		View v = null;
		// Stays true only when convertView is kept; it gates the restyle step after the switch.
		boolean reuse = true;
		switch (type) {
		case 0:
			// A convert view is kept only if it is the class for this type. Any other view is
			// replaced by a fresh inflation with no parent, even when the list offers it under the
			// same type.
			if(convertView==null || !(convertView instanceof BookBarStyle_0_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_0_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 1:
			if(convertView==null || !(convertView instanceof BookBarStyle_1_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_1_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 2:
			if(convertView==null || !(convertView instanceof BookBarStyle_2_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_2_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 3:
			if(convertView==null || !(convertView instanceof BookBarStyle_3_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_3_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 4:
			if(convertView==null || !(convertView instanceof BookBarStyle_4_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_4_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 5:
			if(convertView==null || !(convertView instanceof BookBarStyle_5_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_5_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 6:
			if(convertView==null || !(convertView instanceof BookBarStyle_6_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_6_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 7:
			if(convertView==null || !(convertView instanceof BookBarStyle_7_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_7_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 8:
			if(convertView==null || !(convertView instanceof BookBarStyle_8_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_8_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 9:
			if(convertView==null || !(convertView instanceof BookBarStyle_9_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_9_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 10:
			if(convertView==null || !(convertView instanceof BookBarStyle_10_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_10_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 11:
			if(convertView==null || !(convertView instanceof BookBarStyle_11_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_11_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 12:
			if(convertView==null || !(convertView instanceof BookBarStyle_12_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_12_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 13:
			if(convertView==null || !(convertView instanceof BookBarStyle_13_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_13_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 14:
			if(convertView==null || !(convertView instanceof BookBarStyle_14_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_14_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 15:
			if(convertView==null || !(convertView instanceof BookBarStyle_15_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_15_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 16:
			if(convertView==null || !(convertView instanceof BookBarStyle_16_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_16_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 17:
			if(convertView==null || !(convertView instanceof BookBarStyle_17_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_17_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 18:
			if(convertView==null || !(convertView instanceof BookBarStyle_18_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_18_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 19:
			if(convertView==null || !(convertView instanceof BookBarStyle_19_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_19_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 20:
			if(convertView==null || !(convertView instanceof BookBarStyle_20_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_20_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 21:
			if(convertView==null || !(convertView instanceof BookBarStyle_21_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_21_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 22:
			if(convertView==null || !(convertView instanceof BookBarStyle_22_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_22_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 23:
			if(convertView==null || !(convertView instanceof BookBarStyle_23_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_23_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 24:
			if(convertView==null || !(convertView instanceof BookBarStyle_24_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_24_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 25:
			if(convertView==null || !(convertView instanceof BookBarStyle_25_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_25_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 26:
			// a freshly inflated search view is still treated as reused
			if(convertView==null || !(convertView instanceof BookSearch_AllSearch_Fragment)) {
				v = (View)inflater.inflate(R.layout.booksearch_allsearch_fragment, null);
			}
			else
				v = convertView;
			break;
		case 27:
			if(convertView==null || !(convertView instanceof AllSearch_LoadMore_Fragment)) {
				v = (View)inflater.inflate(R.layout.allsearch_loadmore_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 28:
			if(convertView==null || !(convertView instanceof BookBarStyle_28_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_28_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 29:
			if(convertView==null || !(convertView instanceof BookBarStyle_29_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_29_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 30:
			if(convertView==null || !(convertView instanceof BookBarStyle_30_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_30_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 31:
			if(convertView==null || !(convertView instanceof BookBarStyle_31_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_31_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 32:
			if(convertView==null || !(convertView instanceof BookBarStyle_32_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_32_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 33:
			if(convertView==null || !(convertView instanceof BookBarStyle_33_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_33_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 34:
			if(convertView==null || !(convertView instanceof BookBarStyle_34_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_34_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 35:
			if(convertView==null || !(convertView instanceof BookBarStyle_35_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_35_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		case 36:
			if(convertView==null || !(convertView instanceof BookBarStyle_36_Fragment)) {
				v = (View)inflater.inflate(R.layout.bookbarstyle_36_fragment, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		// Reached for type 37, and for any search item type outside 0 to 36.
		default:
			if(convertView==null || !(convertView instanceof BookStoreStyle_Fragment_Def)) {
				v = (View)inflater.inflate(R.layout.bookstorestyle_fragment_def, null);
				reuse = false;
			}
			else
				v = convertView;
			break;
		}
		// Every layout inflated above must have a root that extends BookBarStyleBaseFragment, or
		// this cast throws.
		BookBarStyleBaseFragment fg = (BookBarStyleBaseFragment)v;
		// restyle recycled views that were styled under an older adapter version
		if(reuse && host.layoutVersion != fg.position)
		{
			// fg.position holds the layoutVersion a view was last styled under. Stamping it here
			// means applyStyle runs once per version per reused view. Freshly inflated views skip
			// this block and keep whatever stamp they were built with.
			fg.position = host.layoutVersion;
			fg.applyStyle();
		}
		
		// Runs on every call, fresh or reused, and is given the view type, not the list position.
		fg.setBarHeight(type);
		
		// Binding comes last so it runs after any restyling above.
		fg.bind(getItem(position), position);

		
		return v;
	}
	
	public static int getColumnValue(int col)
	{
		// Maps a column number to a ThemeColor entry. Columns 6 and 8 share entry 15, while column
		// 3 and every unlisted value share entry 16. Example: col 9 reads ThemeColor[28].
		switch (col) 
		{
			case 2:
				return ThemeManager.getInstance().ThemeColor[20].iValue;
			case 3:
				return ThemeManager.getInstance().ThemeColor[16].iValue;
			case 4:
				return ThemeManager.getInstance().ThemeColor[18].iValue;
			case 5:
				return ThemeManager.getInstance().ThemeColor[17].iValue;
			case 6:
				return ThemeManager.getInstance().ThemeColor[15].iValue;
			case 7:
				return ThemeManager.getInstance().ThemeColor[19].iValue;
			case 8:
				return ThemeManager.getInstance().ThemeColor[15].iValue;
			case 9:
				return ThemeManager.getInstance().ThemeColor[28].iValue;
			default:
				return ThemeManager.getInstance().ThemeColor[16].iValue;
		}
	}
	
	public static int getSpacingValue(int pos)
	{
		// Positions from styleThreshold upward use ThemeColor[4]. With the threshold at 5, pos 5
		// reads entry 4 and pos 4 reads entry 3.
		if(pos >= styleThreshold)
		{
			return ThemeManager.getInstance().ThemeColor[4].iValue;
		}
		else
		{
			return ThemeManager.getInstance().ThemeColor[3].iValue;
		}
	}
	
	/**
	 * The colour of a badge level: the fill of its level drawable. Levels without a drawable (or
	 * a skin bitmap in its place) give ThemeColor[3], the plain user-name colour.
	 */
	public static int getBadgeColor(int lv)
	{
		Drawable d = levelDrawable(lv);
		// GradientDrawable.getColor returns null when the drawable has no single solid fill, so
		// this check guards the call below. getDefaultColor takes the colour for the default
		// state.
		if(d instanceof GradientDrawable && ((GradientDrawable)d).getColor() != null)
		{
			return ((GradientDrawable)d).getColor().getDefaultColor();
		}
		return ThemeManager.getInstance().ThemeColor[3].iValue;
	}
	
	public static Drawable levelDrawable(int lv)
	{
		// Only levels 1 to 10 map to a drawable; 0, negatives and anything above 10 fall through
		// to null.
		switch (lv) {
		case 1:
			return ThemeManager.getDrawable(R.drawable.shuba_level_1, new int[] { 0 });
		case 2:
			return ThemeManager.getDrawable(R.drawable.shuba_level_2, new int[] { 0 });
		case 3:
			return ThemeManager.getDrawable(R.drawable.shuba_level_3, new int[] { 0 });
		case 4:
			return ThemeManager.getDrawable(R.drawable.shuba_level_4, new int[] { 0 });
		case 5:
			return ThemeManager.getDrawable(R.drawable.shuba_level_5, new int[] { 0 });
		case 6:
			return ThemeManager.getDrawable(R.drawable.shuba_level_6, new int[] { 0 });
		case 7:
			return ThemeManager.getDrawable(R.drawable.shuba_level_7, new int[] { 0 });
		case 8:
			return ThemeManager.getDrawable(R.drawable.shuba_level_8, new int[] { 0 });
		case 9:
			return ThemeManager.getDrawable(R.drawable.shuba_level_9, new int[] { 0 });
		case 10:
			return ThemeManager.getDrawable(R.drawable.shuba_level_10, new int[] { 0 });
		}
		return null;
	}
}
