/*
 * Goes from the splash screen to the main activity through the intent the splash started. It waits
 * until both the stored weather and the screen show the located city, then prints today's fields
 * and each day of the strip.
 */
package com.rensalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.rensalor.simpleweather.MainActivity;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as Android would, on a device located in Shanghai, and prints what
 * the main screen shows. Run with: mvn -q test -Dtest=AppLaunch
 */
public class AppLaunch extends AppTestBase {

	@Test
	public void launch() throws Exception {
		locateDeviceIn("上海市");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// One second of main-looper time lets the splash's delayed start of the next activity run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Both conditions are needed, because the row may be stored before the screen shows it.
		waitFor(() -> repository.queryTodayWeather(repository.getCurrentCity()) != null
				&& text(main, R.id.weather_info).contains("上海"));
		System.out.println("==== 主屏幕 ====");
		System.out.println("当前城市: " + text(main, R.id.sence_city));
		System.out.println("今天: " + text(main, R.id.weather_info) + " " + text(main, R.id.temp_info) + " "
				+ text(main, R.id.time));
		// Each child of the strip is one forecast day.
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.horizon_list);
		for (int i = 0; i < strip.getChildCount(); i++) {
			ViewGroup day = (ViewGroup) strip.getChildAt(i);
			System.out.println("  " + text(day, R.id.week) + " " + text(day, R.id.temp_info));
		}
		System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
	}
}
