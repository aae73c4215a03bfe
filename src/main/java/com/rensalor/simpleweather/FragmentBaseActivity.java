/*
 * Sets up an activity whose layout holds a SlidingMenu and keeps the support fragment manager for
 * subclasses. Back goes to the menu first: releasing Back while the menu shows only closes it.
 */
package com.rensalor.simpleweather;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rensalor.simpleweather.fragment.SettingsFragment;

/**
 * Holds the side menu (main_frag, behind) and the content (weather_frag and the adsLayout row)
 * inside a SlidingMenu.
 */
public class FragmentBaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate before setSlidingMenu runs, so an overriding setSlidingMenu can already use
	 * it.
	 */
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

	/**
	 * Back closes an open menu.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity does not also handle this Back.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
