/*
 * Renders one full comment row in a book-bar thread. prepare must run first, because it looks up
 * every child view that findViews and bindData use. bindData fills the header, content, like
 * count, device line and any attached shared book from an MBookBarCommentItem, and calls findViews
 * to reapply theme colours and backgrounds. A like tap sends a request through BookShareAPI with
 * this view as the listener, and OnNewDataArrived then updates the liked item, starts a login or
 * shows a failure toast. The floor stored by bindData is shared with findViews, which picks the
 * divider background from it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.link.LinkHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import common.base.util.strings.StringUtils;
import com.person.reader.R;

/**
 * The view is its own listener for like results and routes link taps in the content text to
 * LinkHandler.
 */
public class BookBarCommentStyle_1_Fragment extends BookBarCommentStyleBaseFragment implements FileSynHelper.MLoginObserver, DataArrivalListener, AlignedTextView.OnLinkClickListener
{
	private ImageView headImage;
	private ImageView bottomImage;
	private CircleImageView portrait;
	private AutoNightTextView likeCountView;
	private LinearLayout headerLayout;
	private AutoNightTextView titleView;
	AlignedTextView shareTitleView;
	private AutoNightTextView floorView;
	private AutoNightTextView timeView;
	private AlignedTextView contentView;
	private AutoNightTextView deviceModelView;
	/**
	 * The like icon resource is overwritten by both bindData and updateLikeState, so it holds the
	 * state of the item bound or liked most recently.
	 */
	private int likeIconRes = R.drawable.shuba_comment_like_off;
	private LinearLayout localBookLayout;
	private LinearLayout shareLayout;
	private AutoNightImageView tagIcon;
	private AutoNightImageView genderIcon;
	private AutoNightImageView typeBadge;
	private View container;

	AutoNightImageView typeImage;
	BookBarAttachBook attachBook;
	BookBarAttachPics attachPics;

	/**
	 * Holds a copy of the bound item's iFloor, where -99 marks the topic post; findViews and
	 * userClickListener read it.
	 */
	private int floor;

	/** The item whose like request was sent last; OnNewDataArrived applies the result to it. */
	private BookShareMeta.MBookBarCommentItem pendingLikeItem;

	public BookBarCommentStyle_1_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookBarCommentStyle_1_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public BookBarCommentStyle_1_Fragment(Context context) {
		super(context);
	}

	/**
	 * Builds a simple book record and opens the book detail screen only for store types 1, 2 and
	 * 3; any other bookStore does nothing. bookId must parse as a long, or Long.parseLong throws
	 * NumberFormatException; for example, handleShareAction passes "" + 12345, which gives bookId
	 * 12345.
	 */
	private void openBookDetail(final long userId, final String bookId,
	                            final String coverUrl, final int bookStore, int hosted) {
		BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
		book.userId = userId;
		book.bookId = Long.parseLong(bookId);
		book.coverUrl = coverUrl;
		book.bookStore = bookStore;
		if (bookStore == 1 ||
				bookStore == 3 || bookStore == 2) {
			// The raw hosted value is converted by FileUtils.getHostedState before the record is
			// parceled under the "bookinfo" key.
			book.hosted = FileUtils.getHostedState(hosted);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", book);
			ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
		}
	}

	/**
	 * Decides what a tap on a shared book does. An upload state of 1 resends the share to its
	 * topic. Otherwise a store book (iBookStore not 0) opens its detail page, and a local file
	 * (store 0) is queued for download only when it has a cloud link. A null tag does nothing, and
	 * any other tag must be an MBookBarShareItem or the cast throws.
	 */
	private void handleShareAction(Object tag) {
		if (tag != null) {
			BookShareMeta.MBookBarShareItem shareItem = (BookShareMeta.MBookBarShareItem)tag;
			if (shareItem.iUpLoadState == 1) {
				//重新发送
				BookSharePublishManager.getInstance().reShareBook(shareItem, shareItem.iTopicId, 1);
			} else {
				if (shareItem.iBookStore != 0) {
					// The share item's iId goes in as the user id, with hosted state 0.
					openBookDetail(shareItem.iId, "" + shareItem.iBid, "", shareItem.iBookStore, 0);
				} else {
					if (!StringUtils.isEmpty(shareItem.iCloudLink)) {
						//添加到下载列表中
						BookSharePublishManager.getInstance().singleDownLoad(shareItem);
					}
				}

			}
		}
	}

	/**
	 * Runs after a successful like. It updates the liked item and, while that item is still bound,
	 * the view locally instead of reloading. The iLiked guard makes a second call a no-op, so the count can never be bumped
	 * twice.
	 */
	private void updateLikeState() {
		// Prefers the item the request was sent for, so that a reply arriving after the row is
		// rebound still marks the right item as liked.
		final BookShareMeta.MBookBarCommentItem item = pendingLikeItem != null ? pendingLikeItem : (BookShareMeta.MBookBarCommentItem)this.item;
		if (item.iLiked != 1) {
			item.iLiked = 1;
			likeIconRes = R.drawable.shuba_comment_like_on;
			Drawable like = ThemeManager.getDrawable(likeIconRes, new int[]{0});
			item.iLikeCount ++;
			// When the row now shows a different item, only the data is changed; the next bindData
			// of that item draws the new count and icon.
			if (item != this.item) {
				return;
			}
			// For example, a count of 0 becomes 1 above and shows "1"; counts at or below zero
			// show empty text.
			if (item.iLikeCount > 0) {
				likeCountView.setText("" + item.iLikeCount);
			} else {
				likeCountView.setText("");
			}
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, like, null);
			likeCountView.setCompoundDrawablePadding(DisplayUtils.dip2px(4.0f));
		}

	}

	/**
	 * Acts only when the bound item has iInnerResponsable set, and reads the tapped item from the
	 * tag set in bindData. An item already liked sends nothing. Floor -99 likes the topic by its
	 * topic id and item id; any other floor likes one reply by its id. pendingLikeItem is recorded
	 * before each request so that OnNewDataArrived can find it.
	 */
	OnClickListener likeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (((BookShareMeta.MBookBarCommentItem)item).iInnerResponsable) {
				BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem)v.getTag();
				if (item.iFloor == -99) {
					if (item.iLiked != 1) {
						long topicId = item.iId;//根据topic的id 来喜欢
						pendingLikeItem = item;
						BookShareAPI.getInstance().GetBookCommentLike(item.iTopicId, topicId, BookBarCommentStyle_1_Fragment.this);
					}
				} else {
					if (item.iLiked != 1) {
						long replyId = item.iId;//根据replyId来喜欢
						pendingLikeItem = item;
						BookShareAPI.getInstance().GetPersonalLikeReply(replyId, BookBarCommentStyle_1_Fragment.this);
					}
				}
			}
		}
	};
	/**
	 * Passes the tapped view's tag to handleShareAction.
	 */
	OnClickListener shareClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			handleShareAction(tag);
		}
	};

	/**
	 * Hands the tap to the base class's click handling, with this row as the clicked view.
	 */
	private void onReplyClick() {
		handleClick(BookBarCommentStyle_1_Fragment.this);
	}

	OnClickListener replyClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			onReplyClick();
		}
	};

	/**
	 * bindData attaches this listener to the portrait and the nickname.
	 */
	OnClickListener userClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem)BookBarCommentStyle_1_Fragment.this.item;
			if (item.iInnerResponsable) {
				//如果是楼主评论
				if (floor == -99) {
					return;
				}
			}
		}
	};

	/**
	 * One dip converted to pixels when the view is constructed.
	 */
	int smallPadding = DisplayUtils.dip2px(1.0f);


	/**
	 * Receives the result of both kinds of like request, with count as the status. 0 shows a
	 * success toast and applies the like locally; 401 starts a login through FileSynHelper and
	 * returns true; any other value shows a failure toast. Success and failure both return false.
	 */
	@Override
	public boolean OnNewDataArrived(int tag, int count, Object data, Object... args) {
		if (count == 0) {
			Toast.makeText(getContext(), "喜欢成功", Toast.LENGTH_SHORT).show();
			//更新当前的
			updateLikeState();
		} else if (401 == count) {
			FileSynHelper.getInstance().login(getContext(), "all");
			return true;
		} else {
			Toast.makeText(getContext(), "喜欢失败", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void OnLogout() {

	}

	@Override
	public void OnLogin(boolean mergeLocal) {

	}

	/**
	 * bindData calls this on every bind, so it resets all theme colours and backgrounds each time.
	 * The topic post (floor -99) gets the plain divider and replies get the upper divider. Time,
	 * floor and device texts use colour slot 3 at alpha 50, the bubble pieces are tinted from slot
	 * 4 at alpha 50, and the base findViews runs last.
	 */
	@Override
	public void findViews() {
		if (floor == -99) {
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		} else {
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider_up, new int[]{0}));
		}
		shareTitleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		likeCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		typeImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[0]));
		timeView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		int color = ThemeManager.getInstance().ThemeColor[2].iValue;
		contentView.setTextColor(color);
		floorView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		deviceModelView.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		contentView.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_middle_v9, DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 50)));
		headImage.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_up_v2, DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 50)));
		bottomImage.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bg_shuba_comment_down_v2, DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 50)));

		super.findViews();
	}


	/**
	 * Registered on contentView in prepare; every link tap is passed unchanged to LinkHandler.
	 */
	@Override
	public void onLinkClick(AlignedTextView.LinkSpan span, long id, int type) {
        LinkHandler.handleLinkClick(span, id, type);
	}

	/**
	 * Fills the row from an MBookBarCommentItem; data of any other type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void bindData(Object data_, int pos) {
		super.bindData(data_, pos);
		BookShareMeta.MBookBarCommentItem data = (BookShareMeta.MBookBarCommentItem)data_;
		attachPics.bindData(data_, pos);
		// The topic post (-99) shows no floor label or gender icon.
		if (data.iFloor == -99) {
			floorView.setVisibility(View.GONE);
			genderIcon.setVisibility(View.GONE);
			floor = -99;
		} else {
			floorView.setVisibility(View.VISIBLE);
			genderIcon.setVisibility(View.VISIBLE);
			floor = data.iFloor;
		}
		// Must follow the floor assignment above, since findViews chooses the background from it, and
		// must come before the opinion colours below, since it sets the default colours.
		findViews();
		// Use type 0 indents both book layouts by minHeight on the left, and other use types sit
		// flush. Both layouts take their remaining paddings from localBookLayout.
		if (data.iUseType == 0) {
			localBookLayout.setPadding(minHeight, localBookLayout.getPaddingTop(), localBookLayout.getPaddingRight(), localBookLayout.getPaddingBottom());
			shareLayout.setPadding(minHeight, localBookLayout.getPaddingTop(), localBookLayout.getPaddingRight(), localBookLayout.getPaddingBottom());
		} else {
			localBookLayout.setPadding(0, localBookLayout.getPaddingTop(), localBookLayout.getPaddingRight(), localBookLayout.getPaddingBottom());
			shareLayout.setPadding(0, localBookLayout.getPaddingTop(), localBookLayout.getPaddingRight(), localBookLayout.getPaddingBottom());
		}
		// Opinion 0 keeps the normal content colour. Opinions 1 and 2 recolour the content from
		// slot 25 or 26, show the liked icon and remove the like click, so the like cannot be
		// tapped on that row; opinion 1 also recolours the count from slot 12.
		if (data.iOpinion == 0) {
			int color = ThemeManager.getInstance().ThemeColor[2].iValue;
			contentView.setTextColor(color);
		} else if (data.iOpinion == 1) {
			contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[25], ThemeManager.getInstance().ThemeTint[25]);
			likeCountView.setOnClickListener(null);
			likeIconRes = R.drawable.shuba_comment_like_on;
			Drawable like = ThemeManager.getDrawable(likeIconRes, new int[0]);
			likeCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[12], ThemeManager.getInstance().ThemeTint[12]);
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, like, null);
		} else if (data.iOpinion == 2) {
			contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[26], ThemeManager.getInstance().ThemeTint[26]);
			likeCountView.setOnClickListener(null);
			likeIconRes = R.drawable.shuba_comment_like_on;
			Drawable like = ThemeManager.getDrawable(likeIconRes, new int[0]);
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, like, null);
		}
		// Every other opinion, including 0, gets the like listener again, because an earlier bind
		// of this view may have removed it.
		if (data.iOpinion != 1 && data.iOpinion != 2) {
			likeCountView.setOnClickListener(likeClickListener);
		}
		// The liked state picks the final icon, so an item that is not liked shows the off icon
		// even after the opinion 1 or 2 branch above.
		if (data.iLiked == 1) {
			likeIconRes = R.drawable.shuba_comment_like_on;
		} else {
			likeIconRes = R.drawable.shuba_comment_like_off;
			ThemeManager.getDrawable(likeIconRes, new int[0]);
		}
		if (data.iLikeCount > 0) {
			likeCountView.setText("" + data.iLikeCount);
		} else {
			likeCountView.setText("");
		}
		Drawable like = ThemeManager.getDrawable(likeIconRes, new int[0]);
		likeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, like, null);
		// The tag lets likeClickListener read the item bound at the moment of the tap.
		likeCountView.setTag(data);
		titleView.setThemeColors(BookBarAdapter.getBadgeColor(data.iBadgeIndex), BookBarAdapter.getBadgeColor(data.iBadgeIndex));
		titleView.setText(data.iNickName);
		// For example, floor 12 shows "12L".
		floorView.setText(String.format("%dL", data.iFloor));

		// The device text is set even when empty, but in that case the view is hidden.
		deviceModelView.setText(String.format("来自%s", data.iDeviceModel));
		if (!StringUtils.isEmpty(data.iDeviceModel)) {
			deviceModelView.setVisibility(View.VISIBLE);
		} else {
			deviceModelView.setVisibility(View.GONE);
		}

		contentView.setText(data.iContent);
		contentView.setTopicInfo(data.iTopicId, 4);
		typeBadge.setImageDrawable(ThemeManager.getDrawable(R.drawable.hosted, new int[]{0}));
		// The portrait URL and the first-run flag are stored in view tags before the view is
		// handed to ImageLoader2; with no URL the default portrait is shown.
		if (data.iPortrait != null && data.iPortrait.length() > 0) {
			portrait.setTag(R.id.tag_first, data.iPortrait);
			portrait.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portrait, false);
		} else {
			portrait.setImageResource(R.drawable.portrait_small_bg);
		}

		timeView.setText("" + DisplayUtils.formatTime(data.iPostTime));
		// Gender 0 shows the female icon, and any other value shows the male icon.
		if (data.iGender == 0 ) {//男 或 0 女
			genderIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_female, new int[]{0}));
		} else {
			genderIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_male,  new int[]{0}));
		}
		tagIcon.setImageDrawable(BookBarAdapter.levelDrawable(data.iBadgeIndex));
		// The badge shows only when the commenter is also the topic poster; INVISIBLE keeps its
		// space in the layout.
		if (data.iTopicPosterId == data.iPosterId) {
			typeBadge.setVisibility(View.VISIBLE);
		} else {
			typeBadge.setVisibility(View.INVISIBLE);
		}

		// Store 0 or 2 prefixes the title with format and size. More than 1 MiB uses M, so
		// 3,145,728 bytes / 1024 / 1024f gives "3.0 M"; otherwise k is used, so 512,000 / 1024f
		// gives "500.0 k", and exactly 1,048,576 gives "1024.0 k".
		if (data.iShareItem != null) {
            if (data.iShareItem.iBookStore == 0 || data.iShareItem.iBookStore == 2) {
				String sizeStr = "";
				if (data.iShareItem.iFileSize > (1024 * 1024)) {
					sizeStr = String.format("%.1f M", data.iShareItem.iFileSize / 1024 / 1024f);
				} else {
					sizeStr = String.format("%.1f k", data.iShareItem.iFileSize / 1024f);
				}
				shareTitleView.setText("(" + data.iShareItem.iFormat.toUpperCase() + "/" + sizeStr + ")" + data.iShareItem.iBookName);
			} else {
				shareTitleView.setText(data.iShareItem.iBookName);
			}
			// Readable formats show the book inside localBookLayout. Other formats show
			// shareLayout, whose taps prepare forwards to attachBook.
			if (DisplayUtils.isReadableFormat(data.iShareItem.iFormat)) {
				attachBook.setVisibility(View.VISIBLE);
				localBookLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.GONE);
			} else {
				localBookLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.VISIBLE);
			}

			attachBook.bindData(data.iShareItem, 0);
		} else {
			attachBook.setVisibility(View.GONE);
			localBookLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}
		portrait.setOnClickListener(userClickListener);
		titleView.setOnClickListener(userClickListener);
		// The row's alpha is set from the item's iPosition.
		setAlpha(data.iPosition);
	}

	@Override
	public boolean handleClick(View v) {
		return super.handleClick(v);
	}

	/**
	 * Looks up every child view and must run before findViews or bindData, which use these fields
	 * without null checks. It sets up the content view for links, emoji and book names, with 2 dip
	 * line spacing.
	 */
	@Override
	public void prepare() {
		headImage = (ImageView) findViewById(R.id.head_imv);
		bottomImage = (ImageView) findViewById(R.id.bottom_imv);
		shareTitleView = (AlignedTextView) findViewById(R.id.content_atntv1);
		portrait = (CircleImageView) findViewById(R.id.portrait_cirimv);
		portrait.setImageDrawable(ThemeManager.getDrawable(R.drawable.portrait_small_bg, new int[]{0}));
		likeCountView = (AutoNightTextView) findViewById(R.id.collect_count_altntv);
		typeImage = (AutoNightImageView) findViewById(R.id.type_iv);
		headerLayout = (LinearLayout) findViewById(R.id.header_ll);
		titleView = (AutoNightTextView) findViewById(R.id.title_altv);
		floorView = (AutoNightTextView) findViewById(R.id.floor_altv);
		timeView = (AutoNightTextView) findViewById(R.id.time_remain_altv);
		contentView = (AlignedTextView) findViewById(R.id.content_alntv);
		contentView.setOnLinkClickListener(this);
		contentView.setPrgInded(false);
		contentView.setLineSpacing(DisplayUtils.dip2px(2.0f));
		contentView.setPrgExtSpacing(0);
		contentView.setPrgIndSpaceSkip(true);
		contentView.setSupportEmoji(true);
		contentView.setSupportBookName(true);
		localBookLayout = (LinearLayout) findViewById(R.id.local_book_ll);
		shareLayout = (LinearLayout) findViewById(R.id.share_ll);
		// A tap anywhere on shareLayout acts as a tap on the attached book view.
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attachBook.performClick();
			}
		});
		tagIcon = (AutoNightImageView)findViewById(R.id.tag_cicimv);
		genderIcon = (AutoNightImageView)findViewById(R.id.sex_cicimv);
		typeBadge = (AutoNightImageView) findViewById(R.id.type_cicimv);
		attachBook = (BookBarAttachBook) findViewById(R.id.attach_book_container);
		deviceModelView = (AutoNightTextView) findViewById(R.id.device_model_altv);
		attachPics = (BookBarAttachPics) findViewById(R.id.covers_ll);
		attachPics.applyPadding();
 		container = this;
		super.prepare();
	}
}
