package com.fenneLin.voice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

/**
 * Voice input through the system speech recogniser. The caller's onActivityResult receives
 * the texts under RecognizerIntent.EXTRA_RESULTS, best first.
 */
public class VoiceInput {
	/** Starts recognition of Chinese speech; false when no recogniser is installed. */
	public static boolean startRecognition(Activity activity, int requestCode) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出您要搜索的内容");
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未找到语音识别程序", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
