package com.fenneLin.utils;

import android.graphics.Bitmap;

/** A box blur run three times (close to a Gaussian blur) over a bitmap. */
public class BlurUtils {
	/** Blurs by radius pixels; with canReuse the given bitmap is changed, else a copy. */
	public static Bitmap blur(Bitmap source, int radius, boolean canReuse) {
		if (source == null || radius < 1)
			return source;
		Bitmap bm = canReuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		if (bm == null)
			return source;
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pix = new int[w * h];
		bm.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bm.setPixels(pix, 0, w, 0, 0, w, h);
		return bm;
	}

	/** One pass along rows (horizontal) or columns, from src into dst. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, rr = 0, g = 0, b = 0;
			int count = 0;
			for (int i = -r; i <= r; i++) {
				int k = Math.min(Math.max(i, 0), len - 1);
				int p = src[horizontal ? line * w + k : k * w + line];
				a += p >>> 24;
				rr += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				int idx = horizontal ? line * w + i : i * w + line;
				dst[idx] = (int) (a / count) << 24 | (int) (rr / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
				int outK = Math.min(Math.max(i - r, 0), len - 1);
				int inK = Math.min(Math.max(i + r + 1, 0), len - 1);
				int po = src[horizontal ? line * w + outK : outK * w + line];
				int pi = src[horizontal ? line * w + inK : inK * w + line];
				a += (pi >>> 24) - (po >>> 24);
				rr += ((pi >> 16) & 0xff) - ((po >> 16) & 0xff);
				g += ((pi >> 8) & 0xff) - ((po >> 8) & 0xff);
				b += (pi & 0xff) - (po & 0xff);
			}
		}
	}
}
