/*
 * Callback for fetch results; listeners reporting destroyed are dropped after each notification.
 */
package com.rensalor.service;

public interface WeatherListener {
	
	public boolean isDestroy();

	public void requestWeatherEnd(boolean success);
	
}
