// Stand-in for the location SDK's result: coordinates, address parts and how the fix was got.
// LocationClient fills it; with no fix the coordinates are Double.MIN_VALUE and the type TypeError.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 1;
	public static final int TypeNetworkLocation = 2;
	public static final int TypeCacheLocation = 3;
	public static final int TypeError = 9;

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	int locType = TypeError;
	boolean hasAddr;
	String province;
	String city;
	String street;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public boolean hasAddr() {
		return hasAddr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
