// Stand-in for the side-menu library's container: first child the menu (behind), second the content
// (above). Showing the menu makes it VISIBLE and shifts the content right by 4/5 of the width.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens only through method calls and moves the content in one step, whereas the library's menu
 * also opens by swipe and slides with an animation; mode, touch mode and the argument of
 * a(boolean) change nothing here.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final String TAG = "SlidingMenu";
	private boolean flag;
	private int mode;
	private int touchMode;
	private boolean showing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void d() {
		flag = true;
	}

	public void a(int mode) {
		this.mode = mode;
	}

	public void c(int touchMode) {
		this.touchMode = touchMode;
	}

	public void a(boolean animate) {
		showMenu();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!showing) {
			showing = true;
			Log.i(TAG, "menu shown");
			update();
			if (openedListener != null) {
				openedListener.onOpened();
			}
		}
	}

	public void showContent() {
		if (showing) {
			showing = false;
			Log.i(TAG, "content shown");
			update();
			if (closedListener != null) {
				closedListener.onClosed();
			}
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		View menu = getChildAt(0);
		View content = getChildAt(1);
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		}
		if (content != null) {
			content.setTranslationX(showing ? getWidth() * 4 / 5 : 0);
		}
	}
}
