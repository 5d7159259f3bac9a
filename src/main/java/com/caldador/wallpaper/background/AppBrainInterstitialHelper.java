/*
 * Interstitial helper named "appbrain" that reports no ad as available, loading or failed,
 * preloads nothing and returns false from show, with the default ad type.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;

public final class AppBrainInterstitialHelper extends InterstitialHelperBase {
	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	protected boolean isLoading() {
		return false;
	}

	@Override
	protected boolean isFailed() {
		return false;
	}

	@Override
	protected int getType() {
		return AdConstants.DEFAULT_TYPE;
	}

	@Override
	protected void preload() {

	}

	@Override
	public String getName() {
		return "appbrain";
	}

	@Override
	protected boolean show(Activity activity) {
		// Returns false without using the activity.
		return false;
	}
}
