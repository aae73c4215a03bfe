/*
 * Settings screen with rows that open city management, the update-time screen, the SMS screen, an
 * about dialog and a feedback screen. newInstance stores the context used to launch each screen
 * and creates the FeedbackAgent. onCreateView inflates the layout, onActivityCreated gets it back
 * with getView and wires the rows, and onResume syncs the agent. Each row starts its activity
 * through the stored context, not through the fragment.
 */
package com.rensalor.simpleweather.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.simpleweather.CityManageActivity;
import com.rensalor.simpleweather.R;
import com.rensalor.simpleweather.SmsManagerActivity;
import com.rensalor.simpleweather.TimeUpdateActivity;
import com.umeng.fb.FeedbackAgent;

public class SettingsFragment extends Fragment{

	private View weatherSetting;
	/**
	 * mContext and agent are set only in newInstance, so the fragment must be created through it
	 * before its listeners or onResume run.
	 */
	Context mContext;
	CityInfo currentCity;
	/**
	 * Shared singleton repository that supplies the current city shown on the city row.
	 */
	private static WeatherRepository	helper	= WeatherRepository.getInstance();
	FeedbackAgent agent;
	
	public static SettingsFragment newInstance(Context mContext){
		SettingsFragment settingFragment = new SettingsFragment();
		settingFragment.mContext = mContext;
		settingFragment.agent = new FeedbackAgent(mContext);
		return settingFragment;
	} 
	
	public void initSettingView(){
		// The current city is read once, when the rows are wired, and the city row passes this
		// same object as the "current_city" extra. A change made elsewhere shows up only after
		// this method runs again.
		currentCity = helper.getCurrentCity();
		TextView city = (TextView)weatherSetting.findViewById(R.id.sence_city);
		city.setText(currentCity.name);
		weatherSetting.findViewById(R.id.go_city).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("goCity");
				Intent intent = new Intent();
				intent.putExtra("current_city", currentCity);
				intent.setClass(mContext, CityManageActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		
		weatherSetting.findViewById(R.id.go_time).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("goTimeSet");
				Intent intent = new Intent();
				intent.setClass(mContext, TimeUpdateActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		
		weatherSetting.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.about_this);
				builder.setMessage(R.string.about_us_reponse);
				// A null listener means OK only dismisses the dialog.
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		});
		
		weatherSetting.findViewById(R.id.sms_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("smsSend");
				Intent intent = new Intent();
				intent.setClass(mContext, SmsManagerActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		weatherSetting.findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agent.startFeedbackActivity();
			}
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView returns the view built in onCreateView, which runs before this callback, so
		// initSettingView can find its rows.
		weatherSetting = getView();
		initSettingView();
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weather_setting, null);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		agent.sync();
	}

}
