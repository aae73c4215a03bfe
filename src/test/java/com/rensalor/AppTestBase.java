/*
 * Base class for the Robolectric tests. Before each test it clears singletons left over from the
 * previous test and starts the weather stub on a free port, pointing the JVM HTTP proxy at it. It
 * then resets the fake geocoder, enables both location providers, waits until the city list is in
 * the database, and creates the service the application started. Subclasses use its helpers to
 * place the device, change the current city, launch the main screen and wait on the main looper.
 */
package com.rensalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.rensalor.db.DbTable;
import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityType;
import com.rensalor.service.WeatherService;
import com.rensalor.simpleweather.MainActivity;
import com.rensalor.util.WeatherWidgetHelper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import weatherserver.WeatherServer;

/**
 * Plays the host: the weather stub behind the JVM proxy, the device's location settings, the app
 * launched with the service it asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public abstract class AppTestBase {
	protected HttpServer server;
	protected WeatherBootApp app;
	protected WeatherService service;
	protected Intent startedService;
	protected WeatherRepository repository = WeatherRepository.getInstance();

	/** The device's geocoder answers every fix with these addresses. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so a test can fill it before the app asks the geocoder; it is cleared in
		 * startHost.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Before
	public void startHost() throws Exception {
		// A phone starts each process with fresh singletons; Robolectric keeps the last test's.
		ReflectionHelpers.setStaticField(com.rensalor.util.location.LocationManager.class, "instance", null);
		// The widget helper's static listener is cleared for the same reason.
		ReflectionHelpers.setStaticField(WeatherWidgetHelper.class, "weatherListener", null);
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address for the proxy setting.
		server = WeatherServer.start(0, Paths.get("stubs/weather-server/forecast.txt"));
		// With this proxy set, HttpURLConnection sends every plain-http request to the stub,
		// whatever host the url names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		DeviceGeocoder.addresses.clear();
		app = (WeatherBootApp) RuntimeEnvironment.getApplication();
		Settings.System.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		// The application fills the city table in the background. Tests start only once rows exist
		// and the copy has ended.
		waitFor(() -> !repository.queryCities(null, "").isEmpty() && !repository.copying);
		startedService = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(WeatherService.class, startedService).create().startCommand(0, 1).get();
	}

	@After
	public void stopHost() {
		server.stop(0);
	}

	/** A last known fix whose address names this city. */
	protected void locateDeviceIn(String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		// Locality and admin area both carry the name, so code that reads either one finds the
		// city.
		address.setAdminArea(city);
		address.setThoroughfare("人民路");
		address.setAddressLine(0, city + "人民路1号");
		DeviceGeocoder.addresses.add(address);
	}

	/** Makes this city the only CURRENT one, straight in the city table. */
	protected void setCurrent(String city) {
		ContentValues cv = new ContentValues();
		cv.put("type", CityType.NONE.ordinal());
		// A null where clause updates every row. All cities are first reset to NONE, so only the
		// named one ends up CURRENT.
		repository.getDbManager().update(DbTable.CITY, cv, null, null);
		cv.put("type", CityType.CURRENT.ordinal());
		repository.getDbManager().update(DbTable.CITY, cv, "city_name=?", new String[] {city});
	}

	protected MainActivity launchMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			// Idling delivers whatever background threads posted. The 50 ms of real sleep per
			// round, over 300 rounds, sets the time limit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// Evaluated one last time, so a failure reports the timed-out message.
		assertTrue("timed out", condition.call());
	}

	protected static String text(android.app.Activity activity, int id) {
		// Searches the whole window, so views in the sliding menu are found as well as the
		// content.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
