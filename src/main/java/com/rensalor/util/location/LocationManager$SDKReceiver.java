package com.rensalor.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 注册百度地图定位啊broadcast监听
 *
 */
public class LocationManager$SDKReceiver extends BroadcastReceiver {

    final LocationManager manager;

    public LocationManager$SDKReceiver(LocationManager locationManager) {
        this.manager = locationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These action strings must match the ones registered in LocationManager.init exactly.
        // Other actions only print.
        String s = intent.getAction();
        System.out.println("#error");
        if (s.equals("permission check error")) {
            Toast.makeText(context, "定位授权失败，请检查key", Toast.LENGTH_SHORT).show();
        } else if (s.equals("network error")) {
            Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
        }
    }
}
