package com.fenneLin.book;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A UMD book: its kind (text or cartoon), title, author, the chapters of a text book and the
 * blocks that hold the text (zlib streams of UTF-16LE) or the pictures. The file is the magic
 * 89 9B 9A DE, then '#' records (id, flag, length, data) and '$' blocks (check, length, data);
 * the first '$' block after a '#' record belongs to it, the blocks after that hold the text.
 */
public class UmdFile {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CARTOON = 2;

	private static final int ID_TYPE = 0x01;
	private static final int ID_TITLE = 0x02;
	private static final int ID_AUTHOR = 0x03;
	private static final int ID_COVER = 0x82;
	private static final int ID_CHAPTER_OFFSETS = 0x83;
	private static final int ID_CHAPTER_TITLES = 0x84;

	public int type;
	public String title = "";
	public String author = "";
	/** Byte offsets of the chapters in the UTF-16LE text. */
	public int[] chapterOffsets = new int[0];
	public List<String> chapterTitles = new ArrayList<String>();

	private final String path;
	/** {file offset, length, id of the '#' record it belongs to or 0} of each '$' block. */
	private final List<long[]> blocks = new ArrayList<long[]>();

	private UmdFile(String path) {
		this.path = path;
	}

	/**
	 * Reads the records of the file; with headerOnly it stops once the kind is known.
	 */
	public static UmdFile open(String path, boolean headerOnly) throws IOException {
		UmdFile umd = new UmdFile(path);
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			if (readIntLE(raf) != 0xDE9A9B89)
				throw new IOException("not a UMD file");
			long length = raf.length();
			int lastId = 0;
			while (raf.getFilePointer() < length) {
				int tag = raf.read();
				if (tag == '#') {
					int id = readShortLE(raf);
					raf.read();
					int size = raf.read() - 5;
					if (size < 0)
						break;
					byte[] data = new byte[size];
					raf.readFully(data);
					lastId = id;
					if (id == ID_TYPE) {
						umd.type = data.length > 0 ? data[0] & 0xff : 0;
						if (headerOnly)
							return umd;
					} else if (id == ID_TITLE) {
						umd.title = new String(data, "UTF-16LE");
					} else if (id == ID_AUTHOR) {
						umd.author = new String(data, "UTF-16LE");
					}
				} else if (tag == '$') {
					readIntLE(raf);
					int size = readIntLE(raf) - 9;
					if (size < 0)
						break;
					long offset = raf.getFilePointer();
					umd.blocks.add(new long[]{offset, size, lastId});
					if (lastId == ID_CHAPTER_OFFSETS) {
						umd.chapterOffsets = new int[size / 4];
						for (int i = 0; i < umd.chapterOffsets.length; i++)
							umd.chapterOffsets[i] = readIntLE(raf);
					} else if (lastId == ID_CHAPTER_TITLES) {
						byte[] data = new byte[size];
						raf.readFully(data);
						int p = 0;
						while (p < data.length) {
							int n = data[p] & 0xff;
							if (p + 1 + n > data.length)
								break;
							umd.chapterTitles.add(new String(data, p + 1, n, "UTF-16LE"));
							p += 1 + n;
						}
					}
					raf.seek(offset + size);
					lastId = 0;
				} else {
					break;
				}
			}
			if (headerOnly && umd.type == 0)
				throw new IOException("UMD file without a kind");
		} finally {
			raf.close();
		}
		return umd;
	}

	/**
	 * The whole text of a text book, its paragraph separators made line breaks; a character of
	 * it is at half the byte offset of chapterOffsets.
	 */
	public String readText() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			byte[] buf = new byte[32 * 1024];
			for (long[] b : blocks) {
				if (b[2] == ID_CHAPTER_OFFSETS || b[2] == ID_CHAPTER_TITLES || b[2] == ID_COVER || b[1] < 2)
					continue;
				byte[] data = readBlock(raf, b);
				if (!isZlib(data))
					continue;
				Inflater inflater = new Inflater();
				inflater.setInput(data);
				try {
					while (!inflater.finished()) {
						int n = inflater.inflate(buf);
						if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
							break;
						out.write(buf, 0, n);
					}
				} catch (DataFormatException e) {
					throw new IOException(e);
				} finally {
					inflater.end();
				}
			}
		} finally {
			raf.close();
		}
		return new String(out.toByteArray(), "UTF-16LE").replace('\u2029', '\n');
	}

	/**
	 * The blocks of a cartoon that hold pictures (JPEG, PNG, GIF or BMP), in file order, without
	 * the cover.
	 */
	public List<long[]> getImageBlocks() throws IOException {
		List<long[]> images = new ArrayList<long[]>();
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			byte[] head = new byte[4];
			for (long[] b : blocks) {
				if (b[2] == ID_COVER || b[1] < 4)
					continue;
				raf.seek(b[0]);
				raf.readFully(head);
				if (isImage(head))
					images.add(b);
			}
		} finally {
			raf.close();
		}
		return images;
	}

	public byte[] readBlock(long[] block) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			return readBlock(raf, block);
		} finally {
			raf.close();
		}
	}

	private static byte[] readBlock(RandomAccessFile raf, long[] block) throws IOException {
		byte[] data = new byte[(int) block[1]];
		raf.seek(block[0]);
		raf.readFully(data);
		return data;
	}

	private static boolean isZlib(byte[] d) {
		return d.length >= 2 && (d[0] & 0x0f) == 8 && (((d[0] & 0xff) << 8) | (d[1] & 0xff)) % 31 == 0;
	}

	static boolean isImage(byte[] d) {
		int b0 = d[0] & 0xff, b1 = d[1] & 0xff, b2 = d[2] & 0xff, b3 = d[3] & 0xff;
		return (b0 == 0xff && b1 == 0xd8) || (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G')
				|| (b0 == 'G' && b1 == 'I' && b2 == 'F') || (b0 == 'B' && b1 == 'M');
	}

	private static int readIntLE(RandomAccessFile raf) throws IOException {
		int b0 = raf.read(), b1 = raf.read(), b2 = raf.read(), b3 = raf.read();
		if ((b0 | b1 | b2 | b3) < 0)
			throw new IOException("end of file");
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static int readShortLE(RandomAccessFile raf) throws IOException {
		int b0 = raf.read(), b1 = raf.read();
		if ((b0 | b1) < 0)
			throw new IOException("end of file");
		return b0 | (b1 << 8);
	}
}
