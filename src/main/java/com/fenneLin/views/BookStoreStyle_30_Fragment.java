/*
 * Shows a row of three fixed book slots, filled from the subStyles list of one MBookStoreStyle.
 * initViews looks up every slot view once, gives each cover a placeholder and makes covers and
 * descriptions send their clicks to this object. bindData fills or hides each slot by index, and
 * onItemClick maps a tapped cover or description back to the same index. A tapped cover goes to
 * the inherited onSubItemClick, and a tapped description can open the category detail screen. All
 * four methods use the fields that initViews assigns, so initViews has to run before any of the
 * others.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

/**
 * Row of up to three book slots, filled from subStyles indexes 0 to 2. Each slot has a cover, a
 * description and an optional recommend label. Items past the third are never shown.
 */
public class BookStoreStyle_30_Fragment extends BookStoreStyleBaseFragment
{
    public BookStoreStyle_30_Fragment(Context context)
    {
        super(context);
    }

    public BookStoreStyle_30_Fragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreStyle_30_Fragment(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The slot views come in sets of three, first to third, matching subStyles indexes 0, 1 and 2.
     * bindData and onItemClick both rely on this pairing.
     */
    private AutoNightImageView firstThumb;
    private AutoNightImageView secondThumb;
    private AutoNightImageView thirdThumb;
    private AutoNightTextView firstDesc;
    private AutoNightTextView secondDesc;
    private AutoNightTextView thirdDesc;
    private TextView firstRecommend;
    private TextView secondRecommend;
    private TextView thirdRecommend;
    @Override
    public void initViews()
    {
        firstThumb = (AutoNightImageView) findViewById(R.id.thumb1_iv);
        // Each cover gets the themed def_thumb drawable here, before any bindData, so a cover is
        // not blank before its first load.
        firstThumb.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
        // onItemClick compares the clicked view by reference against these fields, so every view
        // registered here needs a matching branch there.
        firstThumb.setOnClickListener(this);
        firstDesc = (AutoNightTextView) findViewById(R.id.desc1_tv);
        firstDesc.setOnClickListener(this);
        secondThumb = (AutoNightImageView) findViewById(R.id.thumb2_iv);
        secondThumb.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
        secondThumb.setOnClickListener(this);
        secondDesc = (AutoNightTextView) findViewById(R.id.desc2_tv);
        secondDesc.setOnClickListener(this);
        thirdThumb = (AutoNightImageView) findViewById(R.id.thumb3_iv);
        thirdThumb.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
        thirdThumb.setOnClickListener(this);
        thirdDesc = (AutoNightTextView) findViewById(R.id.desc3_tv);
        thirdDesc.setOnClickListener(this);
        // The recommend labels get no click listener, so a tap on one never reaches onItemClick.
        firstRecommend = (TextView) findViewById(R.id.recommendTv);
        secondRecommend = (TextView) findViewById(R.id.recommendTv2);
        thirdRecommend = (TextView) findViewById(R.id.recommendTv3);
        super.initViews();
    }

    @Override
    public void bindData(Object data, int position)
    {
        // onItemClick later reads the bound item through the inherited data field, not through the
        // argument passed here.
        super.bindData(data, position);

        // Every slot is set on each bind, shown or hidden, so a view bound again with fewer items
        // does not keep an earlier item's cover or text. Hiding the cover's parent with INVISIBLE
        // rather than GONE keeps the slot's space, so the remaining slots stay in place. For
        // example, two subStyles fill slots one and two and leave a blank gap in slot three.
        BookMeta.MBookStoreStyle info = (BookMeta.MBookStoreStyle) data;
        // size() > 0, > 1 and > 2 decide slots one to three. With one subStyle, slot one is filled
        // and slots two and three are hidden along with their labels.
        if(info.subStyles.size()>0){
            ((View)(View)firstThumb.getParent()).setVisibility(View.VISIBLE);
            // loadImage takes only the view and reads the cover URL from the tag_first tag, so the
            // tag has to be set before the call.
            firstThumb.setTag(R.id.tag_first,info.subStyles.get(0).coverUrl);
            ImageLoader2.getInstance().loadImage(firstThumb,false);
            firstDesc.setText(info.subStyles.get(0).name);
            // A non-empty remark shows the recommend label with that text. Otherwise the label is
            // hidden, so a reused view does not show an earlier item's remark.
            if (StringUtils.isNotEmpty(info.subStyles.get(0).remark))
            {
                firstRecommend.setVisibility(View.VISIBLE);
                firstRecommend.setText(info.subStyles.get(0).remark);
            }
            else {
                firstRecommend.setVisibility(View.INVISIBLE);
            }
        }else {
            ((View)(View)firstThumb.getParent()).setVisibility(View.INVISIBLE);
            // The recommend label is hidden on its own here, because the remark check above runs
            // only when the slot has an item.
            firstRecommend.setVisibility(View.INVISIBLE);
        }
        if(info.subStyles.size()>1){
            ((View)(View)secondThumb.getParent()).setVisibility(View.VISIBLE);
            secondThumb.setTag(R.id.tag_first,info.subStyles.get(1).coverUrl);
            ImageLoader2.getInstance().loadImage(secondThumb,false);
            secondDesc.setText(info.subStyles.get(1).name);
            if (StringUtils.isNotEmpty(info.subStyles.get(1).remark))
            {
                secondRecommend.setVisibility(View.VISIBLE);
                secondRecommend.setText(info.subStyles.get(1).remark);
            }
            else {
                secondRecommend.setVisibility(View.INVISIBLE);
            }
        }else {
            ((View)(View)secondThumb.getParent()).setVisibility(View.INVISIBLE);
            secondRecommend.setVisibility(View.INVISIBLE);
        }
        if(info.subStyles.size()>2){
            ((View)(View)thirdThumb.getParent()).setVisibility(View.VISIBLE);
            thirdThumb.setTag(R.id.tag_first,info.subStyles.get(2).coverUrl);
            ImageLoader2.getInstance().loadImage(thirdThumb,false);
            thirdDesc.setText(info.subStyles.get(2).name);
            if (StringUtils.isNotEmpty(info.subStyles.get(2).remark))
            {
                thirdRecommend.setVisibility(View.VISIBLE);
                thirdRecommend.setText(info.subStyles.get(2).remark);
            }
            else {
                thirdRecommend.setVisibility(View.INVISIBLE);
            }
        }else {
            ((View)(View)thirdThumb.getParent()).setVisibility(View.INVISIBLE);
            thirdRecommend.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onItemClick(View v)
    {
        // b stays false when the view matches no slot, or when a description's item has no
        // positive subjectId. In those cases the click is reported as not handled.
        boolean b = false;
        // Taps reach a slot only while bindData has left its parent visible. So get(n) here runs
        // only for an index that bindData found in subStyles.
        if (v == firstThumb){
            // A cover tap passes that slot's subStyle to the inherited onSubItemClick and returns
            // whatever it returns.
            b = onSubItemClick(((BookMeta.MBookStoreStyle)this.data).subStyles.get(0));
        }else if (v == secondThumb){
            b = onSubItemClick(((BookMeta.MBookStoreStyle)this.data).subStyles.get(1));
        }else if (v == thirdThumb){
            b = onSubItemClick(((BookMeta.MBookStoreStyle)this.data).subStyles.get(2));
        }else if (v == firstDesc){
            BookMeta.MBookStoreStyle msyleinfo = ((BookMeta.MBookStoreStyle)this.data).subStyles.get(0);
            // A description opens the category screen only when subjectId is above zero. A value
            // of zero or below leaves b false.
            if(msyleinfo.subjectId > 0){
                // The target screen reads the subject id and the item's name under these two
                // string keys, so the keys have to match what that screen expects.
                Intent it = new Intent(getContext(),Cmcc_BsCategoryDetail.class);
                it.putExtra("key_category_subject_id",msyleinfo.subjectId);
                it.putExtra("key_category_name",msyleinfo.name);
                ActivityNavigator.getInstance().startActivity(it);
                b = true;
            }
        }else if (v == secondDesc){
            // Same as the first description, but for subStyles index 1.
            BookMeta.MBookStoreStyle msyleinfo = ((BookMeta.MBookStoreStyle)this.data).subStyles.get(1);
            if(msyleinfo.subjectId > 0){
                Intent it = new Intent(getContext(),Cmcc_BsCategoryDetail.class);
                it.putExtra("key_category_subject_id",msyleinfo.subjectId);
                it.putExtra("key_category_name",msyleinfo.name);
                ActivityNavigator.getInstance().startActivity(it);
                b = true;
            }
        }else if (v == thirdDesc){
            // Same as the first description, but for subStyles index 2.
            BookMeta.MBookStoreStyle msyleinfo = ((BookMeta.MBookStoreStyle)this.data).subStyles.get(2);
            if(msyleinfo.subjectId > 0){
                Intent it = new Intent(getContext(),Cmcc_BsCategoryDetail.class);
                it.putExtra("key_category_subject_id",msyleinfo.subjectId);
                it.putExtra("key_category_name",msyleinfo.name);
                ActivityNavigator.getInstance().startActivity(it);
                b = true;
            }
        }
        return b;
    }
    
    @Override
    public void applyTheme()
    {
        // Each description uses ThemeColor[3] as its colour and ThemeTint[2] as its tint.
        firstDesc.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[2]);
        secondDesc.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[2]);
        thirdDesc.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[2]);
        // Every recommend label gets the bookrecword_bg background tinted with ThemeColor[4] and
        // text in ThemeColor[5]. This happens whether or not bindData has hidden the label.
        firstRecommend.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
        firstRecommend.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
        secondRecommend.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
        secondRecommend.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
        thirdRecommend.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
        thirdRecommend.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
        super.applyTheme();
    }
}
