package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.DataAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.DisplayUtils;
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
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
		BookShelfLoader.LoadListener, BatchToolBar.BatchToolListener, DataAdapter.DataArrivedListener,
		FileSynHelper.MLoginObserver, FontManager.FontChangeListener, HttpCallback, DataArrivalListener,
		BackgroundTask.OnSettingChangeListener
{
	private static BookShelfFragment instance = null;

	private ShelvesView shelvesView;
	private ShelfListview shelfListView;

	private View headerView;
	private TextView emptyText;
	private DragGridFolder dragGridFolder;



	private BookShelfPushFragment pushFragment;


	private EditText searchEdit;

	private boolean editMode2 = false;


	private int lastGroupIndex;
	private boolean hasCurrentGroup ;
	private String pendingGroupName = null;
	private int columnCount;

	protected static Dialog dialog;

	String[] menuItems;
	Toast toast;

	private int currentPage = 0;
	private boolean editMode = false;
	private int selectedCount = 0;

	private int sortMode;

	private BookMeta.MBookStoreStyle storeStyle;
	
	private String filterText = "";

	private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
	private BookCoverEditor bookshelfHelper;


	BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {
		
		@Override
		public void onTakePhoto() {
			openCamera();
		}
		
		@Override
		public void onPickFile(View view) {
			pickImage(view);
		}
	};
	/**
	 * Grid cell holder. What gets bound and styled depends on viewId: group grids fill up to four
	 * sub-cells, item and folder grids a single cover, and import and fake grids a fixed image.
	 */
	class BookGridHolder extends BaseItemAdapter
	{
		public long itemId;
		private ImageView bottomBar;
		int viewId;
		private HoriPercentImage progressBar;
		private AlignedTextView nameView;
		private AutoNightTextView downloadPercentText;
		private ImageView checkIcon;
		private TextView countView;
		private View groupCover;
		private View backView;
		private AutoNightImageView coverImage;
		private TextView groupNameText;
		private AutoNightImageView disableImageView;
		private int boundPosition = -1;

		// a group cell shows up to four book covers
		private RelativeLayout cellLayouts[] = new RelativeLayout[4];
		private AlignedTextView groupNames[] = new AlignedTextView[4];
		private HoriPercentImage groupProgress[] = new HoriPercentImage[4];
		private AutoNightImageView disableImageViews[] = new AutoNightImageView[4];
		private AutoNightTextView groupPercents[] = new AutoNightTextView[4];

		/**
		 * For the group grid, data must be a BookShelfGroup, or the cast throws
		 * ClassCastException. Slots are filled in iItems order. Example: items [a, x(-3), b, c]
		 * show a, b and c in slots 0 to 2, and slot 3 is hidden.
		 */
		public void bindItem(BookShelfItem data)
		{
			if (viewId == R.id.bookshelf_group_grid)
			{
				int cellIdx = 0;
				for (BookShelfItem item2 : ((BookShelfGroup)data).iItems)
				{
					// Once all four slots are filled the loop stops, and later items are never
					// looked at.
					if (cellIdx >= 4)
					{
						break;
					}
					// Entries with iFileTypeRaw -3 take no slot. cellIdx only advances for shown
					// entries, so the used slots stay packed from slot 0.
					if (item2.iFileTypeRaw != -3)
					{
						cellLayouts[cellIdx].setVisibility(View.VISIBLE);
						// In state 2 the download percent text is shown. In any other state the
						// item's own iReadPercentRaw is cleared to 0, so binding writes to the
						// data. The bar is set to 0 in both branches.
						if (item2.iBookState == 2)
						{
							groupProgress[cellIdx].setPercent(0.0d);
							groupPercents[cellIdx].setVisibility(View.VISIBLE);
							groupPercents[cellIdx].setText(item2.iDownloadPercentStr);
						}
						else
						{
							item2.iReadPercentRaw = 0;
							groupProgress[cellIdx].setPercent(0.0);
							groupPercents[cellIdx].setVisibility(View.GONE);
						}
						if (item2.isDownloading())
						{
							disableImageViews[cellIdx].setVisibility(View.VISIBLE);
						}
						else
							disableImageViews[cellIdx].setVisibility(View.GONE);
						++cellIdx;
					}
				}
				// This loop is bounded by groupPercents.length, so all four slot arrays must keep
				// the same length. INVISIBLE, unlike GONE, keeps each unused slot's space.
				for (;cellIdx < groupPercents.length;++cellIdx)
					cellLayouts[cellIdx].setVisibility(View.INVISIBLE);
				groupCover.invalidate();
			}
			else if (viewId == R.id.bookshelf_item_grid || viewId == R.id.folder_item_grid)
			{
				// Same state handling as a single group slot: state 2 shows the download text, and
				// any other state clears iReadPercentRaw.
				if (data.iBookState == 2)
				{
					progressBar.setPercent(0.0d);
					downloadPercentText.setVisibility(View.VISIBLE);
					downloadPercentText.setText(data.iDownloadPercentStr);
				}
				else
				{
					data.iReadPercentRaw = 0;
					progressBar.setPercent(0.0);
					downloadPercentText.setVisibility(View.GONE);
				}
				if (data.isDownloading())
				{
					disableImageView.setVisibility(View.VISIBLE);
				}
				else
					disableImageView.setVisibility(View.GONE);
				groupCover.invalidate();
			}
		}
		/**
		 * Stores 1 for checked and 0 for unchecked in boundPosition. Its initial -1 marks a holder
		 * that was never set.
		 */
		public void setChecked(boolean ischecked)
		{
			if (ischecked)
			{
				boundPosition = 1;		
			}
			else
			{
				boundPosition = 0;
			}
		}
		
		/**
		 * Applies ThemeManager sizes, drawables and colors to the cell's views according to
		 * viewId.
		 */
		@Override
		public void onItemClick2(View convertView, int position)
		{
			if (viewId == R.id.bookshelf_group_grid)
			{
				// This 2dp extra width is added to every cover layer and to the name label, so all
				// of them stay the same width.
				int coverRound = DisplayUtils.dip2px(2.0F);
				// LayoutParams are changed in place without setLayoutParams, so the new sizes only
				// show on the next layout pass.
				convertView.getLayoutParams().height = ThemeManager.itemHeight;
				RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView
						.findViewById(R.id.layout_cover).getLayoutParams();

				// layout_cover, backview, flag_layout and lock_iv get the same size so the layers
				// overlap. lock_iv gets no bottom margin because plain ViewGroup.LayoutParams has
				// no margins.
				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.backview).getLayoutParams();
				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.flag_layout).getLayoutParams();
				coverLP.width = ThemeManager.coverWidth + coverRound;
				coverLP.height = ThemeManager.coverHeight;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				ViewGroup.LayoutParams backLP = convertView.findViewById(R.id.lock_iv).getLayoutParams();
				backLP.width = ThemeManager.coverWidth + coverRound;
				backLP.height = ThemeManager.coverHeight;
				
				coverLP = (RelativeLayout.LayoutParams) groupNameText.getLayoutParams();
				coverLP.width = coverRound + ThemeManager.coverWidth;
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				
				// rrr is reused. The cell's bottom padding must be taken from cover_noconner
				// before welfare_bg's getPadding overwrites rrr for layout_cover.
				Rect rrr = new Rect();
				{
					ThemeManager.getThemedDrawable(R.drawable.cover_noconner, new int[]{0}).getPadding(rrr);
					convertView.setPadding(0, 0, 0, rrr.bottom);
					final Drawable backDrawable = ThemeManager.getThemedDrawable(R.drawable.welfare_bg,
							new int[]{1, -4144960, 0});
					backView.setBackgroundDrawable(backDrawable);
					backDrawable.getPadding(rrr);
					convertView.findViewById(R.id.layout_cover).setPadding(rrr.left, rrr.top, rrr.right,
							rrr.bottom);
				}
				groupNameText.setPadding(0, 0, 0, 0);
				groupNameText
						.setBackgroundDrawable(
								ThemeManager.getThemedDrawable(
										R.drawable.welfare_tip_bg,
										new int[] { 0, ThemeManager.getInstance().colors[13].iValue, 10 }));
				groupNameText.setTextColor(
						ThemeManager.getInstance().colors[14].iValue);
				for(int i=0;i<groupProgress.length;++i)
				{
					groupProgress[i].setColors(ThemeManager.getInstance().colors[27].iValue,
							ThemeManager.getInstance().colors[9].iValue);
					// Each percent badge gets an oval ShapeDrawable once, and later calls only
					// recolor its paint. The cast assumes any existing background is a
					// ShapeDrawable.
					ShapeDrawable shapeDrawable = (ShapeDrawable) groupPercents[i].getBackground();
					if (shapeDrawable == null)
					{
						shapeDrawable = new ShapeDrawable(new OvalShape());
						groupPercents[i].setBackgroundDrawable(shapeDrawable);
					}
					shapeDrawable.getPaint().setColor(ThemeManager.getInstance().colors[31].iValue);
					groupPercents[i].setColorAttrs(ThemeManager.getInstance().colors[14],
							ThemeManager.getInstance().colors[14]);
				}

			}
			else if (viewId == R.id.bookshelf_item_grid || viewId == R.id.folder_item_grid)
			{
				{
					Rect rrr = new Rect();
					final Drawable coverDrooable = ThemeManager.getThemedDrawable(R.drawable.cover_noconner, new int[]{0});
					coverDrooable.getPadding(rrr);
					bottomBar.setImageDrawable(coverDrooable);
					// Only bookshelf_item_grid gets the fixed item height, cover size and margins.
					// folder_item_grid keeps its layout sizes and only gets the frame, padding and
					// colors.
					if (viewId == R.id.bookshelf_item_grid)
					{
						convertView.getLayoutParams().height = ThemeManager.itemHeight;
						RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView
								.findViewById(R.id.layout_cover).getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
						coverLP.width = ThemeManager.coverWidth;
						coverLP.height = ThemeManager.coverHeight;
						coverLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
						coverLP.width = ThemeManager.coverWidth;
						coverLP.height = ThemeManager.coverHeight;
						coverLP = (RelativeLayout.LayoutParams) backView.getLayoutParams();
						coverLP.bottomMargin = ThemeManager.coverBottomMargin;
					}
					((View) coverImage.getParent()).setPadding(rrr.left, rrr.top, rrr.right,
							rrr.bottom);
				}
				progressBar.setColors(
						ThemeManager.getInstance().colors[27].iValue,
						ThemeManager.getInstance().colors[9].iValue);
				countView.setTextColor(ThemeManager.getInstance().colors[5].iValue);
				// Same lazy oval badge as in group cells: it is created once, then only recolored.
				ShapeDrawable shapeDrawable = (ShapeDrawable) downloadPercentText.getBackground();
				if (shapeDrawable == null)
				{
					shapeDrawable = new ShapeDrawable(new OvalShape());
					downloadPercentText.setBackgroundDrawable(shapeDrawable);
				}
				shapeDrawable.getPaint().setColor(ThemeManager.getInstance()
						.colors[31].iValue);
				downloadPercentText.setColorAttrs(
						ThemeManager.getInstance().colors[14],
						ThemeManager.getInstance().colors[14]);
			}
			else if (viewId == R.id.bookshelf_import_grid || viewId == R.id.bookshelf_fake_grid)
			{
				Rect rrr = new Rect();
				final Drawable coverDrooable = ThemeManager.getThemedDrawable(R.drawable.cover_noconner, new int[] { 0 });
				coverDrooable.getPadding(rrr);
				bottomBar.setImageDrawable(coverDrooable);
				convertView.getLayoutParams().height = ThemeManager.itemHeight;
				RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) convertView.findViewById(
						R.id.layout_cover).getLayoutParams();
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP.width = ThemeManager.coverWidth;
				coverLP.height = ThemeManager.coverHeight;
				// Here the params are written back with setLayoutParams, which requests a new
				// layout right away.
				convertView.findViewById(R.id.layout_cover).setLayoutParams(coverLP);
				coverLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
				coverLP.bottomMargin = ThemeManager.coverBottomMargin;
				coverLP.width = ThemeManager.coverWidth;
				coverLP.height = ThemeManager.coverHeight;
				bottomBar.setLayoutParams(coverLP);
				((View) coverImage.getParent()).setPadding(rrr.left, rrr.top, rrr.right, rrr.bottom);
				// The import grid shows import_book_bg. The fake grid shows sign and also recolors
				// countView.
				if (viewId == R.id.bookshelf_import_grid)
				{
					coverImage.setImageDrawable(ThemeManager.getThemedDrawable(R.drawable.import_book_bg, new int[] { 1, 0, 0 }));
				}
				else
				{
					coverImage.setImageDrawable(ThemeManager.getThemedDrawable(R.drawable.sign, new int[] { 1, 0, 0 }));
					countView.setTextColor(ThemeManager.getInstance().colors[5].iValue);
				}

			}
		}
	}


	/**
	 * List row holder. createHolder builds a fresh holder for each row view and looks up children
	 * according to the row's id. Fields not looked up for that layout stay null, so code using a
	 * holder has to check listId first.
	 */
	class BookShelfItemHolder extends BaseItemAdapter
	{

		@Override
		public BaseItemAdapter createHolder(View convertView, int position)
		{
			BookShelfItemHolder holder = new BookShelfItemHolder();
			holder.listId = convertView.getId();
			holder.itemRoot = convertView;
			// Group rows have four cover slots: layout_lt, layout_rt, layout_lb and layout_rb.
			// Each slot has its own cover, name, progress bar, percent text and disable icon.
			if (holder.listId == R.id.bookshelf_group_list)
			{
				holder.coverLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.layout_lt);
				holder.coverLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.layout_rt);
				holder.coverLayouts[2] = (RelativeLayout) convertView.findViewById(R.id.layout_lb);
				holder.coverLayouts[3] = (RelativeLayout) convertView.findViewById(R.id.layout_rb);
				for (int i = 0; i < holder.coverLayouts.length; ++i)
				{
					holder.groupCovers[i] = (ImageView) holder.coverLayouts[i].findViewById(R.id.cover);
					holder.groupNames[i] = (AlignedTextView) holder.coverLayouts[i].findViewById(R.id.name);
					holder.groupNames[i].setTextAlign(2);
					holder.groupNames[i].setLineSpacing(4);
					holder.groupProgress[i] = (HoriPercentImage) holder.coverLayouts[i]
							.findViewById(R.id.percent_iv);
					holder.groupDownloadText[i] = (AutoNightTextView) holder.coverLayouts[i]
							.findViewById(R.id.percent_tv);
					holder.groupDownloadIcons[i] = (AutoNightImageView) holder.coverLayouts[i]
							.findViewById(R.id.disable_iv);

				}

				holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				holder.groupTitleText = (TextView) convertView.findViewById(R.id.book_group_tv);
				holder.contentView = (AlignedTextView) convertView.findViewById(R.id.content_tv);
				holder.coverFrame = convertView.findViewById(R.id.layout_cover);
				holder.topFlag = (ImageView) convertView.findViewById(R.id.topflag_iv);
				holder.monthPkgText = (AutoNightTextView) convertView.findViewById(R.id.remainday_tv);
			}
			else if (holder.listId == R.id.bookshelf_import_list || holder.listId == R.id.bookshelf_fake_list
					 || holder.listId == R.id.folder_fake_list)
			{
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumb_iv);
				holder.bookNameView = (TextView) convertView.findViewById(R.id.bookname_tv);
				holder.contentView = (AlignedTextView)convertView.findViewById(R.id.content_tv);
				// checkIcon is looked up only for the two fake lists, and the divider only for
				// folder_fake_list. Both stay null in import rows.
				if (holder.listId == R.id.bookshelf_fake_list || holder.listId == R.id.folder_fake_list)
					holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				if (holder.listId == R.id.folder_fake_list)
					holder.dividerImage = (ImageView) convertView.findViewById(R.id.item_list_divider);
			}
			else
			{
				// This branch covers every other id. Among those ids, only folder_item_list also
				// gets a divider.
				holder.coverFrame = convertView.findViewById(R.id.thumb_bg);
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumb_iv);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
				holder.bookNameView = (TextView) convertView.findViewById(R.id.bookname_tv);
				holder.percentageView = (TextView) convertView.findViewById(R.id.percentage_tv);
				holder.formatText = (TextView) convertView.findViewById(R.id.format_tv);
				holder.lastReadDateText = (TextView) convertView.findViewById(R.id.lastread_tv);
				holder.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
				holder.daysText = (TextView) convertView.findViewById(R.id.readtime_tv);
				holder.topFlag = (ImageView) convertView.findViewById(R.id.topflag_iv);
				holder.downloadPercentText = (AutoNightTextView) convertView.findViewById(R.id.percent_tv);
				holder.disableImage = (AutoNightImageView) convertView.findViewById(R.id.disable_iv);
				if (holder.listId == R.id.folder_item_list)
				{
					holder.dividerImage = (ImageView) convertView.findViewById(R.id.item_list_divider);
				}
				holder.folderNameText = (TextView) convertView.findViewById(R.id.tuiguang_name_tv);
				holder.authorText = (AlignedTextView) convertView.findViewById(R.id.tuiguang_content_tv);
				holder.itemCountText = (TextView) convertView.findViewById(R.id.recommendTv);
			}
			return holder;
		}
		/**
		 * Passes a null context and list to the super constructor. It reads the cover size from
		 * the fragment's resources, so it can only be built while the fragment can reach them.
		 */
		public BookShelfItemHolder() {
			super(null,null);
			this.coverWidth = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_item_imageview_width);
			this.coverHeight = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_item_height );
		}

		/**
		 * This constructor leaves coverWidth and coverHeight at 0.
		 */
		public BookShelfItemHolder(Context context,List list){
			super(context,list);

		}

		private ImageView backgroundImage;
		private ImageView checkIcon;
		private TextView groupTitleText;
		private TextView bookNameView;
		private TextView percentageView;
		private TextView formatText;
		private TextView lastReadDateText;
		private TextView sizeText;
		private TextView daysText;
		private AutoNightTextView monthPkgText;
		private ImageView topFlag;
		private AutoNightTextView downloadPercentText;
		private AutoNightImageView disableImage;
		private View coverFrame;
		private ImageView dividerImage;

		private RelativeLayout[] coverLayouts = new RelativeLayout[4];
		private ImageView[] groupCovers = new ImageView[4];
		private AlignedTextView[] groupNames = new AlignedTextView[4];
		private HoriPercentImage groupProgress[] = new HoriPercentImage[4];
		private AutoNightImageView groupDownloadIcons[] = new AutoNightImageView[4];
		private AutoNightTextView groupDownloadText[] = new AutoNightTextView[4];

		private TextView folderNameText;
		private AlignedTextView authorText;
		private TextView itemCountText;
		private AlignedTextView contentView;

		public long itemId;
		private View itemRoot;
		int listId;
		private int coverWidth;
		private int coverHeight;
	}

}
