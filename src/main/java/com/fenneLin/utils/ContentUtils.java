package com.fenneLin.utils;

import android.text.Html;

/** Text from HTML. */
public class ContentUtils {
	/** Tags removed, paragraphs and line breaks kept as new lines, entities decoded, trimmed. */
	public static String toPlainText(String html) {
		if (html == null)
			return "";
		String s = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		s = s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p\\s*>", "\n").replaceAll("(?i)<p[^>]*>", "");
		s = s.replaceAll("<[^>]+>", "");
		s = Html.fromHtml(s.replace("\n", "<br>")).toString();
		return s.replaceAll("[ \\t\\u00a0\\u3000]*\\n[ \\t\\u00a0\\u3000]*", "\n").replaceAll("\n{3,}", "\n\n").trim();
	}
}
