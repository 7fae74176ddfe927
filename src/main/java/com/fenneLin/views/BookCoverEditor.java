/*
 * Drives the cover menu for one bookshelf item. showCoverMenu opens a pull-down dialog with the
 * item's cover, name, progress, size and path, plus actions to fetch a cover by book name, pick or
 * shoot a custom cover, open the file location, share, upload, and toggle the name overlay. The
 * public methods setDownloadName, showEmpty, showError, showCoverChooser and applyCoverResult take
 * the outcome of a cover fetch; they update the open dialog and store covers through updateCover
 * or updateUserDefinedCover. editingItem is the item whose menu was last opened, and selectedItem
 * is the item a fetch or pick was started for, so a result can land on a book whose menu is no
 * longer open. callback must be set before showCoverMenu runs, and coverPickListener must be set
 * before the picker buttons are used.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityComm.Fileman;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.http.RequestSigner;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.image.ImageLoader2.ImageLoadListener;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.record.ReadRecordManager;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.io.File;
import java.util.List;

/**
 * applyCoverResult stores this instance in the cover view's tag_third before loading, and
 * onImageLoaded is its ImageLoadListener callback.
 */
public class BookCoverEditor implements ImageLoadListener{
	BottomDialog pulldownDialog;
	private BottomDialog coverDialog;
	/**
	 * Set when a cover fetch starts or the cover picker opens. KIND_SECONDARY updates and
	 * onImageLoaded write to this item, even after another item's menu has been opened.
	 */
	public BookShelfItem selectedItem;
	/**
	 * Set on every showCoverMenu call. It stays set after the dialog closes and is the target of
	 * updateUserDefinedCover and KIND_PRIMARY updates.
	 */
	public BookShelfItem editingItem;
	Context context;
	AutoNightImageView showBookThumbView;
	AutoNightImageView coverImageView;
	AlignedTextView bookNameView;
	/**
	 * Book name used for the cover fetch in progress. Null or empty means no fetch is running, and
	 * applyCoverResult compares it with editingItem's name to decide where a result goes.
	 */
	String coverDownloadName;
	BookShelfCallback callback;
	private View loadingView;
	/**
	 * Set to 0, 1 or 2 by the download click. 0 means idle, 1 means this item's cover is being
	 * fetched, and 2 means another item's cover is.
	 */
	private int downloadState = -1;
	/**
	 * Built by showCoverPicker and read through the getters. All three files sit in one folder and
	 * share one name stem.
	 */
	private File coverFile;
	private File tmpCoverFile;
	private File cropCoverFile;
	/**
	 * updateCover writes to editingItem when passed 10 and to selectedItem when passed 11. Any
	 * other value changes nothing.
	 */
	public static int KIND_PRIMARY = 10;
	public static int KIND_SECONDARY = 11;
	CoverPickListener coverPickListener;
	/**
	 * Every method has an empty body, so a subclass can override any subset of them.
	 */
	public static abstract class BookShelfCallback {
		public void onItemSelected(BookShelfItem item){}
		public void onDownloadRequest(long bookId,String bookName,String author,int arg3,int arg4){};
		public void onNameEdited(String name){}
		public void onShelfChanged(){}
		public void onItemAction(int type,BookShelfItem item){}
	};
	
	public BookCoverEditor(Context context) {
		this.context = context;
	}
	/**
	 * Requires editingItem to be set by showCoverMenu. It changes iUserDefinedCoverPath and
	 * iCoverType but leaves iCoverPath as it is.
	 */
	public void updateUserDefinedCover(int type,String value){
		editingItem.iUserDefinedCoverPath = value;
		editingItem.iCoverType=type;
		Config.UpdateUserDefinedReadRecord(editingItem.iId, type,value);
	}
	public void updateCover(int type,String value,int kind){
		if(kind==KIND_PRIMARY){
			editingItem.iCoverPath = value;
			editingItem.iCoverType=type;
			Config.UpdateReadRecord(editingItem.iId, type,value);
		}else if(kind==KIND_SECONDARY){
			selectedItem.iCoverPath = value;
			selectedItem.iCoverType = type;
			Config.UpdateReadRecord(selectedItem.iId, type,value);
		}
	}
	
	/**
	 * A null destPath is ignored. Otherwise the loaded file becomes selectedItem's type-1 cover
	 * and the shelf is told to redraw.
	 */
	@Override
	public void onImageLoaded(ImageView imageView, boolean fromCache,String destPath) {		
		if(destPath!=null){
			updateCover(1, destPath,KIND_SECONDARY);
			callback.onShelfChanged();
		}
	}
	/**
	 * Requires a non-null callback and a context that is an Activity whose layout contains
	 * bookshelf_title.
	 */
	public void showCoverMenu(BookShelfItem item){
		downloadState = 0;
		long bookId = item.iId;
		editingItem = item;
		final String filePath = item.iFileFullName;
		final String bookName = item.iName;
		final int iFileTypeRaw = item.iFileTypeRaw;
		final int iOnlineType = item.iOnlineType;
		String coverPath = item.iCoverPath;
		// Items with a nonzero online type get no dialog. The request is forwarded unless
		// iBookState equals Integer.MAX_VALUE, and the method returns either way.
		if(iOnlineType!=0){
			if(item.iBookState!=Integer.MAX_VALUE)
			callback.onDownloadRequest(item.iId,item.iBookId,coverPath,iOnlineType,iFileTypeRaw);
			return;
		}
		pulldownDialog = new BottomDialog(context, R.layout.bookshelf_pulldown_dialog_layout);
		pulldownDialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_topbg));
		// The dialog hangs from the bottom edge of the title bar and fills the rest of the content
		// area. For example, a title 120 px tall and content 1800 px tall give a top of 120 and a
		// height of 1680.
		int titleHeight = ((Activity)context).findViewById(R.id.bookshelf_title).getHeight();
		int height = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
		pulldownDialog.setPosition(Gravity.TOP,titleHeight, height-titleHeight, true);
		final BottomDialog dialog = pulldownDialog;
		final AlignedTextView nameView = (AlignedTextView)dialog.findViewById(R.id.bookname_tv);
		final AutoNightTextView downloadCoverView = (AutoNightTextView)dialog.findViewById(R.id.download_cover_atntv);
		final AutoNightTextView editCoverView = (AutoNightTextView)dialog.findViewById(R.id.edit_cover_atntv);
		final AutoNightTextView autoSizeView = (AutoNightTextView)dialog.findViewById(R.id.auto_size_atntv);
		final AutoNightTextView autoProgressView = (AutoNightTextView)dialog.findViewById(R.id.auto_progress_atntv);
		final AutoNightImageView bookThumbView = (AutoNightImageView)dialog.findViewById(R.id.bookthumb_iv);
		showBookThumbView = (AutoNightImageView)dialog.findViewById(R.id.showbookthumb_iv);
		bookNameView = nameView;
		coverImageView = bookThumbView;
		AutoNightTextView uploadView = (AutoNightTextView)dialog.findViewById(R.id.upload_atntv);
		final View uploadLayout = dialog.findViewById(R.id.upload_ll);
		AutoNightTextView uploadIntroView = (AutoNightTextView)dialog.findViewById(R.id.upload_intro_atntv);
		AutoNightTextView autoLocationView = (AutoNightTextView)dialog.findViewById(R.id.auto_location_atntv);
		AutoNightTextView locationView = (AutoNightTextView)dialog.findViewById(R.id.location_atntv);
		AutoNightTextView shareView = (AutoNightTextView)dialog.findViewById(R.id.share_atntv);
		AutoNightTextView bookInfoView = (AutoNightTextView)dialog.findViewById(R.id.book_info_atntv);
		
		AutoNightTextView verticalLineView = (AutoNightTextView)dialog.findViewById(R.id.vertical_line_atntv);
		final View loadingLayout = loadingView = dialog.findViewById(R.id.loading_rl);
		if(downloadState == 1){
			loadingView.setVisibility(View.VISIBLE);
		}
		coverDialog = dialog;
		downloadCoverView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		editCoverView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		bookInfoView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		uploadView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		locationView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		shareView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		autoProgressView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		autoSizeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		autoLocationView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		uploadIntroView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		dialog.findViewById(R.id.horiline).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider));
		showBookThumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_show_bookname));
		nameView.setTextAlign(2);
		nameView.setLineSpacing(4);
		nameView.setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
		nameView.setText(item.iName);
		// One GradientDrawable instance goes to all three separator views. setSize is called again
		// before the second view, so the intrinsic height differs between calls.
		GradientDrawable drawable = new GradientDrawable();
		if(Config.ReaderSec.iNightmode)
			drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue,100));
		else 
			drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,80));
		
		drawable.setSize(DisplayUtils.dip2px(1), ((int)autoProgressView.getTextSize() - DisplayUtils.dip2px(2)));
		verticalLineView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		AutoNightTextView verticalLineView2 = (AutoNightTextView)dialog.findViewById(R.id.vertical_line_atntv2);
		drawable.setSize(DisplayUtils.dip2px(1), ((int)verticalLineView2.getTextSize()));
		verticalLineView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		AutoNightTextView verticalLineView3 = (AutoNightTextView)dialog.findViewById(R.id.vertical_line_atntv3);
		verticalLineView3.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is recomputed on every tap from coverDownloadName. No name gives 0, a
				// name equal to this item's name gives 1, and any other name gives 2.
				if(v==downloadCoverView){
					if(10==10){
						if(coverDownloadName ==null||coverDownloadName.length()==0){
							downloadState = 0;
						}else{
							if(coverDownloadName.equals(item.iName)){
								downloadState = 1;
							}else{
								downloadState = 2;
							}
						}
						// Only the idle state starts a fetch. It records the name and target item,
						// shows the loading overlay and asks the callback to search by the book
						// name. States 1 and 2 only show a toast.
						if(downloadState == 0){
							coverDownloadName = item.iName;
							selectedItem = item;
							callback.onNameEdited(bookName);
							loadingLayout.setVisibility(View.VISIBLE);
							downloadState = 1;
						}else if(downloadState == 1){
							Toast.makeText(MyApplication.getInstance(), "书籍封面已在下载中", Toast.LENGTH_SHORT).show();
						}else if(downloadState == 2){
							Toast.makeText(MyApplication.getInstance(), "已有封面已在下载中", Toast.LENGTH_SHORT).show();
						}
					}
				}else if(v==editCoverView){
					// The picker's file names include a key signed from the file path, so each
					// book gets its own temporary cover files.
					selectedItem = item;
					String key = RequestSigner.sign(filePath);
					showCoverPicker("/bookcover/",key,bookThumbView);
					
				}else if(v == locationView){
					Fileman.openPath(item.iFileFullName);
					pulldownDialog.dismiss();
				}else if(v == shareView){
					// The dialog is dismissed before the checks, so it closes even when sharing is
					// refused.
					pulldownDialog.dismiss();
					
					if(!FileUtils.isShareSupported(filePath)){
						Toast.makeText(context, "此格式不支持分享到书吧", Toast.LENGTH_SHORT).show();
					}else{
						File file = new File(filePath);
						if (!file.exists()) {
							Toast.makeText(context, "无效书籍不能分享",
									Toast.LENGTH_SHORT).show();
						} else {
							BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
							// Strips the 《 and 》 marks from the title. For example, 《Book》 becomes
							// Book.
							args.iBookName = item.iName.replaceAll(
								"《|》", "");
							args.iBookStore = 0;
							args.iAttachmentChanged = false;
							args.iFilePath = filePath;
							args.iTypeStr = "分享";
							args.iType = 2;
							args.iStrColor = BookBarAdapter.getColumnValue(args.iType);
							args.iBookUniqueId = item.iId;
							args.iDefaultContent=item.iMapSize;
							ShareManager.getInstance().publish((Activity)context, args, false, null);
						}
					}
				}else if(v == uploadLayout){
					// A missing file is reported through onItemAction with code -1003, and the
					// dialog stays open. Otherwise the item is handed on and the dialog closes.
					File file = new File(filePath);
					if(!file.exists()){
						callback.onItemAction(-1003,item);
					}else{
						callback.onItemSelected(item);
						pulldownDialog.dismiss();
					}
				}else if(v == bookThumbView){
					// Flips the overlay flag between 0 and 1. Any nonzero value counts as shown,
					// so 5 becomes 0. The new value is persisted and the shelf is redrawn.
					editingItem.iShowBookName = (editingItem.iShowBookName!=0?0:1);
					nameView.setVisibility(editingItem.iShowBookName!=0?View.VISIBLE:View.INVISIBLE);
					Config.UpdateIsShowBookName(bookId, editingItem.iShowBookName);
					callback.onShelfChanged();
				}
			}
		};

		downloadCoverView.setOnClickListener(listener);
		editCoverView.setOnClickListener(listener);
		locationView.setOnClickListener(listener);
		shareView.setOnClickListener(listener);
		uploadLayout.setOnClickListener(listener);
		bookThumbView.setOnClickListener(listener);
		// Type 2 shows the user-defined path and any other type shows iCoverPath. Type 0 always
		// shows the default cover, even when a path exists.
		String imageUrl = item.iCoverPath;
		boolean flag=false;
		int type = item.iCoverType;
		if(type == 2){
			imageUrl = item.iUserDefinedCoverPath;
		} 
		// Clearing the tag first ensures the view carries no earlier URL when a default cover is
		// shown instead.
		bookThumbView.setTag(R.id.tag_first, "");
		if (imageUrl.length()>0&&imageUrl.startsWith("http://")) {
			if(type == 0){
				
				
				bookThumbView.setImageDrawable(ThemeManager.getDefaultCover(item.iFileTypeRaw, 6));
				flag = false;
			}else{
			
			bookThumbView.setImageDrawable(null);
			bookThumbView.setTag(R.id.tag_first, imageUrl);
			bookThumbView.setTag(R.id.tag_forth,  ImageLoader2.COVER_TAG);
			flag = true;
			// Ordinary URLs go through ImageLoader2. Collect covers use the memory cache first and
			// fall back to BookShelfLoader.
			if(!BookShelfLoader.isCollectCover(imageUrl)){
				
				ImageLoader2.getInstance().loadImage(bookThumbView, false);
			}else{
				if(!ImageLoader2.getInstance().loadCached(bookThumbView)){
					BookShelfLoader.loadCollectCover(imageUrl, bookThumbView);
				}
			}
			}
		} else {
			if(imageUrl.length()<=0){
				bookThumbView.setImageDrawable(ThemeManager.getDefaultCover(item.iFileTypeRaw, 6));
				flag = false;
			}else if(!new File(imageUrl).exists()){
				if(type == 2){
					Config.UpdateUserDefinedReadRecord(item.iId,type, "");
					item.iUserDefinedCoverPath = "";
				}else{
					Config.UpdateReadRecord(item.iId,type, "");
					item.iCoverPath = "";
				}
				bookThumbView.setImageDrawable(ThemeManager.getDefaultCover(item.iFileTypeRaw, 6));
				flag = false;
			}else{
				if(type == 0){
					bookThumbView.setImageDrawable(ThemeManager.getDefaultCover(item.iFileTypeRaw, 6));
					flag = false;
				}else{
					bookThumbView.setTag(R.id.tag_first, imageUrl);
					bookThumbView.setTag(R.id.tag_forth,  ImageLoader2.COVER_TAG);
					if(!ImageLoader2.getInstance().loadCached(bookThumbView)){
						bookThumbView.setImageDrawable(ThemeManager.getDefaultCover(item.iFileTypeRaw, 6));
					}
					flag = true;
				}
			}
		}
		// flag is true only when a real cover was requested. Without one, the name is always drawn
		// over the default cover and the overlay toggle icon is hidden.
		if(!flag){
			nameView.setVisibility(View.VISIBLE);
			showBookThumbView.setVisibility(View.INVISIBLE);
		}else{
			nameView.setVisibility(editingItem.iShowBookName!=0?View.VISIBLE:View.INVISIBLE);
			showBookThumbView.setVisibility(View.VISIBLE);
		}
		Double readPercent = Double.valueOf(item.iReadPercentRaw);
		if(readPercent==null){
			readPercent = Double.valueOf(0.0);
		}
		
		autoProgressView.setText("进度 : " + item.iReadPercent);
		autoSizeView.setText("大小 : " + item.iMapSize);
		autoLocationView.setText(item.iFileFullName);
		
		dialog.show();
	}
	/**
	 * Feeds the multi-cover gallery. Each cell is an image view 90 by 120 dp whose URL comes from
	 * the entry's topicId.
	 */
	public class CoverGalleryAdapter extends BaseAdapter {
		private Context context;
		public List<BookMeta.MBookSimpleInfo> items;
		private int thumbWidth;
		private int thumbHeight;
		private boolean useThumbnail = false;
		public CoverGalleryAdapter(Context context,
				List<BookMeta.MBookSimpleInfo> items) {
			this.context = context;
			this.items = items;
			thumbWidth = DisplayUtils.dip2px(90);
			thumbHeight = DisplayUtils.dip2px(120);
		}

		public void setUseThumbnail(boolean use) {
			useThumbnail = use;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only new cells get a background and size. A recycled cell keeps the ones it was
			// created with, even if useThumbnail has changed since.
			if (convertView == null) {
				view = new AutoNightImageView(context);
				if (useThumbnail) {
					view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookthumb_bg, new int[]{0}));
				}
				MyGallery.LayoutParams param = new MyGallery.LayoutParams(thumbWidth,
						thumbHeight);
				view.setLayoutParams(param);
			}
			BookMeta.MBookSimpleInfo item = items.get(position);

			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			// The placeholder is reset on every call, so a recycled cell never shows the previous
			// entry's cover while the new one loads.
			if (useThumbnail) {
				((ImageView) view).setImageDrawable(ThemeManager
						.getDrawable(R.drawable.def_thumb, new int[]{0}));
			} else {
				((ImageView) view)
						.setImageResource(ReadRecordManager.Thumbs.defaultThumb);
			}
			// Entries without a String topicId keep the placeholder and start no load.
			if (item.topicId == null || !(item.topicId instanceof String)) {
				return view;
			}
			((ImageView) view).setTag(R.id.tag_first, item.topicId);
			((ImageView) view).setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
			ImageLoader2.getInstance().loadImage(((ImageView) view), false);
			return view;
		}

	}
	
	public void setCallback(BookShelfCallback callback) {
		this.callback = callback;
	}
	
	public void setCoverPickListener(CoverPickListener coverPickListener) {
		this.coverPickListener = coverPickListener;
	}
	/**
	 * The overlay hides only for an empty string. Null or any real name shows it. The name is
	 * stored even when no dialog has been built.
	 */
	public void setDownloadName(String name) {
		if(loadingView!=null){
			if(name!=null&&name.length()==0)
				loadingView.setVisibility(View.GONE);
			else
				loadingView.setVisibility(View.VISIBLE);
		}
		coverDownloadName = name;
	}
	/** No cover under this name: the overlay goes, and another name can be tried. */
	public void showEmpty() {
		// When pulldownDialog is null, showRenameDialog does nothing, so the overlay and
		// coverDownloadName stay as they were.
		showRenameDialog();
	}
	/** The cover search failed: the overlay goes, and a message other than "" shows. */
	public void showError(String msg) {
		setDownloadName("");
		// msg must not be null, since its length is read.
		if(msg.length()>0)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * from 1 means a user-chosen cover and from 0 means a fetched one. An empty or null value
	 * resets the open dialog to the default cover without storing anything. Any other from value
	 * with a real cover changes nothing.
	 */
	public void applyCoverResult(String value,int from){
		if(value!=null&&value.length()!=0){
			// Reads editingItem, so editingItem must be set whenever bookNameView is.
			if(bookNameView!=null)
			bookNameView.setVisibility(editingItem.iShowBookName!=0?View.VISIBLE:View.INVISIBLE);
			if(from==1)
			{
				if(editingItem!=null)
				{
					// Storing it as type 2 is what makes showCoverMenu show the user-defined path
					// next time.
					updateUserDefinedCover(2, value);
					coverImageView.setImageDrawable(null);
					coverImageView.setTag(R.id.tag_first, value);
					coverImageView.setTag(R.id.tag_forth,  ImageLoader2.COVER_TAG);
					ImageLoader2.getInstance().loadImage(coverImageView, false,false);
					setCoverVisible(true);
					callback.onShelfChanged();
				}
			}
			else if(from==0)
			{
				if(coverImageView!=null&&editingItem!=null)
				{
					// coverDownloadName must not be null here. When the fetch was for the open
					// item, the image is only previewed, and it is stored later through
					// onImageLoaded once the loader reports a file.
					if(coverDownloadName.equals(editingItem.iName)){
						coverImageView.setTag(R.id.tag_first, value);
						coverImageView.setTag(R.id.tag_third, this);
						coverImageView.setTag(R.id.tag_forth,  ImageLoader2.COVER_TAG);
						ImageLoader2.getInstance().loadImage(coverImageView, false,false);
						setCoverVisible(true);
					}else{
						// The fetch belonged to another book, so the cover is stored on
						// selectedItem directly and nothing in the open dialog changes.
						updateCover(1, value,KIND_SECONDARY);
						callback.onShelfChanged();
					}
				}
			}
		}else{
			if(coverImageView!=null&&editingItem!=null){
				int iFileTypeRaw = editingItem.iFileTypeRaw;
				coverImageView.setImageDrawable(ThemeManager.getDefaultCover(iFileTypeRaw, 6));
				bookNameView.setVisibility(View.VISIBLE);
				setCoverVisible(false);
			}
		}
	}
	/**
	 * covers must not be empty, since a list of size 0 still reaches get(0).
	 */
	public void showCoverChooser(List<BookMeta.MBookSimpleInfo> covers) {
		// A single result is applied at once without a chooser. The pull-down dialog closes and
		// the fetch state resets to idle.
		if(covers.size()<=1){
			BookMeta.MBookSimpleInfo cover = covers.get(0);
			if(cover!=null){
				applyCoverResult(cover.topicId, 0);
				if(coverDialog!=null){
					coverDialog.dismiss();
				}	
				coverDownloadName = "";
				downloadState = 0;
			}
		}else{
			final BottomDialog dialog = new BottomDialog(context,
					R.layout.bookshelf_pullup_dialog_layout);
			dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
			dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.dlg_bottombg));
			// The gallery dialog fills everything below the top bar. For example, a bar of 150 px
			// and content of 1800 px give a height of 1650.
			int topMargin = ThemeManager.topBarHeight;

			int height = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
			dialog.setPosition(Gravity.BOTTOM, topMargin, height-topMargin, true);
			MyGallery mygally = (MyGallery) (dialog.findViewById(R.id.mygally));

			CoverGalleryAdapter adapter = new CoverGalleryAdapter(
					context, covers);
			adapter.setUseThumbnail(true);
			mygally.setAdapter(adapter);
			mygally.setSelection(0);
			mygally.invalidate();
			mygally.setOnItemClickListener(new MyAdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(MyAdapterView<?> parent, View view,
										int position, long id) {
					CoverGalleryAdapter adapter = (CoverGalleryAdapter) parent
							.getAdapter();
					adapter.setUseThumbnail(true);
					BookMeta.MBookSimpleInfo item = (BookMeta.MBookSimpleInfo) adapter.getItem(position);
					// Compares identity. A pick for the open item goes through the preview path,
					// while a pick for another book is stored straight onto selectedItem, and a
					// null topicId is skipped.
					if(selectedItem==editingItem)
					{
						applyCoverResult(item.topicId, 0);
					}else{
						if(item.topicId!=null)
						{
							updateCover(1, item.topicId,KIND_SECONDARY);
							callback.onShelfChanged();

						}
					}
				}
			});
			// Closing the gallery ends the fetch, so the next download tap starts from the idle
			// state.
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		}
	}
	/**
	 * Prepares the paths that getCoverFile, getTmpCoverFile and getCropCoverFile return, then
	 * shows a three-button sheet. The files are not created here.
	 */
	private void showCoverPicker(final String foldername,String key,final View anchorView){
		// The millisecond timestamp keeps successive picks for the same book from reusing file
		// names.
		String time=System.currentTimeMillis()+"";
		coverFile=new File(ScreenUtils.storageRoot
				+ "/.iBook_tmp123" +foldername+time+key+".jpg");
		// All three files share this parent folder, so one mkdirs call covers them.
		coverFile.getParentFile().mkdirs();
		tmpCoverFile=new File(ScreenUtils.storageRoot
				+ "/.iBook_tmp123"+foldername+time+key+"_tmp"+".jpg");
		cropCoverFile=new File(ScreenUtils.storageRoot
				+ "/.iBook_tmp123" +foldername+time+key+"_123"+".jpg");
		final BottomDialog dialog = new BottomDialog(context, R.layout.btn_panel);
		dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
		int bottom = ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
		dialog.setPosition(Gravity.BOTTOM, 0, bottom-0, true);
		dialog.show();
		dialog.setDimColor(0x66000000);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
		dialog.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		dialog.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
		dialog.findViewById(R.id.lineView).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before any action runs, including the restore action.
				dialog.dismiss();
				
				switch (v.getId()) {
				case R.id.perstodefault_tv:
				{
					restoreDefaultCover();
					break;
				}
				case R.id.pers_take_pic_fr_file:
				{
					// coverPickListener must be set, or these two buttons throw.
					coverPickListener.onPickFile(anchorView);
					break;
				}
				case R.id.pers_take_pic_tv:
				{
					coverPickListener.onTakePhoto();
				}
				default:
					break;
				}				
			}
		};
		
		AutoNightTextView tv = (AutoNightTextView) dialog.findViewById(R.id.pers_take_pic_fr_file);
		tv.setThemeColors(0xff4C4C4C, 0xff888888);
		tv.setOnClickListener(listener);
		tv = (AutoNightTextView) dialog.findViewById(R.id.pers_take_pic_tv);
		tv.setThemeColors(0xff4C4C4C, 0xff888888);
		tv.setOnClickListener(listener);
		tv = (AutoNightTextView) dialog.findViewById(R.id.perstodefault_tv);		
		tv.setText("恢复默认");
		tv.setThemeColors(0xff4C4C4C, 0xff888888);
		tv.setOnClickListener(listener);
	}

	/**
	 * Created with the instance and attached only to the multi-cover gallery dialog. It clears the
	 * name, which also hides the loading overlay, and sets the state to idle.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(coverDialog!=null)
			{
				setDownloadName("");
				downloadState = 0;
			}
		}
	};
	
	public void setCoverVisible(boolean visible){
		if(showBookThumbView!=null)
			showBookThumbView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	/**
	 * Valid only after showCoverPicker has set the paths. An empty file counts as not ready.
	 */
	public boolean isCoverFileReady() {
		return tmpCoverFile.exists()&&tmpCoverFile.length()>0;
	}
	public boolean isCropCoverReady() {
		return cropCoverFile.exists()&&cropCoverFile.length()>0;
	}
	
	public File getCropCoverFile() {
		return cropCoverFile;
	}
	public File getTmpCoverFile() {
		return tmpCoverFile;
	}
	public File getCoverFile() {
		return coverFile;
	}
	/**
	 * Requires editingItem with a non-null iCoverPath. A path without "_cover_" is cleared so the
	 * default cover shows. A path containing it is kept only when the type is 2, and in every
	 * other case nothing changes.
	 */
	public void restoreDefaultCover() {
		if(!editingItem.iCoverPath.contains("_cover_")){
			updateCover(1, "",KIND_PRIMARY);
			applyCoverResult("", 1);
			setCoverVisible(false);
			callback.onShelfChanged();
		}else if(editingItem.iCoverType==2){
			// Traced: updateCover first stores iCoverPath as type 1. applyCoverResult with from 1
			// then copies the same path into iUserDefinedCoverPath and sets the type back to 2.
			updateCover(1, editingItem.iCoverPath,KIND_PRIMARY);
			applyCoverResult(editingItem.iCoverPath, 1);
			setCoverVisible(true);
			callback.onShelfChanged();
		}
	}
	/**
	 * Swaps the pull-down's info panel for a rename panel so the user can retry the search under
	 * another name. It needs a non-null coverDownloadName, which it copies before clearing.
	 */
	public void showRenameDialog(){
		if(pulldownDialog!=null){
			
			View baseInfoLayout = pulldownDialog.findViewById(R.id.baseinfo_ll);
			baseInfoLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_out_fromright));
			baseInfoLayout.setVisibility(View.INVISIBLE);
			final View renameLayout = pulldownDialog.findViewById(R.id.rename_rl);
			renameLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_in_fromright));
			renameLayout.setVisibility(View.VISIBLE);
			final String currentName = new String(coverDownloadName);
			setDownloadName("");
			final EditText nameEdit = (EditText)pulldownDialog.findViewById(R.id.name_et);
			nameEdit.setText(currentName);
			final View finalBaseInfoLayout = baseInfoLayout;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId()==R.id.retry_tv){
						final String name = nameEdit.getText().toString();
						// An empty name does nothing and leaves the rename panel open.
						if(name!=null&&name.length()>0){
							renameLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_out_fromleft));
							renameLayout.setVisibility(View.INVISIBLE);
							finalBaseInfoLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_in_fromleft));
							finalBaseInfoLayout.setVisibility(View.VISIBLE);
							// After the 300 ms slide, the original name is restored rather than
							// the edited one. This keeps applyCoverResult's comparison with
							// editingItem's name matching while the search runs under the new
							// name.
							finalBaseInfoLayout.postDelayed(new Runnable() { //300ms后刷新界面
								@Override
								public void run() {
									setDownloadName(currentName);
									callback.onNameEdited(name);
								}
							},300);
						}
					}else{
						renameLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_out_fromleft));
						renameLayout.setVisibility(View.INVISIBLE);
						finalBaseInfoLayout.setAnimation(AnimationUtils.loadAnimation(context,R.anim.transit_in_fromleft));
						finalBaseInfoLayout.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) 
								context.getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
					}
				}
			};
			TextView retryView = (TextView)pulldownDialog.findViewById(R.id.retry_tv);
			retryView.setOnClickListener(listener);
			TextView cancelView = (TextView)pulldownDialog.findViewById(R.id.cancel_tv);
			cancelView.setOnClickListener(listener);
		}
	}
	/**
	 * Returns null until showCoverMenu has run for an item without an online type.
	 */
	public View getCoverView() {
		return coverImageView;
	}
	/**
	 * showCoverPicker's file button calls onPickFile with the dialog's cover view, and its camera
	 * button calls onTakePhoto.
	 */
	public static interface CoverPickListener {
		public void onTakePhoto();
		public void onPickFile(View view);
	}
}
