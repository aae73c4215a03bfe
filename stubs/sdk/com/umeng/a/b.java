// Stand-in for the analytics SDK's entry class: it only logs the calls it gets.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class b {

	private static final String TAG = "Analytics";

	public static void a() {
		Log.i(TAG, "a: app start");
	}

	public static void a(Context context) {
		Log.i(TAG, "a: pause " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.i(TAG, "b: resume " + context.getClass().getSimpleName());
	}

	public static void c(Context context) {
		Log.i(TAG, "c: create " + context.getClass().getSimpleName());
	}
}
