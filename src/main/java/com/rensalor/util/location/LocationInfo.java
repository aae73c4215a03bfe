/*
 * Serializable snapshot of one location fix built from a BDLocation. It holds the coordinates as
 * strings, address parts, the city with "市" removed, a timestamp and whether the fix carried an
 * address. Two instances are equal when both address and street match, with null matching null.
 * toString shows the city and coordinates.
 */
package com.rensalor.util.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.io.Serializable;

/**
 * 地理服务提供者数据
 */
public final class LocationInfo implements Serializable {

    private String street; //详细街道
    private String address; //详细地址
    private String latitude; // 纬度
    private String longitude; // 经度
    private String province;
    private String city;
    private long timestamp;
    private boolean hasAddr = false; //回调时是否有地址信息

    public LocationInfo() {

    }

    public LocationInfo(BDLocation bdloc) {
        this.street = bdloc.getStreet();
        this.address = bdloc.getAddrStr();
        // Concatenating with "" turns each double into its string form, for example 39.915 into
        // "39.915".
        this.latitude = "" + bdloc.getLatitude();
        this.longitude = "" + bdloc.getLongitude();
        this.province = bdloc.getProvince();
        // A null or empty city leaves the field null. Every "市" is removed, so "北京市" becomes "北京".
        if (!TextUtils.isEmpty(bdloc.getCity())) {
            this.city = bdloc.getCity().replace("市", "");
        }
        this.hasAddr = bdloc.hasAddr();
    }

    public final String getCity() {
        return city;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        // Starts true, and each mismatch sets it to false with no later check setting it back. One
        // differing field is therefore enough: the same address with a different street gives
        // false.
        boolean b = true;
        if (this == obj) {
            b = true;
        } else if (obj == null) {
            b = false;
        } else if (getClass() != obj.getClass()) {
            b = false;
        } else {
            LocationInfo other = (LocationInfo) obj;
            if (address == null) {
                if (other.address != null) {
                    b = false;
                }
            } else if (!address.equals(other.address)) {
                b = false;
            }
            if (street == null) {
                if (other.street != null) {
                    b = false;
                }
            } else if (!street.equals(other.street)) {
                b = false;
            }
        }
        return b;
    }

    @Override
    public final String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        sBuilder.append("city:" + city);
        sBuilder.append(",latitude:" + latitude);
        sBuilder.append(",longitude:" + longitude);
        sBuilder.append("]");
        return sBuilder.toString();
    }

}
