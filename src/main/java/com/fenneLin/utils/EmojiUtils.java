package com.fenneLin.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoticons of the forum editor: a text code such as "[微笑]" and the drawable (emoji_01 ...
 * emoji_24) that stands for it in the text.
 */
public class EmojiUtils {

	public static class EmojiItem {
		public String text;
		public String drawableName;

		public EmojiItem(String text, String drawableName) {
			this.text = text;
			this.drawableName = drawableName;
		}
	}

	private static final String[] CODES = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
			"[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
			"[偷笑]", "[可爱]", "[白眼]", "[傲慢]" };

	private static List<EmojiItem> list;

	public static synchronized List<EmojiItem> getEmojiList() {
		if (list == null) {
			List<EmojiItem> l = new ArrayList<EmojiItem>(CODES.length);
			for (int i = 0; i < CODES.length; i++)
				l.add(new EmojiItem(CODES[i], String.format("emoji_%02d", i + 1)));
			list = Collections.unmodifiableList(l);
		}
		return list;
	}
}
