// Stand-in for the location SDK's options. Only openGps and needAddress change what
// LocationClient does; the other settings are logged.
package com.baidu.location;

import android.util.Log;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private static final String TAG = "LocationClientOption";
	boolean openGps;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		Log.i(TAG, "coorType " + coorType);
	}

	public void setScanSpan(int millis) {
		Log.i(TAG, "scanSpan " + millis);
	}

	public void setLocationMode(LocationMode mode) {
		Log.i(TAG, "mode " + mode);
	}

	public void setTimeOut(int millis) {
		Log.i(TAG, "timeOut " + millis);
	}

	public void setProdName(String name) {
		Log.i(TAG, "prodName " + name);
	}
}
