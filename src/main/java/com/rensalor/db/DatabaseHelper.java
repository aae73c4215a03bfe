/*
 * Creates the weather.db SQLite file with a city table and a weather table, and upgrades it. Both
 * create statements use "if not exists", so running onCreate again leaves existing tables and rows
 * alone.
 */
package com.rensalor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private String CREATE_CITY_TABLE = "create table if not exists city(" +
			"_id integer primary key autoincrement," +
			"city_name text," +
			"city_code text," +
			"is_hot boolean," +
			"type integer)";
	private String DROP_CITY_TABLE = "drop table if exists city";
	
	private String CREATE_WEATHER_TABLE = "create table if not exists weather(" +
			"_id integer primary key autoincrement," +
			"city text," +
			"date text," +
			"week text," +
			"city_id text," +
			"temp text," +
			"temp1 text," +
			"temp2 text," +
			"weather text," +
			"wind text," +
			"fl text)";
	private String DROP_WEATHER_TABLE = "drop table if exists weather";
	
	public DatabaseHelper(Context c) {
		// Schema version 2: opening a file stored with a lower version runs onUpgrade before the
		// database is handed out.
		super(c, "weather.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CITY_TABLE);
		db.execSQL(CREATE_WEATHER_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the weather table is dropped. In the onCreate that follows, weather is recreated
		// empty, while city and its rows are kept as they are.
		db.execSQL(DROP_WEATHER_TABLE);
		onCreate(db);
	}

}
