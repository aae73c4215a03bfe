/*
 * Turns the asynchronous update-check result into UI on the stored activity. When info is
 * returned, an alert dialog offers the new version with its tips. When the result is null, a short
 * toast says the current version is the newest. The dialog's positive button passes the download
 * URL to UpdateClickListener, and the negative button closes the dialog without a listener.
 */
package com.rensalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import net.youmi.android.update.AppUpdateInfo;
import net.youmi.android.update.CheckAppUpdateCallBack;

/**
 * 检测是否有更新
 */
final class UpdateCheckListener implements CheckAppUpdateCallBack {

	private final Activity activity;

	UpdateCheckListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onCheckAppUpdateFinish(AppUpdateInfo appUpdateInfo) {
		if (appUpdateInfo != null) {
			appUpdateInfo.getVersionCode();
			String versionName = appUpdateInfo.getVersionName();
			String updateTips = appUpdateInfo.getUpdateTips();
			String url = appUpdateInfo.getUrl();
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("发现新版本 " + versionName)
					.setMessage(updateTips)
					.setPositiveButton(
							"更新",
							new UpdateClickListener(this, url, activity))
					.setNegativeButton("下次再说", null).create().show();
		} else {
			Toast.makeText(activity, "当前版本已经是最新版", Toast.LENGTH_SHORT).show();
		}
	}
}
