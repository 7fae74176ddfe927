/*
 * Shows a swipeable gallery of web images whose URL list, start index and skin_gallery flag come
 * from the launching Intent, with one ImageDetailFragment per page and a dot indicator that
 * follows the selected page. A saved pager position replaces the Intent's start index when the
 * activity is recreated. When skin_gallery is false, the pager is narrowed to a centred 280dp
 * strip with clipping turned off, so the neighbouring pages show at the sides. In that mode the
 * surrounding container forwards its touches to the pager and is redrawn while the pager scrolls.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.NumberIndicator;
import com.fenneLin.views.WebImageViewPager;
import com.person.reader.R;

import java.util.ArrayList;

public class WebPictureBrowserFragment extends BaseFragmentActivity {
    /**
     * Starts at 1 and stays 1 when the URL list is empty, so the indicator is hidden in that case.
     */
    private int pageCount=1;
    private int imageIndex;
    boolean skinGallery;

    private WebImageViewPager pager;
    private NumberIndicator indicator;
    FrameLayout pagerContainer;
    /**
     * Width and height in pixels of each indicator dot, converted from 6dp.
     */
    int dotSize;

    public WebPictureBrowserFragment(){
        dotSize= DisplayUtils.dip2px(6.0f);
    }
    @Override
    public void applyWindowFlag(boolean isFullScreen) {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // 设置全屏模式
        DisplayUtils.applyFullscreen(attr, true);
        // 设置显示虚拟按钮模式
        DisplayUtils.setVirtualButtonFlag(attr);
        getWindow().setAttributes(attr);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        this.imageIndex = getIntent().getIntExtra("image_index", 0);
        skinGallery=getIntent().getBooleanExtra("skin_gallery",true);
        ArrayList<String> iUrls = getIntent().getStringArrayListExtra("image_iUrls");
        // With 4 URLs pageCount becomes 4; with 0 it keeps its default of 1.
        this.pageCount = iUrls.size() > 0 ? iUrls.size() : this.pageCount;
        pager = (WebImageViewPager) findViewById(R.id.pager);
        pagerContainer= (FrameLayout) pager.getParent();
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), iUrls);
        pager.setAdapter(adapter);
        indicator=(NumberIndicator)findViewById(R.id.indicator);
        indicator.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        indicator.setShowNumbers(false);
        indicator.setSizes(dotSize,dotSize);
        indicator.setColors(DisplayUtils.withAlpha(0xff000000,30), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue,90));
        indicator.setItems(iUrls.size(),-1);
        pager.setPageMargin(DisplayUtils.dip2px(20.0f));
        // With one page there is nothing to switch between, so the dots are hidden but still take
        // their space.
        if(pageCount<=1){
            indicator.setVisibility(View.INVISIBLE);
        }else{
            indicator.setVisibility(View.VISIBLE);
        }
        if(!skinGallery){
            pager.setPageMargin(DisplayUtils.dip2px(20.0f));
            // Keeping every page alive means the side pages stay drawn outside the narrowed pager
            // instead of being destroyed while they are visible.
            pager.setOffscreenPageLimit(pageCount);
            pager.setClipChildren(false);
            FrameLayout.LayoutParams pageParams= new FrameLayout.LayoutParams(DisplayUtils.dip2px(280.0f), ViewGroup.LayoutParams.MATCH_PARENT);
            pageParams.gravity= Gravity.CENTER;
            pager.setLayoutParams(pageParams);
            // The container must also stop clipping, or the pages extending past the 280dp pager
            // would be cut off at its bounds.
            pagerContainer.setClipChildren(false);
            // Touches on the container around the narrowed pager still scroll the pager
            pagerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return pager.dispatchTouchEvent(event);
                }
            });
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The neighbouring pages are drawn outside the pager's bounds, so the container is
                // invalidated on every scroll step to keep them redrawn.
                if(pagerContainer!=null&&!skinGallery){
                    pagerContainer.invalidate();
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                WebPictureBrowserFragment.this.indicator.setSelectedIndex(arg0);
            }
        });
        // The saved position takes priority over the Intent index, so recreation returns to the
        // page last viewed.
        if (savedInstanceState != null) {
            this.imageIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        pager.setCurrentItem(this.imageIndex);
        // Reads the position back from the pager, which clamps the index it was given; with 3
        // URLs, an image_index of 5 selects page 2.
        indicator.setSelectedIndex(pager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putInt("STATE_POSITION", this.pager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter saves and drops the fragments of pages far from the current one
     * and rebuilds them through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> urls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> iUrls) {
            super(fm);
            this.urls = iUrls;
        }

        @Override
        public int getCount() {
            return this.urls == null ? 0 : this.urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives skinGallery so it can render for the same mode as the pager.
            return ImageDetailFragment.newInstance(this.urls.get(position), skinGallery);
        }
    }

}
