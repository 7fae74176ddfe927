/*
 * Shows content loaded by BookVaneController for the book id passed in the "id" extra, and hands
 * loading, retry, theming and title clicks to that controller. onCreate parses the id, inflates
 * the layout, and wires the title bar and empty view to this activity as click listener. It then
 * creates the controller, loads, and applies the theme. onClick also opens the detail screen for
 * book views tagged with a BookMeta.MBookSimpleInfo.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.vane.BookVaneController;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.ScrollableLinearLayout;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookVane extends BaseActivity implements View.OnClickListener {

    private NetRequestEmptyView emptyView;

    private View rootView;
    private View titleLayout;
    private ImageView leftButton, rightButton;
    private AlignedTextView titleTextView;
    private ScrollableLinearLayout scrollLayout;

    private Activity activity;

    private BookVaneController controller;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initTitleBar(){
        titleLayout=rootView.findViewById(R.id.title_layout);
        titleTextView=(AlignedTextView) titleLayout.findViewById(com.person.reader.R.id.title_tv);
        titleTextView.setStyleColorEnable(false);
        titleTextView.setTextAlign(2);
        titleTextView.setOnClickListener(this);
        leftButton=(ImageView) titleLayout.findViewById(com.person.reader.R.id.toolbar_left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
        rightButton=(ImageView) titleLayout.findViewById(com.person.reader.R.id.toolbar_right_btn);
        rightButton.setOnClickListener(this);
        // The search button is kept in the layout but hidden, so it takes no taps.
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void applyTheme() {
        controller.refreshTheme();
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.clientbg));
        titleLayout.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.titlebg, 0));
        titleTextView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

        leftButton.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.group_img_circleselector, 0));
        leftButton.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_back));
        rightButton.setBackgroundDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.group_img_circleselector, 0));
        rightButton.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.toolbar_searchbook));
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activity=this;
        Intent intent=getIntent();

        String bookStr=intent.getStringExtra("id");
        // -1 reaches the controller when the extra is missing, empty or not a valid long; a parse
        // error is swallowed.
        long bookId=-1;
        if(StringUtils.isNotEmpty(bookStr)){
            try {
                bookId=Long.parseLong(bookStr);
            }catch(Exception e){
            }
        }

        setContentView(com.person.reader.R.layout.bookvane);
        rootView = findViewById(com.person.reader.R.id.root_container);
        initTitleBar();

        scrollLayout=(ScrollableLinearLayout) rootView.findViewById(com.person.reader.R.id.ScrollableLayout);
        emptyView = (NetRequestEmptyView) rootView.findViewById(com.person.reader.R.id.netrequest_emptyview);
        emptyView.setRetryListener(this);
        // The controller needs the root view, so it comes after setContentView; applyTheme follows
        // because it calls controller.refreshTheme.
        controller=new BookVaneController(activity,rootView);
        controller.load(bookId);
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        // The specific views are checked before the instanceof branch because the toolbar buttons
        // are themselves ImageViews. Any other TextView or ImageView routed here is treated as a
        // book item: its book_cid tag is passed as the "bookinfo" parcelable to
        // Ydx_BsBookDetail_v2.
        if(v==emptyView){
            controller.retry();
        }else if(v==leftButton){
            finish();
        }else if(v==rightButton){
            ActivityNavigator.getInstance().startActivity(Cmcc_BsGoSearch.class);
        }else if(v==titleTextView){
            controller.onTitleClicked();
        }else if(v instanceof TextView||v instanceof ImageView){
            BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo)v.getTag(com.person.reader.R.id.book_cid);
            Bundle data = new Bundle();
            data.putParcelable("bookinfo", info);
            Intent intent_bookDetail = new Intent(activity, Ydx_BsBookDetail_v2.class);
            intent_bookDetail.putExtras(data);
            startActivity(intent_bookDetail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
