package com.fenneLin.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.EmojiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An AutoNightTextView for running text. The text set is laid out again from its parts whenever
 * it or an option changes: emphasised ranges, paragraph indents and spacing, a bullet drawable
 * before each paragraph, emoji images, and clickable links (web addresses and, when enabled,
 * book names in 《》) that are reported to the OnLinkClickListener.
 */
public class AlignedTextView extends AutoNightTextView {
	public static final int LINK_URL = 0;
	public static final int LINK_BOOK_NAME = 1;

	private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
	private static final Pattern BOOK_NAME_PATTERN = Pattern.compile("《([^《》]+)》");

	/**
	 * A link in the text; url holds the address or the book name.
	 */
	public static class LinkSpan extends ClickableSpan {
		public String url;
		public int type;
		public String text;
		private AlignedTextView owner;

		public LinkSpan(String url, int type, String text) {
			this.url = url;
			this.type = type;
			this.text = text;
		}

		@Override
		public void onClick(View widget) {
			if (owner != null && owner.linkListener != null)
				owner.linkListener.onLinkClick(this, owner.itemId, owner.itemType);
		}
	}

	public interface OnLinkClickListener {
		void onLinkClick(LinkSpan span, long itemId, int itemType);
	}

	private boolean ready = false;
	private CharSequence rawText;
	private List<int[]> emphasisRanges;
	private int emphasisTextColor;
	private int emphasisBgColor;
	private int bigCharColor;
	private boolean bigCharColorSet;
	private boolean prgInded;
	private boolean autoPrgInded;
	private boolean prgIndSpaceSkip;
	private int prgExtSpacing;
	private Drawable headListDrawable;
	private boolean supportEmoji;
	private boolean supportBookName;
	private boolean subString;
	private boolean subTitle;
	private boolean subTitleAlpha;
	private long itemId;
	private int itemType;
	private OnLinkClickListener linkListener;
	private boolean lineFoldable = false;
	private int foldedMaxLines = -1;

	public AlignedTextView(Context context) {
		super(context);
		init();
	}

	public AlignedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlignedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		emphasisRanges = new ArrayList<int[]>();
		emphasisTextColor = getCurrentTextColor();
		emphasisBgColor = 0;
		prgExtSpacing = DisplayUtils.dip2px(4);
		rawText = getText();
		ready = true;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!ready) {
			super.setText(text, type);
			return;
		}
		rawText = text;
		emphasisRanges.clear();
		super.setText(build(), BufferType.SPANNABLE);
	}

	private void rebuild() {
		if (ready)
			super.setText(build(), BufferType.SPANNABLE);
	}

	/**
	 * Alignment: 0 left with both edges justified, 1 right, 2 centred.
	 */
	public void setTextAlign(int align) {
		switch (align) {
		case 2:
			setGravity(Gravity.CENTER);
			setJustified(false);
			break;
		case 1:
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			setJustified(false);
			break;
		default:
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			setJustified(true);
			break;
		}
	}

	public void setAutoAligned(boolean aligned) {
		setJustified(aligned);
	}

	private void setJustified(boolean justified) {
		if (Build.VERSION.SDK_INT >= 26)
			setJustificationMode(justified ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
	}

	/**
	 * Extra space between lines, in px.
	 */
	public void setLineSpacing(float spacing) {
		setLineSpacing(spacing, 1.0f);
	}

	/**
	 * Extra space between characters, in px.
	 */
	public void setCharDistance(float distance) {
		float size = getTextSize();
		if (size > 0)
			setLetterSpacing(distance / size);
	}

	/**
	 * Whether punctuation may start a line; when not, lines are broken so that it stays with the
	 * character before it.
	 */
	public void setFrontPunctuationEnable(boolean enabled) {
		if (Build.VERSION.SDK_INT >= 23)
			setBreakStrategy(enabled ? Layout.BREAK_STRATEGY_SIMPLE : Layout.BREAK_STRATEGY_HIGH_QUALITY);
	}

	/**
	 * A drawable beside the text: 0 left, 1 top, 2 right, 3 bottom; null removes it.
	 */
	public void setDrawable(Drawable drawable, int position) {
		Drawable[] d = new Drawable[4];
		if (drawable != null && position >= 0 && position < 4)
			d[position] = drawable;
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
		if (drawable != null)
			setCompoundDrawablePadding(DisplayUtils.dip2px(4));
	}

	/**
	 * Typeface style of the text (0 normal, 1 bold, 2 italic, 3 both) and its alignment as in
	 * setTextAlign.
	 */
	public void setTextFormat(int format, int option) {
		setTypeface(Typeface.defaultFromStyle(format & Typeface.BOLD_ITALIC));
		setTextAlign(option);
	}

	/**
	 * Text given as a JSON object {"t": title, "st": subtitle} shows its title.
	 */
	public void setIsSubString(boolean enabled) {
		subString = enabled;
		rebuild();
	}

	/**
	 * The subtitle of a JSON text is shown after the title.
	 */
	public void enableSubTitle() {
		subTitle = true;
		rebuild();
	}

	/**
	 * The subtitle is drawn half transparent.
	 */
	public void setIsAlpha(boolean alpha) {
		subTitleAlpha = alpha;
		rebuild();
	}

	public void setEmphasisRange(int start, int end) {
		emphasisRanges.clear();
		emphasisRanges.add(new int[] { start, end });
		rebuild();
	}

	public void addEmphasisRange(int start, int end) {
		emphasisRanges.add(new int[] { start, end });
		rebuild();
	}

	public void setEmphasisTextColor(int color) {
		emphasisTextColor = color;
		rebuild();
	}

	public void setEmphasisBgColor(int color) {
		emphasisBgColor = color;
		rebuild();
	}

	/**
	 * Emphasises start..end in textColor on bgColor.
	 */
	public void setHighlightSpan(int start, int end, int textColor, int bgColor) {
		emphasisTextColor = textColor;
		emphasisBgColor = bgColor;
		setEmphasisRange(start, end);
	}

	/**
	 * Colour of the wide (CJK) characters; the others keep the text colour.
	 */
	public void setBigCharTextColor(int color) {
		bigCharColor = color;
		bigCharColorSet = true;
		rebuild();
	}

	/**
	 * Indents the first line of every paragraph by two characters.
	 */
	public void setPrgInded(boolean inded) {
		prgInded = inded;
		rebuild();
	}

	/**
	 * Indents paragraphs only when the text has more than one.
	 */
	public void setAutoPrgInded(boolean auto) {
		autoPrgInded = auto;
		rebuild();
	}

	/**
	 * Drops the spaces a paragraph starts with.
	 */
	public void setPrgIndSpaceSkip(boolean skip) {
		prgIndSpaceSkip = skip;
		rebuild();
	}

	/**
	 * Extra space after each paragraph but the last, in px.
	 */
	public void setPrgExtSpacing(int spacing) {
		prgExtSpacing = spacing;
		rebuild();
	}

	/**
	 * A drawable drawn before every paragraph, as in a list.
	 */
	public void setHeadListDrawable(Drawable drawable) {
		headListDrawable = drawable;
		rebuild();
	}

	public void setSupportEmoji(boolean support) {
		supportEmoji = support;
		rebuild();
	}

	public void setSupportBookName(boolean support) {
		supportBookName = support;
		rebuild();
	}

	/**
	 * The item the text belongs to, passed on with each link click.
	 */
	public void setTopicInfo(long id, int type) {
		itemId = id;
		itemType = type;
	}

	/**
	 * With folding, a tap shows all lines and the next one folds the text back to its maximum.
	 */
	public void setLineFoldable(boolean foldable) {
		lineFoldable = foldable;
	}

	private void toggleFold() {
		if (foldedMaxLines < 0) {
			foldedMaxLines = getMaxLines();
			setMaxLines(Integer.MAX_VALUE);
		} else {
			setMaxLines(foldedMaxLines);
			foldedMaxLines = -1;
		}
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		linkListener = listener;
	}

	private CharSequence build() {
		CharSequence text = rawText == null ? "" : rawText;
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (subString)
			appendJsonText(sb, text.toString());
		else
			sb.append(text);

		String s = sb.toString();
		int len = s.length();
		if (bigCharColorSet) {
			int i = 0;
			while (i < len) {
				if (!isWide(s.charAt(i))) {
					++i;
					continue;
				}
				int j = i;
				while (j < len && isWide(s.charAt(j)))
					++j;
				sb.setSpan(new ForegroundColorSpan(bigCharColor), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				i = j;
			}
		}

		for (int[] r : emphasisRanges) {
			int start = Math.max(0, Math.min(r[0], len));
			int end = Math.max(start, Math.min(r[1], len));
			if (end <= start)
				continue;
			sb.setSpan(new ForegroundColorSpan(emphasisTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (emphasisBgColor != 0)
				sb.setSpan(new BackgroundColorSpan(emphasisBgColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (prgIndSpaceSkip) {
			skipParagraphSpaces(sb);
			s = sb.toString();
		}

		Matcher m = URL_PATTERN.matcher(s);
		while (m.find())
			addLink(sb, new LinkSpan(m.group(), LINK_URL, m.group()), m.start(), m.end());
		if (supportBookName) {
			m = BOOK_NAME_PATTERN.matcher(s);
			while (m.find())
				addLink(sb, new LinkSpan(m.group(1), LINK_BOOK_NAME, m.group()), m.start(), m.end());
		}

		if (supportEmoji)
			addEmojis(sb, s);

		applyParagraphs(sb, s);
		return sb;
	}

	private void appendJsonText(SpannableStringBuilder sb, String text) {
		String t = text.trim();
		if (!t.startsWith("{")) {
			sb.append(text);
			return;
		}
		try {
			JSONObject json = new JSONObject(t);
			sb.append(json.optString("t"));
			String st = json.optString("st");
			if (subTitle && st.length() > 0) {
				sb.append("  ");
				int start = sb.length();
				sb.append(st);
				sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (subTitleAlpha)
					sb.setSpan(new ForegroundColorSpan((getCurrentTextColor() & 0x00ffffff) | 0x80000000), start,
							sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			sb.append(text);
		}
	}

	private static void skipParagraphSpaces(SpannableStringBuilder sb) {
		int i = 0;
		while (i < sb.length()) {
			int j = i;
			while (j < sb.length() && (sb.charAt(j) == ' ' || sb.charAt(j) == '\u3000' || sb.charAt(j) == '\t'))
				++j;
			if (j > i)
				sb.delete(i, j);
			int nl = sb.toString().indexOf('\n', i);
			if (nl < 0)
				break;
			i = nl + 1;
		}
	}

	private static boolean isWide(char c) {
		return c >= 0x2e80;
	}

	private void addLink(SpannableStringBuilder sb, LinkSpan span, int start, int end) {
		span.owner = this;
		sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void addEmojis(SpannableStringBuilder sb, String s) {
		addEmojiSpans(getContext(), sb, getTextSize());
	}

	/**
	 * Shows every emoji text in the string (as the emoji panel inserts it) as its picture, sized
	 * a little above the text.
	 */
	static void addEmojiSpans(Context context, Spannable sb, float textSize) {
		List<EmojiUtils.EmojiItem> emojis = EmojiUtils.getEmojiList();
		if (emojis == null)
			return;
		String s = sb.toString();
		Resources res = context.getResources();
		int size = (int) (textSize * 1.2f);
		for (EmojiUtils.EmojiItem item : emojis) {
			if (item.text == null || item.text.length() == 0 || item.drawableName == null)
				continue;
			int from = s.indexOf(item.text);
			if (from < 0)
				continue;
			int resId = res.getIdentifier(item.drawableName, "drawable", context.getPackageName());
			if (resId == 0)
				continue;
			while (from >= 0) {
				Drawable d = res.getDrawable(resId);
				d.setBounds(0, 0, size, size);
				sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), from, from + item.text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = s.indexOf(item.text, from + item.text.length());
			}
		}
	}

	private void applyParagraphs(SpannableStringBuilder sb, String s) {
		boolean multi = s.indexOf('\n') >= 0;
		boolean indent = prgInded || (autoPrgInded && multi);
		int indentPx = indent ? (int) (getTextSize() * 2) : 0;
		int start = 0;
		while (start <= s.length()) {
			int nl = s.indexOf('\n', start);
			int end = nl < 0 ? s.length() : nl + 1;
			if (end > start) {
				if (headListDrawable != null)
					sb.setSpan(new HeadDrawableSpan(headListDrawable, indentPx), start, end, Spanned.SPAN_PARAGRAPH);
				else if (indentPx > 0)
					sb.setSpan(new LeadingMarginSpan.Standard(indentPx, 0), start, end, Spanned.SPAN_PARAGRAPH);
				if (nl >= 0 && prgExtSpacing > 0)
					sb.setSpan(new ParagraphSpacingSpan(prgExtSpacing), start, end, Spanned.SPAN_PARAGRAPH);
			}
			if (nl < 0)
				break;
			start = nl + 1;
		}
	}

	/**
	 * Adds space below the last line of its paragraph.
	 */
	private static class ParagraphSpacingSpan implements LineHeightSpan {
		private final int spacing;

		ParagraphSpacingSpan(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
			int spanEnd = ((Spanned) text).getSpanEnd(this);
			if (end == spanEnd) {
				fm.descent += spacing;
				fm.bottom += spacing;
			}
		}
	}

	/**
	 * Draws a drawable in front of the first line of its paragraph.
	 */
	private static class HeadDrawableSpan implements LeadingMarginSpan {
		private final Drawable drawable;
		private final int extra;

		HeadDrawableSpan(Drawable drawable, int extra) {
			this.drawable = drawable;
			this.extra = extra;
		}

		private int width() {
			int w = drawable.getIntrinsicWidth();
			return w > 0 ? w : drawable.getBounds().width();
		}

		@Override
		public int getLeadingMargin(boolean first) {
			return width() + DisplayUtils.dip2px(6) + (first ? extra : 0);
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
				CharSequence text, int start, int end, boolean first, Layout layout) {
			if (((Spanned) text).getSpanStart(this) != start)
				return;
			int w = width();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
			Paint.FontMetricsInt fm = p.getFontMetricsInt();
			int centerY = baseline + (fm.ascent + fm.descent) / 2;
			int left = dir > 0 ? x : x - w;
			drawable.setBounds(left, centerY - h / 2, left + w, centerY - h / 2 + h);
			drawable.draw(c);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (text instanceof Spannable && layout != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
				int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
				if (links.length > 0 && x <= layout.getLineRight(line)) {
					if (action == MotionEvent.ACTION_UP)
						links[0].onClick(this);
					return true;
				}
			}
		}
		if (lineFoldable && event.getAction() == MotionEvent.ACTION_UP)
			toggleFold();
		return super.onTouchEvent(event);
	}
}
