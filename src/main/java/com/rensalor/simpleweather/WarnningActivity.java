/*
 * Shows a weather warning built from a WeatherInfo summary, at most once for each distinct text.
 * tryShowWarnningDialog compares a fresh summary with the last one stored under SHOW_CONTENT, and
 * only if they differ starts this activity with the weather as a serializable extra. onCreate
 * rebuilds the same summary, displays it and stores it, which stops the next call with identical
 * text from opening the screen again.
 */
package com.rensalor.simpleweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensalor.model.WeatherInfo;
import com.rensalor.util.WeatherIcons;

import org.util.PrefUtil;

public class WarnningActivity extends BaseActivity {
	public static final String SHOW_CONTENT = "show_content";
	public static final String WEATHER_ENTITY = "weather_entity";
	private TextView weatherMessage;

	private WeatherInfo weather;
	
	private void resolveIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			weather = (WeatherInfo) intent
					.getSerializableExtra(WEATHER_ENTITY);
		}
	}
	
	public static void tryShowWarnningDialog(Context context, WeatherInfo weather){
		
		String content = WeatherIcons.buildWeatherSummary(weather);
		String lastContent = PrefUtil.getString(SHOW_CONTENT, context, "");
		System.out.println("#tryShowWarnningDialog content:" + content + " lastContent:" + lastContent);
		// Only show the warning when its content differs from the last one shown
		if (!lastContent.equals(content)) {
			Intent intent = new Intent(context, WarnningActivity.class);
			intent.putExtra(WEATHER_ENTITY, weather);
			// NEW_TASK lets a context that is not an activity start this screen; CLEAR_TOP clears
			// any activities above an existing instance in that task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_warnning);
		weatherMessage = (TextView) findViewById(R.id.weather_message);
		resolveIntent();
		String content = WeatherIcons.buildWeatherSummary(weather);
		setTitle("警告");

		// An empty summary closes the screen at once and leaves the stored text unchanged, so a
		// later summary that is not empty can still be shown.
		if (!TextUtils.isEmpty(content)) {
			weatherMessage.setText(content);
			PrefUtil.putString(SHOW_CONTENT, content, this);
		} else {
			finish();
		}
	}

}
