/*
 * Shows a book-store row for one book: cover thumbnail, title, status, author, description, an
 * optional flag image, an optional recommendation label and a dynamic line. bindData fills these
 * from a MBookStoreStyle item, falling back to a second field where the preferred one is empty,
 * and styles the dynamic line by its type. Only type 4 makes the dynamic line clickable.
 * onItemClick turns a tap on it into a category-detail screen when the item's category id is
 * positive. applyTheme colours the texts from theme slots and builds a small divider shown after
 * the status text.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

//////////////////right_text_style///////////////
public class BookStoreStyle_49_Fragment extends BookStoreStyleBaseFragment{
	
	private AutoNightImageView thumbImage;
	private AutoNightTextView titleText,statusText,authorText,dynamicText;
	private AlignedTextView descText;
	private AutoNightImageView flagImage;
	private TextView recommendText;
	
	public BookStoreStyle_49_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookStoreStyle_49_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_49_Fragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		thumbImage=(AutoNightImageView) findViewById(R.id.thumb_iv);
		thumbImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
		titleText=(AutoNightTextView) findViewById(R.id.title_tv);
		flagImage=(AutoNightImageView) findViewById(R.id.flag_iv);
		statusText=(AutoNightTextView) findViewById(R.id.status_tv);
		authorText=(AutoNightTextView) findViewById(R.id.author_tv);
		descText=(AlignedTextView) findViewById(R.id.desc_tv);
		// Puts 2 dp between description lines and adds no extra paragraph spacing.
		descText.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descText.setPrgExtSpacing(0);
		dynamicText=(AutoNightTextView) findViewById(R.id.dynamic_tv);
		// The row registers itself as the dynamic line's click listener.
		dynamicText.setOnClickListener(this);
		recommendText = (TextView) findViewById(R.id.recommendTv);
		super.initViews();
	}
	
	@Override
	public void bindData(Object item, int pos) {
		super.bindData(item, pos);
		BookMeta.MBookStoreStyle mItem=(BookMeta.MBookStoreStyle) item;
		bindPosition(pos, mItem.positionType);

		// displayName is used when it is non-empty; otherwise name is shown, even if name is
		// empty.
		if(StringUtils .isNotEmpty(mItem.displayName)){
			titleText.setText(mItem.displayName);
		}else{
			titleText.setText(mItem.name);	
		}
		
		// Status and author are set exactly as the item gives them, with no fallback.
		statusText.setText(mItem.status);
		authorText.setText(mItem.author);
		
		// A non-empty longSubTitle takes precedence over intro.
		if(StringUtils .isNotEmpty(mItem.longSubTitle)){
			descText.setText(mItem.longSubTitle);
		}else{
			descText.setText(mItem.intro);
		}
		// Link types 6 and 4 get their own colour slots, and every other type shares slot 3. Only
		// a category link (type 4) leaves the text clickable.
		if (StringUtils.isNotEmpty(mItem.dynamicField)) {
			dynamicText.setText(mItem.dynamicField);
			if(mItem.dynamicFieldType==6){
				dynamicText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
				dynamicText.setClickable(false);
			}else if(mItem.dynamicFieldType==4){
				dynamicText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[10]);
				dynamicText.setClickable(true);
			}else{
				dynamicText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			    dynamicText.setClickable(false);
			}
		} else {
			// Only the text is cleared here; colours and clickability stay as the previous bind
			// left them.
			dynamicText.setText("");
		}
		// A non-empty coverUrl takes precedence. Otherwise bigCoverUrl is used unchecked.
		if (mItem.coverUrl!=null&&mItem.coverUrl.length()>0) {
			thumbImage.setTag(R.id.tag_first,mItem.coverUrl);
		} else {
			thumbImage.setTag(R.id.tag_first,mItem.bigCoverUrl);
		}
		ImageLoader2.getInstance().loadImage(thumbImage, false);
		// A non-empty mark becomes the flag image's URL, and the tag_nine tag is set to 320 before
		// loading. Without a mark the flag is made INVISIBLE, which keeps its space in the layout.
		if(StringUtils .isNotEmpty(mItem.mark)){
			flagImage.setVisibility(View.VISIBLE);
			flagImage.setTag(R.id.tag_first,mItem.mark);
			flagImage.setTag(R.id.tag_nine,Integer.valueOf(320));
			ImageLoader2.getInstance().loadImage(flagImage, false);
		}else{
			flagImage.setVisibility(View.INVISIBLE);
		}
		// The recommendation label follows the same rule. It shows remark when remark is
		// non-empty; otherwise it is INVISIBLE, so the row layout does not shift.
		if(StringUtils .isNotEmpty(mItem.remark)){
			recommendText .setVisibility(View.VISIBLE);
			recommendText .setText(mItem.remark);
		}else{
			recommendText .setVisibility(View.INVISIBLE);
		}
	}
	

	 @Override
	 public boolean onItemClick(View v) {
	  // Only taps on the dynamic line are handled here. Taps on other views, and dynamic-line taps
	  // that open nothing, fall through to the base class.
	  if(v==dynamicText){
	   // data holds the item from the last bind, cast back here so its link type can be read.
	   BookMeta.MBookStoreStyle item = (BookMeta.MBookStoreStyle)data;
	   switch(item.dynamicFieldType){
	   case 4:{
	    // A category id of zero or below breaks out of the switch, so the tap reaches
	    // super.onItemClick.
	    if(item.categoryId<=0)
	     break;
	    Intent intent=new Intent(getContext(),Cmcc_BsCategoryDetail.class);
	    // The activity receives the category id and uses the dynamic text as the category name.
	    intent.putExtra("key_category_subject_id", item.categoryId);
	    intent.putExtra("key_category_name", item.dynamicField);
	    ActivityNavigator.getInstance().startActivity(intent);
	    // Returning here means the base class never sees this tap.
	    return true;
	   }
	   default:
	    break;
	   }
	  }
	  return super.onItemClick(v);
	 }

	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// thin vertical divider drawn to the right of the status text
		GradientDrawable changeDrawable = new GradientDrawable();
		// The divider colour is theme colour slot 3 with alpha 80 applied through withAlpha.
		changeDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		// It is 1 dp wide and 2 dp shorter than the status text size. For example, with a 42 px
		// text size and dip2px(2.0F) returning 6, it is 36 px tall.
		changeDrawable.setSize(DisplayUtils.dip2px(1.0F), (int)statusText.getTextSize()-DisplayUtils.dip2px(2.0F));
		statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, changeDrawable, null);
		
		// The label background is bookrecword_bg tinted with colour slot 4, and its text uses
		// colour slot 5.
		recommendText .setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendText .setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}
}
