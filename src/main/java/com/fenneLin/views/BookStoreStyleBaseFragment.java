package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.Activity_BookRelatedMonthPkg;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Activity_Discount;
import com.fenneLin.activityComm.Activity_MonthPay;
import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityComm.Activity_Subject;
import com.fenneLin.activityComm.Activity_UserDetail;
import com.fenneLin.activityComm.BookVane;
import com.fenneLin.activityComm.Cmcc_BsBookCategory_v2;
import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityComm.Cmcc_BsReadingList;
import com.fenneLin.activityComm.Cmcc_BsSearchResult;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.SubscribeProxy;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityComm.activity_BookRecommend;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.config.Config;
import com.fenneLin.effects.VipManager;
import com.fenneLin.utils.DisplayUtils;

import org.json.JSONObject;

/**
 * Base of the book store rows (the views/BookStoreStyle_N_Fragment classes) that BookStoreAdapter
 * binds. After inflation it runs initViews, then applyTheme, then makes itself the click listener
 * of the row; subclasses register their child views with the same listener and answer clicks in
 * onItemClick. A click the row does not handle opens the bound store item with openStyle.
 */
public class BookStoreStyleBaseFragment extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Told of every click on the row or its registered children before the row handles it; a
	 * true result means the click was taken.
	 */
	public interface OnFragmentClickListener {
		boolean onFragmentClick(BookStoreStyleBaseFragment fragment, View v, Object data);
	}

	// itemType values of store items; the other types are books
	public static final int ITEM_AD = -99;
	public static final int ITEM_BOOK_LIST = 1;
	public static final int ITEM_BANNER = 2;
	public static final int ITEM_LINK = 5;
	public static final int ITEM_PACKAGE = 11;
	public static final int ITEM_TOPIC = 42;

	/** actionType of a subject's closing "see more" row */
	public static final int ACTION_MORE = 21;

	// contentType values of links and banners
	public static final int LINK_BOOK = 1;
	public static final int LINK_CATEGORY = 2;
	public static final int LINK_READING_LIST = 3;
	public static final int LINK_DISCOUNT = 7;
	public static final int LINK_MONTH_PAY = 8;
	public static final int LINK_PACKAGE = 9;
	public static final int LINK_SEARCH = 10;
	public static final int LINK_VANE = 11;
	public static final int LINK_RECOMMEND = 12;
	public static final int LINK_RECHARGE = 13;
	public static final int LINK_SUBSCRIBE = 14;

	protected Object data;
	/** State BookStoreAdapter keeps for this view type, given back through restoreState. */
	protected Object payload;
	/** Rows shown outside the store frame: flat corners and no bottom padding. */
	protected boolean emptyView = false;
	protected int position;
	protected int groupId = Integer.MAX_VALUE;
	protected int styleType;
	/** Layout version this row was last themed under; BookStoreAdapter keeps it. */
	public int displayIndex = -1;
	private OnFragmentClickListener fragmentClickListener;

	public BookStoreStyleBaseFragment(Context context) {
		super(context);
	}

	public BookStoreStyleBaseFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyleBaseFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		applyTheme();
		setOnClickListener(this);
		setOnLongClickListener(this);
		// The list reaches the row through performClick; the row itself takes no touches.
		setClickable(false);
		setLongClickable(false);
	}

	/**
	 * Finds the child views; subclasses call it after their own lookups.
	 */
	public void initViews() {
	}

	/**
	 * Applies the current theme; subclasses set their colours and backgrounds, then call it.
	 */
	public void applyTheme() {
		applyDefaultPadding();
	}

	protected void applyDefaultPadding() {
		int padX = DisplayUtils.dip2px(13);
		int padY = DisplayUtils.dip2px(12);
		setPadding(padX, padY, padX, padY);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}

	public void setOnFragmentClickListener(OnFragmentClickListener listener) {
		fragmentClickListener = listener;
	}

	/**
	 * Takes back state that BookStoreAdapter kept for this view type.
	 */
	public void restoreState(Object state) {
		payload = state;
	}

	/**
	 * Called by the adapter for every row it hands out.
	 */
	public void bindItem(Object item, int position) {
		bindData(item, position);
	}

	public void bindData(Object item, int position) {
		this.data = item;
		this.position = position;
	}

	/**
	 * The row's item was replaced; null hides rows that show nothing without one.
	 */
	public void onItemChanged(Object item, int position) {
		bindData(item, position);
	}

	/**
	 * Called when the page showing the row comes back to the front.
	 */
	public void onResumeFragment() {
	}

	/**
	 * Place of the row in its group: -1 first, 0 inside, 1 last, 2 the only one. The first row
	 * of a group gets more room above, the last more room below.
	 */
	public void bindPosition(int position, int flag) {
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int base = DisplayUtils.dip2px(12);
		int extra = DisplayUtils.dip2px(4);
		top = (flag == -1 || flag == 2) ? base + extra : base;
		bottom = (flag == 1 || flag == 2) ? base + extra : base;
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}

	@Override
	public void onClick(View v) {
		if (fragmentClickListener != null && fragmentClickListener.onFragmentClick(this, v, data))
			return;
		onItemClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		return onItemLongClick(v);
	}

	/**
	 * Opens the bound item; subclasses answer clicks on their own children first.
	 */
	public boolean onItemClick(View v) {
		if (data instanceof MBookStoreStyle)
			return onSubItemClick((MBookStoreStyle) data);
		return false;
	}

	public boolean onItemLongClick(View v) {
		return false;
	}

	/**
	 * A long press on an item opens it as a click does.
	 */
	public boolean handleLongClick(MBookStoreStyle item) {
		return onSubItemClick(item);
	}

	public boolean onSubItemClick(MBookStoreStyle item) {
		return openStyle(getContext(), item, groupId);
	}

	/**
	 * Styles a tag given as "&lt;{json}&gt;label", where the JSON's "n" object may hold a
	 * background colour "b" and a text colour "c". With flag 0 the background drawable is
	 * recoloured, with flag 1 replaced by the colour. Returns false for plain text, which the
	 * caller styles itself.
	 */
	protected boolean setTagText(AutoNightTextView view, String text, int strokeWidth, int flag) {
		if (text == null || !text.startsWith("<{"))
			return false;
		int end = text.indexOf("}>");
		if (end == -1)
			return false;
		String config = text.substring(1, end + 1);
		String label = text.substring(end + 2);
		try {
			JSONObject n = new JSONObject(config).optJSONObject("n");
			if (n != null) {
				String bg = n.optString("b");
				if (bg.length() > 0) {
					int color = Color.parseColor(bg);
					Drawable d = view.getBackground();
					if (d != null)
						d = d.mutate();
					if (flag == 0) {
						if (d instanceof GradientDrawable) {
							((GradientDrawable) d).setStroke(strokeWidth, color);
							((GradientDrawable) d).setColor(color);
						} else if (d instanceof ShapeDrawable) {
							((ShapeDrawable) d).getPaint().setStyle(Paint.Style.FILL);
							((ShapeDrawable) d).getPaint().setColor(color);
						}
					} else if (flag == 1) {
						view.setBackgroundColor(color);
					}
				}
				String fg = n.optString("c");
				if (fg.length() > 0) {
					int color = Color.parseColor(fg);
					int night = DisplayUtils.withAlpha(color, 60);
					view.setThemeColors(color, night);
					Drawable d = view.getBackground();
					if (d != null)
						d = d.mutate();
					if (bg.length() == 0 && d instanceof GradientDrawable) {
						((GradientDrawable) d).setStroke(strokeWidth, Config.ReaderSec.iNightmode ? night : color);
						((GradientDrawable) d).setColor(Color.TRANSPARENT);
					}
				}
			}
		} catch (Exception e) {
			// a broken style still shows its label
		}
		view.setText(label);
		return true;
	}

	/**
	 * Opens the screen of a store item: books their detail page, book lists and forum topics their
	 * pages, a subject's "see more" row the subject's page, an ad its link, and links and banners
	 * the screen their contentType names (a category or list link without a target: the category
	 * screen or the featured lists), or else their web address in the web reader. A package opens
	 * its books (its details button), a package link the packages holding its book. groupId is
	 * the shelf group a book added from there goes to. Returns false when the item names nothing
	 * to open.
	 */
	public static boolean openStyle(Context context, MBookStoreStyle style, int groupId) {
		if (context == null || style == null)
			return false;
		Bundle b = new Bundle();
		Class<?> target = null;
		if (style.actionType == ACTION_MORE) {
			b.putString("id", String.valueOf(style.targetId));
			b.putString("title", style.subTitle);
			startActivity(context, Activity_Subject.class, b);
			return true;
		}
		switch (style.itemType) {
		case ITEM_AD:
			BannerAddView.BannerAdInfo ad = (BannerAddView.BannerAdInfo) style.adInfo;
			GameWebView.HandleAdClick(context, ad.getClickUrl(), ad.getClickType(), 0, 0, 0, 0, false, null);
			return true;
		case ITEM_BOOK_LIST:
			// the list itself, as the book lists screen opens one
			target = Activity_BookSet.class;
			b.putInt("default_intent_key", (int) style.bookId);
			b.putString("default_intent_key2", style.name);
			b.putString("default_intent_key3", style.intro);
			b.putInt("default_intent_key5", style.currentChapter);
			break;
		case ITEM_PACKAGE:
			// its books, on the subject screen (a package of the packages holding a book keeps its id in id)
			target = Activity_Subject.class;
			b.putString("id", String.valueOf(style.bookId != 0 ? style.bookId : style.id));
			break;
		case ITEM_TOPIC:
			target = Activity_ShuBar_Active_Detail.class;
			b.putLong("default_intent_key", style.targetId);
			b.putInt("default_intent_key2", 0);
			break;
		case ITEM_BANNER:
		case ITEM_LINK:
			return openLink(context, style, groupId);
		default:
			return openBook(context, style, groupId);
		}
		startActivity(context, target, b);
		return true;
	}

	private static boolean openLink(Context context, MBookStoreStyle style, int groupId) {
		Bundle b = new Bundle();
		Class<?> target;
		switch (style.contentType) {
		case LINK_BOOK:
			return openBook(context, style, groupId);
		case LINK_CATEGORY:
			// without a category: the category screen
			if (style.targetId <= 0) {
				target = Cmcc_BsBookCategory_v2.class;
				break;
			}
			target = Cmcc_BsCategoryDetail.class;
			b.putLong("key_category_subject_id", style.targetId);
			b.putString("key_category_name", style.name);
			break;
		case LINK_READING_LIST:
			// without a list: the featured book lists; else that list
			if (style.targetId <= 0) {
				target = Cmcc_BsReadingList.class;
				break;
			}
			target = Activity_BookSet.class;
			b.putInt("default_intent_key", (int) style.targetId);
			b.putString("default_intent_key2", style.name);
			break;
		case LINK_DISCOUNT:
			target = Activity_Discount.class;
			b.putLong("default_intent_key", style.targetId);
			b.putString("default_intent_key2", style.name);
			break;
		case LINK_MONTH_PAY:
			target = Activity_MonthPay.class;
			b.putLong("default_intent_key3", style.bookId);
			break;
		case LINK_PACKAGE:
			target = Activity_BookRelatedMonthPkg.class;
			b.putLong("default_intent_key", style.targetId);
			b.putInt("default_intent_key2", style.count);
			b.putString("default_intent_key3", style.name);
			break;
		case LINK_VANE:
			target = BookVane.class;
			b.putString("id", String.valueOf(style.targetId));
			b.putString("name", style.name);
			break;
		case LINK_RECOMMEND:
			target = activity_BookRecommend.class;
			b.putLong("default_intent_key", style.bookId);
			b.putInt("default_intent_key2", style.bookStore);
			b.putString("default_intent_key3", style.name);
			break;
		case LINK_RECHARGE:
			target = Activity_UserDetail.class;
			break;
		case LINK_SUBSCRIBE:
			// the pay page of the subscription, as the last state query gave it
			target = SubscribeProxy.class;
			b.putString("url", VipManager.getInstance().getPayUrl());
			break;
		case LINK_SEARCH:
			target = Cmcc_BsSearchResult.class;
			b.putString("default_intent_key", style.name);
			break;
		default:
			if (style.url != null && style.url.length() > 0) {
				target = ReadH5WebView.class;
				b.putString("url", style.url);
				b.putString("title", style.name);
				b.putLong("insertid", style.insertId);
				b.putInt("inserttype", style.insertType);
			} else {
				return openBook(context, style, groupId);
			}
			break;
		}
		startActivity(context, target, b);
		return true;
	}

	private static boolean openBook(Context context, MBookStoreStyle style, int groupId) {
		if (style.bookId <= 0)
			return false;
		Bundle b = new Bundle();
		b.putParcelable("bookinfo", style);
		b.putInt("groupid", groupId);
		startActivity(context, Ydx_BsBookDetail_v2.class, b);
		return true;
	}

	private static void startActivity(Context context, Class<?> target, Bundle extras) {
		Intent intent = new Intent(context, target);
		intent.putExtras(extras);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
