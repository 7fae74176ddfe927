/*
 * Renders a book-store block with a header and two text rows. The header shows an image when the
 * style has an imageUrl and falls back to a text title otherwise. bindData fills the header and
 * the rows from an MBookStoreStyle; each row can carry a red-packet badge and a "new" flag image.
 * Taps on a row's container go through onItemClick to that row's sub-entry. The fragment also
 * serves as an ImageLoadListener, and onImageLoaded switches between the header image and the text
 * title.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.image.ImageLoader2.ImageLoadListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_1_Fragment  extends BookStoreStyleBaseFragment implements ImageLoadListener{
	/**
	 * titleImage and titleText sit in the same header spot, and the code keeps exactly one of them
	 * visible.
	 */
	private AutoNightImageView titleImage,newflag1Image,newflag2Image;
	private AutoNightTextView titleText,msg1Text,msg2Text;
	private View divider;
	public BookStoreStyle_1_Fragment(Context context) {
		super(context);
	}
	public BookStoreStyle_1_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BookStoreStyle_1_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	@Override
	public void initViews() {
		titleImage = (AutoNightImageView) findViewById(R.id.title_iv);
		titleText = (AutoNightTextView) findViewById(R.id.title_tv);
		
		msg1Text = (AutoNightTextView) findViewById(R.id.msg1_tv);
		((View) msg1Text.getParent()).setOnClickListener(this);
		newflag1Image = (AutoNightImageView) findViewById(R.id.newflag1_iv);
		
		msg2Text = (AutoNightTextView) findViewById(R.id.msg2_tv);
		((View) msg2Text.getParent()).setOnClickListener(this);
		newflag2Image = (AutoNightImageView) findViewById(R.id.newflag2_iv);
		
		divider = findViewById(R.id.line);
		super.initViews();
	}
	@Override
	public void onImageLoaded(ImageView img, boolean bDone, String url) {
		// The image is shown only when bDone is true, and the text title takes its place
		// otherwise. For example, a failed load leaves titleImage INVISIBLE and titleText VISIBLE.
		img.setVisibility(bDone?VISIBLE:INVISIBLE);
		titleText.setVisibility(!bDone?VISIBLE:INVISIBLE);
	}
	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		MBookStoreStyle style = (MBookStoreStyle)data;
		// title
		if(StringUtils.isNotEmpty(style.imageUrl)){
			// The text title is hidden before the load starts, and it reappears only if
			// onImageLoaded reports that the image did not finish.
			titleText.setVisibility(INVISIBLE);
			titleImage.setVisibility(VISIBLE);
			titleImage.setTag(R.id.tag_first, style.imageUrl);
			// This fragment, the ImageLoadListener, is stored under tag_third beside the URL. The
			// flag images below set no such tag.
			titleImage.setTag(R.id.tag_third, BookStoreStyle_1_Fragment.this);
			ImageLoader2.getInstance().loadImage(titleImage,false);
		}else{
			titleText.setVisibility(VISIBLE);
			titleImage.setVisibility(INVISIBLE);
		}
		
		// item1,item2
		if(style.subStyles.size()>0){
			MBookStoreStyle child_style = style.subStyles.get(0);
			msg1Text.setText(child_style.title);
			// 书城 好评 角标
			if(style.hasRedPacket==1){
			    msg1Text.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			    msg1Text.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
			}else{
			    // Clearing the drawables and the padding keeps a rebind from retaining an earlier
			    // badge or its gap.
			    msg1Text.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
			    msg1Text.setCompoundDrawablePadding(0);
			}
			// The flag icon appears only for a non-empty mark; otherwise INVISIBLE keeps
			// its space.
			if(StringUtils.isNotEmpty(child_style.mark)){
				newflag1Image.setVisibility(VISIBLE);
				newflag1Image.setTag(R.id.tag_first, child_style.mark);
				newflag1Image.setTag(R.id.tag_nine, 320);
				ImageLoader2.getInstance().loadImage(newflag1Image,false);
			}else{
				newflag1Image.setVisibility(INVISIBLE);
			}
		}
		// Unlike the flag icon, a missing second row is removed with GONE, so the block collapses
		// to one row.
		if(style.subStyles.size()>1){
			((View) msg2Text.getParent()).setVisibility(VISIBLE);
			MBookStoreStyle child_style = style.subStyles.get(1);
			msg2Text.setText(child_style.title);
			// 书城 好评 角标
            if(style.hasRedPacket==1){
                msg2Text.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
                msg2Text.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
            }else{
                msg2Text.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
                msg2Text.setCompoundDrawablePadding(0);
            }
			if(StringUtils.isNotEmpty(child_style.mark)){
				newflag2Image.setVisibility(VISIBLE);
				newflag2Image.setTag(R.id.tag_first, child_style.mark);
				newflag2Image.setTag(R.id.tag_nine, 320);
				ImageLoader2.getInstance().loadImage(newflag2Image,false);
			}else{
				newflag2Image.setVisibility(INVISIBLE);
			}
		}else{
			((View) msg2Text.getParent()).setVisibility(GONE);
		}
	}

	@Override
	public boolean onItemClick(View v) {
		// Precondition: subStyles has an entry for the clicked row, else get throws
		// IndexOutOfBoundsException.
		if(v==msg1Text.getParent()){
			return onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
		}else if(v==msg2Text.getParent()){
			return onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
		}
		return false;
	}
	

	/**
	 * 重载该方法，处理自己控件的换肤
	 */
	@Override
	public void applyTheme() {
		msg1Text.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		msg2Text.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		divider.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider,0));
		
		// The vertical padding is split evenly between top and bottom. For example, if dip2px(12)
		// gives 24px, the top and bottom each get 12px while the sides get dip2px(13).
		int padding_x = DisplayUtils.dip2px(13);
		int padding_y = DisplayUtils.dip2px(12);
		setPadding(padding_x, padding_y/2, padding_x, padding_y/2);
	}
}
