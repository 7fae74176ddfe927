/*
 * Feeds a ListView with comment rows from an AdapterHost's shared item list, picking one of seven
 * layouts by each item's iStyle. Items are loaded with replaceItems or appendItems. getView keeps
 * a convert view only when it is the matching class and hands every view this adapter's click
 * listener. It reruns findViews on a reused view once per host layoutVersion, then binds the item.
 * The constructor bumps layoutVersion, so views set up under an earlier adapter on the same host
 * are refreshed when reused.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.bookshare.BookShareMeta.MBookBarCommentItem;
import com.fenneLin.views.BookBarCommentStyleBaseFragment;
import com.fenneLin.views.BookBarCommentStyle_0_Fragment;
import com.fenneLin.views.BookBarCommentStyle_1_Fragment;
import com.fenneLin.views.BookBarCommentStyle_2_Fragment;
import com.fenneLin.views.BookBarCommentStyle_3_Fragment;
import com.fenneLin.views.BookBarCommentStyle_4_Fragment;
import com.fenneLin.views.BookBarCommentStyle_5_Fragment;
import com.fenneLin.views.BookStoreStyle_Fragment_Def;
import com.person.reader.R;

import java.util.List;

public class BookBarCommentAdapter extends BaseAdapter {
	public AdapterHost host = null;
	private LayoutInflater inflater;
	BookBarCommentStyleBaseFragment.ItemClickListener itemClickListener;

	public BookBarCommentAdapter(AdapterHost host,
			BookBarCommentStyleBaseFragment.ItemClickListener mItemClickListener) {
		this.host = host;
		inflater = LayoutInflater.from(this.host.context);
		this.host.layoutVersion += 1;
		this.itemClickListener = mItemClickListener;
	}

	public void replaceItems(List<MBookBarCommentItem> bookBases) {
		// Clears first, so a null or empty argument empties the shared list.
		host.items.clear();
		if (bookBases != null && bookBases.size() > 0) {
			host.items.addAll(bookBases);
		}
	}

	public void appendItems(List<MBookBarCommentItem> bookBases,
			boolean updateEdge) {
		if (bookBases != null && bookBases.size() > 0) {
			// Items go in as given, with no change to their neighbours at the seam.
			host.items.addAll(bookBases);
		}
	}

	@Override
	public int getCount() {
		return host.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return host.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		MBookBarCommentItem item = (MBookBarCommentItem) getItem(position);
		// iStyle 6 and above map to 6, so 9 gives 6, which is served by the default layout. Any
		// element that is not an MBookBarCommentItem throws on the cast above.
		return item.iStyle < 6 ? item.iStyle : 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		int type = getItemViewType(position);
		View v = null;
		boolean reuse = true;
		switch (type) {
		case 0:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_0_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_0_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		case 1:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_1_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_1_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		case 2:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_2_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_2_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		case 3:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_3_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_3_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		case 4:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_4_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_4_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		case 5:
			if (convertView == null
					|| !(convertView instanceof BookBarCommentStyle_5_Fragment)) {
				v = (View) inflater.inflate(
						R.layout.bookbarcommentstyle_5_fragment, null);
				reuse = false;
			} else
				v = convertView;
			break;
		default:
			if (convertView == null
					|| !(convertView instanceof BookStoreStyle_Fragment_Def)) {
				v = (View) inflater.inflate(
						R.layout.bookstorestyle_fragment_def, null);
				reuse = false;
			} else
				v = convertView;
			break;
		}
		BookBarCommentStyleBaseFragment fg = (BookBarCommentStyleBaseFragment) v;
		// Set on every call, so a view recycled from another adapter reports clicks to this
		// adapter's listener.
		fg.setOnBarItemClickListener(itemClickListener);
		// restyle recycled views that were styled under an older adapter version
		if (reuse && host.layoutVersion != fg.selectedPosition) {
			// selectedPosition serves as the version stamp here; findViews reruns once per
			// layoutVersion for each reused view, while fresh inflations skip it.
			fg.selectedPosition = host.layoutVersion;
			fg.findViews();
		}

		fg.bindData(getItem(position), position);

		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only type 1 and the default type 6 are enabled; types 0 and 2 through 5 are not.
		switch (getItemViewType(position)) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
			return false;
		default:
			return true;
		}
	}
}
