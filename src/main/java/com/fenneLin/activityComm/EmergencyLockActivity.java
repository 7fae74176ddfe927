/*
 * Shows a four-digit code entry screen whose behaviour depends on the integer mode read from the
 * launching intent. Mode 0 checks the stored code to clear a forgotten lock, mode 2 checks it
 * before changing it, and modes 3 and 4 set a new one. Keystrokes go into a hidden EditText whose
 * watcher caps the text at four characters and mirrors it into four digit boxes. The confirm
 * button runs checkPinCode, which compares or stores a digest in Config, may advance mode, and
 * returns a code kept in result. finishWithResult then reads result to decide whether to finish,
 * reopen LockSetting or go back to MainSlidingActivity.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.person.reader.R;

public class EmergencyLockActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Current step of the flow; checkPinCode moves it from 0 to 1 or from 2 to 3, so one screen
     * can first verify the old code and then accept a new one. A launch without the extra starts
     * in mode 6, which no branch in initViews names.
     */
    private int mode;
    /**
     * Stored digest of the code, read at start and read again in checkPinCode before every
     * comparison.
     */
    private String pinCode;
    private EditText codeEdit;
    private AutoNightTextView codeDigit1;
    private AutoNightTextView codeDigit2;
    private AutoNightTextView codeDigit3;
    private AutoNightTextView codeDigit4;
    private AutoNightTextView tipView;
    
    AlignedTextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * Last value returned by checkPinCode; it stays -1 until the confirm button passes a
     * four-character entry, so pressing back before then cancels.
     */
    private int result = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_lock_layout);
        Intent intent=getIntent();
        mode=intent.getIntExtra("default_intent_key", 6);
        pinCode=Config.GetString("syspref_pincode", "");
        leftButton=(ImageView)findViewById(R.id.toolbar_left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
        rightButton=(ImageView)findViewById(R.id.toolbar_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_ok, new int[0]));
        rightButton.setOnClickListener(this);
        codeEdit=(EditText)findViewById(R.id.code_et);
        codeDigit1=(AutoNightTextView)findViewById(R.id.code1_tv);
        codeDigit2=(AutoNightTextView)findViewById(R.id.code2_tv);
        codeDigit3=(AutoNightTextView)findViewById(R.id.code3_tv);
        codeDigit4=(AutoNightTextView)findViewById(R.id.code4_tv);
        tipView=(AutoNightTextView)findViewById(R.id.tip_tv);
        // The EditText receives the input but stays invisible (cursor hidden here, text made
        // transparent in initViews); the four digit views are what the user sees.
        codeEdit.addTextChangedListener(textWatcher);
        codeEdit.setCursorVisible(false);
        
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Keeps the entry at four characters: when the text grows past four, the character just
     * inserted is removed, and after every change the digit boxes are redrawn.
     */
    TextWatcher textWatcher = new TextWatcher() { 
        private int selectionStart;
        private int selectionEnd;
        private CharSequence previousText;
    	@Override  
        public void afterTextChanged(Editable s) { 
    		selectionStart = codeEdit.getSelectionStart();  
            selectionEnd = codeEdit.getSelectionEnd();
            // previousText is the sequence handed to beforeTextChanged; typing a fifth character
            // on a full entry makes this true.
            if(previousText.length()>4){
            	// Removes from just before the cursor up to the selection end, which is the
            	// character just inserted; typing 9 at the cursor in "12|34" gives "129|34" with
            	// the cursor at 3, so index 2 is removed and "1234" remains.
            	s.delete(selectionStart-1, selectionEnd);  
                // The delete runs this watcher again, which stores the cursor after the deletion
                // in selectionStart, so tempSelection lies within the four characters.
                int tempSelection = selectionStart;  
                // Writing the text back moves the cursor, so the position saved above is restored
                // on the next line.
                codeEdit.setText(s);  
                codeEdit.setSelection(tempSelection);
            }
            showCodeDigits(codeEdit.getText().toString());
            // Collapses any selection onto its end before the next keystroke.
            codeEdit.setSelection(codeEdit.getSelectionEnd());
    	}  
        
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
        	// Captured only for the length check in afterTextChanged.
        	previousText = s;
        }  
          
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        }  
    };
    
    @Override
    public void onBackPressed()
    {
    	// Back behaves like the toolbar back button: needManagerBack is true, so a last result of
    	// 0 returns to MainSlidingActivity.
    	finishWithResult(true);
    }
    
    // 返回值: -1 校验失败, 0 留在本页, 1/2 结束本页
    private int checkPinCode(EditText pinCodePw)
    {
        // Stays -1 unless a branch below sets it; each failure path also clears the field and
        // shows a message.
        int retCode = -1;
        String new1PinCode = pinCodePw.getText().toString();
        // The special code from OnlineParams is checked before the length and digit rules and does
        // not consult the stored code; it clears the user token, and in mode 2 it returns 1 at
        // once, so no new code is asked for.
        if(new1PinCode.equalsIgnoreCase(OnlineParams.iSuperPinCode))
        {
        	Config.PutString("syspref_usertoken_v4", "");//检测到超级解锁码时清除用户token
        	if(mode == 0) 
        	{
        		retCode = 2;
        		mode = 1;
        	}
        	else if(mode == 2)
        	{
        		retCode = 1;
        		mode = 3;
        	}
        	else
        	{
        		retCode = 0;
        	}
        }
        else if(pinCodePw.length()!=4)
        {
        	pinCodePw.setText("");
        	Toast.makeText(this, "请输入4位数字解锁码", Toast.LENGTH_SHORT).show();
        }
        else if(! new1PinCode.matches("\\d+"))
        {
        	pinCodePw.setText("");
        	Toast.makeText(this, "解锁码必须为数字", Toast.LENGTH_SHORT).show();
        }
        else if(mode == 2 || mode == 0 )
        {
        	// Re-reads the stored digest so a value written since onCreate is used; an empty value
        	// means no code was ever set, and -1 is returned at once.
        	pinCode = Config.GetString("syspref_pincode","");
        	if(pinCode.length()<=0)
        	{
        		pinCodePw.setText("");
        		Toast.makeText(this, "您之前未设置过紧急解锁码，请从系统清理数据或卸载重装", Toast.LENGTH_SHORT).show();
        		return retCode;
        	}
        	// The entry is passed through DisplayUtils.digest and must equal the stored string
        	// exactly.
        	if(pinCode.compareTo(DisplayUtils.digest(new1PinCode)) == 0) 
        	{
        		if(mode == 0) 
        		{
        			Config.PutString("syspref_usertoken_v4", "");//密码清空时清除用户token
        			retCode = 2;
        			mode = 1;
        		}
        		else if(mode == 2)
        		{
        			// Returning 0 keeps the screen open, and with mode now 3 the next confirm
        			// takes the store branch. Example: correct old code gives a cleared field and
        			// the new title; entering 5678 then stores its digest, returns 1 and finishes
        			// with RESULT_OK.
        			retCode = 0;
        			mode = 3;
        			Toast.makeText(this, "解锁成功，请重新设置新密码", Toast.LENGTH_SHORT).show();
        			pinCodePw.setText("");
        			titleView.setText("设置紧急解锁码");
        		}
        	}
        	else {
        		pinCodePw.setText("");
        		Toast.makeText(this, "紧急解锁码错误", Toast.LENGTH_SHORT).show();
        	}
        }
        else if(mode == 3 || mode == 4) {
        	// Overwrites any earlier code; only the digest is written to Config.
        	Config.PutString("syspref_pincode", DisplayUtils.digest(new1PinCode));
        	Toast.makeText(this, "紧急解锁码设置成功，请牢记", Toast.LENGTH_SHORT).show();
        	// The return value (1 for mode 3, 2 for mode 4) passes through finishWithResult in
        	// onClick, which opens LockSetting or sets the result and finishes.
        	retCode = mode != 3 ? 2 : 1;
        }
        else {
        	// Modes outside 0, 2, 3 and 4 accept any valid entry without checking or storing it,
        	// and keep the screen open.
        	retCode = 0;
        }
        
        return retCode;
    }
      
    /**
     * Gives box i character i of the text and the filled background, or blanks it with the empty
     * background; for "12" boxes one and two show 1 and 2, while three and four are blank.
     */
    private void showCodeDigits(CharSequence codeText) {
        for(int i=0;i<4;i++){
            if(i==0){
                if(codeText.length()>i){
                    codeDigit1.setText(String.valueOf(codeText.charAt(i)));
                    codeDigit1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg, new int[]{0}));
                }else {
                    codeDigit1.setText("");
                    codeDigit1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
                }
            }else if(i==1){
                if(codeText.length()>i){
                    codeDigit2.setText(String.valueOf(codeText.charAt(i)));
                    codeDigit2.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg, new int[]{0}));
                }else {
                    codeDigit2.setText("");
                    codeDigit2.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
                }
            }else if(i==2){
                if(codeText.length()>i){
                    codeDigit3.setText(String.valueOf(codeText.charAt(i)));
                    codeDigit3.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg, new int[]{0}));
                }else {
                    codeDigit3.setText("");
                    codeDigit3.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
                }
            }else if(i==3){
                if(codeText.length()>i){
                    codeDigit4.setText(String.valueOf(codeText.charAt(i)));
                    codeDigit4.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg, new int[]{0}));
                }else {
                    codeDigit4.setText("");
                    codeDigit4.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
                }
            }
            
        }
    }
    
    /**
     * Sets title and tip from mode; modes other than 0, 2, 3 and 4 keep the layout's own title. It
     * must run after onCreate has found the tip and digit views, since it styles them.
     */
    private  void initViews(){
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
        
        titleView=(AlignedTextView)findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);
        if(mode==4){
        	titleView.setText("设置紧急解锁码");
        	tipView.setText("紧急解锁码可以在你忘记手势密码的时候使用");
        }else if(mode==3){
        	titleView.setText("设置紧急解锁码");
            tipView.setText("紧急解锁码可以在你忘记手势密码的时候使用"); 
        }else if(mode==2){
            titleView.setText("修改紧急解锁码");
            tipView.setText("紧急解锁码可以在你忘记手势密码的时候使用");
        }else if(mode==0){
            titleView.setText("忘记密码");
            tipView.setText("紧急解锁将强行清除已有密码，解锁后请重新设置手势密码");
        }
        titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
        tipView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        codeDigit1.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        codeDigit2.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        codeDigit3.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        codeDigit4.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
        codeDigit1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
        codeDigit2.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
        codeDigit3.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
        codeDigit4.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.emergency_code_bg_none, new int[]{0}));
        
        // This runs after the mode branches, so every mode except 0 ends up with this tip text.
        if(mode!=0){
            tipView.setText("紧急解锁码可以在你忘记手势密码的时候使用");
        }
        // Hides the real input text so that only the digit boxes display it.
        codeEdit.setTextColor(Color.TRANSPARENT);
    }
    
    /**
     * Acts on the last checkPinCode result: 1 finishes with RESULT_OK; 2 reopens LockSetting with
     * key 2 when that is the previous screen, otherwise finishes with RESULT_OK; 0 returns to
     * MainSlidingActivity only when needManagerBack is true; -1 finishes with RESULT_CANCELED.
     */
    private void finishWithResult(boolean needManagerBack){
    	if(result==1) {
    		setResult(RESULT_OK);
            finish();
    	}else if(result==2){
    		if(ActivityNavigator.getInstance().getPreviousActivity() instanceof LockSetting){
    			Bundle bundle = new Bundle();
            	bundle.putInt("default_intent_key", 2);
            	ActivityNavigator.getInstance().startActivity(LockSetting.class, bundle);
            	finish();
        	}else{
        		setResult(RESULT_OK);
                finish();
        	}
        }
        else if (result==0){
        	// onClick never calls here with result 0, so this path is taken only by back presses
        	// after a step that returned 0.
        	if(needManagerBack) {
        		ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
            	this.finish();
        	}
        }
        else if (result==-1){
        	if(mode==0) {
    			setResult(RESULT_CANCELED);
                finish();
        	}else {
        		setResult(RESULT_CANCELED);
                finish();
        	}
        }
    }


	@Override
	public void onClick(View v) {
		if(v == rightButton){
			// Confirm does nothing until exactly four characters are entered; only results 1 and 2
			// finish here, while 0 and -1 leave the screen open for another attempt.
			if(codeEdit.length()==4){
			    result=checkPinCode(codeEdit);
			    if(result==1||result==2){
			        finishWithResult(false);
			    }
			}
		 }else if(v==leftButton){
	        finishWithResult(true);
	    }
	}

}
