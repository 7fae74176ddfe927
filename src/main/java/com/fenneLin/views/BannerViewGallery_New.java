/*
 * Shows banner pictures in a ViewPager inside a vertical layout, one center-cropped ImageView per
 * entry of the shared banners list. The view shows a theme placeholder until Picasso loads the
 * banner picture. setBanners replaces that list, has the adapter rebuild its pages and then
 * resizes the pager with applyHeight. applyHeight also runs after applyOrientation. The pager
 * height is the screen width minus padding, times the first banner's scale, halved in landscape. A
 * tap copies the banner's fields into a store style and passes it to openStyle.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of banner pictures that can be swiped; a tap opens the banner's store link. Its
 * height follows the banners' width to height scale, smaller in landscape.
 */
public class BannerViewGallery_New extends LinearLayout {
	private final ViewPager pager;
	private final List<BookShareMeta.MBookBarBanner> banners = new ArrayList<BookShareMeta.MBookBarBanner>();
	private long itemId;
	private int itemType;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	public BannerViewGallery_New(Context context) {
		super(context);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		// 120 dp is only the starting height; applyHeight replaces it once banners or an
		// orientation arrive.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(120)));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return banners.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final BookShareMeta.MBookBarBanner banner = banners.get(position);
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The placeholder stays when the banner has no picture address, and until Picasso
				// finishes.
				iv.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.def_thumb, 1));
				if (banner.iBannerUrl != null && banner.iBannerUrl.length() > 0)
					Picasso.with(getContext()).load(banner.iBannerUrl).into(iv);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openBanner(banner);
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every
				// page, so replaced banners and a refreshed theme placeholder appear.
				return POSITION_NONE;
			}
		});
	}

	public void setBanners(List<BookShareMeta.MBookBarBanner> list) {
		banners.clear();
		if (list != null)
			banners.addAll(list);
		pager.getAdapter().notifyDataSetChanged();
		applyHeight();
	}

	/**
	 * The forum or topic the banners are shown in, and its kind.
	 */
	public void setItemInfo(long id, int type) {
		itemId = id;
		itemType = type;
	}

	public void applyOrientation(int orientation, boolean animate) {
		this.orientation = orientation;
		applyHeight();
	}

	public void refreshTheme() {
		pager.getAdapter().notifyDataSetChanged();
	}

	private void applyHeight() {
		// An empty list or a scale of zero or less falls back to 0.4.
		float scale = banners.isEmpty() || banners.get(0).iScale <= 0 ? 0.4f : banners.get(0).iScale;
		int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
		// For example, 1080 px width with no padding and scale 0.5 gives 540 px; in landscape this
		// becomes 270 px.
		int height = (int) (width * scale);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			height /= 2;
		pager.getLayoutParams().height = height;
		pager.requestLayout();
	}

	private void openBanner(BookShareMeta.MBookBarBanner banner) {
		BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
		style.itemType = BookStoreStyleBaseFragment.ITEM_BANNER;
		style.contentType = banner.iContentType;
		style.bookId = banner.iId;
		style.bookStore = banner.iBookstore;
		style.url = banner.iUrl;
		style.name = banner.iName;
		style.targetId = banner.iBannerId;
		// Integer.MAX_VALUE is the same group value BookStoreStyleBaseFragment starts with when no
		// group is set.
		BookStoreStyleBaseFragment.openStyle(getContext(), style, Integer.MAX_VALUE);
	}
}
