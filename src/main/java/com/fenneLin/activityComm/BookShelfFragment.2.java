package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BookShelfAdapter;
import com.fenneLin.anim.Rotate3dAnimation;
import com.fenneLin.anim.SimpleAnimationListener;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookDownloader;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.download.DownloadJob;
import com.fenneLin.effects.DownloadManager;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener,
Animation.AnimationListener,BookShelfLoader.LoadListener,BatchToolBar.BatchToolListener,BookShelfAdapter.CheckListener, FileSynHelper.MLoginObserver,DownloadManager.DownloadListener,HttpCallback,DataArrivalListener,BackgroundTask.TaskListener
{
	protected static Dialog dialog;
	private static BookShelfFragment instance = null;
	private DragGridFolder dragGridFolder;
	private BookCoverEditor coverEditor;
	private BookShelfGroup currentGroup;
	String[] itemTitles;
	Toast toast;
	BookShelfItem selectedItem;
	private int mode;
	private ShelvesView shelvesView;
	private ShelfListview shelfListView;
	private ScrollableLinearLayout scrollLayout;
	private List<BookMeta.MBookSimpleInfo> simpleInfos;
	private List<BookShelfItem> shelfItems = new ArrayList<>();
	private List<BookShelfItem> allBooks = new ArrayList<>();
	private String filterText = "";
	private boolean hasCurrentGroup = false;
	private String keyword = null;
	private List<BookMeta.MBookStoreStyle> pushStyles = new ArrayList<>();
	BookCoverEditor.Callback coverEditorCallback = new BookCoverEditor.Callback() {
		@Override
		public void onFinish() {
			BookShelfFragment.this.onCoverEditFinished();
		}

		@Override
		public void onPickImage(View view) {
			BookShelfFragment.this.pickImage(view);
		}
	};
	private List<BookShelfItem> pendingItems = new ArrayList<>();

	public static BookShelfFragment getInstance() {
		return instance;
	}
	
	// One pushed style becomes a single shelf item; several become the "reading box" group.
	private Object buildReadingBox() {
		try {
		// The group is built only once; after currentGroup is set, later calls return it unchanged
		// even if pushStyles has changed.
		if (currentGroup == null && pushStyles != null && pushStyles.size() > 0)
		{
			if (pushStyles.size() == 1)
			{
				// With a single style currentGroup stays null, so every call lands here and reuses
				// selectedItem; only cover, name, id and style are refreshed.
				BookMeta.MBookStoreStyle style = pushStyles.get(0).styles.get(0);
				if (selectedItem == null)
				{
					selectedItem = new BookShelfItem();
					selectedItem.iFileTypeRaw = -1;
					selectedItem.iLastRead = style.lastRead;
					selectedItem.iFileType = 0;
					selectedItem.iCheckType = 0;
					selectedItem.iReadPercentRaw = 0;
					selectedItem.iReadPercent = "";
					selectedItem.iFileFullName = "";
					selectedItem.iCoverType = -1;
					selectedItem.iBookId = "-1";
					selectedItem.iCharpterCount = 0;
					selectedItem.iOnlineType = 0;
					selectedItem.iHaveNew = false;
					selectedItem.iTop = 0;
					selectedItem.iPosition = Integer.MIN_VALUE;
				}
				selectedItem.iCoverPath = style.coverUrl;
				selectedItem.iName = style.name;
				// The single pushed item always gets the fixed id 21004.
				selectedItem.iId = 21004L;
				selectedItem.iOther = style;
				return selectedItem;
			}
			currentGroup = new BookShelfGroup();
			currentGroup.iLastRead = "";
			currentGroup.iName = "阅读宝箱";
			currentGroup.iId = 2147483548L;
			currentGroup.iCheckType = 0;
			currentGroup.iPosition = Integer.MIN_VALUE;
			if (pushStyles != null && pushStyles.size() > 0)
			{
				// This same list becomes the group's iItems below, so clearing it also empties any
				// group that still holds it.
				pendingItems.clear();
				int size = pushStyles.size();
				for (int i = 0; i < size; i++)
				{
					BookMeta.MBookStoreStyle style = pushStyles.get(i).styles.get(0);
					BookShelfItem item = newReadingBoxItem();
					item.iCoverPath = style.coverUrl;
					item.iName = style.name;
					item.iOther = style;
					// Item ids count down from the group id 2147483548, so the first style gets
					// 2147483547 and the third 2147483545; no item shares the group's id.
					item.iId = 2147483548 - (i + 1);
					pendingItems.add(item);
				}
			}
			currentGroup.iItems = pendingItems;
		}
		} catch (Exception e) {
			
		}
		// Any exception, such as a style whose styles list is empty, is swallowed and whatever
		// currentGroup holds is returned, which may be null or a group without items.
		return currentGroup;
	}
	private BookShelfItem newReadingBoxItem() {
		BookShelfItem item = new BookShelfItem();
		item.iFileTypeRaw = -1;
		item.iLastRead = "";
		item.iFileType = 0;
		item.iCheckType = 0;
		item.iReadPercentRaw = 0;
		item.iReadPercent = "";
		item.iFileFullName = "";
		item.iCoverType = -1;
		item.iBookId = "-1";
		item.iCharpterCount = 0;
		item.iOnlineType = 0;
		item.iHaveNew = false;
		item.iTop = 0;
		item.iPosition = Integer.MIN_VALUE;
		item.iGroupId = 2147483548;
		item.iGroupName = "阅读宝箱";
		return item;
	}

	private Bitmap decodeBitmap(File file) {
		// Returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = null;
        try {
        	FileInputStream fileInputStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        return bitmap;
	}

	private void startFlipAnimation(float start,float end) {
		// The flip pivots on the centre of scrollLayout; before layout the size is 0 and the pivot
		// falls at its corner.
		final float centerX = scrollLayout.getWidth() / 2.0f;
        final float centerY = scrollLayout.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start,end, centerX,centerY, 310.0f, true);
        rotation.setDuration(200);
        rotation.setAnimationListener(this);
        scrollLayout.startAnimation(rotation);
	}
	
	private void showDeleteDialog(final int position,final int listType) {
		final BookShelfAdapter adapter;
		// listType 0 is the list view, 1 the shelves view, 2 the open folder grid; any other value
		// shows no dialog.
		if (listType == 0) {
			adapter = (BookShelfAdapter)shelfListView.getAdapter();
		} else if (listType == 1) {
			adapter = (BookShelfAdapter)shelvesView.getAdapter();
		} else if (listType == 2) {
			adapter = (BookShelfAdapter)dragGridFolder.getDragGrid().getAdapter();
		} else {
			adapter = null;
		}
		if (adapter == null)
			return;
		// A one-element array lets the button callback clear the flag the dismiss listener reads.
		// A successful delete leaves the refresh to the removal animation; every other outcome,
		// including dismissing without a choice, refreshes the adapter.
		final boolean[] reloadNeeded = new boolean[] { true };
		final BookShelfItem target = (BookShelfItem)adapter.getItem(position);
		DialogBuilder.create(activity, true)
		.setMessage(String.format("确定删除《%s》阅读记录？", target.iName))
		.setButtons("删除", "同时删除书籍文件", new String[0])
		.setButtonColors(-1, -2302756).setDimColor(1711276032)
		.setOnButtonClickListener(new DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(int whichButton) {
						boolean isDelete = false;
						// Button -1 passes the delete-files flag to Config; any other button
						// deletes only the record.
						if (whichButton == -1) {
							isDelete = true;
						}
						boolean result = false;
						List<BookShelfItem> data = new ArrayList<BookShelfItem>();
						if (target instanceof BookShelfGroup) {
							BookShelfGroup group = (BookShelfGroup) target;
							result = Config.DeleteBookshelfById(group.iGroupId,
							        -1, false, isDelete);
							data.addAll(group.iItems);
						} else {
							result = Config.DeleteReadRecord(target.iId,
							        target.iFileFullName, target.iCoverPath,
							        target.iOnlineType, isDelete);
							data.add(target);
						}
						if (result) {
							// The download queue drops the books only after the delete succeeded;
							// for a group that is every book in it.
							DownloadManager.getInstance().removeBooks(data);
						}
						if (result) {
							if (listType==0) {
								shelfListView.removeItemWithAnimation(position, new SimpleAnimationListener() {
									@Override
									public void onAnimationEnd(Animation arg0) {
										// Removes by the position captured when the dialog opened,
										// so the adapter's items must not change order while the
										// dialog and animation run. A group takes all its books
										// out of allBooks.
										BookShelfItem valueRemoved = (BookShelfItem) adapter.items.remove(position);
										if (valueRemoved instanceof BookShelfGroup) {
											allBooks.removeAll(((BookShelfGroup) valueRemoved).iItems);
										} else {
											allBooks.remove(valueRemoved);
										}
										adapter.notifyDataSetChanged();
									}
								});
							} else if (listType==1) {
								shelvesView.removeItemWithAnimation(position, new SimpleAnimationListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										BookShelfItem valueRemoved = (BookShelfItem) adapter.items.remove(position);
										if (valueRemoved instanceof BookShelfGroup) {
											allBooks.removeAll(((BookShelfGroup) valueRemoved).iItems);
										} else {
											allBooks.remove(valueRemoved);
										}
										adapter.notifyDataSetChanged();
									}
								});
							} else if (listType==2) {
								dragGridFolder.getDragGrid().removeItemWithAnimation(position, new SimpleAnimationListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										List levelData = adapter.items;
										// The folder entry leaves allBooks as is, without the
										// group expansion used above, and the folder redraws
										// through refresh() rather than an adapter notify.
										allBooks.remove(levelData.remove(position));
										dragGridFolder.refresh();
									}
								});
							}
							reloadNeeded[0] = false;
						} else {
							adapter.setNeedRefresh(true);
							adapter.notifyDataSetChanged();
						}
					}
				}).build().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (reloadNeeded[0]) {
					adapter.setNeedRefresh(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void showInvalidBookDialog(int code, final BookShelfItem target) {
		// Only code -1003 gets a dialog; other codes do nothing.
		switch (code) {
			case -1003: {
				DialogBuilder builder = DialogBuilder.create(activity,
						com.person.reader.R.layout.dialog_invalidbook_delete_content_model, true, new Object[0])
						.setButtons("确定", "取消", new String[0]).setTextColors(-1, -2302756);
				BottomDialog bottomDialog = builder.build();
				AlignedTextView titleView = (AlignedTextView) bottomDialog.findViewById(com.person.reader.R.id.title_tv);
				final CheckBox checkBox = (CheckBox) bottomDialog.findViewById(com.person.reader.R.id.txt_checkBox);
				titleView.setTextColor(-10066330);
				titleView.setText("当前书籍不存在或已被移除，点击\"确定\"将从书架中删除该记录");
				checkBox.setText("同时删除其他无效书籍");
				checkBox.setChecked(false);
				builder.setOnButtonClickListener(new DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(int whichButton) {
						// Only button 0 deletes, and never for a group. With the box checked every
						// record from collectMissingFiles() is deleted, otherwise just this one;
						// the shelf reloads only when the delete reports success.
						if (whichButton == 0 && !(target instanceof BookShelfGroup)) {
							BookShelfItem item = target;
							long iId = item.iId;
							String iFileFullName = item.iFileFullName;
							int iOnlineType = item.iOnlineType;
							String iCoverPath = item.iCoverPath;
							if (checkBox.isChecked()) {
								if (Config.DeleteReadRecord(collectMissingFiles(), false)) {
									reloadShelf();
								}
							} else if (Config.DeleteReadRecord(iId, iFileFullName, iCoverPath, iOnlineType, false)) {
								reloadShelf();
							}
						}
					}
				});
				break;
			}
			default:
				break;
		}
	}

	private void cropImage(Uri uri, int requestCode, View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output size are the cover view's pixel size, so the crop matches the cover; a
		// view not yet laid out gives 0. With return-data false the result comes as the editor's
		// output file.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(coverEditor.getOutputFile()));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	// Meizu devices get a plain image picker without crop extras.
	private void pickImage(View view) {
		if (!"Meizu".equalsIgnoreCase(Build.MANUFACTURER) && !"Meizu".equalsIgnoreCase(Build.BRAND)) {
			int width = view.getWidth();
			int height = view.getHeight();
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(coverEditor.getOutputFile()));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			// Both branches use request code 101, so the result handler gets either a cropped file
			// or a plain picked image under the same code.
			startActivityForResult(intent, 101);
		} else {
			startActivityForResult(new Intent("android.intent.action.GET_CONTENT").setType("image/*"), 101);
		}
	}

	private void moveToGroup(BookShelfGroup target, BookShelfGroup source, boolean fromFolder, List<BookShelfItem> items,
			List<BookShelfGroup> groups) {
		if (fromFolder) {
			for (BookShelfItem item : items) {
				source.iItems.remove(item);
				item.iGroupId = target.iGroupId;
			}
			target.iItems.addAll(0, items);
			Config.updateBooksGroupAndClearTop(items, target.iGroupId);
			if (target.iTop > 0) {
				refreshTopItems();
			}
			// A folder left empty by the move is deleted from the database and dropped from the
			// shelf.
			if (source.iItems.size() == 0) {
				Config.DeleteBookshelfById(source.iGroupId, -1, false, false);
				shelfItems.remove(source);
			}
			dragGridFolder.close(false);
			onFolderClosed();
		} else {
			for (BookShelfItem item : items) {
				shelfItems.remove(item);
				item.iGroupId = target.iGroupId;
			}
			for (BookShelfGroup group : groups) {
				shelfItems.remove(group);
				Config.DeleteBookshelfById(group.iGroupId, -1, true, false);
				// The caller's items list grows here: books from merged groups join it, then the
				// whole list is sorted by position and prepended to the target.
				items.addAll(group.iItems);
			}
			Collections.sort(items, new BookShelfItem.positionComparator());
			target.iItems.addAll(0, items);
			Config.updateBooksGroupAndClearTop(items, target.iGroupId);
			if (target.iTop > 0) {
				refreshTopItems();
			}
			finishGrouping();
		}
		// Both branches end by leaving edit mode and reloading the shelf.
		exitEditMode();
		reloadShelf();
	}
	
	private void dataDownloadChanged(DownloadJob job,boolean success) {
		if (activity.isFinishing())
			return;
		if (job.task instanceof BookDownloader.DownloadTask|| job.task instanceof FileSynHelper.BookSynTask) {
			long totalSize = 0;
			long completeSize = 0;
			String bookName = "";
			long uniqueId = 0;
			if (job.task instanceof BookDownloader.DownloadTask) {
				uniqueId = ((BookDownloader.DownloadTask)job.task).uniqueId;
				completeSize = ((BookDownloader.DownloadTask)job.task).completeSize;
				totalSize = ((BookDownloader.DownloadTask)job.task).totalSize;
				bookName = ((BookDownloader.DownloadTask)job.task).name;
			} else if (job.task instanceof FileSynHelper.BookSynTask){
				uniqueId = ((FileSynHelper.BookSynTask)job.task).uniqueId;
				completeSize = ((FileSynHelper.BookSynTask)job.task).completeFileSize;
				totalSize = ((FileSynHelper.BookSynTask)job.task).totalFileSize;
				bookName = ((FileSynHelper.BookSynTask)job.task).book.getName();
			}
			if (uniqueId > 0) {
				boolean inFolder = false;
				List<BookShelfItem> books;
				// While a folder is open only its books are searched, so progress for a book
				// outside it updates no item.
				if (dragGridFolder != null && dragGridFolder.isShowing()) {
					inFolder = true;
					books = dragGridFolder.getData().iItems;
				}else {
					inFolder = false;
					books = allBooks;
				}
				BookShelfItem item = null;
				int index = 0;
				for (; index < books.size(); index = index + 1) {
					if (books.get(index).iId == uniqueId) {
						item = books.get(index);
						break;
					}
				}
				// The toast shows even when no matching item was found; replaceAll strips the
				// title brackets so the message does not double them.
				if (success) {
					final String message = String.format("《%s》下载成功！",bookName.replaceAll("《|》", ""));
					Toast.makeText(MyApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					
				}
				if (item != null) {
					if (totalSize <= 0)
						item.iDownloadPercentStr = String.format("%.1fM", completeSize / 1024.0f / 1024.0f);
					else
						item.iDownloadPercentStr = String.format("%d%%", (int) (completeSize * 100.0 / totalSize));
					item.iBookState = success ? 0 : 2;
					if (inFolder) {
						// The itemId check skips holders that have been recycled for another book.
						if (item.iViewHolder instanceof BookGridHolder
					        && ((BookGridHolder) item.iViewHolder).itemId == item.iId) {
							((BaseAdapter) dragGridFolder.getDragGrid()
							        .getAdapter()).notifyDataSetChanged();
						}
					} else {
						// A book with iGroupId Integer.MAX_VALUE has its own holder rebound; any
						// other id rebinds the holder of the matching group in shelfItems.
						if (item.iGroupId == Integer.MAX_VALUE) {
							if (item.iViewHolder instanceof BookGridHolder
						        && ((BookGridHolder) item.iViewHolder).itemId == item.iId) {
								((BookGridHolder) item.iViewHolder).bindItem(item);
							} else if (item.iViewHolder instanceof BookShelfItemHolder
						        && ((BookShelfItemHolder) item.iViewHolder).itemId == item.iId) {
								((BookShelfItemHolder) item.iViewHolder).bindDownloadState(item);
							}
						} else {
							BookShelfGroup group = null;
							int groupIndex = 0;
							for (; groupIndex < shelfItems.size(); groupIndex = groupIndex + 1) {
								if (shelfItems.get(groupIndex) instanceof BookShelfGroup
							        && item.iGroupId == shelfItems.get(groupIndex).iGroupId) {
									group = (BookShelfGroup) shelfItems.get(groupIndex);
									break;
								}
							}
							if (group != null) {
								if (group.iViewHolder instanceof BookGridHolder
							        && ((BookGridHolder) group.iViewHolder).itemId == group.iGroupId) {
									((BookGridHolder) group.iViewHolder).bindItem(group);
								} else if (group.iViewHolder instanceof BookShelfItemHolder
							        && ((BookShelfItemHolder) group.iViewHolder).itemId == group.iGroupId) {
									((BookShelfItemHolder) group.iViewHolder).bindDownloadState(group);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void searchBook(String s) {
		BookStoreDataHandler.getInstance().searchBookByName(s, this);
	}
	
	private void deleteBooks(List<BookShelfGroup> delGroups,List<BookShelfItem> delItems,boolean deleteFiles,boolean hasGroup) {
		Object[] params = new Object[] { delGroups, delItems,deleteFiles,hasGroup};
		// The params order, groups, items, delete-files flag, has-group flag, must match what the
		// task callback reads.
		BackgroundTask backgroundTask = new BackgroundTask(activity, "正在删除书籍...", 3, this, 0);
		backgroundTask.execute(params);
	}

	// With checkAll false only the first info is checked, and a toast tells when nothing changed.
	private void applyUpdateInfo(boolean checkAll, List<BookMeta.MBookSimpleInfo> infos) {
		boolean updated = false;
		int size = infos.size();
		List<Map<String, Object>> updates = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			BookMeta.MBookSimpleInfo info = infos.get(i);
			int count = allBooks.size();
			for (int j = 0; j < count; j++) {
				BookShelfItem item = allBooks.get(j);
				// Every iBookId in allBooks must parse as a long, or a NumberFormatException
				// leaves this method.
				long bookId = Long.parseLong(item.iBookId);
				if (item.iOnlineType != info.onlineType || bookId != info.bookId) {
					continue;
				}
				// Only a higher chapter count marks a book as new; the break stops at the first
				// book matching online type and id, updated or not.
				if (info.chapterCount > item.iCharpterCount) {
					item.iCharpterCount = info.chapterCount;
					item.iHaveNew = true;
					Map<String, Object> map = new HashMap<>();
					map.put("uniqueid", item.iId);
					map.put("chapter_count", info.chapterCount);
					// lastUpdateTime must also parse as a long.
					map.put("lastUpdateTime", Long.parseLong(info.lastUpdateTime));
					map.put("status", item.iStatus);
					updates.add(map);
					updated = true;
				}
				break;
			}
			if (!checkAll) {
				if (!updated) {
					Toast.makeText(activity, "没有更新章节", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		if (updated) {
			Config.UpdateBookUpdateInfo(updates);
		}
		// The shelf refreshes whether or not anything changed; the database write above is one
		// batch for all updates.
		refreshShelf();
	}
}
