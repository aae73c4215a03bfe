/*
 * Adapter for the fragment's horizontal forecast strip. It reads the fragment's otherWeathers list
 * on every call and keeps no copy, so its count and rows follow whatever list the fragment holds
 * at that moment. Each row shows the day's week text, its icon and its raw temp string.
 */
package com.rensalor.simpleweather.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalor.model.WeatherInfo;
import com.rensalor.simpleweather.R;
import com.rensalor.util.WeatherIcons;

class WeatherAdapter extends BaseAdapter {
    
    final WeatherFragment fragment;

    WeatherAdapter(WeatherFragment fragment) {
    	this.fragment = fragment;
    }

    public int getCount() {
        return fragment.otherWeathers.size();
    }

    public Object getItem(int position) {
        return fragment.otherWeathers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a reused view has all three
        // fields overwritten, so no old values remain.
        if (convertView == null) {
            convertView = fragment.mainActivity.getLayoutInflater().inflate(
                    R.layout.weather_list_item, null);
        }
        WeatherInfo weather = (WeatherInfo) fragment.otherWeathers.get(position);
        TextView week = (TextView) convertView.findViewById(R.id.week);
        ImageView weatherIcon = (ImageView) convertView
                .findViewById(R.id.weather_info);
        TextView tempInfo = (TextView) convertView.findViewById(R.id.temp_info);

        week.setText(weather.week);

        weatherIcon.setImageResource(WeatherIcons.getWeatherIcon(weather));
        tempInfo.setText(weather.temp);

        return convertView;
    }

}
