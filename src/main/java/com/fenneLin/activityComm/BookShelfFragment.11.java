package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ShelfDataAdapter;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.book.BookLoader;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.SettingHelper;
import com.fenneLin.utils.SkinManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.ShelfListview;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener,
		Animation.AnimationListener, BookLoader.OnLoadListener, BatchToolbar.BatchToolListener,
		ShelfDataAdapter.DataArrivedListener, FileSynHelper.MLoginObserver, FontManager.OnFontChangeListener,
		HttpCallback, DataArrivalListener, SettingHelper.OnSettingChangeListener {
	private static BookShelfFragment instance = null;
	private int sortMode;
	private ShelfListview shelfListView;
	private TextView emptyText;
	private BookCoverEditor bookshelfHelper;
	private BookShelfPushFragment pushFragment;
	private View headerView;
	private DragGridFolder dragGridFolder;
	protected static Dialog dialog;
	private int columnCount;
	private int currentPage = 0;
	private boolean editMode = false;
	private int selectedCount = 0;
	private String selectedGroupName = null;
	String[] names;
	Toast toast;

	BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {

		@Override
		public void onTakePhoto() {
			BookShelfFragment.this.openCamera();
		}
		@Override
		public void onPickFile(View view) {
			BookShelfFragment.this.pickImage(view);
		}
	};

	/**
	 * Row holder shared by several shelf lists. listId picks the branch, and each branch touches
	 * only the views that belong to that list type.
	 */
	class BookShelfItemHolder extends BaseItemAdapter {
		public long itemId;
		int listId;
		private View coverFrame;
		private ImageView backgroundImage;
		private TextView bookNameView;
		private AlignedTextView contentView;
		private TextView formatText;
		private ImageView dividerImage;
		private ImageView checkIcon;
		private RelativeLayout[] coverLayouts = new RelativeLayout[4];
		private HoriPercentImage[] groupProgress = new HoriPercentImage[4];
		private AutoNightImageView[] groupDownloadIcons = new AutoNightImageView[4];
		private AutoNightTextView[] groupDownloadText = new AutoNightTextView[4];
		private TextView folderNameText;
		private TextView itemCountText;
		private AutoNightImageView disableImage;
		private TextView sizeText;
		private AutoNightTextView downloadPercentText;
		private TextView percentageView;
		private AlignedTextView authorText;

		/**
		 * Updates only the download indicators, and does not touch the skin colors.
		 */
		public void bindDownloadState(BookShelfItem item) {
			// For the group list, item must be a BookShelfGroup, or the cast below throws
			// ClassCastException.
			if (listId == com.person.reader.R.id.bookshelf_group_list) {
				int i = 0;
				// At most four member covers are shown. Members with iFileTypeRaw -3 are skipped
				// and do not use up a slot, so the fifth member can fill a gap left by a skipped
				// one.
				for (BookShelfItem it : ((BookShelfGroup) item).iItems) {
					if (i>=4) {
						break;
					}
					if (it.iFileTypeRaw==-3) {
						continue;
					}
					coverLayouts[i].setVisibility(View.VISIBLE);
					// State 2 shows the download percent badge. The progress bar is reset to 0 in
					// both branches.
					if (it.iBookState == 2) {
						groupProgress[i].setPercent(0.0);
						groupDownloadText[i].setVisibility(View.VISIBLE);
						groupDownloadText[i].setText(it.iDownloadPercentStr);
					} else {
						it.iReadPercentRaw = 0;
						groupProgress[i].setPercent(0.0);
						groupDownloadText[i].setVisibility(View.GONE);
					}
					// The icon is visible only while the member is downloading.
					if (it.isDownloading()) {
						groupDownloadIcons[i].setVisibility(View.VISIBLE);
					}
					else {
						groupDownloadIcons[i].setVisibility(View.GONE);
					}
					i++;
				}
				// Unused slots become INVISIBLE rather than GONE, so the four-slot grid keeps its
				// layout when a group has fewer than four shown members.
				for (; i < 4; i++) {
					coverLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
			else if (listId == com.person.reader.R.id.bookshelf_item_list) {
				if (item.iBookState == 2) {
					 downloadPercentText.setVisibility(View.VISIBLE);
					 downloadPercentText.setText(item.iDownloadPercentStr);
				} else {
					item.iReadPercentRaw = 0;
					downloadPercentText.setVisibility(View.GONE);
				}
				if (item.isDownloading()) {
					disableImage.setVisibility(View.VISIBLE);
				}
				else {
					disableImage.setVisibility(View.GONE);
				}
			}
		}

		// Applies the current skin's colors and drawables to the views of this list type
		@Override
		public void onItemClick2(View view, int position) {
			if (listId == com.person.reader.R.id.bookshelf_item_list || listId == com.person.reader.R.id.folder_item_list) {
				GradientDrawable gd = new GradientDrawable();
				// The same translucent color is used for the separator bar and the dashed frame
				// below.
				int aitem = DisplayUtils.withAlpha(SkinManager.getInstance().colors[3].iValue, 80);
				gd.setColor(aitem);
				// This draws a 1dp-wide bar to the right of the format text, a little shorter than
				// the text. For example, if dpToPx(2) is 6 and the text size is 30px, the bar is
				// 24px tall.
				gd.setSize(DisplayUtils.dpToPx(1.0F), (int)(formatText.getTextSize() - DisplayUtils.dpToPx(2.0F)));
				formatText.setCompoundDrawablesWithIntrinsicBounds(null, null, gd, null);
				Drawable bg = SkinManager.getDrawable(
						com.person.reader.R.drawable.bookthumb_bg,
						new int[0]);
				coverFrame.setBackgroundDrawable(bg);
				// The fill is transparent, so only the dashed outline shows.
				GradientDrawable itemgd = new GradientDrawable();
				itemgd.setColor(0x00000000);
				// The stroke is 1px wide, with 8px dashes and 2px gaps.
				itemgd.setStroke(1, aitem, 8, 2);
				((View)percentageView.getParent()).setBackgroundDrawable(itemgd);
				// The oval badge is created once and only recolored on later calls. Any existing
				// background must be a ShapeDrawable, or the cast throws.
				ShapeDrawable sd_ = (ShapeDrawable)downloadPercentText.getBackground();
				if (sd_ == null) {
					sd_ = new ShapeDrawable(new OvalShape());
					downloadPercentText.setBackgroundDrawable(sd_);
				}
				sd_.getPaint().setColor(SkinManager.getInstance().colors[31].iValue);
				downloadPercentText.setTextColorItems(SkinManager.getInstance().colors[14], SkinManager.getInstance().colors[14]);
				// Only folder rows have a divider.
				if (listId == com.person.reader.R.id.folder_item_list) {
					dividerImage.setImageDrawable(SkinManager.getDrawable(
							com.person.reader.R.drawable.divider, new int[]{0}));
				}
				folderNameText.setTextColor(SkinManager.getInstance().colors[2].iValue);
				authorText.setTextColor(SkinManager.getInstance().colors[3].iValue);
				itemCountText.setBackgroundDrawable(SkinManager.getTintedDrawable(
						com.person.reader.R.drawable.bookrecword_bg,
						SkinManager.getInstance().colors[31].iValue));
				itemCountText.setTextColor(SkinManager.getInstance().colors[5].iValue);
			}
			else if (listId == com.person.reader.R.id.bookshelf_group_list) {
				coverFrame.setBackgroundDrawable(SkinManager.getDrawable(
						com.person.reader.R.drawable.welfare_bg, new int[]{1, -4144960, 1}));
				// All four slots are styled, including hidden ones, so they are ready when
				// bindDownloadState shows them.
				for (int i = 0; i < 4; i++) {
					groupProgress[i].setProgressColor(SkinManager.getInstance().colors[9].iValue);
					// The badge is lazily created and reused here too, as in the list branch
					// above.
					ShapeDrawable sd = (ShapeDrawable)groupDownloadText[i].getBackground();
					if (sd == null) {
						sd = new ShapeDrawable(new OvalShape());
						groupDownloadText[i].setBackgroundDrawable(sd);
					}
					sd.getPaint().setColor(SkinManager.getInstance().colors[31].iValue);
					groupDownloadText[i].setTextColorItems(SkinManager.getInstance().colors[14], SkinManager.getInstance().colors[14]);
				}
			} else if (listId == com.person.reader.R.id.bookshelf_import_list) {
				bookNameView.setTextColor(SkinManager.getInstance().colors[2].iValue);
				contentView.setTextColor(SkinManager.getInstance().colors[3].iValue);
			} else if (listId == com.person.reader.R.id.bookshelf_fake_list || listId == com.person.reader.R.id.folder_fake_list) {
				bookNameView.setTextColor(SkinManager.getInstance().colors[2].iValue);
				contentView.setTextColor(SkinManager.getInstance().colors[3].iValue);
				backgroundImage.setBackgroundDrawable(SkinManager.getDrawable(
						com.person.reader.R.drawable.sign, new int[]{1, 0, 1}));
				if (listId == com.person.reader.R.id.folder_fake_list) {
					dividerImage.setImageDrawable(SkinManager.getDrawable(
							com.person.reader.R.drawable.divider, new int[]{0}));
				}
			}
		}
	}

}
