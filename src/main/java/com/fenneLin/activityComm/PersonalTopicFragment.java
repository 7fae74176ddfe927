/*
 * Fragment that shows one user's personal page: an optional profile header, a grid of the forums
 * they visit most, and a list holding a topics section followed by a replies section. onCreate
 * reads the user id from the arguments and turns the logged-in user's own id into -1, and
 * onCreateView builds the views, applies the theme, then either requests the profile or starts a
 * login with request code 100. Every response arrives in OnNewDataArrived, which picks the
 * pronoun, fills the header, binds the forum grid and hands the built section items to
 * updateTopicList. Pull-to-refresh, the empty-view retry and a successful login all call
 * loadPersonalInfo again.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPersonalCenter;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_8Item;
import com.fenneLin.bookshare.BookShareMeta.TopForum;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookBarStyle_0_Fragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.NoScrollGridView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.SmallBarListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalTopicFragment extends BaseFragment implements View.OnClickListener, DataArrivalListener, PullToRefreshListView.OnRefreshListener {
    private int initialId;
    private LinearLayout headerLayout;
    /**
     * Stays null until the first successful response that carries forums, and bindPersonalCenter
     * uses that null check to choose between building the section and refilling it.
     */
    NoScrollGridView forumGrid;
    private SmallBarListView listView;
    private CircleImageView avatarView;
    private AutoNightTextView nameText;
    private AlignedTextView titleText;
    private ImageView leftButton;
    private ImageView rightButton;
    private NetRequestEmptyView emptyView;
    /**
     * Prefixed to every title this fragment builds; initViews sets a first value and
     * OnNewDataArrived may change it once the gender is known.
     */
    private String pronoun = "我";
    /**
     * A positive value means another user's page; -1 or any value not above 0 means the logged-in
     * user's own page and selects the self request in loadPersonalInfo.
     */
    private long userId = -1;
    /**
     * Only set when the host is Activity_StarShareTopicPersonal, and applyTheme treats it as the
     * sign that nameText and avatarView exist too.
     */
    private View personHeader;
    
    android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    };
    
    /**
     * Passes a list row tap on to the row view's own click handler through performClick, so each
     * row built by BookBarAdapter handles its own tap.
     */
    AdapterView.OnItemClickListener forwardClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.performClick();
        }
    };
    
    /**
     * Reads the TopForum at the tapped position from the grid adapter's backing list and opens
     * Activity_StarShareTopic_SmallBar with that forum's iId under "default_intent_key".
     */
    AdapterView.OnItemClickListener forumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<?> ts = ((AdapterWrapper)forumGrid.getAdapter()).itemAdapter.data;
            ts.get(position);
            TopForum f = (TopForum)ts.get(position);
            Bundle b = new Bundle();
            b.putInt("default_intent_key", f.iId);
            Intent intent = new Intent(activity, Activity_StarShareTopic_SmallBar.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    /**
     * The first call builds the section; later calls clear and refill the existing adapter list in
     * place and notify it, so a refresh never adds a second title or grid to the header.
     */
    private void bindPersonalCenter(MBookBarPersonalCenter iBookBarPersonalCenter) {
        if(forumGrid==null) buildForumSection(iBookBarPersonalCenter.iTopForums);
        else {
            AdapterWrapper adapterWrapper = (AdapterWrapper) forumGrid.getAdapter();
            List iTopForums = adapterWrapper.itemAdapter.data;
            iTopForums.clear();
            iTopForums.addAll(iBookBarPersonalCenter.iTopForums);
            adapterWrapper.notifyDataSetChanged();
        }
    }
    
    /**
     * The title uses the pronoun current at build time and is not rebuilt on later refreshes.
     * headerLayout is still empty here, so the title goes in at index 0 and the grid is then put
     * at index 1 below it.
     */
    private void buildForumSection(List<TopForum> iTopForums) {
        MbookBarStyle_0Item t = new MbookBarStyle_0Item();
        t.iTitle = pronoun+"常去的书吧";
        t.iMore = 0;
        t.iBg = 0;
        t.iStyle = 0;
        t.iType = 8;
        LayoutInflater inflater = LayoutInflater.from(activity);
        BookBarStyle_0_Fragment bookBarStyle_0_Fragment = (BookBarStyle_0_Fragment) inflater.inflate(R.layout.bookbarstyle_0_fragment,null);
        bookBarStyle_0_Fragment.bind(t, 0);
        headerLayout.addView(bookBarStyle_0_Fragment);
        // One dp in pixels, so on a 3x screen the grid gets 36px of side padding, 30px of top and
        // bottom padding and 36px between rows.
        int padding = DisplayUtils.dip2px(1.0F);
        forumGrid = new NoScrollGridView(activity);
        // Five columns; with the response trimmed to at most eight forums this gives one or two
        // rows.
        forumGrid.setNumColumns(5);
        forumGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        forumGrid.setVerticalSpacing(padding*12);
        forumGrid.setSelector(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
        forumGrid.setPadding(padding*12, padding*10, padding*12, padding*10);
        // ForumAdapter produces the per-cell holders, and AdapterWrapper pairs it with the cell
        // layout; forumClickListener later reads itemAdapter.data through this same wrapper.
        ForumAdapter forumAdapter = new ForumAdapter(activity, (List<?>)iTopForums);
        AdapterWrapper adapterWrapper = new AdapterWrapper(forumAdapter, R.layout.activity_shuba_forum_item);
        forumGrid.setAdapter(adapterWrapper);
        forumGrid.setOnItemClickListener(forumClickListener);
        headerLayout.addView(forumGrid, 1);
    }
    
    /**
     * Creates a BookBarAdapter the first time the list has none; after that it swaps the items
     * into the existing adapter and notifies it, which keeps the list's header views in place.
     */
    private void updateTopicList(List<MbookBarBaseStyleItem> items, boolean fromCache) {
        BookBarAdapter adp = (BookBarAdapter)listView.getInnerAdapter();
        if(adp==null) {
            AdapterHost adapterHost = new AdapterHost(activity, items);
            adp = new BookBarAdapter(adapterHost);
            listView.setAdapter(adp);
        } else {
            adp.replaceItems(items);
            adp.notifyDataSetChanged();
        }
    }
    
    /**
     * Must run before any response arrives, since OnNewDataArrived uses listView, headerLayout and
     * rootView. In the personal activity the title bar lives in this fragment's own layout and the
     * activity's container is hidden; in any other host the activity's toolbar views are used.
     */
    private void initViews() {
        emptyView = rootView.findViewById(R.id.netrequest_emptyview);
        emptyView.setRetryListener(this);
        listView = rootView.findViewById(R.id.listView);
        listView.setDividerHeight(DisplayUtils.dip2px(0.0f));
        listView.setPadding(0, 0, 0, 0);
        listView.setOnItemClickListener(forwardClickListener);
        listView.setonRefreshListener(this);
        listView.setPullDownEnable(true);
        listView.setPullUpEnable(false);
        listView.setEmptyView(emptyView);
        if(activity instanceof Activity_StarShareTopicPersonal) {
            activity.findViewById(R.id.title_text_container).setVisibility(View.GONE);
            titleText = rootView.findViewById(R.id.title_tv);
            // Provisional pronoun; the success branch of OnNewDataArrived replaces it once the
            // gender is read.
            if(userId>0) pronoun = "Ta"; else pronoun = "我";
            titleText.setAutoAligned(true);
            titleText.setText(pronoun+"的主页");
            leftButton = rootView.findViewById(R.id.toolbar_left_btn);
            leftButton.setOnClickListener(this);
            rightButton = rootView.findViewById(R.id.toolbar_right_btn);
            // The right toolbar button is kept invisible rather than gone, so it still holds its
            // space in the toolbar.
            rightButton.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.title_text_container).setVisibility(View.VISIBLE);
            View backView = rootView.findViewById(R.id.backview_ll);
            ImageView backImageView = rootView.findViewById(R.id.backview_iv);
            listView.setBackView(backView, backImageView);
            
            LayoutInflater abstractViewInflater = LayoutInflater.from(activity);
            personHeader = abstractViewInflater.inflate(R.layout.activity_booksharetopic_person_header, null);
            listView.setHeaderView(personHeader);
            nameText = personHeader.findViewById(R.id.name_tv);
            avatarView = personHeader.findViewById(R.id.UserIconImV);
            avatarView.setBorderWidth(3);
        } else {
            titleText = activity.findViewById(R.id.title_tv);
            if(userId>0) pronoun = "Ta"; else pronoun = "我";
            titleText.setAutoAligned(true);
            titleText.setText(pronoun+"的主页");
            leftButton = activity.findViewById(R.id.toolbar_left_btn);
            leftButton.setOnClickListener(this);
            rightButton = activity.findViewById(R.id.toolbar_right_btn);
            rightButton.setVisibility(View.INVISIBLE);
        }
        // An always-present vertical header added to the list, so the forum section can be
        // inserted into it later without adding another header view.
        headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; measureView reads these
        // params.
        android.widget.AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        headerLayout.setLayoutParams(layoutParams);
        listView.addHeaderView(headerLayout);
    }
    
    
    /**
     * Both calls report back to OnNewDataArrived through this listener; a positive userId asks for
     * that user's info, anything else for the logged-in user's.
     */
    private void loadPersonalInfo() {
        if(userId>0) BookShareAPI.getInstance().GetPersonalInfo(false, this, userId);
        else BookShareAPI.getInstance().GetPersonalInfo(false, this);
    }
    
    /**
     * Mapping the viewer's own id to -1 makes the page behave as the self page, with the
     * first-person pronoun and the self request.
     */
    private void resetIfSelf() {
        if(userId>0&&userId==InforSyn.getInstance().getUser().getUserId()) userId = -1;
    }
    
	@Override
	public boolean OnNewDataArrived(int rType, int errCode, Object data,
			Object... args) {
	    // Every response ends the pull-to-refresh state first, whatever its outcome.
	    listView.finishRefresh();
		// On 401 a login is started with request code 100 and the list is left as is;
		// onActivityResult reloads once the login succeeds.
		if(errCode==401) {
			FileSynHelper.getInstance().login(this, "all", 100);
		}
		else if (errCode == 0) {
			// Only response type 61 is handled; any other type with errCode 0 changes nothing but
			// the refresh state.
			if(rType==61) {
				@SuppressWarnings("unchecked")
                Map<String, Object> map_ = (Map<String, Object>)data;
				// nameText exists only in the personal activity host. For another user, gender 0
				// gives "她", 1 gives "他" and any other value "Ta"; the title is rewritten with the
				// chosen pronoun.
				if(nameText!=null) {
				    if(userId>0) {
				        int gender = (Integer) map_.get("gender");
				        if(gender==0) pronoun = "她"; else if(gender==1)pronoun = "他"; else pronoun = "Ta";
                    } else pronoun = "我";
                    titleText.setText(pronoun+"的主页");
                    String nick = (String) map_.get("nickname");
                    if(nick!=null) {
                        nameText.setText(nick);
                    }
                }
                // The image loader reads the URL from tag_first and the target size from tag_ten,
                // here 76dp square, so both tags must be set before loadImage.
                if (avatarView != null) {
                    String portrait = (String) map_.get("portrait");
                    if (portrait != null && portrait.length() > 0) {
                        avatarView.setTag(R.id.tag_first, portrait);
                        Map<String, Object> param = new HashMap<>();
                        param.put("width", DisplayUtils.dip2px(76.0F));
                        param.put("height", DisplayUtils.dip2px(76.0F));
                        avatarView.setTag(R.id.tag_ten, param);
                        com.fenneLin.image.ImageLoader2.getInstance().loadImage(avatarView, false);
                    }
                }

                MBookBarPersonalCenter myForumData = (MBookBarPersonalCenter) map_.get("forums");
                if (myForumData != null) {
                    // Keeps only the first eight forums; with eleven, indices 10, 9 and 8 are
                    // removed. Walking downward keeps the lower indices valid while removing.
                    if(myForumData.iTopForums.size() > 8){
                        for (int i = myForumData.iTopForums.size() - 1; i >= 0; i--) {
                            if(i > 7) {
                                myForumData.iTopForums.remove(i);
                            }
                        }
                    }
                    bindPersonalCenter(myForumData);
                    // Measured here so headerLayout.getMeasuredHeight is current when the
                    // placeholder heights below are worked out.
                    measureView(headerLayout);
                }
                
                List<MbookBarBaseStyleItem> items = new ArrayList<>();
                List<MbookBarBaseStyleItem> topics = (List<MbookBarBaseStyleItem>)map_.get("topics");
                // With topics present, a section title carrying topicCount and a "more" link is
                // put first; iTarget 0 marks the topics section, iDeadLineTime carries userId and
                // iCreaterName the pronoun, and the last topic gets iPosition 2.
                if(topics!=null&&topics.size()>0) {
                    int topicCount = (int) map_.get("topicCount");
                    MbookBarStyle_0Item myTopic = new MbookBarStyle_0Item();
                    myTopic.iTitle = String.format(pronoun+"的发布 (%d)",topicCount);
                    myTopic.iMore = 1;
                    myTopic.iBg = 1;
                    myTopic.iSubTitle = "更多";
                    myTopic.iStyle = 0;
                    myTopic.iTarget = 0;
                    myTopic.iDeadLineTime = userId;
                    myTopic.iCreaterName = pronoun;
                    topics.add(0, myTopic);
                    topics.get(topics.size()-1).iPosition = 2;
                } else {
                    topics = new ArrayList<>();
                    MbookBarStyle_0Item myTopic = new MbookBarStyle_0Item();
                    myTopic.iTitle = String.format(pronoun+"发布的内容 (%d)",0);
                    myTopic.iMore = 0;
                    myTopic.iBg = 1;
                    myTopic.iSubTitle = "";
                    myTopic.iStyle = 0;
                    topics.add(0, myTopic);
                    MbookBarStyle_8Item noneMe = new MbookBarStyle_8Item();
                    
                    // The placeholder fills what the header leaves: a 1600px root, a 500px header
                    // and 60dp as 180px on a 3x screen give 920px.
                    int leftMeasuredHeight = rootView.getHeight()-headerLayout.getMeasuredHeight()-DisplayUtils.dip2px(60.0F);
                    noneMe.iMeasuredHeight = leftMeasuredHeight;
                    noneMe.iTitle = pronoun+"还没有发表过帖子哦";
                    noneMe.iStyle = 24;
                    noneMe.iPosition = 2;
                    topics.add(noneMe);
                }
                
                // The replies section follows the same pattern as the topics section, with iTarget
                // 1 marking it as the replies section.
                List<MbookBarBaseStyleItem> replies = (List<MbookBarBaseStyleItem>)map_.get("replies");
                if(replies!=null&&replies.size()>0) {
                    int replyCount = (int) map_.get("replyCount");
                    MbookBarStyle_0Item myTopic = new MbookBarStyle_0Item();
                    myTopic.iTitle = String.format(pronoun+"的评论 (%d)",replyCount);
                    myTopic.iMore = 1;
                    myTopic.iBg = 1;
                    myTopic.iSubTitle = "更多";
                    myTopic.iStyle = 0;
                    myTopic.iTarget = 1;
                    myTopic.iDeadLineTime = userId;
                    myTopic.iCreaterName = pronoun;
                    replies.add(0, myTopic);
                    replies.get(replies.size()-1).iPosition = 2;
                } else {
                    replies = new ArrayList<>();
                    MbookBarStyle_0Item myTopic = new MbookBarStyle_0Item();
                    myTopic.iTitle = String.format(pronoun+"的评论 (%d)",0);
                    myTopic.iMore = 0;
                    myTopic.iBg = 1;
                    myTopic.iSubTitle = "";
                    myTopic.iStyle = 0;
                    myTopic.iTarget = 1;
                    replies.add(0, myTopic);
                    MbookBarStyle_8Item noneMe = new MbookBarStyle_8Item();
                    // The reply placeholder height is the root height minus the header height plus
                    // 20dp.
                    noneMe.iMeasuredHeight = rootView.getHeight()-headerLayout.getMeasuredHeight()+DisplayUtils.dip2px(20.0F);
                    noneMe.iTitle = pronoun+"还没有发表过评论哦";
                    noneMe.iStyle = 24;
                    replies.add(noneMe);
                }
                
                // Topics come before replies in the single list passed to the adapter.
                items.addAll(topics);
                items.addAll(replies);
                updateTopicList(items, false);
            }
		}
		else {
			// On any other error both sections are rebuilt as zero-count placeholders, so the list
			// keeps the same shape as on success.
			List<MbookBarBaseStyleItem> items = new ArrayList<>();
			
			List<MbookBarBaseStyleItem> myTopicItems = new ArrayList<>();
			MbookBarStyle_0Item myTopic = new MbookBarStyle_0Item();
			myTopic.iTitle = String.format(pronoun+"发布的内容 (%d)",0);
			myTopic.iMore = 0;
			myTopic.iBg = 1;
			myTopic.iSubTitle = "";
			myTopic.iStyle = 0;
			myTopicItems.add(0, myTopic);
			
			MbookBarStyle_8Item noneMe = new MbookBarStyle_8Item();
			int leftMeasuredHeight = rootView.getHeight()-headerLayout.getMeasuredHeight()-DisplayUtils.dip2px(60.0f);
			noneMe.iMeasuredHeight = leftMeasuredHeight;
			noneMe.iTitle = pronoun+"还没有发表过帖子哦";
			noneMe.iStyle = 24;
			noneMe.iPosition = 2;
	        myTopicItems.add(noneMe);
	        // Integer.MIN_VALUE keeps the "no posts" text; any other error code swaps in the
	        // load-failure text, and the reply placeholder below gets the same treatment.
	        if(errCode!=Integer.MIN_VALUE) noneMe.iTitle = "获取数据失败╮(╯▽╰)╭";
			
			List<MbookBarBaseStyleItem> replyItems = new ArrayList<>();
			MbookBarStyle_0Item myTopicReply = new MbookBarStyle_0Item();
			myTopicReply.iTitle = String.format(pronoun+"的评论 (%d)",0);
			myTopicReply.iMore = 0;
			myTopicReply.iBg = 1;
			myTopicReply.iSubTitle = "";
			myTopicReply.iStyle = 0;
			myTopicReply.iTarget = 1;
    		replyItems.add(0, myTopicReply);
			MbookBarStyle_8Item replyNone = new MbookBarStyle_8Item();
            replyNone.iMeasuredHeight = rootView.getHeight()-headerLayout.getMeasuredHeight()+DisplayUtils.dip2px(20.0F);
            replyNone.iTitle = pronoun+"还没有发表过评论哦";
            replyNone.iStyle = 24;
	    	replyItems.add(replyNone);
	    	if(errCode!=Integer.MIN_VALUE) replyNone.iTitle = "获取数据失败╮(╯▽╰)╭";
	    	
	    	items.addAll(myTopicItems);
			items.addAll(replyItems);
			updateTopicList(items, false);
			// The toast is skipped while the empty view is showing; MIN_VALUE shows a no-more-data
			// notice, and other codes ask the user to retry.
			if(errCode==Integer.MIN_VALUE) {
				if(emptyView.getVisibility()!=View.VISIBLE) Toast.makeText(activity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			} else if(emptyView.getVisibility()!=View.VISIBLE) Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		}
		// Returns true on every path, including the 401 branch and unhandled response types.
		return true;
	}
	
    /**
     * Needs initViews to have run, since rightButton is set only there.
     */
    public void hideRightButton() {
        rightButton.setVisibility(View.INVISIBLE);
    }
    
	@Override
	public void onRefresh(int viewType) {
	    loadPersonalInfo();
	}
	
	/**
	 * Measures a view with no parent constraint so its measured height is known before layout. A
	 * parent spec of 0 is UNSPECIFIED, so a MATCH_PARENT or WRAP_CONTENT width is measured
	 * unconstrained; a positive fixed height is used EXACTLY, otherwise the height is left
	 * UNSPECIFIED and the view reports its natural height.
	 */
	protected void measureView(View child) {
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(-1, -2);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}

    @Override
    public void applyTheme(boolean needNightMode) {
        if(personHeader!=null) {
            nameText.setThemeColors(com.fenneLin.utils.ThemeManager.getInstance().ThemeColor[7], com.fenneLin.utils.ThemeManager.getInstance().ThemeTint[7]);
            avatarView.setImageDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
            avatarView.setBorderColor(com.fenneLin.utils.ThemeManager.getInstance().ThemeColor[0].iValue);
            listView.setBackViewDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.bg_yunshuku_title, new int[]{0}));
        }
        titleText.setTextColor(com.fenneLin.utils.ThemeManager.getInstance().ThemeColor[0].iValue);
        rootView.setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
        leftButton.setImageDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
        leftButton.setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        listView.setSelector(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
        DisplayUtils.onThemeApplied();
    }

    /**
     * Request code 100 comes from both login calls. A resultCode of -1 is Activity.RESULT_OK and
     * reloads the page; any other result closes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 100:
            if (resultCode == -1)
            {
                // Run again after login, since the newly logged-in user may be the one whose page
                // is open.
                resetIfSelf();
                loadPersonalInfo();
                return;
            }
            else
            {
                activity.finish();
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar back button closes the host; the empty view reaches here through
        // setRetryListener and reloads.
        if(v.getId()==R.id.toolbar_left_btn) activity.finish();
        else if(v==emptyView) {
            loadPersonalInfo();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so userId is settled before initViews chooses the
        // first pronoun.
        Bundle b = getArguments();
        if(b!=null) {
            userId = b.getLong("default_intent_key", -1L);
            resetIfSelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialId = activity.getIntent().getIntExtra("default_intent_key", -1);
        rootView = inflater.inflate(R.layout.topic_personal_layout, null);
        initViews();
        applyTheme(true);
        // Without a login the fragment starts one with request code 100 and shows no data until
        // onActivityResult handles the result.
        if (com.fenneLin.syn.InforSyn.getInstance().isLogin(activity)) {
            loadPersonalInfo();
        } else {
            FileSynHelper.getInstance().login(this, "all", 100);
        }
        return rootView;
    }
    
    /**
     * Serves as both the adapter and its own view holder: createHolder returns a fresh
     * ForumAdapter whose fields hold one cell's views, and bindData fills those fields.
     */
    public class ForumAdapter extends BaseItemAdapter {
        AutoNightImageView levelImage;
        CircleImageView portraitView;
        TextView forumNameText;

        public ForumAdapter() {
            super(null, null);
        }

        public ForumAdapter(Context context, List<?> data) {
            super(context, data);
        }

        @Override
        public BaseItemAdapter createHolder(View view, int resLayout) {
            // A circle image view with id 10001 is added at index 0 of portrait_rl, filling it and
            // sitting beneath that layout's other children.
            CircleImageView portraitAtncimv = new CircleImageView(activity);
            portraitAtncimv.setId(10001);
            portraitAtncimv.setImageResource(R.drawable.portrait_small_bg);
            ((RelativeLayout) view.findViewById(R.id.portrait_rl)).addView(portraitAtncimv, 0, new RelativeLayout.LayoutParams(-1, -1));
            // Built with null context and data; only its three view fields are used.
            ForumAdapter holder = new ForumAdapter();
            holder.levelImage =  view.findViewById(R.id.level_atnimv);
            holder.portraitView = portraitAtncimv;
            holder.forumNameText = view.findViewById(R.id.forum_atntv);
            holder.forumNameText.setTextColor(com.fenneLin.utils.ThemeManager.getInstance().ThemeColor[3].iValue);
            return holder;
        }

        @Override
        public void bindData(int position, Object data) {
            TopForum info = (TopForum) data;
            // The default image is set first so it stays when iPortrait is empty; otherwise the
            // loader gets the URL and a 92dp square size through the same tags the avatar uses.
            portraitView.setImageResource(R.drawable.portrait_small_bg);
            if (info.iPortrait != null && info.iPortrait.length() > 0) {
                portraitView.setTag(R.id.tag_first, info.iPortrait);
                Map<String, Object> param = new HashMap<>();
                param.put("width", DisplayUtils.dip2px(92.0F));
                param.put("height", DisplayUtils.dip2px(92.0F));
                portraitView.setTag(R.id.tag_ten, param);
                com.fenneLin.image.ImageLoader2.getInstance().loadImage(portraitView, false);
            }
            forumNameText.setText(info.iName);
            // The level badge comes from BookBarAdapter.levelDrawable using the forum's
            // iBadgeIndex.
            levelImage.setImageDrawable(BookBarAdapter.levelDrawable(info.iBadgeIndex));
        }
    }
}
