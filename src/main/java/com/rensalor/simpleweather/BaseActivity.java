/*
 * Wires a shared title bar each time a layout is set: setContentView inflates it, then initTitle
 * shows the activity title and makes the left button finish the activity, which hideLeftButton can
 * later hide.
 */
package com.rensalor.simpleweather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BaseActivity extends Activity {

	private Button leftButton;
	
	/**
	 * Does nothing if initTitle has not yet found a left button.
	 */
	protected void hideLeftButton(){
		if(leftButton != null){
			leftButton.setVisibility(View.GONE);
		}
	}
	
	protected void initTitle(){
		TextView titleView = (TextView) findViewById(R.id.title);
		if(titleView != null){
			titleView.setText(getTitle());
		}
		leftButton = (Button) findViewById(R.id.left);
		if(leftButton != null){
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The title views can only be found after the layout is inflated, so the lookup runs here
		// rather than in onCreate.
		initTitle();
	}
}
