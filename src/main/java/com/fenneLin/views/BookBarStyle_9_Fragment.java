/*
 * Draws one book-bar list row: a type label, a title that can carry a search highlight, body text,
 * a pinned or digest badge, a level badge, up to four cover thumbnails, the author or forum name,
 * and reply and visit or up counts. The constructors fix the cover width from the screen width.
 * `initViews` looks up the child views and fills `coverImages`, which `bind` walks by URL index.
 * `bind` and `applyStyle` both use the fields that `initViews` assigns, so `initViews` has to run
 * before either of them. `applyStyle` resets every cover to the default thumbnail and then sets
 * the cover heights from `itemWidth`.
 */
package com.fenneLin.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarStyle_9_Fragment extends BookBarStyleCommonBaseFragment {
	AlignedTextView typeText;
	AutoNightTextView titleText;
	AlignedTextView contentText;
	AutoNightImageView topImage;
	AutoNightTextView nameText;
	AutoNightTextView commentCountText, voteCountText;
	ImageView voteIcon;
	AutoNightImageView coverImage1, coverImage2, coverImage3, coverImage4;
	/**
	 * Holds the same four views as `coverImage1` to `coverImage4`, in that order, so that `bind`
	 * can pair URL `i` with cover `i`. It is filled in `initViews`.
	 */
	AutoNightImageView[] coverImages = new AutoNightImageView[4];
	AutoNightImageView levelImage;
	/**
	 * Cover width in pixels. Only the constructors set it, and `adjustCoverHeights` reads it.
	 */
	int itemWidth;

	public BookBarStyle_9_Fragment(Context context) {
		super(context);
		ScreenUtils.getInstance();
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
        // Four covers share the screen width minus 72dp. For example, at 1080px and density 3 this
        // gives (1080 - 216) / 4 = 216px. One dp is rounded first and then multiplied by 72, so at
        // fractional densities the result can differ from dip2px(72).
        itemWidth = (dm.widthPixels - DisplayUtils.dip2px(1)*72)/4; 
	}

	public BookBarStyle_9_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenUtils.getInstance();
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
        itemWidth = (dm.widthPixels - DisplayUtils.dip2px(1)*72)/4; 
	}

	public BookBarStyle_9_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		ScreenUtils.getInstance();
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
        itemWidth = (dm.widthPixels - DisplayUtils.dip2px(1)*72)/4; 
	}
	
	// Covers are 1.4 times as high as they are wide.
	private void adjustCoverHeights() {
		// The cast truncates. For example, an `itemWidth` of 216 gives 302.4, which becomes 302px.
		int h = (int) (itemWidth * 1.4);
		// Each cast needs the cover's parent to be a `LinearLayout`; with any other parent the
		// cast throws `ClassCastException`.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coverImage1.getLayoutParams();
		lp.height = h;
		coverImage1.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) coverImage2.getLayoutParams();
		lp.height = h;
		coverImage2.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) coverImage3.getLayoutParams();
		lp.height = h;
		coverImage3.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) coverImage4.getLayoutParams();
		lp.height = h;
		coverImage4.setLayoutParams(lp);
	}

	@Override
	public void initViews() {
		typeText = (AlignedTextView) findViewById(R.id.type_altv);
		titleText = (AutoNightTextView) findViewById(R.id.title_atntv);
		contentText = (AlignedTextView) findViewById(R.id.content_atntv);
		topImage = (AutoNightImageView) findViewById(R.id.top_imv);
		// This is only the starting state; `bind` sets the visibility again for each item.
		topImage.setVisibility(View.VISIBLE);
		nameText = (AutoNightTextView) findViewById(R.id.name_atntv);
		commentCountText = (AutoNightTextView) findViewById(R.id.comment_count_atntv);
		voteCountText = (AutoNightTextView) findViewById(R.id.vote_count_atntv);
		voteIcon = (ImageView) findViewById(R.id.vote_count_atnimv);

		coverImage1 = (AutoNightImageView) findViewById(R.id.cover1_atnimv);
		coverImage2 = (AutoNightImageView) findViewById(R.id.cover2_atnimv);
		coverImage3 = (AutoNightImageView) findViewById(R.id.cover3_atnimv);
		coverImage4 = (AutoNightImageView) findViewById(R.id.cover4_atnimv);

		coverImages[0] = coverImage1;
		coverImages[1] = coverImage2;
		coverImages[2] = coverImage3;
		coverImages[3] = coverImage4;

		contentText.setPrgIndSpaceSkip(true);
		contentText.setSupportEmoji(true);
		contentText.setPrgExtSpacing(0);

		levelImage = (AutoNightImageView)findViewById(R.id.level_atntv);
		super.initViews();
	}

	@Override
	public void bind(Object data, int position) {
		super.bind(data, position);
		// Any other data type throws `ClassCastException` here, after `super.bind` has already
		// run.
		BookShareMeta.MbookBarStyle_2Item item = (BookShareMeta.MbookBarStyle_2Item) data;
		typeText.setText(item.iHeadStr);
		// The highlight is used only in search mode with a non-empty title. `iStartIndex` and
		// `iEndIndex` must lie within the title, because `setSpan` here has no guard and throws
		// `IndexOutOfBoundsException` when they don't.
		if (item.iSearchMode && StringUtils.isNotEmpty(item.iTitle))
		{
			SpannableString sp_text = new SpannableString(item.iTitle);
			sp_text.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().ThemeColor[4].iValue), item.iStartIndex, item.iEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			titleText.setText(sp_text);
		}else
			titleText.setText(item.iTitle);
		contentText.setText(item.iContent);
		if (1 == item.iTopShow)
			topImage.setVisibility(View.VISIBLE);
		else
			topImage.setVisibility(View.INVISIBLE);
		levelImage.setBackgroundDrawable(BookBarAdapter.levelDrawable(item.iLevel));
		// The badge that stays is decided here: pinned wins over digest, and with neither flag set
		// the badge is hidden. It still takes up space because the view is made `INVISIBLE` rather
		// than `GONE`.
		if (1 == item.iTopShow)
		{
			topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_top));
			topImage.setVisibility(View.VISIBLE);
		}
		else if (1 == item.iDigest)
		{
			topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_jing));
			topImage.setVisibility(View.VISIBLE);
		}
		else
			topImage.setVisibility(View.INVISIBLE);
		// The post's picture URLs, read from iOtherPics as the other picture rows do.
		Object[] covers = (Object[])item.iOtherPics;
		// `bodyView`'s parent is shown when the post has at least one picture entry and removed
		// from layout when it has none.
		if (covers != null && covers.length > 0)
		{
			((View)bodyView.getParent()).setVisibility(View.VISIBLE);
		}
		else
		{
			((View)bodyView.getParent()).setVisibility(View.GONE);
		}
		int count = 0;
		// If the first entry is null, nothing is loaded. `count` stays 0, and the loop below gives
		// all four covers the default thumbnail.
		if (covers != null && covers.length > 0 && covers[0] != null)
		{
			// This cast works only when the runtime array really is a `String[]`; a plain
			// `Object[]` throws `ClassCastException`.
			String[] urls = (String[])covers;
            // count is the smaller of 4 and the URL count. Six URLs fill all four covers. Two URLs
            // leave covers 3 and 4 showing the default thumbnail.
            count = coverImages.length > covers.length ? covers.length : coverImages.length;
			if (count > 0)
				((View)bodyView.getParent()).setVisibility(View.VISIBLE);
			for (int i = 0; i < count; i++){
				if (urls[i] != null && urls[i].length() > 0)
				{
	                // The loader is handed only the view, so the URL travels on the view as the
	                // `tag_first` tag.
	                coverImages[i].setTag(R.id.tag_first, urls[i]);
                    ImageLoader2.getInstance().loadImage(coverImages[i], false);
				}
				else {
					// A null or empty URL in the list gets the default thumbnail instead of a
					// load.
					coverImages[i].setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 1));
				}
			}
		}
		// Covers beyond this post's URLs, all four when it has none, show the default thumbnail.
		for (int i = count; i < coverImages.length; i++)
			coverImages[i].setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 1));
		
		// A creator type of 0 shows the forum name and 1 shows the creator name. Any other value
		// leaves the text from the row's previous bind in place.
		if (0 == item.iCreaterType)
			nameText.setText(item.iForumName);
		else if (1 == item.iCreaterType)
			nameText.setText(item.iCreaterName);
		
		commentCountText.setText(item.iReplyCount+"");
		// A negative visit count switches the row to the up count with the thumbs icon. Zero and
		// above show the formatted visit count with the visit icon.
		if (item.iVisitCount >= 0)
		{
			voteCountText.setText(DisplayUtils.formatCount(item.iVisitCount));
			voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_visit));
		}
		else
		{
			voteCountText.setText(item.iUpCount + "");
			voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
		}
	}


	@Override
	public boolean dispatchClick(View view) {
		return super.dispatchClick(view);
	}

	@Override
	public void applyStyle() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, 0));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],
				ThemeManager.getInstance().ThemeTint[2]);
		contentText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		
		// The name and both counters share theme color 3 at alpha 50, in both the day and the
		// tinted variants.
		nameText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		commentCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		voteCountText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 50));
		{
			// The covers go back to the default thumbnail; the next `bind` loads this post's
			// pictures over them.
			coverImage1.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.def_thumb, 1));
			coverImage2.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.def_thumb, 1));
			coverImage3.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.def_thumb, 1));
			coverImage4.setImageDrawable(ThemeManager
				.getDrawable(R.drawable.def_thumb, 1));
		}
		// `bind` replaces this image with the pinned or digest drawable when either flag is set.
		topImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.top_flag));
		typeText.setBackgroundDrawable(createBorderDrawable(0, ThemeManager.getInstance().ThemeColor[17].iValue));
		typeText.setTextColor(ThemeManager.getInstance().ThemeColor[17].iValue);	
		voteIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.pic_good));
		super.applyStyle();
		// This runs last, so the cover heights are set after `super.applyStyle` has done its work.
		adjustCoverHeights();
	}

	@Override
	protected void applyDefaultPadding() {
		// Zero padding on every side replaces the padding the base class would apply.
		int paddingLeft = DisplayUtils.dip2px(0);
		int paddingTop = DisplayUtils.dip2px(0);
		setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
	}
}
