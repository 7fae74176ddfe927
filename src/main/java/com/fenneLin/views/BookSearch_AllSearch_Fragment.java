/*
 * Fills one search result row from a BookMeta.MBookSearchItem: cover image, category, title,
 * author, up to four keyword tags, description and status, coloring the matched text ranges from
 * matchSpans. bind and applyStyle both use the views that initViews looks up, so initViews has to
 * run before either one. A click on the row opens the book detail screen with the bound data.
 * applyStyle sets theme colors and the tag backgrounds, with a stronger background alpha in night
 * mode.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookSearch_AllSearch_Fragment extends BookBarStyleBaseFragment {
	public BookSearch_AllSearch_Fragment(Context context)
	{
		super(context);
	}
	public BookSearch_AllSearch_Fragment(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	public BookSearch_AllSearch_Fragment(Context context, AttributeSet attrs,int defstyle)
	{
		super(context,attrs,defstyle);
	}

	  private AutoNightImageView coverImage;
	  private AutoNightTextView titleView;
	  private AutoNightTextView categoryView;
	  private AutoNightTextView authorView;
	  private AlignedTextView descView;
	  /**
	   * Four fixed tag slots; a result with more keywords shows only the first four.
	   */
	  private AutoNightTextView[] tagViews = new AutoNightTextView[4];
	  private AutoNightTextView stateView;

	@Override
	public void initViews()  {
		coverImage = (AutoNightImageView) findViewById(R.id.thumb_iv);
	    titleView = (AutoNightTextView) findViewById(R.id.title_tv);
	    categoryView= (AutoNightTextView) findViewById(R.id.category_tv);
	    authorView = (AutoNightTextView) findViewById(R.id.author_tv);
	    descView = (AlignedTextView) findViewById(R.id.desc_tv);
	    tagViews[0] = (AutoNightTextView) findViewById(R.id.tag_key1_tv);
	    tagViews[1] = (AutoNightTextView) findViewById(R.id.tag_key2_tv);
	    tagViews[2] = (AutoNightTextView) findViewById(R.id.tag_key3_tv);
	    tagViews[3] = (AutoNightTextView) findViewById(R.id.tag_key4_tv);
	    stateView  = (AutoNightTextView)findViewById(R.id.state_tv);
		super.initViews();
	}
	
	@Override
	public void bind(Object data, int pos) {
		super.bind(data, pos);
		final BookMeta.MBookSearchItem info = (BookMeta.MBookSearchItem)data;
		// The default thumbnail is set first, so the row shows it rather than the previous item's
		// cover until the loader replaces it.
		coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
		// coverUrl is preferred; smallCoverUrl is used when coverUrl is null or empty. display() gets
		// only the view, so the URL goes in tag_first first.
		if(info.coverUrl!=null&&info.coverUrl.length()>0)
			coverImage.setTag(R.id.tag_first, info.coverUrl);
		else
			coverImage.setTag(R.id.tag_first, info.smallCoverUrl);
		ImageLoader2.getInstance().loadImage(coverImage,false);
		if(StringUtils.isNotEmpty(info.category))
			categoryView.setText(info.category);
		else
			categoryView.setText("");
		// Each matchSpans slot matches one field: 0 is the title when matchType is 1, 1 is the author
		// when matchType is 2, and 2 is the keywords when matchType is 3.
		BookMeta.TextSpanInfo tsi =info.matchSpans[0];
		// Highlighting applies only to name; when name is empty the row shows the plain title.
		if (StringUtils.isNotEmpty(info.name)) {
			if (tsi!=null&&tsi.matchType == 1) {
				SpannableString sp = new SpannableString(info.name);
				// Colors the characters from tsi.start up to tsi.end; with name "Abcdef", start 1
				// and end 3, "bc" is colored.
				sp.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[10].iValue), tsi.start,
						tsi.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				titleView.setText(sp);
			} else {
				titleView.setText(info.name);
			}
		} else {
			titleView.setText(info.title);
		}

		tsi =info.matchSpans[1];
		if (tsi!=null&&tsi.matchType == 2) {
			SpannableString sp = new SpannableString(info.author);
			sp.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[10].iValue), tsi.start,
					tsi.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			authorView.setText(sp);
		} else {
			// Without a type 2 match the author is set as plain text.
			authorView.setText(info.author);
		}
		tsi =info.matchSpans[2];
		if(StringUtils.isNotEmpty(info.keywords)) {
			// Splits on whitespace runs, so "a  b c" gives three tags.
			String[] tags =  info.keywords.split("\\s+");
			int backGrounIndex=-1;
			// backGrounIndex stays -1 when there is no keyword match, and no slot equals -1.
			if(tsi!=null&&tsi.matchType == 3)
				backGrounIndex=tsi.keywordIndex;
			
			// a highlighted tag beyond the visible slots is moved into the first one
			if(backGrounIndex>3){
				tags[0]=tags[backGrounIndex];
				backGrounIndex=0;
			}
			// Every slot gets its visibility and colors set again on each bind, so no state is
			// left over from the previous item.
			for (int i = 0; i < tagViews.length; i++) {
				if (i < tags.length) {
					tagViews[i].setVisibility(View.VISIBLE);
					tagViews[i].setText(tags[i]);
					if(i==backGrounIndex)
						tagViews[i].setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
					else
						tagViews[i].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				} else {
					tagViews[i].setVisibility(GONE);
				}

			}
			
			
		}else{
			// With no keywords, all four tag views are hidden.
			for(int i=0;i<tagViews.length;i++){
				tagViews[i].setVisibility(GONE);
			}
		}
		if (StringUtils.isNotEmpty(info.longSubTitle)) {
			descView.setText(info.longSubTitle);
		} else {
			descView.setText( info.intro);
		}
		if(StringUtils.isNotEmpty(info.status))
			stateView.setText(""+info.status+" | ");
		else
			stateView.setText("");
		// displayType 2 makes the background fully transparent; every other value restores it to
		// fully opaque.
		if (info.displayType == 2) {
			getBackground().setAlpha(0);
		} else {
			getBackground().setAlpha(255);
		}
	}
	@Override
	public boolean dispatchClick(View v) {
		if (v == this) {
			// data is the object given to bind, cast here to BookMeta.MBookSimpleInfo, and it is
			// passed to the detail screen as a Parcelable under "bookinfo".
			final BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo) data;
			final Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", book);
			ActivityNavigator.getInstance().startActivity(
					Ydx_BsBookDetail_v2.class,
					bundle);
		}
		// Returns true for every view, not only the row itself.
		return true;
	}
	@Override
	public void applyStyle() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		categoryView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		for(int i=0;i<tagViews.length;i++) {
			int color;
			// Night mode gives the tag backgrounds alpha 90 instead of 50, applied to
			// ThemeColor[3].
			if(Config.ReaderSec.iNightmode)
				color=DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 90);
			else
				color=DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50);
			tagViews[i].setBackgroundDrawable(ThemeManager.createShapeDrawable(color, new Object[0]));
		}
		stateView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		super.applyStyle();
	}

}
