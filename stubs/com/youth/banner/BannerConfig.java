/* Replacement for the youth banner library (1.4-style API): the style and gravity values that Banner reads. */
package com.youth.banner;

public class BannerConfig {
	/** Style: a row of dots, one per image, the current one filled. */
	public static final int CIRCLE_INDICATOR = 1;
	/** Indicator gravity: the dots sit at the bottom right; any other gravity centres them. */
	public static final int RIGHT = 7;
}
