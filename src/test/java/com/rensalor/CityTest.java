/*
 * Robolectric tests of choosing the current city. They cover the city screen's hot grid and search
 * list, and refusals when the network is off, when the city is already current, or when the stub
 * has no forecast. They also cover a switch whose screen is destroyed midway, locating from the
 * device's last known location at first start and from the icon, and the repository's city
 * queries. Each switch is checked through the toast, the CURRENT row in the database and the main
 * screen's labels.
 */
package com.rensalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.rensalor.model.CityInfo;
import com.rensalor.model.CityType;

import java.util.concurrent.TimeUnit;
import com.rensalor.simpleweather.CityManageActivity;
import com.rensalor.simpleweather.MainActivity;
import com.rensalor.simpleweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CityTest extends AppTestBase {

	private CityManageActivity openCities(MainActivity main) {
		// The menu entry only starts an intent; the test builds the started activity itself.
		main.findViewById(R.id.go_city).performClick();
		return Robolectric.buildActivity(CityManageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static String names(AdapterView<?> v) {
		String s = "";
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Builds every item afresh from the adapter rather than reading laid-out children, so
			// a hidden view still lists its items.
			s += text(v.getAdapter().getView(i, null, v), R.id.hot_city_grid_item_text_view);
		}
		return s;
	}

	private static void search(CityManageActivity screen, String s) {
		((EditText) screen.findViewById(R.id.search_city_edit_text)).setText(s);
	}

	private static void pick(CityManageActivity screen, int hot) {
		GridView grid = screen.findViewById(R.id.hot_city_grid_view);
		// Selects a hot city, then confirms with the search button. The id passed equals the
		// position.
		grid.performItemClick(grid.getChildAt(hot), hot, hot);
		screen.findViewById(R.id.search_city_button).performClick();
	}

	private String current() {
		// CityInfo prints as name=code, so the string lists the CURRENT cities.
		return repository.queryCities(CityType.CURRENT, "").toString();
	}

	private ConnectivityManager net() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void changeCityFromMenu() throws Exception {
		MainActivity main = launchMain();
		CityManageActivity screen = openCities(main);
		GridView grid = screen.findViewById(R.id.hot_city_grid_view);
		ListView list = screen.findViewById(R.id.search_city_list_view);
		assertEquals("北京上海广州深圳杭州", names(grid));
		// The first hot city is drawn as selected, which matches 北京 being current at the start.
		assertEquals(R.drawable.selected, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
		search(screen, "州");
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("广州杭州苏州", names(list));
		search(screen, "");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		pick(screen, 1);
		// Waits on the background switch, which finishes the screen when it succeeds.
		waitFor(screen::isFinishing);
		assertEquals("切换城市成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[上海=101020100]", current());
		assertEquals("上海", text(main, R.id.sence_city));
		assertEquals("小雨转中雨-上海", text(main, R.id.weather_info));
	}

	// No network, the current city again, a city the stub has no forecast for, then another pick.
	@Test
	public void changeCityRefused() throws Exception {
		MainActivity main = launchMain();
		main.findViewById(R.id.update_btn).performClick();
		waitFor(repository::hasWeather);
		CityManageActivity screen = openCities(main);
		NetworkInfo network = net().getActiveNetworkInfo();
		// Without an active network the next pick fails at once; the assertion follows with no
		// wait.
		shadowOf(net()).setActiveNetworkInfo(null);
		pick(screen, 1);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		shadowOf(net()).setActiveNetworkInfo(network);
		pick(screen, 0);
		// Picking the city that is already current finishes the screen at once, and the stored
		// weather stays.
		assertTrue(screen.isFinishing());
		assertEquals("[北京=101010100]", current());
		assertTrue(repository.hasWeather());
		CityManageActivity other = openCities(main);
		// The first search match is clicked by position alone, with a null view.
		search(other, "天津");
		((ListView) other.findViewById(R.id.search_city_list_view)).performItemClick(null, 0, 0);
		waitFor(() -> "切换城市失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed switch has already cleared the stored weather of the previous city.
		assertFalse(repository.hasWeather());
		search(other, "上海");
		((ListView) other.findViewById(R.id.search_city_list_view)).performItemClick(null, 0, 0);
		waitFor(other::isFinishing);
		assertEquals("切换城市成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[上海=101020100]", current());
		// A screen closed during the switch: the switch ends without it.
		main.findViewById(R.id.go_city).performClick();
		ActivityController<CityManageActivity> closed = Robolectric.buildActivity(CityManageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		pick(closed.get(), 2);
		closed.pause().stop().destroy();
		int toasts = ShadowToast.shownToastCount();
		waitFor(() -> text(main, R.id.weather_info).equals("多云-广州"));
		// Two more seconds let any late callback run; none of them may show a toast for the
		// destroyed screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void locateAtFirstStartAndFromIcon() throws Exception {
		locateDeviceIn("上海市");
		MainActivity main = launchMain();
		// At first start the app locates by itself and makes the geocoded city current.
		waitFor(() -> text(main, R.id.weather_info).equals("小雨转中雨-上海"));
		assertEquals("定位成功！", ShadowToast.getTextOfLatestToast());
		// Cleared first, because locateDeviceIn appends and the geocoder returns the whole list.
		DeviceGeocoder.addresses.clear();
		locateDeviceIn("广州市");
		main.findViewById(R.id.location_icon).performClick();
		waitFor(() -> text(main, R.id.weather_info).equals("多云-广州"));
		assertEquals("[广州=101280101]", current());
		assertEquals("广州", text(main, R.id.sence_city));
		DeviceGeocoder.addresses.clear();
		locateDeviceIn("拉萨市");
		main.findViewById(R.id.location_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A located city the app does not switch to leaves 广州 current.
		assertEquals("[广州=101280101]", current());
	}

	@Test
	public void locateWithoutFixOrNetwork() throws Exception {
		MainActivity main = launchMain();
		shadowOf(Looper.getMainLooper()).idle();
		// No last known location was given, so the launch does not report a location.
		assertFalse(ShadowToast.showedToast("定位成功！"));
		assertEquals("[北京=101010100]", current());
		shadowOf(net()).setActiveNetworkInfo(null);
		main.findViewById(R.id.location_icon).performClick();
		// With no network, the location icon shows a dialog saying the network is off instead of
		// locating.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("网络处于关闭"));
	}

	@Test
	public void cityRules() {
		assertEquals("[广州=101280101, 杭州=101210101, 苏州=101190401]", repository.searchCities("州").toString());
		// Type NONE with flag 1 gives the hot cities other than the current one.
		assertEquals("[上海=101020100, 广州=101280101, 深圳=101280601, 杭州=101210101]",
				repository.queryCities(CityType.NONE, "1").toString());
		assertEquals("[北京=101010100]", current());
		// Flag 0 selects the cities that are not hot, so 上海 is absent.
		assertFalse(repository.queryCities(CityType.NONE, "0").toString().contains("上海"));
		CityInfo beijing = repository.getCurrentCity();
		// equals returns false for null, and for a String even when it holds the name.
		assertFalse(beijing.equals(null) || beijing.equals(beijing.name));
		// A new CityInfo built from the same values has the same hash.
		assertEquals(new CityInfo("北京", true, "101010100").hashCode(), beijing.hashCode());
	}
}
