/*
 * Shows a screen listing every background task held by FontManager: book store downloads, cloud
 * book sync, skin, theme and font downloads, book bar posts and rapid uploads. Each row is
 * rendered by TaskListAdapter from a BackgroundTask. Rows have a redo button that resumes, pauses
 * or retries the task's payload through its own manager. FontManager.TaskListener callbacks push
 * progress into the bound row, using a two-way link between a task and its row holder. A toolbar
 * button enters a select mode that shares mSelectMode with the adapter and drives BatchToolBar for
 * check-all, clear and batch delete, and back leaves that mode before closing the screen.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookstore.BookDownloader;
import com.fenneLin.config.Config;
import com.fenneLin.effects.RapidUploadManager;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.task.ExtraDownloadManager;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookBarStyleBaseFragment;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_StarShareTopicTask extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BatchToolBar.BatchToolListener{
    private AlignedTextView mTitleTV;
    private ImageView mLeftIV;
    private ImageView mRightIV;
    private PullToRefreshListView mListView;
    private NetRequestEmptyView mEmptyView;
    /**
     * Read by bindData to show the check icons and to hide the redo button, so any change to it
     * needs the list redrawn to take effect.
     */
    private boolean mSelectMode = false;
    /**
     * Both colors are read once in onCreate, from theme slots 22 and 23, and reused by every row
     * for progress and failure text.
     */
    private int mProgressColor;
    private int mErrorColor;

    /**
     * Rebinds only the row that still shows this task. A holder may have been recycled for another
     * task after bgtask.holder was set, so the taskId check stops a callback from overwriting an
     * unrelated row.
     */
    private void updateHolder(BackgroundTask t){
        TaskListAdapter holder = (TaskListAdapter)t.holder;
        if(holder!=null&&holder.taskId==t.id){
            holder.bindData(0, t);
        }
    }
    
    /**
     * Registered in onCreate and removed when the activity finishes or is destroyed. Progress and
     * failure callbacks redraw only the affected row, while completion redraws the whole list.
     */
    FontManager.TaskListener mDownloadTaskListener = new FontManager.TaskListener() {
        @Override
        public void onUploadUpdate(BackgroundTask t) {
            updateHolder(t);
        }
        
        @Override
        public void onComplete(BackgroundTask t) {
            // The adapter is fetched before refreshTask, but its count is read only after, so the
            // title and the empty check reflect whatever change refreshTask made to the list.
            AdapterWrapper ad = ((AdapterWrapper) mListView.getInnerAdapter());
            FontManager.getInstance().refreshTask(t, false);
            if(ad!=null){
                mTitleTV.setText("任务列表("+ad.getCount()+")");
                // When select mode is on and nothing is left, select mode is closed. Otherwise a
                // finished task that was checked lowers the selection by passing the same
                // Integer.MIN_VALUE value that onItemClick passes when a row is unchecked.
                if(mSelectMode){
                    if(ad.getCount()<=0){
                        exitSelectMode();
                    }else if(t.checked){
                        BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                    }
                }                
                ad.notifyDataSetChanged();
            }
        }        
        @Override
        public void onDownloadUpdate(BackgroundTask t) {
            updateHolder(t);
        }        
        @Override
        public void onFail(BackgroundTask t) {
            updateHolder(t);            
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksharetopic_task);
        // The colors must be read before setupAdapter, because bindData uses them as soon as rows
        // are drawn.
        mProgressColor =  ThemeManager.getInstance().ThemeColor[22].iValue;
        mErrorColor = ThemeManager.getInstance().ThemeColor[23].iValue;
		// initViews must run before applyTheme, which themes the title, buttons and list that
		// initViews looks up.
		initViews();
		applyTheme();
		DisplayUtils.initDisplay();
		setupAdapter();
        // The listener is added last, after the adapter exists, because onComplete reads the inner
        // adapter and updateHolder relies on holders made by it.
        FontManager.getInstance().addListener(mDownloadTaskListener);
	}

	private void initViews() {
    	mTitleTV = (AlignedTextView)findViewById(R.id.title_tv);
    	mTitleTV.setStyleColorEnable(false);
    	mTitleTV.setTextAlign(2);
    	// This first title uses FontManager's static task count. Later titles come from the
    	// adapter count in onComplete.
    	mTitleTV.setText("任务列表("+FontManager.getTaskCount()+")");
    	mTitleTV.setVisibility(View.VISIBLE);
    	mLeftIV = (ImageView) findViewById(R.id.toolbar_left_btn);
    	mLeftIV.setOnClickListener(this);
    	mRightIV = (ImageView) findViewById(R.id.toolbar_right_btn);
    	mRightIV.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mEmptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
        // The empty view starts in loading state 0 with no message strings, and the list shows it
        // whenever the adapter has no rows.
        mEmptyView.setLoadingState(0, new String[0]);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        addFooterTip();

    }

    /**
     * Adds a themed footer line below the list, with small-text sizing from dimens and 8dp top
     * padding converted to pixels.
     */
    private void addFooterTip() {
        AutoNightTextView tipv = new AutoNightTextView(this);
        tipv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_smalltext_height));
        tipv.setPadding(0, DisplayUtils.dip2px(8.0F), 0, 0);
        tipv.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
        tipv.setText("提示：任务列表内容只保存7天。");
        mListView.addFooterView(tipv);
    }

    /**
     * Returns true only when the mode was actually entered. This needs a non-empty list and the
     * mode not already on, so a tap on an empty list does nothing.
     */
    private boolean enterSelectMode(){
	    if(mListView.getInnerAdapter()!=null&&mListView.getInnerAdapter().getCount()>0){
	        if(!mSelectMode){
	            mSelectMode = true;
	            // Leftover checks from an earlier session are cleared first, so the selection
	            // count starts at zero.
	            clearAllChecks();
	            showDeleteMenu();
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Returns true only if select mode was on. onKeyDown uses this to take the back key and leave
	 * the mode instead of closing the screen.
	 */
	private boolean exitSelectMode(){
	    if(mSelectMode){
	        mSelectMode = false;
	        clearAllChecks();
            BatchToolBar.dismissIfShowing();
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Shows the batch bar with the current row count as its total and a single tool item. The item
	 * is a map of text, drawable id and a color chosen from Config.ReaderSec.iNightmode. Its index
	 * 0 comes back as btnid 0 in onSelectionChanged.
	 */
	private void showDeleteMenu(){
        BatchToolBar.show(this);
        BatchToolBar.setTotal(mListView.getInnerAdapter().getCount());
        ArrayList<Map<String, Object>> toolItems = new ArrayList<Map<String,Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("text", "删除");
        item.put("image", R.drawable.seltool_del);
        item.put("color", Config.ReaderSec.iNightmode ? 0xffc0c0c0 : 0xffffffff);
        toolItems.add(item);
        BatchToolBar.showItems(toolItems,this);	    
	}

	/**
	 * Does nothing on a missing or empty adapter. Otherwise it unchecks every task, redraws and
	 * reports a count of 0 to the bar.
	 */
	private void clearAllChecks(){
	    AdapterWrapper ad = ((AdapterWrapper) mListView.getInnerAdapter());
        if(ad!=null&&ad.getCount()>0){
            for(int i=0;i<ad.getCount();i++){
                BackgroundTask t = (BackgroundTask) ad.getItem(i);
                t.checked = false;
            }
            ad.notifyDataSetChanged();
            BatchToolBar.updateSelectCount(0);
        }	    
	}
	
	/**
	 * Checks every row and reports the full count. For example, five rows gives
	 * updateSelectCount(5).
	 */
	private void checkAll(){
	    AdapterWrapper ad = ((AdapterWrapper) mListView.getInnerAdapter());
	    if(ad!=null&&ad.getCount()>0){
	        for(int i=0;i<ad.getCount();i++){
	            BackgroundTask t = (BackgroundTask) ad.getItem(i);
	            t.checked = true;
	        }
	        ad.notifyDataSetChanged();
            BatchToolBar.updateSelectCount(ad.getCount());
	    }     
	}
	
	/**
	 * The bar's selected count is only a guard here. The tasks actually deleted are the ones whose
	 * checked flag is set, gathered by scanning the adapter.
	 */
	private void deleteChecked(){
	    if(BatchToolBar.getSelectedCount()<=0){
	        Toast.makeText(this, "请选择要删除的任务", Toast.LENGTH_SHORT).show();
	        return;
	    }
        List<BackgroundTask> checkedTs = new ArrayList<BackgroundTask>();
        AdapterWrapper ad = ((AdapterWrapper) mListView.getInnerAdapter());
        for(int i=0;i<ad.getCount();i++){
            BackgroundTask t = (BackgroundTask) ad.getItem(i);
            if(t.checked){
                checkedTs.add(t);
            }
        }
        if(checkedTs.size()>0){
            // All checked tasks are passed to FontManager in one call. After redrawing, the
            // remaining rows are all unchecked, so the bar total is reset and the count goes to 0,
            // or select mode closes if the list is now empty.
            FontManager.getInstance().deleteTasks(checkedTs,true);
            ad.notifyDataSetChanged();
            if(ad.getCount()<=0){
                exitSelectMode();
            }else{
                BatchToolBar.setTotal(ad.getCount());
                BatchToolBar.updateSelectCount(0);
            }
        }	    
	}

	/**
	 * The adapter is built on FontManager's task list and wrapped with the row layout. onComplete
	 * and deleteChecked read rows through this wrapper.
	 */
	private void setupAdapter() {
	    List<BackgroundTask> tasks = FontManager.getInstance().getTasks();
	    TaskListAdapter adapter = new TaskListAdapter(this,tasks);
        AdapterWrapper wrapper = new AdapterWrapper(adapter, R.layout.task_list_item_layout);   
        mListView.setAdapter(wrapper);
	}

	/**
	 * One class serves two roles. The (Context, List) instance is the list adapter. Instances from
	 * the no-argument constructor are per-row view holders made in createHolder, and each
	 * handles its own redo button clicks.
	 */
	class TaskListAdapter extends BaseItemAdapter implements android.view.View.OnClickListener{
	    private AutoNightTextView stateView;
	    private AutoNightImageView redoButton;
	    private ImageView checkIcon;
	    private AutoNightTextView typeView;
	    private AutoNightTextView nameView;
	    private AutoNightTextView extraView;
	    private AutoNightTextView timeView;
	    public int taskId;
	    public TaskListAdapter() {
	        super(null, null);
        }
	    public TaskListAdapter(Context c,List<?> items) {
	        super(c,items);
	    }

        /**
         * Each holder registers itself as the redo button's listener. A click on the button
         * reaches that holder's onClick, which reads the task from the button tag set in bindData.
         */
        @Override
        public BaseItemAdapter createHolder(View parentview,int position) {
            TaskListAdapter holder = new TaskListAdapter();
            holder.stateView = (AutoNightTextView)parentview.findViewById(R.id.task_state_tv);
            holder.redoButton = (AutoNightImageView)parentview.findViewById(R.id.task_redo_iv);
            holder.redoButton.setOnClickListener(holder);
            holder.checkIcon = (ImageView)parentview.findViewById(R.id.check_iv);
            holder.typeView = (AutoNightTextView)parentview.findViewById(R.id.task_type_tv);
            holder.nameView = (AutoNightTextView)parentview.findViewById(R.id.task_name_tv);
            // Name, extra and time colors are fixed per holder, so they are set once here. State
            // colors change with the task state and are set on every bind.
            holder.nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
            holder.extraView = (AutoNightTextView)parentview.findViewById(R.id.task_extra_tv);
            holder.extraView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
            holder.timeView = (AutoNightTextView)parentview.findViewById(R.id.task_time_tv);
            holder.timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
            return holder;            
        }
        @Override
        public void bindData(int position, Object data) {
            BackgroundTask bgtask = (BackgroundTask)data;
            
            if(mSelectMode){
                checkIcon.setVisibility(View.VISIBLE);
                if(bgtask.checked){
                    checkIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.selected_pin));
                }else{
                    checkIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.unselected));
                }
            }else{
                checkIcon.setVisibility(View.GONE);
            }
            
            // Holder and task point at each other so listener callbacks can find the row. taskId
            // records which task this holder last showed.
            taskId = bgtask.id;
            bgtask.holder = this;
            // The type code picks the payload class to cast to. Each branch sets the state text
            // and color, the redo button, the type tag, the name and the extra label.
            if(bgtask.type==10){
                // book store download
                BookDownloader.DownloadTask task = (BookDownloader.DownloadTask) bgtask.payload;
                // Status 0 shows progress, and every other status shows failure with the redo
                // button. The redo button is hidden in select mode, so a row tap toggles its check
                // instead.
                if(task.status==0){
                    if(task.totalSize<=0L){
                        stateView.setText(String.format("正在下载  %s", FileUtils.formatSize(task.completeSize)));
                    }else{
                        // The size is multiplied by 100 before the long division, so whole
                        // percents survive. For example, 512 of 2048 bytes gives 51200 / 2048 =
                        // 25%. When the total is unknown (<= 0), only the size done so far is
                        // shown, which avoids dividing by zero.
                        stateView.setText(String.format("正在下载  %d%%", task.completeSize*100L/task.totalSize));
                    }
                    stateView.setThemeColors(mProgressColor, mProgressColor);
                    redoButton.setVisibility(View.GONE);
                }else{
                    stateView.setText("下载失败");
                    stateView.setThemeColors(mErrorColor, mErrorColor);
                    if(mSelectMode){
                        redoButton.setVisibility(View.GONE);
                    }else{
                        redoButton.setVisibility(View.VISIBLE);
                        redoButton.setTag(bgtask);
                    }
                }
                typeView.setVisibility(View.GONE);
                nameView.setText(task.name+"("+task.count+")");
                extraView.setText(task.summary);                
            }else if(bgtask.type==11){
                // cloud book upload / download
                FileSynHelper.BookSynTask task = (FileSynHelper.BookSynTask) bgtask.payload;
                // Cover and book uploads share one display. The five listed statuses count as
                // still running, and any other upload status is shown as a failure with redo.
                if(task.type==FileSynHelper.BookSynTask.UPLOAD_BOOK_TASK||task.type==FileSynHelper.BookSynTask.UPLOAD_BOOK_COVER_TASK){
                    if(task.status == FileSynHelper.BookSynTask.STATUS_READY 
                            ||task.status == FileSynHelper.BookSynTask.STATUS_BEGIN_UPLOAD_COVER
                            ||task.status == FileSynHelper.BookSynTask.STATUS_BEGIN_UPLOAD
                            ||task.status == FileSynHelper.BookSynTask.STATUS_UPDATE_UPLOAD_PROGRESS
                            ||task.status == FileSynHelper.BookSynTask.STATUS_PRE_RAPID_UPLOAD){
                        if(task.totalFileSize<=0L){
                            stateView.setText(String.format("正在上传  %s", FileUtils.formatSize(task.completeFileSize)));
                        }else{
                            // Same integer percent as above. For example, 300 of 1200 gives 30000
                            // / 1200 = 25%.
                            stateView.setText(String.format("正在上传  %d%%",task.completeFileSize*100L/task.totalFileSize));
                        }
                        stateView.setThemeColors(mProgressColor, mProgressColor);
                        redoButton.setVisibility(View.GONE);
                    }else{
                        stateView.setText("上传失败");
                        stateView.setThemeColors(mErrorColor, mErrorColor);
                        if(mSelectMode){
                            redoButton.setVisibility(View.GONE);
                        }else{
                            redoButton.setVisibility(View.VISIBLE);
                            redoButton.setTag(bgtask);
                        }
                    }
                    nameView.setText(task.book.getName()+"("+FileNameUtils.getFileName(task.book.getFullName())+")");
                    extraView.setText("本地");
                }else if(task.type==FileSynHelper.BookSynTask.DOWNLOAD_BOOK_TASK){
                    // Only the begin and progress statuses count as running. Error, pause and any
                    // other status fall to the failure display, where onClick can restart them.
                    if(task.status == FileSynHelper.BookSynTask.STATUS_DOWNLOAD_BEGIN||task.status == FileSynHelper.BookSynTask.STATUS_UPDATE_DOWNLOAD_PROGRESS){
                        if(task.totalFileSize<=0L){
                            stateView.setText(String.format("正在下载  %s", FileUtils.formatSize(task.completeFileSize)));                          
                        }else{
                            stateView.setText(String.format("正在下载  %d%%",task.completeFileSize*100L/task.totalFileSize));
                        }
                        stateView.setThemeColors(mProgressColor, mProgressColor);
                        redoButton.setVisibility(View.GONE);
                    }else{
                        stateView.setText("下载失败");
                        stateView.setThemeColors(mErrorColor, mErrorColor);
                        if(mSelectMode){
                            redoButton.setVisibility(View.GONE);
                        }else{
                            redoButton.setVisibility(View.VISIBLE);
                            redoButton.setTag(bgtask);
                        }
                    }
                    nameView.setText(task.book.getName()+"("+FileNameUtils.getFileName(task.book.getFullName())+")");
                    // subType 2 gets its own extra label, and every other subType shares the cloud
                    // library label.
                    extraView.setText(bgtask.subType==2 ? "字体":"云书库");                    
                }
                typeView.setVisibility(View.GONE);
              
            }else if(bgtask.type==12){
                // skin, theme or font download
                ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) bgtask.payload;
                // Only states 1 and 2 are drawn as running. onClick sets state 2 after a resume so
                // the row flips back to progress at once.
                if(task.state!=1&&task.state!=2){
                    stateView.setText("下载失败");
                    stateView.setThemeColors(mErrorColor, mErrorColor);
                    if(mSelectMode){
                        redoButton.setVisibility(View.GONE);
                    }else{
                        redoButton.setVisibility(View.VISIBLE);
                        redoButton.setTag(bgtask);
                    }                    
                }else{
                    if(task.total<=0L){
                        stateView.setText(String.format("正在下载  %s", FileUtils.formatSize(task.done)));                        
                    }else{
                        stateView.setText(String.format("正在下载  %d%%", task.done * 100L / task.total));
                    }
                    stateView.setThemeColors(mProgressColor, mProgressColor);
                    redoButton.setVisibility(View.GONE);
                }
                typeView.setVisibility(View.GONE);
                nameView.setText(task.title);
                // Kinds 1, 3 and 2 each map to their own label, and other kinds leave the extra
                // text as it was.
                if(task.kind==1){
                    extraView.setText("皮肤");
                }else if(task.kind == 3){
                    extraView.setText("主题");
                }else if(task.kind == 2){
                    extraView.setText("字体");
                }
            }else if(bgtask.type==13){
                // book bar post
                BookShareMeta.MbookBarTaskItem task = (BookShareMeta.MbookBarTaskItem) bgtask.payload;
                // These four state codes are the ones shown as a failure with redo. Every other
                // state shows iProgress, which is already a percentage and needs no size math.
                if(task.iState==31
                        ||task.iState==23
                        ||task.iState==26
                        ||task.iState==29
                        ){
                    stateView.setText("发送失败");
                    stateView.setThemeColors(mErrorColor, mErrorColor);
                    if(mSelectMode){
                        redoButton.setVisibility(View.GONE);
                    }else{
                        redoButton.setVisibility(View.VISIBLE);
                        redoButton.setTag(bgtask);
                    }
                }else{
                    stateView.setText(String.format("正在发送  %d%%",task.iProgress));
                    stateView.setThemeColors(mProgressColor, mProgressColor);
                    redoButton.setVisibility(View.GONE);
                }
                // The type tag appears only when iTypeStr has text. Its text, color and border all
                // use the task's own type color.
                if(StringUtils.isNotEmpty(task.iTypeStr)){
                    int color = task.getTypeColor();
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setText(task.iTypeStr);
                    typeView.setThemeColors(color, color);
                    typeView.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0, color));
                }else{
                    typeView.setVisibility(View.GONE);
                }
                nameView.setText(task.iTitle);
                extraView.setText(task.iCreater);
            }else if(bgtask.type==24){
                // rapid upload to book bar
                BookShareMeta.MRapidUploadTask task = (BookShareMeta.MRapidUploadTask) bgtask.payload;
                // State 21 is the only state with a redo button. State 23 shows a waiting text,
                // and every other state shows a running count.
                if(task.iState==21){
                    stateView.setText("转存中断");
                    stateView.setThemeColors(mErrorColor, mErrorColor);
                    if(mSelectMode){
                        redoButton.setVisibility(View.GONE);
                    }else{
                        redoButton.setVisibility(View.VISIBLE);
                        redoButton.setTag(bgtask);
                    }                    
                }else if(task.iState!=23){
                    // Processed items are finished plus failed, shown out of the total with the
                    // failures listed again. For example, 3 finished, 1 failed and 10 total gives
                    // "4/10" and 1 failed.
                    stateView.setText(String.format("转存中 %d/%d 失败 %d",task.iFinishedCount+task.iFailedCount,task.iTotalCount,task.iFailedCount));
                    stateView.setThemeColors(mProgressColor, mProgressColor);
                    redoButton.setVisibility(View.GONE);                    
                }else{
                    stateView.setText("等待转存");
                    stateView.setThemeColors(mProgressColor, mProgressColor);
                    redoButton.setVisibility(View.GONE);                    
                }
                typeView.setVisibility(View.GONE);
                nameView.setText(task.iTopicName);
                extraView.setText("云分享");                
            }
            
            timeView.setText(DisplayUtils.formatTime(bgtask.mTime));
        }

        @Override
        public void onClick(View v) {
            BackgroundTask t = (BackgroundTask) v.getTag();
            if(t.type==10){
                BookDownloader.DownloadTask task = (BookDownloader.DownloadTask) t.payload;
                // Status 1 resumes the download, and any other status pauses it.
                if(task.status==1){
                    BookDownloader.resumeTask(task);
                }else{
                    BookDownloader.pauseTask(task);
                }
            }else if(t.type==11){
                FileSynHelper.BookSynTask task = (FileSynHelper.BookSynTask) t.payload;
                if(task.type==FileSynHelper.BookSynTask.UPLOAD_BOOK_TASK||task.type==FileSynHelper.BookSynTask.UPLOAD_BOOK_COVER_TASK){
                    // A cover failure or pause is marked as starting the cover upload before the
                    // upload is restarted. A book upload failure or pause goes through the
                    // rapid-upload restart instead, and other statuses do nothing.
                    if(task.status==FileSynHelper.BookSynTask.STATUS_UPLOAD_COVER_ERROR||task.status==FileSynHelper.BookSynTask.STATUS_UPLOAD_COVER_PAUSE){
                        task.status = FileSynHelper.BookSynTask.STATUS_BEGIN_UPLOAD_COVER;
                        FileSynHelper.getInstance().uploadBookCover(task);
                    }else if(task.status==FileSynHelper.BookSynTask.STATUS_UPLOAD_ERROR||task.status==FileSynHelper.BookSynTask.STATUS_UPLOAD_PAUSE){
                        FileSynHelper.getInstance().restartRapidUploadBook(task); 
                    }
                }else if(task.type==FileSynHelper.BookSynTask.DOWNLOAD_BOOK_TASK){
                    // Both error and pause restart the download, then the status is set to begin
                    // so the immediate rebind below draws a running row.
                    if(task.status == FileSynHelper.BookSynTask.STATUS_DOWNLOAD_ERROR){
                        FileSynHelper.getInstance().restartDownload(task);
                        task.status = FileSynHelper.BookSynTask.STATUS_DOWNLOAD_BEGIN;
                    }else if(task.status == FileSynHelper.BookSynTask.STATUS_DOWNLOAD_PAUSE){
                        FileSynHelper.getInstance().restartDownload(task);
                        task.status = FileSynHelper.BookSynTask.STATUS_DOWNLOAD_BEGIN;
                    }
                }
            }else if(t.type==12){
                ExtraReader.ExtraReaderTask task = (ExtraReader.ExtraReaderTask) t.payload;
                // State 3 resumes and is set to state 2, which bindData draws as running. Any
                // other state pauses.
                if(task.state==3){
                    ExtraDownloadManager.resume(task);
                    task.state = 2;
                }else{
                    ExtraDownloadManager.pause(task);
                }                
            }else if(t.type==13){
                BookShareMeta.MbookBarTaskItem task = (BookShareMeta.MbookBarTaskItem) t.payload;
                BookSharePublishManager.getInstance().reSendPublish(task);
            }else if(t.type==24){
                final BookShareMeta.MRapidUploadTask task = (BookShareMeta.MRapidUploadTask) t.payload;
                RapidUploadManager.getInstance().retry(task);
            }   
            // Redraws the row at once with the updated status, which normally hides the redo
            // button, without waiting for a listener callback.
            bindData(0, t);
        }        
    }

    @Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(
				ThemeManager.getDrawable(R.drawable.clientbg));
        findViewById(R.id.title_text_container).setBackgroundDrawable(
                ThemeManager.getDrawable(R.drawable.titlebg, 0));
        mTitleTV.setThemeColors(ThemeManager.getInstance().ThemeColor[0],ThemeManager.getInstance().ThemeTint[0]);
        mLeftIV.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));
        mLeftIV.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
        mRightIV.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));
        mRightIV.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_deleteall,0));
        mListView.setDivider(ThemeManager.getDrawable(R.drawable.divider));
	}

	@Override
	public void onSelectionChanged(int btnid, int seledCount) {
	    switch(btnid){
	        case 0://delete
	            deleteChecked();
	            break;
	        case Integer.MAX_VALUE:
	            checkAll();
	            break;
	        case Integer.MIN_VALUE:
	            clearAllChecks();
	            break;
	        case -1:
	            exitSelectMode();
	            break;
	    }
	}

    @Override
    public void onClick(View v) {
        if (v == mLeftIV) {
            finish();
        }else if(v == mRightIV){
            enterSelectMode();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if(mSelectMode){
            AdapterWrapper ad = (AdapterWrapper)mListView.getInnerAdapter();
            BackgroundTask t = (BackgroundTask) ad.getItem(position);
            t.checked = !t.checked;
            ImageView checkIcon = (ImageView)itemView.findViewById(R.id.check_iv);
            if(t.checked){
                // Integer.MAX_VALUE is passed for a newly checked row and Integer.MIN_VALUE for an
                // unchecked one. The same MIN_VALUE is used when a checked task completes.
                BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
                checkIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.selected_pin));
            }else{
                BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                checkIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.unselected));
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // When the screen is finishing, the listener is removed at pause so callbacks stop before
        // teardown. onDestroy removes it again for a destruction that was not preceded by a
        // finishing pause, such as a configuration change.
        if(isFinishing()){
            FontManager.getInstance().removeListener(mDownloadTaskListener);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FontManager.getInstance().removeListener(mDownloadTaskListener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves select mode. It closes the activity only when select mode was already
        // off.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(exitSelectMode()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
