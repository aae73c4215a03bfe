/*
 * Static entry points that pass an activity or context to the ad SDK: one starts an asynchronous
 * app-update check and the other shows an interstitial ad.
 */
package com.rensalor.util;

import android.app.Activity;
import android.content.Context;

import net.youmi.android.AdManager;
import net.youmi.android.spot.SpotManager;

public final class AdUtil {

	/**
	 * 检测更新
	 * @param activity
	 */
	public static void checkAppUpdate(Activity activity){
		AdManager.getInstance(activity).asyncCheckAppUpdate(
				new UpdateCheckListener(activity));
	}
	
	/**
	 * 展示插屏广告
	 * @param context
	 */
	public static void showSpotAd(Context context) {
		SpotManager.getInstance(context).disMiss();
		SpotManager.getInstance(context).showSpotAds(context,
				new SpotAdListener(context));
	}
}
