/*
 * Refreshes views in place. RefreshHelper.refreshViews walks a view tree, sending list views to
 * refreshListView and calling refresh() on other views that implement Refreshable. refreshListView
 * increments a counter held by the owner of the matching adapter type and then invalidates the
 * rows, so they rebind. Lists are never searched for children; only non-list groups are recursed
 * into.
 */
package com.fenneLin.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.adapter.MultiLayoutAdapter;

public interface Refreshable {
   void refresh();

   public static class RefreshHelper {
      /**
       * Checks run list first, then group, then Refreshable. A ViewGroup that also implements
       * Refreshable is only walked, and its own refresh() is never called.
       */
      public static void refreshViews(View view) {
         if(view instanceof AbsListView) {
            refreshListView((AbsListView)view);
         } else if(view instanceof ViewGroup) {
            int childCount = ((ViewGroup)view).getChildCount();

            // The child count is read once. Each child gets the same checks as the top-level view,
            // with nested groups handled by recursion.
            for(int index = 0; index < childCount; ++index) {
               View child = ((ViewGroup)view).getChildAt(index);
               if(child instanceof AbsListView) {
                  refreshListView((AbsListView)child);
               } else if(child instanceof ViewGroup) {
                  refreshViews(child);
               } else if(child instanceof Refreshable) {
                  ((Refreshable)child).refresh();
               }
            }
         } else if(view instanceof Refreshable) {
            ((Refreshable)view).refresh();
         }

      }

      /**
       * Bumps the version counter the adapter's rows check, then redraws the rows. A null list, a null
       * adapter or an unmatched adapter type does nothing.
       */
      public static void refreshListView(AbsListView listView) {
         if(listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if(adapter != null) {
               // Each adapter type has its own counter on a different object: owner.contentTask,
               // itemAdapter.pendingPosition or host.layoutVersion.
               if(adapter instanceof MultiLayoutAdapter) {
                  ++((MultiLayoutAdapter)adapter).owner.contentTask;
                  listView.invalidateViews();
               } else if(adapter instanceof AdapterWrapper) {
                  ++((AdapterWrapper)adapter).itemAdapter.pendingPosition;
                  listView.invalidateViews();
               } else if(adapter instanceof HeaderViewListAdapter) {
                  // For a list with headers or footers, the wrapped adapter is checked. Only
                  // AdapterWrapper, BookStoreAdapter and BookBarAdapter are handled here; a
                  // wrapped MultiLayoutAdapter is left alone.
                  ListAdapter wrappedAdapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
                  if(wrappedAdapter instanceof AdapterWrapper) {
                     ++((AdapterWrapper)wrappedAdapter).itemAdapter.pendingPosition;
                     listView.invalidateViews();
                  } else if(wrappedAdapter instanceof BookStoreAdapter) {
                     ++((BookStoreAdapter)wrappedAdapter).host.layoutVersion;
                     listView.invalidateViews();
                  } else if(wrappedAdapter instanceof BookBarAdapter) {
                     ++((BookBarAdapter)wrappedAdapter).host.layoutVersion;
                     listView.invalidateViews();
                  }
               }
            }
         }

      }
   }
}
