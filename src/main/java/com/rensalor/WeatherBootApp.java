/*
 * Sets up the app's shared services once, in the main process only. It initialises the helper and
 * opens the database, then fills the city table on a background thread through run, and starts the
 * weather service. The database is opened before that thread starts, so initData can query it at
 * once. onTerminate closes the connection.
 */
package com.rensalor;

import android.app.Application;
import android.os.StrictMode;

import com.rensalor.db.DatabaseManager;
import com.rensalor.db.WeatherRepository;
import com.rensalor.service.WeatherService;
import com.umeng.a.b;

import org.util.AppHolder;
import org.util.InputUtils;

public class WeatherBootApp extends Application implements Runnable {

	private DatabaseManager dbManager = DatabaseManager.getInstance();
	private Thread initThread;
	
	private static WeatherBootApp instance;
	@Override
	public void onCreate() {
		super.onCreate();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// Any other process of the same app, whose name differs from the package name, skips all
		// setup.
		if (InputUtils.getProcessName(this).equals(getPackageName())) {
			instance = this;
			System.out.println("app oncreate...");
			b.a();
			AppHolder.getInstance().init(this);
			dbManager.init(this);
			initThread = new Thread(this);
			initThread.start();
			WeatherService.start(this);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		System.out.println("app onTerminate...");
		dbManager.close();
	}
	@Override
	public void run() {
		System.out.println("init city start");
		// Runs on initThread. It reads its Context from AppHolder, which is why AppHolder is
		// initialised first in onCreate.
		WeatherRepository.getInstance().initData();
		initThread = null;
	}
	
}
