package com.fenneLin.activityComm;

import common.base.util.strings.StringUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookDataLoader;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.effects.ViewAnimCompat;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.SettingManager;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener,
		Animation.AnimationListener, BookShelfLoader.LoadListener, ShelfToolbar.ToolbarListener,
		BookDataLoader.DataArrivedListener, FileSynHelper.MLoginObserver, FontManager.FontChangeListener,
		HttpCallback, DataArrivalListener, SettingManager.OnSettingChangeListener {

	protected static Dialog dialog;
	private static BookShelfFragment instance = null;
	private DragGridFolder dragGridFolder;
	private TextView emptyText;
	private BookShelfPushFragment pushFragment;
	private EditText inputEdit;
	private int lastGroupIndex;
	private BookCoverEditor bookshelfHelper;
	private BookMeta.MBookStoreStyle storeStyle;
	String[] itemLabels;
	Toast toast;
	private int columnCount;
	private int sortMode;
	private ShelvesView shelvesView;
	private ShelfListview shelfListView;
	private List<BookMeta.MBookSimpleInfo> simpleInfos;
	private boolean editMode;
	private View headerView;
	private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
	private int currentPage = 0;
	private boolean hasCurrentGroup = false;
	private int selectedCount = 0;
	private String filterText = "";
	private boolean needReload = false;
	private String pendingPath = null;

	BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {
		@Override
		public void onTakePhoto() {
			openCamera();
		}

		@Override
		public void onPickFile(View v) {
			pickImage(v);
		}
	};

	/**
	 * Binds one shelf entry to its row. listId decides the layout: the group list, the import and
	 * fake lists, or the regular book lists. Each branch only touches the views its own layout
	 * uses.
	 */
	class BookShelfItemHolder extends BaseItemAdapter {
		private TextView groupTitleText;
		private TextView itemCountText;
		private View coverFrame;
		private ImageView dividerImage;
		private AutoNightTextView monthPkgText;
		private AutoNightImageView disableImage;
		private AutoNightTextView downloadPercentText;
		private TextView folderNameText;
		private AlignedTextView authorText;
		private View itemRoot;
		public long itemId;
		int listId;
		private ImageView backgroundImage;
		private ImageView checkIcon;
		private TextView bookNameView;
		private TextView percentageView;
		private AlignedTextView contentView;
		private TextView formatText;
		private TextView lastReadDateText;
		private TextView sizeText;
		private TextView daysText;
		private ImageView topFlag;
		private RelativeLayout[] coverLayouts = new RelativeLayout[4];
		private ImageView[] groupCovers = new ImageView[4];
		private AlignedTextView[] groupNames = new AlignedTextView[4];
		private HoriPercentImage[] groupProgress = new HoriPercentImage[4];
		private AutoNightImageView[] groupDownloadIcons = new AutoNightImageView[4];
		private AutoNightTextView[] groupDownloadText = new AutoNightTextView[4];
		private int coverWidth;
		private int coverHeight;

		@Override
		public void bindItem(int position, Object obj) {
			// Every item is cast to BookShelfItem first, so in the group list a BookShelfGroup
			// must also be a BookShelfItem, or this cast throws.
			BookShelfItem book = (BookShelfItem) obj;
			// Stores this holder on the item, so the item points at the row currently showing it.
			book.iViewHolder = this;
			itemId = book.iId;
			// Every bind starts the row fully transparent, whatever alpha it had when it was
			// recycled.
			ViewAnimCompat.setAlpha(itemRoot, 0.0F);
			if (listId == R.id.bookshelf_group_list) {
				BookShelfGroup group = (BookShelfGroup) obj;
				// In the group list the holder's id is the group id, not the item id set just
				// above.
				itemId = group.iGroupId;
				// A group whose iId is 2147483548 gets its check icon cleared instead of showing
				// iCheckType.
				if (group.iId != 2147483548L) {
					checkIcon.setImageResource(group.iCheckType);
				} else {
					checkIcon.setImageResource(0);
				}
				groupTitleText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				groupTitleText.setText(group.iName);
				contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				int size = group.iItems.size();
				// When the group's own file type is -3, one is taken off the count, whatever its
				// children are. For example, 5 items show as "(共5本）", or as "(共4本）" for type -3.
				int count = group.iFileTypeRaw == -3 ? size - 1 : size;
				contentView.setText("(共" + count + "本）");
				// shown counts filled cover slots. It stops at 4 to match the four slot arrays,
				// and skipped -3 children use no slot.
				int shown = 0;
				for (BookShelfItem child : group.iItems) {
					if (shown >= 4) {
						break;
					}
					// items of file type -3 are not shown as covers
					if (child.iFileTypeRaw != -3) {
						String iCoverPath = child.iCoverPath;
						// Clears the path tag on every bind, so a recycled slot never carries an
						// earlier child's path.
						groupCovers[shown].setTag(R.id.tag_first, "");
						coverLayouts[shown].setVisibility(View.VISIBLE);
						int iCoverType = child.iCoverType;
						boolean hasCover;
						// A type 2 cover reads iUserDefinedCoverPath, not iCoverPath. hasCover
						// stays false even when it loads, so the name label is always shown.
						if (iCoverType == 2) {
							String iUserDefinedCoverPath = child.iUserDefinedCoverPath;
							if (!new File(iUserDefinedCoverPath).exists()) {
								// The missing file is written back as an empty path in the record
								// and on the item before the default cover is used.
								Config.UpdateReadRecord(child.iId, iCoverType, "");
								child.iCoverPath = "";
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							} else {
								groupCovers[shown].setTag(R.id.tag_first, iUserDefinedCoverPath);
								groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
								Map<String, Object> sizeMap = new HashMap<String, Object>();
								sizeMap.put("width", coverWidth);
								sizeMap.put("height", coverHeight);
								groupCovers[shown].setTag(R.id.tag_ten, sizeMap);
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								}
							}
							hasCover = false;
						} else if (iCoverPath.length() <= 0) {
							groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							hasCover = false;
						} else if (iCoverPath.startsWith("res_")) {
							hasCover = true;
							groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
							ImageLoader2.getInstance().loadCached(groupCovers[shown]);
						} else if (!iCoverPath.startsWith("http://") && !iCoverPath.startsWith("https://")) {
							if (!new File(iCoverPath).exists()) {
								Config.UpdateReadRecord(child.iId, iCoverType, "");
								child.iCoverPath = "";
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								hasCover = false;
							} else if (iCoverType == 0) {
								groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								hasCover = false;
							} else {
								hasCover = true;
								groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
								groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
								// The width and height hint is only attached when iOnlineType is
								// 0.
								if (child.iOnlineType == 0) {
									Map<String, Object> sizeMap = new HashMap<String, Object>();
									sizeMap.put("width", coverWidth);
									sizeMap.put("height", coverHeight);
									groupCovers[shown].setTag(R.id.tag_ten, sizeMap);
								}
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
								}
							}
						} else if (iCoverType == 0) {
							groupCovers[shown].setImageDrawable(ThemeManager.getDefaultCover(child.iFileTypeRaw, 2));
							hasCover = false;
						} else {
							hasCover = true;
							// Clears the old drawable first, so a recycled slot does not show
							// another book's cover while this one loads.
							groupCovers[shown].setImageDrawable(null);
							groupCovers[shown].setTag(R.id.tag_first, iCoverPath);
							groupCovers[shown].setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
							// On a cache miss, URLs that BookShelfLoader accepts are fetched by
							// it. Any other URL goes to ImageLoader2.load.
							if (BookShelfLoader.canHandle(iCoverPath)) {
								if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
									BookShelfLoader.loadCover(iCoverPath, groupCovers[shown]);
								}
							} else if (!ImageLoader2.getInstance().loadCached(groupCovers[shown])) {
								ImageLoader2.getInstance().load(groupCovers[shown], false);
							}
						}
						groupNames[shown].setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
						groupNames[shown].setText(child.iName);
						// Without a cover the name is always shown. With one, iShowBookName 0
						// hides it as INVISIBLE, which keeps its space.
						if (!hasCover) {
							groupNames[shown].setVisibility(View.VISIBLE);
						} else {
							groupNames[shown].setVisibility(child.iShowBookName == 0 ? View.INVISIBLE : View.VISIBLE);
						}
						// For book state 2 the progress bar is zeroed and iDownloadPercentStr is
						// shown instead of read progress.
						if (child.iBookState == 2) {
							groupProgress[shown].setPercent(0.0);
							groupDownloadText[shown].setVisibility(View.VISIBLE);
							groupDownloadText[shown].setText(child.iDownloadPercentStr);
						} else {
							Double percent = child.iReadPercentRaw;
							// A null read percent is drawn as 0.
							if (percent == null) {
								percent = 0.0;
							}
							groupProgress[shown].setPercent(percent.doubleValue());
							groupDownloadText[shown].setVisibility(View.GONE);
						}
						if (child.isDownloading()) {
							groupDownloadIcons[shown].setVisibility(View.VISIBLE);
						} else {
							groupDownloadIcons[shown].setVisibility(View.GONE);
						}
						shown++;
					}
				}
				Integer top = group.iTop;
				if (top != null && top.intValue() >= 1) {
					topFlag.setVisibility(View.VISIBLE);
					topFlag.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.top_flag_bg, new int[0]));
					topFlag.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
				} else {
					topFlag.setVisibility(View.GONE);
				}
				// Unused slots become INVISIBLE rather than GONE, so the filled covers keep their
				// positions.
				for (; shown < 4; shown++) {
					coverLayouts[shown].setVisibility(View.INVISIBLE);
				}
				// There are three badge texts. Positive remaining days, e.g. 12, give "剩余 \n12天".
				// Integer.MIN_VALUE gives "未订购". Zero or any other negative value gives "已过期".
				// Every path ends the group bind.
				if (group.iMonthPkgId > 0L) {
					monthPkgText.setVisibility(View.VISIBLE);
					// The badge background must be null or a ShapeDrawable. An oval is created
					// once and then recolored on later binds.
					ShapeDrawable background = (ShapeDrawable) monthPkgText.getBackground();
					if (background == null) {
						background = new ShapeDrawable(new OvalShape());
						monthPkgText.setBackgroundDrawable(background);
					}
					if (group.iMonthPkgRemainDays > 0) {
						monthPkgText.setText(String.format("剩余 \n%d天", Integer.valueOf(group.iMonthPkgRemainDays)));
						monthPkgText.setTextColors(ThemeManager.getInstance().ThemeColor[14],
								ThemeManager.getInstance().ThemeColor[14]);
						background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
						return;
					}
					if (group.iMonthPkgRemainDays == Integer.MIN_VALUE) {
						monthPkgText.setText("未订购");
						monthPkgText.setTextColors(ThemeManager.getInstance().ThemeColor[14],
								ThemeManager.getInstance().ThemeColor[14]);
						background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
						return;
					}
					monthPkgText.setText("已过期");
					monthPkgText.setTextColors(ThemeManager.getInstance().ThemeColor[14],
							ThemeManager.getInstance().ThemeColor[14]);
					background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
					return;
				}
				monthPkgText.setVisibility(View.GONE);
				return;
			}
			// Regular book lists, meaning any list that is not the group, import or fake lists.
			if (listId != R.id.bookshelf_import_list && listId != R.id.bookshelf_fake_list
					&& listId != R.id.folder_fake_list) {
				int iFileTypeRaw = book.iFileTypeRaw;
				String iCoverPath = book.iCoverPath;
				// 封面部分;
				coverFrame.setVisibility(View.GONE);
				backgroundImage.setVisibility(View.VISIBLE);
				backgroundImage.setTag(R.id.tag_first, "");
				int iCoverType = book.iCoverType;
				if (iCoverType == 2) {
					String iUserDefinedCoverPath = book.iUserDefinedCoverPath;
					if (!new File(iUserDefinedCoverPath).exists()) {
						Config.UpdateReadRecord(book.iId, iCoverType, "");
						book.iCoverPath = "";
						iFileTypeRaw = book.iFileTypeRaw;
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						backgroundImage.setTag(R.id.tag_first, iUserDefinedCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						Map<String, Object> sizeMap = new HashMap<String, Object>();
						sizeMap.put("width", coverWidth);
						sizeMap.put("height", coverHeight);
						backgroundImage.setTag(R.id.tag_ten, sizeMap);
						if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							iFileTypeRaw = book.iFileTypeRaw;
							backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
						}
					}
				} else if (iCoverPath.length() <= 0) {
					backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
				} else if (iCoverPath.startsWith("res_")) {
					backgroundImage.setTag(R.id.tag_first, iCoverPath);
					ImageLoader2.getInstance().loadCached(backgroundImage);
				} else if (iCoverPath.startsWith("http://")
						|| iCoverPath.startsWith("https://")) {
					if (iCoverType == 0) {
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						backgroundImage.setImageDrawable(null);
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						if (BookShelfLoader.canHandle(iCoverPath)) {
							if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
								BookShelfLoader.loadCover(iCoverPath, backgroundImage);
							}
						} else if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							ImageLoader2.getInstance().load(backgroundImage, false);
						}
					}
				} else {
					// A local cover file that is gone is cleared in the record and on the item, so
					// later binds take the empty-path branch.
					if (!new File(iCoverPath).exists()) {
						Config.UpdateReadRecord(book.iId, iCoverType, "");
						book.iCoverPath = "";
						backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
					} else {
						if (iCoverType == 0) {
							backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 3));
						} else {
							backgroundImage.setTag(R.id.tag_first, iCoverPath);
							backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
							if (book.iOnlineType == 0) {
								Map<String, Object> sizeMap = new HashMap<String, Object>();
								sizeMap.put("width", coverWidth);
								sizeMap.put("height", coverHeight);
								backgroundImage.setTag(R.id.tag_ten, sizeMap);
							}
							if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
								backgroundImage.setImageDrawable(ThemeManager.getDefaultCover(
										iFileTypeRaw, 3));
							}
						}
					}
				}

				// The update badge needs both iHaveNew and the check on iLastUpdateTime. If either
				// fails it goes INVISIBLE, which keeps its space.
				if (book.iHaveNew) {
					if (StringUtils.isNotEmpty(book.iLastUpdateTime)) {
						itemCountText.setVisibility(View.VISIBLE);
						itemCountText
								.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,
										ThemeManager.getInstance().ThemeColor[31].iValue));
						itemCountText.setText("   " + book.iLastUpdateTime);
					} else {
						itemCountText.setVisibility(View.INVISIBLE);
					}
				} else {
					itemCountText.setVisibility(View.INVISIBLE);
				}
				// 中央内容部分;
				if (book.iBookState == Integer.MAX_VALUE) {
					((View) folderNameText.getParent())
							.setVisibility(View.VISIBLE);
					((View) bookNameView.getParent()).setVisibility(View.GONE);

					// Book state Integer.MAX_VALUE uses the folder layout, and iLastRead fills the
					// second line instead of the book details.
					folderNameText.setText(book.iName);
					authorText.setText(book.iLastRead);
				} else {
					((View) folderNameText.getParent()).setVisibility(View.GONE);
					((View) bookNameView.getParent())
							.setVisibility(View.VISIBLE);

					bookNameView
							.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
					bookNameView.setText(book.iName);
					percentageView
							.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
					percentageView.setText(book.iReadPercent);
					daysText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					daysText.setText(book.iReadDays);
					lastReadDateText
							.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					lastReadDateText.setText(DisplayUtils.formatTime(book.iLastRead));
					String sizeText = book.iMapSize;
					String format;
					// iFileTypeRaw picks the format label, and any type not listed shows "TXT".
					// Types 4 and 5 replace the size with a chapter count, e.g. 120 chapters gives
					// "共120章" or "最新: 120章".
					if (iFileTypeRaw == 0) {
						format = "UMD";
					} else if (iFileTypeRaw == 1) {
						format = "漫画";
					} else if (iFileTypeRaw == 3) {
						format = "EPUB";
					} else if (iFileTypeRaw == 4) {
						format = "完结";
						sizeText = String.format("共%d章", Integer.valueOf(book.iCharpterCount));
					} else if (iFileTypeRaw == 5) {
						format = "连载";
						sizeText = String.format("最新: %d章", Integer.valueOf(book.iCharpterCount));
					} else if (iFileTypeRaw == 10) {
						format = "MOBI";
					} else if (iFileTypeRaw == 11) {
						format = "AZW";
					}
					else {
						format = "TXT";
					}
					formatText.setText(format);
					this.sizeText.setText(sizeText);
					this.sizeText
							.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					formatText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
				}
				// 右侧角标,置顶和选择图标
				Integer top = book.iTop;
				// The top flag is never shown inside folder_item_list, whatever iTop holds.
				if (top != null && top.intValue() > 0 && listId != R.id.folder_item_list) {
					topFlag.setVisibility(View.VISIBLE);
					topFlag.setBackgroundDrawable(ThemeManager.getDrawable(
							R.drawable.top_flag_bg, new int[0]));
					topFlag.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
				} else {
					topFlag.setVisibility(View.GONE);
				}
				checkIcon.setImageResource(book.iCheckType);
				if (book.isDownloading()) {
					disableImage.setVisibility(View.VISIBLE);
				} else {
					disableImage.setVisibility(View.GONE);
				}
				// Only book state 2 shows the download percent text.
				if (book.iBookState == 2) {
					downloadPercentText.setVisibility(View.VISIBLE);
					downloadPercentText.setText(book.iDownloadPercentStr);
				} else {
					downloadPercentText.setVisibility(View.GONE);
				}
				// The divider drawable is only set in folder_item_list.
				if (listId == R.id.folder_item_list) {
					dividerImage
							.setImageDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
				}
			} else {
				// The import list only fills the name and iLastRead; the fake lists also set a
				// cover and check icon.
				bookNameView.setText(book.iName);
				contentView.setText(book.iLastRead);
				if (listId == R.id.bookshelf_fake_list || listId == R.id.folder_fake_list) {
					String iCoverPath = book.iCoverPath;
					// Type -3 items and unrecognised paths get a fixed background drawable instead
					// of a loaded image.
					if (book.iFileTypeRaw == -3) {
						backgroundImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.cmccstore, new int[]{1,0,1}));
					} else if (iCoverPath.startsWith("res_")) {
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						ImageLoader2.getInstance().loadCached(backgroundImage);
					} else if (iCoverPath.startsWith("http://") || iCoverPath.startsWith("https://")) {
						backgroundImage.setImageDrawable(null);
						backgroundImage.setTag(R.id.tag_first, iCoverPath);
						backgroundImage.setTag(R.id.tag_forth, ImageLoader2.COVER_TAG);
						// The fake lists pass 320 under tag_nine instead of the width and height
						// map.
						backgroundImage.setTag(R.id.tag_nine, Integer.valueOf(320));
						if (!ImageLoader2.getInstance().loadCached(backgroundImage)) {
							ImageLoader2.getInstance().load(backgroundImage, false);
						}
					} else {
						backgroundImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.sign, new int[]{1,0,1}));
					}
					checkIcon.setImageResource(book.iCheckType);
					if (listId == R.id.folder_fake_list) {
						// An iPosition of -1 hides the divider in the folder fake list.
						if (book.iPosition != -1) {
							dividerImage.setVisibility(View.VISIBLE);
							dividerImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
						}
						else {
							dividerImage.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
