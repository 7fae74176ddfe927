/*
 * Renders one versus-style post row: a type badge, a title, two opposing point texts split by a VS
 * mark, a pin or digest flag, a level badge, a forum or author name and a count for each side.
 * initViews resolves and configures the child views and then calls the base initViews. bind fills
 * the views from an MbookBarStyle_9Item. applyStyle repaints them from the shared ThemeManager
 * palette.
 */
package com.fenneLin.views;

import common.base.util.strings.StringUtils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarStyle_25_Fragment extends BookBarStyleCommonBaseFragment {
    AlignedTextView typeText;// 帖子类型
    AutoNightTextView titleText;// 标题

    AlignedTextView pointLeftText;// 左边
    AlignedTextView pointRightText;// 右边
    AutoNightTextView vsText;// VS分隔符
    ImageView vsImage;
    AutoNightImageView topImage;// 置顶

    AutoNightTextView nameText;// 板块或作者名称
    AutoNightTextView commentCountText;
    AutoNightTextView voteCountText;
	AutoNightImageView levelImage;

    public BookBarStyle_25_Fragment(Context paramContext) {
        super(paramContext);
    }

    public BookBarStyle_25_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_25_Fragment(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void initViews() {
    	// Each lookup is cast to a concrete view type, so the inflated layout must hold these ids
    	// with matching classes; a missing id leaves the field null and the calls below fail.
    	typeText = (AlignedTextView)findViewById(R.id.type_altv);
    	titleText = (AutoNightTextView)findViewById(R.id.title_atntv);

    	pointLeftText = (AlignedTextView)findViewById(R.id.point_left);
    	pointRightText = (AlignedTextView)findViewById(R.id.point_right);
    	vsImage = (ImageView)findViewById(R.id.vs_imv);
    	vsText = (AutoNightTextView)findViewById(R.id.vs_atntv);
    	topImage = (AutoNightImageView)findViewById(R.id.top_imv);
    	topImage.setVisibility(View.VISIBLE);
    	
    	nameText = (AutoNightTextView)findViewById(R.id.name_atntv);
    	commentCountText = (AutoNightTextView)findViewById(R.id.comment_count_atntv);
    	voteCountText = (AutoNightTextView)findViewById(R.id.vote_count_atntv);
		levelImage = (AutoNightImageView) findViewById(R.id.level_atntv);
    	// Both point texts get the same setup: the setPrgIndSpaceSkip flag, emoji support and zero
    	// setPrgExtSpacing.
    	pointLeftText.setPrgIndSpaceSkip(true);
    	pointLeftText.setSupportEmoji(true);
    	pointRightText.setPrgIndSpaceSkip(true);
    	pointRightText.setSupportEmoji(true);
    	pointRightText.setPrgExtSpacing(0);
    	pointLeftText.setPrgExtSpacing(0);
    	super.initViews();
    }
    
    @Override
    public void bind(Object paramObject, int paramInt) {
        super.bind(paramObject, paramInt);
        // The cast assumes the adapter hands this row an MbookBarStyle_9Item; any other item type
        // throws ClassCastException.
        BookShareMeta.MbookBarStyle_9Item local = (BookShareMeta.MbookBarStyle_9Item)paramObject;
        typeText.setText(local.iHeadStr);
        // In search mode the range from iStartIndex up to iEndIndex is tinted with theme color 4,
        // e.g. title "abcdef" with indexes 1 and 3 colors "bc". Both indexes must lie inside the
        // title or setSpan throws. An empty title skips the span and is set as is.
        if (local.iSearchMode && StringUtils.isNotEmpty(local.iTitle)) {
        	SpannableString s = new SpannableString(local.iTitle);
    		s.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), local.iStartIndex, local.iEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    		titleText.setText(s);
        }else
        	titleText.setText(local.iTitle);
        // Without iPoint both point texts keep whatever text they already had.
        if(local != null && local.iPoint != null){
        	pointLeftText.setText(local.iPoint.iPoint1);
	        pointRightText.setText(local.iPoint.iPoint2);
        }
        // iTopShow wins over iDigest. When neither is 1 the flag is hidden with INVISIBLE, so it
        // still takes up its space in the layout.
        if (1 == local.iTopShow) {
        	topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top));
            topImage.setVisibility(View.VISIBLE);
        } else if (1 == local.iDigest) {// 精华帖子标示
            topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing));
            topImage.setVisibility(View.VISIBLE);
        }else {
            topImage.setVisibility(View.INVISIBLE);
        }
        levelImage.setBackgroundDrawable(BookBarAdapter.levelDrawable(local.iLevel));
        // Creator type 0 shows the forum name and 1 shows the creator's name; any other value
        // leaves nameText unchanged.
        if (local.iCreaterType==0) {
			nameText.setText(local.iForumName);
		}
        else if (local.iCreaterType==1) {
        	nameText.setText(local.iCreaterName);
        }
        if(local != null && local.iPoint != null){
        	// Counts get the suffix 人, e.g. 12 becomes "12人". With no iPoint both count views keep
        	// their previous text.
        	commentCountText.setText(local.iPoint.iPoint1Count + "人");
            voteCountText.setText(local.iPoint.iPoint2Count + "人");
        }
        
    }
    
    @Override
    public boolean dispatchClick(View v) {
    	return super.dispatchClick(v);
    }

    @Override
    public void applyStyle() {
    	
    	// The row background is the divider drawable. The title uses theme slot 2, the left point
    	// and the VS text use slot 25, and the right point uses slot 26.
    	setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
        this.titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        
        pointLeftText.setThemeColors(ThemeManager.getInstance().ThemeColor[25],ThemeManager.getInstance().ThemeTint[25]);
        pointRightText.setThemeColors(ThemeManager.getInstance().ThemeColor[26],ThemeManager.getInstance().ThemeTint[26]);
        vsText.setThemeColors(ThemeManager.getInstance().ThemeColor[25],ThemeManager.getInstance().ThemeTint[25]);

        // The name and both counts share theme slot 3, in day and tinted form, each passed through
        // DisplayUtils.withAlpha with 50.
        nameText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
                DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        commentCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
                DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        voteCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50),
                DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
        // top_flag is only a default here; bind sets the pin or digest drawable itself when either
        // flag is 1.
        topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag));
        
        // The type badge background and its text both take theme slot 24.
        typeText.setBackgroundDrawable(createTypeBackground(0, ThemeManager.getInstance().ThemeColor[24].iValue));
        typeText.setTextColor(ThemeManager.getInstance().ThemeColor[24].iValue);
        
        vsImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pkbg));
        vsImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pk_vs));
        
        super.applyStyle();
    }

    @Override
    protected void applyDefaultPadding() {
    	// Zero dp on every side, so the row content reaches the edges.
    	int left = DisplayUtils.dip2px(0.0F), right = left,
                top = DisplayUtils.dip2px(0.0F), bot = top;
        setPadding(left, top, right, bot);
    }
}
