package com.fenneLin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.config.DataMeta;
import com.fenneLin.filetype.FileUtils;
import com.person.reader.R;

/**
 * The app theme (skin). ThemeColor holds the colours of the current theme, ThemeTint those of
 * the night theme; switching a theme rewrites the iValue of the shared entries, so views that
 * keep an entry read the new colour. A skin (a folder, or a zip package registered through
 * Config.AddAppTheme, named by its path) may bring a colors.properties (slot=#AARRGGBB) and PNG
 * files named after drawable resources.
 */
public class ThemeManager {
	public static final String NIGHT_THEME = "夜间模式";
	public static final String DEFAULT_THEME = "默认";
	public static final String KEY_THEME = "app_theme";
	public static final int SLOT_COUNT = 32;

	/** Day colours of the built-in theme, by slot. */
	private static final int[] DAY_COLORS = {
		0xffffffff, 0xfff2f2f2, 0xff333333, 0xff888888, 0xffee423a, 0xffffffff, 0xfff5f5f5, 0xffffffff,
		0xff888888, 0xffee423a, 0xff3f8bd8, 0xff666666, 0xffe5e5e5, 0xff34495e, 0xffff8a00, 0xff5aa15e,
		0xff3f8bd8, 0xffb779d6, 0xffff6f6f, 0xffffb400, 0xff999999, 0xffcccccc, 0xff444444, 0xff222222,
		0xff4fb3e8, 0xffee423a, 0xff3f8bd8, 0xffffc300, 0xff8bc34a, 0xff9e9e9e, 0xffbdbdbd, 0xff444444 };
	/** Colours of the night theme, by slot. */
	private static final int[] NIGHT_COLORS = {
		0xffa0a0a0, 0xff2c2c2c, 0xff9a9a9a, 0xff6a6a6a, 0xff8c3a36, 0xffb0b0b0, 0xff222222, 0xff9a9a9a,
		0xff3c3c3c, 0xff8c3a36, 0xff3b5e82, 0xff777777, 0xff333333, 0xff262626, 0xff8c5a20, 0xff4a6e4c,
		0xff3b5e82, 0xff6e5a7a, 0xff8c4c4c, 0xff8c7430, 0xff5c5c5c, 0xff4c4c4c, 0xff888888, 0xffaaaaaa,
		0xff3a6a85, 0xff8c3a36, 0xff3b5e82, 0xff8c7a30, 0xff5a7a3a, 0xff5e5e5e, 0xff4a4a4a, 0xff2a2a2a };

	private static ThemeManager instance;

	/** Colours of the current theme. */
	public final DataMeta.MWrapInt[] ThemeColor = new DataMeta.MWrapInt[SLOT_COUNT];
	/** Colours of the night theme. */
	public final DataMeta.MWrapInt[] ThemeTint = new DataMeta.MWrapInt[SLOT_COUNT];
	/** Dialog colours: item text, divider line, pressed/selected item. */
	public final int[] paletteColors = new int[3];
	/** The chosen day theme; kept while the night theme is on. */
	public String themeName = DEFAULT_THEME;
	private String currentName = DEFAULT_THEME;
	private File skinDir;

	public Animation topShowAnim, topDismissAnim, bottomShowAnim, bottomDismissAnim;

	public static int toolbarHeight, topBarHeight, itemHeight, coverWidth, coverHeight,
			coverBottomMargin, bottomPadding;
	/** Text colour on the theme's accent colour. */
	public static int accentColor = 0xffffffff;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float d = dm.density;
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		toolbarHeight = (int) (50 * d + 0.5f);
		topBarHeight = (int) (48 * d + 0.5f);
		bottomPadding = (int) (56 * d + 0.5f);
		coverBottomMargin = (int) (8 * d + 0.5f);
		coverWidth = (width - (int) (16 * d) * 4) / 3;
		coverHeight = coverWidth * 4 / 3;
		itemHeight = coverHeight + coverBottomMargin + (int) (40 * d + 0.5f);
	}

	private ThemeManager() {
		for (int i = 0; i < SLOT_COUNT; i++) {
			ThemeColor[i] = new DataMeta.MWrapInt();
			ThemeTint[i] = new DataMeta.MWrapInt();
			ThemeTint[i].iValue = NIGHT_COLORS[i];
		}
		topShowAnim = slide(-1f, 0f);
		topDismissAnim = slide(0f, -1f);
		bottomShowAnim = slide(1f, 0f);
		bottomDismissAnim = slide(0f, 1f);
		String saved = Config.GetString(KEY_THEME, DEFAULT_THEME);
		themeName = NIGHT_THEME.equals(saved) ? DEFAULT_THEME : saved;
		load(Config.ReaderSec.iNightmode ? NIGHT_THEME : themeName);
	}

	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(250);
		return a;
	}

	public static synchronized ThemeManager getInstance() {
		if (instance == null)
			instance = new ThemeManager();
		return instance;
	}

	/**
	 * Folder of a skin: a folder given by path, or the unpacked copy of a skin package (a zip
	 * file registered through Config.AddAppTheme); null for the built-in themes.
	 */
	static File getThemeDir(String name) {
		File f = new File(name);
		if (f.isDirectory())
			return f;
		if (!f.isFile())
			return null;
		File dir = new File(MyApplication.getInstance().getFilesDir(), "themes/" + DisplayUtils.digest(f.getAbsolutePath() + f.lastModified()));
		if (!dir.isDirectory()) {
			try {
				ZipUtil.unzip(f, dir);
			} catch (Exception e) {
				FileUtils.deleteDirectory(dir.getAbsolutePath());
				return null;
			}
		}
		return dir;
	}

	/** Fills the current colours from the named theme. */
	private void load(String name) {
		currentName = name;
		boolean night = NIGHT_THEME.equals(name);
		int[] base = night ? NIGHT_COLORS : DAY_COLORS;
		for (int i = 0; i < SLOT_COUNT; i++)
			ThemeColor[i].iValue = base[i];
		skinDir = null;
		if (!night && !DEFAULT_THEME.equals(name)) {
			File dir = getThemeDir(name);
			File colors = dir == null ? null : new File(dir, "colors.properties");
			if (colors != null && colors.exists()) {
				Properties p = new Properties();
				try {
					InputStream in = new FileInputStream(colors);
					try {
						p.load(in);
					} finally {
						in.close();
					}
					for (int i = 0; i < SLOT_COUNT; i++) {
						String v = p.getProperty(String.valueOf(i));
						if (v != null) {
							try {
								ThemeColor[i].iValue = Color.parseColor(v.trim());
							} catch (IllegalArgumentException e) {
							}
						}
					}
				} catch (Exception e) {
				}
			}
			skinDir = dir;
		}
		paletteColors[0] = night ? 0xff9a9a9a : 0xff333333;
		paletteColors[1] = night ? 0xff3c3c3c : 0xffe5e5e5;
		paletteColors[2] = night ? 0xff8c3a36 : ThemeColor[4].iValue;
	}

	public boolean isNightTheme() {
		return NIGHT_THEME.equals(currentName);
	}

	/**
	 * Makes the named theme current and, with save, stores it. The night theme also sets the
	 * reader night mode. Returns false when that theme is already current.
	 */
	public boolean switchTheme(String name, boolean save) {
		if (name == null || name.equals(currentName))
			return false;
		boolean night = NIGHT_THEME.equals(name);
		if (!night)
			themeName = name;
		load(name);
		Config.ReaderSec.iNightmode = night;
		if (save)
			Config.PutString(KEY_THEME, themeName);
		return true;
	}

	/** Reads the stored theme again, e.g. after the settings were restored. */
	public static void reloadTheme() {
		ThemeManager tm = getInstance();
		String saved = Config.GetString(KEY_THEME, DEFAULT_THEME);
		tm.themeName = NIGHT_THEME.equals(saved) ? DEFAULT_THEME : saved;
		tm.load(Config.ReaderSec.iNightmode || NIGHT_THEME.equals(saved) ? NIGHT_THEME : tm.themeName);
	}

	/**
	 * With the auto day/night setting on, switches to the night theme from 19:00 to 7:00 and to
	 * the day theme otherwise. Returns 1 for a switch to night, -1 for a switch to day, else 0.
	 */
	public static int autoSwitchDayNight() {
		if (!Config.GetBoolean(ConstantValues.AUTO_SWITCH_DAYNIGHT_KEY, false))
			return 0;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean night = hour >= 19 || hour < 7;
		ThemeManager tm = getInstance();
		if (night == tm.isNightTheme())
			return 0;
		tm.switchTheme(night ? NIGHT_THEME : tm.themeName, true);
		return night ? 1 : -1;
	}

	/**
	 * The drawable of a resource for the current theme: the skin's PNG of that name, or at night
	 * a resource named name_night, else the resource. opts[0] 1 gives an own mutable copy,
	 * opts[1] a tint colour (0 none), opts[2] a corner radius in dp for shape drawables. Id 0
	 * (no image, as the lists' unchecked rows hold) gives null.
	 */
	public static Drawable getDrawable(int resId, int... opts) {
		if (resId == 0)
			return null;
		Resources res = MyApplication.getInstance().getResources();
		ThemeManager tm = getInstance();
		Drawable d = null;
		String name = null;
		try {
			name = res.getResourceEntryName(resId);
		} catch (Resources.NotFoundException e) {
		}
		if (name != null && tm.skinDir != null) {
			File f = new File(tm.skinDir, name + ".png");
			if (f.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
				if (bm != null)
					d = new BitmapDrawable(res, bm);
			}
		}
		if (d == null && name != null && tm.isNightTheme()) {
			int nightId = res.getIdentifier(name + "_night", "drawable", MyApplication.getInstance().getPackageName());
			if (nightId != 0)
				d = res.getDrawable(nightId);
		}
		if (d == null)
			d = res.getDrawable(resId);
		if (d == null)
			return null;
		if (opts != null && opts.length > 0 && opts[0] == 1)
			d = d.getConstantState() != null ? d.getConstantState().newDrawable(res).mutate() : d.mutate();
		if (opts != null && opts.length > 1 && opts[1] != 0) {
			d = d.mutate();
			d.setColorFilter(opts[1], PorterDuff.Mode.SRC_IN);
		}
		if (opts != null && opts.length > 2 && opts[2] > 0 && d instanceof GradientDrawable) {
			d = d.mutate();
			((GradientDrawable) d).setCornerRadius(DisplayUtils.dip2px(opts[2]));
		}
		return d;
	}

	/** The resource's drawable, as an own copy drawn in one colour. */
	public static Drawable getTintedDrawable(int resId, int color) {
		return getTintedDrawable(getDrawable(resId, 1), color);
	}

	/** Draws the drawable in one colour; the drawable is mutated and returned. */
	public static Drawable getTintedDrawable(Drawable d, int color) {
		if (d == null)
			return null;
		d = d.mutate();
		d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return d;
	}

	/**
	 * A shape filled with color. args[0] (a colour) is laid over the fill, e.g. 0x14000000 for a
	 * pressed look; args[1] is the corner radius in px.
	 */
	public static GradientDrawable createShapeDrawable(int color, Object... args) {
		int fill = color;
		if (args != null && args.length > 0 && args[0] instanceof Number)
			fill = blend(color, ((Number) args[0]).intValue());
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(fill);
		if (args != null && args.length > 1 && args[1] instanceof Number)
			gd.setCornerRadius(((Number) args[1]).floatValue());
		return gd;
	}

	/** over drawn on top of base, by over's alpha. */
	static int blend(int base, int over) {
		int a = Color.alpha(over);
		if (a == 0)
			return base;
		int ba = Color.alpha(base);
		int outA = a + ba * (255 - a) / 255;
		if (outA == 0)
			return 0;
		int r = (Color.red(over) * a + Color.red(base) * ba * (255 - a) / 255) / outA;
		int g = (Color.green(over) * a + Color.green(base) * ba * (255 - a) / 255) / outA;
		int b = (Color.blue(over) * a + Color.blue(base) * ba * (255 - a) / 255) / outA;
		return Color.argb(outA, r, g, b);
	}

	/**
	 * A selector from {normal, selected, pressed}; entries may be null. A null normal entry
	 * leaves the view's normal state empty.
	 */
	public static Drawable createSelector(Drawable[] states) {
		StateListDrawable sld = new StateListDrawable();
		if (states.length > 2 && states[2] != null)
			sld.addState(new int[] { android.R.attr.state_pressed }, states[2]);
		if (states.length > 1 && states[1] != null) {
			sld.addState(new int[] { android.R.attr.state_selected }, states[1]);
			sld.addState(new int[] { android.R.attr.state_checked }, states[1]);
			sld.addState(new int[] { android.R.attr.state_focused }, states[1]);
			if (states.length == 2)
				sld.addState(new int[] { android.R.attr.state_pressed }, states[1]);
		}
		sld.addState(new int[0], states.length > 0 && states[0] != null ? states[0] : new ColorDrawable(Color.TRANSPARENT));
		return sld;
	}

	/** Page background colour of the current theme. */
	public static int getBackgroundColor() {
		return getInstance().ThemeColor[6].iValue;
	}

	/** Fill of name labels: the accent colour of the current theme. */
	public static int getLabelColor() {
		return getInstance().ThemeColor[4].iValue;
	}

	/** Background behind the pulled-down part of a list: the title bar's colour. */
	public static Drawable getBackViewDrawable() {
		return new ColorDrawable(getInstance().ThemeColor[4].iValue);
	}

	/** Fill colour of tag labels. */
	public int getTagBackgroundStyle() {
		return DisplayUtils.withAlpha(ThemeColor[10].iValue, 80);
	}

	public int getTagBgResId() {
		return R.drawable.bookstore_tag_bg;
	}

	/**
	 * The cover drawn for a book without a cover image: a plain block with no word on it (the
	 * shelf writes the book's name over it), at the shelf's cover size, which every place fits
	 * to its view. variant picks the colour (the shelf passes the book's file type, other screens
	 * a number of their own); size names the place (shelf grid, group cell, list row, ...).
	 */
	public static Drawable getDefaultCover(int variant, int size) {
		int[] bg = { 0xff4a6d94, 0xff94506e, 0xff52723c, 0xff8f5a2c, 0xff6a4fa0, 0xff2f7575 };
		int color = bg[(variant & 0x7fffffff) % bg.length];
		if (getInstance().isNightTheme())
			color = blend(color, 0x99000000);
		// one bitmap per colour: the share screens take the cover's bitmap
		Bitmap bitmap = sDefaultCovers.get(color);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(Math.max(1, coverWidth), Math.max(1, coverHeight), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			sDefaultCovers.put(color, bitmap);
		}
		return new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
	}

	private static final java.util.Map<Integer, Bitmap> sDefaultCovers = new java.util.HashMap<Integer, Bitmap>();
}
