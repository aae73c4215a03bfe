/*
 * City record whose equals and hashCode both rest on name and code alone, so hot and type do not
 * affect matching in lists or sets. type holds a CityType ordinal and defaults to NONE.
 */
package com.rensalor.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class CityInfo implements Serializable{
	public String name;
	public boolean hot;
	public String code;
	public int type = CityType.NONE.ordinal();				//CITY TYPE
	public CityInfo() {
	}
	public CityInfo(String cityName, boolean hot, String code) {
		this.name = cityName;
		this.hot = hot;
		this.code = code;
	}
	@Override
	public final boolean equals(Object o) { //compare name and code
		if (!(o instanceof CityInfo)) {
			return false;
		}
		CityInfo city = (CityInfo) o;
		return TextUtils.equals(name, city.name) && TextUtils.equals(code, city.code);
	}
	@Override
	public final int hashCode() {
		// Hashes the "name=code" string, which is the same for any two cities that equals treats
		// as equal.
		return toString().hashCode();
	}
	@Override
	public final String toString() {
		return name+"="+code;
	}
}
