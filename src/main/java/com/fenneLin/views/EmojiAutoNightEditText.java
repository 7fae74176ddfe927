package com.fenneLin.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenneLin.config.Config;

/**
 * An input box that shows emoji texts as their pictures and dims its text at night.
 */
public class EmojiAutoNightEditText extends EditText {

	private boolean mNightDimmed;

	public EmojiAutoNightEditText(Context context) {
		super(context);
	}

	public EmojiAutoNightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiAutoNightEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the text, with its emoji texts drawn as pictures, and puts the cursor at its end.
	 */
	public void setEmojiText(CharSequence text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		AlignedTextView.addEmojiSpans(getContext(), sb, getTextSize());
		setText(sb);
		setSelection(sb.length());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (Config.ReaderSec.iNightmode && !mNightDimmed) {
			setTextColor(AutoNightTextView.dimColor(getCurrentTextColor()));
			mNightDimmed = true;
		}
	}
}
