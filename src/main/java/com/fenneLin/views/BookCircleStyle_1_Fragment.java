/*
 * A row that holds a non-scrolling list of book-store items. `initViews` asks
 * `BookStoreDataHandler` for free subject 17 and passes this row as the listener.
 * `OnNewDataArrived` accepts only message 437 with a non-null payload and hands the list to
 * `setListData`. `setListData` creates the `BookStoreAdapter` on first delivery and replaces its
 * items on later ones. `bindData` ignores the row item, so the contents come only from that
 * request.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookCircleStyle_1_Fragment extends BookCircleStyleBaseFragment
        implements DataArrivalListener {
    private InnerNotScrollListView listView;
    private BookStoreAdapter adapter;

    public BookCircleStyle_1_Fragment(Context context) {
        super(context);
    }

    public BookCircleStyle_1_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyle_1_Fragment(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setListData(List<BookMeta.MBookStoreStyle> list) {
        // The adapter is taken from the list view, so a second delivery reuses it instead of
        // creating a new one.
        adapter = (BookStoreAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new BookStoreAdapter(new AdapterHost(getContext(), list));
            listView.setAdapter(adapter);
        } else {
            adapter.replaceItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean OnNewDataArrived(int what, int arg1, Object obj,
            Object... extra) {
        // Other message codes and null payloads are ignored, and the method returns true in every
        // case.
        if (what == 437 && obj != null) {
            try {
                // The cast checks only for `ArrayList`, not the element type. A payload that is
                // not an `ArrayList` is swallowed by the catch below.
                ArrayList<BookMeta.MBookStoreStyle> list = (ArrayList<BookMeta.MBookStoreStyle>) obj;
                setListData(list);
            } catch (Exception e) {

            }

        }
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = (InnerNotScrollListView) findViewById(R.id.listView);
        // The request goes out every time the row is inflated; the result arrives later through
        // `OnNewDataArrived`.
        BookStoreDataHandler.getInstance().getFreeSubject(17L, this);
    }

    @Override
    public void bindData(Object item, int position) {
    }

    @Override
    protected void applyDefaultPadding() {
    }

    @Override
    public void applyLayout() {
        // Instead of padding, `applyLayout` redraws the rows the list is currently showing.
        listView.invalidateViews();
    }
}
