/*
 * Interstitial helper whose availability, loading and failure checks all return false, whose
 * preload does nothing and whose show returns false, with the default ad type.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;

public final class NullInterstitialHelper extends InterstitialHelperBase {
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
	protected boolean show(Activity activity) {
		return false;
	}
}
