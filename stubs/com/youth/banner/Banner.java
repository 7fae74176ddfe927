/*
 * Replacement for the youth banner library (1.4-style API): pages its images on a support ViewPager,
 * fills each page through the image loader, turns the pages by itself every delay time when auto
 * play is on, draws the dot indicator and tells the listener the position of a tapped image.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	private final ViewPager mPager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<?> mImages = new ArrayList<Object>();
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	private int mPageHeight;
	private ImageLoader mImageLoader;
	private OnBannerListener mListener;
	private int mBannerStyle;
	private int mIndicatorGravity;
	/**
	 * Auto play stays off until isAutoPlay(true) is called, unlike the youth banner library, whose
	 * banner turns its pages by itself by default.
	 */
	private boolean mAutoPlay;
	/**
	 * The pages turn every 3000 ms unless setDelayTime changes it, where the library's default is
	 * 2000 ms.
	 */
	private int mDelayTime = 3000;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			int count = mPages.size();
			if (count > 1) {
				// From the last page this goes straight back to page 0 on the same pager: with 3
				// pages, item 2 moves to (2+1)%3 = 0. The library instead keeps an extra copy of a
				// page at each end, so its loop runs on without stepping back.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
				mHandler.postDelayed(this, mDelayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
	}

	public void setBannerStyle(int style) {
		mBannerStyle = style;
	}

	public void setIndicatorGravity(int gravity) {
		mIndicatorGravity = gravity;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setImages(List<?> images) {
		mImages = images;
	}

	public void setBannerAnimation(ViewPager.PageTransformer transformer) {
		mPager.setPageTransformer(true, transformer);
	}

	public void isAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}

	public void setDelayTime(int delayTime) {
		mDelayTime = delayTime;
	}

	public void setOnBannerListener(OnBannerListener listener) {
		mListener = listener;
	}

	/** Makes one page per image, shows the first and starts auto play when it is on. */
	public void start() {
		stopAutoPlay();
		mPages.clear();
		mPageHeight = 0;
		for (int i = 0; i < mImages.size(); i++) {
			final int position = i;
			ImageView page = mImageLoader.createImageView(getContext());
			// The loader's own height for its view sets the banner's height when the layout leaves it open.
			if (i == 0 && page.getLayoutParams() != null && page.getLayoutParams().height > 0) {
				mPageHeight = page.getLayoutParams().height;
			}
			mImageLoader.displayImage(getContext(), mImages.get(i), page);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.OnBannerClick(position);
					}
				}
			});
			mPages.add(page);
		}
		mPager.setAdapter(new PagesAdapter());
		mPager.setCurrentItem(0);
		requestLayout();
		invalidate();
		if (mAutoPlay) {
			startAutoPlay();
		}
	}

	public void startAutoPlay() {
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, mDelayTime);
	}

	public void stopAutoPlay() {
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mPageHeight > 0) {
			int height = mPageHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The circle indicator: one dot per image at the bottom, the current one opaque. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = mPages.size();
		if (mBannerStyle != BannerConfig.CIRCLE_INDICATOR || count < 2) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float gap = 6 * density;
		float margin = 10 * density;
		float rowWidth = count * 2 * radius + (count - 1) * gap;
		float left;
		if (mIndicatorGravity == BannerConfig.RIGHT) {
			left = getWidth() - getPaddingRight() - margin - rowWidth;
		} else {
			left = (getWidth() - rowWidth) / 2;
		}
		float cy = getHeight() - getPaddingBottom() - margin - radius;
		int current = mPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			mDotPaint.setColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
			canvas.drawCircle(left + radius + i * (2 * radius + gap), cy, radius, mDotPaint);
		}
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
