/*
 * Lays out up to six book-store tiles in one of two arrangements: two side-by-side columns of
 * stacked tiles, or a full-width banner tile above a row of two half-width tiles. On the first
 * bind, buildChildViews creates three fixed children (left column, right column, banner
 * arrangement) and binds them. Later binds reuse those children through bindChildViews, which
 * shows either the two columns or the banner child. Each tile's height comes from a cell width
 * times an aspect ratio, so the columns come out roughly equal in height. Each bound tile holds
 * its item under R.id.book_cid, which onItemLongClick reads back, and bindChildViews and
 * applyTheme both rely on the child order 0, 1, 2.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.person.reader.R;

import java.util.List;

public class BookStoreStyle_4_Fragment extends BookStoreStyleBaseFragment {

	public BookStoreStyle_4_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_4_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_4_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void buildChildViews(List<MBookStoreStyle> items) {
		Activity activity = (Activity) getContext();
		// Gap between tiles is one fortieth of the content width (screen width minus 22dp), using
		// integer division: a 1080 px screen at density 3 gives (1080 - 66) / 40 = 25 px.
		// bindChildViews recomputes the same value from the same formula.
		int columnMargin = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22)) / 40;
		int cornerRadius = DisplayUtils.dip2px(getContext(), 4);
		// emptyView comes from the base class; in that mode tiles keep square corners.
		if (emptyView) {
			cornerRadius = 0;
		}
		// Builds children 0 and 1, each a vertical column of three tiles with equal weight. The
		// left column takes half the gap on its right and the right column takes half on its left,
		// so with a 25 px gap each side gets 12 px.
		for (int i = 0; i < 2; i++) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			if (i == 0) {
				layoutParams.rightMargin = columnMargin / 2;
			} else {
				layoutParams.leftMargin = columnMargin / 2;
			}
			for (int j = 0; j < 3; j++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only tiles below the first get a top margin, so the gaps fall between tiles and
				// not above the column.
				lp.topMargin = j == 0 ? 0 : columnMargin;
				AutoNightRoundedImageView iv = new AutoNightRoundedImageView(activity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setCornerRadius(cornerRadius);
				iv.setBorderColor(0);
				iv.setAutoNightEnabled(true);
				iv.setPadding(0, 0, 0, 0);
				iv.setOnClickListener(this);
				layout.addView(iv, lp);
			}
			addView(layout, layoutParams);
		}
		// Child 2 holds the banner tile at index 0 and, at index 1, a horizontal row of two
		// weighted tiles split by half gaps. It is built hidden-ready so that bindChildViews can
		// switch to it without creating views.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		AutoNightRoundedImageView iv = new AutoNightRoundedImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setCornerRadius(cornerRadius);
		iv.setBorderColor(0);
		iv.setAutoNightEnabled(true);
		iv.setPadding(0, 0, 0, 0);
		iv.setOnClickListener(this);
		layout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout layout1 = new LinearLayout(activity);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = columnMargin;
		layout.addView(layout1, lp1);
		iv = new AutoNightRoundedImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setCornerRadius(cornerRadius);
		iv.setBorderColor(0);
		iv.setAutoNightEnabled(true);
		iv.setPadding(0, 0, 0, 0);
		iv.setOnClickListener(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		lp2.rightMargin = columnMargin / 2;
		layout1.addView(iv, lp2);
		iv = new AutoNightRoundedImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setCornerRadius(cornerRadius);
		iv.setBorderColor(0);
		iv.setAutoNightEnabled(true);
		iv.setPadding(0, 0, 0, 0);
		iv.setOnClickListener(this);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.weight = 1;
		lp3.leftMargin = columnMargin / 2;
		layout1.addView(iv, lp3);
		addView(layout, layoutParams);
		// Binds as soon as the views exist, so the first bind and later binds fill the tiles the
		// same way.
		bindChildViews(items);
	}

	private void bindChildViews(List<MBookStoreStyle> items) {
		int groupCount;
		int childCount;
		// The arrangement is chosen again on every bind from the count and the first ratio, so a
		// reused row can switch between banner and column modes.
		int totalCount = items.size();
		// Exactly three items whose first aspect ratio is positive and at most 0.3 count as a wide
		// banner, and child 2 is used instead of the columns.
		if (totalCount == 3 && items.get(0).aspectRatio > 0 && items.get(0).aspectRatio <= 0.3f) {
			getChildAt(0).setVisibility(View.GONE);
			getChildAt(1).setVisibility(View.GONE);
			// Banner mode sizes the banner at full content width times its ratio: a width of 1014
			// and a ratio of 0.25 give 253 px. The two lower tiles use half that width times their
			// own ratios.
			int width = ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22);
			LinearLayout layout = ((LinearLayout) getChildAt(2));
			layout.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) layout.getChildAt(0);
			imageView.setVisibility(View.VISIBLE);
			MBookStoreStyle item = items.get(0);
			imageView.setTag(R.id.book_cid, item);
			float aspect = item.aspectRatio;
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				imageView.setTag(R.id.tag_first, item.imageUrl);
				imageView.setTag(R.id.tag_nine, item.imageType);
				ImageLoader2.getInstance().loadImage(imageView, false);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.height = (int) (width * aspect);
			
			// From here on, layout refers to the two-tile row inside child 2, not to child 2
			// itself.
			layout = ((LinearLayout) layout.getChildAt(1));
			layout.setVisibility(View.VISIBLE);
			imageView = (ImageView) layout.getChildAt(0);
			item = items.get(1);
			imageView.setTag(R.id.book_cid, item);
			aspect = item.aspectRatio;
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				imageView.setTag(R.id.tag_first, item.imageUrl);
				imageView.setTag(R.id.tag_nine, item.imageType);
				ImageLoader2.getInstance().loadImage(imageView, false);
			}
			layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.height = (int) (width/2 * aspect);
			
			imageView = (ImageView) layout.getChildAt(1);
			imageView.setVisibility(View.VISIBLE);
			item = items.get(2);
			imageView.setTag(R.id.book_cid, item);
			aspect = item.aspectRatio;
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				imageView.setTag(R.id.tag_first, item.imageUrl);
				imageView.setTag(R.id.tag_nine, item.imageType);
				ImageLoader2.getInstance().loadImage(imageView, false);
			}
			layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.height = (int) (width/2 * aspect);
		} else {
			// Column mode hides the banner child and spreads the items over child 0 (groupCount
			// tiles, taken from the front of the list) and child 1 (childCount tiles, taken after
			// them).
			getChildAt(2).setVisibility(View.GONE);
			// For example, 5 items give 2 in the left column and 3 in the right, and a single item
			// gives 1 on the left and none on the right. Because bindData caps the list at six,
			// only an empty list reaches the default case, which hides both columns.
			switch (totalCount) {
			case 6:
				groupCount = 3;
				childCount = 3;
				break;
			case 5:
				groupCount = 2;
				childCount = 3;
				break;
			case 4:
				groupCount = 2;
				childCount = 2;
				break;
			case 3:
				groupCount = 1;
				childCount = 2;
				break;
			case 2:
				groupCount = 1;
				childCount = 1;
				break;
			case 1:
				groupCount = 1;
				childCount = 0;
				break;
			default:
				groupCount = 0;
				childCount = 0;
				break;
			}
			int width = ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22);
			int columnMargin = width / 40;
			// When one column is empty, the other fills the whole width, so its cells use the full
			// width instead of half.
			int cellSize = groupCount == 0 || childCount == 0 ? width : width/2;
			// aspect1 sums the raw ratios of the right-column items and aspect2 those of the left
			// column. They are used to stretch a tile so that one column's height matches the
			// other's.
			float aspect1 = 0, aspect2 = 0;
			for (int j = 0; j < childCount; j++) {
				aspect1 += items.get(j + groupCount).aspectRatio;
			}
			for (int j = 0; j < groupCount; j++) {
				aspect2 += items.get(j).aspectRatio;
			}
			LinearLayout layout = (LinearLayout) getChildAt(1);
			if (childCount == 0) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < layout.getChildCount(); i++) {
				ImageView imageView = (ImageView) layout.getChildAt(i);
				if (i < childCount) {
					imageView.setVisibility(View.VISIBLE);
					MBookStoreStyle item = items.get(i + groupCount);
					imageView.setTag(R.id.book_cid, item);
					// A ratio that is zero or negative falls back to 0.5, making the tile half as
					// tall as it is wide.
					float aspect = 0.5f;
					if (item.imageUrl != null && item.imageUrl.length() > 0) {
						imageView.setTag(R.id.tag_first, item.imageUrl);
						imageView.setTag(R.id.tag_nine, item.imageType);
						ImageLoader2.getInstance().loadImage(imageView, false);
					}
					if (item.aspectRatio > 0) {
						aspect = item.aspectRatio;
					}
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					if (groupCount == 3 && childCount == 1) {
						layoutParams.height = (int) (cellSize * aspect2) + columnMargin * 2;
					} else {
						layoutParams.height = (int) (cellSize * aspect);
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
			layout = (LinearLayout) getChildAt(0);
			if (groupCount == 0) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < layout.getChildCount(); i++) {
				ImageView imageView = (ImageView) layout.getChildAt(i);
				if (i < groupCount) {
					imageView.setVisibility(View.VISIBLE);
					MBookStoreStyle item = items.get(i);
					imageView.setTag(R.id.book_cid, item);
					float aspect = 0.5f;
					// Left-column tiles first look for a decoded bitmap in the loader's disk
					// cache. Only when none is found do they set the URL tags and start an
					// asynchronous load.
					if (item.imageUrl != null && item.imageUrl.length() > 0) {
						// use the cached image directly when it is already on disk
						Bitmap bitmap = DisplayUtils.decodeBitmap(ImageLoader2.getInstance().getCachePath(item.imageUrl + ".jpg", ImageLoader2.getInstance().cacheDir), -1, -1);
						if (bitmap == null) {
							imageView.setTag(R.id.tag_first, item.imageUrl);
							imageView.setTag(R.id.tag_nine, item.imageType);
							ImageLoader2.getInstance().loadImage(imageView, false);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
					if (item.aspectRatio > 0) {
						aspect = item.aspectRatio;
					}
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					// When the right column has more tiles, the first left tile is stretched to
					// match it. With 3 items and right ratios of 0.6 and 0.7 at a cell of 507 px,
					// the height is 507 * 1.3 + 25 = 684, which covers both right tiles and the
					// gap between them. With 5 items, the second left tile's ratio is subtracted,
					// so the two left tiles plus their gaps add up to the three right tiles plus
					// theirs.
					if (groupCount < childCount && i == 0) {
						if (groupCount == 1) {
							layoutParams.height = (int) (cellSize * aspect1) + columnMargin;
						} else if (groupCount == 2) {
							layoutParams.height = (int) (cellSize * (aspect1 - items.get(1).aspectRatio)) + columnMargin;
						}
					} else {
						layoutParams.height = (int) (cellSize * aspect);
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
				// The left column loses its right margin only when a single item fills the full
				// width; otherwise the half gap is set again, because a reused row may have come
				// from the other case.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
				if (groupCount == 1 && childCount == 0) {
					layoutParams.rightMargin = 0;
				} else {
					layoutParams.rightMargin = columnMargin / 2;
				}
			}
		}
	}
	
	@Override
	public void initViews() {
		// Vertical padding is a third of 12dp; for example, 36 px at density 3 gives 12 px.
		int dm13 = DisplayUtils.dip2px(13), dm4 = DisplayUtils.dip2px(12)/3;
		setPadding(dm13, dm4, dm13, dm4);
	}
	
	@Override
	public void bindData(Object data, int pos) {
		super.bindData(data, pos);
		MBookStoreStyle item = (MBookStoreStyle) data;
		List<MBookStoreStyle> items = item.subStyles;
		// At most six sub-styles are shown; subList gives a view of the first ones without copying
		// the list. subStyles must not be null.
		int count = items.size();
		if (6 <= count) {
			count = 6;
		}
		List<MBookStoreStyle> showItems = items.subList(0, count);
		// Children exist only after the first build, so their count tells whether to create them
		// or just rebind them.
		if (getChildCount() <= 0) {
			buildChildViews(showItems);
		} else {
			bindChildViews(showItems);
		}
		// Empty rows and rows of style type -99 get a full 12dp top padding and no bottom padding
		// in place of the padding from initViews.
		if (emptyView || item.styleType == -99) {
			setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(12), DisplayUtils.dip2px(13), 0);
		}
	}

	@Override
	public boolean onItemLongClick(View v) {
		// Views with no bound item return false, leaving the long press unhandled.
		MBookStoreStyle item = (MBookStoreStyle) v.getTag(R.id.book_cid);
		if (item != null) {
			return handleLongClick(item);
		}
		return false;
	}

	@Override
	public void applyTheme() {
		// Invalidates the tiles in both columns and the banner arrangement so they redraw under
		// the current theme. Children exist only after the first bind.
		if (getChildCount() > 0)
		{
			LinearLayout layout = (LinearLayout) getChildAt(0);
			for (int i = 0; i < layout.getChildCount(); i++) {
				ImageView imageView = (ImageView) layout.getChildAt(i);
				imageView.invalidate();
			}
			layout = (LinearLayout) getChildAt(1);
			for (int i = 0; i < layout.getChildCount(); i++) {
				ImageView imageView = (ImageView) layout.getChildAt(i);
				imageView.invalidate();
			}
			layout = (LinearLayout) getChildAt(2);
			// In child 2, index 0 is the banner tile itself and index 1 is the two-tile row, which
			// is walked separately.
			layout.getChildAt(0).invalidate();
			layout = (LinearLayout) layout.getChildAt(1);
			for (int i = 0; i < layout.getChildCount(); i++) {
				ImageView imageView = (ImageView) layout.getChildAt(i);
				imageView.invalidate();
			}
		}
		super.applyTheme();
		// Setting the padding after super.applyTheme makes it the last padding set for empty rows.
		if (emptyView) {
			setPadding(DisplayUtils.dip2px(13), DisplayUtils.dip2px(12), DisplayUtils.dip2px(13), 0);
		}
	}

}
