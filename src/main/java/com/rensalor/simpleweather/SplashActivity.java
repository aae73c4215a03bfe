/*
 * Shows the splash layout, then one second after onCreate opens MainActivity and finishes itself;
 * the delayed task is this activity's own run method, posted on a handler created with the
 * activity.
 */
package com.rensalor.simpleweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity implements Runnable{
	private Handler mHandler ;

	public SplashActivity() {
		mHandler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		mHandler.postDelayed(this, 1000l);
	}


	@Override
	public void run() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash within the second opens no main screen.
		mHandler.removeCallbacks(this);
	}
	
	
}
