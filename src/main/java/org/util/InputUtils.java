/*
 * Static helpers built on Android system services and the shared application context. They find
 * this process's name among the running processes, read string resources without a context of
 * their own, place an EditText caret, set phone-number input and check connectivity.
 */
package org.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.InputType;
import android.widget.EditText;

public final class InputUtils {

	/**
	 * The name of the running process with this pid, or "" when none is listed.
	 */
	public static String getProcessName(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return info.processName;
			}
		}
		return "";
	}

	public static String getString(int resId) {
		// Needs AppHolder.init to have run first.
		return AppHolder.getInstance().getContext().getString(resId);
	}

	public static void moveCursorToEnd(EditText editText) {
		// An empty selection at the text's length puts the caret after the last character.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * The field takes a phone number.
	 */
	public static void configureInput(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}
}
