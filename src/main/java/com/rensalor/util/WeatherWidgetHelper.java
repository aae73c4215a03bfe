/*
 * Builds and pushes the home-screen widget's RemoteViews: weather texts and icon, clock texts,
 * click intents for the settings and refresh buttons, and the progress/refresh toggle. One static
 * listener is shared. Whichever of buildWeatherViews or updateClock runs first decides whether a
 * WeatherUpdateListener or a WeatherRefreshListener is stored. refreshWeather then registers that
 * listener with WeatherService, so it depends on one of those having run. Full updates go to every
 * widget of SimpleWeatherWidgetProvider, while the progress toggle uses partial updates.
 */
package com.rensalor.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rensalor.model.WeatherInfo;
import com.rensalor.service.WeatherListener;
import com.rensalor.service.WeatherService;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.SimpleWeatherWidgetProvider;

import org.util.DateFormatter;

/**
 * 首页widget帮助类
 *
 */
public class WeatherWidgetHelper {

    private static final String TAG = WeatherWidgetHelper.class.getSimpleName();

    /**
     * Set only by the first bindRefreshClick call and never replaced afterwards. It is null until
     * buildWeatherViews or updateClock has run.
     */
    private static WeatherListener weatherListener;

    /**
     * 构建天气ui
     *
     * @param context
     * @param weatherInfo
     * @return
     */
    public static RemoteViews buildWeatherViews(Context context, WeatherInfo weatherInfo) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                2130903064);
        if (weatherInfo == null) {
            // With null info the widget is left untouched and the caller gets null.
            return null;
        }
        Log.i(TAG, "setWeather");
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        views.setTextViewText(R.id.weather_txt, weatherInfo.weather);
        views.setTextViewText(R.id.wind_txt, weatherInfo.wind);
        views.setTextViewText(R.id.temp_max_txt, "高:" + weatherInfo.maxTemp + "°");
        views.setTextViewText(R.id.temp_min_txt, "低:" + weatherInfo.minTemp + "°");
        views.setTextViewText(R.id.city_txt, weatherInfo.city);
        views.setImageViewResource(R.id.weather_icon, WeatherIcons.getWeatherIcon(weatherInfo));
        // -1 stands for no widget id, so the settings intent carries is_check false.
        setSettingsClick(-1, context, views);
        bindRefreshClick(context, views, new WeatherUpdateListener(views, context));
        // Sends these views as the full layout for every widget of the provider.
        awm.updateAppWidget(new ComponentName(context, SimpleWeatherWidgetProvider.class), views);
        return views;
    }

    /**
     * 设置设置按钮点击事件
     *
     * @param appWidgetId
     * @param context
     * @param views
     */
    public static void setSettingsClick(int appWidgetId, Context context,
                                        RemoteViews views) {
        Intent settingsIntent = new Intent("android.appwidget.action.SEETING");
        Bundle b = new Bundle();
        // Example: id 5 gives is_check true plus EXTRA_APPWIDGET_ID 5, while -1 gives is_check
        // false and no id.
        if (appWidgetId != -1) {
            b.putBoolean("is_check", true);
            b.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        } else {
            b.putBoolean("is_check", false);
        }
        settingsIntent.putExtras(b);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action and
        // replaces its extras. The latest call's is_check therefore applies to every widget.
        views.setOnClickPendingIntent(R.id.settings_btn, PendingIntent.getActivity(
                context, 0, settingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 注册天气监听并重置刷新按钮状态
     *
     * @param context
     */
    public static void refreshWeather(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                2130903064);
        // Uses whichever listener bindRefreshClick stored first. Before any such call the field is
        // still null.
        WeatherService.getInstance().addWeatherListener(weatherListener);
        // true shows R.id.progress and hides the refresh button until the request ends.
        WeatherWidgetHelper.setProgressVisible(true, views, context);
    }

    /**
     * 设置设置按钮点击事件
     *
     * @param context
     * @param views
     */
    public static void bindSettingsClick(Context context, RemoteViews views) {
        setSettingsClick(-1, context, views);
    }

    private static void bindRefreshClick(Context context, RemoteViews views, WeatherListener listener) {
        // Only the first listener is kept, so a later one from updateClock does not replace one
        // from buildWeatherViews, nor the reverse.
        if (weatherListener == null) {
            weatherListener = listener;
        }
        // The refresh button sends this broadcast with is_show_progress true. Request code 0 and
        // FLAG_UPDATE_CURRENT make every call share one PendingIntent.
        Intent refreshIntent = new Intent("android.intent.UPDATE_NOW");
        refreshIntent.putExtra("is_show_progress", true);
        views.setOnClickPendingIntent(R.id.update_btn,
                PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 进度条显示或隐藏
     *
     * @param isRefresh 是否是刷新动作
     * @param views
     * @param context
     */
    static void setProgressVisible(boolean isRefresh, RemoteViews views, Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // The two views are toggled opposite each other, so exactly one of them is visible. A
        // partial update keeps the widget's other texts and clicks.
        views.setInt(2131099714, "setVisibility", isRefresh ? View.GONE : View.VISIBLE);
        views.setInt(R.id.progress, "setVisibility", isRefresh ? View.VISIBLE : View.GONE);
        // Targets every placed instance of SimpleWeatherWidgetProvider.
        awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, SimpleWeatherWidgetProvider.class)), views);
    }

    /**
     * The widget's requests end on the HTTP thread, and a toast can only be shown from the main
     * thread.
     */
    static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 刷新时间
     *
     * @param context
     * @param views
     */
    public static void updateClock(Context context, RemoteViews views) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // One timestamp feeds all three texts, so time, date and weekday cannot straddle midnight
        // between reads.
        long now = System.currentTimeMillis();
        views.setTextViewText(R.id.time_txt, DateFormatter.format(now, "HH:mm"));
        views.setTextViewText(R.id.date_txt, DateFormatter.format(now, "MM/dd"));
        views.setTextViewText(R.id.week_txt, DateFormatter.formatWeek(now));
        // The full update below replaces the widget's views, so the refresh click is bound again
        // on these views.
        bindRefreshClick(context, views, new WeatherRefreshListener(views, context));
        awm.updateAppWidget(new ComponentName(context, SimpleWeatherWidgetProvider.class), views);
    }

}
