/*
 * A LinearLayout base for book-bar list rows. Once inflated, it runs initViews, then applyStyle
 * (which applies the default padding), then registers itself as its own click listener. bind
 * stores the row's data object. A click on the row goes through onClick and dispatchClick to
 * jumpToTarget, which reads the item's iStyle and opens the matching screen through the
 * ActivityNavigator singleton, passing the item's ids in a Bundle. Subclasses override initViews,
 * bind, applyStyle and applyDefaultPadding to fill and style their own child views, and reuse the
 * click routing as it is.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityComm.Activity_ShuBar_Share;
import com.fenneLin.activityComm.Activity_Shubar_PersonHome_More;
import com.fenneLin.activityComm.Activity_StarShareLocalBookDetail;
import com.fenneLin.activityComm.Activity_StarShareTopicMore;
import com.fenneLin.activityComm.Activity_StarShareTopic_SmallBar;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta.MBookBarBanner;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_0Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_1Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_2Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_3Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_4Item;
import com.fenneLin.bookshare.BookShareMeta.MbookBarStyle_8Item;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.utils.DisplayUtils;

public class BookBarStyleBaseFragment extends LinearLayout implements
        View.OnClickListener {

    public int position = -1;

    /**
     * Set only by bind. jumpToTarget reads iStyle from this object with no null check, so bind
     * must run before a click on the row is handled.
     */
    protected Object data;
    private Paint paint=null;
    private int barHeight=60;
    public BookBarStyleBaseFragment(Context context) {
        super(context);
    }

    public BookBarStyleBaseFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyleBaseFragment(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 创建带边框的drawable
     */
    public static Drawable createBorderDrawable(int backgroundColor,
                                                int roundColor) {

        // The stroke is 1dp in pixels, and the corner radius equals the stroke width. For example,
        // if dip2px(1) returns 2, both the border and the corner radius are 2 px. Each call builds
        // a new GradientDrawable.
        int strokeWidth = DisplayUtils.dip2px(1);
        int roundRadius = (int) (1 * strokeWidth);

        GradientDrawable bgroundDrawable = new GradientDrawable();
        bgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        bgroundDrawable.setCornerRadius(roundRadius);
        bgroundDrawable.setColor(backgroundColor);
        bgroundDrawable.setStroke(strokeWidth, roundColor);

        return bgroundDrawable;
    }
    public void initViews() {
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * @param data data为相关bookbar数据obj
     * position:当前数据在list下标位置
     */
    public void bind(Object data, int position) {
        // Only the object is kept; this class does not store the position argument.
        this.data = data;
    }

    /**
     * @param view 点击
     */
    public boolean dispatchClick(View view) {
        // Only a click whose view is this row navigates; any other view returns false. Subclasses
        // reach this path for their own child links by passing the row itself.
        if (view == this) {
            return jumpToTarget(data);
        }
        return false;
    }

    /**
     * 点击事件发生时，针对 data属性跳转
     */

    protected boolean jumpToTarget(Object data) {
        // The data must be an MbookBarBaseStyleItem, and each case then casts it to the concrete
        // class its style implies, so iStyle must agree with the object's class. Only styles 0, 1,
        // 20, 2, 12, 16, 22, 3, 7, 21 and 30 return true. The other cases still navigate but leave
        // through break to the final return false.
        switch(((MbookBarBaseStyleItem)data).iStyle)
        {
            case 0:
                MbookBarStyle_0Item _0Item=(MbookBarStyle_0Item)data;
                Bundle _sbundle=new Bundle();
                // Style 0 passes the target as an int, the deadline as a long and the creator name
                // as a string, under the numbered default keys.
                _sbundle.putInt("default_intent_key", _0Item.iTarget);
                _sbundle.putLong("default_intent_key2", _0Item.iDeadLineTime);
                _sbundle.putString("default_intent_key3",_0Item.iCreaterName);
                ActivityNavigator.getInstance().startActivity(
                        Activity_Shubar_PersonHome_More.class, _sbundle);
                return true;
            // Styles 1 and 20 share this branch and both read MbookBarStyle_1Item.
            case 1:
            case 20:
                MbookBarStyle_1Item _1Item=(MbookBarStyle_1Item)data;
                Bundle _abundle=new Bundle();
                _abundle.putLong("default_intent_key", _1Item.iSubjectId);
                _abundle.putInt("default_intent_key2",_1Item.iFromSrc);
                ActivityNavigator.getInstance().startActivity(
                        Activity_ShuBar_Active_Detail.class, _abundle);
                return true;
            case 2:
            case 12:
            case 16:
            case 22:
                MbookBarStyle_2Item _DffItem=(MbookBarStyle_2Item)data;
                Bundle _bundle=new Bundle();
                _bundle.putLong("default_intent_key", _DffItem.iSubjectId);
                _bundle.putInt("default_intent_key2",_DffItem.iFromSrc);
                ActivityNavigator.getInstance().startActivity(
                        Activity_ShuBar_Active_Detail.class, _bundle);
                return true;
            case 3:
            case 7:
            case 21:
                MbookBarStyle_3Item _Item=(MbookBarStyle_3Item)data;
                Bundle bundle=new Bundle();
                bundle.putLong("default_intent_key", _Item.iSubjectId);
                bundle.putInt("default_intent_key2",_Item.iFromSrc);
                ActivityNavigator.getInstance().startActivity(
                        Activity_ShuBar_Active_Detail.class, bundle);
                return true;
            case 30:
                MbookBarStyle_3Item _Item3=(MbookBarStyle_3Item)data;
                Bundle _bundle3 = new Bundle();
                // The book id is sent as a string, not as a number.
                _bundle3.putString("bookId", String.valueOf(_Item3.iBookInfo.iId));
                _bundle3.putString("bookName", _Item3.iBookInfo.iBookName);
                Context _context = this.getContext();
                // Only when the row is hosted in Activity_ShuBar_Share is that activity's
                // hideAdInDetail extra forwarded as isNoAdView. If the extra is absent, the stored
                // value is null.
                if (_context instanceof Activity_ShuBar_Share) {
                    Activity_ShuBar_Share _cur_Act = (Activity_ShuBar_Share) _context;
                    if (_cur_Act.getIntent() != null) {
                        _bundle3.putString("isNoAdView", _cur_Act.getIntent().getStringExtra("hideAdInDetail"));
                    }
                }
                ActivityNavigator.getInstance().startActivity(
                        Activity_StarShareLocalBookDetail.class, _bundle3);
                return true;
            case 23:
            case 25:
            case 28:
                // These styles read the subject id and source straight from the base item type, so
                // any subclass works here.
                MbookBarBaseStyleItem _0Item23 = (MbookBarBaseStyleItem)data;
                Bundle _bundle_23 = new Bundle();
                _bundle_23.putLong("default_intent_key", _0Item23.iSubjectId);
                _bundle_23.putInt("default_intent_key2",_0Item23.iFromSrc);
                ActivityNavigator.getInstance().startActivity(
                        Activity_ShuBar_Active_Detail.class, _bundle_23);
                // This case exits through break, so the method returns false even though an
                // activity was started.
                break;
            case 4:
            {
                //跳转到小书吧
                MbookBarStyle_4Item Item=(MbookBarStyle_4Item)data;
                Bundle _bundle4=new Bundle();
                _bundle4.putInt("default_intent_key", Item.iForumId);
                Intent _intent4 = new Intent();
                // The context is cast to Activity, so the row must be hosted in an Activity. The
                // request code 200 is what the host sees in its result callback. Styles 4, 5 and 6
                // run identical code.
                _intent4.setClass((Activity)getContext(), Activity_StarShareTopic_SmallBar.class);
                _intent4.putExtras(_bundle4);
                ActivityNavigator.getInstance().startActivityForResult(_intent4, 200);
            }
            break;
            case 5:
            {
                //跳转到小书吧
                MbookBarStyle_4Item Item=(MbookBarStyle_4Item)data;
                Bundle _bundle4=new Bundle();
                _bundle4.putInt("default_intent_key", Item.iForumId);
                Intent _intent4 = new Intent();
                _intent4.setClass((Activity)getContext(), Activity_StarShareTopic_SmallBar.class);
                _intent4.putExtras(_bundle4);
                ActivityNavigator.getInstance().startActivityForResult(_intent4, 200);
            }
            break;
            case 6:
            {
                //跳转到小书吧
                MbookBarStyle_4Item Item=(MbookBarStyle_4Item)data;
                Bundle _bundle4=new Bundle();
                _bundle4.putInt("default_intent_key", Item.iForumId);
                Intent _intent4 = new Intent();
                _intent4.setClass((Activity)getContext(), Activity_StarShareTopic_SmallBar.class);
                _intent4.putExtras(_bundle4);
                ActivityNavigator.getInstance().startActivityForResult(_intent4, 200);
            }
            break;
            case 8:
            {
                MbookBarStyle_8Item Item=(MbookBarStyle_8Item)data;
                Bundle bundle8=new Bundle();
                // Style 8 opens the topic-more screen with the item's type and subtitle.
                bundle8.putInt("default_intent_key",Item.iType);
                bundle8.putString("default_intent_key2", Item.iSubTitle);
                ActivityNavigator.getInstance().startActivity(Activity_StarShareTopicMore.class, bundle8);

            }
            break;
            case 9:
            case 13:
            case 17:
            case 10:
            case 14:
            case 18:
            case 11:
            case 15:
            case 19:
            {
                // All nine styles in this group must carry an MbookBarStyle_2Item.
                MbookBarStyle_2Item _Item2=(MbookBarStyle_2Item)data;
                Bundle bdl=new Bundle();
                bdl.putLong("default_intent_key",_Item2.iSubjectId);
                bdl.putInt("default_intent_key2", _Item2.iFromSrc);
                ActivityNavigator.getInstance().startActivity(
                        Activity_ShuBar_Active_Detail.class,bdl);
            }
            break;
            case 29:
            {
                // If the data is not an MBookBarBanner, nothing opens and the method returns
                // false.
                if (data instanceof MBookBarBanner)
                {
                    MBookBarBanner _banner = (MBookBarBanner)data;
                    // The banner's fields are copied into a bookstore style. The title mirrors the
                    // name and the source id mirrors the banner id, while the remaining fields get
                    // fixed values. The style is then opened through
                    // BookStoreStyleBaseFragment.openStyle.
                    MBookStoreStyle style = new MBookStoreStyle();
                    style.iType = 5;
                    style.iContentType = _banner.iContentType;
                    style.id = _banner.iId;
                    style.iBookstore = _banner.iBookstore;
                    style.iUrl = _banner.iUrl;
                    style.iName = _banner.iName;
                    style.iTitle = style.iName;
                    style.iBannerId = _banner.iBannerId;
                    style.iSourceId = style.iBannerId;
                    style.iFlag = 1;
                    style.iStyleId = Long.MAX_VALUE - 6;
                    style.iShowType = 3;
                    BookStoreStyleBaseFragment.openStyle(getContext(), style, Integer.MAX_VALUE);
                }
            }
            break;
            default:
                // Any unknown iStyle shows a short toast asking the user to upgrade the app, and
                // the method returns false.
                Toast.makeText(getContext(), "当前使用版本过低，请先升级", Toast.LENGTH_SHORT).show();
                break;
        }

        return false;
    }

    /**
     * 各item样式
     */
    public void applyStyle() {

        applyDefaultPadding();

    }

    /**
     * 应用默认内间距
     */
    protected void applyDefaultPadding() {
        // 13dp on the left and right and 12dp on the top and bottom. Subclasses override this
        // method to change the padding.
        int padding_x = DisplayUtils.dip2px(13);
        int padding_y = DisplayUtils.dip2px(12);
        setPadding(padding_x, padding_y, padding_x, padding_y);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * 背景透明度配置：type为-1或2时背景透明，其余不透明
     */
    protected void setAlpha(int type) {
        // getBackground() is used without a null check, so a background must already be set. Only
        // types -1 and 2 make it fully transparent (alpha 0); every other value gives alpha 255.
        // The alpha is set on the background drawable, not on the child views.
        if ((type == -1 || type == 2)) {
            getBackground().setAlpha(0);
        } else {

            getBackground().setAlpha(255);
        }
    }
    @Override
    public void onClick(View v) {
        dispatchClick(v);
    }

    @Override
    protected void onFinishInflate() {
        // initViews must run first, because applyStyle in the subclasses uses the child views it
        // finds. setOnClickListener marks the view as clickable, and the following
        // setClickable(false) clears that flag again while the listener stays registered.
        super.onFinishInflate();
        initViews();
        applyStyle();
        setOnClickListener(this);
        setClickable(false);
    }
}
