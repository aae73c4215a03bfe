/*
 * Weather listener created by updateClock. When a request ends, it hides the widget's progress
 * view, shows the refresh button again and posts a success or failure toast to the main thread.
 */
package com.rensalor.util;

import android.content.Context;
import android.widget.RemoteViews;

import com.rensalor.service.WeatherListener;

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
		WeatherWidgetHelper.showToast(context, isSuccess ? "获取天气信息成功" : "获取天气信息失败");
	}
}
