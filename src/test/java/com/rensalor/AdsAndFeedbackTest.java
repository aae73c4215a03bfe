/*
 * Robolectric tests of the main screen's surroundings: the update check at launch, the banner, the
 * once-a-day interstitial and its effect on Back, the feedback entry in the side menu, and the
 * analytics events logged through the activity lifecycle. Each test starts from the host set up by
 * AppTestBase and drives activities and the main looper directly.
 */
package com.rensalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.rensalor.simpleweather.MainActivity;
import com.rensalor.simpleweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdView;
import net.youmi.android.update.AppUpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.util.PrefUtil;

public class AdsAndFeedbackTest extends AppTestBase {

	private static String logs(String tag) {
		// Joins every message logged under a tag with commas, so a whole sequence of events can be
		// compared as one string.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining(", "));
	}

	// No update: toast; an update: dialog, and 更新 opens its URL in a browser.
	@Test
	public void updateCheck() throws Exception {
		launchMain();
		// Idling runs the posted result of the update check, so its toast has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("当前版本已经是最新版"));
		// Set before the second launch, so that launch finds an update.
		AdManager.setUpdateForTest(new AppUpdateInfo(2, "2.0", "修复定位", "http://example.com/weather.apk"));
		MainActivity main = launchMain();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0 修复定位", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/weather.apk", view.getDataString());
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	// Banner, interstitial once a day, Back closes it first.
	@Test
	public void ads() throws Exception {
		MainActivity main = launchMain();
		assertTrue(((ViewGroup) main.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);
		Dialog spot = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spot.isShowing());
		// Today's date stored under show_ads_day records that the interstitial was shown today.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), PrefUtil.getString("show_ads_day", app, ""));
		int shown = ShadowDialog.getShownDialogs().size();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(spot.isShowing());
		// The first Back only closes the interstitial and opens no other dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shown = ShadowDialog.getShownDialogs().size();
		// A further launch on the same day shows no new dialog.
		launchMain();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	// Feedback from the menu; analytics on create, resume, pause.
	@Test
	public void feedbackAndAnalytics() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The side menu is opened from the left icon before its feedback entry is clicked.
		main.get().findViewById(R.id.left_icon).performClick();
		main.get().findViewById(R.id.feed_back).performClick();
		assertTrue(logs("FeedbackAgent").endsWith("startFeedbackActivity"));
		// Pausing and then resuming adds the last two entries of the expected log.
		main.pause().resume();
		assertEquals("a: app start, c: create MainActivity, b: resume MainActivity, a: pause MainActivity, b: resume MainActivity",
				logs("Analytics"));
	}
}
