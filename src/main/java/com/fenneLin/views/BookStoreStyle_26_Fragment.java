/*
 * Shows a book-store entry as up to three cover thumbnails, each with an optional remark label.
 * initViews looks up the views, gives each thumbnail a placeholder drawable and registers this
 * object as its click listener. bindData then fills slot i from subStyles.get(i) for i = 0, 1, 2.
 * onItemClick maps a tapped thumbnail back to the sub-style at the same index in the bound data,
 * and applyTheme tints the three remark labels from the current theme.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_26_Fragment extends BookStoreStyleBaseFragment
{
	/**
	 * Thumbnail N and remark label N both belong to subStyles entry N-1. The three slots are wired
	 * the same way and differ only by index.
	 */
	private AutoNightImageView thumb1View,thumb2View,thumb3View;
	private TextView recommendTv1,recommendTv2,recommendTv3;

	public BookStoreStyle_26_Fragment(Context context)
	{
		super(context);
	}

	public BookStoreStyle_26_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookStoreStyle_26_Fragment(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews()
	{
		thumb1View = (AutoNightImageView) findViewById(R.id.thumb1_iv);

		// The placeholder stays until bindData supplies a cover URL for this slot.
		thumb1View
				.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]
				{ 1 }));
		thumb1View.setOnClickListener(this);
		thumb2View = (AutoNightImageView) findViewById(R.id.thumb2_iv);
		thumb2View
				.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]
				{ 1 }));
		thumb2View.setOnClickListener(this);
		thumb3View = (AutoNightImageView) findViewById(R.id.thumb3_iv);
		thumb3View
				.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]
				{ 1 }));
		thumb3View.setOnClickListener(this);

		recommendTv1 = (TextView) findViewById(R.id.recommendTv);
		recommendTv2 = (TextView) findViewById(R.id.recommendTv2);
		recommendTv3 = (TextView) findViewById(R.id.recommendTv3);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position)
	{
		super.bindData(data, position);
		MBookStoreStyle style = (MBookStoreStyle) data;
		// With two sub-styles, slots 1 and 2 are filled and slot 3's parent is made INVISIBLE,
		// which keeps its space so the first two thumbnails stay where they are.
		if (style.subStyles.size() > 0) {
			((View) thumb1View.getParent()).setVisibility(View.VISIBLE);
			// The URL goes into the tag_first slot before loadImage is called, and loadImage is
			// given only the view.
			thumb1View.setTag(R.id.tag_first, style.subStyles.get(0).imageUrl);
			ImageLoader2.getInstance().loadImage(thumb1View, false);
			// An empty remark hides only the label; the thumbnail still shows.
			if (StringUtils.isNotEmpty(style.subStyles.get(0).remark)) {
				recommendTv1.setVisibility(View.VISIBLE);
				recommendTv1.setText(style.subStyles.get(0).remark);
			} else {
				recommendTv1.setVisibility(View.INVISIBLE);
			}
		} else {
			((View) thumb1View.getParent()).setVisibility(View.INVISIBLE);
			recommendTv1.setVisibility(View.INVISIBLE);
		}

		if (style.subStyles.size() > 1) {
			((View) thumb2View.getParent()).setVisibility(View.VISIBLE);
			thumb2View.setTag(R.id.tag_first, style.subStyles.get(1).imageUrl);
			ImageLoader2.getInstance().loadImage(thumb2View, false);
			if (StringUtils.isNotEmpty(style.subStyles.get(1).remark)) {
				recommendTv2.setVisibility(View.VISIBLE);
				recommendTv2.setText(style.subStyles.get(1).remark);
			} else {
				recommendTv2.setVisibility(View.INVISIBLE);
			}
		} else {
			((View) thumb2View.getParent()).setVisibility(View.INVISIBLE);
			recommendTv2.setVisibility(View.INVISIBLE);
		}

		if (style.subStyles.size() > 2) {
			((View) thumb3View.getParent()).setVisibility(View.VISIBLE);
			thumb3View.setTag(R.id.tag_first, style.subStyles.get(2).imageUrl);
			ImageLoader2.getInstance().loadImage(thumb3View, false);
			if (StringUtils.isNotEmpty(style.subStyles.get(2).remark)) {
				recommendTv3.setVisibility(View.VISIBLE);
				recommendTv3.setText(style.subStyles.get(2).remark);
			} else {
				recommendTv3.setVisibility(View.INVISIBLE);
			}
		} else {
			((View) thumb3View.getParent()).setVisibility(View.INVISIBLE);
			recommendTv3.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onItemClick(View view)
	{
		boolean res = false;
		// The index is chosen by identity comparison with the three thumbnail fields. Any other
		// view leaves the result false.
		if (view == thumb1View) {
			res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(0));
		} else if (view == thumb2View) {
			res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(1));
		} else if (view == thumb3View) {
			res = onSubItemClick(((MBookStoreStyle) data).subStyles.get(2));
		}
		return res;
	}

	@Override
	public void applyTheme()
	{
		// Each label gets its own tinted copy of bookrecword_bg in theme colour slot 4, with text
		// in slot 5. super.applyTheme() runs after the labels are styled.
		recommendTv1.setBackgroundDrawable(ThemeManager.getTintedDrawable(
				R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv1.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);

		recommendTv2.setBackgroundDrawable(ThemeManager.getTintedDrawable(
				R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv2.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);

		recommendTv3.setBackgroundDrawable(ThemeManager.getTintedDrawable(
				R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv3.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}

}
