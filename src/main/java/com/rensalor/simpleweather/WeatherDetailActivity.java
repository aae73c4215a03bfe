/*
 * Shows one day's WeatherInfo, passed as a serializable extra under WEATHER_DETAIL, in the
 * weather_list layout. onCreate uses the window's decor view as the root for every view lookup and
 * then reads the extra. City, description, average temperature, date and icon are filled in only
 * when a weather object arrived; otherwise the layout keeps its defaults.
 */
package com.rensalor.simpleweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalor.model.WeatherInfo;
import com.rensalor.util.WeatherIcons;

import org.util.DateFormatter;

public class WeatherDetailActivity extends BaseActivity {

	private View			weatherList;
	public static final String WEATHER_DETAIL = "weather_detail";
	private WeatherInfo weather;
	
	private void resolveIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			weather = (WeatherInfo) intent
					.getSerializableExtra(WEATHER_DETAIL);
		}
	}
	
	private void setWeather(WeatherInfo weatherInfo){
		TextView weather = (TextView) weatherList
				.findViewById(R.id.weather_info);
		ImageView weatherIcon = (ImageView) weatherList
				.findViewById(R.id.weather_icon);
		TextView cityName = (TextView) weatherList
				.findViewById(R.id.city_name);
		TextView tempInfo = (TextView) weatherList.findViewById(R.id.temp_info);
		TextView date = (TextView) weatherList.findViewById(R.id.time);

		cityName.setText(weatherInfo.city);
		weather.setText(weatherInfo.weather);
		tempInfo.setText(getString(R.string.temp_msg, weatherInfo.getAverageTemp()));
		// The date is appended directly after the week text, with no separator, and "03-15"
		// becomes "03/15". A null or empty result becomes "", so only the week is shown.
		String dateStr = DateFormatter.format(weatherInfo.date, "MM-dd");
		if(!TextUtils.isEmpty(dateStr)){
			dateStr = dateStr.replace("-", "/");
		}else{
			dateStr = "";
		}
		date.setText(weatherInfo.week + dateStr);

		weatherIcon.setImageResource(WeatherIcons.getWeatherIcon(weatherInfo));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weather_list);
		weatherList = getWindow().getDecorView();
		resolveIntent();
		if(weather != null){
			setWeather(weather);
		}
	}


}
