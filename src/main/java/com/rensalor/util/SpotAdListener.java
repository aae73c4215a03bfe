/*
 * Receives interstitial ad events from the ad SDK. Only a successful show does any work: it writes
 * a formatted date under the "show_ads_day" preference key. Failure, click and close events are
 * ignored.
 */
package com.rensalor.util;

import android.content.Context;

import net.youmi.android.spot.SpotDialogListener;

import org.util.DateFormatter;
import org.util.PrefUtil;

/**
 * 插屏广告监听
 */
final class SpotAdListener implements SpotDialogListener {

	private final Context context;

	SpotAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onShowSuccess() {
		PrefUtil.putString("show_ads_day", DateFormatter.format(0L, "yyyy-MM-dd"), context);
	}

	@Override
	public void onShowFailed() {
	}

	@Override
	public void onSpotClick(boolean arg0) {
	}

	@Override
	public void onSpotClosed() {
	}
}
