/*
 * Feeds a list view with BookMeta.MBookStoreStyle rows held in a host-shared items list, mapping
 * each item's styleType to one of 61 view types and a matching row class and layout. replaceItems
 * and appendItems fill the list, with appendItems adjusting positionType across the join when
 * autoLoad is set. getView reuses or inflates the row through inflateStyleView, then sets the
 * group id, any saved state, a theme refresh for recycled rows whose displayIndex lags
 * host.layoutVersion, the click listener and the style type, and binds the item last.
 * getStyleType, inflateStyleView and isSelectableStyle are static and read no adapter state.
 */
package com.fenneLin.adapter;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_0_Fragment;
import com.fenneLin.views.BookStoreStyle_10_Fragment;
import com.fenneLin.views.BookStoreStyle_11_Fragment;
import com.fenneLin.views.BookStoreStyle_12_Fragment;
import com.fenneLin.views.BookStoreStyle_13_Fragment;
import com.fenneLin.views.BookStoreStyle_14_Fragment;
import com.fenneLin.views.BookStoreStyle_15_Fragment;
import com.fenneLin.views.BookStoreStyle_16_Fragment;
import com.fenneLin.views.BookStoreStyle_17_Fragment;
import com.fenneLin.views.BookStoreStyle_18_Fragment;
import com.fenneLin.views.BookStoreStyle_1_Fragment;
import com.fenneLin.views.BookStoreStyle_24_Fragment;
import com.fenneLin.views.BookStoreStyle_25_Fragment;
import com.fenneLin.views.BookStoreStyle_26_Fragment;
import com.fenneLin.views.BookStoreStyle_27_Fragment;
import com.fenneLin.views.BookStoreStyle_28_Fragment;
import com.fenneLin.views.BookStoreStyle_29_Fragment;
import com.fenneLin.views.BookStoreStyle_2_Fragment;
import com.fenneLin.views.BookStoreStyle_30_Fragment;
import com.fenneLin.views.BookStoreStyle_31_Fragment;
import com.fenneLin.views.BookStoreStyle_33_Fragment;
import com.fenneLin.views.BookStoreStyle_35_Fragment;
import com.fenneLin.views.BookStoreStyle_36_Fragment;
import com.fenneLin.views.BookStoreStyle_38_Fragment;
import com.fenneLin.views.BookStoreStyle_39_Fragment;
import com.fenneLin.views.BookStoreStyle_3_Fragment;
import com.fenneLin.views.BookStoreStyle_40_Fragment;
import com.fenneLin.views.BookStoreStyle_41_Fragment;
import com.fenneLin.views.BookStoreStyle_42_Fragment;
import com.fenneLin.views.BookStoreStyle_44_Fragment;
import com.fenneLin.views.BookStoreStyle_45_Fragment;
import com.fenneLin.views.BookStoreStyle_46_Fragment;
import com.fenneLin.views.BookStoreStyle_47_Fragment;
import com.fenneLin.views.BookStoreStyle_48_Fragment;
import com.fenneLin.views.BookStoreStyle_49_Fragment;
import com.fenneLin.views.BookStoreStyle_4_Fragment;
import com.fenneLin.views.BookStoreStyle_50_Fragment;
import com.fenneLin.views.BookStoreStyle_51_Fragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.BookStoreStyle_53_Fragment;
import com.fenneLin.views.BookStoreStyle_54_Fragment;
import com.fenneLin.views.BookStoreStyle_55_Fragment;
import com.fenneLin.views.BookStoreStyle_56_Fragment;
import com.fenneLin.views.BookStoreStyle_57_Fragment;
import com.fenneLin.views.BookStoreStyle_58_Fragment;
import com.fenneLin.views.BookStoreStyle_59_Fragment;
import com.fenneLin.views.BookStoreStyle_5_Fragment;
import com.fenneLin.views.BookStoreStyle_6_Fragment;
import com.fenneLin.views.BookStoreStyle_7_Fragment;
import com.fenneLin.views.BookStoreStyle_8_Fragment;
import com.fenneLin.views.BookStoreStyle_9_Fragment;
import com.fenneLin.views.BookStoreStyle_Fragment_Def;
import com.fenneLin.views.BookStoreStyle_Fragment_NormalBook;
import com.fenneLin.views.BookStoreStyle_Max_Fragment;
import com.person.reader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreAdapter extends BaseAdapter {
	/**
	 * Holder passed in by the caller; the items list and layoutVersion live there, so anything
	 * else holding the same host sees every change made here.
	 */
	public AdapterHost host = null;
	/**
	 * Group id stamped on each row in getView; stays Integer.MAX_VALUE unless set through the
	 * two-argument constructor or setGroupId.
	 */
	private int groupId = Integer.MAX_VALUE;
    protected LayoutInflater inflater;
    /**
     * Per-view-type state; when an entry exists for a row's type, getView passes it to
     * restoreState before binding.
     */
    private Map<Integer, Object> fragmentStates;
    private BookStoreStyleBaseFragment.OnFragmentClickListener clickListener;

    public BookStoreAdapter(AdapterHost h) {
    	host = h;
        inflater = LayoutInflater.from(host.context);
        // Each new adapter bumps the shared layout version, so recycled views stamped under an
        // earlier adapter get applyTheme again in getView.
        host.layoutVersion++;
        fragmentStates = new HashMap<Integer, Object>();
    }
    
    /**
     * Same as the one-argument constructor but also sets the group id that getView gives every
     * row.
     */
    public BookStoreAdapter(AdapterHost h, int nGrpId) {
    	host = h;
        inflater = LayoutInflater.from(host.context);
        host.layoutVersion++;
        groupId = nGrpId;
        fragmentStates = new HashMap<Integer, Object>();
    }

    /**
     * Discards every current item before copying, so null or empty input leaves the adapter empty;
     * positionType values are kept as given, unlike appendItems with autoLoad. Neither method
     * calls notifyDataSetChanged.
     */
    public void replaceItems(List<BookMeta.MBookStoreStyle> items)
	{
		host.items.clear();
		if (null != items && items.size() > 0)
		{
			host.items.addAll(items);
		}
	}
	
	public void appendItems(List<BookMeta.MBookStoreStyle> items, boolean autoLoad)
	{
		// Null or empty input is a no-op. When autoLoad is false or the adapter is empty, items
		// are appended with their positionType unchanged.
		if (null != items && items.size() > 0)
		{
			// clear the group edge between the current last item and the first new item
			if (autoLoad && getCount() > 0)
			{
				BookMeta.MBookStoreStyle s = (BookMeta.MBookStoreStyle) getItem(getCount()-1);
				// Only standalone items are touched. For example, a last item with positionType 1 or
				// 2 becomes 0, while one with -1 or 0 keeps its value.
				if (s.standalone && (s.positionType == 1 || s.positionType == 2))
				{
					s.positionType = 0;
				}

				// The first new item is changed inside the caller's list before it is added, so
				// the caller sees the new positionType too; -1 or 2 become 0, 1 stays.
				s = items.get(0);
				if (s.standalone && (s.positionType == -1 || s.positionType == 2))
				{
					items.get(0).positionType = 0;
				}
			}
			
			// Items are added after the edge fix-ups, so the getCount()-1 lookup above still saw
			// the old last item rather than a new one.
			host.items.addAll(items);
		}
	}
	
	/**
	 * Only rows bound after this call get the new id, since getView applies groupId on each call.
	 */
	public void setGroupId(int nGrpId)
	{
		groupId = nGrpId;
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
	
	public static int getStyleType(BookMeta.MBookStoreStyle s)
	{
		// Every styleType of 60 and above collapses into type 60, which must stay below
		// getViewTypeCount of 61; styleType is expected to be non-negative.
		if (s.styleType < 60)
			return s.styleType;
		// For example styleType 72 gives 60, which has no case in inflateStyleView and so gets the
		// default layout.
		return 60;
	}
	
	/**
	 * True for types that getStyleType passes through unchanged and false for 60 and above; types
	 * such as 19 count as valid here even though inflateStyleView gives them the default layout.
	 */
	public static boolean isValidStyle(int nType)
	{
		return nType < 60;
	}

	@Override
	public int getViewTypeCount() {
		// One more than the catch-all type 60 so every value from getStyleType is in range; the
		// list view needs each view type below this count.
		return 61;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Casts each item to MBookStoreStyle, so host.items must hold only that type while this
		// adapter is in use.
		BookMeta.MBookStoreStyle s = (BookMeta.MBookStoreStyle) getItem(position);
		int stype = getStyleType(s);
		return stype;
	}

	@Override
	public boolean isEnabled(int position) {
		// Enablement depends on the view type alone, except type 9, which also reads the item's
		// fields.
		return isSelectableStyle(getItemViewType(position), (BookMeta.MBookStoreStyle)getItem(position));
	}
	
	/**
	 * Returns v as is when it is already the row class for nType, otherwise inflates a fresh
	 * layout with no parent; getView learns which happened by comparing the result with
	 * convertView. Types 19 to 23, 32, 37 and 60 have no case and share the default layout. Each
	 * layout root must extend BookStoreStyleBaseFragment for the cast in getView.
	 */
	public static View inflateStyleView(LayoutInflater inflater, int nType, View v)
	{
		switch(nType)
		{
		case 0:
		{
			if (null == v || !(v instanceof BookStoreStyle_0_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_0_fragment, null);			
		}
		break;
		case 1:
		{
			if (null == v || !(v instanceof BookStoreStyle_1_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_1_fragment, null);			
		}
		break;
		case 2:
		{
			if (null == v || !(v instanceof BookStoreStyle_2_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_2_fragment, null);
		}
		break;
		case 3:
		{
			if (null == v || !(v instanceof BookStoreStyle_3_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_3_fragment, null);			
		}
		break;
		case 4:
		{
			if (null == v || !(v instanceof BookStoreStyle_4_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_4_fragment, null);			
		}
		break;
		case 5:
		{
			if (null == v || !(v instanceof BookStoreStyle_5_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_5_fragment, null);
		}
		break;
		case 6:
		{
			if (null == v || !(v instanceof BookStoreStyle_6_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_6_fragment, null);			
		}
		break;
		case 7:
		{
			if (null == v || !(v instanceof BookStoreStyle_7_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_7_fragment, null);
		}
		break;
		case 8:
		{
			if (null == v || !(v instanceof BookStoreStyle_8_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_8_fragment, null);			
		}
		break;
		case 9:
		{
			if (null == v || !(v instanceof BookStoreStyle_9_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_9_fragment, null);
		}
		break;
		case 10:
		{
			if (null == v || !(v instanceof BookStoreStyle_10_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_10_fragment, null);			
		}
		break;
		case 11:
		{
			if (null == v || !(v instanceof BookStoreStyle_11_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_11_fragment, null);			
		}
		break;
		case 12:
		{
			if (null == v || !(v instanceof BookStoreStyle_12_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_12_fragment, null);
		}
		break;
		case 13:
		{
			if (null == v || !(v instanceof BookStoreStyle_13_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_13_fragment, null);			
		}
		break;
		case 14:
		{
			if (null == v || !(v instanceof BookStoreStyle_14_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_14_fragment, null);			
		}
		break;
		case 15:
		{
			if (null == v || !(v instanceof BookStoreStyle_15_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_15_fragment, null);
		}
		break;
		case 16:
		{
			if (null == v || !(v instanceof BookStoreStyle_16_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_16_fragment, null);			
		}
		break;
		case 17:
		{
			if (null == v || !(v instanceof BookStoreStyle_17_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_17_fragment, null);
		}
		break;
		case 18:
		{
			if (null == v || !(v instanceof BookStoreStyle_18_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_18_fragment, null);			
		}
		break;
		case 24:
		{
			if (null == v || !(v instanceof BookStoreStyle_24_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_24_fragment, null);
		}
		break;
		case 25:
		{
			if (null == v || !(v instanceof BookStoreStyle_25_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_25_fragment, null);
		}
		break;
		case 26:
		{
			if (null == v || !(v instanceof BookStoreStyle_26_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_26_fragment, null);			
		}
		break;
		case 27:
		{
			if (null == v || !(v instanceof BookStoreStyle_27_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_27_fragment, null);
		}
		break;
		case 28:
		{
			if (null == v || !(v instanceof BookStoreStyle_28_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_28_fragment, null);			
		}
		break;
		case 29:
		{
			if (null == v || !(v instanceof BookStoreStyle_29_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_29_fragment, null);
		}
		break;
		case 30:
		{
			if (null == v || !(v instanceof BookStoreStyle_30_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_30_fragment, null);			
		}
		break;
		case 31:
		{
			if (null == v || !(v instanceof BookStoreStyle_31_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_31_fragment, null);
		}
		break;
		case 33:
		{
			if (null == v || !(v instanceof BookStoreStyle_33_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_33_fragment, null);
		}
		break;
		// Type 34 uses the NormalBook row class and layout rather than a numbered one.
		case 34:
		{
			if (null == v || !(v instanceof BookStoreStyle_Fragment_NormalBook))
				v = inflater.inflate(R.layout.bookstorestyle_fragment_normalbook, null);
		}
		break;
		case 35:
		{
			if (null == v || !(v instanceof BookStoreStyle_35_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_35_fragment, null);			
		}
		break;
		case 36:
		{
			if (null == v || !(v instanceof BookStoreStyle_36_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_36_fragment, null);			
		}
		break;
		case 38:
		{
			if (null == v || !(v instanceof BookStoreStyle_38_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_38_fragment, null);			
		}
		break;
		case 39:
		{
			if (null == v || !(v instanceof BookStoreStyle_39_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_39_fragment, null);			
		}
		break;
		case 40:
		{
			if (null == v || !(v instanceof BookStoreStyle_40_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_40_fragment, null);			
		}
		break;
		case 41:
		{
			if (null == v || !(v instanceof BookStoreStyle_41_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_41_fragment, null);			
		}
		break;
		case 42:
		{
			if (null == v || !(v instanceof BookStoreStyle_42_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_42_fragment, null);			
		}
		break;
		// Type 43 uses the Max row class and layout.
		case 43:
		{
			if (null == v || !(v instanceof BookStoreStyle_Max_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_max_fragment, null);			
		}
		break;
		case 44:
		{
			if (null == v || !(v instanceof BookStoreStyle_44_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_44_fragment, null);			
		}
		break;
		case 45:
		{
			if (null == v || !(v instanceof BookStoreStyle_45_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_45_fragment, null);			
		}
		break;
		case 46:
		{
			if (null == v || !(v instanceof BookStoreStyle_46_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_46_fragment, null);			
		}
		break;
		case 47:
		{
			if (null == v || !(v instanceof BookStoreStyle_47_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_47_fragment, null);			
		}
		break;
		case 48:
		{
			if (null == v || !(v instanceof BookStoreStyle_48_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_48_fragment, null);			
		}
		break;
		case 49:
		{
			if (null == v || !(v instanceof BookStoreStyle_49_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_49_fragment, null);			
		}
		break;
		case 50:
		{
			if (null == v || !(v instanceof BookStoreStyle_50_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_50_fragment, null);
		}
		break;
		case 51:
		{
			// The slide-in below runs only when a new view is inflated, so a recycled style 51 row
			// appears without animation.
			if (null == v || !(v instanceof BookStoreStyle_51_Fragment))
			{
				v = inflater.inflate(R.layout.bookstorestyle_51_fragment, null);
				// slide the new view in from the left
				v.setTranslationX(-DisplayUtils.dip2px(400.0F));
				// Starts 400 dip to the left, converted through DisplayUtils.dip2px, and moves to
				// 0 over 500 ms.
				ObjectAnimator.ofFloat(v, "translationX", -DisplayUtils.dip2px(400.0F), 0).setDuration(500).start();
			}
		}
		break;
		case 52:
		{
			if (null == v || !(v instanceof BookStoreStyle_52_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_52_fragment, null);			
		}
		break;
		case 53:
		{
			if (null == v || !(v instanceof BookStoreStyle_53_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_53_fragment, null);			
		}
		break;
		case 54:
		{
			if (null == v || !(v instanceof BookStoreStyle_54_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_54_fragment, null);			
		}
		break;
		case 55:
		{
			if (null == v || !(v instanceof BookStoreStyle_55_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_55_fragment, null);			
		}
		break;
		case 56:
		{
			if (null == v || !(v instanceof BookStoreStyle_56_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_56_fragment, null);			
		}
		break;
		case 57:
		{
			if (null == v || !(v instanceof BookStoreStyle_57_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_57_fragment, null);			
		}
		break;
		case 58:
		{
			if (null == v || !(v instanceof BookStoreStyle_58_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_58_fragment, null);			
		}
		break;
		case 59:
		{
			if (null == v || !(v instanceof BookStoreStyle_59_Fragment))
				v = inflater.inflate(R.layout.bookstorestyle_59_fragment, null);			
		}
		break;
		// Reached by 60 and by each unlisted type below it; a recycled row of another class is
		// replaced here too.
		default:
			if (null == v || !(v instanceof BookStoreStyle_Fragment_Def))
				v = inflater.inflate(R.layout.bookstorestyle_fragment_def, null);
		break;
		}

		return v;
	}
	
	/**
	 * Returns false for the listed types, so those rows take no clicks; type 9 is disabled only
	 * when displayMode is 5 and contentType is 30, e.g. displayMode 5 with contentType 31 stays
	 * enabled. Every other type, 60 included, returns true.
	 */
	public static boolean isSelectableStyle(int nType, BookMeta.MBookStoreStyle s)
	{
		switch (nType)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 18:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 33:
		case 36:
		case 38:
		case 40:
		case 42:
		case 43:
		case 45:
		case 50:
		case 52:
		case 53:
		case 54:
		case 58:
			return false;
		// s is read only for type 9, so it must not be null when nType is 9 or the field reads
		// throw.
		case 9:
			if (s.displayMode == 5 && s.contentType == 30)
				return false;
			break;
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
		BookStoreStyleBaseFragment sf = (BookStoreStyleBaseFragment) v;
		// Group id and saved state are set before applyTheme and bindItem, so both run with them
		// in place.
		sf.setGroupId(groupId);
		Object outState = fragmentStates.get(type);
		if (null != outState)
		{
			sf.restoreState(outState);
		}
		// a recycled view built for an older layout version is re-laid out
		if (bFirst)
		{
			if (host.layoutVersion != sf.displayIndex)
			{
				// Stamping displayIndex means the next reuse under the same version skips
				// applyTheme; e.g. if host.layoutVersion is 3 and a reused row carries 2,
				// applyTheme runs once and the row is stamped 3.
				sf.displayIndex = host.layoutVersion;
				sf.applyTheme();		
			}
		}
		// Set on every bind, so a recycled row always carries this adapter's current listener
		// rather than one from an earlier adapter.
		sf.setOnFragmentClickListener(clickListener);
		sf.setStyleType(type);
		// Binding comes last so the row already has its style type, group and theme; the position
		// is passed along with the item.
		sf.bindItem(getItem(position), position);
		return v;
	}

}
