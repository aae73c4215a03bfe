/*
 * Singleton read and write layer over the city and weather tables, built on the DatabaseManager
 * singleton. On first run, initData fills the city table. It either copies a prebuilt weather.db
 * asset over the database file or, if that does not happen, parses city.txt and bulk-inserts the
 * rows. Queries turn cursor rows into CityInfo and WeatherInfo objects and close each cursor in a
 * finally block. Weather dates are compared as yyyy-MM-dd text.
 */
package com.rensalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.rensalor.R;
import com.rensalor.model.CityInfo;
import com.rensalor.model.CityType;
import com.rensalor.model.WeatherInfo;

import org.util.AppHolder;
import org.util.DateFormatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WeatherRepository {
	private static WeatherRepository instance = new WeatherRepository();
	private WeatherRepository(){}
	
	public static WeatherRepository getInstance(){
		return instance;
	}

	private DatabaseManager dbManager = DatabaseManager.getInstance();

	private static String TAG = WeatherRepository.class.getSimpleName();
	/**
	 * Set when initData starts filling the city table. It is cleared when the copy or the city
	 * insert finishes, or when reading city.txt fails.
	 */
	public boolean copying = false;


	
	/**
	 * An empty date selects the city's rows from the formatted date onward; any other date selects
	 * that day only. It returns an empty list when the weather table has no rows at all, but null
	 * when rows exist and none match.
	 */
	private List queryWeatherByDate(CityInfo city, String date) {
		List list = new ArrayList<>();
		if (!hasWeather()) {
			return list;
		}
		Cursor cursor = null;
		if(TextUtils.isEmpty(date)){
			String currentDate = DateFormatter.format(0L, "yyyy-MM-dd");
			// Text comparison, which keeps date order only if the stored dates are zero-padded
			// yyyy-MM-dd values like the argument.
			cursor = dbManager.query(DbTable.WEATHER, "city=? and date>=?", new String[]{city.name,currentDate});
		}else{
			cursor = dbManager.query(DbTable.WEATHER, "city=? and date=?", new String[]{city.name,date});
		}
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					WeatherInfo weather = new WeatherInfo();
					weather.city = cursor.getString(cursor.getColumnIndex("city"));
					weather.date = cursor.getString(cursor.getColumnIndex("date"));
					weather.week = cursor.getString(cursor.getColumnIndex("week"));
					weather.cityId = cursor.getString(cursor.getColumnIndex("city_id"));
					weather.temp = cursor.getString(cursor.getColumnIndex("temp"));
					// Column temp1 holds the maximum and temp2 the minimum.
					weather.maxTemp = cursor.getString(cursor.getColumnIndex("temp1"));
					weather.minTemp = cursor.getString(cursor.getColumnIndex("temp2"));
					weather.weather = cursor.getString(cursor.getColumnIndex("weather"));
					weather.wind = cursor.getString(cursor.getColumnIndex("wind"));
					weather.windLevel = cursor.getString(cursor.getColumnIndex("fl"));
					list.add(weather);
				} while (cursor.moveToNext());
			} else {
				list = null;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	
	
	/**
	 * Returns null both when no weather is stored and when none of the stored rows matches this
	 * city.
	 */
	public final List queryWeather(CityInfo city) {
		Log.i(TAG, "queryWeather=>" + city.name);
		if (!hasWeather()) {
			return null;
		}
		return queryWeatherByDate(city,"");
	}
	
	
	/**
	 * Returns the first matching row for today's formatted date, or null when there is none.
	 */
	public final WeatherInfo queryTodayWeather(CityInfo city){
		List ws = queryWeatherByDate(city, DateFormatter.format(0L, "yyyy-MM-dd"));
		Log.i(TAG, "queryWeather=>" + city.name);
		if (ws == null||ws.isEmpty()) {
			return null;
		}
		return (WeatherInfo) ws.get(0);
	}
	
	/**
	 * Builds one of four filters. A null type or an empty hot drops that condition, so (null, "")
	 * lists every city. type is matched by its ordinal as text, so CURRENT is "0". hot is bound
	 * exactly as given. The result is never null, only possibly empty.
	 */
	public final List queryCities(CityType type, String hot) {
		List cities = new ArrayList<>();
		Cursor cursor = null;
		if(TextUtils.isEmpty(hot)){
			if(type==null){
				cursor = dbManager.query(DbTable.CITY, null, null);
			}else{
				cursor = dbManager.query(DbTable.CITY, "type=?", new String[] {type.ordinal()+""});
			}
		}else{
			if(type==null){
				cursor = dbManager.query(DbTable.CITY, "is_hot=?", new String[] {hot});
			}else{
				cursor = dbManager.query(DbTable.CITY, "type=? and is_hot=?", new String[] {type.ordinal()+"",hot});
			}
		}
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CityInfo c = new CityInfo();
					c.name = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
					c.code = cursor.getString(cursor.getColumnIndexOrThrow("city_code"));
					// is_hot is read back as true only when the column holds 1.
					c.hot = cursor.getInt(cursor.getColumnIndexOrThrow("is_hot")) == 1;
					c.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					cities.add(c);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return cities;
	}

	/**
	 * Substring match on city_name. Any % or _ inside where also acts as a LIKE wildcard, and an
	 * empty where matches every city.
	 */
	public final List searchCities(String where) {
		List cities = new ArrayList<>();
		Cursor cursor = null;
		
		cursor = dbManager.query(DbTable.CITY, "city_name like ?", new String[] {"%"+where+"%"});

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CityInfo c = new CityInfo();
					c.name = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
					c.code = cursor.getString(cursor.getColumnIndexOrThrow("city_code"));
					c.hot = cursor.getInt(cursor.getColumnIndexOrThrow("is_hot")) == 1;
					c.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					cities.add(c);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return cities;
	}
	
	public final DatabaseManager getDbManager() {
		return dbManager;
	}

	public final void initData() {
		// Runs only while the city table is empty, so later launches skip all of this.
		if (!hasCities()) {
			copying = true;
			Context c = AppHolder.getInstance().getContext();
			AssetManager am = c.getAssets();
			InputStream is = null;
			try {
				is = am.open("weather.db");
				// A missing asset makes open throw, which leads to the city.txt path below. An
				// asset that reports no bytes available falls through to it as well.
				if (is.available()>0) {
					System.out.println("##copy");
					FileOutputStream os = null;
					try {
						// The helper's connection is closed while its file is overwritten, and
						// opened again on the copy; createTables then makes sure both tables exist.
						dbManager.close();
						// Writes over the same file that DatabaseHelper opens by the name
						// weather.db.
						os = new FileOutputStream(c.getDatabasePath("weather.db"));
						byte[] buff = new byte[512];
						int len;
						while ((len = is.read(buff)) > 0) {
							os.write(buff, 0, len);
							os.flush();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Reopening sits in finally, so the manager gets a connection back even if
						// the output file cannot be created.
						dbManager.init(c);
						if (os != null)
							os.close();
						is.close();
					}
					dbManager.createTables();
					copying = false;
					// Returning here skips city.txt, because the copied file already supplies the
					// data.
					return;
				}
				is.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			try {
				List<CityInfo> cities = new ArrayList<CityInfo>();
				is = am.open("city.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = "";
				String[] temps = null;
				boolean hotStart = false;
				while ((line = reader.readLine()) != null) {
					// A line is split on '=' into code (first part) and name (second part). A line
					// without '=' adds no city, and text after a second '=' is ignored.
					temps = line.split("=");
					System.out.println("##" + line);
					if (temps.length > 1) {//check error
						if (hotStart) {
							cities.add(new CityInfo(temps[1], true, temps[0]));
						} else {
							cities.add(new CityInfo(temps[1], false, temps[0]));
						}
					}
					// the line right after a blank line is marked hot
					hotStart = TextUtils.isEmpty(line);
				}
				reader.close();
				if (!cities.isEmpty()) {
					ContentValues[] values = new ContentValues[cities.size()];
					for (CityInfo city : cities) {
						ContentValues cv = new ContentValues();
						cv.put("city_name", city.name);
						cv.put("city_code", city.code);
						cv.put("is_hot", city.hot);
						// Substring test: a city becomes CURRENT when its name occurs anywhere in
						// the city_current resource. Every other city gets NONE.
						if (AppHolder.getInstance().getContext().getString(R.string.city_current).contains(city.name)) {
							cv.put("type", CityType.CURRENT.ordinal());
						} else {
							cv.put("type", CityType.NONE.ordinal());
						}
						// indexOf compares by name and code, so a city that repeats resolves to
						// its first position in the list.
						values[cities.indexOf(city)] = cv;
					}
					// Flag 1 sends one notification with false per inserted row, then the final
					// one.
					int count = dbManager.bulkInsert(DbTable.CITY, values, 1);
					copying = false;
					System.out.println("###city count:"+count);
					return ;
				}
			} catch (IOException e) {
				System.out.println("###error");
				e.printStackTrace();
				copying = false;
			}
		}
	}

	/**
	 * Takes the first CURRENT city. If there is none, or it has no name, the city_current resource
	 * is used, split on '=' into code then name, the same layout as city.txt lines.
	 */
	public final CityInfo getCurrentCity() {
		CityInfo currentCity = null;
		List cs = queryCities(CityType.CURRENT,"");
		
		if (cs.isEmpty()) {
			currentCity = new CityInfo();
		} else {
			currentCity = (CityInfo) cs.get(0);
		}
		if (TextUtils.isEmpty(currentCity.name)) {
			Log.i(TAG, "query city error");
			String defaultCity = AppHolder.getInstance().getContext().getString(R.string.city_current);
			String[] cs1 = defaultCity.split("=");
			currentCity.code = cs1[0];
			currentCity.name = cs1[1];
		}
		return currentCity;
	}

	/**
	 * Only checks whether a first row exists, without counting. queryWeatherByDate uses this to
	 * tell an empty table from a missing match.
	 */
	public final boolean hasWeather() {// 数据库中有无天气数据
		Cursor cursor = null;
		boolean data = false;
		cursor = dbManager.query(DbTable.WEATHER, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					data = true;
				}			
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}
	
	/**
	 * 数据库中是否有城市数据
	 */
	private boolean hasCities() {
		Cursor cursor = null;
		boolean data = false;
		cursor = dbManager.query(DbTable.CITY, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					data = true;
				}			
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

}
