/*
 * Hosts the main weather screen: a settings fragment, a weather fragment, a sliding menu and an ad
 * banner. onCreate places the fragments and runs check and then init. init builds the dialogs,
 * registers a weather-table observer and starts loadCityThread. A location fix in
 * onReceiveLocation can switch the current city in the city table, clear stored weather and send a
 * WeatherService request while pd spins. The observer and the WeatherListener callback
 * requestWeatherEnd later dismiss pd, and the observer also refreshes both fragments. currentCity
 * is reloaded in each onResume and must be set before a location arrives, since the switch reads
 * its name.
 */
package com.rensalor.simpleweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensalor.db.ContentChangeObserver;
import com.rensalor.db.DatabaseManager;
import com.rensalor.db.DbTable;
import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.model.CityType;
import com.rensalor.service.WeatherListener;
import com.rensalor.service.WeatherService;
import com.rensalor.simpleweather.fragment.SettingsFragment;
import com.rensalor.simpleweather.fragment.WeatherFragment;
import com.rensalor.util.AdUtil;
import com.rensalor.util.location.LocationCallback;
import com.rensalor.util.location.LocationInfo;
import com.rensalor.util.location.LocationManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.a.b;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.spot.SpotManager;

import java.util.List;

import org.util.DateFormatter;
import org.util.InputUtils;
import org.util.PrefUtil;

public class MainActivity extends FragmentBaseActivity implements WeatherListener,LocationCallback {

	/**
	 * Shown only while a weather request started by a city switch is running; the weather observer
	 * dismisses it on a change, and requestWeatherEnd dismisses it one second after the request
	 * ends.
	 */
	public ProgressDialog pd;// 获取天气屏幕阻断进度框
	public AlertDialog.Builder backBuilder;// 退出事件提示
	public volatile AlertDialog gpsSettingDialog;// 打开gps设置对话框
	/**
	 * Stays INVALID unless the launch intent carries is_check, in which case check needs a real
	 * widget id or finishes the activity.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Shared by every instance; its copying flag decides whether loadCityThread waits and whether
	 * location may start.
	 */
	static WeatherRepository helper = WeatherRepository.getInstance();
	private AlertDialog.Builder networkDialog;
	private ProgressDialog locationDialog;
	/**
	 * Read in onResume and replaced only after a successful switch in onReceiveLocation, which
	 * compares the located name with currentCity.name.
	 */
	private CityInfo currentCity;
	private DatabaseManager dbManager = DatabaseManager.getInstance();
	public ProgressDialog cityPd;
	public static final String IS_SHOW_MENU = "is_show_menu";
	Handler mHandler = new Handler();
	WeatherFragment weatherFrag = null;
	/**
	 * True while the sliding menu is closed; onKeyDown shows the exit dialog only then. The menu
	 * listeners and the delayed open in onPostCreate flip it.
	 */
	boolean isClosed = true;
	private LocationManager manager = LocationManager.getInstance();
	/**
	 * Lets anonymous classes pass the activity as a Context, where this would refer to the inner
	 * object.
	 */
	public MainActivity sInstance = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		weatherFrag = WeatherFragment.newInstance(this);
		mFrag = SettingsFragment.newInstance(this);

		fragmentMgr.beginTransaction().replace(R.id.main_frag, mFrag).commit();
		fragmentMgr.beginTransaction()
				.replace(R.id.weather_frag, weatherFrag).commit();
		// The manager is initialised here, before init adds this activity as a listener.
		manager.init(this);
		check();
		init();

		/* 初始化广告SDK */
		// 第一个参数：应用的 APP ID
		// 第二个参数：应用的密钥
		// 第三个参数：是否使用测试模式
		AdManager.getInstance(this)
				.init("YOUR_APP_ID", "YOUR_APP_SECRET", false);

		AdUtil.checkAppUpdate(this);
		SpotManager.getInstance(this).loadSpotAds();
		// 友盟统计
		b.c(this);

		/* ****************************创建广告条插播对象 */
		// 创建广告条
		AdView adView = new AdView(this, AdSize.SIZE_320x50);
		// 获取广告条窗口布局
		LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
		// 将广告条窗口添加进布局中
		adsLayout.addView(adView);

		// 当天未显示过插屏广告时显示
		String showSpotAdsDay=PrefUtil.getString("show_ads_day", this, "");
		// When the formatted day differs from the stored show_ads_day value, including when no
		// value is stored, the spot ad is shown.
		if(DateFormatter.format(0L, "yyyy-MM-dd").compareTo(showSpotAdsDay)!=0){
			AdUtil.showSpotAd( this);
			System.out
					.println("#showSpotAdsDay");
		}
	}

	/**
	 * Validates only launches flagged is_check: such a launch must carry a widget id, otherwise
	 * the activity finishes. Launches without extras or without the flag skip the check.
	 */
	private void check() {
		// 获取插件中需要用到的小插件ID
		Bundle extras = getIntent().getExtras();
		if (extras != null
				&& extras.getBoolean("is_check", false)) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
				return;
			}
		}
	}

	/**
	 * Built with mHandler and registered on the weather table in init, then unregistered in
	 * onDestroy. Only a change reported as true dismisses pd and rebuilds both fragments.
	 */
	private ContentChangeObserver observer = new ContentChangeObserver(mHandler) {
		@Override
		public void onChange(Object obj, boolean isChange) {
			if (isChange) {
				Log.i(TAG, "##activity main onChange");
				pd.dismiss();
				mFrag.initSettingView();
				weatherFrag.updateView();
			}

		}
	};

	/**
	 * Creates each dialog once and starts loadCityThread last, so the thread's posted work finds
	 * cityPd built. A Thread starts only once, so init must run only once per instance.
	 */
	private void init() {
		System.out.println("##init...");
		manager.addListener(this);
		dbManager.register(DbTable.WEATHER, observer);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.get_weather));
		
		
		locationDialog = new ProgressDialog(this);
		locationDialog.setMessage(getString(R.string.locatiing));

		backBuilder = new AlertDialog.Builder(this);

		backBuilder.setTitle("退出");
		backBuilder.setMessage("是否退出？");
		backBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cityPd.dismiss();
						finish();
					}
				});
		backBuilder.setNegativeButton("取消", null);
		// 开启gps对话框
		AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(this);
		gpsBuilder.setTitle("设置");
		gpsBuilder.setMessage("GPS处于关闭状态，是否跳转到设置页面打开GPS；"
				+ "如果不打开GPS，将会采用基站定位。");
		gpsBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(mIntent);
					}
				});
		// Declining the jump to the settings page still starts location through startGps.
		gpsBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startGps();
			}
		});

		gpsSettingDialog = gpsBuilder.create();

		System.out.println("##gps0:"+gpsSettingDialog);

		// 开启网络对话框
		networkDialog = new AlertDialog.Builder(this);
		networkDialog.setTitle("设置");
		networkDialog.setMessage("网络处于关闭状态，是否跳转到设置页面打开网络以便通过经纬度获取地址信息？");
		networkDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(mIntent);
					}
				});
		networkDialog.setNegativeButton("取消", null);

		cityPd = new ProgressDialog(this);
		cityPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cityPd.setMessage(getString(R.string.prepare_data));
		// Not cancelable, so back presses go to the key listener below and not to a plain dismiss.
		cityPd.setCancelable(false);
		// Built once, so repeated back presses reuse one exit dialog; the isShowing check keeps it
		// from being shown twice.
		final AlertDialog dialog = backBuilder.create();
		cityPd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface localDialogInterface,
					int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					backBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									gpsSettingDialog=null;
									cityPd.dismiss();
									finish();
								}

							});
					if (!dialog.isShowing()) {
						dialog.show();
					}
					System.out.println("##show:"+keyCode);
				}

				// Every key is consumed, so while cities load the only way out is the exit dialog.
				return true;
			}
		});

		loadCityThread.start();
	}

	/**
	 * Registers this activity again before starting, so a fix still reaches onReceiveLocation
	 * after a stop. locationDialog is dismissed there only when a city name arrives.
	 */
	final void startGps() {
		locationDialog.show();
		manager.addListener(this);
		manager.start();
	}

	/**
	 * Unregistering the observer keeps database changes from reaching a destroyed activity. The
	 * interrupt makes a sleeping loadCityThread return.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("##onDestroy");
		super.onDestroy();
		
		dbManager.unregister(observer);
		loadCityThread.interrupt();
		loadCityThread = null;
		manager.stop();
		manager.release();
		
	}

	/**
	 * Any key first tries to close an open spot ad and is consumed if one closes. Back without
	 * repeat while the menu is closed shows the exit dialog; otherwise the superclass handles the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 关闭插播广告
		if (SpotManager.getInstance(this).disMiss()) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& isClosed) {
			backBuilder.show();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		b.a(this);
	}

	/**
	 * Does work only while the repository is copying city data. It polls every 200 ms and stops
	 * once copying ends, the activity is finishing or onDestroy interrupts it. UI work is posted
	 * through mHandler.
	 */
	private Thread loadCityThread = new Thread() {
		public void run() {
			// If copying already ended before the thread runs, it does nothing, and first-use
			// location is left to onPostCreate.
			if (helper.copying) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cityPd.show();
					}
				});

				while (helper.copying && !isFinishing()) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}

				if (!isFinishing())
					mHandler.post(new Runnable() {
						public void run() {
							cityPd.dismiss();
							// Copying is checked again on the UI thread, so the toast and
							// first-use location appear only once the data is ready.
							if (!helper.copying) {
								Toast.makeText(sInstance, R.string.load_city_ok,
										Toast.LENGTH_SHORT).show();
								// The flag is cleared after tryStartGps, so this path and
								// onPostCreate together start location at most once per install.
								if (PrefUtil.getBoolean("is_first_use",
										sInstance, true)) {
									tryStartGps();
									System.out.println("#IS_FIRST_USE:"
											+ PrefUtil.getBoolean(
													"is_first_use",
													sInstance, true));
									PrefUtil.putBoolean("is_first_use",
											false, sInstance);

								}
							}

						}
					});

			}
		}

	};

	/**
	 * Switches the current city to the located one. This happens only when the located name is
	 * non-empty, found in the city table and differs from currentCity, which is read in onResume
	 * and set on each switch.
	 */
	@Override
	public void onReceiveLocation(LocationInfo location, LocationManager manager) {
		
			if (location != null) {
				// Set for any non-null location, even one that carries no city name.
				PrefUtil.putBoolean("is_location", true, sInstance);
				String city = location.getCity();
				if (!TextUtils.isEmpty(city)) {
					// Every 市 character is removed before the search, so the name is matched
					// without it.
					city = city.replace("市", "");
					locationDialog.dismiss();
					Toast.makeText(sInstance, "定位成功！", Toast.LENGTH_SHORT).show();

				}
				List found = helper.searchCities(city);
				if (!TextUtils.isEmpty(city) && !city.equals(currentCity.name) && !found.isEmpty()) {
					{
						mFrag.initSettingView();
						// When several cities match, the first result is taken.
						CityInfo cityInfo = (CityInfo) found.get(0);
						ContentValues values = new ContentValues();
						values.put("city_name", cityInfo.name);
						values.put("city_code", cityInfo.code);
						values.put("type",
								CityType.CURRENT.ordinal());
						// The new city is marked CURRENT first. Old weather is cleared, the
						// previous city is reset to NONE and a request is sent only if that
						// update succeeded.
						if (helper.getDbManager().updateWithNotify(
								DbTable.CITY, values,
								"city_name = ?",
								new String[] { cityInfo.name }, true)) {
							helper.getDbManager().clearTable(DbTable.WEATHER);
							PrefUtil.putString("update_date", "",
									sInstance);

							values.clear();
							values.put("type",
									CityType.NONE.ordinal());
							helper.getDbManager().update(
									DbTable.CITY,
									values,
									"city_name = ?",
									new String[] { currentCity.name });
							// The new city becomes the comparison base for the next location fix.
							currentCity = cityInfo;
							WeatherService service = WeatherService
									.getInstance();
							// pd stays up until the weather observer or requestWeatherEnd
							// dismisses it.
							pd.show();
							service.request();

						}
					}
				}
			}

	}

	@Override
	public boolean isDestroy() {
		return true;
	}

	/**
	 * Does nothing while city data is still copying. Without a network connection it shows only
	 * the network dialog; with one it starts location whether or not the allowed providers include
	 * gps.
	 */
	public void tryStartGps() {
		if (!helper.copying) {
			String provider = Settings.System.getString(
					this.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			boolean isOpen = provider.contains("gps");

			if (!InputUtils.isNetworkConnected(this)) {
				networkDialog.show();
			} else {
				if (!isOpen) {

					startGps();

					System.out.println("##gps1:" + gpsSettingDialog);

				} else {
					startGps();
				}
			}
		}
	}

	@Override
	protected void onResume() {

		// Reloaded on each resume, so a city chosen elsewhere is the one that location results are
		// compared with.
		currentCity = helper.getCurrentCity();
		super.onResume();
		b.b(this);

	}

	@Override
	public void requestWeatherEnd(final boolean isSuccess) {

		// Dismisses pd and shows the result one second later on mHandler: a short toast on
		// success, a long one on failure.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pd.dismiss();
				if (isSuccess)
					Toast.makeText(sInstance, R.string.weather_update_ok,
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(sInstance, R.string.weather_update_fail,
							Toast.LENGTH_LONG).show();
			}
		}, 1000);

		System.out.println("isSuccess:" + isSuccess);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 新用户启动GPS定位; while the city list still loads, loadCityThread does it afterwards
		if (!helper.copying && PrefUtil.getBoolean("is_first_use", this, true)) {
			tryStartGps();
			System.out.println("#IS_FIRST_USE:"
					+ PrefUtil.getBoolean("is_first_use", this, true));
			PrefUtil.putBoolean("is_first_use", false, this);

		}
		// 需要时显示侧滑菜单
		if (PrefUtil.getBoolean(IS_SHOW_MENU, this, false)) {
			// After 100 ms, marks the menu as open so back falls through to the superclass, and
			// keeps IS_SHOW_MENU set.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getSlidingMenu().a(false);
					isClosed = false;
					PrefUtil.putBoolean(IS_SHOW_MENU, true, sInstance);
				}
			}, 100);

		}
	}

	/**
	 * The listeners keep isClosed in step with the menu, and onKeyDown reads it.
	 */
	@Override
	protected void setSlidingMenu() {

		super.setSlidingMenu();
		final SlidingMenu menu = getSlidingMenu();

		menu.d();
		menu.a(0);

		menu.c(1);

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				isClosed = true;
				System.out.println("#isClosed:" + isClosed);
			}
		});

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {

				isClosed = false;
				System.out.println();
				System.out.println("#isClosed:" + isClosed);
			}
		});

	}
}
