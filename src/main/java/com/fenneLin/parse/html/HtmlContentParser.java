package com.fenneLin.parse.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the inner HTML of one element of a page. The path is a list of steps split by "/" or
 * ">", each "tag", "#id", ".class", "tag#id" or "tag.class"; each step is looked for inside the
 * element the step before found.
 */
public class HtmlContentParser {
	private CharSequence result = "";

	/** True when the path was found; the element's content is then in getResult. */
	public boolean parse(String html, String charset, String path) {
		result = "";
		if (html == null)
			return false;
		String scope = html;
		if (path != null) {
			for (String step : path.split("[/>]")) {
				step = step.trim();
				if (step.length() == 0)
					continue;
				scope = find(scope, step);
				if (scope == null)
					return false;
			}
		}
		result = scope;
		return scope.length() > 0;
	}

	public CharSequence getResult() {
		return result;
	}

	/** The inner HTML of the first element matching step, or null. */
	private static String find(String html, String step) {
		String tag = step, id = null, cls = null;
		int hash = step.indexOf('#');
		int dot = step.indexOf('.');
		if (hash >= 0) {
			tag = step.substring(0, hash);
			id = step.substring(hash + 1);
		} else if (dot >= 0) {
			tag = step.substring(0, dot);
			cls = step.substring(dot + 1);
		}
		String tagPat = tag.length() == 0 ? "[a-zA-Z][a-zA-Z0-9]*" : Pattern.quote(tag);
		Matcher m = Pattern.compile("<(" + tagPat + ")(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (m.find()) {
			String attrs = m.group(2) == null ? "" : m.group(2);
			if (id != null && !Pattern.compile("\\bid\\s*=\\s*[\"']?" + Pattern.quote(id) + "[\"'\\s>]", Pattern.CASE_INSENSITIVE).matcher(attrs + ">").find())
				continue;
			if (cls != null && !Pattern.compile("\\bclass\\s*=\\s*[\"'][^\"']*\\b" + Pattern.quote(cls) + "\\b", Pattern.CASE_INSENSITIVE).matcher(attrs).find())
				continue;
			return inner(html, m.group(1), m.end());
		}
		return null;
	}

	/** Content from start up to the close tag matching the element opened before start. */
	private static String inner(String html, String tag, int start) {
		Matcher m = Pattern.compile("<(/?)" + Pattern.quote(tag) + "(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE).matcher(html);
		int depth = 1;
		int pos = start;
		while (m.find(pos)) {
			if (m.group(1).length() == 0 && !m.group(0).endsWith("/>"))
				depth++;
			else if (m.group(1).length() > 0)
				depth--;
			if (depth == 0)
				return html.substring(start, m.start());
			pos = m.end();
		}
		return html.substring(start);
	}
}
