// Stand-in for the ad SDK's update-check callback: null means no newer version.
package net.youmi.android.update;

public interface CheckAppUpdateCallBack {

	void onCheckAppUpdateFinish(AppUpdateInfo info);
}
