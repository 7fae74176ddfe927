/*
 * Shows one full-screen guide image chosen by the "default_intent_key" extra. A tap records, for
 * some guides, that the tip was seen, and then closes with a scale-and-fade animation. Keys are
 * swallowed, so only a tap closes it.
 */
package com.fenneLin.activityComm;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

public class ReaderGuidance extends BaseActivity implements View.OnClickListener {
	private ImageView naviImage;
	private int guideIndex;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return true;
	}

	private void showGuideImage() {
		naviImage = (ImageView) findViewById(R.id.naviIv);
		naviImage.setOnClickListener(this);
		// Index 0 and 1 each have their own image and 2 and 3 share the third; any other index
		// leaves the image unset.
		if (guideIndex == 0)
			naviImage.setImageResource(R.drawable.newer_guide_1);
		else if (guideIndex == 1)
			naviImage.setImageResource(R.drawable.newer_guide_2);
		else if (guideIndex == 2 || guideIndex == 3)
			naviImage.setImageResource(R.drawable.newer_guide_3);
	}

	@Override
	public void onClick(View v) {
		// Only guides 0 and 2 store a flag; 1 and 3 close without recording anything.
		if (guideIndex == 0)
			Config.PutBoolean("reader_guidance_tip", true);
		else if (guideIndex == 2)
			Config.PutBoolean("tts_guidance_tip", true);
		finishWithAnimation(0, R.anim.activity_scale_alpha_out);
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reader_guide);
		guideIndex = getIntent().getIntExtra("default_intent_key", 0);
		Window w = this.getWindow();
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		// Follows the reader's full-screen setting so the guide covers the same area as the
		// reading view.
		DisplayUtils.applyFullscreen(lp, Config.ReaderSec.iFullScreen);
		DisplayUtils.setVirtualButtonFlag(lp);
		w.setAttributes(lp);
		showGuideImage();
	}
}
