/*
 * Singleton that builds the weather query for the repository's current city and hands it to a
 * shared HTTP client, which reports back to the given listener. The client is created on first use
 * or by initClient, and release cancels whatever it is running.
 */
package com.rensalor.request;

import android.text.TextUtils;

import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.http.HttpRequester;
import org.http.RequestListener;

public final class WeatherRequester {

	private static WeatherRequester instance = new WeatherRequester();

	private HttpRequester httpClient = null;

	private WeatherRepository cityStore = null;

	private WeatherRequester() {
		cityStore = WeatherRepository.getInstance();
	}

	public static WeatherRequester getInstance() {
		return instance;
	}

	public final void requestWeather(RequestListener l, int requestType,
			int day) {
		if (httpClient == null) {
			initClient();
		}
		CityInfo city = cityStore.getCurrentCity();
		System.out.println("##requestWeather:" + day + " city:"
				+ city);
		// A busy client or a city without a code means nothing is sent and the listener is never
		// called back.
		if (!httpClient.isBusy() && !TextUtils.isEmpty(city.code)) {
			try {
				httpClient
						.request(
								l,
								requestType,
								"http://php.weather.sina.com.cn/xml.php?city="+URLEncoder.encode(city.name,"gb2312")
										+ "&password=SINA_WEATHER_PASSWORD&day="
										+ day);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public final void initClient() {
		httpClient = new HttpRequester();
	}

	public final void release() {
		try {
			if (httpClient != null) {
				httpClient.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
