/*
 * Collects a title and/or body text and publishes it as one of several kinds of post, chosen by
 * the "request_type" extra (100 to 105): topic replies, a book review with a star rating, a review
 * reply, a new topic, or a book list comment. onCreate finds the views, then loadIntentArgs shapes
 * the screen for the type and initTheme colors it. The confirm button calls submitByType, which
 * checks lengths and sends the request with this activity as the DataArrivalListener.
 * OnNewDataArrived then drives handlePublishState, and its publishState field blocks back
 * navigation and a second submit while a request is in flight. Voice input comes back through
 * onActivityResult and fills the focused field.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.BookListActionManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.AppUtils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.SkinRatingBar;
import com.fenneLin.views.SlowStrechScrollView;
import com.fenneLin.voice.VoiceInput;
import com.person.reader.R;

import java.util.ArrayList;

public class BookSharePublish extends BaseActivity implements View.OnClickListener, DataArrivalListener, RatingBar.OnRatingBarChangeListener, View.OnFocusChangeListener {

    private AlignedTextView titleView;
    private ImageView leftButton, rightButton, voiceButton;

    private View titleContainer;
    private AutoNightTextView tipText;
    private AutoNightTextView titleTextView;
    private AutoNightTextView contentTitleView;
    private TextView recommendView;
    private SkinRatingBar ratingBar;
    private AutoNightImageView portraitView;

    private EditText titleEditText, contentEditText;
    private SlowStrechScrollView scrollPanel;

    private Dialog dialog;

    /**
     * Picks both the layout set up in loadIntentArgs and the submit path in submitByType; a value
     * outside 100 to 105 leaves the default layout and makes the confirm button do nothing.
     */
    private int requestType;
    /**
     * Read from the extras with -1 when the key is absent; a request type that does not read one
     * of these leaves it at 0.
     */
    private long topicId, userId;

    private static final int STATE_SUCCESS = 0;
    private static final int STATE_FAILED = -1;
    private static final int STATE_REQUESTING = 1;
    /**
     * Starts at 0, the same value as STATE_SUCCESS, so before any submit the screen counts as not
     * requesting and back navigation works.
     */
    private int publishState;

    private String bookName;
    private String bookId;
    private int bookStore;
    /**
     * Starts from the extras; onRatingChanged overwrites it with the user's choice, and
     * submitBookReview sends whatever value it holds at that moment.
     */
    private float bookScore;
    private String coverPath;

    private String topicTitle="";

    /**
     * Passed to VoiceInput and matched in onActivityResult to pick out the speech result.
     */
    private static final int REQ_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode==RESULT_OK&&requestCode==REQ_CODE){
            ArrayList<String> returnslist=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is used, and an empty string is skipped so existing text is
            // not wiped.
            if(returnslist!=null&&returnslist.size()>0){
                String result=returnslist.get(0);
                if(result.length()>0){
                    setInputText(result);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * REQUESTING shows the progress dialog and disables the confirm button so a second tap cannot
     * send a duplicate. FAILED re-enables the button, closes the dialog and shows an error toast
     * so the user can retry. SUCCESS closes the dialog, shows a toast and closes the screen.
     */
    private void handlePublishState(int state){
        publishState=state;
        if(publishState == STATE_REQUESTING) {
            showProgressDialog(this, "正在发送");
            rightButton.setClickable(false);
        }else if(publishState == STATE_FAILED){
            rightButton.setClickable(true);
            dismissDialog();
            Toast.makeText(BookSharePublish.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
        }else if(state==STATE_SUCCESS){
            dismissDialog();
            Toast.makeText(BookSharePublish.this, "发布成功", Toast.LENGTH_SHORT).show();
            rightButton.setClickable(true);
            // Closing is posted 500 ms later on the button; setResult must come before finish for
            // the caller to receive RESULT_OK.
            rightButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            },500);
        }
    }

    /**
     * Replaces rather than appends. A view marked GONE cannot hold focus, so for the types that
     * hide the title field the text always lands in the content field.
     */
    private void setInputText(String text){
        if(titleEditText.isFocused()){
            titleEditText.setText(text);
        }else{
            contentEditText.setText(text);
        }
    }

    /**
     * Holds the content field at 200 characters, the same upper bound the submit methods check:
     * when the text captured in beforeTextChanged is longer than 200, the span from one before the
     * cursor to the selection end is deleted and the trimmed text is set back.
     */
    TextWatcher contentWatcher=new TextWatcher() {
        private CharSequence tmp;//编辑之前的内容
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        //输入的文字前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {
            tmp = s;
        }

        //输入的文字后
        @Override
        public void afterTextChanged(Editable s) {

            selectionStart = contentEditText.getSelectionStart() ;//获取光标位置
            selectionEnd = contentEditText.getSelectionEnd();

            if (tmp.length() > 200 ){//光标不在文字结尾时也进入判断
                s.delete(selectionStart-1 , selectionEnd);//剪辑文本
                int tempSelection = selectionStart ;
                // setText runs this watcher again, but the text is now at the limit, so the nested
                // call removes nothing.
                contentEditText.setText(s) ;
                contentEditText.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same trimming as contentWatcher with a 30-character limit, matching the title bound in
     * submitBookReview and submitNewTopic.
     */
    TextWatcher titleWatcher=new TextWatcher() {
        private CharSequence tmp;//编辑之前的内容
        private int selectionStart;
        private int selectionEnd;
        private boolean isChanged = true;

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        //输入的文字前
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int before, int count) {
            tmp = s;
        }

        //输入的文字后
        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = titleEditText.getSelectionStart() ;//获取光标位置
            selectionEnd = titleEditText.getSelectionEnd();

            if (tmp.length() > 30 ){//光标不在文字结尾时也进入判断
                s.delete(selectionStart-1 , selectionEnd);//剪辑文本
                int tempSelection = selectionStart ;
                titleEditText.setText(s) ;
                titleEditText.setSelection(tempSelection);
            }
        }
    };

    /**
     * Must run after the views are found and loadIntentArgs has run. Both editors use theme color
     * 3, and hint colors come from night or day resources according to
     * Config.ReaderSec.iNightmode.
     */
    private void initTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
        titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
        View divider = findViewById(R.id.vert_spbar);
        divider.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 0));
        titleEditText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        contentEditText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
        voiceButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookshare_voice_btn, 0));
        contentTitleView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
        if(Config.ReaderSec.iNightmode) {
            titleEditText.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
            contentEditText.setHintTextColor(getResources().getColor(R.color.custom_edit_text_hint_color_night));
        }else {
            titleEditText.setHintTextColor(getResources().getColor(R.color.bt_menu_text_color));
            contentEditText.setHintTextColor(getResources().getColor(R.color.bt_menu_text_color));

        }

    }

    /**
     * Types 100, 101, 103 and 105 show the topic title as a read-only header and hide the title
     * editor; types 102 and 104 show the editor instead. Missing long, float and int extras fall
     * back to -1 and missing strings to null.
     */
    private void loadIntentArgs(){
        Intent intent=getIntent();
        Bundle extras=intent.getExtras();

        requestType=extras.getInt("request_type",0);
        switch(requestType){
            case 100: {
                titleView.setText("回复话题");
                topicId=extras.getLong("topic_id", -1);
                topicTitle=extras.getString("topic_title");
                contentTitleView.setText(topicTitle);
                contentTitleView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.GONE);
            }
            break;
            case 101:{
                titleView.setText("回复话题");
                topicId=extras.getLong("topic_id", -1);
                userId=extras.getLong("user_id", -1);
                topicTitle=extras.getString("topic_title");
                contentTitleView.setText(topicTitle);
                contentTitleView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.GONE);
            }
            break;
            case 102:{
                titleView.setText("发表书评");
                bookId=extras.getString("bid");
                userId=extras.getLong("user_id",-1);
                bookName=extras.getString("book_name");
                bookScore=extras.getFloat("book_score",-1);
                bookStore=extras.getInt("book_store",-1);
                coverPath=extras.getString("cover_path");
                // Must follow the book extras above, because initRatingBar reads bookScore,
                // bookName and coverPath.
                initRatingBar();
                contentTitleView.setVisibility(View.GONE);
                titleEditText.setVisibility(View.VISIBLE);
            }
            break;
            case 103:{
                titleView.setText("回复书评");
                topicId=extras.getLong("topic_id", -1);
                userId=extras.getLong("user_id", -1);
                topicTitle=extras.getString("topic_title");
                contentTitleView.setText(topicTitle);
                contentTitleView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.GONE);
            }
            break;
            case 104:{
                titleView.setText("发表话题");
                userId=extras.getLong("user_id",-1);
                topicTitle=extras.getString("topic_title");
                contentTitleView.setVisibility(View.GONE);
                titleEditText.setVisibility(View.VISIBLE);
            }
            break;
            case 105:{
                titleView.setText("评论书单");
                topicTitle=extras.getString("topic_title");
                topicId=extras.getLong("topic_id",-1);
                contentTitleView.setText(topicTitle);
                contentTitleView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reveals the book card that onCreate hid, sets 12 dp top and side margins and an 8 dp bottom
     * margin, and fills the card with the book name, cover and an editable rating bar.
     */
    private void initRatingBar(){
        View recommendContainer=findViewById(R.id.content_view);
        recommendContainer.setVisibility(View.VISIBLE);

        int headerMargin=DisplayUtils.dip2px(12);
        int footerMargin=DisplayUtils.dip2px(8);
        // The margins are written into the card's existing LayoutParams, so the card must sit in a
        // LinearLayout for this cast to hold.
        LinearLayout.LayoutParams p=(LinearLayout.LayoutParams) recommendContainer.getLayoutParams();
        p.bottomMargin=footerMargin;
        p.topMargin=headerMargin;
        p.leftMargin=headerMargin;
        p.rightMargin=headerMargin;

        recommendContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookrec_generalbg, 0));

        titleTextView=(AutoNightTextView) findViewById(R.id.title_atntv);
        recommendView=(TextView) findViewById(R.id.recommend_tv);
        ratingBar=(SkinRatingBar) findViewById(R.id.rating_rb);
        portraitView=(AutoNightImageView) findViewById(R.id.bookportrait_atnimv);

        titleTextView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
        recommendView.setBackgroundColor(ThemeManager.getInstance().ThemeColor[4].iValue);
        recommendView.setTextColor(ThemeManager.accentColor);

        // The default thumbnail stays when coverPath is null or empty, because no load is started
        // then.
        portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 0));

        if(coverPath!=null&&coverPath.length()>0) {
            // The path and the first-run flag are stored as view tags before loadImage is called
            // on the view.
            portraitView.setTag(R.id.tag_first, coverPath);
            portraitView.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
            ImageLoader2.getInstance().loadImage(portraitView, false);
        }

        ratingBar.setRating(bookScore);
        // Registering this activity as the listener is what feeds later rating changes into
        // bookScore; setRating runs first, so the initial value does not pass through the
        // listener.
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar.setClickable(true);
        // Turning off indicator mode lets the bar take touches so the user can change the score.
        ratingBar.setIsIndicator(false);

        titleTextView.setText(bookName);
        recommendView.setText(" 请打分 ");

        int color=ThemeManager.getInstance().ThemeColor[3].iValue;
        // The splitter uses the body text color with its alpha set to 40 through
        // DisplayUtils.withAlpha.
        color=DisplayUtils.withAlpha(color,40);
        View splitter=findViewById(R.id.hori_fr1);
        splitter.setBackgroundColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The views must be found before loadIntentArgs, which writes to titleView,
        // contentTitleView and titleEditText. initTheme runs last so it colors the final layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshare_publish_layout);

        AppUtils.applyImmersive(this);

        titleView=(AlignedTextView) findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);
        // Placeholder heading; loadIntentArgs replaces it for every known request type.
        titleView.setText("发布话题");

        titleContainer=findViewById(R.id.title_text_container);

        leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
        leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));

        rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
        rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_ok));
        rightButton.setOnClickListener(this);

        scrollPanel=(SlowStrechScrollView) findViewById(R.id.scroll_panel);

        View recommendContainer=findViewById(R.id.content_view);
        // Hidden by default; only type 102 shows it again, through initRatingBar.
        recommendContainer.setVisibility(View.GONE);

        tipText=(AutoNightTextView) findViewById(R.id.text_tip);
        voiceButton=(ImageView) findViewById(R.id.voicesearch_iv);
        titleEditText=(EditText) findViewById(R.id.title_et);
        contentEditText=(EditText) findViewById(R.id.content_et);
        contentTitleView=(AutoNightTextView) findViewById(R.id.content_title_tv);

        voiceButton.setOnClickListener(this);
        contentEditText.setOnFocusChangeListener(this);
        contentEditText.addTextChangedListener(contentWatcher);
        titleEditText.addTextChangedListener(titleWatcher);

        loadIntentArgs();
        initTheme();
    }

    @Override
    public void onBackPressed(){
        // Back is ignored while a request is in flight, so the screen stays until a result or a
        // dialog cancel moves the state on.
        if(publishState==STATE_REQUESTING){
            return;
        }
        super.onBackPressed();
    }

    private void dismissDialog(){
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v==rightButton){
            submitByType();
        }else if(v==voiceButton) {
            startVoiceSearch();
        }else if(v==leftButton){
            // The toolbar back button follows the same rule as onBackPressed.
            if(publishState!=STATE_REQUESTING) {
                super.onBackPressed();
            }
        }
    }

    private void startVoiceSearch(){
        VoiceInput.startRecognition(this, REQ_CODE);
    }

    private void submitByType(){
        // Each known type maps to one submit method; unknown types fall to default and send
        // nothing.
        switch(requestType){
            case 103:{
                submitBookReviewReply();
            }
            break;
            case 102:{
                submitBookReview();
            }
            break;
            case 100:{
                submitBookShareComment();
            }
            break;
            case 101:{
                submitTopicReply();
            }
            break;
            case 104:{
                submitNewTopic();
            }
            break;
            case 105:{
                submitBooklistComment();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Content must be 5 to 200 characters, so 4 characters gets a toast and nothing is sent. The
     * request goes out first and REQUESTING is set right after, which shows the dialog and locks
     * the button.
     */
    private void submitBookShareComment(){
        String content=contentEditText.getText().toString();
        int len=content.length();
        if(len<5||len>200){
            Toast.makeText(this, "回复内容长度超限: 5~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        BookShareAPI.getInstance().CommentBookShare(topicId, content, this);
        handlePublishState(STATE_REQUESTING);
    }

    private void submitTopicReply(){
        // Uses the user id from the extras, casts topicId to int and passes a null vcode.
        String vcode=null;
        String content=contentEditText.getText().toString();
        int len=content.length();
        if(len<5||len>200){
            Toast.makeText(this, "回复内容长度超限: 5~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        BookListActionManager controller=BookListActionManager.getInstance();
        if(controller!=null) {
            controller.submitTopic(String.valueOf(userId), (int)topicId, vcode, content, this);
        }
        handlePublishState(STATE_REQUESTING);
    }

    /**
     * The title must be 5 to 30 characters, but the body has only an upper bound of 200, so an
     * empty review body passes.
     */
    private void submitBookReview(){
        String title=titleEditText.getText().toString();
        String content=contentEditText.getText().toString();
        int len1=title.length();
        int len2=content.length();
        if(len1<5||len1>30){
            Toast.makeText(this, "标题长度超限: 5~30字", Toast.LENGTH_SHORT).show();
            return;
        }
        if(len2>200){
            Toast.makeText(this, "内容长度超限: 0~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        BookListActionManager.getInstance().publishBookReview(String.valueOf(userId),bookStore,bookId,bookName,title,content,bookScore,this);
        handlePublishState(STATE_REQUESTING);
    }

    /**
     * Same 5 to 200 rule as the other replies; the topicId read for type 105 is cast to int for
     * commentBookList.
     */
    private void submitBooklistComment(){
        String content=contentEditText.getText().toString();
        int len=content.length();
        if(len<5||len>200){
            Toast.makeText(this, "评论内容长度超限: 5~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        BookListActionManager.getInstance().commentBookList((int)topicId,content,this);
        handlePublishState(STATE_REQUESTING);
    }

    /**
     * Requires a 5 to 30 character title and a 5 to 200 character body. The user id comes from the
     * user held by InforSyn, a local that hides the field, and 0 is passed as the second argument
     * of submitTopic.
     */
    private void submitNewTopic(){
        String title=titleEditText.getText().toString();
        String content=contentEditText.getText().toString();
        int len1=title.length();
        int len2=content.length();
        if(len1<5||len1>30){
            Toast.makeText(this, "标题长度超限: 5~30字", Toast.LENGTH_SHORT).show();
            return;
        }
        if(len2<5||len2>200){
            Toast.makeText(this, "内容长度超限: 5~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        long userId= InforSyn.getInstance().getUser().getUserId();
        BookListActionManager.getInstance().submitTopic(String.valueOf(userId),0,title,content,this);
        handlePublishState(STATE_REQUESTING);
    }

    /**
     * As in submitNewTopic, the user id comes from InforSyn rather than the extras; the target is
     * topicId cast to int.
     */
    private void submitBookReviewReply(){
        String content=contentEditText.getText().toString();
        int len=content.length();
        if(len<5||len>200){
            Toast.makeText(this, "评论内容长度超限: 5~200字", Toast.LENGTH_SHORT).show();
            return;
        }
        long userId= InforSyn.getInstance().getUser().getUserId();
        BookListActionManager.getInstance().replyBookReview(String.valueOf(userId),(int)topicId,content,this);
        handlePublishState(STATE_REQUESTING);
    }

    @Override
    public boolean OnNewDataArrived(int operation, int RCode, Object object, Object... args){
        // Results of the publish requests sent from this screen
        if(operation==4||operation==1||operation==4||operation==7||operation==1||operation==11){
            // An RCode of 0 counts as success and any other code as failure; operations outside
            // the listed codes are ignored, and the method returns true in every case.
            if(RCode==0){
                handlePublishState(STATE_SUCCESS);
            }else{
                handlePublishState(STATE_FAILED);
            }
        }
        return true;
    }

    /**
     * Uses the first message when one is given and keeps the dialog in the field so dismissDialog
     * can close it. A user cancel becomes STATE_FAILED through cancelListener, which re-enables
     * the confirm button and back navigation.
     */
    public void showProgressDialog(Context context, String... msg){
        if(msg.length<=0){
            dialog= DialogFactory.createProgressDialog(context,this);
        }else{
            dialog=DialogFactory.createProgressDialog(context,msg[0],this);
        }
        dialog.setOnCancelListener(cancelListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    DialogInterface.OnCancelListener cancelListener=new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            handlePublishState(STATE_FAILED);
        }
    };

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Every change, from the user or from code, updates bookScore.
        bookScore=rating;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
