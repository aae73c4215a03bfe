// Stand-in for the location SDK's client: start() posts one lookup to the main thread, which takes
// Android's last known fix ("gps", then "network"), asks Geocoder for its address and hands the
// result to the listeners; stop() cancels a lookup not yet run.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives one result per start(), built from Android's last known fix, whereas the SDK's client,
 * with a scan span set, keeps reporting until stop(); no result here is ever TypeCacheLocation.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			Log.i(TAG, "deliver type=" + location.locType + " city=" + location.city);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		Log.i(TAG, "start");
		handler.removeCallbacks(delivery);
		handler.post(delivery);
	}

	public void stop() {
		Log.i(TAG, "stop");
		handler.removeCallbacks(delivery);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = option.openGps ? lastKnown(lm, LocationManager.GPS_PROVIDER) : null;
		result.locType = BDLocation.TypeGpsLocation;
		if (fix == null) {
			fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
			result.locType = BDLocation.TypeNetworkLocation;
		}
		if (fix == null) {
			result.locType = BDLocation.TypeError;
			return result;
		}
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context, Locale.CHINA)
						.getFromLocation(result.latitude, result.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					result.hasAddr = true;
					result.city = a.getLocality();
					result.province = a.getAdminArea();
					result.street = a.getThoroughfare();
					result.addrStr = a.getAddressLine(0);
				}
			} catch (IOException e) {
				Log.i(TAG, "no address: " + e);
			}
		}
		return result;
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			Log.i(TAG, provider + ": " + e);
			return null;
		}
	}
}
