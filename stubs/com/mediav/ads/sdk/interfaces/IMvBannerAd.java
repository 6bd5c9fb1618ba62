/*
 * Stand-in for the ad SDK's banner (com.mediav.ads.sdk), which is not served here and is not
 * rebuilt: it shows no ad and calls no network.
 */
package com.mediav.ads.sdk.interfaces;

import android.app.Activity;

public interface IMvBannerAd {
	void showAds(Activity activity);
}
