// Stand-in for the maker's own house-ads library, which can't be had here: it shows no ads.
package com.AndroidLibProject;

import android.app.Activity;

public class InterstitalHouseAds {

	public InterstitalHouseAds(Activity activity) {
	}

	public void EndActivity(Activity activity) {
	}
}
