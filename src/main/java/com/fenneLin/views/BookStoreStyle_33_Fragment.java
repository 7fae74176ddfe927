/*
 * Shows a countdown for an event window that is stored as millisecond timestamps in the item's
 * title. bindData converts both ends and the current time to whole minutes, then picks one of
 * three labels: ended, time left until the end, or time left until the start. formatDuration turns
 * the remaining minutes into a day, hour and minute string. An empty title clears both views.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

/**
 * 活动倒计时
 */
public class BookStoreStyle_33_Fragment extends BookStoreStyleBaseFragment
{
    public BookStoreStyle_33_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_33_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_33_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private AutoNightTextView labelView;
    private AutoNightTextView timeView;

    @Override
    public void initViews()
    {
        labelView = (AutoNightTextView) findViewById(R.id.label_tv);
        // No click listener is registered here, so this style sets up no taps of its own.
        timeView = (AutoNightTextView) findViewById(R.id.time_tv);
    }

    @Override
    public void bindData(Object data, int position)
    {
        super.bindData(data, position);

        BookMeta.MBookStoreStyle info = (BookMeta.MBookStoreStyle) data;

        if (StringUtils.isNotEmpty(info.title))
        {
            // "start,end" or "end", in milliseconds
            String[] timeArr = info.title.split(",");
            // The current time is cut to whole minutes by integer division, so every comparison
            // ignores seconds. With a single value, start stays 0, so any time before end counts
            // as running.
            long now = System.currentTimeMillis() / 60000;
            long start = 0, end = 0;
            if (timeArr.length > 1)
            {
                // Long.parseLong throws NumberFormatException on a part that is not a number. Any
                // parts after the second are ignored.
                start = Long.parseLong(timeArr[0]) / 60000;
                end = Long.parseLong(timeArr[1]) / 60000;
            }
            else if (timeArr.length > 0)
            {
                end = Long.parseLong(timeArr[0]) / 60000;
            }
            // A time equal to end already counts as ended. For example, with start 900, end 1000
            // and now 940, the window is running and shows 60 minutes as 1小时.
            if (now >= end)
            {
                labelView.setText("活动已结束");
                timeView.setText("");
            }
            else if (now < end && now >= start)
            {
                labelView.setText("距离活动结束还有：");
                timeView.setText(formatDuration(end - now));
            }
            else
            {
                labelView.setText("距离活动开始还有：");
                timeView.setText(formatDuration(start - now));
            }
        }
        else
        {
            labelView.setText("");
            timeView.setText("");
        }
    }

    /**
     * Splits a minute count into days, hours and minutes, leaving out any part that is zero. For
     * example, 1501 gives 1天 with 61 left over, then 1小时 with 1 left, then 1分钟. 1440 gives only
     * 1天, and 0 gives an empty string.
     */
    private static String formatDuration(long duration)
    {
        String str = "";
        if (duration >= 24 * 60)
        {
            str += duration / (24 * 60) + "天";
            duration = duration % (24 * 60);
        }
        if (duration >= 60)
        {
            str += duration / (60) + "小时";
            duration = duration % (60);
        }
        if (duration > 0)
            str += duration + "分钟";
        return str;
    }

    @Override
    protected void applyDefaultPadding()
    {
        int hpad = DisplayUtils.dip2px(13);
        // The top padding is half of 12dp and the bottom padding is 0, while the sides get 13dp
        // each.
        int vpad = DisplayUtils.dip2px(12) / 2;
        setPadding(hpad, vpad, hpad, 0);
    }

    @Override
    public void applyTheme()
    {
        labelView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[12], ThemeManager.getInstance().ThemeTint[12]);
        super.applyTheme();
    }
}
