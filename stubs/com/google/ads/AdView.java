/*
 * Stand-in for the old ad SDK's banner view, which is not rebuilt here. It is a plain empty View
 * that takes no room, so that screens can add it; loadAd fetches and shows nothing, and destroy
 * has nothing to release.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		// adSize and adUnitId go unused, unlike in the SDK.
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
