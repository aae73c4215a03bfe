package com.rensalor.model;

import java.io.Serializable;

public final class CityInfo implements Serializable{
	public String name;
	public boolean hot;
	public String code;
	/**
	 * Holds a CityType ordinal, not the enum itself.
	 */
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
		CityInfo city = (CityInfo) o;
		return name.equals(city.name) && code.equals(city.code);
	}
	@Override
	public final String toString() {
		return name+"="+code;
	}
}
