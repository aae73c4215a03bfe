/*
 * Drives the home-screen weather widget. onReceive creates two shared observers on first use and
 * reads the current city before the framework dispatches. onUpdate registers the observers on the
 * weather and city tables, starts the weather service and builds each widget, and each build
 * starts a thread that runs run. run queries today's weather: a result goes through mHandler to
 * rebuild the views, and no result resets the widget to the city name alone. Later table changes
 * make the observers post run again.
 */
package com.rensalor.simpleweather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.rensalor.db.ContentChangeObserver;
import com.rensalor.db.DatabaseManager;
import com.rensalor.db.DbTable;
import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.model.WeatherInfo;
import com.rensalor.util.WeatherWidgetHelper;

public class SimpleWeatherWidgetProvider extends AppWidgetProvider implements
		Runnable {
	Context mContext;
	private static final int REFRESH = 0;
	static final String TAG = SimpleWeatherWidgetProvider.class
			.getSimpleName();
	private CityInfo currentCity;
	/**
	 * Static, because each broadcast reaches a new provider instance: the observers that updates
	 * register are the ones that the delete unregisters.
	 */
	private static WeatherObserver weatherObserver;
	private static WeatherObserver cityObserver;
	/**
	 * True after refresh built views from non-null weather; it then skips work unless forced. A
	 * delete or disable clears it.
	 */
	private  static	boolean  isUpdate=false;
	private DatabaseManager dbManager = DatabaseManager.getInstance();
	private static WeatherRepository helper = WeatherRepository.getInstance();

	public static void refresh(Context	context,boolean isForce){
		if(isForce||!isUpdate){
			Log.i(TAG, "refresh");
			CityInfo cityInfo = helper
					.getCurrentCity();
			WeatherInfo info = helper
					.queryTodayWeather(cityInfo);

			WeatherWidgetHelper.buildWeatherViews(context, info);
			isUpdate=(info!=null);
		}
	}

	/**
	 * Bound to the thread that creates the provider; run sends REFRESH here from its worker
	 * thread, and the observers post run here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH:
				WeatherInfo info = (WeatherInfo) msg.obj;
				RemoteViews widgetView = WeatherWidgetHelper.buildWeatherViews(mContext,
						info);

				if (widgetView != null)
					WeatherWidgetHelper.updateClock(mContext, widgetView);
				break;
			}
		};

	};

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i(TAG, "onDeleted");
		isUpdate=false;
		dbManager.unregister(weatherObserver);
		dbManager.unregister(cityObserver);

	}

	@Override
	public void onDisabled(Context context) {
		Log.i(TAG, "onDisabled");
		isUpdate=false;
	}

	@Override
	public void onEnabled(Context context) {
		Log.i(TAG, "onEnabled");

	}

	/**
	 * Observers are created before super dispatches to onUpdate, which registers them.
	 */
	@Override
	public void onReceive(Context context, android.content.Intent intent) {

		mContext = context;
		if (weatherObserver == null) {
			weatherObserver = new WeatherObserver(this, mHandler);

		}

		if (cityObserver == null) {
			cityObserver = new WeatherObserver(this, mHandler);
		}

		currentCity = helper.getCurrentCity();

		super.onReceive(context, intent);
		Log.i(TAG, "onReceive");
	}

	class WeatherObserver extends ContentChangeObserver {

		final SimpleWeatherWidgetProvider provider;

		public WeatherObserver(SimpleWeatherWidgetProvider provider,
				Handler handler) {
			super(handler);
			this.provider = provider;
		}

		@Override
		public void onChange(Object obj, boolean isChange) {

			DbTable table = (DbTable) obj;

			Log.i(TAG, "##provider onChange:" + table.getTableName());

			// Both observers post the provider itself, so a weather or city change reruns the
			// whole query on mHandler's thread.
			mHandler.post(provider);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Log.i(TAG, "onUpdate");
		dbManager.register(DbTable.WEATHER, weatherObserver);
		dbManager.register(DbTable.CITY, cityObserver);

		Intent intent = new Intent(
				"android.intent.action.WEATHER_SERVICE");
		intent.setPackage(context.getPackageName());
		context.startService(intent);

		for (int i = 0; i < appWidgetIds.length; i++) {
			// 每个Widget的id
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void run() {

		Log.i(TAG, "query start");
		currentCity = helper.getCurrentCity();

		WeatherInfo info = helper.queryTodayWeather(currentCity);
		if (info != null) {
			Message m = mHandler.obtainMessage();
			m.what = REFRESH;
			m.obj = info;
			mHandler.sendMessage(m);

		} else {
			// With no stored weather, the widget gets only the city name, and views are built from
			// an empty WeatherInfo.
			setCity(currentCity, mContext, null);
			info = new WeatherInfo();
			info.city = currentCity.name;
			WeatherWidgetHelper.buildWeatherViews(mContext, info);
		}
	}

	void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		Log.i(TAG, "updateAppWidget");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_weather);
		// currentCity was set in onReceive before super dispatched here.
		views.setTextViewText(R.id.left_city_value, currentCity.name);
		WeatherWidgetHelper.updateClock(context, views);
		// The widget first gets the city name and clock; weather follows from a new thread for
		// each widget id.
		new Thread(this).start();

		
		WeatherWidgetHelper.setSettingsClick(appWidgetId, context, views);
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	/**
	 * Uses the given views or builds a fresh layout, then updates every instance of this provider
	 * through its ComponentName.
	 */
	public static void setCity(CityInfo currentCity, Context context, RemoteViews views) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if(views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_weather);	
		}
		views.setTextViewText(R.id.left_city_value, currentCity.name);
		ComponentName widgetComp	= new ComponentName(context,SimpleWeatherWidgetProvider.class);
		manager.updateAppWidget(widgetComp,views);
	}



}
