/*
 * Receives the minute tick, time and date changes and the service's update action, and turns them
 * into widget clock redraws and calls back into the owning WeatherService for weather requests,
 * the daily SMS and the notification.
 */
package com.rensalor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.rensalor.simpleweather.SimpleWeatherWidgetProvider;
import com.rensalor.util.WeatherWidgetHelper;

import org.util.AppHolder;
import org.util.DateFormatter;
import org.util.PrefUtil;

class TimerBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		service.mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		Log.i("WeatherBroadcastReceiver","intent="+intent);
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_TIME_TICK)){
			RemoteViews rv = new RemoteViews(context.getPackageName(), 2130903064);

			WeatherWidgetHelper.updateClock(context, rv);
			SimpleWeatherWidgetProvider.refresh(context, true);
			WeatherWidgetHelper.bindSettingsClick(context, rv);

			// Zero-padded HH:mm strings compare in time order, so with an update time of 07:30 a
			// tick at 07:31 passes and one at 07:29 does not.
			String nowTime = DateFormatter.format(0, "HH:mm");

			//check update
			if(nowTime.compareTo(PrefUtil.getString("update_time", context, context.getString(2131296260))) > 0){
				String lastUpdateDate = PrefUtil.getString("update_date", context, "");
				System.out.println("try update...");
				System.out.println("last update time:"+lastUpdateDate);
				System.out.println("now:"+DateFormatter.format(0, "yyyy-MM-dd"));
				// update_date is written when day 0 of a fetch is parsed, so after that the tick
				// stops requesting until the date changes; a failed fetch is requested again on
				// each later tick.
				if(DateFormatter.format(0, "yyyy-MM-dd").compareTo(lastUpdateDate) > 0){
					service.request();
				}
			}
			//check send sms
			if(nowTime.compareTo(PrefUtil.getString("sms_send_time", context, context.getString(2131296260))) > 0){
				String smsSentTime = PrefUtil.getString("sms_sended_time", context, "");
				System.out.println("try send sms...");
				// sendSms records today's date under sms_sended_time only when it sends, so
				// without stored weather or a receiver number it is tried again every tick.
				if(!DateFormatter.format(0, "yyyy-MM-dd").equals(smsSentTime)){
					service.sendSms(context);
				}
			}
		}else if(action.equals(WeatherService.UPDATE_ACTION)){
			if(intent != null && intent.getBooleanExtra("is_show_progress", false)){
				WeatherWidgetHelper.refreshWeather(context);
			}
			System.out.println("is_location:" + PrefUtil.getBoolean("is_location", service.mContext, false));
			// Only when is_location is set does the update action start a fetch.
			if(PrefUtil.getBoolean("is_location", service.mContext, false)){
				service.request();
			}
		}else if(action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
				action.equals(Intent.ACTION_TIME_CHANGED) ||
				action.equals(Intent.ACTION_DATE_CHANGED)){
			System.out.println("##action time change...");
			service.showNotification(AppHolder.getInstance().getContext(),null);
			RemoteViews rv = new RemoteViews(context.getPackageName(), 2130903064);
			WeatherWidgetHelper.updateClock(context, rv);
			SimpleWeatherWidgetProvider.refresh(context, true);
		}
	}

	final WeatherService service;

	TimerBroadcast(WeatherService service) {
		this.service = service;
	}
}
