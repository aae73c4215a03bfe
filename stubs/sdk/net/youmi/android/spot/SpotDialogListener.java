// Stand-in for the ad SDK's interstitial listener.
package net.youmi.android.spot;

public interface SpotDialogListener {

	void onShowSuccess();

	void onShowFailed();

	void onSpotClick(boolean isWebPage);

	void onSpotClosed();
}
