/*
 * Renders one comment row: a colored type badge, the topic title, the comment body with tappable
 * links, the forum name and a formatted post time. initViews resolves the views and registers this
 * row as the content's link listener. bind fills the views from an MbookBarCommentStyleItem.
 * applyStyle colors them from ThemeManager.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.link.LinkHandler;
import com.person.reader.R;

public class BookBarStyle_28_Fragment extends BookBarStyleCommonBaseFragment implements AlignedTextView.OnLinkClickListener {
    AlignedTextView titleText;// 标题
    AlignedTextView contentText;
    
    TextView typeText;
    TextView forumText;// 所属圈名称
    TextView timeText;// 帖子时间

    public BookBarStyle_28_Fragment(Context paramContext) {
        super(paramContext);
    }

    public BookBarStyle_28_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_28_Fragment(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void initViews() {
    	titleText = (AlignedTextView)findViewById(R.id.title_atntv);
    	contentText = (AlignedTextView)findViewById(R.id.content_alt);
    	typeText = (TextView)findViewById(R.id.type_tv);
    	forumText = (TextView)findViewById(R.id.forum_tv);
    	timeText = (TextView)findViewById(R.id.time_tv); 

    	// Only the content gets zero extra paragraph spacing; the title gets emoji support only.
    	contentText.setSupportEmoji(true);
    	titleText.setSupportEmoji(true);
    	contentText.setPrgExtSpacing(0);
        // Link taps in the content come back to this row through onLinkClick.
        contentText.setOnLinkClickListener(this);

        super.initViews();
    }
    
    @Override
	public void onLinkClick(AlignedTextView.LinkSpan span, long selStart, int selEnd) {
    	// The span and selection range are handed to LinkHandler unchanged; the row does nothing
    	// else on a link tap.
    	LinkHandler.handleLinkClick(span, selStart, selEnd);
	}

    @Override
    public void bind(Object paramObject, int paramInt) {
        super.bind(paramObject, paramInt);
        // The cast assumes an MbookBarCommentStyleItem; any other item type throws
        // ClassCastException.
        BookShareMeta.MbookBarCommentStyleItem local = (BookShareMeta.MbookBarCommentStyleItem)paramObject;
        setAlpha(local.iPosition);
        typeText.setText(local.iHeadStr);
        // The badge color comes from the item rather than the theme, so each comment type can
        // carry its own color. The same value tints both the badge background and its text.
        typeText.setBackgroundDrawable(createTypeBackground(0, local.iTypeStrColor));
        typeText.setTextColor(local.iTypeStrColor);

        titleText.setText(local.iTopicTitle);
        contentText.setText(local.iContent);
        forumText.setText(local.iForumName);
        // iPostTime is turned into display text by DisplayUtils.formatTime.
        timeText.setText(DisplayUtils.formatTime(local.iPostTime));
    }

    @Override
    public boolean dispatchClick(View v) {
    	return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
    	
    	setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
    	// Only the content text gets the notifies_up_bg drawable as its background.
    	Drawable shadowd = ThemeManager.getDrawable(R.drawable.notifies_up_bg, 0);
    	contentText.setBackgroundDrawable(shadowd);
    	DisplayUtils.dip2px((float)1.0);
    	// The content uses theme slot 2, while the title, forum and time all use slot 3. Unlike
    	// the badge, these colors follow the theme.
    	contentText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
        this.titleText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        
        forumText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        timeText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        
        super.applyStyle();
    }
}
