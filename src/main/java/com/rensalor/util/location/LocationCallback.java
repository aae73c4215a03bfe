package com.rensalor.util.location;

/**
 * 定位回调
 */
public interface LocationCallback {

    /**
     * 当接收到定位信息时回调
     *
     * @param location
     */
    public void onReceiveLocation(LocationInfo location, LocationManager manager);

}
