/*
 * Robolectric test that places the weather widget and walks it through a first refresh, a manual
 * refresh with location on, a clock tick, a refresh with location off, a rebuild of its views, the
 * settings button, and removal. Launcher, installed through @Config, stands in for the home
 * screen. It sends provider-wide updates to every placed widget and applies partial updates onto
 * the view already shown. The observer list of DatabaseManager must return to its size before
 * placing, showing that removal leaves behind no observer the widget added.
 */
package com.rensalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.rensalor.db.DatabaseManager;
import com.rensalor.simpleweather.MainActivity;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.SimpleWeatherWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.util.PrefUtil;

@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest extends AppTestBase {

	/**
	 * The launcher's part: views sent for a provider reach each of its widgets; a partial update
	 * changes the shown widget and not the views it is rebuilt from.
	 */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Only widgets created for this provider are updated; with none placed, the views go
			// nowhere.
			for (int id : getAppWidgetIds(provider)) {
				updateAppWidget(id, views);
			}
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				// Partial updates are reapplied onto the view now shown, so they never reach the
				// views a rebuild starts from.
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}

	private static void clock(View w) {
		// The three fields joined with single spaces must match the pattern's spaces; time, date
		// and weekday are all read in Locale.CHINA.
		assertEquals(new SimpleDateFormat("HH:mm MM/dd EEEE", Locale.CHINA).format(Calendar.getInstance().getTime()),
				text(w, R.id.time_txt) + " " + text(w, R.id.date_txt) + " " + text(w, R.id.week_txt));
	}

	// Place, refresh, tick, a refresh across a rebuild, settings, remove.
	@Test
	public void widget() throws Exception {
		List<?> observers = ReflectionHelpers.getField(DatabaseManager.getInstance(), "observers");
		// Baseline count taken before the widget exists, compared again after removal.
		int unplaced = observers.size();
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		int id = launcher.createWidget(SimpleWeatherWidgetProvider.class, R.layout.widget_weather);
		View w = launcher.getViewFor(id);
		// Placing the widget starts the weather service before any weather is shown.
		assertEquals("android.intent.action.WEATHER_SERVICE", shadowOf(app).getNextStartedService().getAction());
		assertEquals("北京", text(w, R.id.left_city_value));
		clock(w);
		waitFor(() -> "北京".equals(text(w, R.id.city_txt)));
		PrefUtil.putBoolean("is_location", true, app);
		w.findViewById(R.id.update_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With location on, a click shows the progress view until the refresh ends with the
		// success toast.
		assertEquals(View.VISIBLE, w.findViewById(R.id.progress).getVisibility());
		waitFor(() -> w.findViewById(R.id.progress).getVisibility() == View.GONE
				&& "获取天气信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, w.findViewById(R.id.update_btn).getVisibility());
		assertEquals("晴 北风3-4级 高:26° 低:16° 北京", text(w, R.id.weather_txt) + " " + text(w, R.id.wind_txt) + " "
				+ text(w, R.id.temp_max_txt) + " " + text(w, R.id.temp_min_txt) + " " + text(w, R.id.city_txt));
		// The expected icon follows the current hour, with the same 18:00 switch to night that
		// SettingsAndAlertsTest checks.
		int sunny = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18 ? R.drawable.icon_sunny_night : R.drawable.icon_sunny_day;
		assertEquals(sunny, shadowOf(((ImageView) w.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
		((TextView) w.findViewById(R.id.time_txt)).setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		clock(w);
		PrefUtil.putBoolean("is_location", false, app);
		w.findViewById(R.id.update_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The rebuild starts from the last full views, so the city must have been sent in a full
		// update, not only a partial one.
		launcher.reconstructWidgetViewAsIfPhoneWasRotated(id);
		View rebuilt = launcher.getViewFor(id);
		assertEquals("北京", text(rebuilt, R.id.city_txt));
		rebuilt.findViewById(R.id.settings_btn).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		// Resolving the intent checks which activity it would really open, not just that it was
		// started.
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, settings).setup();
		assertFalse(main.get().isFinishing());
		main.destroy();
		// Each broadcast reaches a new provider, as on a phone.
		ComponentName provider = new ComponentName(app, SimpleWeatherWidgetProvider.class);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// Equal counts mean the delete broadcast removed every observer the widget had registered.
		assertEquals(unplaced, observers.size());
	}
}
