// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Carries no size here, unlike the SDK's 320x100 LARGE_BANNER.
	 */
	public static final AdSize LARGE_BANNER = new AdSize();
}
