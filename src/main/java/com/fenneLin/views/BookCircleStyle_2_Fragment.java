/*
 * Shows expert book circles in a two-column grid, one page at a time, under a header view that
 * carries the title and a refresh control. initViews sizes the grid items from the screen width
 * and wires the refresh area and grid clicks. It then waits for the description-height probe to be
 * laid out before it requests the first page. Each response arrives in OnNewDataArrived, which
 * replaces the items list, moves or resets pageOffset and installs a fresh BookCircleAdapter. Grid
 * clicks read that same items list, so it must stay the list handed to the adapter.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.image.fetcher.ImageFetcher;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookCircleStyle_2_Fragment extends BookCircleStyleBaseFragment implements DataArrivalListener {
    /**
     * Holds the latest page. Each successful response replaces it whole, and the grid click
     * handler indexes it by the clicked position.
     */
    private ArrayList<BookCircleItem> items = new ArrayList<>();
    private View changeBatchView;
    private BookCircleStyle_3_Fragment headerView;
    private NoScrollGridView gridView;
    private TextView descHeightView;
    private int itemWidth, itemHeight;
    /**
     * pageOffset is the offset sent with the next request. titleHeight is the measured height of
     * the description probe and stays 0 until the probe has been laid out.
     */
    int pageOffset, titleHeight;
    /**
     * Set when a failed response triggers a retry and cleared on the next success, so a run of
     * failures retries at most once.
     */
    private boolean retriedAfterFailure;

    public BookCircleStyle_2_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookCircleStyle_2_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyle_2_Fragment(Context context) {
        super(context);
    }

    /**
     * Builds a new adapter for every page instead of updating the current one. The first flag is
     * not read.
     */
    private void setAdapterItems(List<BookCircleItem> newItems, boolean first) {
        BookCircleAdapter adapter = new BookCircleAdapter(getContext(), newItems);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean OnNewDataArrived(int dataSrc, int errCode, Object result, Object... extraObj) {
        // Only responses whose source is 571 are handled. Any other source is ignored but still
        // returns true.
        if (dataSrc == 571) {
            if (errCode == 0) {
                retriedAfterFailure = false;
                if (result != null) {
                    items = (ArrayList<BookCircleItem>) result;
                    if (items.size() > 0) {
                        // A full page of 6 moves the offset forward, so the next refresh fetches
                        // the following batch. A short or empty page wraps back to 0. Example:
                        // offsets 0 and 6 each return 6 items, offset 12 returns 4, so the next
                        // request starts at 0 again.
                        if(items.size() == 6) {
                            pageOffset += 6;
                        }else{
                            pageOffset = 0;
                        }
                    } else {
                        pageOffset = 0;
                    }
                    setAdapterItems(items, false);
                } else {
                    // A null result on success resets the offset and leaves the grid showing the
                    // previous page.
                    pageOffset = 0;
                }
            } else {// Failed
                // On failure the offset resets and page 0 is requested again, once per success.
                pageOffset = 0;
                if (!retriedAfterFailure) {
                    retriedAfterFailure = true;
                    loadPage(pageOffset);
                }
            }
        }
        return true;
    }

    @Override
    public void initViews() {
        // Two columns share the screen width minus 34dp of margins, and the picture height is
        // 1.8/3 of the width. Example: a 1080px screen at density 3 gives (1080 - 102) / 2 = 489px
        // wide and 293px high after truncation.
        itemWidth = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(34))/2;
        itemHeight = (int)(itemWidth*1.8/3.0);
        // The header is a style-3 view fed a hand-built item whose iShowRefresh flag makes its
        // refresh area visible.
        headerView = (BookCircleStyle_3_Fragment) findViewById(R.id.refresh_view);
        BookCircleItem item = new BookCircleItem();
        item.iTitle = "达人书友圈";
        item.iShowRefresh = true;
        headerView.bindData(item, 1);
        changeBatchView = findViewById(R.id.superbookcircle_ll);
        // A tap requests the batch at pageOffset, which the last response has already moved
        // forward, so each tap brings the next 6.
        changeBatchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(pageOffset);
            }
        });
        descHeightView = (TextView) findViewById(R.id.des_tv_height);
        gridView = (NoScrollGridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), OthersBookCircleActivity.class);
                intent.putExtra("userid", String.valueOf(items.get(position).iUserId));
                intent.putExtra("bookcircle_title", items.get(position).iTitle);
                intent.putExtra("id", items.get(position).iId);
                getContext().startActivity(intent);
            }
        });
        // post delays the first load until after layout, so titleHeight holds the probe's real
        // height. The adapter uses that height to give every description the same height.
        descHeightView.post(new Runnable() {
            public void run() {
                titleHeight = descHeightView.getHeight();
                loadPage(pageOffset);
            }
        });
    }

    @Override
    public void bindData(Object itemData, int sendbackid) {
        super.bindData(itemData, sendbackid);
    }

    @Override
    protected void applyDefaultPadding() {
        // Nothing to apply for this style.
    }

    /**
     * The parameter hides the field, and callers pass the current pageOffset. Results come back to
     * OnNewDataArrived through this listener.
     */
    public void loadPage(int pageOffset) {
        BookStoreDataHandler.getInstance().requestExpertCircle(pageOffset, this);
    }

    @Override
    public void applyLayout() {
        // Redraws the rows already shown so they pick up current styling.
        gridView.invalidateViews();
    }

    class BookCircleAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<BookCircleItem> items = new ArrayList<BookCircleItem>();

        BookCircleAdapter(Context context, List<BookCircleItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Sizing happens only when a row is inflated, so recycled rows keep the sizes set
                // then. The description height is forced only once the probe has been measured.
                convertView = inflater.inflate(R.layout.bookcircle_change, null);
                holder = new ViewHolder();
                holder.picView = (ImageView) convertView.findViewById(R.id.bookcircle_pic);
                holder.readCountView = (TextView) convertView.findViewById(R.id.readcount_tv);
                holder.descView = (AutoNightTextView) convertView.findViewById(R.id.des_tv);
                if(titleHeight > 0){
                    holder.descView.setHeight(titleHeight);
                }
                holder.picView.getLayoutParams().height = itemHeight;
                holder.picView.getLayoutParams().width = itemWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.readCountView.setText(items.get(position).iBookFriendsCount + "");
                holder.descView.setText(items.get(position).iDescription);
                holder.descView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
                // An empty image URL shows the default circle picture directly. Otherwise the
                // bookbar placeholder shows while the image loads, and the circle picture shows on
                // error.
                if (TextUtils.isEmpty(items.get(position).iImage)) {
                    ImageFetcher.with(context).loadResource(R.drawable.bookcircle_pic_def).into(holder.picView);
                } else {
                    ImageFetcher.with(context).load(items.get(position).iImage).placeholder(R.drawable.bookbar_pic_def).error(R.drawable.bookcircle_pic_def).into(holder.picView);
                }
            } catch (Exception e) {
            }
            return convertView;
        }

        class ViewHolder {
            ImageView picView;
            TextView readCountView;
            AutoNightTextView descView;
        }
    }
}
