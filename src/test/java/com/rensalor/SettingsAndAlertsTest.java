/*
 * Robolectric tests that drive the settings screens, time broadcasts and weather fetches, then
 * check the stored preferences and the dialogs, SMS, activities and notifications that result.
 * send posts a broadcast and pumps the main looper for about a second, so that work running off
 * the main thread has time to post its results. fetch makes a city current and waits for its
 * freshly fetched weather. Several tests trigger the same event twice within one test, because the
 * app's record of what it already sent or showed is what makes the second trigger do nothing.
 */
package com.rensalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TimePicker;

import com.android.internal.telephony.ISms;
import com.rensalor.db.DatabaseManager;
import com.rensalor.db.DbTable;
import com.rensalor.model.WeatherInfo;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.SmsManagerActivity;
import com.rensalor.simpleweather.TimeUpdateActivity;
import com.rensalor.simpleweather.WarnningActivity;
import com.rensalor.util.WeatherIcons;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.util.PrefUtil;

public class SettingsAndAlertsTest extends AppTestBase {
	/**
	 * Summary expected for Shanghai's fetched weather, used both as the warning message and as the
	 * notification text; it ends in a newline, as buildWeatherSummary output does.
	 */
	static final String SHANGHAI = "今天小雨转中雨,23~18℃,东风3-4级转东南风4-5级\n";
	final DatabaseManager db = DatabaseManager.getInstance();

	String pref(String key) {
		// Passes null as the fallback, so a key that was never written reads as null, which the
		// assertNull checks depend on.
		return PrefUtil.getString(key, app, null);
	}

	void send(String action) throws Exception {
		app.sendBroadcast(new Intent(action));
		// Twenty rounds of idle plus a 50 ms sleep give roughly one second; idle alone runs only
		// tasks already posted, and the sleep lets other threads post theirs.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Makes the city current and fetches its weather, as a city change does. */
	void fetch(String city) throws Exception {
		setCurrent(city);
		// Emptying the table first makes waitFor wait for this fetch and not for rows left over
		// from an earlier one.
		db.clearTable(DbTable.WEATHER);
		service.request();
		waitFor(() -> repository.queryTodayWeather(repository.getCurrentCity()) != null);
	}

	static int minutes(TimePicker p) {
		// Total minutes since midnight, e.g. 9:05 gives 9*60+5 = 545.
		return p.getCurrentHour() * 60 + p.getCurrentMinute();
	}

	static String summary(String max, String min) {
		// Only weather and the two temperatures are set; the unset fields come out as "暂无数据" in
		// the summary.
		WeatherInfo w = new WeatherInfo();
		w.weather = "晴";
		w.maxTemp = max;
		w.minTemp = min;
		return WeatherIcons.buildWeatherSummary(w);
	}

	@Test
	public void updateTimeShownAndStored() {
		TimeUpdateActivity a = Robolectric.buildActivity(TimeUpdateActivity.class).setup().get();
		TimePicker picker = a.findViewById(R.id.time_picker);
		// With no stored update_time, the picker opens at 07:00, i.e. 420 minutes.
		assertEquals(7 * 60, minutes(picker));
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		a.findViewById(R.id.time_update).performClick();
		// The time is stored zero-padded, so 9:05 becomes "09:05".
		assertEquals("09:05", pref("update_time"));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_time_sucess), shadowOf(saved).getMessage());
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// A fresh activity reads the stored "09:05" back into the picker, which gives 545.
		a = Robolectric.buildActivity(TimeUpdateActivity.class).setup().get();
		assertEquals(9 * 60 + 5, minutes(a.findViewById(R.id.time_picker)));
	}

	@Test
	public void smsSettingsCheckReceiverAndStoreTime() {
		SmsManagerActivity a = Robolectric.buildActivity(SmsManagerActivity.class).setup().get();
		EditText receiver = a.findViewById(R.id.sms_receiver);
		// Ten digits are rejected with a toast and nothing is stored; the eleven-digit number on
		// the next try is accepted.
		receiver.setText("1380013800");
		a.findViewById(R.id.sms_update).performClick();
		assertEquals(app.getString(R.string.receiver_tip), ShadowToast.getTextOfLatestToast());
		assertNull(pref("sms_receiver"));
		receiver.setText("13800138000");
		a.findViewById(R.id.sms_update).performClick();
		assertEquals("13800138000", pref("sms_receiver"));
		assertEquals(app.getString(R.string.sms_sucess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.findViewById(R.id.sms_send_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:05", text(a, R.id.sms_send_time));
		assertEquals("07:05", pref("sms_send_time"));
	}

	@Test
	public void dailySmsOnceADayToTheReceiver() throws Exception {
		fetch("北京");
		// "00:00" has always passed by the time of the tick, so the first tick of the day is due
		// to send.
		PrefUtil.putString("sms_send_time", "00:00", app);
		// A phone has the SMS service that SmsManager.divideMessage asks for its subscription; Robolectric has none.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		send(Intent.ACTION_TIME_TICK);
		// No receiver is set yet, so nothing is sent even though the send time has passed.
		assertNull(sms.getLastSentMultipartTextMessageParams());
		PrefUtil.putString("sms_receiver", "13800138000", app);
		send(Intent.ACTION_TIME_TICK);
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		// The parts are joined because divideMessage may split a long text into several messages.
		assertEquals("晴,26~16℃,北风3-4级,空气质量：良,舒适度：舒适,紫外线强,适宜运动", String.join("", sent.getParts()));
		sms.clearLastSentMultipartTextMessageParams();
		send(Intent.ACTION_TIME_TICK);
		// A third tick on the same day sends nothing: one SMS per day.
		assertNull(sms.getLastSentMultipartTextMessageParams());
	}

	@Test
	public void scheduledUpdateOnceADay() throws Exception {
		// With "00:00" the first tick runs the scheduled update.
		PrefUtil.putString("update_time", "00:00", app);
		send(Intent.ACTION_TIME_TICK);
		waitFor(() -> repository.queryTodayWeather(repository.getCurrentCity()) != null);
		assertEquals("晴", repository.queryTodayWeather(repository.getCurrentCity()).weather);
		db.clearTable(DbTable.WEATHER);
		send(Intent.ACTION_TIME_TICK);
		// After the table is cleared, a second tick on the same day fetches nothing.
		assertFalse(repository.hasWeather());
	}

	@Test
	public void warningOpensOncePerSummary() throws Exception {
		fetch("北京");
		// Beijing's sunny weather gives an empty summary, so no warning opens.
		assertNull(shadowOf(app).getNextStartedActivity());
		fetch("上海");
		Intent warning = shadowOf(app).getNextStartedActivity();
		assertEquals(WarnningActivity.class.getName(), warning.getComponent().getClassName());
		WarnningActivity a = Robolectric.buildActivity(WarnningActivity.class, warning).setup().get();
		assertEquals(SHANGHAI, text(a, R.id.weather_message));
		// The same Shanghai summary a second time opens no new warning.
		fetch("上海");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void badWeatherNotificationOnceADay() throws Exception {
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		fetch("上海");
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals(R.drawable.notify_rain, n.getSmallIcon().getResId());
		assertEquals(SHANGHAI, shadowOf(n).getContentText());
		db.clearTable(DbTable.WEATHER);
		// With the table empty, a time-change broadcast is expected to remove the notification.
		send(Intent.ACTION_TIME_CHANGED);
		assertEquals(0, nm.size());
		fetch("上海");
		// Fetching Shanghai again on the same day posts no second notification.
		assertEquals(0, nm.size());
	}

	@Test
	public void summaryOnlyAbove35OrBelow0() {
		// 35 and 0 are both limits and raise no alert; only 36 (above) or -1 (below) produce a
		// summary.
		assertEquals("", summary("35", "0"));
		assertEquals("今天晴,暂无数据,暂无数据\n", summary("36", "0"));
		assertEquals("今天晴,暂无数据,暂无数据\n", summary("35", "-1"));
	}

	/** The device's own time zone puts it at this local hour. */
	int iconAt(WeatherInfo w, int hour) {
		// millis/3600000 % 24 is the current UTC hour, and the offset is the wanted hour minus it;
		// e.g. at 10 UTC, hour 17 gives GMT+7, and at 20 UTC it gives GMT-3.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - System.currentTimeMillis() / 3600000 % 24)));
		return WeatherIcons.getWeatherIcon(w);
	}

	@Test
	public void sunnyIconTurnsToNightAt18() {
		WeatherInfo w = new WeatherInfo();
		w.weather = "晴";
		TimeZone device = TimeZone.getDefault();
		// The default zone is restored in finally so that the other tests keep the device zone
		// even if an assert fails.
		try {
			assertEquals(R.drawable.icon_sunny_day, iconAt(w, 17));
			// The switch to the night icon happens exactly at 18:00.
			assertEquals(R.drawable.icon_sunny_night, iconAt(w, 18));
		} finally {
			TimeZone.setDefault(device);
		}
	}
}
