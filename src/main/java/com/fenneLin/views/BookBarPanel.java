package com.fenneLin.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.syn.InforSyn;

/**
 * Drives the floating post button of a book bar page and the row of buttons it opens. The page
 * hands in its views, then calls setup. The floating button moves out of the way while the list
 * scrolls and comes back when it stops.
 */
public class BookBarPanel {

	public interface BookBarPanelListener {
		/** 0: the bar must be followed first; 1: the user must sign in first. */
		void onAction(int type);
	}

	public AutoNightImageView btn1Image, btn2Image, btn3Image, btn4Image;
	public AutoNightTextView btn1Text, btn2Text, btn3Text, btn4Text;
	public View btn1Panel, btn2Panel, btn3Panel, btn4Panel;
	public ImageView btnShowImage;
	public ImageView bgImage;
	public LinearLayout btnPanel;
	/** 0: the floating button opens the row of post kinds; 1: it posts at once (the page decides how). */
	public int type = 0;
	/** 1: only the floating button, with no row of buttons. */
	public int mode = 0;
	public boolean expanded = false;

	private final Context context;
	private boolean focused;
	private boolean shown = true;
	private View.OnClickListener buttonClickListener;
	private BookBarPanelListener panelListener;

	public BookBarPanel(Context context, boolean focused) {
		this.context = context;
		this.focused = focused;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		buttonClickListener = listener;
	}

	public void setPanelListener(BookBarPanelListener listener) {
		panelListener = listener;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Wires the views handed in: the row's buttons go to the button click listener. The floating
	 * button opens and closes the row (type 0, signed in); otherwise it goes to the listener too,
	 * which signs in, asks to follow, or posts at once.
	 */
	public void setup() {
		View[] buttons = { btn1Panel, btn2Panel, btn3Panel, btn4Panel };
		for (View b : buttons)
			if (b != null)
				b.setOnClickListener(buttonClickListener);
		if (btnShowImage != null)
			btnShowImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (expanded)
						collapse();
					else if (mode != 1 && type == 0 && InforSyn.getInstance().isLogin(context))
						expand();
					else if (buttonClickListener != null)
						buttonClickListener.onClick(v);
				}
			});
		if (btnPanel != null)
			btnPanel.setVisibility(View.GONE);
		expanded = false;
	}

	/**
	 * Opens the row of buttons; a bar not followed yet asks the page to have it followed.
	 */
	public void expand() {
		if (!focused) {
			if (panelListener != null)
				panelListener.onAction(0);
			return;
		}
		if (mode == 1 || btnPanel == null)
			return;
		btnPanel.setVisibility(View.VISIBLE);
		btnPanel.setAlpha(0f);
		btnPanel.animate().alpha(1f).setDuration(200).start();
		if (bgImage != null)
			bgImage.setVisibility(View.VISIBLE);
		expanded = true;
	}

	public void collapse() {
		if (btnPanel != null)
			btnPanel.setVisibility(View.GONE);
		if (bgImage != null && mode != 1)
			bgImage.setVisibility(View.GONE);
		expanded = false;
	}

	/**
	 * Brings the floating button back.
	 */
	public void show() {
		if (shown || btnShowImage == null)
			return;
		shown = true;
		btnShowImage.animate().translationY(0).setDuration(200).start();
		if (bgImage != null)
			bgImage.animate().translationY(0).setDuration(200).start();
	}

	/**
	 * Moves the floating button below the bottom edge.
	 */
	public void hide() {
		if (!shown || btnShowImage == null)
			return;
		shown = false;
		float distance = context.getResources().getDisplayMetrics().heightPixels - btnShowImage.getTop();
		btnShowImage.animate().translationY(distance).setDuration(200).start();
		if (bgImage != null)
			bgImage.animate().translationY(distance).setDuration(200).start();
	}

	public void onScrollStarted() {
		if (expanded)
			collapse();
		hide();
	}

	public void onScrollStopped() {
		show();
	}
}
