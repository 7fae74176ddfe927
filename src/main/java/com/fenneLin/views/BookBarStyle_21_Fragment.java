/*
 * Binds a discussion-thread item into a list row: title, author or forum name, reply count and
 * level badge. When the thread carries a shared book, the row also shows a book card with cover,
 * name, author, file size, share expiry and a read or download icon. bind fills the thread part
 * and passes the attached book to setBookData. setBookData decides which card views are visible
 * and whether the icon area stays clickable. applyStyle colours title-level text with palette
 * index 2 and secondary text with index 3, and padding is zeroed so the card spans the row.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.application.MyApplication;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookBarStyle_21_Fragment extends BookBarStyleBaseFragment
{
	public BookBarStyle_21_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BookBarStyle_21_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BookBarStyle_21_Fragment(Context context)
	{
		super(context);
	}

	AutoNightTextView titleView;
	AutoNightTextView nameView;
	AutoNightTextView commentCountView;
	AutoNightImageView levelImage;

	LinearLayout bookContainer;
	AutoNightImageView coverImage;
	AutoNightImageView reuploadImage;
	AutoNightTextView bookTitleView;
	AutoNightTextView authorView;
	AutoNightTextView sizeView;
	AlignedTextView stateView;
	View reuploadLayout;
	View attachBookContainer;

	@SuppressWarnings("deprecation")
	@Override
	public void initViews()
	{
		// Every field looked up here is used without null checks by bind, setBookData or
		// applyStyle, so initViews must run first.
		titleView = (AutoNightTextView) findViewById(R.id.title_atntv);
		nameView = (AutoNightTextView) findViewById(R.id.name_atntv);
		commentCountView = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
		bookContainer = (LinearLayout) findViewById(R.id.book_container_ll);
		levelImage = (AutoNightImageView) findViewById(R.id.level_atntv);
		bookTitleView = (AutoNightTextView) findViewById(R.id.book_title_atntv);
		authorView = (AutoNightTextView) findViewById(R.id.author_atntv);
		sizeView = (AutoNightTextView) findViewById(R.id.size_atntv);
		reuploadImage = (AutoNightImageView) findViewById(R.id.re_upload_atnimv);
		coverImage = (AutoNightImageView) findViewById(R.id.cover_atnImv);
		stateView = (AlignedTextView) findViewById(R.id.state_alntv);
		reuploadLayout = findViewById(R.id.re_upload_ll);
		attachBookContainer = findViewById(R.id.attach_book_container);
		super.initViews();
	}

	@Override
	public void bind(Object item, int position)
	{
		super.bind(item, position);
		BookShareMeta.MbookBarStyle_3Item dItem = (BookShareMeta.MbookBarStyle_3Item) item;
		titleView.setText(dItem.iTitle);
		// nameView starts with the creator name. Type 0 then swaps in the forum name, type 1
		// writes the creator name again, and any other type keeps the first value.
		nameView.setText(dItem.iCreaterName);
		// The count is shown with the reply suffix after it, e.g. 12 becomes "12回复".
		commentCountView.setText(dItem.iCommentCount + "回复");
		levelImage.setBackgroundDrawable(BookBarAdapter.levelDrawable(dItem.iLevel));
		if (dItem.iCreaterType == 0)
		{
			nameView.setText(dItem.iForumName);
		}
		else if (dItem.iCreaterType == 1)
		{
			nameView.setText(dItem.iCreaterName);
		}
		// Without an attached book the whole card is removed with GONE, so it takes no space and
		// setBookData is not called.
		if (dItem.iBookInfo != null)
		{
			attachBookContainer.setVisibility(View.VISIBLE);
			setBookData(dItem.iBookInfo);
		}
		else
		{
			attachBookContainer.setVisibility(View.GONE);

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
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]
		{
			0 }));
		titleView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		nameView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		commentCountView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		// The card background is a shape filled with the current theme background colour, so it
		// follows day and night changes on each style pass.
		attachBookContainer.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]
		{
			ThemeManager.getBackgroundColor() }));
		authorView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		sizeView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		stateView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		bookTitleView.setThemeColors(
				ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		// The default thumbnail is the cover's background, so it stays visible behind the cover
		// until an image is drawn over it.
		coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]
		{
			0
		}));
		super.applyStyle();
	}

	@Override
	protected void applyDefaultPadding()
	{
		// Zero dp on every side replaces the base class's default padding.
		int paddingHorizontal = DisplayUtils.dip2px(0);
		int paddingVertical = DisplayUtils.dip2px(0);
		setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
	}

	@SuppressWarnings("deprecation")
	private void setBookData(Object item)
	{
		// The icon is chosen in order. A store book of type 1 gets the read icon. Failing that, a
		// type-1 book with a cloud link gets the download icon. Anything else hides the icon with
		// INVISIBLE, which keeps its space, and makes the icon area unclickable.
		BookShareMeta.MBookBarShareItem data = (BookShareMeta.MBookBarShareItem) item;
		if (data.iBookStore != 0 && data.iType == 1)
		{
			reuploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[0]));
			reuploadImage.setVisibility(View.VISIBLE);
		}
		else if (!StringUtils.isEmpty(data.iCloudLink) && data.iType == 1)
		{
			reuploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download, new int[0]));
			reuploadImage.setVisibility(View.VISIBLE);
		}
		else
		{
			reuploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download, new int[0]));
			reuploadImage.setVisibility(View.INVISIBLE);
			reuploadLayout.setClickable(false);
		}
		bookTitleView.setText(data.iBookName);
		// Both lines start visible, and the branches below hide whichever one has nothing to show.
		authorView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);

		// A thin divider drawn before the size text when both author and size are shown
		if (!StringUtils.isEmpty(data.iAuthor) && data.iFileSize > 0)
		{
			// The divider is 1 dp wide and 2 dp shorter than the size text. It is drawn in the
			// secondary colour at alpha 80 by day or the secondary tint at alpha 100 at night,
			// with 12 dp between it and the text.
			GradientDrawable shapedrawable = new GradientDrawable();
			if (Config.ReaderSec.iNightmode == false)
				shapedrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
			else
				shapedrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,
						100));
			shapedrawable.setSize(DisplayUtils.dip2px(1), (int) (sizeView.getTextSize() - DisplayUtils.dip2px(2)));
			sizeView.setCompoundDrawablesWithIntrinsicBounds(shapedrawable, null, null, null);
			sizeView.setCompoundDrawablePadding(DisplayUtils.dip2px(12));
		}
		else
		{
			// Clearing the drawable removes any divider left from an earlier bind of this view.
			sizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			sizeView.setCompoundDrawablePadding(DisplayUtils.dip2px(0));
			sizeView.setVisibility(View.GONE);
		}
		// There are four cases. With neither value, both lines are hidden. With the author only,
		// the author line shows. With the size only, the size text goes into authorView, so no
		// divider appears. With both, the two lines are filled.
		if (StringUtils.isEmpty(data.iAuthor) && data.iFileSize <= 0)
		{
			authorView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
		}
		else if (!StringUtils.isEmpty(data.iAuthor) && data.iFileSize <= 0)
		{
			authorView.setText("作者: " + data.iAuthor);
			authorView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.GONE);
		}
		else if (StringUtils.isEmpty(data.iAuthor) && data.iFileSize > 0)
		{
			// Sizes strictly above 1048576 bytes are shown in M and the rest in k. For example,
			// 3145728 gives 3072 / 1024.0 = "3.0 M", while exactly 1048576 gives "1024.0 k".
			if (data.iFileSize > 1048576)
				authorView.setText(String.format("大小: %.1f M", (float) (data.iFileSize / 1024 / 1024.0f)));
			else
				authorView.setText(String.format("大小: %.1f k", (float) (data.iFileSize / 1024.0f)));
			authorView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.GONE);
		}
		else if (!StringUtils.isEmpty(data.iAuthor) && data.iFileSize > 0)
		{
			authorView.setText("作者: " + data.iAuthor);
			if (data.iFileSize > 1048576)
				sizeView.setText(String.format("大小: %.1f M", (float) (data.iFileSize / 1024 / 1024.0f)));
			else
				sizeView.setText(String.format("大小: %.1f k", (float) (data.iFileSize / 1024.0f)));
			authorView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.VISIBLE);
		}
		// A positive end time shows the remaining time. When that text is the expired marker, the
		// icon is hidden and its area made unclickable, overriding the choice above. Zero or a
		// negative value shows the long-term label.
		if (data.iShareEndTime > 0)
		{
			String description = DisplayUtils.formatRemainingTime(data.iShareEndTime);
			stateView.setText(description);
			if (description.equals("已过期"))
			{
				reuploadImage.setVisibility(View.INVISIBLE);
				reuploadLayout.setClickable(false);
			}
		}
		else
		{
			stateView.setText("长期有效");
		}
		// With a cover URL, the image loads through the tag-driven loader with auto-night on.
		// Without one, a default cover chosen from the file format is shown with auto-night off.
		if (data.iCover != null && data.iCover.length() > 0)
		{
			coverImage.setAutoNightEnabled(true);
			coverImage.setTag(R.id.tag_first, data.iCover);
			coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(coverImage, false);
		}
		else
		{
			int type = FileUtils.getFormatType(data.iFormat);
			coverImage.setAutoNightEnabled(false);
			coverImage.setImageDrawable(ThemeManager.getDefaultCover(type, 5));
		}

	}

}
