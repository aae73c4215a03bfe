package com.rensalor.simpleweather;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rensalor.simpleweather.fragment.SettingsFragment;

/**
 * Holds the side menu (main_frag, behind) and the content (weather_frag and the adsLayout row)
 * inside a SlidingMenu.
 */
public class FragmentBaseActivity extends FragmentActivity {

	protected FragmentManager fragmentMgr;
	protected SettingsFragment mFrag;
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_base);
		fragmentMgr = getSupportFragmentManager();
		setSlidingMenu();
	}

	/**
	 * Subclasses set the menu up after calling this.
	 */
	protected void setSlidingMenu() {
		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
