// Stand-in for the ad SDK's manager: init logs; the update check answers "no newer version" (null)
// on the main thread, unless a test has set an update with setUpdateForTest (used for the next check only).
package net.youmi.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.youmi.android.update.AppUpdateInfo;
import net.youmi.android.update.CheckAppUpdateCallBack;

public class AdManager {

	private static final String TAG = "AdManager";
	private static final AdManager INSTANCE = new AdManager();
	private static AppUpdateInfo updateForTest;

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public static void setUpdateForTest(AppUpdateInfo info) {
		updateForTest = info;
	}

	public void init(String appId, String secret, boolean testMode) {
		Log.i(TAG, "init " + appId + " testMode=" + testMode);
	}

	public void asyncCheckAppUpdate(final CheckAppUpdateCallBack cb) {
		final AppUpdateInfo info = updateForTest;
		updateForTest = null;
		Log.i(TAG, "asyncCheckAppUpdate -> " + (info == null ? "no update" : info.getVersionName()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onCheckAppUpdateFinish(info);
			}
		});
	}
}
