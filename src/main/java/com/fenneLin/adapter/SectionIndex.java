/*
 * Declares section count, per-section titles and item count for sectioned lists.
 */
package com.fenneLin.adapter;

public abstract interface SectionIndex {
    int getSectionCount();

    String getSectionTitle(int position);

    int getItemCount();
}
