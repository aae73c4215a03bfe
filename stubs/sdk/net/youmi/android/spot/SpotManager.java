// Stand-in for the ad SDK's interstitial manager: shows a plain dialog saying "广告"; disMiss closes it.
// One manager per context, so a dialog left by an earlier activity is never touched.
package net.youmi.android.spot;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class SpotManager {

	private static final String TAG = "SpotManager";
	private static SpotManager instance;
	private final Context context;
	private Dialog dialog;
	private SpotDialogListener listener;

	private SpotManager(Context context) {
		this.context = context;
	}

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new SpotManager(context);
		}
		return instance;
	}

	public void loadSpotAds() {
		Log.i(TAG, "loadSpotAds");
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		TextView text = new TextView(context);
		text.setText("广告");
		dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.show();
		this.listener = listener;
		Log.i(TAG, "showSpotAds: shown");
		listener.onShowSuccess();
	}

	public boolean disMiss() {
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		dialog.dismiss();
		dialog = null;
		Log.i(TAG, "disMiss: closed");
		listener.onSpotClosed();
		return true;
	}
}
