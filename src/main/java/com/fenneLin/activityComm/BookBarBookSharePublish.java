/*
 * An Android activity for composing a book-bar post or reply: a title, a body that can hold
 * inserted mention keys and emoji, up to three pictures and an optional attached book card, all
 * handed to BookSharePublishManager. The form state lives in the static publishState, which
 * outlives the activity, so a saved draft can be offered again when the same post type is
 * reopened. onCreate must run bindViews, initData, setupInputTool, applyTheme and
 * showScreenshotHint in that order, because each later step reads views or state that an earlier
 * one creates. Body text is mirrored in contentChars, which contentWatcher and removeMentionTokens
 * keep in step with the EditText; it is rebuilt into contentText, and applyMentionMarkup rewrites
 * that text just before sending. Pictures come from the camera, the gallery or, for the screenshot
 * topic, a MediaStore observer, and onActivityResult routes each return by its request code.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.MLoginObserver;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.AppUtils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookBarAttachYunBook;
import com.fenneLin.views.BookBarInputTool;
import com.fenneLin.views.BookBarStyleBaseFragment;
import com.fenneLin.views.EmojiAutoNightEditText;
import com.fenneLin.voice.VoiceInput;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements MLoginObserver so that FileSynHelper can call OnLogin after sendPublish has paused a
 * send for a cloud login, and OnClickListener so that the send, publish and back buttons share
 * onClick.
 */
public class BookBarBookSharePublish
    extends BaseActivity
    implements OnClickListener, OnFocusChangeListener, MLoginObserver, DataArrivalListener
{
  /**
   * Topic id that switches on screenshot mode. In that mode a picture is required, the hint popup
   * is shown, MediaStore observers record new images, and the screenshot marker is added to or
   * removed from the sent text.
   */
  public static int SCREENSHOT_TOPIC_ID = 141594;

  /**
   * Request code used when the screenshot hint launches an activity for result. onActivityResult
   * compares against it to pick up lastScreenshotPath, and the constructor sets it to 136.
   */
  private int replyRequestCode;
  private final int MAX_TEXT_LENGTH = 5000;
  private static final String[] SCREENSHOT_DIR_NAMES = { "screenshots", "screenshot", "screen_shot",
      "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture",
      "screencap", "screen_cap", "screen-cap", "screen cap" };
  /**
   * Projection for ScreenshotObserver's query: only the file-path column of the newest image row
   * is read.
   */
  private static final String[] DATA_COLUMN = { "_data" };

  /**
   * One observer each for the internal and external image stores. Both share observerHandler, so
   * onChange runs on observerThread rather than the UI thread. internalObserver being non-null
   * marks that registration has already happened.
   */
  private ContentObserver internalObserver;
  private ContentObserver externalObserver;
  private HandlerThread observerThread;
  private Handler observerHandler;
  /**
   * Path of the newest image seen by ScreenshotObserver. It is written on the observer thread and
   * read in onActivityResult, and it is reset to empty each time the hint flow registers, so an
   * older image is not attached.
   */
  private String lastScreenshotPath = "";

  private View titleContainer;
  LinearLayout toolContainer;
  BookBarInputTool inputTool;
  LinearLayout bookContainer;
  LinearLayout picContainer;
  LinearLayout titleLayout;
  View dividerView;
  private View bottomSpaceView;
  private AlignedTextView typeView;
  private AlignedTextView supportPointView;
  private ImageView backButton;
  private ImageView sendButton;
  Button publishButton;
  private EditText titleEdit;
  private EmojiAutoNightEditText contentEdit;
  boolean contentChanged = false;

  /**
   * Holds the three slots in display order after bindPicSlots. Index i of this list shows
   * publishState.picPaths[i].
   */
  List<PicSlot> picSlots = new ArrayList<PicSlot>(3);
  View pendingPicView;
  PicSlot picSlot1, picSlot2, picSlot3;

  private boolean fromBookShare;
  DialogBuilder draftDialog;
  /**
   * Item bound to the current book card. It is rebuilt each time addBookCard runs.
   */
  BookShareMeta.MBookBarShareItem shareItem;       
  /**
   * True while the screenshot countdown popup is up, so that a second showScreenshotHint call does
   * not open another one.
   */
  private boolean hintShown = false;

  /**
   * Set when a picture came from the screenshot observer. sendPublish then appends the screenshot
   * marker and clears the flag, and deleting any picture clears it as well.
   */
  private boolean screenshotAttached = false;

  /**
   * All form data for one post or reply. It is held in the static publishState, so it survives the
   * activity closing and serves as the draft store; it is also the object passed to
   * SendPublishData or SendTopicReply.
   */
  public static class PublishState {

    public long topicId;
    public int forumId;
    public int type;
    public int originalType;
    public int strColor;
    public String createrName;
    public String defNotes;
    public String defaultContent;
    /**
     * One map per inserted mention, with the keys "key", "key2", "id", "name" and "type".
     * addMention fills it and applyMentionMarkup reads it.
     */
    List<Map<String, String>> mentions;
    public String bookName;
    public int bookStore;
    public int fromSrc;
    public long bookId;
    public int original;
    public String cloudLink;
    public String cloudPath;
    public String trimmedContent;
    public long fileSize;
    public long expiresIn;
    public List<String> picPaths;
    public String typeStr;
    /**
     * Attached-book flag for type 7 posts. It stays -1 until sendPublish sets it to 1 (book
     * selected) or 0.
     */
    public int attachState = -1;
    public String draftContent;
    /**
     * Body characters saved as a draft. Restoring a draft reinserts them one at a time at the
     * cursor.
     */
    public List<String> draftChars;
    public String titleText;
    public int supportPoint;
    public long bookUniqueId;
    public int attachResult;
    public int pubFlag;
    public float scoreValue;
    public boolean draftChecked;
    public String supportStr;
    public long albumId;
    public boolean attachmentChanged;

    /**
     * Defaults for a new form: original is 1, pubFlag is 1, there is no attachment result, support
     * point 0, attachmentChanged is true (so the book and person pickers may open), and the lists
     * are empty.
     */
    public PublishState() {
      original = 1;
      draftChars = new ArrayList<String>();
      picPaths = new ArrayList<String>();
      attachResult = 0;
      pubFlag = 1;
      draftChecked = false;
      supportPoint = 0;
      supportStr = "";
      attachmentChanged = true;
      mentions = new ArrayList<Map<String,String>>();
    }
  }

  /**
   * Shared across activity instances. It is null when no form or draft is pending; finishing a
   * publish, discarding a draft or leaving an empty form sets it back to null.
   */
  public static PublishState publishState = null;

  /**
   * replyRequestCode is fixed at 136 here. The screenshot fields start empty and false for every
   * new instance, even though publishState may carry over from an earlier one.
   */
  public BookBarBookSharePublish() {
    replyRequestCode = 136;
    lastScreenshotPath = "";
    screenshotAttached = false;
  }
  
  /**
   * Makes all three picture slots square, using slot 1's width as both width and height for each.
   */
  private void updatePicSizes() {
    // Posted because the width is 0 until layout has run. Reading it directly would give every
    // slot a height of 0.
    picSlot1.container.post(new Runnable() {
      public void run() {
        int size = picSlot1.container.getWidth();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) picSlot1.container.getLayoutParams();
        lp.height = size;
        picSlot1.container.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) picSlot2.container.getLayoutParams();
        lp.height = size;
        picSlot2.container.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) picSlot3.container.getLayoutParams();
        lp.height = size;
        picSlot3.container.setLayoutParams(lp);

      }
    });
  }

  /**
   * Redraws each slot from its path. A filled slot shows its image and delete icon. An empty slot
   * in a new post shows the add icon, but only when the slot before it is filled, so at most one
   * add tile appears. For example, one picture shows slot 1 with its image, slot 2 as an add tile
   * and slot 3 hidden.
   */
  private void refreshPicSlots() {

    for (int i = 0; i < picSlots.size(); i++) {

      PicSlot slot = picSlots.get(i);

      if (!StringUtils.isEmpty(slot.path)) {
        // ImageLoader2 reads the path and this activity from these tags. They must be set before
        // loadImage is called.
        slot.imageView.setTag(R.id.tag_first, slot.path);
        slot.imageView.setTag(R.id.tag_third, this);
        ImageLoader2.getInstance().loadImage(slot.imageView,false,false);
        slot.deleteView.setVisibility(View.VISIBLE);
        slot.container.setVisibility(View.VISIBLE);

      } else {
        // Replies never show add tiles, because they take one picture only and pickPicture chooses
        // the slot.
        if (publishState.fromSrc == 1) {
          slot.container.setVisibility(View.INVISIBLE);
        } else {
          slot.deleteView.setVisibility(View.INVISIBLE);
          
          slot.imageView.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_bookshare_add));
          
          if (i > 0) {
            if (StringUtils.isEmpty(picSlots.get(i - 1).path))
              slot.container.setVisibility(View.INVISIBLE);
            else
              slot.container.setVisibility(View.VISIBLE);
          }
          // An empty first slot stays hidden. The first picture is added through the input tool's
          // picture button instead.
          if (i == 0) {
            slot.container.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }

  /**
   * Copies publishState.picPaths into the slots. Paths beyond the three slots are ignored, and
   * slots past the list's end are emptied. Call refreshPicSlots afterwards to redraw.
   */
  private void syncPicsFromState() {
    if (publishState.picPaths.size() > 0)
      picContainer.setVisibility(View.VISIBLE);

    for (int i = 0; i < picSlots.size(); i++) {
      PicSlot slot = picSlots.get(i);
      // After a removal the paths shift left. For example, removing index 0 from [a, b, c] leaves
      // the slots as b, c and empty.
      if (i < publishState.picPaths.size()){
          slot.path =  (String) publishState.picPaths.get(i);
      }
      else
        slot.path = "";
    }
  }

  /**
   * Views and file path of one picture slot. An empty path means the slot holds no picture.
   */
  class PicSlot {
    RelativeLayout container;
    AutoNightImageView deleteView;
    AutoNightImageView imageView;
    String path;
  }

  /**
   * Shows a card for publishState.bookName, or does nothing when the name is empty. sendPublish
   * later reads bookContainer's first child as this card to learn whether a book is selected.
   */
  private void addBookCard() {
    if (!StringUtils.isEmpty(publishState.bookName)) {
      // Clears any earlier card so that child 0 is always the current one.
      bookContainer.removeAllViews();
      shareItem = new BookShareMeta.MBookBarShareItem();
      shareItem.iBookName = publishState.bookName;
      shareItem.iType = publishState.type;
      shareItem.iFromSrc = publishState.fromSrc;
      // Starts the score at 5.0. The card reports changes through scoreListener into
      // publishState.scoreValue.
      shareItem.iScore = 5.0F;

      BookBarAttachYunBook card = (BookBarAttachYunBook) LayoutInflater
          .from(this).inflate(R.layout.activity_shuba_attach_yunbook, null);
      
      // Type 7 posts get card mode 1 and all other types get mode 0.
      if(shareItem.iType ==7)
    	  card.setMode(1);
      else
    	  card.setMode(0);

      card.setOnScoreLis(scoreListener);
      card.bindData(shareItem, 0);
      bookContainer.addView(card);

      card.setOnBookClickL(bookClickListener);
    }
  }

  /**
   * Used by onNewIntent: refreshes only the book and cloud fields of the existing publishState
   * from the new intent's args, leaving text, pictures and mentions as they were. publishState
   * must already be non-null.
   */
  private void readPublishArgs() {
    Intent intent = getIntent();
    BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) intent
        .getSerializableExtra("default_intent_key");

    publishState.bookId = args.iBid;
    publishState.bookStore = args.iBookStore;
    publishState.cloudLink = args.iCloudLink;
    publishState.cloudPath = args.iCloudPath;
    publishState.bookName = args.iBookName;
    publishState.fileSize = args.iFileSize;
    publishState.expiresIn = args.iExpiresIn;
  }

  /**
   * Offers the saved draft. Restoring puts the saved title back and replays the saved body
   * characters. Cancelling rebuilds the state from the intent, which replaces the draft. Both
   * branches then do the same view setup that initFromIntent's other branch does.
   */
  private void showRestoreDraftDialog() {
    DialogBuilder dlg = DialogBuilder.create(this, true);
    dlg.setMessage("检查到有此类型的草稿 是否恢复？")
        .setButtons("恢复", "取消")
        .setButtonColors(-1, -2302756)
        .setDimColor(1711276032)
        .setClickListener(new DialogBuilder.DialogClickListener() {
          public void onClick(int buttonIndex) {
            int i;
            // Button index 0 is the first button, which restores the draft.
            if (buttonIndex == 0) {
              titleEdit.setText(publishState.draftContent);
              // Each insertAt places the character at the current cursor and moves the cursor one
              // step on, so the characters come back in their saved order.
              for (i = 0; i < publishState.draftChars.size(); i++) {
                int idx = contentEdit.getSelectionStart();
                insertAt(idx, (String) publishState.draftChars.get(i));
              }
            } else {
              // Replaces the static draft with a new state built from the intent, so the draft is
              // gone after this.
              initStateFromIntent();
            }

            if (publishState.fromSrc == 1) {
              inputTool.setMode(publishState.fromSrc);
              inputTool.setOnBookInput(bookInputListener);
            }

            applyTheme();
            if (publishState.fromSrc == 0) {
              if (publishState.typeStr != null)
                typeView.setText(publishState.typeStr);
            }
            // Needs publishState to be final, so it comes after both branches above.
            updateTitleVisibility();
            addBookCard();
            bindPicSlots();
          }
        });
  }

  /**
   * Builds the save-or-discard prompt shown when leaving a non-empty new post. Either choice ends
   * with finish().
   */
  private void showSaveDraftDialog() {
    // Prevents a second prompt when the back action fires again while one is open.
    if (draftDialog == null) {

      draftDialog = DialogBuilder.create(this, true);
      draftDialog.setMessage("是否保存草稿？")
          .setButtons("保存", "取消")
          .setButtonColors(-1, -2302756)
          .setDimColor(1711276032)
          .setClickListener(new DialogBuilder.DialogClickListener() {
            public void onClick(int buttonIndex) {
              // Saving keeps publishState alive after finish(), so the next open of the same type
              // offers it through showRestoreDraftDialog.
              if (buttonIndex == 0) {
                String content = titleEdit.getText().toString();
                String itemContent = contentText;
                publishState.draftContent = content;
                // Assigns the list itself rather than a copy, so the saved draft and this
                // activity's contentChars are the same list.
                publishState.draftChars = contentChars;
              } else {
                // Discarding clears both the static form and the manager's current upload book.
                publishState = null;
                BookSharePublishManager.getInstance()
                    .setCurrentUploadBook(null);
              }
              finish();
            }
          });

      // Clears the reference once the dialog is gone, so the next back press builds a new one.
      draftDialog.getDialog().setOnDismissListener(
          new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
              draftDialog = null;
            }
          });
    }
  }

  /**
   * Decides between restoring a draft and starting fresh. A draft is offered only for a new post
   * (iFromSrc 0) of the same type that has not been marked draftChecked.
   */
  private void initFromIntent() {
    Intent intent = getIntent();
    BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) intent
        .getSerializableExtra("default_intent_key");

     // A forum id of -99 hides the title row, the book card and two input-tool buttons, leaving
     // only the body.
     if (args.iForumId == -99) {
      titleLayout.setVisibility(View.GONE);
      bookContainer.setVisibility(View.GONE);
      this.inputTool.findViewById(R.id.btn_tiezi_ll).setVisibility(
          View.GONE);
      this.inputTool.findViewById(R.id.btn_left_ll).setVisibility(
          View.GONE);
    }

    if (publishState != null
        && publishState.type == args.iType
        && args.iFromSrc == 0 && !publishState.draftChecked) {
      // Posted to titleLayout so that the dialog opens after the activity's first layout pass.
      titleLayout.post(new Runnable() {
        public void run() {
          showRestoreDraftDialog();
        }
      });
    } else {
      initStateFromIntent();

      if (publishState.fromSrc == 1) {
        inputTool.setMode(publishState.fromSrc);
        inputTool.setOnBookInput(bookInputListener);
      }

      updateTitleVisibility();
      addBookCard();
      bindPicSlots();
    }
  }

  /**
   * Creates a new static PublishState from the intent's args and puts its text into the views. Any
   * draft is replaced. The intent must carry MBookBarPublishArgs under "default_intent_key",
   * because args is dereferenced without a null check.
   */
  private void initStateFromIntent() {
    Intent intent = getIntent();
    publishState = new PublishState();
    BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) intent
        .getSerializableExtra("default_intent_key");

    publishState.originalType = args.iOrginalType;
    publishState.typeStr = args.iTypeStr;
    publishState.forumId = args.iForumId;
    publishState.bookId = args.iBid;
    publishState.bookStore = args.iBookStore;

    publishState.original = args.iOriginal;
    publishState.cloudLink = args.iCloudLink;
    publishState.cloudPath = args.iCloudPath;
    publishState.bookName = args.iBookName;

    publishState.fileSize = args.iFileSize;
    publishState.expiresIn = args.iExpiresIn;
    publishState.albumId = args.iAlbumId;
    publishState.fromSrc = args.iFromSrc;
    publishState.topicId = args.iTopicId;
    publishState.strColor = args.iStrColor;
    publishState.type = args.iType;
    publishState.bookUniqueId = args.iBookUniqueId;
    publishState.createrName = args.iCreaterStr;

    // Page title: the verb prefix plus typeStr. For replies, updateTitleVisibility may overwrite
    // it later.
    publishState.titleText = "发布" + publishState.typeStr;

    // Keeps at most the first 255 characters of the default content. For example, a 300-character
    // default is cut to 255, and a shorter one is kept whole.
    publishState.defaultContent = StringUtils.isEmpty(args.iDefaultContent) ? ""
        : args.iDefaultContent.substring(0,
            java.lang.Math.min(255, args.iDefaultContent.length()));

    publishState.attachmentChanged = args.iAttachmentChanged;
    publishState.defNotes = args.iDefNotes;

    titleEdit.setText(publishState.bookName);
    if (publishState.fromSrc == 0) {
      if (publishState.typeStr != null)
        typeView.setText(publishState.typeStr);
    }

    publishState.supportPoint = args.iSupportPoint;
    // A nonzero support point swaps the type label and title field for one colored line that reads
    // the prefix followed by supportStr.
    if (publishState.supportPoint != 0) {
      dividerView.setVisibility(View.INVISIBLE);
      typeView.setVisibility(View.GONE);
      titleEdit.setVisibility(View.GONE);
      supportPointView.setVisibility(View.VISIBLE);
      publishState.supportStr = args.iSupportStr;

      if (StringUtils.isNotEmpty(publishState.supportStr)) {
        int themeColor = ThemeManager.getInstance().ThemeColor[3].iValue;
        int titleColor = Config.ReaderSec.iNightmode ? ThemeManager
            .getInstance().ThemeColor[3].iValue
            : ThemeManager.getInstance().ThemeTint[3].iValue;

        // Theme index 3 is the default. Support points 1 and 2 select entries 25 and 26 of the
        // same theme arrays.
        int colorKey = 3;
        if (publishState.supportPoint == 1) {
          colorKey = 25;
        } else if (publishState.supportPoint == 2) {
          colorKey = 26;
        }
        supportPointView.setThemeColors(
            ThemeManager.getInstance().ThemeColor[colorKey],
            ThemeManager.getInstance().ThemeTint[colorKey]);
        supportPointView.setEmphasisTextColor(titleColor);
        supportPointView.setText("支持观点:" + publishState.supportStr);
        // The range 0 to 5 covers the five-character prefix "支持观点:", so only the label is
        // emphasized and supportStr is not.
        supportPointView.setEmphasisRange(0, 5);
      }
    } else {
      dividerView.setVisibility(View.VISIBLE);
      typeView.setVisibility(View.VISIBLE);
      titleEdit.setVisibility(View.VISIBLE);
      supportPointView.setVisibility(View.GONE);
    }

    // Default content goes in at position 0 through insertText, which keeps contentChars,
    // contentText and the cursor in step.
    if (!StringUtils.isEmpty(publishState.defaultContent)) {
      insertText(0, publishState.defaultContent);

      for (int i = 0; i < publishState.draftChars.size(); i++) {
        int idx = contentEdit.getSelectionStart();
        insertAt(idx, (String) publishState.draftChars.get(i));
      }
    }

    // defNotes goes in at the cursor, which insertText has left after any default content.
    if (!StringUtils.isEmpty(publishState.defNotes)) {
      int i = contentEdit.getSelectionStart();
      insertText(i, publishState.defNotes);
    }
  }

  /**
   * Copies the trimmed title and body into publishState. Because applyMentionMarkup runs first,
   * contentText itself is rewritten, not only the copy.
   */
  private void syncTitleAndContent() {
    // Replacing keys here means the draft and the sent text both carry markup. Running it again
    // finds no keys, so nothing is wrapped twice.
    applyMentionMarkup();

    String title = titleEdit.getText().toString().trim();
    String content = contentText.trim();

    if (publishState != null) {
      publishState.draftContent = title;
      publishState.trimmedContent = content;
    }
  }

  /**
   * Returns true once the state has been handed to BookSharePublishManager. It returns false when
   * a cloud login was started (OnLogin finishes the send) or when the mention guard trips. The
   * guard counts entries in mentions; above 5000 it shows a toast and sends nothing.
   */
  private boolean sendPublish() {
    boolean handled = false;
    if (publishState.mentions.size() > 5000) {
      Toast.makeText(
          this,
          String.format("内容长度%d已超过%d字限制", new Object[] {
              Integer.valueOf(publishState.mentions.size()),
              Integer.valueOf(5000) }), 1).show();
    } else {
      syncTitleAndContent();

      // Reply path: book selection decides attachResult, then the screenshot-marker rule runs,
      // then the reply is sent.
      if (publishState.fromSrc == 1) {

        // Relies on addBookCard leaving the card as child 0. With no card, attachResult keeps its
        // previous value.
        View v = bookContainer.getChildAt(0);
        if (v instanceof BookBarAttachYunBook) {
          if (((BookBarAttachYunBook) v).isBookSelected()) {
            publishState.attachResult = 1;
            // A selected book from book store 0 or 2 needs a cloud login. The login observer is
            // registered before loginBaiduYun, so OnLogin is called when the login completes.
            if (needsCloudLogin()) {
              FileSynHelper syn = FileSynHelper.getInstance();
              syn.addBaiduYunLoginOvserver(this);
              syn.loginBaiduYun(this, false);
              handled = false;

              return handled;
            }
          } else {
            publishState.attachResult = 0;
          }
        }
        
        try {
          // Only for the screenshot topic with non-empty text. An attached screenshot appends the
          // marker once and clears the flag. Otherwise any marker text the user typed is replaced
          // with "***", so the marker appears only with an attached screenshot.
          if (publishState != null && publishState.topicId == SCREENSHOT_TOPIC_ID
              && !TextUtils.isEmpty(publishState.trimmedContent)) {
            if (screenshotAttached) {
              publishState.trimmedContent += "(来自截图)";
              screenshotAttached = false;
            } else {
              String newStr = publishState.trimmedContent.replaceAll("\\(来自截图\\)", "***");
              publishState.trimmedContent = newStr;
            }
          }
        } catch (Exception e) {
        }

        BookSharePublishManager.getInstance().SendTopicReply(publishState);

      } else {

        // New-post path. Types other than 2 and 7 go straight to SendPublishData.
        switch (publishState.type) {

        // Type 2 always counts as having an attachment and may need the cloud login.
        case 2: {
          publishState.attachResult = 1;
          if (needsCloudLogin()) {
            FileSynHelper syn = FileSynHelper.getInstance();
            syn.addBaiduYunLoginOvserver(this);
            syn.loginBaiduYun(this, false);
            handled = false;
            return handled;
          }
          break;
        }
        // Type 7 strips the prefilled default content from the front of the body, so only the
        // user's own words are sent as trimmedContent.
        case 7: {
          View v = bookContainer.getChildAt(0);
          if (publishState.defaultContent == null)
            publishState.defaultContent = "";

          String defContent = publishState.defaultContent;
          // The comparison leaves out the default's last character. This lets the match survive
          // trim() having removed a trailing space from the body.
          if (!StringUtils.isEmpty(defContent) && defContent.length() > 0) {
            defContent = defContent.substring(0, defContent.length() - 1);
          }

          // The body no longer starts with the default, so the default is cleared and the whole
          // body is kept.
          if (publishState.trimmedContent.indexOf(defContent) != 0) {
            publishState.defaultContent = "";
          } else {
            // Example: a default of "Quote: " (7 chars) with body "Quote: nice" gives "nice". A
            // body of just "Quote:" has 6 chars, and 7 >= 6, so it gives "".
            publishState.trimmedContent = publishState.defaultContent.length() >= publishState.trimmedContent
                .length() ? "" : publishState.trimmedContent
                .substring(publishState.defaultContent.length());
          }

          // The same card check as replies, but the result goes into attachState and the login is
          // needed only for a selected book.
          if ((v instanceof BookBarAttachYunBook)
              && ((BookBarAttachYunBook) v).isBookSelected()) {
            publishState.attachState = 1;
            if (needsCloudLogin()) {
              FileSynHelper syn = FileSynHelper.getInstance();
              syn.addBaiduYunLoginOvserver(this);
              syn.loginBaiduYun(this, false);
              handled = false;
              return handled;
            }
          } else {
            publishState.attachState = 0;
          }
          break;
        }
        }

        BookSharePublishManager.getInstance().SendPublishData(publishState);
      }

      handled = true;
    }
    return handled;
  }

  /**
   * A login is needed only for books from store 0 or 2 when FileSynHelper reports no login. Other
   * stores send at once.
   */
  private boolean needsCloudLogin() {
    return (publishState.bookStore == 0 || publishState.bookStore == 2)
        && !FileSynHelper.getInstance().isLogin(this);
  }

  /**
   * Closes any loading dialog, then finishes with RESULT_OK and clears the shared state.
   */
  private void onPublishSuccess() {
    dismissLoading();
    finishPublish(true);
  }

  /**
   * Called from onPause, so the soft keyboard does not stay up over the next screen.
   */
  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
    if (imm != null)
      imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
  }

  // Drops the replaced characters from contentChars; a partly deleted "[...]" token is removed whole.
  // Returns the new cursor position, or -1 when no bracket was touched.
  private int removeMentionTokens(String oldText, int changeStart, int changeCount) {
    // Start of the token when the deletion removed only its closing bracket. It stays 0 if no "["
    // is found before changeStart.
    int openPos = 0;

    Vector<Integer> leftBrackets = new Vector<Integer>();
    Vector<Integer> rightBrackets = new Vector<Integer>();

    // Uses the text from before the edit, because the removed characters are gone from the new
    // text.
    String removed = oldText.substring(changeStart, changeStart + changeCount);
    // No bracket removed: the else branch drops exactly the removed characters and returns -1.
    if (removed.contains("[") || removed.contains("]")) {
      String segment;

      for (int i = 0; i < removed.length(); i++) {
        segment = removed.substring(i, i + 1);
        if (!segment.contains("[") && segment.contains("]")) {

        }

        if (segment.equalsIgnoreCase("[")) {
          leftBrackets.add(Integer.valueOf(i));
        }

        if (segment.equalsIgnoreCase("]")) {
          rightBrackets.add(Integer.valueOf(i));
        }
      }

      // Positive means an opening bracket was removed without its closer, and negative means the
      // opposite. For example, deleting only "[" gives 1.
      int nesting = leftBrackets.size() - rightBrackets.size();
      int i;
      // Scans forward in contentChars past the removed range to the "]" that closes the token. For
      // "ab[帖子1#xy...]c", deleting "[" at 2 finds "]" at 12 and removes indices 12 down to 2. If
      // no closer is found before the end, only the character at changeStart is removed.
      if (nesting > 0) {
        i = changeStart + changeCount;
        while (true) {
          if (i >= oldText.length()) {
            i = changeStart;
            break;
          }

          if ((contentChars.get(i)).equalsIgnoreCase("]")) {
            nesting--;
            if (nesting == 0)
              break;
          }

          i++;
        }
      } else if (nesting < 0) {
        // Scans back for the "[" that opened the token. For "ab[帖子1#xy...]c", deleting "]" at 12
        // finds "[" at 2, removes indices 12 down to 2 and returns 2. If none is found, openPos
        // stays 0 and indices changeStart down to 0 are removed.
        for (int j = changeStart; j >= 0; j--) {
          if ((contentChars.get(j)).equalsIgnoreCase("[")) {
            nesting++;
            if (nesting == 0) {
              openPos = j;
              break;
            }
          }
        }
        i = changeStart;
        changeStart = openPos;
      } else {
        // Balanced brackets: only the removed range itself is dropped, but changeStart is still
        // returned so the caller resyncs the EditText.
        i = changeStart + changeCount - 1;
      }

      // Removes from the high index downward, so the indices still to be removed do not shift.
      for (; i >= changeStart; i--) {
        contentChars.remove(i);
      }

    } else {

      // Removes the range from its end backward, for the same reason as above.
      int i;
      for (i = 0; i < changeCount; i++) {
        contentChars.remove(changeStart + changeCount - 1 - i);
      }
      changeStart = -1;
    }

    return changeStart;
  }

  /**
   * Decodes the whole file to confirm that it holds an image. The result is null when the file is
   * missing or cannot be decoded, and onActivityResult then adds no picture.
   */
  private Bitmap loadBitmap(File file) {
    Bitmap bm = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      bm = BitmapFactory.decodeStream(fis);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return bm;
  }

  /**
   * Puts a backslash before each character that isRegexMeta matches, so a mention key is matched
   * literally. For example, "[帖子1#ab...]" becomes "\[帖子1#ab...\]".
   */
  private String escapeRegex(String key) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < key.length(); i++) {
      if (isRegexMeta(key.charAt(i))) {
        sb.append('\\');
      }
      sb.append(key.charAt(i));
    }
    return sb.toString();
  }

  private boolean isRegexMeta(char ch) {
    return (ch == '^') || (ch == '$') || (ch == '(') || (ch == ')')
        || (ch == '{') || (ch == '}') || (ch == '?') || (ch == '[')
        || (ch == ']') || (ch == '+') || (ch == '*') || (ch == '|');
  }

  /**
   * Builds the markup for one mention. id goes into the JSON unquoted, so it must be numeric text,
   * and a space comes after the label.
   */
  private String formatMentionMarkup(String id, String name) {
    return String
        .format(
            "<ish{\"a\":{\"to\":{\"id\": %s, \"contenttype\":42}}}>%s </ish>",
            new Object[] { id, name });
  }

  // Replaces each inserted "[帖子n#...]" key in the content with its markup.
  private void applyMentionMarkup() {
    // replaced records whether any key was found. If one was, the marker "<{@}/>" is put in front
    // of the whole text once.
    if (publishState.mentions != null) {
      int replaced = 0;
      for (int i = 0; i < publishState.mentions.size(); i++) {
        Map<String, String> mention = publishState.mentions.get(i);
        String key2 = mention.get("key2");
        String id = mention.get("id");
        String name = mention.get("name");
        String label = String.format("【%s】%s", (String) mention.get("type"), name);
        // Searches contentText as it stands after earlier replacements, so keys already replaced
        // are not found again.
        Matcher matcher = Pattern.compile(escapeRegex(key2)).matcher(contentText);
        if (matcher.find()) {
          // quoteReplacement stops "$" or "\" in the markup from being read as group references.
          contentText = matcher.replaceFirst(Matcher.quoteReplacement(formatMentionMarkup(id, label)));
          replaced = 1;
        }
      }
      contentText = replaced != 0 ? "<{@}/>" + contentText : contentText;
    }
  }

  /**
   * Removes by list index. Slot indices match picPaths indices, so the slot delete buttons pass 0,
   * 1 or 2.
   */
  private void removePic(int idx) {
    publishState.picPaths.remove(idx);
    syncPicsFromState();
    refreshPicSlots();
  }

  /**
   * Records the path of the newest row in an image store whenever that store reports a change. The
   * path is not checked against any folder name.
   */
  private class ScreenshotObserver extends ContentObserver {
    private Uri uri;

    public ScreenshotObserver(Uri uri, Handler handler) {
      super(handler);
      this.uri = uri;
    }

    /**
     * Runs on observerThread. Any exception is swallowed, and lastScreenshotPath then keeps its
     * previous value.
     */
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      Cursor cursor = null;
      try {

        // The sort order puts the newest added image first, and the limit returns just that row.
        cursor = getContentResolver().query(uri, DATA_COLUMN, null, null,
            "date_added desc limit 1");
        if (cursor != null && cursor.moveToFirst()) {

          String path = cursor.getString(cursor
              .getColumnIndex("_data"));
          lastScreenshotPath = path;
        }

      } catch (Exception e) {
      } finally {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
      }
    }
  }

  /**
   * suppressTextWatch makes contentWatcher skip the change that setEmojiText causes, so the text
   * already held in contentChars is not inserted a second time.
   */
  private void refreshContentEdit() {
    suppressTextWatch = true;
    contentEdit.setEmojiText(contentText);
  }

  /**
   * Body text as one entry per inserted unit. insertText adds one entry per character, while
   * insertAt adds its whole string as one entry. contentText is their concatenation.
   */
  List<String> contentChars = new ArrayList<String>();

  /**
   * Adds text at idx one character at a time, then pushes the rebuilt text to the EditText and
   * puts the cursor after the inserted text. For example, idx 3 with "《》" leaves the cursor at 5.
   */
  private void insertText(int idx, String text) {

    for (int i = 0; i < text.length(); i++) {
      String ch = String.valueOf(text.charAt(i));
      contentChars.add(idx + i, ch);
    }

    rebuildContentText();
    refreshContentEdit();
    contentEdit.setSelection(text.length() + idx);
  }

  /**
   * Adds ch as a single entry, so one emoji title counts as one element, then moves the cursor one
   * position past idx.
   */
  private void insertAt(int idx, String ch) {
    // Clamps idx to the list size, so a cursor past the end appends instead of throwing.
    idx = java.lang.Math.min(idx, contentChars.size());

    contentChars.add(idx, ch);

    rebuildContentText();
    refreshContentEdit();

    contentEdit.setSelection(idx + 1);
  }

  /**
   * Set just before code-driven text changes. afterTextChanged always resets it, so each set
   * covers exactly one change.
   */
  boolean suppressTextWatch = false;
  /**
   * Rebuilt from contentChars. applyMentionMarkup rewrites it in place before sending, and onClick
   * uses it to test whether the body is blank.
   */
  String contentText = "";
  StringBuilder contentBuilder = new StringBuilder();

  /**
   * Inserts at the cursor and brings the keyboard up if it is not already showing. Voice results
   * use this.
   */
  private void insertAtCursor(String content) {
    int idx = contentEdit.getSelectionStart();
    insertText(idx, content);
    showSoftInputDelayed();
  }

  /**
   * Rebuilds contentText from every entry. It must run after each change to contentChars.
   */
  private void rebuildContentText() {
    String newText = "";
    for (int i = 0; i < contentChars.size(); i++)
      newText += (String) contentChars.get(i);
    contentText = newText;
  }

  /**
   * Opens the book shelf search with request code 104. The chosen book comes back to
   * onActivityResult, and nothing opens when attachmentChanged is false.
   */
  private void openBookShelfSearch() {
    if (publishState.attachmentChanged) {

      Bundle b = new Bundle();
      BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
      args.iTopicFromSrc = 1;
      b.putSerializable("default_intent_key", args);
      ActivityNavigator.getInstance().startActivityForResult(this,
          Activity_ShuBar_BookShelfSearch.class, 104, b);
    }
  }

  /**
   * Opens the person page with request code 105. The result becomes a mention through addMention.
   */
  private void openPersonHome() {
    if (publishState.attachmentChanged) {
      Bundle b = new Bundle();
      b.putInt("default_intent_key", 2);
      ActivityNavigator.getInstance().startActivityForResult(this,
          Activity_Shubar_PersonHome_More.class, 105, b);
    }
  }

  /**
   * Each pick gets a new short file name, so pictures do not overwrite one another's files.
   */
  private void startPicPick(View view) {
    String fileName = BookSharePublishManager.buildShortUUID();
    showPicSourceSheet(TOPIC_PIC_DIR, fileName, view);

    pendingPicView = view;
  }

  /**
   * Fixes the three working files for this pick, then shows a sheet offering the gallery or the
   * camera. With three pictures already, only a toast appears.
   */
  private void showPicSourceSheet(String dir, String fileName, View view) {
    if (publishState.picPaths.size() >= 3) {
      Toast.makeText(this, "图片不能再多咯", 0).show();
    } else {
      // The saved file is the final .jpg. The capture file (_tmp) is where the camera or the
      // copied stream writes. The temp file (_123) is checked only for request 102. captureFile is
      // null until this method has run.
      savedFile = new File(ScreenUtils.storageRoot + "/.iBook_tmp123" + dir + fileName + ".jpg");
      savedFile.getParentFile().mkdirs();
      captureFile = new File(ScreenUtils.storageRoot + "/.iBook_tmp123" + dir + fileName + "_tmp.jpg");
      tempFile = new File(ScreenUtils.storageRoot + "/.iBook_tmp123" + dir + fileName + "_123.jpg");

      final BottomDialog sheet = new BottomDialog(this, R.layout.btn_panel);
      sheet.setAnimations(R.anim.translate_in_from_bottom,
          R.anim.translate_out_to_bottom);
      // Gravity 80 pins the sheet to the bottom. Its position is based on the height of the
      // content view.
      sheet.setPosition(80, 0, getWindow().getDecorView()
          .findViewById(android.R.id.content).getHeight() - 0, true);
      sheet.show();
      sheet.setDimColor(1711276032);
      sheet.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
      sheet.findViewById(R.id.btngroup_ll).setBackgroundDrawable(
          ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
      sheet.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(
          ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
      sheet.findViewById(R.id.lineView).setBackgroundDrawable(
          ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));

      // Every button dismisses the sheet first. Cancel matches neither case and so only dismisses.
      OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
          sheet.dismiss();
          switch (v.getId()) {
          case R.id.pers_take_pic_fr_file:
            pickFromGallery();
            break;
          case R.id.pers_take_pic_tv:
            takePhoto();
            break;
          default:
            break;
          }
        }
      };

      AutoNightTextView fromFile = (AutoNightTextView) sheet
          .findViewById(R.id.pers_take_pic_fr_file);
      fromFile.setThemeColors(-11776948, -7829368);
      fromFile.setOnClickListener(clickListener);
      AutoNightTextView takePic = (AutoNightTextView) sheet
          .findViewById(R.id.pers_take_pic_tv);
      takePic.setThemeColors(-11776948, -7829368);
      takePic.setOnClickListener(clickListener);
      AutoNightTextView cancel = (AutoNightTextView) sheet
          .findViewById(R.id.perstodefault_tv);
      cancel.setText("取消");
      cancel.setThemeColors(-11776948, -7829368);
      cancel.setOnClickListener(clickListener);
    }
  }

  /**
   * For one device maker, identified by Build.MANUFACTURER or Build.BRAND, the picker intent is
   * sent without the output extra. The result then arrives as a content URI, which
   * onActivityResult copies into captureFile.
   */
  private void pickFromGallery() {
    if (!"Meizu".equalsIgnoreCase(Build.MANUFACTURER)
        && !"Meizu".equalsIgnoreCase(Build.BRAND)) {
      Intent intent = new Intent("android.intent.action.GET_CONTENT");
      intent.setType("image/*");
      intent.putExtra("output", Uri.fromFile(captureFile));
      startActivityForResult(intent, 101);
    } else {
      startActivityForResult(
          new Intent("android.intent.action.GET_CONTENT").setType("image/*"), 101);
    }
  }

  /**
   * The camera writes the photo to captureFile through the output extra. Request code 101 shares
   * the gallery's result handling.
   */
  private void takePhoto() {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    intent.putExtra("output", Uri.fromFile(captureFile));
    startActivityForResult(intent, 101);
  }

  /**
   * Replies allow a single picture in slot 1. New posts fill the first empty slot of the three.
   */
  private void pickPicture() {

    if (publishState.fromSrc == 1) {

      if (StringUtils.isEmpty(picSlot1.path))
        startPicPick(picSlot1.imageView);
      else
        Toast.makeText(this, "一次最多添加一张图片", Toast.LENGTH_SHORT).show();

    } else {

      if (StringUtils.isEmpty(picSlot1.path)) {
        startPicPick(picSlot1.imageView);

      } else if (StringUtils.isEmpty(picSlot2.path)) {
        startPicPick(picSlot2.imageView);

      } else if (StringUtils.isEmpty(picSlot3.path)) {
        startPicPick(picSlot3.imageView);
      } else {
        Toast.makeText(this, "一次最多添加三张图片", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Adds a mention record and inserts its visible key at the cursor. The key combines the running
   * tieziIndex and up to four characters of the nickname, so each key is unique within one form.
   */
  private void addMention(long uid, String nick, String type) {
    Map<String, String> mention = new HashMap<String, String>();

    // Nicknames shorter than four characters are used whole.
    int len = nick.length() <= 4 ? nick.length() : 4;
    String nickPrefix = nick.substring(0, len);

    // Example: tieziIndex 1 and nick "abcdef" give "[帖子1#abcd...]". key and key2 are built the
    // same way.
    String key = String.format("[帖子%d#%s...]", new Object[] {
        Integer.valueOf(tieziIndex), nickPrefix });
    String key2 = String.format("[帖子%d#%s...]", new Object[] {
        Integer.valueOf(tieziIndex), nickPrefix });

    mention.put("key", key);
    mention.put("id", String.valueOf(uid));
    mention.put("name", nick);
    mention.put("type", type);
    mention.put("key2", key2);

    publishState.mentions.add(mention);

    int idx = contentEdit.getSelectionStart();
    insertText(idx, key);

    // Increments after insertion, so the next mention gets the next number.
    tieziIndex += 1;
  }

  /**
   * Appends the path, then redraws every slot from the list.
   */
  private void addPicPath(String picPath) {
    picContainer.setVisibility(View.VISIBLE);
    publishState.picPaths.add(picPath);

    syncPicsFromState(); 
    refreshPicSlots(); 
  }

  /**
   * Re-encodes the file in place as a JPEG at quality 90, decoded at a reduced size. inSampleSize
   * divides each dimension, so the square root of the size ratio is used, rounded up to an even
   * number.
   */
  private void compressImage(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    
    File saveFile = new File(path);
    long length = saveFile.length();
        
    // Files under 200 KB are decoded at full size but still re-encoded.
    if(length < (200 * 1024)){
    	options.inSampleSize = 1;
    } else {
    	// Example: a 3 MB file gives 3,145,728 / 204,800 = 15.36, which truncates to 15, whose
    	// square root 3.87 truncates to 3, which is odd and so becomes 4. A 250 KB file gives 1,
    	// then 1, then 2.
    	options.inSampleSize = (int) (length / (200 * 1024d));
    	options.inSampleSize = (int) Math.sqrt(options.inSampleSize);
    	if (options.inSampleSize % 2 != 0) {
    		options.inSampleSize++;
    	} 
    }
	
    FileInputStream fis;
    try {
      fis = new FileInputStream(saveFile);
      // The decoded image is fully in memory before the next line deletes the file it was read
      // from.
      Bitmap bitmap = DisplayUtils.decodeSampled(fis, options);

      saveFile.delete(); 
      FileOutputStream fos = new FileOutputStream(saveFile); 
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 

      fis.close();
      fos.flush();
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only a success ends the form: RESULT_OK, no shared state, and no pending upload in the
   * manager. With false it does nothing.
   */
  private void finishPublish(boolean success) {
    if (success) {
      this.setResult(-1);
      publishState = null;
      finish();

      BookSharePublishManager.getInstance().setCurrentUploadBook(null);
      BookSharePublishManager.getInstance().iPostBook = "";
    }
  }

  private void registerScreenshotObservers() {
    // Each hint flow waits for a screenshot of its own; the observers are registered once.
    lastScreenshotPath = "";
    // Registration happens once per activity. Later hint flows only reset lastScreenshotPath.
    if (internalObserver != null)
      return;
    try {
      // A dedicated looper keeps the MediaStore queries in onChange off the UI thread.
      observerThread = new HandlerThread("Screenshot_Observer");
      observerThread.start();
      observerHandler = new Handler(observerThread.getLooper());

      internalObserver = new ScreenshotObserver(
          MediaStore.Images.Media.INTERNAL_CONTENT_URI, observerHandler);
      externalObserver = new ScreenshotObserver(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, observerHandler);

      getContentResolver().registerContentObserver(
          MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);

      getContentResolver().registerContentObserver(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    } catch (Exception e) {
    }
  }

  /**
   * Delete icons remove their slot's picture and drop the screenshot flag. Tapping a container
   * starts a pick only when that slot is empty.
   */
  OnClickListener picClickListener = new OnClickListener() {
    public void onClick(View v) {

      if (v == picSlot1.deleteView) {
        removePic(0);
        screenshotAttached = false; 
      } else if (v == picSlot2.deleteView) {
        removePic(1);
        screenshotAttached = false; 
      } else if (v == picSlot3.deleteView) {
        removePic(2);
        screenshotAttached = false; 
      } 
      else 
      {
        if (v == picSlot1.container) {
          if (StringUtils.isEmpty(picSlot1.path))
            startPicPick(v);
        } else if (v == picSlot2.container) {
          if (StringUtils.isEmpty(picSlot2.path))
            startPicPick(v);
        }  else if (v == picSlot3.container) {
          if (StringUtils.isEmpty(picSlot3.path))
            startPicPick(v);
        }
      }
    }
  };

  /**
   * The book button in reply mode opens the same book search as tapping the card.
   */
  BookBarInputTool.OnBookInputListener bookInputListener = new BookBarInputTool.OnBookInputListener() {
    public void onBookInput() {
      openBookShelfSearch();
    }
  };

  /**
   * Writes to the static state, so the score survives into a saved draft.
   */
  BookBarAttachYunBook.OnScoreListener scoreListener = new BookBarAttachYunBook.OnScoreListener() {
    public void onScoreChanged(float score) {
      if (BookBarBookSharePublish.publishState != null)
        BookBarBookSharePublish.publishState.scoreValue = score;
    }
  };

  BookBarAttachYunBook.OnBookClickListener bookClickListener = new BookBarAttachYunBook.OnBookClickListener() {
    public void onBookClick() {
      openBookShelfSearch();
    }
  };

  /**
   * In the screenshot topic the picture button runs the screenshot hint flow instead of the
   * gallery or camera.
   */
  BookBarInputTool.OnPicInputListener picInputListener = new BookBarInputTool.OnPicInputListener() {
    public void onPicInput() {

      if (publishState != null
          && publishState.topicId == SCREENSHOT_TOPIC_ID) {
        showScreenshotHint();
      } else {
        contentEdit.requestFocus();
        pickPicture();
      }
    }
  };

  /**
   * When the emoji panel is chosen, the soft keyboard is hidden so the two do not overlap.
   */
  BookBarInputTool.OnImeHideListener imeHideListener = new BookBarInputTool.OnImeHideListener() {
    public void onImeHide(boolean selectEmoji) {
      if (selectEmoji) {
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

        if (imm != null)
          imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
      }
    }
  };

  private InputMethodManager inputMethodManager;

  /**
   * toggleSoftInput would hide a keyboard that is already up, so it runs only while watchKeyboard
   * reports none. The 200 ms delay lets the EditText take focus first.
   */
  private void showSoftInputDelayed() {
    if (!keyboardShown) {
      contentEdit.postDelayed(new Runnable() {
        public void run() {
          if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService("input_method");

          inputMethodManager.toggleSoftInput(0, 2);
        }
      }, 200L);
    }
  }

  /**
   * The delete entry goes through the Editable, so contentWatcher records it and
   * removeMentionTokens drops a partly deleted mention whole. Other emoji go through insertAt as
   * single entries.
   */
  BookBarInputTool.OnEmojiClickListener emojiListener = new BookBarInputTool.OnEmojiClickListener() {
    public void onEmojiClick(String title) {
      if (title.equals("删除")) {
        int idx = contentEdit.getSelectionStart();
        if (idx > 0) {
          contentEdit.getEditableText().delete(idx - 1, idx);
        }
      } else {
        int idx = contentEdit.getSelectionStart();
        insertAt(idx, title);

        contentEdit.requestFocus();
      }
    }
  };

  BookBarInputTool.OnLinkClickListener linkListener = new BookBarInputTool.OnLinkClickListener() {

    public void onLinkClick() {
      contentEdit.requestFocus();
      int idx = contentEdit.getSelectionStart();
      insertText(idx, "《》");
      // insertText leaves the cursor after both marks, and stepping back one puts it between them.
      // For example, at index 4 the cursor ends at 5.
      contentEdit.setSelection(contentEdit.getSelectionStart() - 1);
      showSoftInputDelayed();
    }
  };

  private final int VOICE_REQUEST_CODE = 200;
  /**
   * Speech results come back under VOICE_REQUEST_CODE, and the first result is inserted at the
   * cursor.
   */
  BookBarInputTool.OnVoiceInputListener voiceInputListener = new BookBarInputTool.OnVoiceInputListener() {
    public void onVoiceInput() {
      VoiceInput.startRecognition(BookBarBookSharePublish.this,
          VOICE_REQUEST_CODE);
    }
  };

  /**
   * Number used in the next mention key. It starts at 1 for each activity.
   */
  int tieziIndex = 1;
  BookBarInputTool.OnTieZiInputListener tieziInputListener = new BookBarInputTool.OnTieZiInputListener() {

    public void onTieZiInput() {
      contentEdit.requestFocus();

      openPersonHome();
    }
  };

  /**
   * Records the edit window in onTextChanged and applies it to contentChars in afterTextChanged.
   * Changes made by the code set suppressTextWatch and are skipped, because contentChars already
   * reflects them.
   */
  TextWatcher contentWatcher = new TextWatcher() {
    int start;
    int beforeCount;
    int afterCount;
    String beforeText;

    // The flag is cleared in both branches, so a suppressed change never hides the next user edit.
    public void afterTextChanged(Editable s) {
      if (!suppressTextWatch) {
        insertFromText(start, beforeCount, afterCount, beforeText,
            s.toString());

        suppressTextWatch = false;
      } else {
        suppressTextWatch = false;
      }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      beforeText = s.toString();
      if (!BookBarBookSharePublish.this.suppressTextWatch && after < count);
    }

    // Saves start, removed count and inserted count only for user edits. A suppressed change
    // leaves the previous values in place.
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
      if (!BookBarBookSharePublish.this.suppressTextWatch) {
        this.start = start;
        beforeCount = before;
        afterCount = count;
      }
    }

  };

  /**
   * Applies one user edit to contentChars: tokens are removed first, then the inserted characters
   * go in at idx. Edits whose window lies outside contentChars are ignored.
   */
  private void insertFromText(int idx, int removeLen, int insertLen,
      String oldText, String newText) {
    // The second test catches an EditText that has drifted out of step with contentChars. Such
    // edits are dropped instead of causing an index error.
    if ((idx >= 0) && (idx + removeLen <= contentChars.size())
        && (newText.length() >= insertLen)) {

      // When a whole mention was removed, the EditText still shows part of it, so cursor tells the
      // code below to resync.
      int cursor = removeMentionTokens(oldText, idx, removeLen);
      // Reads the inserted characters from the text after the edit.
      String inserted = newText.substring(idx, idx + insertLen);

      for (int i = 0; i < inserted.length(); i++) {
        String ch = String.valueOf(inserted.charAt(i));
        contentChars.add(idx + i, ch);
      }
      rebuildContentText();

      // -1 means no bracket was involved, so the EditText already matches and is not rewritten.
      // This keeps the cursor and IME state as they were.
      if (cursor != -1) {
        refreshContentEdit();
        contentEdit.setSelection(cursor);
      }
    }
  }

  /**
   * Limits the title: once the length read from previousText exceeds 60, the character before the
   * cursor is removed again and the cursor is restored.
   */
  TextWatcher titleWatcher = new TextWatcher() {
    private CharSequence previousText;
    private boolean pending = true;
    private int selStart;
    private int selEnd;

    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      previousText = s;
    }

    public void afterTextChanged(Editable s) {
      selStart = titleEdit.getSelectionStart();
      selEnd = titleEdit.getSelectionEnd();
      int len = previousText.length();
      // setText inside afterTextChanged fires this watcher again. The nested call removes another
      // character only if the length is still over 60.
      if (len > 60) {
        s.delete(selStart - 1, selEnd);
        int tmpSelStart = selStart;
        titleEdit.setText(s);
        titleEdit.setSelection(tmpSelStart);
      }
    }
  };

  /**
   * A non-empty capture file means the camera, or a picker that honored the output extra, wrote
   * the picture directly, so no URI needs copying.
   */
  public boolean hasCaptureFile() {
    return (captureFile.exists()) && (captureFile.length() > 0L);
  }
  
  public boolean hasTempFile() {
	    return (tempFile.exists()) && (tempFile.length() > 0L);
	}
  public File getCaptureFile() {
    return captureFile;
  }
  public File getSavedFile() {
	    return savedFile;
  }


  /**
   * Set by watchKeyboard's layout listener and read by showSoftInputDelayed.
   */
  private boolean keyboardShown = false;

  
  /**
   * For replies, chooses the page title and shows the title row only for support-point replies.
   * The picture strip is always hidden here; syncPicsFromState or addPicPath show it again once a
   * picture exists.
   */
  private void updateTitleVisibility() {
    if (this.publishState.fromSrc == 1) {
      if (this.publishState.supportPoint != 0) {
        this.publishState.titleText = "发布观点";
        this.titleLayout.setVisibility(View.VISIBLE);
        this.dividerView.setVisibility(View.VISIBLE);
      } else {
        this.publishState.titleText = "发布回帖";
        this.titleLayout.setVisibility(View.GONE);
        this.dividerView.setVisibility(View.GONE);
      }
    }
    this.picContainer.setVisibility(View.INVISIBLE);
  }

  /**
   * Applies theme drawables and colors. It reads publishState, so it must run after initData, and
   * it runs again after the restore dialog.
   */
  public void applyTheme() {
    this.getWindow()
        .getDecorView()
        .setBackgroundDrawable(
            ThemeManager.getDrawable(R.drawable.clientbg));

    AlignedTextView titleTv = (AlignedTextView) findViewById(R.id.title_tv);
    titleTv.setStyleColorEnable(false);
    titleTv.setTextAlign(2);
    // An empty titleText shows the fallback title.
    if (TextUtils.isEmpty(publishState.titleText))
      titleTv.setText("分享");
    else
      titleTv.setText(publishState.titleText);

    titleTv.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

    titleContainer.setBackgroundDrawable(ThemeManager
        .getDrawable(R.drawable.titlebg, new int[] { 0 }));

    // The bordered type badge is colored with strColor only for new posts, since replies show no
    // badge.
    if (publishState.fromSrc == 0) {
      typeView
          .setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(0,
              publishState.strColor));
      typeView.setTextColor(publishState.strColor);
    }

    dividerView.setBackgroundDrawable(ThemeManager
        .getDrawable(R.drawable.divider, new int[] { 0 }));

    titleEdit.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
    contentEdit.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);

    if (Config.ReaderSec.iNightmode) {
      titleEdit.setHintTextColor(getResources().getColor(
          R.color.custom_edit_text_hint_color_night));
      contentEdit.setHintTextColor(getResources().getColor(
          R.color.custom_edit_text_hint_color_night));
    } else {
      titleEdit.setHintTextColor(getResources().getColor(
          R.color.bt_menu_text_color));
      contentEdit.setHintTextColor(getResources().getColor(
          R.color.bt_menu_text_color));
    }
  }

  /**
   * Binds the three slot views, wires them to picClickListener, sizes them and fills them from
   * publishState.picPaths. Clearing the list first means a repeated call through onNewIntent still
   * leaves exactly three slots.
   */
  private void bindPicSlots() {
    picSlots.clear();
    picSlot1 = new PicSlot();
    picSlot1.container = (RelativeLayout) findViewById(R.id.pic1_container);
    picSlot1.deleteView = (AutoNightImageView) findViewById(R.id.pic1_delete_imv);
    picSlot1.imageView = (AutoNightImageView) findViewById(R.id.pic1_imv);

    picSlot2 = new PicSlot();
    picSlot2.container = (RelativeLayout) findViewById(R.id.pic2_container);
    picSlot2.deleteView = (AutoNightImageView) findViewById(R.id.pic2_delete_imv);
    picSlot2.imageView = (AutoNightImageView) findViewById(R.id.pic2_imv);

    picSlot3 = new PicSlot();
    picSlot3.container = (RelativeLayout) findViewById(R.id.pic3_container);
    picSlot3.deleteView = (AutoNightImageView) findViewById(R.id.pic3_delete_imv);
    picSlot3.imageView = (AutoNightImageView) findViewById(R.id.pic3_imv);

    picSlot1.deleteView.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_bookshare_delete));
    picSlot2.deleteView.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_bookshare_delete));
    picSlot3.deleteView.setImageDrawable(ThemeManager.getDrawable(R.drawable.pic_bookshare_delete));

    picSlot1.container.setOnClickListener(picClickListener);
    picSlot2.container.setOnClickListener(picClickListener);
    picSlot3.container.setOnClickListener(picClickListener);
    picSlot1.deleteView.setOnClickListener(picClickListener);
    picSlot2.deleteView.setOnClickListener(picClickListener);
    picSlot3.deleteView.setOnClickListener(picClickListener);

    picSlots.add(picSlot1);
    picSlots.add(picSlot2);
    picSlots.add(picSlot3);

    // Sizing is posted to run after layout. Syncing and redrawing happen at once.
    updatePicSizes();
    syncPicsFromState();
    refreshPicSlots();
  }

  /**
   * Subfolder for picture working files, placed between the hidden temp root and the file name.
   */
  final String TOPIC_PIC_DIR = "/TopicPic/";

  /**
   * Set by showPicSourceSheet and read in onActivityResult. The capture file is renamed to the
   * saved file after compression.
   */
  private File savedFile;
  private File captureFile; 
  private File tempFile; 
  /**
   * Finds the views, attaches the listeners and builds the default input tool. Runs before
   * initData, which writes into these views.
   */
  private void bindViews() {
    this.bottomSpaceView = (View) findViewById(R.id.bottom_space);
    this.titleContainer = findViewById(R.id.title_text_container);

    this.backButton = ((ImageView) findViewById(R.id.toolbar_left_btn));
    this.backButton.setOnClickListener(this);
    this.backButton.setBackgroundDrawable(ThemeManager
        .getDrawable(R.drawable.group_img_circleselector,
            new int[] { 0 }));
    this.backButton.setImageDrawable(ThemeManager
        .getDrawable(R.drawable.toolbar_back));

    this.sendButton = ((ImageView) findViewById(R.id.toolbar_right_btn));
    this.sendButton.setVisibility(0);
    this.sendButton.setBackgroundDrawable(ThemeManager
        .getDrawable(R.drawable.group_img_circleselector,
            new int[] { 0 }));
    this.sendButton.setImageDrawable(ThemeManager
        .getDrawable(R.drawable.toolbar_send));
    this.sendButton.setOnClickListener(this);

    this.titleEdit = ((EditText) findViewById(R.id.title_et));

    this.contentEdit = ((EmojiAutoNightEditText) findViewById(R.id.content_et));
    this.contentEdit.setHint("请发表您此刻的阅读感受");

    this.contentEdit.setOnFocusChangeListener(this);
    this.contentEdit.addTextChangedListener(this.contentWatcher);

    this.titleEdit.addTextChangedListener(this.titleWatcher);

    this.supportPointView = ((AlignedTextView) findViewById(R.id.content_title_tv));
    this.toolContainer = ((LinearLayout) findViewById(R.id.tool_container));
    this.bookContainer = ((LinearLayout) findViewById(R.id.book_container));
    this.picContainer = ((LinearLayout) findViewById(R.id.pic_container));

    this.typeView = ((AlignedTextView) findViewById(R.id.type_tv));
    this.titleLayout = ((LinearLayout) findViewById(R.id.title_ll));
    this.dividerView = findViewById(R.id.vert_spbar);

    Intent intent = getIntent();
    BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) intent
        .getSerializableExtra("default_intent_key");

    // Book-share mode asks for a review of at least 10 characters (checked in onClick) and uses
    // the share icon on the send button.
    fromBookShare = intent.getBooleanExtra("isfrombookshare", false);

    if (fromBookShare) {

      contentEdit.setHint("请写上对本书的评价或推荐语，不少于10字");
      this.sendButton.setImageDrawable(ThemeManager
          .getDrawable(R.drawable.toolbar_share_v1));

    }

    // Replies use the v2 input tool layout and new posts the default one. setupInputTool may
    // replace either.
    if (args.iFromSrc == 1)
      inputTool = ((BookBarInputTool) LayoutInflater.from(this).inflate(
          R.layout.activity_shuba_input_tool_v2, null));
    else
      inputTool = ((BookBarInputTool) LayoutInflater.from(this).inflate(
          R.layout.activity_shuba_input_tool, null));

    toolContainer.removeAllViews();

    toolContainer.addView(inputTool);

    inputTool.setOnEmojiClickLs(emojiListener);

    inputTool.setOnImeHideClick(imeHideListener);

    inputTool.setOnPicInputClick(picInputListener);

    inputTool.setOnLinkClickListener(linkListener);

    inputTool.setVoiceInputListener(voiceInputListener);

    inputTool.setTieZiInputListener(tieziInputListener);

    titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
      }
    });
  }

  /**
   * For two topic ids, replaces the input tool with one that has its own publish button, which is
   * themed and wired to onClick. The new view loses the old one's listeners, so all of them are
   * set again.
   */
  private void setupInputTool() {
    // Requires publishState to be set, which is why it runs after initData. Both ids choose this
    // tool, but only SCREENSHOT_TOPIC_ID gets the hint and marker logic.
    boolean screenshotMode = (publishState != null && publishState.topicId == SCREENSHOT_TOPIC_ID)||publishState.topicId==244904;

    if (screenshotMode) {
      Intent intent = getIntent();
      BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) intent
          .getSerializableExtra("default_intent_key");
      if (args.iFromSrc == 1)
        inputTool = ((BookBarInputTool) LayoutInflater.from(this).inflate(
            R.layout.activity_shuba_input_tool_v3, null));
      else
        inputTool = ((BookBarInputTool) LayoutInflater.from(this).inflate(
            R.layout.activity_shuba_input_tool, null));

      // The default layout is expected to contain the publish button as well, because the cast and
      // the styling calls below assume it is present.
      publishButton = (Button) inputTool.findViewById(R.id.publish_btn);

      GradientDrawable buttonBg = new GradientDrawable();
      buttonBg.setShape(0);
      buttonBg.setCornerRadius(DisplayUtils.dip2px(3.0f));
      if (Config.ReaderSec.iNightmode) {
        publishButton.setTextColor(ThemeManager.getInstance().ThemeTint[0].iValue);
        buttonBg.setColor(ThemeManager.getInstance().ThemeTint[4].iValue);
      } else {
        publishButton.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        buttonBg.setColor(ThemeManager.getInstance().ThemeColor[4].iValue);
      }
      publishButton.setBackgroundDrawable(buttonBg);

      publishButton.setOnClickListener(this);

      // Removes the tool that bindViews added, so only this one remains.
      toolContainer.removeAllViews();
      toolContainer.addView(inputTool);

      inputTool.setOnEmojiClickLs(emojiListener);
      inputTool.setOnImeHideClick(imeHideListener);
      inputTool.setOnPicInputClick(picInputListener);
      inputTool.setOnLinkClickListener(linkListener);
      inputTool.setVoiceInputListener(voiceInputListener);
      inputTool.setTieZiInputListener(tieziInputListener);
    }
  }

  /**
   * For the screenshot topic: hides the toolbar send button in favor of the publish button, then
   * shows a countdown popup once and after it starts the screenshot wait.
   */
  private void showScreenshotHint() {
    if (publishState != null
        && publishState.topicId == SCREENSHOT_TOPIC_ID) {
      sendButton.setVisibility(View.INVISIBLE);
      contentEdit.setHint("请输入内容");
    }

    // hintShown stops a second popup while one is counting down.
    if (!hintShown && publishState != null
        && publishState.topicId == SCREENSHOT_TOPIC_ID) {
      if (contentEdit != null)
        contentEdit.setHint("请选择评论截图后提交发布");

      // Delayed 100 ms so that the anchor view is attached before showAtLocation.
      titleContainer.postDelayed(new Runnable() {
        public void run() {
          try {
            if (!isFinishing()) {

              hintShown = true;
              LayoutInflater li = LayoutInflater
                  .from(BookBarBookSharePublish.this);
              View VTextView = li.inflate(
                  R.layout.toast_screenshot, null);
              final TextView mOverTime = (TextView) VTextView
                  .findViewById(R.id.overTime);
              final PopupWindow pw = new PopupWindow(VTextView,
                  DisplayUtils.dip2px(180.0f), DisplayUtils.dip2px(110.0f));
              pw.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.toast_bg));
              pw.setFocusable(false);
              pw.setOutsideTouchable(false);
              pw.showAtLocation(titleContainer, 48, 0,
                  DisplayUtils.dip2px(150.0f));

              // A 4-second countdown updated once a second. Each tick shows the whole seconds
              // left.
              new CountDownTimer(4000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                  if (!isFinishing())
                    mOverTime.setText(millisUntilFinished / 1000L + "");
                }

                // At the end, the observers are registered before the next screen starts, so an
                // image saved while the user is away is recorded.
                public void onFinish() {
                  if (!isFinishing()) {
                    hintShown = false;
                    registerScreenshotObservers();
                    try {
                      pw.dismiss();
                      Intent i = new Intent(
                          "android.intent.action.VIEW");
                      i.setData(Uri.parse("market://details?id="
                          + BookBarBookSharePublish.this
                              .getPackageName()));
                      i.setFlags(268435456);
                      startActivity(i);
                      // startActivityForResult with replyRequestCode is what makes
                      // onActivityResult look for lastScreenshotPath when the user comes back.
                      startActivityForResult(i, replyRequestCode);
                    } catch (Exception e) {
                    }
                  }
                }
              }.start();
            }
          } catch (Exception e) {
          }
        }
      }, 100L);
    }
  }

  /**
   * State setup comes first, then keyboard tracking.
   */
  private void initData() {
    initFromIntent();
    watchKeyboard();
  }

  /**
   * Treats a gap of more than 80 dp between the window root and the layout root as the soft
   * keyboard being open.
   */
  private void watchKeyboard() {
    final View rootView = findViewById(R.id.root_ll);

    rootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          public void onGlobalLayout() {
            int rootInvisibleHeight = rootView.getRootView().getHeight()
                - rootView.getHeight();

            if (rootInvisibleHeight > DisplayUtils.dip2px(80.0f)) {

              // Collapses any open input-tool panel while the keyboard is up, and hides the bottom
              // spacer only on devices with a navigation bar.
              inputTool.collapseIfOpen();
              BookBarBookSharePublish.this.keyboardShown = true;
              if (DisplayUtils.navigationBarHeight > 0)
                bottomSpaceView.setVisibility(View.GONE);
            } else {
              BookBarBookSharePublish.this.keyboardShown = false;
              if (DisplayUtils.navigationBarHeight > 0)
                bottomSpaceView.setVisibility(View.VISIBLE);
            }
          }
        });
  }

  /**
   * Views first, then state, then the input tool that depends on the state, then the theme that
   * reads it, and last the screenshot hint.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);
    this.setContentView(R.layout.bookbar_bookshare_publish_layout);
    AppUtils.applyImmersive(this);

    bindViews();

    initData();

    setupInputTool();

    applyTheme();

    showScreenshotHint();

  }

  protected void onDestroy() {
    super.onDestroy();

    try {
      if (internalObserver != null) {
        // Observers are only registered from the hint flow of the screenshot topic. Sending or
        // going back has already cleared publishState, so the observers themselves are checked.
        getContentResolver().unregisterContentObserver(internalObserver);
        getContentResolver().unregisterContentObserver(externalObserver);
        // Stops the looper that the observers posted their onChange calls to.
        observerThread.quit();
      }
    } catch (Exception e) {
    }
  }

  /**
   * The back key (KeyEvent.KEYCODE_BACK, 4) without repeats is consumed and goes through the draft
   * check instead of closing the screen at once.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
      handleBackPressed();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Keeps the current text and pictures and refreshes only the book fields from the new intent,
   * then rebuilds the book card and slots.
   */
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);

    readPublishArgs();

    updateTitleVisibility();
    addBookCard();
    bindPicSlots();
  }

  /**
   * Hides the keyboard whenever another screen covers this one.
   */
  protected void onPause() {
    super.onPause();
    hideKeyboard();
  } 

  protected void onResume() {
    super.onResume();
  }

  public boolean OnNewDataArrived(int taskId, int from, Object newData,
      Object... obj) {
    return true;
  }

  /**
   * Resumes the send that sendPublish paused for a login. It uses the state as sendPublish left
   * it, so the markup and trimming are not repeated. If already is false, nothing is sent.
   */
  public void OnLogin(boolean already) {
    if (already) {
      if (this.publishState.fromSrc == 1) {
        BookSharePublishManager.getInstance().SendTopicReply(
            this.publishState);

        this.onPublishSuccess();
      } else {
        BookSharePublishManager.getInstance().SendPublishData(
            this.publishState);

        this.onPublishSuccess();
      }
    }
  }

  public void OnLogout() {
  }

  /**
   * Results with RESULT_OK (-1) are handled by request code. The screenshot pickup at the end runs
   * whatever the result code, because the screen it launched may not return OK.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == -1) {
        switch (requestCode) {
        // Both picture codes end in one path: compress captureFile, rename it to savedFile, check
        // that it decodes, then add it. A non-image file is left on disk but not added.
        case 101:
        case 103: {
          if (this.hasCaptureFile()) {
            compressImage(this.getCaptureFile().getAbsolutePath());
            this.getCaptureFile().renameTo(this.getSavedFile());
            Bitmap bitmap = this.loadBitmap(this.getSavedFile());
            if (bitmap != null) {
              this.addPicPath(this.getSavedFile().getAbsolutePath());
            }
            break;
          }

          // A picker that ignored the output extra returns a content URI, whose stream is copied
          // into captureFile first.
          Uri uri = data.getData();

          ContentResolver resolver = getContentResolver();
          try {
            InputStream is = resolver.openInputStream(uri);
            boolean copied = FileUtils.copyToFile(is, this.getCaptureFile());
            is.close();

            if (copied) {
              compressImage(this.getCaptureFile().getAbsolutePath());
              this.getCaptureFile().renameTo(this.getSavedFile());
              Bitmap bitmap2 = this.loadBitmap(this.getSavedFile());
              if (bitmap2 != null) {
                this.addPicPath(this.getSavedFile().getAbsolutePath());
              }
              return;
            }
          } catch (Exception e) {

          }
          
          break;
        }
        // Request 102 only checks the temp file and adds nothing.
        case 102:
          if (this.hasTempFile()) {
            return;
          }
          break;
        // aType selects the shape of the result: 0 is a parcelable book summary, and 1 and 2 are
        // publish args. Type 2 also brings the cloud link, path, size and expiry.
        case 104:
          int iType = data.getIntExtra("aType", 0);

          if (iType == 0) {
            BookMeta.MBookSimpleInfo mBookSimpleInfo = (BookMeta.MBookSimpleInfo) data
                .getParcelableExtra("bookinfo");
            publishState.bookId = mBookSimpleInfo.bookId;
            publishState.bookStore = mBookSimpleInfo.bookStore;
            publishState.bookName = mBookSimpleInfo.bookName;
            addBookCard();
          } else if (iType == 1) {
            // Makes sure there is a state to write into if the form was cleared while the search
            // was open.
            if (publishState == null)
              publishState = new PublishState();

          
            BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) data
                .getSerializableExtra("default_intent_key");

            publishState.bookId = args.iBid;
            publishState.bookStore = args.iBookStore;
            publishState.bookName = args.iBookName;
            publishState.originalType = args.iOrginalType;

            addBookCard();
          } else if (iType == 2) {
            if (publishState == null)
              publishState = new PublishState();

           
            BookShareMeta.MBookBarPublishArgs args = (BookShareMeta.MBookBarPublishArgs) data
                .getSerializableExtra("default_intent_key");
            publishState.bookId = args.iBid;
            publishState.bookStore = args.iBookStore;
            publishState.bookName = args.iBookName;
            publishState.cloudLink = args.iCloudLink;
            publishState.cloudPath = args.iCloudPath;
            publishState.fileSize = args.iFileSize;
            publishState.expiresIn = args.iExpiresIn;

            addBookCard();
          }
          break;

        // The person page returns the id, name and type as extras, and they become a mention key
        // at the cursor.
        case 105:
          Long longId = (Long) data.getExtras().get("default_intent_key");
          String name = (String) data.getExtras().get("default_intent_key2");
          String type = (String) data.getExtras().get("default_intent_key3");

          addMention(longId.longValue(), name, type);
          break;
        case VOICE_REQUEST_CODE:
          ArrayList<String> results = data
              .getStringArrayListExtra("android.speech.extra.RESULTS");
          if ((results != null) && (results.size() > 0)) {
            String heard = results.get(0);
            if (heard.length() > 0)
              insertAtCursor(heard);
          }
          break;
        default:
          break;
        }
    }

    // Only for the screenshot topic when returning from the hint flow. The path may not be known
    // yet, so one retry follows 3 seconds later.
    try {
      if ((publishState != null)&&(publishState.topicId == SCREENSHOT_TOPIC_ID)){
        if (requestCode == replyRequestCode) {
          showSoftInputDelayed();
          // The flag makes sendPublish append the screenshot marker to the text.
          if (!TextUtils.isEmpty(this.lastScreenshotPath)) {
            screenshotAttached = true;
              this.addPicPath(this.lastScreenshotPath);
          } else {
          	titleContainer.postDelayed(new Runnable() {
          	  public void run() {
          		if(!isFinishing()) {
          		  try {
          		    if(!(TextUtils.isEmpty(lastScreenshotPath))){
          		      screenshotAttached = true;
          		      addPicPath(lastScreenshotPath);
          		    }
          		  }  catch(Exception ex) {
          		    }
          		}        		  
              }
          	}, 3000);

          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * The toolbar send button and the publish button share one path. New posts need a title and a
   * body; replies need non-blank text, plus a picture in the screenshot topic.
   */
  public void onClick(View v) {

    if ((v == this.sendButton) || (v == this.publishButton)) {

      if (publishState.fromSrc == 0) {

        String title = this.titleEdit.getText().toString();
        // contentChars counts entries, so a body made only of spaces passes this test.
        if ((!StringUtils.isEmpty(title)) && (contentChars.size() > 0)) {
          if (fromBookShare) {
            // Book share needs at least 10 body entries and reports completion through the
            // listener set below, not through sendPublish's return value.
            if (contentChars.size() >= 10) {

              showLoading(new String[] { "正在分享" });
              // A successful share finishes the activity. A failure keeps the form open and stores
              // the value returned by the manager.
              BookSharePublishManager.getInstance().setShareBookStateListener(
                  new BookSharePublishManager.ShareBookState() {
                    public void onShareBookState(boolean flag, String iPostBook) {
                      if (flag) {
                        onPublishSuccess();
                      } else {
                        BookSharePublishManager.getInstance().iPostBook = iPostBook;
                        dismissLoading();
                      }
                    }
                  });

              // finishPublish(false) does nothing, so the activity stays open until the share
              // listener reports back.
              boolean handled = sendPublish();
              if (handled) {
                finishPublish(false);
              }

            } else {
              Toast.makeText(this, "评价或推荐语，不少于10字", 0).show();
            }

          } else if (sendPublish()) {
            onPublishSuccess();
          }

        } else if (StringUtils.isEmpty(this.titleEdit.getText().toString())) {
          Toast.makeText(this, "请输入标题", 0).show();
        } else if ((contentChars.size() > 0)
            && (this.contentText.trim().length() > 0)) {
        } else {
          Toast.makeText(this, "请输入内容", 0).show();
        }

      } else if (publishState.fromSrc == 1)
        try {
          // Screenshot topic with no picture: the picture check comes before the text check, so
          // this toast is shown first.
          if (((publishState != null)&&(publishState.topicId == SCREENSHOT_TOPIC_ID)) && ((publishState == null)  || (publishState.picPaths == null)|| (publishState.picPaths.size() <= 0))) {
            Toast.makeText(this, "需要添加一张评论截图", 0).show();
          } else if ((contentChars.size() > 0)
              && (this.contentText.trim().length() > 0)) {
            if (sendPublish()) {
              onPublishSuccess();
            }
          } else {
            Toast.makeText(this, "请输入评论内容", 0).show();
          }
        } catch (Exception e) {
        }
    } else if (v == this.backButton) {
      // Runs the draft check, then clears the manager's upload book and post value.
      handleBackPressed();
      BookSharePublishManager.getInstance().setCurrentUploadBook(null);
      BookSharePublishManager.getInstance().iPostBook = "";
    }
  }

  /**
   * Sets RESULT_CANCELED, syncs the text, then decides whether a draft is worth offering. Only new
   * posts get the save prompt; replies are discarded at once.
   */
  public void handleBackPressed() {
    setResult(0);
    syncTitleAndContent();

    if (publishState != null && publishState.fromSrc == 0) {

      boolean hasContent;

      // Forum -99 hides the title row, so only the body counts there.
      if (publishState.forumId == -99) { 
        hasContent = !StringUtils.isEmpty(publishState.trimmedContent);
      } else {
        hasContent = !StringUtils.isEmpty(publishState.draftContent)
            || !StringUtils.isEmpty(publishState.trimmedContent);
      }

      // Nothing to keep: the activity closes and the shared state is cleared, so no empty draft is
      // offered later.
      if (!hasContent) { 
        finish();
        publishState = null;
        return;
      }      
          // Delayed 300 ms before the save prompt is built.
          backButton.postDelayed(new Runnable() {
            @Override
            public void run() 
            {
            	showSaveDraftDialog();
            }
    }, 300);      
    } 
    else {
      finish();
      publishState = null;
    }
  }
  public void onFocusChange(View view, boolean hasWindowFocus) {
  }

  /**
   * Static, so at most one loading dialog exists across instances. dismissLoading must clear it,
   * or no later dialog is created.
   */
  protected static Dialog loadingDialog;

  /**
   * Creates a dialog only when none exists and the activity is not finishing. The first message,
   * if given, is its text.
   */
  protected void showLoading(String... message) {
    if (loadingDialog == null && !isFinishing()) {
      if (message.length > 0)
        loadingDialog = DialogFactory.createProgressDialog(this, message[0],
            this);
      else
        loadingDialog = DialogFactory.createProgressDialog(this, this);
    }
  }

  /**
   * Returns true only when a dialog existed and was dismissed.
   */
  protected boolean dismissLoading() {
    boolean success = false;
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
      success = true;
    }

    return success;
  }
}
