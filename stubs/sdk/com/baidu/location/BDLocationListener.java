// Stand-in for the location SDK's listener: gets each result on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
