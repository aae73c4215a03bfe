/*
 * Broadcast receiver whose onReceive ignores every intent, so delivering one has no effect.
 */
package com.rensalor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshBroadcastRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
