/* Replacement for the youth banner library (1.4-style API): told the position of a tapped image. */
package com.youth.banner.listener;

public interface OnBannerListener {
	void OnBannerClick(int position);
}
