/*
 * Lets the user edit one of three colours of the TextReader activity (text, title or background)
 * through a colour view and three decimal R, G, B fields, applying each change to that reader at
 * once. The launching intent supplies the starting colours, a flag and a filter colour for the
 * radio buttons. Changes from the colour view go through onColorChanged into the fields and into
 * applyColor. Field edits are clamped by text watchers and posted to updateHandler, which rebuilds
 * the colour. The radio group picks which stored colour is being edited, and the buttons and back
 * key finish with result codes 20, 21 or 22.
 */
package com.fenneLin.activityComm;

import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoSkinButton;
import com.fenneLin.views.ColorChangeListener;
import com.fenneLin.views.SkinRadioButton;
import com.fenneLin.views.UniversalColorView;
import com.person.reader.R;

public class ColorPicker extends BaseActivity
implements View.OnClickListener,View.OnTouchListener,ColorChangeListener{

	/**
	 * The three colours being edited, as opaque ARGB ints, taken from entries 0, 1 and 2 of the
	 * intent's array.
	 */
	private int textColor,backgroundColor,titleColor;
	/**
	 * This is false when entry 3 of the intent array is 1. In that case applyColor pushes the
	 * background colour to the reader even when it equals the stored value.
	 */
	private boolean hasBackgroundColor;
	
	private UniversalColorView colorView;
	private EditText redEdit, greenEdit, blueEdit;
	private RadioGroup typeGroup;
	/**
	 * Held false while showColorInFields writes the fields and true otherwise. The watchers use it
	 * to tell program writes (message 0) from user typing (message 1).
	 */
	private boolean updatingText;
	
	/**
	 * Message 1 comes from user typing, so the colour view is moved to match. Message 0 comes from
	 * fields filled from the view or from a radio change, so the view is not set back to the
	 * colour it already shows.
	 */
	private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	if (msg.what == 1)
        		updateColorFromFields (true);
        	else
        		updateColorFromFields(false);
        }
    };
    
    private void updateColorFromFields(boolean bUpdateColorView)
    {
    	// The watchers keep each field within 0..255 and replace empty text with "0" before a
    	// message is sent.
    	int r = Integer.parseInt(redEdit.getText().toString());
    	int g = Integer.parseInt(greenEdit.getText().toString());
    	int b = Integer.parseInt(blueEdit.getText().toString());
    	
    	// For example, r=255, g=128 and b=0 give 0xFFFF8000, with alpha forced to fully opaque.
    	int color = (255<<24)|(r<<16)|(g<<8)|b;
    	applyColor(color);
    	if (bUpdateColorView)
    		colorView.setColor(color);
    }
    
    private void applyColor(int c)
    {
    	// The checked radio picks the target: setColor2 index 0 for text, 2 for title, 1 for
    	// background. The last branch covers radio1 and any other id. A colour equal to the stored
    	// one is not pushed again, except for the background when hasBackgroundColor is false.
    	if(typeGroup.getCheckedRadioButtonId() == R.id.textcolor_radio){
			if(textColor != c){
				 textColor = c;
				 ((TextReader)ActivityNavigator.getInstance().findActivity(TextReader.class)).setColor2(0,c);
			}
		}else if(typeGroup.getCheckedRadioButtonId() == R.id.titlecolor_radio){
			if(titleColor != c){
				titleColor = c;
				 ((TextReader)ActivityNavigator.getInstance().findActivity(TextReader.class)).setColor2(2,c);
			}
		}else{
			if((backgroundColor != c) || !hasBackgroundColor){
			 backgroundColor = c;
			 ((TextReader)ActivityNavigator.getInstance().findActivity(TextReader.class)).setColor2(1,c);
			}
		}
    }
    
    private void showColorInFields(int color)
    {
    	int r, g, b;
		// Alpha is dropped. For example, 0xFF336699 gives r=51, g=102 and b=153.
		r = (color >> 16) & 255;
		g = (color >> 8) & 255;
		b = color & 255;
    	// Each setText below fires its watcher, which sees false and posts message 0. Restoring
    	// true afterwards makes later user edits post message 1.
    	updatingText = false;
    	redEdit.setText(String.valueOf(r));
    	greenEdit.setText(String.valueOf(g));
    	blueEdit.setText(String.valueOf(b));
    	updatingText = true;
    }
    
    @Override
    public void onColorChanged(int c)
    {
    	// The fields are written before applyColor runs. The message 0 posted by those writes
    	// later calls applyColor with the same colour, and the equality checks there absorb it.
    	showColorInFields(c);
    	applyColor(c);
    	
    }
    @Override
       public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.colorpicker);
           findViewById(R.id.root_rl).setBackgroundResource(R.drawable.toast_bg);
           Bundle bun = this.getIntent().getExtras();
           // The intent must carry an int array of at least five entries under this key: text,
           // background and title colour, the flag and the radio filter colour.
           int[] colors = bun.getIntArray("default_intent_key");
           textColor = colors[0];
           backgroundColor = colors[1];
           titleColor = colors[2];
           hasBackgroundColor = colors[3]!=1;
           BitmapDrawable drawable = (BitmapDrawable) ThemeManager.getDrawable(R.drawable.dashline, new int[]{0});
		   drawable.setTileModeX(Shader.TileMode.REPEAT);
		   findViewById(R.id.dividerline).setBackgroundDrawable(drawable);
		   int checkedFilterColor = colors[4];
           
           AutoSkinButton applyBtn = ((AutoSkinButton)findViewById(R.id.applyBtn));
           applyBtn.setSkinColor(false,0xffa0a0a0);
           applyBtn.setOnClickListener(this);
           AutoSkinButton cancelBtn = ((AutoSkinButton)findViewById(R.id.cancelBtn));
           cancelBtn.setSkinColor(false,0xffa0a0a0);
           cancelBtn.setOnClickListener(this);
           AutoSkinButton readbgBtn = ((AutoSkinButton)findViewById(R.id.readbgBtn));
           readbgBtn.setSkinColor(false,0xffa0a0a0);
           readbgBtn.setCornerRadius(DisplayUtils. dip2px(6.0F));
           readbgBtn.setOnClickListener(this);
		   
		   redEdit = (EditText)findViewById(R.id.colorEditText_R);
		   redEdit.setOnTouchListener(this);
		   greenEdit = (EditText)findViewById(R.id.colorEditText_G);
		   greenEdit.setOnTouchListener(this);
		   blueEdit = (EditText)findViewById(R.id.colorEditText_B);
		   blueEdit.setOnTouchListener(this);
		   typeGroup = (RadioGroup)findViewById(R.id.colortype_rg);
		   
		   colorView = (UniversalColorView) findViewById(R.id.colorview);
		   DisplayMetrics mDisplayMetrics = ScreenUtils.getDisplayMetrics();
           if(mDisplayMetrics.widthPixels>mDisplayMetrics.heightPixels)
           	colorView.setFixedSize(DisplayUtils. dip2px(80.0F),0);//竖排调色板需要固定长宽
    	   
    	   // The view and fields start on the text colour. The watchers are not attached yet, so
    	   // this first fill posts no messages and leaves updatingText true.
    	   colorView.setup(this, textColor);
    	   showColorInFields(textColor);
           ((SkinRadioButton)typeGroup.findViewById(R.id.titlecolor_radio)).setCheckedFilterColor(checkedFilterColor);
           ((SkinRadioButton)typeGroup.findViewById(R.id.textcolor_radio)).setCheckedFilterColor(checkedFilterColor);
           ((SkinRadioButton)typeGroup.findViewById(R.id.radio1)).setCheckedFilterColor(checkedFilterColor);
           // Out-of-range input is rewritten, which re-enters this watcher with a valid value. For
           // example, typing "300" becomes "255", and that nested call then posts the message.
           // Empty text becomes "0".
           redEdit.addTextChangedListener(new TextWatcher(){

    			@Override
    			public void afterTextChanged(Editable text) {
    				if(text!=null && text.toString().length()>0)
    				{
    					int i = Integer.parseInt(text.toString());
    					if (i<0)
    						redEdit.setText("0");
    					else if (i>255)
    						redEdit.setText("255");
    					else
    					{
    						if (updatingText)
    						{
    							// Dropping any pending message of the same kind before sending
    							// merges bursts. For example, the three field writes from one
    							// showColorInFields leave a single pending message 0.
    							updateHandler.removeMessages( 1);
    							updateHandler.sendEmptyMessage(1);
    						}
    						else
    						{
    							updateHandler.removeMessages(0);
    							updateHandler.sendEmptyMessage(0);
    						}
    					}
    				}
    				else
    				{
   						redEdit.setText("0");
    				}
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start,
    					int count, int after) {
    				
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start,
    					int before, int count) {
    			}
        	   
           });
           // Same clamping and messaging as the red field.
           greenEdit.addTextChangedListener(new TextWatcher(){

   			@Override
   			public void afterTextChanged(Editable text) {
   				if(text!=null && text.toString().length()>0)
   				{
   					int i = Integer.parseInt(text.toString());
   					if (i<0)
   						greenEdit.setText("0");
   					else if (i>255)
   						greenEdit.setText("255");
   					else
   					{
   						if (updatingText)
						{
							updateHandler.removeMessages( 1);
							updateHandler.sendEmptyMessage( 1);
						}
						else
						{
							updateHandler.removeMessages(0);
							updateHandler.sendEmptyMessage(0);
						}
   					}
   				}
   				else
   				{
  						greenEdit.setText("0");
   				}
   			}

   			@Override
   			public void beforeTextChanged(CharSequence s, int start,
   					int count, int after) {
   				
   			}

   			@Override
   			public void onTextChanged(CharSequence s, int start,
   					int before, int count) {
   			}
       	   
          });
           // Same clamping and messaging as the red field.
           blueEdit.addTextChangedListener(new TextWatcher(){

      			@Override
      			public void afterTextChanged(Editable text) {
      				if(text!=null && text.toString().length()>0)
      				{
      					int i = Integer.parseInt(text.toString());
      					if (i<0)
      						blueEdit.setText("0");
      					else if (i>255)
      						blueEdit.setText("255");
      					else
      					{
      						if (updatingText)
      						{
      							updateHandler.removeMessages( 1);
      							updateHandler.sendEmptyMessage(1);
      						}
      						else
      						{
      							updateHandler.removeMessages(0);
    							updateHandler.sendEmptyMessage(0);
      						}
      					}
      				}
      				else
      				{
     						blueEdit.setText("0");
      				}
      			}

      			@Override
      			public void beforeTextChanged(CharSequence s, int start,
      					int count, int after) {
      				
      			}

      			@Override
      			public void onTextChanged(CharSequence s, int start,
      					int before, int count) {
      			}
          	   
             });
           typeGroup.requestFocus();
           // Switching the target loads that target's stored colour into the view and the fields.
           // The field writes post message 0, which re-applies the same colour and is filtered out
           // by applyColor's equality checks.
           typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.textcolor_radio){
					colorView.setColor(textColor);
					showColorInFields(textColor);
				}else if(checkedId == R.id.titlecolor_radio){
					colorView.setColor(titleColor);
					showColorInFields(titleColor);
				}else{
					colorView.setColor(backgroundColor);
					showColorInFields(backgroundColor);
				}
			}
        	   
           });
       }
    @Override
    public void onConfigurationChanged(Configuration newConfig)  
    {  
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the picker, returning whatever result was last set, or
        // RESULT_CANCELED if none was.
        this.finish();
    } 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int result = keyCode;
		if (result == KeyEvent.KEYCODE_BACK) {
			// The back key reports 21, the same code as the cancel button.
			setResult(21);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void applyWindowFlag(boolean hasFullFlag) 
    {
        // Fullscreen is applied with true whatever hasFullFlag holds.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();   
     	DisplayUtils. applyFullscreen(layoutParams, true);
     	getWindow().setAttributes(layoutParams);
    }

	@Override
	public void onClick(View v) {
		// A click on any other view that uses this listener just finishes, without setting a
		// result here.
		if (v.getId() == R.id.readbgBtn) {
			setResult(22);
		} else if (v.getId() == R.id.applyBtn) {
			setResult(20);
		} else if (v.getId() == R.id.cancelBtn) {
			setResult(21);
		}
		finish();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity without being handled by a view.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only for the three fields, which consumes the touch so the field's own
		// handling does not run. Instead the field is focused, all its text is selected so typing
		// replaces the value, and the soft keyboard is requested.
		boolean b = false;
		if(v == redEdit){
			b = true;
			redEdit.requestFocus();
     		redEdit.selectAll();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(redEdit, 0);
		}else if(v == greenEdit){
			b = true;
			greenEdit.requestFocus();
     		greenEdit.selectAll();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(greenEdit, 0);
		}else if(v == blueEdit){
			b = true;
			blueEdit.requestFocus();
     		blueEdit.selectAll();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(blueEdit, 0);
		}
		return b;
	}
}
