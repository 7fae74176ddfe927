/*
 * Turns an EPUB archive into plain chapter texts and the book's metadata. read first finds the
 * package file through META-INF/container.xml. It parses that file for metadata, the manifest (id
 * to archive path), the spine order and the NCX id, then collects the NCX labels keyed by document
 * path. Each spine document then becomes text through TextExtractor. Every href passes through
 * resolve, so paths from the manifest, the NCX and zip entry names compare equal as strings.
 */
package com.fenneLin.book;

import com.fenneLin.filetype.FileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import common.app.core.content.markup.parser.TextExtractor;

/**
 * The text of an EPUB book: one chapter per document of its spine (those with text), named by
 * the book's NCX table of contents where it names them, with the title, author and description
 * of its package file.
 */
public class EpubFile {
	public String title = "";
	public String author = "";
	public String intro = "";
	public List<String> chapterNames = new ArrayList<String>();
	public List<String> chapterTexts = new ArrayList<String>();

	/**
	 * Anchored at the start of the head, so a declaration after leading whitespace is not found
	 * and UTF-8 is used.
	 */
	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']");

	public static EpubFile read(String path) throws Exception {
		EpubFile book = new EpubFile();
		ZipFile zip = new ZipFile(path);
		try {
			String opfPath = null;
			XmlPullParser p = parser(readText(zip, "META-INF/container.xml"));
			// Only the first rootfile is used; the break stops at it.
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && "rootfile".equals(localName(p))) {
					opfPath = p.getAttributeValue(null, "full-path");
					break;
				}
			}
			if (opfPath == null)
				throw new Exception("no package file");
			// The package file's folder with its slash, e.g. "OEBPS/content.opf" gives "OEBPS/",
			// or "" at the root; manifest hrefs are relative to it.
			String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

			Map<String, String> hrefs = new HashMap<String, String>();
			List<String> spine = new ArrayList<String>();
			String tocId = null;
			p = parser(readText(zip, opfPath));
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG)
					continue;
				String name = localName(p);
				// The first title, creator and description win, through the length checks;
				// nextText moves the parser past the element's end tag.
				if ("title".equals(name) && book.title.length() == 0) {
					book.title = p.nextText().trim();
				} else if ("creator".equals(name) && book.author.length() == 0) {
					book.author = p.nextText().trim();
				} else if ("description".equals(name) && book.intro.length() == 0) {
					TextExtractor te = new TextExtractor();
					te.parse(p.nextText(), false);
					book.intro = te.getText().trim();
				} else if ("item".equals(name)) {
					// An item repeating an id replaces the earlier path.
					hrefs.put(p.getAttributeValue(null, "id"), resolve(base, p.getAttributeValue(null, "href")));
				} else if ("spine".equals(name)) {
					tocId = p.getAttributeValue(null, "toc");
				} else if ("itemref".equals(name)) {
					spine.add(p.getAttributeValue(null, "idref"));
				}
			}

			Map<String, String> labels = new HashMap<String, String>();
			String tocPath = tocId == null ? null : hrefs.get(tocId);
			// A toc id with no entry in the archive is skipped rather than thrown, so chapters
			// then take names from their text.
			if (tocPath != null && zip.getEntry(tocPath) != null)
				readNcx(readText(zip, tocPath), tocPath, labels);

			TextExtractor te = new TextExtractor();
			for (String id : spine) {
				String doc = hrefs.get(id);
				// Spine ids not in the manifest, or naming no archive entry, are skipped.
				if (doc == null || zip.getEntry(doc) == null)
					continue;
				te.parse(readText(zip, doc), true);
				String text = te.getText().trim();
				if (text.length() == 0)
					continue;
				String label = labels.get(doc);
				// Without an NCX label, the name is the first line of the trimmed text, e.g.
				// "Chapter One\nIt was" gives "Chapter One", cut to 20 characters.
				if (label == null) {
					int nl = text.indexOf('\n');
					label = nl > 0 ? text.substring(0, nl) : text;
					if (label.length() > 20)
						label = label.substring(0, 20);
				}
				book.chapterNames.add(label);
				book.chapterTexts.add(text);
			}
		} finally {
			zip.close();
		}
		return book;
	}

	/** Names of the documents in an NCX table of contents; the first name of a document wins. */
	private static void readNcx(String ncx, String ncxPath, Map<String, String> labels) throws Exception {
		// NCX src values are relative to the NCX file's own folder, not the package file's.
		String base = ncxPath.lastIndexOf('/') >= 0 ? ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1) : "";
		XmlPullParser p = parser(ncx);
		String label = null;
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG)
				continue;
			String name = localName(p);
			if ("navPoint".equals(name)) {
				// The label is reset at each navPoint, so only the first text element after it
				// names its content.
				label = null;
			} else if ("text".equals(name) && label == null) {
				label = p.nextText().trim();
			} else if ("content".equals(name) && label != null) {
				String src = p.getAttributeValue(null, "src");
				if (src != null) {
					// The fragment is dropped, so navPoints into one document share its path;
					// containsKey keeps the first.
					int hash = src.indexOf('#');
					String doc = resolve(base, hash >= 0 ? src.substring(0, hash) : src);
					if (!labels.containsKey(doc))
						labels.put(doc, label);
				}
			}
		}
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(xml));
		return p;
	}

	private static String localName(XmlPullParser p) {
		String name = p.getName();
		int colon = name.indexOf(':');
		// The namespace prefix is dropped, so "dc:title" matches "title".
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	/** A path inside the archive, from a (URL-encoded) href relative to base. */
	private static String resolve(String base, String href) {
		if (href == null)
			return null;
		try {
			// A literal '+' is escaped first so URLDecoder keeps it instead of making a space:
			// "a+b%20c.html" becomes "a+b c.html". On a decoding error the href is used as it was.
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		List<String> parts = new ArrayList<String>();
		// ".." removes the segment before it and "." and empty segments drop out: "OEBPS/" +
		// "../Images/x.png" gives "Images/x.png"; ".." at the root is ignored.
		for (String s : (base + href).split("/")) {
			if (s.equals("..")) {
				if (!parts.isEmpty())
					parts.remove(parts.size() - 1);
			} else if (s.length() > 0 && !s.equals(".")) {
				parts.add(s);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(s);
		}
		return sb.toString();
	}

	/** An entry's text in the encoding its XML declaration names, UTF-8 by default. */
	private static String readText(ZipFile zip, String name) throws Exception {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null)
			throw new Exception("missing " + name);
		byte[] data = FileUtils.readAll(zip.getInputStream(entry));
		// A UTF-8 byte order mark is skipped.
		int start = data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf ? 3 : 0;
		// ISO-8859-1 gives one character per byte, so the declaration in the first 100 bytes can
		// be read before the charset is known.
		String head = new String(data, start, Math.min(100, data.length - start), "ISO-8859-1");
		Matcher m = ENCODING.matcher(head);
		String charset = m.find() ? m.group(1) : "UTF-8";
		try {
			return new String(data, start, data.length - start, charset);
		} catch (Exception e) {
			return new String(data, start, data.length - start, "UTF-8");
		}
	}
}
