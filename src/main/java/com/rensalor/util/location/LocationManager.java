/*
 * Process-wide wrapper around the location client. init configures a high-accuracy request that
 * includes addresses and registers a receiver for the SDK's error broadcasts. After start, the
 * first non-null fix becomes a LocationInfo, which is cached to disk when its coordinates pass the
 * check. That result is delivered once to every registered LocationCallback, then the callbacks
 * are removed and locating stops. Callers add a callback and call start for each fix they want,
 * and after release they must call init again.
 */
package com.rensalor.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度地图管理
 *
 */
public class LocationManager implements BDLocationListener {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocationManager instance;

    private LocationClient locationClient;

    private SDKReceiver receiver;

    private Context context;

    private LocationCache cache;

    //监听者(回调处理)
    private CopyOnWriteArrayList<LocationCallback> listeners = new CopyOnWriteArrayList<LocationCallback>();

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public final synchronized void init(Context context) {
        // A repeated init first stops and releases the earlier setup, so the receiver is not
        // registered twice and old callbacks are dropped. release also nulls the client, so a new
        // one is created below.
        if (this.context != null) {
            //停止定位
            stop();
            //销毁定位资源
            release();
        }
        // Keeping the application context stops the singleton from holding on to an activity.
        this.context = context.getApplicationContext();

        if (locationClient == null) {
            locationClient = new LocationClient(this.context);
        }
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps  
        option.setCoorType("bd09ll");// 设置坐标类型  
        option.setScanSpan(5000);
        option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式
        option.setTimeOut(10 * 1000);//设置超时
        option.setProdName(this.context.getString(2131296257));// 设置产品线名称  
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        this.cache = new LocationCache(this.context);

        // Registration failures are only printed, so init still completes but without the error
        // toasts.
        try {
            if (receiver == null) {
                receiver = new SDKReceiver(this);
            }
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            this.context.registerReceiver(receiver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加定位监听
     *
     * @param lstr
     */
    public final void addListener(LocationCallback lstr) {
        // The contains check keeps a callback from being added twice, so it runs once per fix.
        if (!listeners.contains(lstr)) {
            listeners.add(lstr);
        }
    }

    /**
     * 开始定位
     */
    public final synchronized void start() {
        if (locationClient != null) {
            locationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public final synchronized void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 释放方法
     */
    public final synchronized void release() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            // Pending callbacks are dropped without being called.
            listeners.clear();
            if (locationClient != null) {
                locationClient.unRegisterLocationListener(this);
            }
            receiver = null;
            // With the client null, start and stop do nothing until init creates a new client.
            locationClient = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位回调
     *
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        System.out.println("#onReceiveLocation...");
        if (location != null) {
            if (location.getLocType() == BDLocation.TypeCacheLocation) {
                System.out.println("#TypeCacheLocation");
            }
            LocationInfo locInfo = null;
            // Both coordinates must be positive and must not both equal Double.MIN_VALUE, the
            // smallest positive double. For example, 116.40/39.91 passes and is cached, while
            // -0.12/51.50 fails and locInfo stays null.
            if (location.getLongitude() > 0 && location.getLatitude() > 0 && !(location.getLongitude() == Double.MIN_VALUE && location.getLatitude() == Double.MIN_VALUE)) {
                locInfo = new LocationInfo(location);
                locInfo.setTimestamp(System.currentTimeMillis());
                cache.saveLocation(locInfo);
            } else {
                Log.e(TAG, "#onReceiveLocation:error location");
            }

            // Callbacks run even when the fix failed the check, and then receive null. Iteration
            // is over a snapshot, so removing each callback inside the loop is allowed and every
            // callback registered beforehand runs once.
            for (LocationCallback locstr : listeners) {
                locstr.onReceiveLocation(locInfo, this);
                listeners.remove(locstr);
            }
            // Each non-null result stops locating, so another fix needs start again.
            stop();
        } else {
            // A null result leaves the callbacks registered and the client running.
            Log.e(TAG, "#onReceiveLocation is null");
        }
    }

    /**
     * 注册百度地图定位啊broadcast监听
     *
     */
    public static class SDKReceiver extends BroadcastReceiver {

        final LocationManager manager;

        public SDKReceiver(LocationManager locationManager) {
            this.manager = locationManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the two actions registered in init maps to its own toast, and any other
            // action only prints.
            String s = intent.getAction();
            System.out.println("#error");
            if (s.equals("permission check error")) {
                Toast.makeText(context, "定位授权失败，请检查key", Toast.LENGTH_SHORT).show();
            } else if (s.equals("network error")) {
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
