/*
 * Posts and removes a notification titled with the app's label, always under ID 1. Each show
 * therefore replaces the previous notification, and cancel removes it.
 */
package org.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's one notification.
 */
public final class NotificationUtil {
	private static final int NOTIFICATION_ID = 1;

	private static NotificationManager manager(Context c) {
		return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void show(int iconRes, String text) {
		// Relies on AppHolder.init having run.
		Context c = AppHolder.getInstance().getContext();
		Notification notification = new Notification.Builder(c).setSmallIcon(iconRes)
				.setContentTitle(c.getApplicationInfo().loadLabel(c.getPackageManager()))
				.setContentText(text).build();
		manager(c).notify(NOTIFICATION_ID, notification);
	}

	public static void cancel() {
		manager(AppHolder.getInstance().getContext()).cancel(NOTIFICATION_ID);
	}
}
