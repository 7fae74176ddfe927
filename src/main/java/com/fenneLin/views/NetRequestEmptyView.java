/*
 * A placeholder panel that switches between a loading layout and a warning layout by an integer
 * state, and serves as a tap target for retrying. Its child views are looked up in
 * onFinishInflate, so it must be inflated from a layout holding those ids before setLoadingState,
 * setLoadingTitle or setLoadingDrawable is called. Taps reach onClick, which moves state 0 back to
 * 1 and then passes the tap to the listener from setRetryListener.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class NetRequestEmptyView extends RelativeLayout implements View.OnClickListener
{
    private SkinProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private RelativeLayout warningLayout;
    private TextView warningTitle;
    private TextView loadingTitle;
    private OnClickListener clickListener;
    /**
     * Codes as handled by setLoadingState: 2 error, 0 empty, 3 book image; 1 and any other value
     * show the loading layout.
     */
    private int loadingState = 1;
    public NetRequestEmptyView(Context context){
        super(context);
    }

    public NetRequestEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetRequestEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void initViews()
    {
        // The panel is its own click listener; setLoadingState toggles whether it is clickable.
        this.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_rl);
        loadingTitle = (TextView)findViewById(R.id.loadtitle_tv);
        // Both titles take theme colour index 3 once, at inflation.
        loadingTitle.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        warningLayout = (RelativeLayout)findViewById(R.id.warning_rl);
        warningTitle = (TextView)findViewById(R.id.warningtitle_tv);
        warningTitle.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        progressBar = (SkinProgressBar)findViewById(R.id.sending_pb);
    }

    public void setLoadingDrawable()
    {
        progressBar.setIndeterminateDrawableEx((BitmapDrawable)ThemeManager.getDrawable(R.drawable.umeng_xp_loading));
    }

    /**
     * The optional first string replaces the default message in states 2, 0 and 3; further strings
     * are ignored, and the loading branch ignores them all.
     */
    public void setLoadingState(int state,String... strings)
    {
        loadingState = state;
        if (loadingState == 2)
        {
            setClickable(true);

            loadingLayout.setVisibility(View.GONE);

            // Relies on the warning layout holding the image as child 0 and the text view as child
            // 1.
            warningLayout.setVisibility(View.VISIBLE);
            ((AutoNightImageView)warningLayout.getChildAt(0)).setImageDrawable(ThemeManager.getDrawable(R.drawable.err_warning));
            ((TextView)warningLayout.getChildAt(1)).setText(strings.length>0?strings[0]:"点击屏幕  重新加载");
        }
        else if (loadingState == 0)
        {
            setClickable(false);

            loadingLayout.setVisibility(View.GONE);

            warningLayout.setVisibility(View.VISIBLE);
            ((AutoNightImageView)warningLayout.getChildAt(0)).setImageDrawable(ThemeManager.getDrawable(R.drawable.empty_tip));
            ((TextView)warningLayout.getChildAt(1)).setText(strings.length>0?strings[0]:"(空)");
        }
        else if (loadingState == 3)
        {
            // Clickable like the error state, but the image is set by resource id rather than
            // through ThemeManager.
            setClickable(true);

            loadingLayout.setVisibility(View.GONE);

            warningLayout.setVisibility(View.VISIBLE);
            ((AutoNightImageView)warningLayout.getChildAt(0)).setImageResource(R.drawable.animation_book_02);
            ((TextView)warningLayout.getChildAt(1)).setText(strings.length>0?strings[0]:"(空)");
        }
        else
        {
            setClickable(false);

            // Any state not handled above falls through to the loading layout.
            warningLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);
        }
    }
    
    public void setRetryListener(OnClickListener listener)
    {
        clickListener = listener;
    }
    
    public void setLoadingTitle(String title)
    {
        loadingTitle.setText(title);
    }
    
    public int getLoadingState()
    {
        return loadingState;
    }

	@Override
	public void onClick(View v)
	{
		// An empty panel switches back to loading before the listener runs; other states are left
		// for the listener to change.
		if (loadingState == 0)
		{
			setLoadingState(1);
		}
		if (clickListener != null)
		{
			clickListener.onClick(v);
		}
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		// initViews needs the inflated children, so it runs only after super.onFinishInflate.
		initViews();
	}
}
