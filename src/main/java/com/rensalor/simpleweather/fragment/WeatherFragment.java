/*
 * Main weather page, with a panel for today and a horizontal strip of later days, both filled from
 * the repository's entries for the current city. mainActivity comes from newInstance or onAttach
 * and is used to open the side menu, start location, receive service results and send broadcasts.
 * onCreateView keeps the inflated root in weatherList. onActivityCreated then wires the header
 * icons and calls updateView, which reloads the data and sets a new WeatherAdapter over
 * otherWeathers. Tapping an item in the strip opens WeatherDetailActivity for that day.
 */
package com.rensalor.simpleweather.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.model.WeatherInfo;
import com.rensalor.service.WeatherService;
import com.rensalor.simpleweather.MainActivity;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.WeatherDetailActivity;
import com.rensalor.util.WeatherIcons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.util.DateFormatter;
import org.util.PrefUtil;
import org.view.HorizontalListView;

public class WeatherFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private View						weatherList;
	private CityInfo					currentCity;
	private WeatherInfo					firstWeather;
	/**
	 * Package-visible so WeatherAdapter can read it directly; updateView replaces it with the
	 * queried list minus today's entry.
	 */
	List								otherWeathers				= new ArrayList();
	private static WeatherRepository	helper	= WeatherRepository.getInstance();
	
	MainActivity							mainActivity;
	
	private void initSlidingView() {
		View slideView = weatherList.findViewById(R.id.left_icon);
		ImageView location = (ImageView) weatherList
				.findViewById(R.id.location_icon);
		slideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.toggle();
			}
		});
		location.setOnClickListener(this);
	}
	
	public static WeatherFragment newInstance(MainActivity activity){
		WeatherFragment wf = new WeatherFragment();
		wf.mainActivity = activity;
		return wf;
	}
	
	private void setTodayWeather() {
		TextView weather = (TextView) weatherList
				.findViewById(R.id.weather_info);
		ImageView weatherIcon = (ImageView) weatherList
				.findViewById(R.id.weather_icon);

		TextView tempInfo = (TextView) weatherList.findViewById(R.id.temp_info);
		TextView date = (TextView) weatherList.findViewById(R.id.time);

		weather.setText(firstWeather.weather + "-" + firstWeather.city);
		tempInfo.setText(getString(R.string.temp_msg, firstWeather.getAverageTemp()));
		date.setText(DateFormatter.formatWeek(System.currentTimeMillis()) + DateFormatter.format(0, "MM/dd"));

		weatherIcon.setImageResource(WeatherIcons
				.getWeatherIcon(firstWeather));
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSlidingView();
		updateView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a MainActivity host sets this field here; any other host leaves the value set by
		// newInstance.
		if(activity instanceof MainActivity){
			mainActivity = (MainActivity)activity;
		}
	}

	@Override
	public void onClick(View v) {
		mainActivity.tryStartGps();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		weatherList = inflater.inflate(R.layout.weather_main, null);
		return weatherList;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), WeatherDetailActivity.class);
		// position indexes otherWeathers, the same list in the same order the adapter shows, so
		// the tapped day's entry is the one passed on. The cast picks the Serializable overload of
		// putExtra.
		intent.putExtra(WeatherDetailActivity.WEATHER_DETAIL,
				(Serializable) otherWeathers.get(position));
		startActivity(intent);
	}

	public void updateView() {
		currentCity = helper.getCurrentCity();
		HorizontalListView hlistview = (HorizontalListView) weatherList
				.findViewById(R.id.horizon_list);
		hlistview.setOnItemClickListener(this);
		weatherList.findViewById(R.id.update_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A manual update registers mainActivity for results, starts the request,
						// shows the activity's progress dialog and sets "is_location" to true in
						// preferences.
						WeatherService service = WeatherService.getInstance();
						service.addWeatherListener(mainActivity);
						service.request();
						mainActivity.pd.show();
						PrefUtil.putBoolean("is_location", true, mainActivity);
					}
				});


		// If no weather is stored at all, a broadcast asks for an immediate update; the code below
		// still runs and shows whatever the query returns.
		if (!WeatherRepository.getInstance().hasWeather()) {
			mainActivity.sendBroadcast(new Intent("android.intent.UPDATE_NOW"));
		}
		List weathers = helper
				.queryWeather(currentCity);
		System.out.println("#weathers:" + weathers);

		// If this city has no entries, today's panel shows a blank entry named after the city, and
		// the strip keeps the previous otherWeathers, which starts out empty.
		if ((weathers == null) || (weathers.isEmpty())) {
			firstWeather = new WeatherInfo();
			firstWeather.city = currentCity.name;
			setTodayWeather();
			hlistview.setAdapter(new WeatherAdapter(
					this));
		} else {
			// The first entry is today's weather, the rest go to the list
			if (weathers.size() > 0) {
				firstWeather = ((WeatherInfo) weathers.get(0));
				// Removing index 0 changes the queried list itself: with 4 entries, today's panel
				// gets the first and the strip shows the other 3.
				weathers.remove(0);
				setTodayWeather();
			}
			// The rest replace the strip's earlier list, and leave it empty when only today's entry
			// exists.
			otherWeathers = weathers;
			hlistview.setAdapter(new WeatherAdapter(
					this));
		}

	}

	
}
