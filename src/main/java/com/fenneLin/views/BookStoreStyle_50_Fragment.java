/*
 * Shows a row's sub-styles as an auto-playing image carousel built with the com.youth.banner
 * library. initViews configures the banner view looked up by id and attaches a click listener.
 * Each bindData copies the sub-styles' image URLs into the banner and the sub-styles themselves
 * into items, in the same order, so a click at position n opens the nth sub-style.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BookStoreStyle_50_Fragment extends BookStoreStyleBaseFragment {

	public BookStoreStyle_50_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_50_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_50_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Banner banner;
	/**
	 * Index-aligned with the images passed to the banner; the click listener relies on this to map
	 * a position to a sub-style.
	 */
	private ArrayList<MBookStoreStyle> items;

	@Override
	public void initViews() {
		int dm13 = DisplayUtils.dip2px(13), dm4 = DisplayUtils.dip2px(12)/3;
		setPadding(dm13, dm4, dm13, dm4);

		banner = (Banner) findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(4000);
        banner.setIndicatorGravity(7);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
			
			@Override
			public void OnBannerClick(int position) {
				// The bounds check covers clicks that arrive before the first bind or after a
				// rebind has shortened the list.
				if (items != null && position >= 0 && position < items.size()) {
					MBookStoreStyle item = items.get(position);
					if (item != null) {
						openStyle(getContext(), item, Integer.MAX_VALUE);
					}
				}
			}
		});
	}

	@Override
	public void bindData(Object data, int pos) {
		super.bindData(data, pos);
		// Any failure while binding, such as a null subStyles list or data of another type, is
		// caught and ignored, leaving the banner as it was.
		try {
			MBookStoreStyle item = (MBookStoreStyle) data;
			// items is replaced on every bind, so clicks always map to the latest data.
			items = new ArrayList<BookMeta.MBookStoreStyle>();
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < item.subStyles.size(); i++) {
				images.add(item.subStyles.get(i).imageUrl);
				items.add(item.subStyles.get(i));
			}
			// The banner is only restarted when there is at least one image. With no sub-styles,
			// the old images stay on screen, but items is empty, so clicking them does nothing.
			if (images.size() > 0) {
				banner.setImages(images);
				banner.start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
	}

	@Override
	public boolean onItemLongClick(View v) {
		// Returns false when the pressed view carries no R.id.book_cid tag.
		MBookStoreStyle item = (MBookStoreStyle) v.getTag(R.id.book_cid);
		if (item != null) {
			return handleLongClick(item);
		}
		return false;
	}

}
