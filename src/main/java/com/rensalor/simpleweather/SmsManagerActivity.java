/*
 * Lets the user edit a stored receiver value and a daily send time, kept in preferences under
 * "sms_receiver" and "sms_send_time". init fills both fields from preferences and builds a 24-hour
 * time picker from the same stored time, falling back to the default_update_time string. Tapping
 * the time field opens the picker, and onTimeSet writes the chosen time to the field and to
 * preferences at once. The update button saves only the receiver, then shows a confirmation whose
 * OK closes the screen.
 */
package com.rensalor.simpleweather;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import org.util.InputUtils;
import org.util.PrefUtil;

public class SmsManagerActivity extends BaseActivity implements
		TimePickerDialog.OnTimeSetListener, View.OnClickListener {

	private EditText smsReceiver;
	private EditText smsSendTime;
	private Button smsUpdate;
	private TimePickerDialog mTimePicker;

	private void init() {
		smsReceiver = (EditText) findViewById(R.id.sms_receiver);
		smsSendTime = (EditText) findViewById(R.id.sms_send_time);
		smsUpdate = (Button)findViewById(R.id.sms_update);
		
		smsReceiver.setText(PrefUtil.getString("sms_receiver", this, ""));
		InputUtils.configureInput(smsReceiver);
		
		smsSendTime.setText(PrefUtil.getString("sms_send_time", this, this.getString(R.string.default_update_time)));
		smsSendTime.setOnClickListener(this);
		smsUpdate.setOnClickListener(this);
		
		// The stored time must have the form "HH:mm": "07:30" splits into "07" and "30", which
		// parse as 7 and 30.
		String[] times = PrefUtil.getString("sms_send_time", this, this.getString(R.string.default_update_time)).split(":");
		mTimePicker = new TimePickerDialog(this, this, Integer.valueOf(times[0]), Integer.valueOf(times[1]), true);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_send_time:
			mTimePicker.show();
			break;
		case R.id.sms_update:
			String receiver = smsReceiver.getText().toString();
			// Input shorter than 11 characters shows a tip and saves nothing; input of 11 or more
			// characters is stored as typed.
			if(receiver.length() < 11){
				Toast.makeText(this, R.string.receiver_tip, Toast.LENGTH_SHORT).show();
			}else{
				PrefUtil.putString("sms_receiver", receiver, this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sms_sucess);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			}
			break;

		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_manage);
		init();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Single digits get a leading zero so the stored value keeps the "HH:mm" shape that init
		// splits later: hour 7 and minute 5 give "07:05".
		String time = (hourOfDay < 10?"0" + hourOfDay:hourOfDay) + ":" + (minute < 10?"0"+minute:minute);
		smsSendTime.setText(time);
		PrefUtil.putString("sms_send_time", time, this);
	}
}
