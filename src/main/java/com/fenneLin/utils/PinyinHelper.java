package com.fenneLin.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese text to pinyin (through pinyin4j), for sorting and the A-Z index: the full spelling
 * and the initials. Other characters are kept as they are.
 */
public class PinyinHelper {

	public static class Options {
		/** Each syllable starts with a capital letter. */
		public boolean capitalize = true;
		/** Put between syllables of the full spelling. */
		public String separator = " ";
		/** Tones as numbers after each syllable. */
		public boolean withTone = false;
	}

	public static class Result {
		/** e.g. "xi you ji" */
		public String fullSpelling;
		/** e.g. "xyj" */
		public String simpleSpelling;
	}

	/** Shared options; callers may change them. */
	public static final Options defaultOptions = new Options();

	public static Result toPinyin(String text, Options options) {
		if (text == null)
			return null;
		if (options == null)
			options = defaultOptions;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(options.withTone ? HanyuPinyinToneType.WITH_TONE_NUMBER : HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder();
		StringBuilder simple = new StringBuilder();
		boolean lastWasPinyin = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] py = null;
			if (c >= 0x4e00 && c <= 0x9fa5) {
				try {
					py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length > 0 && py[0] != null && py[0].length() > 0) {
				String s = py[0];
				if (options.capitalize)
					s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
				if (full.length() > 0 && options.separator != null)
					full.append(options.separator);
				full.append(s);
				simple.append(s.charAt(0));
				lastWasPinyin = true;
			} else {
				if (lastWasPinyin && options.separator != null && !Character.isWhitespace(c))
					full.append(options.separator);
				full.append(c);
				simple.append(c);
				lastWasPinyin = false;
			}
		}
		Result r = new Result();
		r.fullSpelling = full.toString();
		r.simpleSpelling = simple.toString();
		return r;
	}
}
