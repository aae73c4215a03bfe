/*
 * Maps a WeatherInfo to an icon value and a short alert text. getWeatherIcon tests the weather
 * text against strings from InputUtils.getString in a fixed order, and the first match wins.
 * buildWeatherSummary returns text only for rain, heat or frost.
 */
package com.rensalor.util;

import java.util.Calendar;
import java.util.Locale;

import com.rensalor.model.WeatherInfo;
import org.util.InputUtils;

public final class WeatherIcons {

	/**
	 * 获取天气icon
	 *
	 * @return
	 */
	public static int getWeatherIcon(WeatherInfo weatherInfo) {
		// This value is kept when the text is null, empty or matches none of the strings.
		int icon = 2130837565;
		String weatherTxt = weatherInfo.weather;
		weatherTxt = weatherTxt == null ? "" : weatherTxt;
		if (weatherTxt.contains(InputUtils.getString(2131296284))) {
			// 使用默认icon
			icon = 2130837565;
		} else if (weatherTxt.contains(InputUtils.getString(2131296285))) {
			// For this match the hour in the China locale picks the value: 18:30 gives 2130837559,
			// and 09:00 gives 2130837558.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			cal.setTimeInMillis(System.currentTimeMillis());
			if (cal.get(Calendar.HOUR_OF_DAY) >= 18) {
				icon = 2130837559;
			} else {
				icon = 2130837558;
			}
		} else if (weatherTxt.contains(InputUtils.getString(2131296288))) {
			icon = 2130837573;
		} else if (weatherTxt.contains(InputUtils.getString(2131296290))) {
			icon = 2130837569;
		} else if (weatherTxt.contains(InputUtils.getString(2131296289))) {
			icon = 2130837563;
		} else if (weatherTxt.contains(InputUtils.getString(2131296287))) {
			icon = 2130837575;
		} else if (weatherTxt.contains(InputUtils.getString(2131296286))) {
			icon = 2130837571;
		}
		return icon;
	}

	public static String buildWeatherSummary(WeatherInfo weatherInfo) {
		StringBuilder weather = new StringBuilder();
		if (weatherInfo != null) {
			String weatherTxt = weatherInfo.weather;
			boolean isRainy = (weatherTxt.contains(InputUtils
					.getString(2131296292)) || weatherTxt
					.contains(InputUtils.getString(2131296291)));

			String windir = weatherInfo.wind; // 风向
			// A value that fails to parse stays 0, so it cannot pass the heat or frost test. If
			// maxTemp fails, minTemp is skipped as well.
			int maxTemp = 0;
			int minTemp = 0;

			try {
				maxTemp = Integer.valueOf(weatherInfo.maxTemp);
				minTemp = Integer.valueOf(weatherInfo.minTemp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Example: max 36 or min -2 adds a line, while max 30, min 5 and no rain gives an
			// empty string.
			boolean isNeed = (isRainy || maxTemp > 35 || minTemp < 0);
			if (isNeed) {
				weather.append("今天" + weatherTxt + ",");
				weather.append(weatherInfo.temp + ",");
				weather.append(windir + "\n");
			}
		}
		return weather.toString();
	}

}
