package com.MelvaVik;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdmob {

	// Loads an interstitial ad and shows it as soon as it has loaded.
	public static void LoadInt(Activity act) {
		// Final so the anonymous listener below can reach it.
		final InterstitialAd interstitial = new InterstitialAd(act);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Shown only from the load callback, so a failed load shows nothing.
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
