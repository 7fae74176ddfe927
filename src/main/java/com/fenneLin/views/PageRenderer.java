package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.fenneLin.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The page of the text reader: draws one page of lines on the reading background, the chapter
 * name above them and the progress and time below, and lays text out into such pages. Touches
 * are read by the subclasses (PageViewFactory picks the one for the platform) and reported as
 * page actions.
 */
public abstract class PageRenderer extends View {
	public static final int ACTION_BACK = -1;
	public static final int ACTION_MENU = 0;
	public static final int ACTION_FORWARD = 1;

	/** What the reader hears from its page. */
	public interface PageListener {
		/** ACTION_BACK, ACTION_MENU or ACTION_FORWARD. */
		void onPageAction(int action);

		void onPageSizeChanged(int width, int height);

		/** A pinch; a factor above 1 asks for bigger text. */
		void onPageScale(float factor);
	}

	protected PageListener listener;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();
	private ChapterInfo chapterInfo;
	private List<String> lines = new ArrayList<String>();
	private int backgroundColor = 0xfff5efdc;
	private Bitmap backgroundImage;
	private float lineSpacing = 1.5f;
	private boolean pageEdge;
	private final int sideMargin;
	private final int infoHeight;

	public PageRenderer(Context context) {
		super(context);
		sideMargin = DisplayUtils.dip2px(context, 16);
		infoHeight = DisplayUtils.dip2px(context, 28);
		infoPaint.setTextSize(DisplayUtils.dip2px(context, 12));
		textPaint.setTextSize(DisplayUtils.dip2px(context, 18));
		textPaint.setColor(0xff333333);
		infoPaint.setColor(0xff666666);
	}

	public void setPageListener(PageListener listener) {
		this.listener = listener;
	}

	public void setChapterInfo(ChapterInfo chapterInfo) {
		this.chapterInfo = chapterInfo;
		invalidate();
	}

	/** The text size in pixels and the line height as a multiple of it. */
	public void setTextStyle(float textSize, float lineSpacing) {
		textPaint.setTextSize(textSize);
		this.lineSpacing = lineSpacing;
		invalidate();
	}

	/** Text, chapter name and background colours; the background shows while no image is set. */
	public void setColors(int textColor, int titleColor, int backgroundColor) {
		textPaint.setColor(textColor);
		infoPaint.setColor(titleColor);
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	public void setBackgroundImage(Bitmap image) {
		this.backgroundImage = image;
		invalidate();
	}

	/** Draws the edges of the book's other pages at the right side. */
	public void setPageEdge(boolean on) {
		this.pageEdge = on;
		invalidate();
	}

	/** The lines of the page; they are also its content description, for screen readers. */
	public void setPage(List<String> lines) {
		this.lines = new ArrayList<String>(lines);
		setContentDescription(TextUtils.join("\n", lines));
		invalidate();
	}

	private float lineHeight() {
		return textPaint.getTextSize() * lineSpacing;
	}

	private int textTop() {
		return infoHeight;
	}

	public int getLinesPerPage() {
		int height = getHeight() - 2 * infoHeight;
		return Math.max(1, (int) (height / lineHeight()));
	}

	/**
	 * Lays text out from start into one page of lines (out gets them, starts where each begins in
	 * the text). Returns where the next page starts: after the last character shown, and after
	 * the line break that ends a paragraph on the page's last line.
	 */
	public int layoutPage(CharSequence text, int start, List<String> out, List<Integer> starts) {
		out.clear();
		starts.clear();
		int count = getLinesPerPage();
		int length = text.length();
		int pos = start;
		while (out.size() < count && pos < length) {
			int end = indexOf(text, '\n', pos);
			int lineEnd = end;
			while (lineEnd > pos && text.charAt(lineEnd - 1) == '\r')
				lineEnd--;
			starts.add(pos);
			if (pos == lineEnd) {
				out.add("");
				pos = Math.min(end + 1, length);
				continue;
			}
			int n = breakLine(text, pos, lineEnd);
			out.add(text.subSequence(pos, pos + n).toString().replace("\r", ""));
			pos += n;
			if (pos == lineEnd)
				pos = Math.min(end + 1, length);
		}
		return Math.min(pos, length);
	}

	/**
	 * Where the page that ends at end starts: as many whole lines back as a page holds, laid out
	 * from their paragraphs' starts as layoutPage lays them out, but not before min.
	 */
	public int layoutPageBackward(CharSequence text, int end, int min) {
		int need = getLinesPerPage();
		int pos = end;
		List<Integer> starts = new ArrayList<Integer>();
		while (need > 0 && pos > min) {
			int paraEnd = text.charAt(pos - 1) == '\n' ? pos - 1 : pos;
			int paraStart = Math.max(min, lastIndexOf(text, '\n', paraEnd - 1) + 1);
			while (paraEnd > paraStart && text.charAt(paraEnd - 1) == '\r')
				paraEnd--;
			starts.clear();
			if (paraStart == paraEnd) {
				starts.add(paraStart);
			} else {
				int p = paraStart;
				while (p < paraEnd) {
					starts.add(p);
					p += breakLine(text, p, paraEnd);
				}
			}
			int n = starts.size();
			if (n <= need) {
				need -= n;
				pos = paraStart;
			} else {
				pos = starts.get(n - need);
				need = 0;
			}
		}
		return pos;
	}

	/** How many characters from from (before to) fit on a line: at least one. */
	private int breakLine(CharSequence text, int from, int to) {
		float width = Math.max(1, getWidth() - 2 * sideMargin);
		int n = Math.min(textPaint.breakText(text, from, to, true, width, null), to - from);
		if (n <= 0)
			n = 1;
		if (from + n < to && isWordChar(text.charAt(from + n - 1)) && isWordChar(text.charAt(from + n))) {
			// do not cut a latin word when it can move to the next line whole
			for (int k = from + n - 1; k > from; k--) {
				if (text.charAt(k) == ' ') {
					return k - from + 1;
				}
			}
		}
		return n;
	}

	private static boolean isWordChar(char c) {
		return c < 0x80 && Character.isLetterOrDigit(c);
	}

	private static int indexOf(CharSequence text, char c, int from) {
		int length = text.length();
		for (int i = from; i < length; i++) {
			if (text.charAt(i) == c)
				return i;
		}
		return length;
	}

	private static int lastIndexOf(CharSequence text, char c, int from) {
		for (int i = from; i >= 0; i--) {
			if (text.charAt(i) == c)
				return i;
		}
		return -1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && w > 0 && h > 0)
			listener.onPageSizeChanged(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			bounds.set(0, 0, width, height);
			canvas.drawBitmap(backgroundImage, null, bounds, null);
		} else {
			canvas.drawColor(backgroundColor);
		}
		Paint.FontMetrics info = infoPaint.getFontMetrics();
		float infoBaseline = (infoHeight - (info.descent - info.ascent)) / 2 - info.ascent;
		if (chapterInfo != null) {
			String title = TextUtils.isEmpty(chapterInfo.chapterName) ? chapterInfo.bookName : chapterInfo.chapterName;
			if (title != null) {
				title = TextUtils.ellipsize(title, infoPaint, width - 2 * sideMargin, TextUtils.TruncateAt.END).toString();
				canvas.drawText(title, sideMargin, infoBaseline, infoPaint);
			}
			String percent = String.format(Locale.US, "%.1f%%", chapterInfo.progress * 100);
			canvas.drawText(percent, sideMargin, height - infoHeight + infoBaseline, infoPaint);
		}
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		canvas.drawText(time, width - sideMargin - infoPaint.measureText(time), height - infoHeight + infoBaseline, infoPaint);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = lineHeight();
		float baseline = textTop() + (lineHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, sideMargin, baseline, textPaint);
			baseline += lineHeight;
		}
		if (pageEdge) {
			int alpha = infoPaint.getAlpha();
			infoPaint.setAlpha(60);
			for (int i = 1; i <= 3; i++) {
				float x = width - i * 3;
				canvas.drawLine(x, infoHeight / 2, x, height - infoHeight / 2, infoPaint);
			}
			infoPaint.setAlpha(alpha);
		}
	}

	/** A tap: the left third goes back, the right third forward, the middle opens the menu. */
	protected void performTap(float x) {
		int width = getWidth();
		performAction(x < width / 3f ? ACTION_BACK : x > width * 2 / 3f ? ACTION_FORWARD : ACTION_MENU);
	}

	protected void performAction(int action) {
		if (listener != null)
			listener.onPageAction(action);
	}
}
