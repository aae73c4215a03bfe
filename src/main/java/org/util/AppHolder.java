/*
 * One shared instance holds the context. init must run before getContext, which returns null until
 * then.
 */
package org.util;

import android.content.Context;

/**
 * Keeps the application context for code that has none of its own.
 */
public final class AppHolder {
	private static AppHolder instance = new AppHolder();
	private Context context;

	private AppHolder() {
	}

	public static AppHolder getInstance() {
		return instance;
	}

	public final void init(Context c) {
		context = c.getApplicationContext();
	}

	public final Context getContext() {
		return context;
	}
}
