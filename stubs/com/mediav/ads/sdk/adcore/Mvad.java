/*
 * Stand-in for the ad SDK's entry point (com.mediav.ads.sdk), which is not served here and is not
 * rebuilt: the banner it returns shows no ad and calls no network, so the container stays empty.
 */
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import com.mediav.ads.sdk.interfaces.IMvBannerAd;

public class Mvad {

	public static IMvBannerAd showBanner(ViewGroup container, Activity activity, String adSlotId,
			boolean autoRefresh) {
		return new IMvBannerAd() {
			@Override
			public void showAds(Activity activity) {
			}
		};
	}
}
