/*
 * Renders one comment row in a book bar: avatar, nickname, floor, post time, gender, level and
 * topic-poster badges, the comment text, a like count, and an optional card for a shared book.
 * bindData fills the row from an MBookBarCommentItem and hands any attached share item to
 * setBookData, which sets the card's author and size text, its expiry state, cover and tap action.
 * Tapping the like count records the item in likedItem and sends a like request with this view as
 * the listener. OnNewDataArrived then applies the like, or on a 401 registers for login and starts
 * it. Tapping the book card re-shares, opens the detail page or downloads, depending on the state
 * that setBookData wrote onto the share item.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarCommentStyle_11_Fragment extends BookBarCommentStyleBaseFragment implements
        FileSynHelper.MLoginObserver, DataArrivalListener {
	private CircleImageView portraitImage;
	private AutoNightTextView likeCountText;
	private LinearLayout headerLayout;
	private AutoNightTextView titleText;
	private AutoNightTextView floorText;
	private AutoNightTextView timeRemainText;
	private AlignedTextView contentText;
	private LinearLayout localBookContainer;
	private AutoNightImageView tagImage;
	private AutoNightImageView genderImage;
	private AutoNightImageView typeImage;

	AutoNightImageView coverImage;
	AutoNightImageView reUploadImage;
	AutoNightTextView bookTitleText;
	AutoNightTextView authorText;
	AutoNightTextView sizeText;
	AlignedTextView stateText;
	/**
	 * Drawable id of the like icon, overwritten on each bind and by applyLike.
	 */
	private int likeIconRes = R.drawable.shuba_comment_like_off;
	/**
	 * The item whose like request is pending. The response can arrive after this row has been
	 * rebound, so applyLike works on this item rather than the one currently shown.
	 */
	private BookShareMeta.MBookBarCommentItem likedItem;

	View reUploadLayout;
	View attachBookContainer;
	int dividerPx = DisplayUtils.dip2px(1);
	private View rootView;


	public BookBarCommentStyle_11_Fragment(Context context) {
		super(context);
	}


	public BookBarCommentStyle_11_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public BookBarCommentStyle_11_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    /**打开书籍详情*/
    private void openBookDetail(long iId, String iBid, String iBookName, int iBookStore, int iFormat)
    {
        // Only book stores 1, 2 and 3 open Ydx_BsBookDetail_v2; any other store value builds the
        // info and does nothing. iBid must parse as a long, otherwise Long.parseLong throws
        // NumberFormatException.
        BookMeta.MBookSimpleInfo sinfo = new BookMeta.MBookSimpleInfo();
        sinfo.id = iId;
        sinfo.bookId = Long.parseLong(iBid);
        sinfo.bookName = iBookName;
        sinfo.bookStore = iBookStore;
        if(iBookStore == 1 || iBookStore == 3 || iBookStore == 2)
        {
            sinfo.iFormat = FileUtils.getFormatType(iFormat);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bookinfo", sinfo);
            ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class,bundle);
        }
    }

    /**
     * A null tag is ignored. iUpLoadState 1, set by setBookData for the poster's own expired
     * share, re-shares to the item's topic. Otherwise a store book opens its detail page with an
     * empty name and format 0. A non-store book is downloaded when it has a cloud link, and the
     * tap does nothing when it has none.
     */
    private void onShareItemClick(Object data)
    {
        if(data != null)
        {
            BookShareMeta.MBookBarShareItem mBookBarShareItem = (BookShareMeta.MBookBarShareItem)data;
            if(mBookBarShareItem.iUpLoadState == 1)
            {
                BookSharePublishManager.getInstance().reShareBook((BookShareMeta.MBookBarShareItem) data, mBookBarShareItem.iTopicId, 1);
            }else {
                if(mBookBarShareItem.iBookStore != 0)
                {
                    openBookDetail(mBookBarShareItem.iId, ""+mBookBarShareItem.iBid, "", mBookBarShareItem.iBookStore, 0);
                }else {
                    if (!StringUtils.isEmpty(mBookBarShareItem.iCloudLink)) {
                        BookSharePublishManager.getInstance().singleDownLoad(mBookBarShareItem);
                    }
                }
            }
        }
    }

	/**
	 * The view's tag is the item stored by bindData. An item that is already liked sends no
	 * request, so repeated taps on it have no effect.
	 */
	OnClickListener likeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem) v.getTag();
			if (item.iLiked != 1) {
				long id = item.iId;
				likedItem = item;
				BookShareAPI.getInstance().GetPersonalLikeReply(id,
                        BookBarCommentStyle_11_Fragment.this);
			}
		}
	};

	OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            onShareItemClick(v.getTag());
		}
	};

	/**
	 * Runs the base class click handling with the whole row as the clicked view.
	 */
	OnClickListener rebindClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			rebind();
		}
	};

	/**
	 * Called for the login started by a 401 response; it only calls addLoginOvserver with null and
	 * sends no like itself.
	 */
	@Override
	public void OnLogin(boolean logined) {
        FileSynHelper.getInstance().addLoginOvserver(null);
	}

	@Override
	public void OnLogout() {
	}

	/**
	 * Request id 0 counts as success and applies the like, 401 starts a login, and any other id
	 * shows the failure toast. Only the 401 case returns true.
	 */
	@Override
	public boolean OnNewDataArrived(int iCountType, int iRequestID, Object iData, Object... iAppendData) {
		boolean consumed = false;
		if (iRequestID == 0) {
			Toast.makeText(getContext(), "喜欢成功", Toast.LENGTH_SHORT).show();
			applyLike();
		} else if (401 == iRequestID) {
			consumed = true;
			FileSynHelper.getInstance().addLoginOvserver(this);
			FileSynHelper.getInstance().login(getContext(), "all");
		} else {
			Toast.makeText(getContext(), "喜欢失败", Toast.LENGTH_SHORT).show();
		}
		return consumed;
	}

	/**
	 * The iLiked check stops a second success from adding to the count again. This updates
	 * the item that was tapped; the views change only while this row still shows it.
	 */
	private void applyLike() {
        // The count is raised on the data item even when the row now shows a different item, so
        // the new count appears the next time that item is bound; for example a count of 4 becomes
        // 5.
        BookShareMeta.MBookBarCommentItem item = likedItem;
		if (item != null && item.iLiked != 1) {
			item.iLiked = 1;

			likeIconRes = R.drawable.shuba_comment_like_on;
            Drawable icon = ThemeManager.getDrawable(likeIconRes, new int[]{0});
			item.iLikeCount += 1;
			// Compares object identity with the item stored as the tag in bindData.
			if (likeCountText.getTag() != item)
				return;

			if (item.iLikeCount > 0)
				likeCountText.setText("" + item.iLikeCount);
			else
				likeCountText.setText("");

			likeCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			likeCountText.setCompoundDrawablePadding(DisplayUtils.dip2px(4));
		}
	}

	@Override
	public void findViews() {
		this.likeCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		this.titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		this.floorText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// The post time starts at 50 alpha, but bindData later sets it to the full theme colour.
		this.timeRemainText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        int contentTintOff = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80);
        contentText.setTextColor(contentTintOff);
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, new int[]{0}));
		coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
		portraitImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[]{0}));
		super.findViews();
	}

	private void rebind() {
		handleClick(this);
	}

	@Override
	public boolean handleClick(View view) {
		return super.handleClick(view);
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
        BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem) data;

        // For iUseType 0 the book card's left padding is the base class's minHeight value; every
        // other type gets zero left padding.
        if(item.iUseType == 0)
        {
            localBookContainer.setPadding(this.minHeight, localBookContainer.getPaddingTop(), localBookContainer.getPaddingRight(), localBookContainer.getPaddingBottom());
        }else {
            localBookContainer.setPadding(0, localBookContainer.getPaddingTop(), localBookContainer.getPaddingRight(), localBookContainer.getPaddingBottom());
        }

        setAlpha(item.iPosition);

		// The opinion picks the comment colour: 0 uses theme colour 2 at 80 alpha, 1 uses colour
		// 25 with the filled like icon and colour 12 for the count, and 2 uses colour 26. Any
		// other value keeps the colours from the previous bind.
		if (item.iOpinion == 0) {
            int contentTintOff = DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
            contentText.setTextColor(contentTintOff);
		} else if (item.iOpinion == 1) {
            contentText.setThemeColors(ThemeManager.getInstance().ThemeColor[25],ThemeManager.getInstance().ThemeTint[25]);
			likeCountText.setOnClickListener(null);
			likeIconRes = R.drawable.shuba_comment_like_on;
            Drawable icon = ThemeManager.getDrawable(likeIconRes, new int[]{});
			likeCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[12], ThemeManager.getInstance().ThemeTint[12]);
			likeCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
		} else if (item.iOpinion == 2) {
            contentText.setThemeColors(ThemeManager.getInstance().ThemeColor[26], ThemeManager.getInstance().ThemeTint[26]);
			likeCountText.setOnClickListener(null);
			likeIconRes = R.drawable.shuba_comment_like_on;
            Drawable icon = ThemeManager.getDrawable(likeIconRes, new int[]{});
			likeCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
		}

		likeCountText.setOnClickListener(likeClickListener);
		// The icon follows iLiked. The count text is empty for zero or less, so 0 shows nothing
		// and 12 shows "12".
		if (item.iLiked == 1)
			likeIconRes = R.drawable.shuba_comment_like_on;
		else {
			likeIconRes = R.drawable.shuba_comment_like_off;
			ThemeManager.getDrawable(likeIconRes, new int[]{});
		}

		if (item.iLikeCount > 0)
			likeCountText.setText("" + item.iLikeCount);
		else
			likeCountText.setText("");
        Drawable icon = ThemeManager.getDrawable(likeIconRes, new int[]{});
		likeCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
		// Lets the like click listener and applyLike find out which item this row currently shows.
		likeCountText.setTag(data);

		titleText.setText(item.iNickName);
		// Shows the floor number followed by "L"; for example floor 7 shows as "7L".
		floorText.setText(String.format("%dL", item.iFloor));
		contentText.setText(item.iContent);
		typeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.hosted, new int[]{0}));
		// ImageLoader2 reads the portrait URL from tag_first and the first-run flag from
		// tag_second. A null or empty portrait shows the default image.
		if (item.iPortrait != null && item.iPortrait.length() > 0) {
			this.portraitImage.setTag(R.id.tag_first, item.iPortrait);
			this.portraitImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(this.portraitImage, false);
		} else
			portraitImage.setImageResource(R.drawable.portrait_small_bg);

		timeRemainText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		timeRemainText.setText("" + DisplayUtils.formatTime(item.iPostTime));
		if (item.iGender == 0)
			genderImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_female, new int[]{0}));
		else
			genderImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_male, new int[]{0}));

		tagImage.setImageDrawable(BookBarAdapter.levelDrawable(item.iBadgeIndex));
		// The badge appears only on comments by the topic's own poster; INVISIBLE keeps its space
		// so the row does not shift.
		if (item.iTopicPosterId == item.iPosterId) {
			typeImage.setVisibility(View.VISIBLE);
		} else {
			typeImage.setVisibility(View.INVISIBLE);
		}

		// Without a share item, both book containers are removed from the layout with GONE.
		if (item.iShareItem != null) {
			attachBookContainer.setVisibility(View.VISIBLE);
			localBookContainer.setVisibility(View.VISIBLE);
			setBookData(item.iShareItem);
		} else {
			this.attachBookContainer.setVisibility(View.GONE);
			this.localBookContainer.setVisibility(View.GONE);
		}

	}

	private void setBookData(Object data) {
        BookShareMeta.MBookBarShareItem item = (BookShareMeta.MBookBarShareItem) data;
		// The share click listener reads this tag to decide what a tap on the card does.
		attachBookContainer.setTag(item);
		bindDownLoadState(item);

		bookTitleText.setText(item.iBookName);
		this.authorText.setVisibility(View.VISIBLE);
		this.sizeText.setVisibility(View.VISIBLE);
		// With both author and size present, a 1dp bar, shaded for night or day mode, is drawn
		// 12dp to the left of the size text to separate it from the author.
		if (!StringUtils.isEmpty(item.iAuthor) && item.iFileSize > 0L) {
			GradientDrawable border = new GradientDrawable();
			if (Config.ReaderSec.iNightmode)
				border.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 100));
			else
				border.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));

			border.setSize(DisplayUtils.dip2px(1),
					(int) (sizeText.getTextSize() - DisplayUtils.dip2px(2)));
			sizeText.setCompoundDrawablesWithIntrinsicBounds(border, null, null, null);
			sizeText.setCompoundDrawablePadding(DisplayUtils.dip2px(12));
		} else {
			this.sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			this.sizeText.setCompoundDrawablePadding(DisplayUtils.dip2px(0));
			sizeText.setVisibility(View.GONE);
		}

		// The four cases cover author and size present or absent; when only the size is known, it
		// goes into authorText. The first division is integer division, so for 3145728 bytes:
		// 3145728 / 1024 = 3072, then / 1024.0 = 3.0, shown as "3.0 M". For 500 bytes: 500 /
		// 1024.0 ≈ 0.49, shown as "0.5 k".
		if (StringUtils.isEmpty(item.iAuthor) && item.iFileSize <= 0) {
			authorText.setVisibility(View.GONE);
			sizeText.setVisibility(View.GONE);
		} else if (!StringUtils.isEmpty(item.iAuthor) && item.iFileSize <= 0) {
			authorText.setText("作者: " + item.iAuthor);
			authorText.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
		} else if (StringUtils.isEmpty(item.iAuthor) && item.iFileSize > 0) {
            if (item.iFileSize > 1024 * 1024) {
                authorText.setText(String.format("大小: %.1f M", item.iFileSize / 1024 / 1024.0f));
            } else {
                authorText.setText(String.format("大小: %.1f k", item.iFileSize / 1024.0f));
            }
			authorText.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
		} else if (!StringUtils.isEmpty(item.iAuthor) && item.iFileSize > 0) {
            authorText.setText("作者: " + item.iAuthor);
            if (item.iFileSize > 1024 * 1024) {
                sizeText.setText(String.format("大小: %.1f M", item.iFileSize / 1024 / 1024.0f));
            } else {
                sizeText.setText(String.format("大小: %.1f k", item.iFileSize / 1024.0f));
            }
			authorText.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.VISIBLE);
		}
		stateText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		// The expired case is found by exact equality with the text the formatter returns. The
		// poster's own expired share gets the re-upload icon and iUpLoadState 1; anyone else's
		// gets state 2 and a card that cannot be clicked. An end time of zero or less is shown as
		// never expiring.
		if (item.iShareEndTime > 0) {
			String stateString = DisplayUtils.formatRemainingTime(item.iShareEndTime);
			stateText.setText(stateString);

			if (stateString.equals("已过期")) {
				stateText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				if (InforSyn.getInstance().getUser().getUserId() == item.iPosterId) {
					reUploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_upload,
							new int[]{}));
					reUploadImage.setVisibility(View.VISIBLE);
					this.attachBookContainer.setOnClickListener(shareClickListener);
					item.iUpLoadState = 1;
				} else {
					item.iUpLoadState = 2;
					reUploadImage.setVisibility(View.INVISIBLE);
					this.attachBookContainer.setClickable(false);
				}
			}
		} else {
			stateText.setText("长期有效");
			this.attachBookContainer.setClickable(true);
		}

        // A non-empty cover URL is loaded through ImageLoader2 using the same tag pair as the
        // portrait; otherwise a default cover is chosen by file format.
        if (item.iCover != null && item.iCover.length() > 0) {
            coverImage.setAutoNightEnabled(true);
            coverImage.setTag(R.id.tag_first, item.iCover);
            coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
            ImageLoader2.getInstance().loadImage(coverImage, false);
        } else {
            int imageIndex = FileUtils.getFormatType(item.iFormat);
            coverImage.setAutoNightEnabled(true);
            coverImage.setImageDrawable(ThemeManager.getDefaultCover(imageIndex, 4));
        }

	}

	/**
	 * Only iType 1 items get an action: store books get the read icon and cloud-linked books the
	 * download icon. setBookData calls this before the expiry check, which can replace the icon
	 * and listener for expired shares.
	 */
	private void bindDownLoadState(BookShareMeta.MBookBarShareItem item) {
		if (item.iBookStore != 0 && item.iType == 1) {
			reUploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[]{}));
			reUploadImage.setVisibility(View.VISIBLE);
			attachBookContainer.setOnClickListener(shareClickListener);
		} else if (!StringUtils.isEmpty(item.iCloudLink) && item.iType == 1) {
			reUploadImage
					.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download, new int[]{}));
			reUploadImage.setVisibility(View.VISIBLE);
			attachBookContainer.setOnClickListener(shareClickListener);
		} else {
			reUploadImage
					.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_download, new int[]{}));
			reUploadImage.setVisibility(View.INVISIBLE);
			attachBookContainer.setOnClickListener(null);
			this.attachBookContainer.setClickable(false);
		}

	}

	@Override
	public void prepare() {
		// All view lookups finish before super.prepare() runs, and findViews and bindData use
		// these fields.
		portraitImage = (CircleImageView) findViewById(R.id.portrait_cirimv);
		likeCountText = (AutoNightTextView) findViewById(R.id.collect_count_altntv);
		headerLayout = (LinearLayout) findViewById(R.id.header_ll);
		titleText = (AutoNightTextView) findViewById(R.id.title_altv);
		floorText = (AutoNightTextView) findViewById(R.id.floor_altv);
		timeRemainText = (AutoNightTextView) findViewById(R.id.time_remain_altv);
		contentText = (AlignedTextView) findViewById(R.id.content_alntv);
		this.contentText.setPrgIndSpaceSkip(true);
        this.contentText.setSupportEmoji(true);
		localBookContainer = (LinearLayout) findViewById(R.id.local_book_ll);
		tagImage = (AutoNightImageView) findViewById(R.id.tag_cicimv);
		genderImage = (AutoNightImageView) findViewById(R.id.sex_cicimv);
		typeImage = (AutoNightImageView) findViewById(R.id.type_cicimv);

		bookTitleText = (AutoNightTextView) findViewById(R.id.book_title_atntv);
		authorText = (AutoNightTextView) findViewById(R.id.author_atntv);
		sizeText = (AutoNightTextView) findViewById(R.id.size_atntv);
		reUploadImage = (AutoNightImageView) findViewById(R.id.re_upload_atnimv);
		coverImage = (AutoNightImageView) findViewById(R.id.cover_atnImv);
		stateText = (AlignedTextView) findViewById(R.id.state_alntv);

		reUploadLayout = (View) findViewById(R.id.re_upload_ll);
		attachBookContainer = (View) findViewById(R.id.attach_book_container);
		rootView = this;

		super.prepare();
	}

}
