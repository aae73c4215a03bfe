/*
 * Lets the user pick a daily update time on a 24-hour TimePicker and saves it in preferences as
 * "HH:mm" under "update_time". onCreate sets the picker from the stored value, or from the
 * default_update_time string if none is stored. The update button builds the zero-padded string,
 * stores it, and shows a confirmation whose OK closes the screen.
 */
package com.rensalor.simpleweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import org.util.PrefUtil;

public class TimeUpdateActivity extends BaseActivity implements
		View.OnClickListener {

	private Button timeUpdate;
	private TimePicker timePicker;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_update:
			int hour = timePicker.getCurrentHour();
			int min = timePicker.getCurrentMinute();
			
			// Both parts are zero-padded, so hour 9 and minute 0 become "09:00", the shape that
			// onCreate splits on ":" the next time the screen opens.
			String time = (hour < 10?"0" + hour:"" + hour) + ":" +(min <10?"0"+min:min+"");
			System.out.println("update time:"+time);
			PrefUtil.putString("update_time", time, this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.update_time_sucess);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_update);
		timeUpdate = (Button)findViewById(R.id.time_update);
		timeUpdate.setOnClickListener(this);
		timePicker = (TimePicker)findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		
		// Expects exactly "HH:mm": "18:45" sets hour 18 and minute 45.
		String[] times = PrefUtil.getString("update_time", this, this.getString(R.string.default_update_time)).split(":");
		timePicker.setCurrentHour(Integer.valueOf(times[0]));
		timePicker.setCurrentMinute(Integer.valueOf(times[1]));
		
	}
	
}
