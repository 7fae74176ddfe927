package com.fenneLin.book;

import com.fenneLin.book.index.ChapterEntry;
import com.fenneLin.config.ConstantValues;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Indexes a book file for paging and reads its sections. Plain text is read as it is, its
 * encoding detected (a byte order mark, else UTF-16 by its zero bytes, else UTF-8 when the bytes
 * are valid UTF-8, else GBK, read as GB18030 which contains it) and its chapters found by their
 * headings ("第十二章 ...", "序章", "Chapter 3"). UMD text books and EPUB books are first turned
 * into a UTF-8 text file, with their own chapters. The index (sections, chapters, encoding) and
 * such text files are kept in the cache, so a book opened again loads at once. MOBI and AZW
 * books are not read.
 */
public class BookLoader {

	public interface LoadListener {
		void onLoadComplete();
	}

	public static final int ENCODE_AUTO = -1;
	public static final int ENCODE_GBK = 0;
	public static final int ENCODE_UTF8 = 1;
	public static final int ENCODE_UTF16LE = 2;
	public static final int ENCODE_UTF16BE = 3;

	private static final int SECTION_SIZE = ConstantValues.KDefaultReadSize;
	private static final int INDEX_VERSION = 1;
	private static final int SAMPLE_SIZE = 256 * 1024;
	private static final Pattern CHAPTER = Pattern.compile(
			"第[0-9０-９零〇一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]+([章节回卷集部篇幕]).*"
			+ "|(序章|序言|序|前言|楔子|引子|尾声|后记|番外|终章|完本感言)([\\s:：、·.].*)?"
			+ "|(chapter|Chapter|CHAPTER)\\s*[0-9IVXLCivxlc]+\\b.*");

	private final String path;
	private int encoding = ENCODE_AUTO;
	private File textFile;
	private Charset charset;
	private RandomAccessFile reader;
	private volatile boolean released = false;

	public BookLoader(String fullName) {
		this.path = fullName;
	}

	/** One of the ENCODE_ values; ENCODE_AUTO detects it. */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	/** Whether an index of this file as it is now is in the cache. */
	public boolean isIndexed() {
		return readIndex(null);
	}

	/**
	 * Loads the whole index at once. False when the file cannot be read.
	 */
	public boolean load(BookContent book) {
		if (readIndex(book))
			return true;
		try {
			if (!prepare(book))
				return false;
			if (book.chapters.isEmpty())
				book.chapters = findChapters(book);
			writeIndex(book);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the sections at once and finds the chapters in the background; book.chapters is set
	 * before the listener hears of it. False when the file cannot be read.
	 */
	public boolean load(final BookContent book, final LoadListener listener) {
		if (readIndex(book)) {
			listener.onLoadComplete();
			return true;
		}
		try {
			if (!prepare(book))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (!book.chapters.isEmpty()) {
			writeIndex(book);
			listener.onLoadComplete();
			return true;
		}
		new Thread("book-index") {
			@Override
			public void run() {
				List<ChapterEntry> chapters;
				boolean complete = true;
				try {
					chapters = findChapters(book);
				} catch (IOException e) {
					e.printStackTrace();
					chapters = new ArrayList<ChapterEntry>();
					complete = false;
				}
				if (released)
					return;
				book.chapters = chapters;
				if (complete)
					writeIndex(book);
				listener.onLoadComplete();
			}
		}.start();
		return true;
	}

	/** The text of a section, null when it cannot be read. */
	public synchronized String readPage(BookContent.PageEntry page) {
		try {
			if (reader == null)
				reader = new RandomAccessFile(textFile, "r");
			byte[] data = new byte[page.length];
			reader.seek(page.offset);
			reader.readFully(data);
			return new String(data, charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized void release() {
		released = true;
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
			reader = null;
		}
	}

	// ---------------------------------------------------------------- preparing the text

	/**
	 * Sets the text file and its charset and cuts it into sections; a converted book also gets
	 * its chapters here. False for a format that is not read.
	 */
	private boolean prepare(BookContent book) throws Exception {
		File src = new File(path);
		if (!src.isFile() || !src.canRead())
			return false;
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
		book.title = dot > 0 ? name.substring(0, dot) : name;
		List<String> names = null;
		List<String> texts = null;
		if (ext.equals("umd")) {
			UmdFile umd = UmdFile.open(path, false);
			if (umd.type != UmdFile.TYPE_TEXT)
				return false;
			String text = umd.readText();
			names = new ArrayList<String>();
			texts = new ArrayList<String>();
			int n = umd.chapterOffsets.length;
			for (int i = 0; i < n; i++) {
				int from = i == 0 ? 0 : Math.min(text.length(), umd.chapterOffsets[i] / 2);
				int to = i + 1 < n ? Math.min(text.length(), umd.chapterOffsets[i + 1] / 2) : text.length();
				names.add(i < umd.chapterTitles.size() ? umd.chapterTitles.get(i) : "第" + (i + 1) + "章");
				texts.add(text.substring(from, Math.max(from, to)));
			}
			if (n == 0) {
				names.add(umd.title);
				texts.add(text);
			}
			if (umd.title.length() > 0)
				book.title = umd.title;
			book.author = umd.author;
		} else if (ext.equals("epub")) {
			EpubFile epub = EpubFile.read(path);
			names = epub.chapterNames;
			texts = epub.chapterTexts;
			if (epub.title.length() > 0)
				book.title = epub.title;
			book.author = epub.author;
			book.intro = epub.intro;
		} else if (ext.equals("mobi") || ext.equals("azw") || ext.equals("azw3")) {
			return false;
		}

		book.pages = new ArrayList<BookContent.PageEntry>();
		book.chapters = new ArrayList<ChapterEntry>();
		if (texts != null) {
			if (texts.isEmpty())
				return false;
			textFile = new File(cacheDir(), key() + ".txt");
			charset = Charset.forName("UTF-8");
			long[] starts = writeText(textFile, texts);
			RandomAccessFile raf = new RandomAccessFile(textFile, "r");
			try {
				split(raf, 0, raf.length(), ENCODE_UTF8, book.pages);
				for (int i = 0; i < starts.length; i++) {
					ChapterEntry entry = entryAt(raf, book.pages, starts[i]);
					entry.name = names.get(i).trim();
					entry.level = 1;
					book.chapters.add(entry);
				}
			} finally {
				raf.close();
			}
		} else {
			textFile = src;
			RandomAccessFile raf = new RandomAccessFile(textFile, "r");
			try {
				int[] bom = new int[1];
				int enc = detectEncoding(raf, bom);
				charset = charsetOf(enc);
				split(raf, bom[0], raf.length(), enc, book.pages);
			} finally {
				raf.close();
			}
		}
		if (book.intro.length() == 0 && !book.pages.isEmpty()) {
			String first = readPage(book.pages.get(0));
			if (first != null) {
				first = first.trim();
				book.intro = first.length() > 200 ? first.substring(0, 200) : first;
			}
		}
		// an empty text file opens, with no sections
		return texts == null || !book.pages.isEmpty();
	}

	/** Writes the chapters' texts, each from a new line, as UTF-8; returns each one's first byte. */
	private static long[] writeText(File file, List<String> texts) throws IOException {
		long[] starts = new long[texts.size()];
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			long written = 0;
			for (int i = 0; i < texts.size(); i++) {
				starts[i] = written;
				String text = texts.get(i);
				if (!text.endsWith("\n"))
					text += "\n";
				byte[] data = text.getBytes("UTF-8");
				out.write(data);
				written += data.length;
			}
		} finally {
			out.close();
		}
		return starts;
	}

	/** The section and character of a byte of the text file (the byte starts a line). */
	private ChapterEntry entryAt(RandomAccessFile raf, List<BookContent.PageEntry> pages, long offset) throws IOException {
		int p = 0;
		while (p + 1 < pages.size() && pages.get(p + 1).offset <= offset)
			p++;
		BookContent.PageEntry page = pages.get(p);
		byte[] data = new byte[(int) (offset - page.offset)];
		raf.seek(page.offset);
		raf.readFully(data);
		ChapterEntry entry = new ChapterEntry();
		entry.pos = p;
		entry.offset = new String(data, charset).length();
		return entry;
	}

	private int detectEncoding(RandomAccessFile raf, int[] bom) throws IOException {
		long length = raf.length();
		byte[] head = new byte[(int) Math.min(SAMPLE_SIZE, length)];
		raf.seek(0);
		raf.readFully(head);
		int b0 = head.length > 0 ? head[0] & 0xff : -1;
		int b1 = head.length > 1 ? head[1] & 0xff : -1;
		int b2 = head.length > 2 ? head[2] & 0xff : -1;
		int found;
		if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
			found = ENCODE_UTF8;
			bom[0] = 3;
		} else if (b0 == 0xff && b1 == 0xfe) {
			found = ENCODE_UTF16LE;
			bom[0] = 2;
		} else if (b0 == 0xfe && b1 == 0xff) {
			found = ENCODE_UTF16BE;
			bom[0] = 2;
		} else {
			found = guessEncoding(raf, head, length);
		}
		if (encoding != ENCODE_AUTO && encoding != found) {
			// a forced encoding reads the mark as text unless it is that encoding's mark
			bom[0] = 0;
			return encoding;
		}
		return found;
	}

	private static int guessEncoding(RandomAccessFile raf, byte[] head, long length) throws IOException {
		int evenZeros = 0, oddZeros = 0;
		for (int i = 0; i < head.length; i++) {
			if (head[i] == 0) {
				if ((i & 1) == 0)
					evenZeros++;
				else
					oddZeros++;
			}
		}
		int n = head.length / 2;
		if (n > 0 && oddZeros > n / 4 && evenZeros < oddZeros / 8)
			return ENCODE_UTF16LE;
		if (n > 0 && evenZeros > n / 4 && oddZeros < evenZeros / 8)
			return ENCODE_UTF16BE;
		if (!isUtf8(head, 0, head.length < length))
			return ENCODE_GBK;
		if (length > head.length) {
			byte[] tail = new byte[(int) Math.min(64 * 1024, length - head.length)];
			raf.seek(length - tail.length);
			raf.readFully(tail);
			int from = 0;
			while (from < tail.length && from < 3 && (tail[from] & 0xc0) == 0x80)
				from++;
			if (!isUtf8(tail, from, false))
				return ENCODE_GBK;
		}
		return ENCODE_UTF8;
	}

	/** Whether the bytes are well-formed UTF-8; with cut a sequence may run past the end. */
	private static boolean isUtf8(byte[] b, int from, boolean cut) {
		int i = from;
		while (i < b.length) {
			int c = b[i] & 0xff;
			int more;
			if (c < 0x80)
				more = 0;
			else if (c >= 0xc2 && c <= 0xdf)
				more = 1;
			else if (c >= 0xe0 && c <= 0xef)
				more = 2;
			else if (c >= 0xf0 && c <= 0xf4)
				more = 3;
			else
				return false;
			for (int k = 1; k <= more; k++) {
				if (i + k >= b.length)
					return cut;
				if ((b[i + k] & 0xc0) != 0x80)
					return false;
			}
			i += more + 1;
		}
		return true;
	}

	private static Charset charsetOf(int enc) {
		switch (enc) {
		case ENCODE_UTF8:
			return Charset.forName("UTF-8");
		case ENCODE_UTF16LE:
			return Charset.forName("UTF-16LE");
		case ENCODE_UTF16BE:
			return Charset.forName("UTF-16BE");
		default:
			return Charset.isSupported("GB18030") ? Charset.forName("GB18030") : Charset.forName("GBK");
		}
	}

	/**
	 * Cuts [start, length) into sections of one to two SECTION_SIZEs, each after the first line
	 * break past SECTION_SIZE, or at a character boundary when there is none.
	 */
	private static void split(RandomAccessFile raf, long start, long length, int enc, List<BookContent.PageEntry> pages) throws IOException {
		byte[] buf = new byte[SECTION_SIZE * 2];
		long pos = start;
		while (pos < length) {
			int want = (int) Math.min(buf.length, length - pos);
			raf.seek(pos);
			raf.readFully(buf, 0, want);
			int cut = want < buf.length ? want : findCut(buf, want, enc);
			if (cut <= 0)
				cut = want;
			pages.add(new BookContent.PageEntry(pos, cut));
			pos += cut;
		}
	}

	private static int findCut(byte[] buf, int len, int enc) {
		if (enc == ENCODE_UTF16LE || enc == ENCODE_UTF16BE) {
			boolean le = enc == ENCODE_UTF16LE;
			for (int i = SECTION_SIZE; i + 1 < len; i += 2) {
				if (le ? buf[i] == '\n' && buf[i + 1] == 0 : buf[i] == 0 && buf[i + 1] == '\n')
					return i + 2;
			}
			int cut = len & ~1;
			int hi = le ? buf[cut - 1] & 0xff : buf[cut - 2] & 0xff;
			// keep a surrogate pair together
			return hi >= 0xd8 && hi <= 0xdb ? cut - 2 : cut;
		}
		for (int i = SECTION_SIZE; i < len; i++) {
			if (buf[i] == '\n')
				return i + 1;
		}
		if (enc == ENCODE_UTF8) {
			int c = len - 1;
			while (c > 0 && (buf[c] & 0xc0) == 0x80)
				c--;
			return c;
		}
		// GB18030: one byte below 0x80, four when the second byte is a digit, else two
		int i = 0, last = 0;
		while (i < len) {
			last = i;
			int b = buf[i] & 0xff;
			if (b < 0x80)
				i += 1;
			else if (i + 1 < len && (buf[i + 1] & 0xff) >= 0x30 && (buf[i + 1] & 0xff) <= 0x39)
				i += 4;
			else
				i += 2;
		}
		return i == len ? len : last;
	}

	/**
	 * The chapter headings of a plain text: short lines that read as headings. Text before the
	 * first heading gets a chapter of its own, named by the book.
	 */
	private List<ChapterEntry> findChapters(BookContent book) throws IOException {
		List<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
		RandomAccessFile raf = new RandomAccessFile(textFile, "r");
		boolean textBefore = false;
		try {
			for (int p = 0; p < book.pages.size() && !released; p++) {
				BookContent.PageEntry page = book.pages.get(p);
				byte[] data = new byte[page.length];
				raf.seek(page.offset);
				raf.readFully(data);
				String text = new String(data, charset);
				int ls = 0;
				while (ls < text.length()) {
					int le = text.indexOf('\n', ls);
					if (le < 0)
						le = text.length();
					String line = strip(text, ls, le);
					if (line.length() > 0) {
						Matcher m = line.length() <= 40 && line.indexOf('，') < 0 && line.indexOf('。') < 0 ? CHAPTER.matcher(line) : null;
						if (m != null && m.matches()) {
							ChapterEntry entry = new ChapterEntry();
							entry.pos = p;
							entry.offset = ls;
							entry.name = line;
							entry.level = m.group(1) != null && "卷集部篇".indexOf(m.group(1)) >= 0 ? 0 : 1;
							chapters.add(entry);
						} else if (chapters.isEmpty()) {
							textBefore = true;
						}
					}
					ls = le + 1;
				}
			}
		} finally {
			raf.close();
		}
		if (chapters.isEmpty() || textBefore) {
			ChapterEntry entry = new ChapterEntry();
			entry.name = book.title;
			entry.level = 1;
			chapters.add(0, entry);
		}
		return chapters;
	}

	/** The line without the spaces (also full-width) around it. */
	private static String strip(String text, int from, int to) {
		while (from < to && isSpace(text.charAt(from)))
			from++;
		while (to > from && isSpace(text.charAt(to - 1)))
			to--;
		return text.substring(from, to);
	}

	private static boolean isSpace(char c) {
		return c <= ' ' || c == '\u3000' || c == '\u00a0' || c == '\ufeff';
	}

	// ---------------------------------------------------------------- the index in the cache

	private static File cacheDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "bookindex");
		dir.mkdirs();
		return dir;
	}

	private String key() {
		return Integer.toHexString(path.hashCode());
	}

	private File indexFile() {
		return new File(cacheDir(), key() + ".idx");
	}

	/**
	 * Reads the cached index into book (only checks it with a null book). False when there is
	 * none for the file as it is now.
	 */
	private boolean readIndex(BookContent book) {
		File file = indexFile();
		if (!file.isFile())
			return false;
		File src = new File(path);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readInt() != INDEX_VERSION || !in.readUTF().equals(path) || in.readLong() != src.length()
					|| in.readLong() != src.lastModified() || in.readInt() != encoding)
				return false;
			File text = new File(in.readUTF());
			Charset cs = Charset.forName(in.readUTF());
			if (!text.isFile())
				return false;
			if (book == null)
				return true;
			book.title = in.readUTF();
			book.author = in.readUTF();
			book.intro = in.readUTF();
			int n = in.readInt();
			List<BookContent.PageEntry> pages = new ArrayList<BookContent.PageEntry>(n);
			for (int i = 0; i < n; i++)
				pages.add(new BookContent.PageEntry(in.readLong(), in.readInt()));
			n = in.readInt();
			List<ChapterEntry> chapters = new ArrayList<ChapterEntry>(n);
			for (int i = 0; i < n; i++) {
				ChapterEntry entry = new ChapterEntry();
				entry.pos = in.readInt();
				entry.offset = in.readInt();
				entry.level = in.readInt();
				entry.name = in.readUTF();
				chapters.add(entry);
			}
			book.pages = pages;
			book.chapters = chapters;
			textFile = text;
			charset = cs;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void writeIndex(BookContent book) {
		File src = new File(path);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile())));
			out.writeInt(INDEX_VERSION);
			out.writeUTF(path);
			out.writeLong(src.length());
			out.writeLong(src.lastModified());
			out.writeInt(encoding);
			out.writeUTF(textFile.getAbsolutePath());
			out.writeUTF(charset.name());
			out.writeUTF(book.title);
			out.writeUTF(book.author);
			out.writeUTF(book.intro.length() > 1000 ? book.intro.substring(0, 1000) : book.intro);
			out.writeInt(book.pages.size());
			for (BookContent.PageEntry page : book.pages) {
				out.writeLong(page.offset);
				out.writeInt(page.length);
			}
			out.writeInt(book.chapters.size());
			for (ChapterEntry entry : book.chapters) {
				out.writeInt(entry.pos);
				out.writeInt(entry.offset);
				out.writeInt(entry.level);
				out.writeUTF(entry.name == null ? "" : entry.name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
