/*
 * Header of a book list's comment page: it shows the list's title, book count, remarks, poster
 * portrait and name, a row of tag chips, and agree and store toggles with their counts. initViews
 * looks up the child views and must run before bindData or applyTheme, which dereference those
 * fields. bindData copies the item's counts and vote/collect status into the views and into the
 * isAgreed/isStored flags. A tap on either icon sends the opposite action through
 * BookListActionManager with this view as listener, and OnNewDataArrived then flips the flag,
 * moves the shown count by one and swaps the icon, or shows a toast on failure.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.BookListActionManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookBarBookListCommentDetailHeader extends BaseCustomDefinedView implements DataArrivalListener{
    private AutoNightTextView titleView;
    private AlignedTextView recommendView;
    private AutoNightTextView booksCountView;

    private CircleImageView portraitView;
    private AutoNightTextView userNameView;
    private AutoNightImageView agreeView;
    private AutoNightImageView storeView;
    private AutoNightTextView agreeCountView;
    private AutoNightTextView storeCountView;
    LinearLayout tagsContainer;

    /**
     * Both flags mirror the server state: bindData sets them from collectStatus and voteStatus,
     * only a successful response flips them, and onClick reads them to choose which action to
     * send.
     */
    private boolean isStored = false;
    private boolean isAgreed = false;
    /**
     * Cast from the item's id in bindData and sent with every agree or store request.
     */
    int bookListId;
    /**
     * Kept so applyTheme can rebuild the tag chips, whose border colors are fixed when they are
     * created.
     */
    private String boundTags;

	public BookBarBookListCommentDetailHeader(Context context) {
		super(context);
	}

	public BookBarBookListCommentDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarBookListCommentDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Action 1 asks to agree and 0 to withdraw, as chosen in onClick; this view is passed as
     * listener, so the answer comes back through OnNewDataArrived.
     */
    private void sendAgree(int action)
    {
    	BookListActionManager.getInstance().setAgree(bookListId,action, this);
    }

    private void renderTags(String tagStr)
    {
    	// Old chips are removed first, so calling this from both bindData and applyTheme never
    	// stacks duplicate tags.
    	tagsContainer.removeAllViews();
    	if(StringUtils.hasText(tagStr))
    	{
    		tagsContainer.setVisibility(View.VISIBLE);
    		// Splits on runs of whitespace, so "fantasy   history" yields two chips, not four.
    		String[] tags = tagStr.split("\\s+");
    		int margin = DisplayUtils.dip2px(8);
    		for(int i=0;i<tags.length;i++)
    		{
    			AutoNightTextView textView = new AutoNightTextView(getContext());
    			textView.setTextSize(12);
    			// Border color is theme color 3 with an alpha argument of 90 in night mode and 70
    			// otherwise.
    			int color = Config.ReaderSec.iNightmode?DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 90):DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 70);
    			// v is one dp in pixels; the chip gets a 1 dp outline, 4 dp corners and 3 dp side
    			// padding, and its fill is fully transparent so only the outline shows.
    			int v = DisplayUtils.dip2px(1);
    			GradientDrawable tagBg = new GradientDrawable();
    			tagBg.setShape(GradientDrawable.RECTANGLE);
    			tagBg.setCornerRadius(4*v);
    			tagBg.setColor(0x00000000);
    			tagBg.setStroke(v, color);
    			textView.setPadding(3*v, textView.getPaddingTop(), 3*v, textView.getPaddingBottom());
                textView.setBackgroundDrawable(tagBg);
                textView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
    			textView.setText(tags[i]);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			// Every chip, the last included, gets an 8 dp gap on its right.
    			params.rightMargin=margin;
    			tagsContainer.addView(textView, params);
    		}
    	}
    	else
    		tagsContainer.setVisibility(View.GONE);
    }
    private void sendStore(int action)
    {
    	BookListActionManager.getInstance().setFavorite(bookListId,action, this);
    }

	// event 20: agree request, event 21: store request
	@Override
	public boolean OnNewDataArrived( int event, int errorCode, Object result,
			Object... param) {
        // Error code 0 means the request completed; result then holds a Boolean telling whether
        // the server accepted the change.
        if(errorCode == 0)
        {
            if(event == 20)
            {
                if(result != null)
                {
                    boolean isSuccess = (Boolean)result;
                    if(isSuccess)
                    {
                        // The count is read back from the displayed text, which bindData filled
                        // with a plain integer; for example "12" with isAgreed true becomes 11 and
                        // the off icon.
                        int count = Integer.parseInt(agreeCountView.getText().toString());
                        if(isAgreed)
                        {
                            count = count - 1;
                            agreeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_off, new int[]{0}));
                        }
                        else
                        {
                            count = count +1;
                            agreeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_on, new int[]{0}));
                        }
                        agreeCountView.setText("" + count);
                        // Flipped only after the icon and count change, so the next tap sends the
                        // opposite action.
                        isAgreed = !isAgreed;
                    }
                    else
                    {
                        String errorString = (String)param[0];
                        // On a refused change the flag, icon and count all stay as they were.
                        Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if(event == 21)
            {
                if(result != null)
                {
                    boolean isSuccess = (Boolean)result;
                    if(isSuccess)
                    {
                        // Same steps as the agree branch: "5" with isStored false becomes 6 and
                        // the filled favorite icon.
                        int count = Integer.parseInt(storeCountView.getText().toString());
                        if(isStored)
                        {
                            count = count - 1;
                            storeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_off, new int[]{0}));
                        }
                        else
                        {
                            count = count +1;
                            storeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_on, new int[]{0}));
                        }
                        storeCountView.setText("" + count);
                        isStored = !isStored;
                    }
                    else
                    {
                        String errorString = (String)param[0];
                        Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else
        {
            // Transport errors for the two known events show a toast and return true; any other
            // event falls through to false.
            if(event == 20)
            {
                Toast.makeText(getContext(), "~投票失败~", Toast.LENGTH_SHORT).show();
                return true;
            }
            else if(event == 21)
            {
                Toast.makeText(getContext(), "~收藏失败~", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
		// Also reached on every success path, so only the two error toasts report the event as
		// handled.
		return false;
	}

	@Override
	public void initViews() {
        // Binds children by id; the two icons are made clickable with this view as their listener,
        // and super.initViews runs only after every field is assigned.
        titleView = (AutoNightTextView)findViewById(R.id.title_atntv);
        booksCountView = (AutoNightTextView)findViewById(R.id.books_count_tv);
        recommendView = (AlignedTextView)findViewById(R.id.recommend_atv);
		portraitView = (CircleImageView)findViewById(R.id.portrait_iv);
		userNameView = (AutoNightTextView)findViewById(R.id.user_name_atntv);
		agreeCountView = (AutoNightTextView)findViewById(R.id.agree_count_atntv);
		agreeView = (AutoNightImageView)findViewById(R.id.agree_atnimv);
		storeCountView = (AutoNightTextView)findViewById(R.id.store_count_atntv);
		storeView = (AutoNightImageView)findViewById(R.id.store_atnimv);

        storeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        storeView.setClickable(true);
        agreeView.setClickable(true);

        tagsContainer = (LinearLayout)findViewById(R.id.tags_ll);
		super.initViews();
	}

	@Override
	public void bindData(Object item, int position) {
		super.bindData(item, position);
		BookMeta.MCmccBoardItemInfo info = (BookMeta.MCmccBoardItemInfo)item;
		bookListId = (int)info.id;
		// Clickability is restored on each bind, whatever state a previous item left.
		storeView.setClickable(true);
		agreeView.setClickable(true);
		// The portrait URL goes in tag_first and the first-run flag in tag_second for ImageLoader2
		// to pick up; an item without a portrait gets the placeholder image.
		if(info.portrait != null && info.portrait.length() > 0)
		{
			portraitView.setTag(R.id.tag_first, info.portrait);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		}
		else if(info.portrait != null && info.portrait.length() > 0)
		{
			portraitView.setTag(R.id.tag_first, "http://tb.himg.baidu.com/sys/portrait/item/" + info.portrait);
			portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitView, false);
		}
		else
		{
			portraitView.setImageResource(R.drawable.portrait_small_bg);
		}
        userNameView.setText(info.username);
        titleView.setText(info.title);
        // For example, count 12 displays as "12本 ".
        String booksString = String.format("%d本 ", info.count);
        booksCountView.setText(booksString);

		// Counts are shown as bare decimal strings because OnNewDataArrived parses them back with
		// Integer.parseInt.
		storeCountView.setText("" + info.collectCount);
		agreeCountView.setText(""+info.upVoteCount);
		// Both flags are cleared before the statuses are read, so a reused header never keeps the
		// previous item's state.
		isAgreed = false;
		isStored = false;
		// Only voteStatus 1 counts as agreed, and the same goes for collectStatus below.
		if(info.voteStatus == 1)
		{
			agreeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_on, new int[]{0}));
			isAgreed = true;
		}
		else
			agreeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_off, new int[]{0}));
		if(info.collectStatus == 1)
		{
			storeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_on, new int[]{0}));
			isStored = true;
		}
		else
			storeView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_off, new int[]{0}));

        // Saved before rendering so a later applyTheme redraws the same tags.
        boundTags = info.tags;
        renderTags(info.tags);
		recommendView.setText(info.remarks);
	}

	@Override
	protected void applyPadding() {
		// Zero padding on all sides; this replaces the base view's padding.
		int hPadding = DisplayUtils.dip2px(0);
		int vPadding = DisplayUtils.dip2px(0);
		setPadding(hPadding, vPadding, hPadding, vPadding);
	}

	@Override
	public void applyTheme() {
        // Theme slot 2 colors the title and remarks, slot 3 the secondary texts; the tags are
        // rebuilt because their borders were drawn with the old theme.
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        booksCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        recommendView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        userNameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		agreeCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		storeCountView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);

        renderTags(boundTags);
		super.applyTheme();
	}

	@Override
	public void onClick(View view) {
		// Sends the inverse of the current flag: an agreed list sends 0 to withdraw, otherwise 1;
		// the flag itself changes only when the response arrives.
		if(view == agreeView)
		{
			if(isAgreed)
				sendAgree(0);
			else
				sendAgree(1);
		}
		else if(view == storeView)
		{
			if(isStored)
				sendStore(0);
			else
				sendStore(1);
		}
	}
}
