package com.rensalor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rensalor.service.WeatherListener;

/**
 * Listener made by updateClock. It keeps that call's RemoteViews, and helper stores it only if no
 * listener was stored before.
 */
final class WeatherRefreshListener implements WeatherListener {

	private final RemoteViews views;

	private final Context context;

	WeatherRefreshListener(RemoteViews views, Context context){
		this.views = views;
		this.context = context;
	}

	@Override
	public boolean isDestroy() {
		return true;
	}
	
	@Override
	public void requestWeatherEnd(boolean isSuccess) {
		WeatherWidgetHelper.setProgressVisible(false, views, context);
		// The request ends on the HTTP thread, and a toast can only be shown from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, "获取天气信息成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
