/*
 * Lays out up to six banner images in one of two arrangements and opens a banner's target when it
 * is tapped. On the first bind, addBannerGrid builds three children in a fixed order: a left
 * column and a right column of three rounded images each, then a stacked block of one full-width
 * image over two half-width ones. Later binds reuse these through updateBanners, which picks the
 * arrangement from the banner count and the first scale, hides unused slots and sizes each image
 * from its banner's scale. Each bound image stores its banner in the book_cid tag, which
 * dispatchClick reads back.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.person.reader.R;

import java.util.List;

public class BookBarStyle_29_Fragment extends BookBarStyleBaseFragment{
    public BookBarStyle_29_Fragment(Context paramContext) {
        super(paramContext);
    }

    public BookBarStyle_29_Fragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BookBarStyle_29_Fragment(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void addBannerGrid(List<BookShareMeta.MBookBarBanner> banners){
    	// The context must be an Activity; any other Context throws ClassCastException here.
    	Activity paramActivity = (Activity)getContext();
    	ImageView img;
    	LinearLayout stackedLayout;
    	LinearLayout halfWidthRow;
    	LinearLayout.LayoutParams ll;
    	LinearLayout.LayoutParams halfImageParams;
    	
    	// Here w is the gap between images: one fortieth of the usable width (screen width minus
    	// 22 dp). If 22 dp is 66 px, a 1080 px screen gives (1080 - 66) / 40 = 25 px. r is the 4
    	// dp corner radius shared by every image.
    	int w = (ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22))/40;
    	int r = DisplayUtils.dip2px(getContext(), 4);
    	// Pass 0 builds the left column and pass 1 the right. Each column has equal weight and
    	// half a gap on its inner side, so together they leave one full gap between them.
    	for(int i=0; i<2; i++){
	    	LinearLayout layout = new LinearLayout(paramActivity);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        ll.weight = 1;
	        if(i == 0)
	        	ll.rightMargin = w/2;
	        else
	        	ll.leftMargin = w/2;
	        
	        // Each column gets three images, the most either column holds for six banners; every
	        // image after the first has a gap above it.
	        for(int j=0; j<3; j++){
	        	LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        	childParams.topMargin = j==0?0:w;
	        	img = new AutoNightRoundedImageView(paramActivity);
	        	img.setScaleType(ImageView.ScaleType.FIT_XY);
	        	((AutoNightRoundedImageView)img).setCornerRadius((float) r);
	        	((AutoNightRoundedImageView)img).setBorderColor(0);
	        	((AutoNightRoundedImageView)img).setAutoNightEnabled(true);
	        	img.setPadding(0, 0, 0, 0);
	        	// The row itself is each image's click listener; the banner to open is looked up
	        	// later from the image's book_cid tag.
	        	img.setOnClickListener(this);
	        	layout.addView(img, childParams);
	        }
	        
	        addView(layout, ll);
    	}
    	
    	
        // The third child holds the stacked arrangement: one full-width image, then a horizontal
        // row with a gap above it.
        stackedLayout = new LinearLayout(paramActivity);
        stackedLayout.setOrientation(LinearLayout.VERTICAL);
        ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        
        img = new AutoNightRoundedImageView(paramActivity);
    	img.setScaleType(ImageView.ScaleType.FIT_XY);
    	((AutoNightRoundedImageView)img).setCornerRadius((float) r);
    	((AutoNightRoundedImageView)img).setBorderColor(0);
    	((AutoNightRoundedImageView)img).setAutoNightEnabled(true);
        img.setPadding(0, 0, 0, 0);
        img.setOnClickListener(this);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stackedLayout.addView(img, childParams);
        
        halfWidthRow = new LinearLayout(paramActivity);
        halfWidthRow.setOrientation(LinearLayout.HORIZONTAL);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.topMargin = w;
        stackedLayout.addView(halfWidthRow, childParams);
        
        img = new AutoNightRoundedImageView(paramActivity);
    	img.setScaleType(ImageView.ScaleType.FIT_XY);
    	((AutoNightRoundedImageView)img).setCornerRadius((float) r);
    	((AutoNightRoundedImageView)img).setBorderColor(0);
    	((AutoNightRoundedImageView)img).setAutoNightEnabled(true);
        img.setPadding(0, 0, 0, 0);
        img.setOnClickListener(this);
        // The two half-width images split the row by equal weight, with half a gap on each inner
        // side.
        halfImageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        halfImageParams.weight = 1;
        halfImageParams.rightMargin = w/2;
        halfWidthRow.addView(img, halfImageParams);
        
        
    	img = new AutoNightRoundedImageView(paramActivity);
    	img.setScaleType(ImageView.ScaleType.FIT_XY);
    	((AutoNightRoundedImageView)img).setCornerRadius((float) r);
    	((AutoNightRoundedImageView)img).setBorderColor(0);
    	((AutoNightRoundedImageView)img).setAutoNightEnabled(true);
        img.setPadding(0, 0, 0, 0);
        img.setOnClickListener(this);
        halfImageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        halfImageParams.weight = 1;
        halfImageParams.leftMargin = w/2;
        halfWidthRow.addView(img, halfImageParams);
        addView(stackedLayout, ll);
        
        // updateBanners looks children up by index, so the order in which the two columns and stackedLayout
        // are added must not change.
        updateBanners(banners);
    }
    
    private void updateBanners(List<BookShareMeta.MBookBarBanner> banners){
    	// This expects the three children built by addBannerGrid, and bind trims banners to at
    	// most six.
    	int size = banners.size();
    	// Three banners whose first scale is above 0 and at most 0.30 use the stacked layout: the
    	// first at full width, the other two side by side at half width. Heights are width times
    	// scale, e.g. w = 1014 and scale 0.3 give 304 px.
    	if(size == 3 && banners.get(0).iScale > 0 && banners.get(0).iScale <= (float)0.30){//从上到下
    		// Both columns are hidden so that only the stacked block shows.
    		getChildAt(0).setVisibility(View.GONE);
    		getChildAt(1).setVisibility(View.GONE);
    		// w is the full usable width. The half-width images use w/2 with integer division,
    		// e.g. 1014/2 = 507, and a scale of 0.5 gives 253 px.
    		int w = ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22);
    		LinearLayout mainlayout = (LinearLayout)getChildAt(2);
    		mainlayout.setVisibility(View.VISIBLE);
    		ImageView img = (ImageView) mainlayout.getChildAt(0);
    		img.setVisibility(View.VISIBLE);
            BookShareMeta.MBookBarBanner di = banners.get(0);
            img.setTag(R.id.book_cid, di);
            float f = di.iScale;
            // An image is queued for loading only when its banner has a non-empty URL; the URL and
            // density reach ImageLoader2 through the tag_first and tag_nine tags. With no URL, no
            // load is started for that image.
            if(di.iBannerUrl!= null && di.iBannerUrl.length()>0){
            	img.setTag(R.id.tag_first, di.iBannerUrl);
                img.setTag(R.id.tag_nine, di.iDensity);
            	ImageLoader2.getInstance().loadImage(img, false);
            }
            ((LinearLayout.LayoutParams)img.getLayoutParams()).height = (int) (w * f);
            
            LinearLayout halfWidthRow = (LinearLayout)mainlayout.getChildAt(1);
            halfWidthRow.setVisibility(View.VISIBLE);
            img = (ImageView) halfWidthRow.getChildAt(0);
            
            di = banners.get(1);
            img.setTag(R.id.book_cid, di);
            f = di.iScale;
            if(di.iBannerUrl!= null && di.iBannerUrl.length()>0){
            	img.setTag(R.id.tag_first, di.iBannerUrl);
                img.setTag(R.id.tag_nine, di.iDensity);
            	ImageLoader2.getInstance().loadImage(img, false);
            }
            ((LinearLayout.LayoutParams)img.getLayoutParams()).height = (int) (w/2 * f);
            
            img = (ImageView) halfWidthRow.getChildAt(1);
            img.setVisibility(View.VISIBLE);
            di = banners.get(2);
            img.setTag(R.id.book_cid, di);
            f = di.iScale;
            if(di.iBannerUrl!= null && di.iBannerUrl.length()>0){
            	img.setTag(R.id.tag_first, di.iBannerUrl);
                img.setTag(R.id.tag_nine, di.iDensity);
            	ImageLoader2.getInstance().loadImage(img, false);
            }
            ((LinearLayout.LayoutParams)img.getLayoutParams()).height = (int) (w/2 * f);
    	}
    	else{
    	
	    	// This path hides the stacked block. Both columns get their visibility set below
	    	// because a row reused after a stacked bind still has them hidden.
	    	getChildAt(2).setVisibility(View.GONE);
	    	// leftCount: banners in the left column, rightCount: banners in the right column
	    	int rightCount = 0;
	        int leftCount = 0;
	    	// Banners fill the left column first and then the right, and the right column never
	    	// holds fewer. Any other size, such as 0, leaves both counts at 0 and hides both
	    	// columns.
	    	switch(size){
	    	case 1:
	    		leftCount = 1;
	    		break;
	    	case 2:
	    		leftCount = 1;
	    		rightCount = 1;
	    		break;
	    	case 3:
	    		leftCount = 1;
	    		rightCount = 2;
	    		break;
	    	case 4:
	    		leftCount = 2;
	    		rightCount = 2;
	    		break;
	    	case 5:
	    		leftCount = 2;
	    		rightCount = 3;
	    		break;
	    	case 6:
	    		leftCount = 3;
	    		rightCount = 3;
	    		break;
	    	default:
	    		break;
	    	}
	    	
	    	// With two columns, each column is half the usable width, e.g. 1014 becomes 507; a
	    	// single banner keeps the full 1014. gap is taken before halving, so it matches the
	    	// spacing built in addBannerGrid.
	    	int w = ScreenUtils.getDisplayMetrics().widthPixels - DisplayUtils.dip2px(getContext(), 22);
	    	int gap = w/40;
	    	if(leftCount != 0 && rightCount != 0)
	    		w = w/2;
	        // rightScaleSum sums the right column's scales, and leftScaleSum sums the left column's.
	        float rightScaleSum=0;
	        // Scales of 0 or below count as 0.5 in the right sum, while the left sum adds the raw
	        // scales.
	        for(int j=0; j<rightCount; j++)
	        	rightScaleSum += banners.get(j + leftCount).iScale>0?banners.get(j + leftCount).iScale:(float)0.5;
	        float leftScaleSum = 0;
	        for(int j=0; j<leftCount; j++)
	        	leftScaleSum += banners.get(j).iScale;
	        
	        // The right column is child 1 and the left is child 0, the order in which
	        // addBannerGrid added them.
	        LinearLayout layout2 = (LinearLayout) getChildAt(1);
	        if(rightCount == 0)
	        	layout2.setVisibility(View.GONE);
	        else
	        	layout2.setVisibility(View.VISIBLE);
	        
	        // Right slot j shows banner leftCount + j; slots at rightCount and beyond are hidden.
	        for(int j=0; j<layout2.getChildCount(); j++){
	        	ImageView img = (ImageView) layout2.getChildAt(j);
	        	if(j < rightCount){
	        		img.setVisibility(View.VISIBLE);
	        		BookShareMeta.MBookBarBanner di = banners.get(j + leftCount);
	        		img.setTag(R.id.book_cid, di);
	        		if(di.iBannerUrl!= null && di.iBannerUrl.length()>0){
	        			img.setTag(R.id.tag_first, di.iBannerUrl);
		                img.setTag(R.id.tag_nine, di.iDensity);
	        			ImageLoader2.getInstance().loadImage(img, false);
	        		}
	        		float ff = di.iScale>0?di.iScale:(float)0.5;
	        		
	        		// A right image is ff times the column width tall, e.g. scale 0.4 with w 507
	        		// gives 202 px.
	        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();
	        		if(leftCount == 3 && rightCount == 1)
	        			lp.height = (int) (w * leftScaleSum) + gap*2;
	        		else
	        			lp.height = (int) (ff*w);
	        	}
	        	else
	        		img.setVisibility(View.GONE);
	        }
	        
	        LinearLayout layout = (LinearLayout) getChildAt(0);
	        if(leftCount == 0)
	        	layout.setVisibility(View.GONE);
	        else
	        	layout.setVisibility(View.VISIBLE);
	        for(int j=0; j<layout.getChildCount(); j++){
	        	ImageView img = (ImageView) layout.getChildAt(j);
	        	if(j < leftCount){
	        		img.setVisibility(View.VISIBLE);
	        		BookShareMeta.MBookBarBanner di = banners.get(j);
	        		img.setTag(R.id.book_cid, di);
		            if(di.iBannerUrl!= null && di.iBannerUrl.length()>0){
		            	img.setTag(R.id.tag_first, di.iBannerUrl);
		                img.setTag(R.id.tag_nine, di.iDensity);
		            	ImageLoader2.getInstance().loadImage(img, false);
		            }
		            float ff = di.iScale>0?di.iScale:(float)0.5;
		            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();    
		            // When the left column holds fewer images than the right, its first image is
		            // stretched so that both columns end at the same height.
		            if(leftCount < rightCount && j == 0){
		            	// With one left and two right, the height is the right scales times w plus
		            	// the one gap between the right images, e.g. 0.5 + 0.5 with w 507 and gap
		            	// 25 gives 532. With two left and three right, the first image drops the
		            	// second left banner's scale from the right sum and adds one gap. Adding
		            	// the second image and its gap then gives w times the right sum plus two
		            	// gaps, which is the right column's full height.
		            	if(leftCount == 1)
		            		lp.height = (int) (w * rightScaleSum) + gap;
		            	else if(leftCount == 2)
		            		lp.height = (int) (w * (rightScaleSum - (banners.get(1).iScale>0?banners.get(1).iScale:(float)0.5))) + gap;
		            }
		            else
		            	lp.height = (int) (ff*w);
	        	}
	        	else
	        		img.setVisibility(View.GONE);
	        	// The left column's right margin is reset on every pass: 0 when it is the only
	        	// column, so that one banner spans the full width, and half a gap otherwise.
	        	LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams)layout.getLayoutParams();
	        	if(leftCount == 1 && rightCount == 0)
	        		lpp.rightMargin = 0;
	        	else
	        		lpp.rightMargin = gap/2;
	        }
    	}
    }

    @Override
    public void initViews() {
        // The sides get 13 dp of padding. Top and bottom get a third of 12 dp in pixels with
        // integer division, e.g. 36 px becomes 12. The banner grid is built in bind, not here.
        int left = DisplayUtils.dip2px(13.0F), right = left;
        int top = DisplayUtils.dip2px(12.0F)/3, bot = top;
        setPadding(left, top, right, bot);
    }

    @Override
    public void bind(Object paramObject, int paramInt) {
        super.bind(paramObject, paramInt);
        BookShareMeta.MbookBarBaseStyleItem local = (BookShareMeta.MbookBarBaseStyleItem)paramObject;
        
        // At most six banners are shown, matching the six image slots in the two columns. subList
        // is a view onto the item's list, not a copy.
        int s = local.iBanners.size();
        if(6<=s)
        	s = 6;

        List<BookShareMeta.MBookBarBanner> banners = local.iBanners.subList(0, s);
        // The first bind on an empty row builds the children, which also fills them; later binds
        // only update the children already there.
        if(getChildCount() <= 0)
        	addBannerGrid(banners);
        else
        	updateBanners(banners);
    }

    @Override
    public boolean dispatchClick(View v) {
    	// Only bound images carry the banner tag, so a tap on any other view returns false without
    	// opening anything.
    	BookShareMeta.MBookBarBanner di = (BookShareMeta.MBookBarBanner)v.getTag(R.id.book_cid);
		if(di != null){
			
			return jumpToTarget(di);
		}
    	return false;
    }

    @Override
    public void applyStyle() {
    	// Before the first bind there are no children, and only the base styling runs. Otherwise
    	// every image in the two columns is invalidated so that it redraws.
    	if(getChildCount() > 0){
    		LinearLayout column = (LinearLayout) getChildAt(0);
    		int s = column.getChildCount();
            for(int i=0; i<s; i++){
            	ImageView img = (ImageView) column.getChildAt(i);
            	img.invalidate();
            }
            
            column = (LinearLayout) getChildAt(1);
    		s = column.getChildCount();
            for(int i=0; i<s; i++){
            	ImageView img = (ImageView) column.getChildAt(i);
            	img.invalidate();
            }
    	}

        super.applyStyle();
    }
}
