/*
 * Handles the update dialog's positive button by opening the stored URL in any activity that can
 * view it as a browsable link.
 */
package com.rensalor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateClickListener implements DialogInterface.OnClickListener {

	final UpdateCheckListener callback;

	private final String url;

	private final Activity activity;

	UpdateClickListener(UpdateCheckListener callback, String url,
			Activity activity) {
		this.callback = callback;
		this.url = url;
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any failure is swallowed, such as a null URL or no activity able to open the link, so
		// the click then does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// With component and selector cleared, the target is resolved only from the
			// ACTION_VIEW data and the browsable category.
			intent.setComponent(null);
			intent.setSelector(null);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {// 获取链接地址出错
		}
	}
}
