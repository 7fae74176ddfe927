/*
 * A loading, empty and error placeholder that can also offer a way out of a long load: after
 * intereptDelay milliseconds, a tip and a button can appear. setIntereptTip and setIntereptBtnName
 * store their text and post runnables that show each view only if the state is still loading when
 * they run; null or empty text cancels the post and hides the view. Taps on the panel and on the
 * button both reach onClick, which returns to loading and then calls the interrupt listener or the
 * retry listener. Children are bound in onFinishInflate, so every setter assumes inflation from a
 * layout holding those ids.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class NetRequestEmptyViewForMyBook extends RelativeLayout implements View.OnClickListener
{
    private SkinProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private RelativeLayout warningLayout;
    private TextView warningTitle;
    private AlignedTextView loadingTitle;
    private OnClickListener clickListener;
    /**
     * Codes as handled by setLoadingState: 2 error, 0 empty; 1 (the default) and any other value
     * show loading.
     */
    private int loadingState = 1;
    private AlignedTextView intereptTip;
    private AutoNightTextView intereptButton;
    /**
     * Milliseconds before the tip and button are shown.
     */
    private int intereptDelay = 10000;
    private String intereptTipText;
    private String intereptBtnText;
    IntereptListener intereptListener;
    /**
     * Posted on the tip view and run on the UI thread; the state check keeps the tip hidden when
     * the load has already ended in empty or error.
     */
    private Runnable showTipRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (loadingState == 1)
            {
                intereptTip.setText(intereptTipText);
                intereptTip.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Same as showTipRunnable but for the button, posted on the button itself.
     */
    private Runnable showButtonRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (loadingState == 1)
            {
                intereptButton.setText(intereptBtnText);
                intereptButton.setVisibility(View.VISIBLE);
            }
        }
    };

    public NetRequestEmptyViewForMyBook(Context context){
        super(context);
    }

    public NetRequestEmptyViewForMyBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetRequestEmptyViewForMyBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void initViews()
    {
        this.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_rl);
        loadingTitle = (AlignedTextView)findViewById(R.id.loadtitle_tv);
        loadingTitle.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        warningLayout = (RelativeLayout)findViewById(R.id.warning_rl);
        warningTitle = (TextView)findViewById(R.id.warningtitle_tv);
        warningTitle.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        progressBar = (SkinProgressBar)findViewById(R.id.sending_pb);
        intereptTip = (AlignedTextView)findViewById(R.id.loadtip_tv);
        // Both aligned text views get the same alignment code and 2dp extra line spacing.
        loadingTitle.setTextAlign(2);
        loadingTitle.setLineSpacing(DisplayUtils.dip2px(2.0f));
        intereptTip.setTextAlign(2);
        intereptTip.setLineSpacing(DisplayUtils.dip2px(2.0f));
        // The tip uses the title's theme colour passed through DisplayUtils.withAlpha with 60.
        intereptTip.setTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue,60));
        intereptButton = (AutoNightTextView)findViewById(R.id.loadinterept_btn);
        // The button shares this view's onClick, which tells it apart from panel taps by comparing
        // the view.
        intereptButton.setOnClickListener(this);
        intereptButton.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
    }

    /**
     * Pending tip and button runnables are not removed here; they check loadingState when they run
     * instead.
     */
    public void setLoadingState(int state,String... strings)
    {
        loadingState = state;
        if (loadingState == 2)
        {
            setClickable(true);

            loadingLayout.setVisibility(View.GONE);

            // The foreground image is cleared and the themed warning icon is set as the background
            // instead.
            warningLayout.setVisibility(View.VISIBLE);
            ((ImageView)warningLayout.getChildAt(0)).setImageDrawable(null);
            ((AutoNightImageView)warningLayout.getChildAt(0)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.err_warning,0));
            ((TextView)warningLayout.getChildAt(1)).setText(strings.length>0?strings[0]:"点击屏幕  重新加载");
        }
        else if (loadingState == 0)
        {
            setClickable(false);

            loadingLayout.setVisibility(View.GONE);

            // The empty tip is set as the foreground image by resource id.
            warningLayout.setVisibility(View.VISIBLE);
            ((ImageView)warningLayout.getChildAt(0)).setImageResource(R.drawable.empty_tip);
            ((TextView)warningLayout.getChildAt(1)).setText(strings.length>0?strings[0]:"(空)");
        }
        else
        {
            setClickable(false);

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

	@Override
	public void onClick(View v)
	{
		// Every tap, from the panel or the button, first switches back to loading, then is
		// dispatched by its source.
		setLoadingState(1);
		if (v == intereptButton)
		{
		    // Called without a null check, so setOnIntereptL must be called before the button can
		    // be tapped.
		    intereptListener.onInterept();
		}
		else if (clickListener != null )
		{
		    clickListener.onClick(v);
		}
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		initViews();
	}

	public void setIntereptBtnName(String btnName)
	{
	    // Null or empty text cancels a pending show, clears the button and hides it.
	    if (btnName == null || btnName.length() == 0)
	    {
	        intereptButton.removeCallbacks(showButtonRunnable);
	        intereptBtnText = btnName;
	        intereptButton.setText("");
	        intereptButton.setVisibility(View.INVISIBLE);
	    }else{
	        this.intereptBtnText = btnName;
	        intereptButton.setVisibility(View.INVISIBLE);
	        // Hides now and shows after intereptDelay; calling again with text posts another
	        // runnable without removing the first, and each one sets the latest stored text.
	        intereptButton.postDelayed(showButtonRunnable, intereptDelay);
	    }
	}

	public void setIntereptTip(String string)
	{
	    // Same pattern as setIntereptBtnName, applied to the tip view and showTipRunnable.
	    if ( string == null || string.length() == 0)
	    {
	        // The runnable was posted on intereptTip, so it must be removed from that same view.
	        intereptTip.removeCallbacks(showTipRunnable);
	        intereptTipText = string;
	        intereptTip.setText("");
	        intereptTip.setVisibility(View.INVISIBLE);
	    }else{
	        intereptTipText = string;
	        intereptTip.setVisibility(View.INVISIBLE);
	        intereptTip.postDelayed(showTipRunnable, intereptDelay);
	    }
    }

    public void setOnIntereptL(IntereptListener intereptListener)
    {
        this.intereptListener = intereptListener;
    }
    /**
     * Callback for the interrupt button, called from onClick after the view returns to loading.
     */
    public interface IntereptListener
	{
	    public void onInterept();
	}
}
