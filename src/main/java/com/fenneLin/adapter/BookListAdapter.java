/*
 * Feeds a list view from the host's items and context. Plain book entries get a name-and-intro
 * row. Any other entry, such as a three-book group built by groupBooks, gets a cover-only row.
 * getView reads only the host's items, so grouped rows appear only if that list holds groupBooks
 * output.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.views.ListBookItem_CoverOnly;
import com.fenneLin.views.ListBookItem_Name_Intro;
import com.fenneLin.views.MBaseListBookItemAbstract;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
    public AdapterHost owner = null;
    private LayoutInflater inflater;

    public BookListAdapter(AdapterHost owner) {
        this.owner = owner;
        this.inflater = LayoutInflater.from(this.owner.context);
    }

    /**
     * The first three books stay single and the next three become one sublist. After that, every
     * run of nine singles is followed by another sublist of three. Ten books give
     * b0,b1,b2,[b3,b4,b5],b6..b9, and lists under six come back unchanged. The sublists are views
     * backed by the input list.
     */
    public static List<?> groupBooks(List<BookMeta.MBookSimpleInfo> books) {
        int size = books.size();
        if (size >= 6) {
            List grouped = new ArrayList<Object>(size);

            int i = 0;
            int next = 6;
            // Stops once a full group no longer fits; leftovers are appended singly by the loop
            // below.
            while (i < size && next <= size) {
                for (; i < next - 3; i++)
                    grouped.add(books.get(i));

                List row = books.subList(next - 3, next);
                grouped.add(row);

                i = next;
                next += 12;
            }

            for (; i < size; i++)
                grouped.add(books.get(i));

            books = grouped;
        }

        return books;
    }

    @Override
    public int getCount() {
        return owner.items != null ? owner.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return owner.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // A single book gets type 0; anything else, such as a sublist row, gets type 1.
        int type = (obj instanceof BookMeta.MBookSimpleInfo) ? 0 : 1;
        MBaseListBookItemAbstract container;
        switch (type) {
            case 0: {
                // A recycled view is reused only if it is already the needed row class; otherwise
                // a fresh row is inflated or constructed.
                container = (!(convertView instanceof ListBookItem_Name_Intro)) ? (MBaseListBookItemAbstract) inflater
                        .inflate(R.layout.list_bookitem_name_intro, parent, false) : (ListBookItem_Name_Intro) convertView;
                break;
            }

            case 1: {
                container = (!(convertView instanceof ListBookItem_CoverOnly)) ? new ListBookItem_CoverOnly(owner.context)
                        : (ListBookItem_CoverOnly) convertView;
                break;
            }
            default:
                container = null;
                break;
        }

        container.bindData(position, obj);
        return container;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
