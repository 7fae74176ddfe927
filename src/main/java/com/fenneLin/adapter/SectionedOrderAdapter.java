/*
 * Shows ordered books under month headers. The constructor wraps the data in an inner item
 * adapter, derives section titles and counts from orderDate, and hands them to the sectioned base
 * through setSections. notifyDataSetChanged recomputes them before refreshing. Each row is bound
 * through a holder from the inner adapter. That holder draws its own inline header and dividers
 * from the outer adapter's section lookups, so sections must be set before rows are bound.
 */
package com.fenneLin.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Groups ordered books into sections by the month of orderDate.
 */
public class SectionedOrderAdapter extends SectionedListAdapter {

    /**
     * The base gets no adapter at first. itemAdapter must exist before rebuildSections reads its
     * data, and sections are computed before the item adapter is installed.
     */
    public SectionedOrderAdapter(Context context, List<BookMeta.MBookSimpleInfo> data) {
        super(null, R.layout.orderbook_listitem);
        this.itemAdapter = new OrderBookItemAdapter(context, data);
        rebuildSections();
        setItemAdapter(this.itemAdapter);
    }

    private OrderBookItemAdapter itemAdapter;

    /**
     * Sections are runs of equal yyyy-MM values in list order, so a month that reappears after
     * another starts a new section. Months A, A, B, A give titles A, B, A and counts 2, 1, 1.
     */
    public void rebuildSections() {

        // With null data the previous sections are left in place.
        if (itemAdapter.data != null) {

            ArrayList<String> curSectionTitleList = new ArrayList<String>();
            ArrayList<Integer> curSectionCountList = new ArrayList<Integer>();
            // 临时变量
            String monthobj = null;
            int count = 0;
            for (int i = 0, len = itemAdapter.data.size(); i < len; ++i) {
                BookMeta.MBookSimpleInfo item = (BookMeta.MBookSimpleInfo) itemAdapter.data.get(i);
                long stamp = item.orderDate;
                String currentDate = DateFormat.format("yyyy-MM", new Date(stamp)).toString();
                // The first item opens the first section, then falls through and is counted by the
                // equals branch below.
                if (monthobj == null) {
                    monthobj = currentDate;
                    curSectionTitleList.add(monthobj);
                }
                if (currentDate.equals(monthobj)) {
                    count++;
                } else {
                    monthobj = currentDate;
                    curSectionCountList.add(count);
                    curSectionTitleList.add(monthobj);
                    count = 1;
                }
            }
            // The last section's count is only stored after the loop. With an empty list this
            // gives one section with count 0 and a null title, since toArray leaves the one-slot
            // array's only entry null.
            curSectionCountList.add(count);
            int len = curSectionCountList.size();
            String[] curSectionTitles = curSectionTitleList.toArray(new String[len]);
            int[] curSectionCounts = new int[len];
            for (int i = 0; i < len; i++) {
                curSectionCounts[i] = curSectionCountList.get(i);
            }
            setSections(curSectionTitles, curSectionCounts);
        }
    }

    /**
     * Themes the header view passed in and titles it with the section that contains position.
     */
    @Override
    public void bindSectionHeader(View convertView, View header, int position, int flags) {

        AutoNightTextView header_text = (AutoNightTextView) header.findViewById(R.id.header_text);
        header_text.setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);
        AutoNightImageView header_bg = (AutoNightImageView) header.findViewById(R.id.header_bg);
        header_bg.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_history_section, new int[]{}));

        int section = getSectionForPosition(position);
        header_text.setText((String) getSections()[section]);
    }

    /**
     * Sections are rebuilt first so the base refresh works from counts that match the changed
     * data.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildSections();
        super.notifyDataSetChanged();
    }

    /**
     * Serves two roles. The instance made in the constructor holds the data, while each
     * createHolder call returns a fresh instance holding one row's views. bindData works only on
     * such a holder.
     */
    class OrderBookItemAdapter extends BaseItemAdapter {

        public OrderBookItemAdapter() {
            super(null, null);
        }

        public OrderBookItemAdapter(Context context, List<BookMeta.MBookSimpleInfo> data) {
            super(context, data);
        }

        /**
         * Set only on holders from createHolder; on the data-holding instance they stay null.
         */
        private TextView nameText;
        private TextView authorText;
        private TextView timestampText;
        private TextView storeText;
        private AutoNightTextView headerText;
        private AutoNightImageView headerBg;
        private View headerContainer;
        private View divider;
        private View bottomBlank;
        private View container;
        private View dividerTop;
        private View dividerBottom;

        /**
         * Runs on every bind, so a reused row gets its drawables from ThemeManager at bind time.
         * It also replaces the listselector background createHolder gave container.
         */
        private void bindBackgrounds() {
            divider.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.card_divider, new int[]{}));
            dividerTop.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.section_divider, new int[]{}));
            dividerBottom.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.section_divider, new int[]{}));
            container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.section_item_bg, new int[]{}));
        }

        /**
         * Looks up each view of the row once and applies theme colours; bindData must be called on
         * the returned holder.
         */
        @Override
        public BaseItemAdapter createHolder(View view, int index) {
            OrderBookItemAdapter holder = new OrderBookItemAdapter();
            holder.nameText = (TextView) view.findViewById(R.id.bookname_tv);
            holder.nameText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
            holder.authorText = (TextView) view.findViewById(R.id.bookauthor_tv);
            holder.authorText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
            holder.timestampText = (TextView) view.findViewById(R.id.timestamp_tv);
            holder.timestampText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
            holder.storeText = (TextView) view.findViewById(R.id.bookstore_tv);
            holder.storeText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);

            holder.headerContainer = (View) view.findViewById(R.id.header_container);
            holder.headerText = (AutoNightTextView) view.findViewById(R.id.header_text);
            holder.headerText.setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);
            holder.headerBg = (AutoNightImageView) view.findViewById(R.id.header_bg);
            holder.headerBg.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_history_section, new int[]{}));
            holder.divider = view.findViewById(R.id.divider);
            holder.bottomBlank = view.findViewById(R.id.bottom_blank);
            holder.container = view.findViewById(R.id.container_layout);
            holder.container.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));

            holder.dividerTop = view.findViewById(R.id.divider_rect_top);
            holder.dividerBottom = view.findViewById(R.id.divider_rect_bottom);
            return holder;
        }


        @Override
        public void bindData(int position, Object object) {

            bindBackgrounds();
            BookMeta.MBookSimpleInfo item = (BookMeta.MBookSimpleInfo) object;
            nameText.setText(item.bookName);
            // Type 1 shows the author. Other types show the remaining days, or the expired text
            // when days are 0 or fewer.
            if (item.type == 1) {
                authorText.setText(item.author);
            } else {
                if (item.remainingDays > 0) {
                    authorText.setText("剩余" + item.remainingDays + "天");
                } else {
                    authorText.setText("已过期");
                }
            }
            // Formats orderDate as year-month-day for the timestamp line.
            Time time = new Time();
            time.set(item.orderDate);
            String timestr = time.format("%Y-%m-%d");
            timestampText.setText("订购时间: " + timestr);
            updateDividers(position);
        }

        /**
         * The first row of a section shows the inline header and the top section divider. The last
         * row of a section, or of the whole list, shows the bottom blank and bottom divider
         * instead of the card divider.
         */
        private void updateDividers(int position) {
            final int itemType = SectionedOrderAdapter.this.getSectionForPosition(position);
            if (SectionedOrderAdapter.this.getPositionForSection(itemType) == position) {
                String title = SectionedOrderAdapter.this.getSectionLabel(itemType);
                headerText.setText(title);
                headerContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                dividerTop.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                dividerTop.setVisibility(View.GONE);
            }
            // Resets divider after the header branch, so only the end-of-section checks below
            // decide it.
            divider.setVisibility(View.VISIBLE);
            // The last row closes its section without looking up position + 1, which would be past
            // the end.
            if (position == SectionedOrderAdapter.this.getCount() - 1) {
                bottomBlank.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                dividerBottom.setVisibility(View.VISIBLE);
            } else {

                int _nextType = SectionedOrderAdapter.this.getSectionForPosition(position + 1);
                // If position + 1 is in the next section, this row ends its section. For example,
                // a row in section 0 followed by a row in section 1 gets the bottom divider and
                // blank.
                if (_nextType == itemType + 1) {
                    bottomBlank.setVisibility(View.VISIBLE);
                    dividerBottom.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                } else {
                    bottomBlank.setVisibility(View.GONE);
                    dividerBottom.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
