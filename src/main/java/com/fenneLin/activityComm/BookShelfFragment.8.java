package com.fenneLin.activityComm;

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
import com.fenneLin.adapter.ShelfDataLoader;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.SettingsHelper;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.DragGridView;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's DefaultLocale check is suppressed for the whole class, so String.format calls such as the
 * month-package text below use the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
        BookShelfLoader.LoadListener, BatchToolBar.BatchToolListener, ShelfDataLoader.DataArrivedListener,
        FileSynHelper.MLoginObserver, FontManager.FontListener, HttpCallback, DataArrivalListener,
        SettingsHelper.OnSettingChangeListener {
    protected static Dialog dialog;
    private static BookShelfFragment instance = null;

    Toast toast;
    private TextView emptyText;
    private List<BookShelfItem> shelfItems = new ArrayList<>();
    private DragGridFolder dragGridFolder;
    private ShelfListview shelfListView;
    private ShelvesView shelvesView;

    private View headerView;
    private EditText searchEdit;
    private BookShelfPushFragment pushFragment;
    private boolean editMode2;

    private int lastGroupIndex;
    private int currentPage = 0;
    private int columnCount;

    String[] names;

    private boolean editMode = false;
    private String searchKeyword = null;

    /**
     * Forwards drag callbacks from the grid to the enclosing fragment, so the fragment decides
     * what starting and ending a drag does.
     */
    DragGridView.DragListener dragListener = new DragGridView.DragListener() {
        @Override
        public void onDragEnd() {
            BookShelfFragment.this.finishDrag();
        }

        @Override
        public void onDragStart(View view) {
            BookShelfFragment.this.startDrag(view);
        }
    };

    /**
     * Holds the views of one shelf cell and fills them in bind(). The same holder binds a group
     * cell, an import or placeholder cell, or a single-book cell, depending on viewId. Holders are
     * reused, so every branch must reset each view it touches.
     */
    class BookGridHolder extends BaseItemAdapter {
        private ImageView checkIcon;
        private ImageView bottomBar;
        private HoriPercentImage progressBar;
        private TextView countView;
        private AutoNightImageView coverImage;
        private AlignedTextView nameView;
        private ImageView topFlagIcon;
        private TextView groupNameText;
        private AutoNightImageView disableImageView;
        private AutoNightTextView downloadPercentText;
        private AutoNightTextView monthPkgText;
        private View groupCover;
        /**
         * The four-element arrays line up index by index: slot i of each array belongs to the same
         * mini cover inside a group cell.
         */
        private RelativeLayout[] cellLayouts = new RelativeLayout[4];
        private ImageView[] coverViews = new ImageView[4];
        private AlignedTextView[] groupNames = new AlignedTextView[4];
        private HoriPercentImage[] groupProgress = new HoriPercentImage[4];
        private AutoNightTextView[] groupPercents = new AutoNightTextView[4];
        private AutoNightImageView[] disableImageViews = new AutoNightImageView[4];
        private View backView;
        public long itemId;

        /**
         * Starts at -1. The top flag is shown only when this equals 1.
         */
        private int boundPosition=-1;

        int viewId;

        private int coverWidth;
        private int coverHeight;

        @Override
        public void bind(int viewType, Object data) {
            boolean show;
            BookShelfItem book=(BookShelfItem)data;
            book.iViewHolder = this;
            itemId = book.iId;
            // For groups, itemId is overwritten with the group id, so callers that read itemId get
            // a group id for group cells and a book id otherwise.
            if(viewId == R.id.bookshelf_group_grid){
                groupCover.clearAnimation();
                groupNameText.setVisibility(View.VISIBLE);
                groupCover.setVisibility(View.VISIBLE);
                BookShelfGroup group=(BookShelfGroup)data;
                itemId = group.iGroupId;
                // The group whose iId equals this constant gets no check icon; every other group
                // shows its iCheckType resource.
                if(group.iId != 2147483548L){
                    checkIcon.setImageResource(group.iCheckType);
                }else{
                    checkIcon.setImageResource(0);
                }
                groupNameText.setText(group.iName);
                int i = 0;
                String path1;
                int mBookShelfMode;
                // Fills at most four mini covers. Items with file type -3 are skipped without
                // using a slot. For example, a group of [-3, A, B] fills slots 0 and 1 with A and
                // B.
                for(BookShelfItem book1:group.iItems){
                    if(i>=4) break;
                    if(book1.iFileTypeRaw == -3) continue;
                    path1 = book1.iCoverPath;
                    // Clears the previous cover path on a reused view before a new one is chosen.
                    coverViews[i].setTag(R.id.tag_first,"");
                    cellLayouts[i].setVisibility(View.VISIBLE);
                    mBookShelfMode = book1.iCoverType;
                    // Cover type 2 means the user-defined cover path is used. That path must be
                    // non-null here, because new File(null) throws.
                    if(mBookShelfMode == 2){
                        String userCover = book1.iUserDefinedCoverPath;
                        if (!new File(userCover).exists()) {
                            // The record is updated with the original cover type before
                            // mBookShelfMode is reused for the file type. Reversing these steps
                            // would store the file type instead.
                            Config.UpdateReadRecord(book1.iId,
                                    mBookShelfMode, "");
                            // Also clears the in-memory cover path, so later binds of this item
                            // take the empty-path branch.
                            book1.iCoverPath = "";
                            mBookShelfMode = ((int) book1.iFileTypeRaw);
                            coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                            show = false;
                        } else {
                            coverViews[i].setTag(R.id.tag_first, userCover);
                            coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                            HashMap<String, Object> extraInfo = new HashMap<>();
                            extraInfo.put("width",coverWidth);
                            extraInfo.put("height",coverHeight);
                            coverViews[i].setTag(R.id.tag_ten,extraInfo);
                            // load() returning false leaves the default cover for the file type in
                            // place.
                            if (!ImageLoader2.getInstance().load(coverViews[i])) {
                                mBookShelfMode = ((int) book1.iFileTypeRaw);
                                coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                            }
                            show = true;

                        }
                    }else if(path1.length() > 0){
                        // "res_" paths are loaded directly and always count as a real cover,
                        // whatever load() returns.
                        if(path1.startsWith("res_")){
                            coverViews[i].setTag(R.id.tag_first,path1);
                            ImageLoader2.getInstance().load(coverViews[i]);
                            show = true;
                        }else{
                            if (!path1.startsWith("http://") && !path1.startsWith("https://")) {
                                if (!new File(path1).exists()) {
                                    // 是本地书但是没找到，则更新阅读记录置空所有封面路径
                                    Config.UpdateReadRecord(book1.iId,
                                            mBookShelfMode, "");
                                    book1.iCoverPath = "";
                                    mBookShelfMode = ((int) book1.iFileTypeRaw);
                                    coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                    show = false;
                                } else {
                                    // Cover type 0 shows the default cover even when the file
                                    // exists.
                                    if (mBookShelfMode == 0) {
                                        mBookShelfMode = ((int) book1.iFileTypeRaw);
                                        coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                        show = false;
                                    } else {
                                        coverViews[i].setTag(R.id.tag_first, path1);
                                        coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                                        // The size hint is attached only when iOnlineType is 0.
                                        if (book1.iOnlineType == 0){
                                            HashMap<String, Object> extraInfo = new HashMap<>();
                                            extraInfo.put("width",coverWidth);
                                            extraInfo.put("height",coverHeight);
                                            coverViews[i].setTag(R.id.tag_ten,extraInfo);
                                        }
                                        if (!ImageLoader2.getInstance().load(coverViews[i])) {
                                            mBookShelfMode = ((int) book1.iFileTypeRaw);
                                            coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                        }
                                        show = true;
                                    }
                                }
                            } else {
                                if (mBookShelfMode == 0) {
                                    mBookShelfMode = ((int) book1.iFileTypeRaw);
                                    coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                                    show = false;
                                } else {
                                    // The old bitmap is cleared first, so a reused view shows
                                    // nothing rather than a previous book's cover while the remote
                                    // load runs.
                                    coverViews[i].setImageDrawable(null);
                                    coverViews[i].setTag(R.id.tag_first,path1);
                                    coverViews[i].setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);


                                    // For paths BookShelfLoader accepts, a hit in ImageLoader2 is
                                    // used first, and BookShelfLoader fetches on a miss. Other
                                    // paths fall back from a synchronous load to loadAsync. show
                                    // is true in all three outcomes.
                                    if (BookShelfLoader.canLoad(path1)) {
                                        if (!ImageLoader2.getInstance().load(coverViews[i])) {
                                            BookShelfLoader.load(path1,
                                                    coverViews[i]);
                                        }
                                        show = true;
                                    }else if (!ImageLoader2.getInstance().load(coverViews[i])) {
                                        ImageLoader2.getInstance().loadAsync(coverViews[i], false);
                                        show = true;
                                    }else{
                                        show = true;
                                    }
                                }
                            }
                        }
                    }else{
                        mBookShelfMode = ((int) book1.iFileTypeRaw);
                        coverViews[i].setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 1));
                        show = false;
                    }
                    groupNames[i].setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
                    groupNames[i].setText(book1.iName);
                    // A default cover always shows the name. A real cover hides the name when
                    // iShowBookName is 0. INVISIBLE keeps the label's space so the layout does not
                    // shift.
                    if (!show) {
                        groupNames[i].setVisibility(View.VISIBLE);
                    } else {
                        groupNames[i].setVisibility(book1.iShowBookName == 0 ? View.INVISIBLE
                                : View.VISIBLE);
                    }
                    Double percent = null;
                    // State 2 shows the download percent text and an empty progress bar. Otherwise
                    // the read percent is shown, and a null percent counts as 0.
                    if (book1.iBookState == 2) {
                        groupProgress[i].setPercent(0);
                        groupPercents[i].setVisibility(View.VISIBLE);
                        groupPercents[i].setText(book1.iDownloadPercentStr);
                    } else {
                        percent= book1.iReadPercentRaw;
                        if (percent == null)
                            percent = 0.0;
                        groupProgress[i].setPercent(percent);
                        groupPercents[i].setVisibility(View.GONE);
                    }
                    // The disable overlay follows isDownloading(), which is checked separately
                    // from iBookState.
                    if (book1.isDownloading()) {
                        disableImageViews[i]
                                .setVisibility(View.VISIBLE);
                    } else {
                        disableImageViews[i]
                                .setVisibility(View.GONE);
                    }
                    i++;
                }
                // Unused slots are made INVISIBLE rather than GONE, so groups with fewer than four
                // books keep the same cell layout.
                for(;i<4;i++){
                    cellLayouts[i].setVisibility(View.INVISIBLE);
                }
                Integer top1 = group.iTop;
                // A null iTop counts as not pinned. Even when pinned, the flag appears only at
                // boundPosition 1.
                if(top1 != null && top1 >= 1){
                    if (boundPosition == 1) {
                        topFlagIcon.setVisibility(View.VISIBLE);
                        topFlagIcon.setBackgroundDrawable(ThemeManager.getDrawable(
                                R.drawable.top_flag_bg, new int[0]));
                        topFlagIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag, new int[0]));
                    } else {
                        topFlagIcon.setVisibility(View.GONE);
                    }
                }else{
                    topFlagIcon.setVisibility(View.GONE);
                }
                if(group.iMonthPkgId>0){
                    monthPkgText.setVisibility(View.VISIBLE);
                    // The existing background must be a ShapeDrawable or null, or this cast
                    // throws. An oval ShapeDrawable is created once and then reused, with only its
                    // paint color changed.
                    ShapeDrawable background = (ShapeDrawable) monthPkgText.getBackground();
                    if (background == null) {
                        background = new ShapeDrawable(
                                new OvalShape());
                        monthPkgText.setBackgroundDrawable(background);
                    }

                    // Positive days show a two-line countdown, e.g. 5 becomes "剩余 \n5天".
                    // Integer.MIN_VALUE marks "未订购". Zero or any other negative value shows "已过期".
                    if (group.iMonthPkgRemainDays > 0) {
                        monthPkgText.setText(String.format("剩余 \n%d天", group.iMonthPkgRemainDays));
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(
                                ThemeManager.getInstance().ThemeColor[31].iValue);
                    } else if (group.iMonthPkgRemainDays == Integer.MIN_VALUE) {
                        monthPkgText.setText("未订购");
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(ThemeManager.getInstance().ThemeColor[31].iValue);
                    } else {
                        monthPkgText.setText("已过期");
                        monthPkgText.setThemeColors(ThemeManager.getInstance().ThemeColor[14],
                                ThemeManager.getInstance().ThemeColor[14]);
                        background.getPaint().setColor(
                                ThemeManager.getInstance().ThemeColor[31].iValue);
                    }
                }else{
                    monthPkgText.setVisibility(View.GONE);
                }
            }else if(viewId == R.id.bookshelf_import_grid||viewId == R.id.bookshelf_fake_grid){

                // The import grid binds nothing here. Only the placeholder grid sets its cover,
                // badge and check icon.
                if(viewId == R.id.bookshelf_fake_grid){
                    BookShelfItem fake=(BookShelfItem)data;
                    String coverPath = fake.iCoverPath;
                    // Type -3 always uses a fixed drawable, whatever the cover path is. coverPath
                    // must still be non-null for the other branches.
                    if(fake.iFileTypeRaw == -3){
                        coverImage.setImageDrawable(ThemeManager.getDrawable(
                                R.drawable.cmccstore,
                                new int[] { 1, 0, 0 }));
                    }else{
                        if(coverPath.startsWith("res_")){
                            coverImage.setTag(R.id.tag_first,coverPath);
                            ImageLoader2.getInstance().load(coverImage);
                        }else if(coverPath.startsWith("http://") || coverPath.startsWith("https://")){
                            coverImage.setImageDrawable(null);
                            coverImage.setTag(R.id.tag_first, coverPath);
                            coverImage.setTag(R.id.tag_forth,ImageLoader2.DEFAULT_FLAG);
                            coverImage.setTag(R.id.tag_nine, 320);
                            if (!ImageLoader2.getInstance().load(coverImage)) {
                                ImageLoader2.getInstance().loadAsync(coverImage,false);
                            }
                        }else{
                            coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.sign, new int[]{1,0,0}));
                        }
                    }

                    if(StringUtils.isNotEmpty(fake.iName)){
                        // In every path the badge ends up INVISIBLE. Only the tint and text are
                        // set, and only when the name is longer than one character and the group
                        // id is not the excluded constant.
                        if (fake.iGroupId != 2147483548) {
                            countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(
                                    R.drawable.bookrecword_bg,
                                    ThemeManager.getInstance().ThemeColor[13].iValue));
                            if(fake.iName.length()>1){
                                countView.setVisibility(View.INVISIBLE);
                                countView.setText(fake.iName);
                            }else{
                                countView.setVisibility(View.INVISIBLE);
                            }

                        }else{
                            countView.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }

                    checkIcon.setImageResource(fake.iCheckType);
                }

            }else{
                BookShelfItem book1 = (BookShelfItem) data;
                String path1 = book1.iCoverPath;
                // A reused holder may still carry an animation, a visible back view or an old
                // cover from an earlier bind. All of these are reset before the cover is chosen.
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setTag(R.id.tag_first,"");
                coverImage.setBackgroundDrawable(null);
                coverImage.setImageDrawable(null);
                groupCover.clearAnimation();
                backView.clearAnimation();
                backView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                if(book1.isDownloading()) {
                    disableImageView.setVisibility(View.VISIBLE);
                }else {
                    disableImageView.setVisibility(View.GONE);
                }
                // Books with new content show iLastUpdateTime on a badge tinted with theme color
                // 31. Other books show iExtraValue tinted with color 13. An empty value hides the
                // badge.
                if(book1.iHaveNew){
                    if(StringUtils.isNotEmpty(book1.iLastUpdateTime)){
                        countView.setVisibility(View.VISIBLE);
                        countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,ThemeManager.getInstance().ThemeColor[31].iValue));
                        countView.setText(book1.iLastUpdateTime);
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(StringUtils.isNotEmpty(book1.iExtraValue)){
                        countView.setVisibility(View.VISIBLE);
                        countView.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,ThemeManager.getInstance().ThemeColor[13].iValue));
                        countView.setText(book1.iExtraValue);
                    }else{
                        countView.setVisibility(View.INVISIBLE);
                    }
                }
                // Same cover rules as the group slots, except getDefaultCover takes 0 here and 1
                // in the group cells.
                int mBookShelfMode = (int) book1.iCoverType;
                if(mBookShelfMode == 2){
                    String userCoverPath = book1.iUserDefinedCoverPath;
                    if (!new File(userCoverPath).exists()) {
                        Config.UpdateReadRecord(book1.iId,
                                mBookShelfMode, "");
                        book1.iCoverPath = "";
                        mBookShelfMode = (int) book1.iFileTypeRaw;
                        coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                        show = false;
                    } else {
                        coverImage.setTag(R.id.tag_first, userCoverPath);
                        coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                        HashMap<String, Object> extraInfo = new HashMap<>();
                        extraInfo.put("width",coverWidth);
                        extraInfo.put("height",coverHeight);
                        coverImage.setTag(R.id.tag_ten,extraInfo);
                        if (!ImageLoader2.getInstance().load(coverImage)) {
                            mBookShelfMode = (int) book1.iFileTypeRaw;
                            coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                        }
                        show = true;

                    }
                }else if(path1.length() > 0){
                    if(path1.startsWith("res_")){
                        coverImage.setTag(R.id.tag_first,path1);
                        ImageLoader2.getInstance().load(coverImage);
                        show = true;
                    }else{
                        if (!path1.startsWith("http://")&&!path1.startsWith("https://")) {
                            if (!new File(path1).exists()) {
                                // The record is updated with the original cover type before
                                // mBookShelfMode is replaced by the file type.
                                Config.UpdateReadRecord(book1.iId,
                                        mBookShelfMode, "");
                                book1.iCoverPath = "";
                                mBookShelfMode = (int) book1.iFileTypeRaw;
                                coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                show = false;
                            } else {
                                if (mBookShelfMode == 0) {
                                    mBookShelfMode = (int) book1.iFileTypeRaw;
                                    coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                    show = false;
                                } else {
                                    coverImage.setTag(R.id.tag_first, path1);
                                    coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);
                                    if (book1.iOnlineType == 0){
                                        HashMap<String, Object> extraInfo = new HashMap<>();
                                        extraInfo.put("width",coverWidth);
                                        extraInfo.put("height",coverHeight);
                                        coverImage.setTag(R.id.tag_ten,extraInfo);
                                    }
                                    if (!ImageLoader2.getInstance().load(coverImage)) {
                                        mBookShelfMode =(int) book1.iFileTypeRaw;
                                        coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                    }
                                    show = true;
                                }
                            }
                        } else {
                            if (mBookShelfMode == 0) {
                                mBookShelfMode =  (int) book1.iFileTypeRaw;
                                coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                                show = false;
                            } else {
                                coverImage.setImageDrawable(null);
                                coverImage.setTag(R.id.tag_first,path1);
                                coverImage.setTag(R.id.tag_forth, ImageLoader2.DEFAULT_FLAG);


                                // Same three-way remote load as the group slots, and show is true
                                // in every outcome.
                                if (BookShelfLoader.canLoad(path1)) {
                                    if (!ImageLoader2.getInstance().load(coverImage)) {
                                        BookShelfLoader.load(path1,
                                                coverImage);
                                    }
                                    show = true;
                                }else if (!ImageLoader2.getInstance().load(coverImage)) {
                                    ImageLoader2.getInstance().loadAsync(coverImage, false);
                                    show = true;
                                }else{
                                    show = true;
                                }
                            }
                        }
                    }
                }else{
                    mBookShelfMode = (int) book1.iFileTypeRaw;
                    coverImage.setImageDrawable(ThemeManager.getDefaultCover(mBookShelfMode, 0));
                    show = false;
                }

                nameView.setTextColor(ThemeManager.getInstance().ThemeColor[6].iValue);
                nameView.setText(book1.iName);
                // A default cover forces the name to be visible. A real cover respects
                // iShowBookName.
                if (!show) {
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(book1.iShowBookName == 0 ? View.INVISIBLE
                            : View.VISIBLE);
                }
                Double percent;
                if (book1.iBookState == 2) {
                    progressBar.setPercent(0);
                    downloadPercentText.setVisibility(View.VISIBLE);
                    downloadPercentText.setText(book1.iDownloadPercentStr);
                } else {
                    percent = book1.iReadPercentRaw;
                    if (percent == null)
                        percent = 0.0;
                    progressBar.setPercent(percent);
                    downloadPercentText.setVisibility(View.GONE);
                }
                // The check icon is always set from iCheckType, so a reused cell never keeps a
                // stale check state.
                checkIcon.setImageResource(book1.iCheckType);
                Integer top1 = book1.iTop;
                // A null iTop counts as not pinned. A pinned book shows the flag only at
                // boundPosition 1.
                if(top1 != null && top1 >= 1){
                    if (boundPosition == 1) {

                        topFlagIcon.setVisibility(View.VISIBLE);
                        topFlagIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.top_flag_bg,new int[0]));
                        topFlagIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag,new int[0]));
                    } else {
                        topFlagIcon.setVisibility(View.GONE);
                    }
                }else{
                    topFlagIcon.setVisibility(View.GONE);
                }



            }
        }
    }
}
