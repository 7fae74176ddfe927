package com.fenneLin.adMgr;

/**
 * The ad source NativeAdUtil hands out. The app is built without an ad network, so it loads and
 * shows no ads: every call is the base class's no-op and no callback fires.
 */
public class DefaultNativeAdUtil extends NativeAdUtil {
}
