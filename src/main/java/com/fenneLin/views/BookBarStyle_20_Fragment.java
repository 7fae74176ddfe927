/*
 * Binds one event-style item into a list row with a title, a prefixed theme line, an award line,
 * the time remaining and a header picture. The picture is loaded from the item's first picture URL
 * or replaced by a default drawable. initViews looks up the child views, bind fills them from the
 * item, and applyStyle colours them from ThemeManager. initViews and applyStyle call the base
 * class last, while bind calls it first.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;
import java.util.Map;

public class BookBarStyle_20_Fragment extends BookBarStyleBaseFragment
{
    public BookBarStyle_20_Fragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BookBarStyle_20_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookBarStyle_20_Fragment(Context context)
    {
        super(context);
    }

    AutoNightTextView titleView;
    AutoNightTextView awardView;
    AutoNightTextView activityTitleView;
    AutoNightImageView headerImage;
    AutoNightTextView remainTimeView;

    @SuppressWarnings("deprecation")
    @Override
    public void initViews()
    {
        // bind and applyStyle use these fields without null checks, so initViews has to have run
        // before either of them.
        titleView = (AutoNightTextView) findViewById(R.id.title_tv);
        activityTitleView = (AutoNightTextView) findViewById(R.id.title_atntv);
        awardView = (AutoNightTextView) findViewById(R.id.award_tv);
        headerImage = (AutoNightImageView) findViewById(R.id.header_atnimv);
        remainTimeView=(AutoNightTextView) findViewById(R.id.time_remain_atntv);
        super.initViews();
    }

    @Override
    public void bind(Object item, int position)
    {
        super.bind(item, position);
        // The cast throws ClassCastException for any other item type, so this row must be given
        // MbookBarStyle_1Item data. The same title goes into titleView as it is and into
        // activityTitleView after the theme label.
        BookShareMeta.MbookBarStyle_1Item dItem = (BookShareMeta.MbookBarStyle_1Item) item;
        titleView.setText(dItem.iTitle);
        activityTitleView.setText("活动主题："+dItem.iTitle);
        awardView.setText("奖励："+dItem.iContent);
        setAlpha(dItem.iPosition);
        // DisplayUtils turns the end time into text, which is then shown after the remaining-time
        // label.
        String end_time =DisplayUtils.formatRemainingTime(dItem.iEndTime);
        remainTimeView.setText("剩余时间："+end_time);
        String[] arr =(String[]) dItem.iOtherPics;
        // A picture is loaded only when the first URL is non-empty. A null or empty array, or an
        // empty first entry, falls back to the default picture.
        if(arr!=null && arr.length>0 && arr[0].length()>0){
            // The loader receives only the view, so the URL, the first-run flag and a 90 by 90 dp
            // size map are attached as view tags before the load call.
            headerImage.setTag(R.id.tag_first, arr[0]);
            headerImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
            Map<String, Integer> map=new HashMap<String, Integer>();
            map.put("width", DisplayUtils.dip2px(90));
            map.put("height", DisplayUtils.dip2px(90));
            headerImage.setTag(R.id.tag_ten,map);
            ImageLoader2.getInstance().loadImage(headerImage, false);
        }else{
            headerImage.setImageDrawable(ThemeManager.getDrawable(
                    R.drawable.bookbar_pic_def, new int[]
                {
                    0
                }));
        }
    }

    @Override
    public boolean dispatchClick(View view)
    {
        return super.dispatchClick(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void applyStyle()
    {
        // The row background is the divider drawable. The title uses palette index 2 and the three
        // secondary lines use index 3, each as a colour and tint pair.
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]
        {
            0
        }));
        titleView.setThemeColors(
                ThemeManager.getInstance().ThemeColor[2],
                ThemeManager.getInstance().ThemeTint[2]);
        activityTitleView.setThemeColors(
                ThemeManager.getInstance().ThemeColor[3],
                ThemeManager.getInstance().ThemeTint[3]);
        awardView.setThemeColors(
                ThemeManager.getInstance().ThemeColor[3],
                ThemeManager.getInstance().ThemeTint[3]);
        remainTimeView.setThemeColors(
                ThemeManager.getInstance().ThemeColor[3],
                ThemeManager.getInstance().ThemeTint[3]);
        super.applyStyle();
    }

}
