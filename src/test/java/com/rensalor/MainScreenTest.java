/*
 * Robolectric tests of the main screen and the weather data behind it. They cover the seeded city
 * table and launch through the splash, and the progress shown while the city list is still being
 * copied. They also cover a refresh that stores five days or fails without touching stored rows,
 * today's panel and the four-day strip, the day detail screen, and the side menu with the Back
 * sequence. The repository's parsing and querying of forecast rows are tested too. Tests wait on
 * toasts or text that the background work changes, idling the main looper meanwhile.
 */
package com.rensalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensalor.db.DbTable;
import com.rensalor.model.CityInfo;
import com.rensalor.model.CityType;
import com.rensalor.model.WeatherInfo;
import com.rensalor.simpleweather.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	private void update(MainActivity main, int toast) throws Exception {
		main.findViewById(R.id.update_btn).performClick();
		// Compares with the string resource, so the wait ends only when that result's toast is the
		// latest.
		waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	private MainActivity updated() throws Exception {
		MainActivity main = launchMain();
		update(main, R.string.weather_update_ok);
		return main;
	}

	private static String day(int offset, String pattern) {
		// Adds offset days of 24 hours to now and formats the result in the China locale, like the
		// app's own dates; offset -1 with yyyy-MM-dd gives yesterday's date.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static int icon(View v) {
		// Compares drawables by the resource they were loaded from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static String names(List<CityInfo> cities) {
		String s = "";
		for (CityInfo c : cities) {
			s += c.name;
		}
		return s;
	}

	private String weatherRows() {
		String s = DatabaseUtils.dumpCursorToString(repository.getDbManager().query(DbTable.WEATHER, null, null));
		// The dump's first line names the cursor object, which differs between dumps; the rest
		// lists the rows.
		return s.substring(s.indexOf('\n'));
	}

	@Test
	public void launch() throws Exception {
		assertEquals(12, repository.queryCities(null, "").size());
		assertEquals("北京上海广州深圳杭州", names(repository.queryCities(null, "1")));
		assertEquals("北京", names(repository.queryCities(CityType.CURRENT, "")));
		// Resolving the started intent confirms that the application started WeatherService.
		assertEquals("com.rensalor.service.WeatherService", app.getPackageManager().resolveService(startedService, 0).serviceInfo.name);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// One second of main-looper time runs the splash's delayed start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	// A screen destroyed while the list loads stays silent; the next one shows the end and then locates.
	@Test
	public void progressWhileCityListLoads() throws Exception {
		// While copying is true the city load stays open, so the progress dialog stays up.
		repository.copying = true;
		ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(gone.get().cityPd::isShowing);
		int toasts = ShadowToast.shownToastCount();
		gone.destroy();
		repository.copying = false;
		// Real time for the background work to end, before idling delivers what it posted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// A location is given before the second launch, so locating can follow the load.
		locateDeviceIn("上海市");
		repository.copying = true;
		MainActivity main = launchMain();
		waitFor(main.cityPd::isShowing);
		repository.copying = false;
		waitFor(() -> !main.cityPd.isShowing());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.load_city_ok)));
		waitFor(() -> text(main, R.id.weather_info).equals("小雨转中雨-上海"));
	}

	@Test
	public void refreshStoresFiveDaysOrFailsForUnknownCity() throws Exception {
		MainActivity main = updated();
		assertEquals("晴-北京", text(main, R.id.weather_info));
		assertEquals(5, repository.queryWeather(repository.getCurrentCity()).size());
		String stored = weatherRows();
		// The stub has no forecast for 天津, so this refresh fails.
		setCurrent("天津");
		update(main, R.string.weather_update_fail);
		// Equal dumps show that the failed refresh neither cleared nor added rows.
		assertEquals(stored, weatherRows());
	}

	@Test
	public void todayAndDaysAhead() throws Exception {
		setCurrent("杭州");
		MainActivity main = launchMain();
		// No weather is stored yet, so the placeholder text is shown with the city.
		assertEquals("暂无数据-杭州", text(main, R.id.weather_info));
		update(main, R.string.weather_update_ok);
		assertEquals("阴-杭州", text(main, R.id.weather_info));
		assertEquals("20℃", text(main, R.id.temp_info));
		assertEquals(day(0, "EEEEMM/dd"), text(main, R.id.time));
		assertEquals(R.drawable.icon_overcast, icon(main.findViewById(R.id.weather_icon)));
		ViewGroup strip = main.findViewById(R.id.horizon_list);
		String[] temps = {"22~17℃", "25~16℃", "28~18℃", "27~20℃"};
		int[] icons = {R.drawable.icon_overcast, R.drawable.icon_cloudy, R.drawable.icon_cloudy, R.drawable.icon_thunder};
		// Five stored days give today's panel plus four strip entries.
		assertEquals(4, strip.getChildCount());
		for (int i = 0; i < 4; i++) {
			View d = strip.getChildAt(i);
			// Strip entry i is i+1 days ahead; its icon sits in the view with id weather_info.
			assertEquals(day(i + 1, "EEEE") + temps[i] + icons[i], text(d, R.id.week) + text(d, R.id.temp_info) + icon(d.findViewById(R.id.weather_info)));
		}
		// A later store of today's row alone leaves the strip empty.
		ContentValues cv = new ContentValues();
		cv.put("city", "杭州");
		cv.put("date", day(0, "yyyy-MM-dd"));
		// Replacing the rows with today's row only makes the screen redraw from the store with no
		// days ahead.
		repository.getDbManager().clearTable(DbTable.WEATHER);
		repository.getDbManager().bulkInsert(DbTable.WEATHER, new ContentValues[] {cv}, 0);
		waitFor(() -> strip.getChildCount() == 0);
	}

	@Test
	public void dayDetail() throws Exception {
		// Strip entry 0 is tomorrow, so the detail screen shows day 1's weather.
		MainActivity main = updated();
		((ViewGroup) main.findViewById(R.id.horizon_list)).getChildAt(0).performClick();
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("北京 多云转阴 20℃ " + day(1, "EEEEMM/dd"), text(detail, R.id.city_name) + " " + text(detail, R.id.weather_info) + " "
				+ text(detail, R.id.temp_info) + " " + text(detail, R.id.time));
		assertEquals(R.drawable.icon_cloudy, icon(detail.findViewById(R.id.weather_icon)));
	}

	@Test
	public void sideMenu() throws Exception {
		MainActivity main = launchMain();
		// This first Back is spent on the interstitial shown at launch.
		back(main);
		main.findViewById(R.id.left_icon).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("北京", text(main, R.id.sence_city));
		main.findViewById(R.id.about_us).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle());
		// getNextStartedActivity returns the latest intent first, so the expected classes below
		// run in reverse click order.
		for (int id : new int[] {R.id.go_city, R.id.go_time, R.id.sms_send}) {
			main.findViewById(id).performClick();
		}
		for (Class<?> c : new Class<?>[] {SmsManagerActivity.class, TimeUpdateActivity.class, CityManageActivity.class}) {
			assertEquals(c.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.left_icon).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.left_icon).performClick();
		// With the menu reopened, Back closes it without showing a new dialog or finishing the
		// activity.
		back(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSame(about, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(main.isFinishing());
		back(main);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出？", shadowOf(quit).getMessage());
		// Confirming quit finishes the activity once the looper runs.
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	// A press: the first of the day closes the interstitial, then an open menu, then it asks to quit.
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both down and up are sent, because FragmentBaseActivity closes the menu on key up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void parseJoinsDifferentMorningAndEvening() throws Exception {
		setCurrent("深圳");
		// Calls the service's request directly instead of going through the refresh button.
		service.request();
		waitFor(() -> repository.queryWeather(repository.getCurrentCity()) != null);
		List<WeatherInfo> days = repository.queryWeather(repository.getCurrentCity());
		// Day 0's two halves are equal, so each field appears once; day 1's differ and are joined
		// with 转.
		assertEquals("晴 东南风3-4级 35~26℃", days.get(0).weather + " " + days.get(0).wind + " " + days.get(0).temp);
		assertEquals("多云转雷阵雨 东南风3-4级转南风3-4级", days.get(1).weather + " " + days.get(1).wind);
	}

	@Test
	public void averageOfNonNumbersIsTheTempText() {
		WeatherInfo w = new WeatherInfo();
		// Empty, non-numeric and null minimum temperatures all fall back to the placeholder text.
		for (String t : new String[] {"", "阴", null}) {
			w.minTemp = t;
			assertEquals("暂无数据", w.getAverageTemp());
		}
	}

	@Test
	public void queryWeatherWithNoRowsOrPastDaysOnly() {
		CityInfo city = repository.getCurrentCity();
		// No rows at all gives null, not an empty list.
		assertNull(repository.queryWeather(city));
		ContentValues cv = new ContentValues();
		cv.put("city", city.name);
		cv.put("date", day(-1, "yyyy-MM-dd"));
		repository.getDbManager().bulkInsert(DbTable.WEATHER, new ContentValues[] {cv}, 0);
		// A single row dated yesterday still gives null, so past days are not returned.
		assertNull(repository.queryWeather(city));
	}
}
