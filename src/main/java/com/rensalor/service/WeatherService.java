/*
 * Background service that fetches a five-day forecast one HTTP request per day and stores it in
 * the weather table. request hands run to a single executor, which resets the day counter and asks
 * for day 0; each answer reaches requestFinish, sinaWeather turns it into one row and requests the
 * next day until day 4, when all rows replace the table and listeners learn the outcome. Day 0
 * also records the update time and date and may raise a notification. day and cvs carry state from
 * one callback to the next.
 */
package com.rensalor.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.rensalor.db.DatabaseManager;
import com.rensalor.db.DbTable;
import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.model.WeatherInfo;
import com.rensalor.request.RequestType;
import com.rensalor.request.WeatherRequester;
import com.rensalor.simpleweather.WarnningActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.http.RequestListener;
import org.json.JSONObject;
import org.parse.JsonHelper;
import org.sms.SmsSender;
import org.util.AppHolder;
import org.util.DateFormatter;
import org.util.InputUtils;
import org.util.NotificationUtil;
import org.util.PrefUtil;
import org.util.SingleExecutor;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherService extends Service implements Runnable,RequestListener {

	/**
	 * Action TimerBroadcast answers with a fetch when is_location is set; onCreate sends it when
	 * no weather is stored.
	 */
	public static final String UPDATE_ACTION = "android.intent.UPDATE_NOW";
	/**
	 * Last constructed instance; set by every constructor run, including the one the system makes
	 * for the service.
	 */
	private static WeatherService sInstance;

	/**
	 * Static but replaced in each constructor, so request uses the executor of the latest
	 * instance.
	 */
	private static SingleExecutor singleExecutor;

	private WeatherRepository repository = WeatherRepository.getInstance();
	private static WeatherRequester mHttpManager = WeatherRequester.getInstance();

	private DatabaseManager weatherDB;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it calls back into this instance.
	 */
	private TimerBroadcast timeBc = new TimerBroadcast(this);
	/**
	 * Index of the last forecast day; days 0 to 4 give five rows, matching the size of cvs.
	 */
	private static final int DAY_SIZE = 4;

	Context mContext;

	public WeatherService() {
		super();
		sInstance = this;
		// The application's context, so that an instance made by getInstance before the system
		// creates the service can still write preferences.
		this.mContext = AppHolder.getInstance().getContext();
		weatherDB = repository.getDbManager();
		singleExecutor = new SingleExecutor();
	}

	/**
	 * Widgets waiting for fetch results; notified and pruned when a chain ends or fails.
	 */
	private List<WeatherListener> mListeners = new ArrayList<WeatherListener>();
	/**
	 * Offset of the day currently requested, reset to 0 by run and advanced in sinaWeather.
	 */
	private int day = 0;
	private ContentValues[] cvs;

	/**
	 * Parses a JSON answer whose weatherinfo object holds fields numbered 1 to 6 and replaces the
	 * weather table with six rows, one per number; dates start from date_y, and if it can't be
	 * parsed every row gets an empty date and week.
	 */
	private void chinaWeather(String responseStr){
		String now = DateFormatter.format(0, "HH:mm");
		PrefUtil.putString("last_update_time", now, mContext);
		JSONObject jsonWeather = JsonHelper.parse(JsonHelper.getString(JsonHelper.parse(responseStr), "weatherinfo", ""));
		String time = JsonHelper.getString(jsonWeather, "date_y", "");
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(2131296259), Locale.CHINA);
		Date date = null;
		Calendar c = null;
		try {
			date = sdf.parse(time);
			c = Calendar.getInstance(Locale.CHINA);
			c.setTime(date);
			PrefUtil.putString("update_date", DateFormatter.format(c.getTimeInMillis(), "yyyy-MM-dd"), mContext);
			// Stepping back a day lets the loop's first add land on the parsed date, so row 1 is
			// date_y itself and row 6 is five days later.
			c.add(Calendar.DAY_OF_MONTH, -1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ContentValues[] valArr = new ContentValues[6];
		for (int i = 1; i < 7; i++) {
			String city = JsonHelper.getString(jsonWeather, "city", "");// 城市
			String date_y = "";
			String week = "";
			String cityid = JsonHelper.getString(jsonWeather, "cityid", "");// 城市代码
			if(c != null){
				c.add(Calendar.DATE, 1);
				date_y = DateFormatter.format(c.getTimeInMillis(), "yyyy-MM-dd");
				week = DateFormatter.formatWeek(c.getTimeInMillis());
			}
			String temp = JsonHelper.getString(jsonWeather, "temp" + i, "");
			String weather = JsonHelper.getString(jsonWeather, "weather" + i, "");
			String wind = JsonHelper.getString(jsonWeather, "wind" + i, "");
			String fl = JsonHelper.getString(jsonWeather, "fl" + i, "");

			System.out.println("city:" + city + "date:" + date_y + "week:" + week + "cityid:" + cityid + "temp:"
					+ temp + "weather:" + weather + "wind:" + wind + "fl:" + fl);
			ContentValues cv = new ContentValues();
			cv.put("city", city);
			cv.put("date", date_y);
			cv.put("city_id", cityid);
			cv.put("temp", temp);
			cv.put("week", week);
			cv.put("weather", weather);
			cv.put("wind", wind);
			cv.put("fl", fl);
			valArr[i - 1] = cv;
		}

		System.out.println("cvs:" + valArr);
		// The table is cleared before the insert, so old rows never mix with the new forecast.
		weatherDB.clearTable(DbTable.WEATHER);
		int count = weatherDB.bulkInsert(DbTable.WEATHER, valArr, 0);
		System.out.println("count:" + count);
	}

	/**
	 * Creates an instance outside the system's lifecycle if none exists yet; such an instance has
	 * no onCreate run, so its receiver is not registered.
	 */
	public static WeatherService getInstance() {
		if (sInstance == null) {
			sInstance = new WeatherService();
		}
		return sInstance;
	}

	/**
	 * Builds a text from today's stored weather and sends it to the sms_receiver number; nothing
	 * happens when no weather is stored or no number is set.
	 */
	final void sendSms(Context context){
		CityInfo city = repository.getCurrentCity();
		WeatherInfo weather = repository.queryTodayWeather(city);
		StringBuilder message = new StringBuilder();
		if(weather != null){
			message.append(weather.weather+",").append(weather.temp+",").append(weather.wind+",").append(weather.windLevel);
			System.out.println("sms content:"+message);
			String sendPhone = PrefUtil.getString("sms_receiver", context, "");
			if(!TextUtils.isEmpty(sendPhone)){
				SmsSender.getInstance().send(message.toString(), sendPhone);
				// Recorded only after a send, which TimerBroadcast checks so that at most one
				// message goes out per day.
				PrefUtil.putString("sms_sended_time", DateFormatter.format(0, "yyyy-MM-dd"), context);
			}
		}
	}

	/**
	 * Parses one day's XML answer into a table row, then either requests the next day or, after
	 * day 4, notifies listeners; status here is always 0, because requestFinish only calls this on
	 * success.
	 */
	private void sinaWeather(String responseStr,int status) throws IOException, XmlPullParserException{
		InputStream is = new ByteArrayInputStream(responseStr.getBytes());
		Calendar currentCal = Calendar.getInstance(Locale.CHINA);
		currentCal.setTimeInMillis(System.currentTimeMillis());
		String city = "";// 城市
		String temp = "";
		String temp1 = "";
		String temp2 = "";

		String weather1 = ""; // 天气
		String weather2 = ""; // 天气
		String weather = "";

		String wind1 = ""; // 风向
		String wind2 = ""; // 风向
		String wind = "";

		String fl1 = ""; // 风力
		String fl2 = ""; // 风力
		String fl = "";

		String week = "";
		String date_y = "";

		// Default date and week are today plus day, e.g. day 2 on a Monday gives Wednesday; a
		// savedate_weather element overrides both.
		currentCal.add(Calendar.DATE,day);

		week = DateFormatter.formatWeek(currentCal.getTimeInMillis());
		date_y = DateFormatter.format(currentCal.getTimeInMillis(), "yyyy-MM-dd");
		currentCal.add(Calendar.DATE,0);

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		// Walks events until the document ends; for each recognised start tag, parser.next moves
		// onto its text, which becomes that field.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Weather")) {
					// enclosing element, nothing to read
				} else if (parser.getName().equals("city")) {
					parser.next();
					city = parser.getText();
				} else if (parser.getName().equals("status1")) {
					parser.next();
					weather1 = parser.getText();
				} else if (parser.getName().equals("status2")) {
					parser.next();
					weather2 = parser.getText();
				} else if (parser.getName().equals("temperature1")) {
					parser.next();
					temp1 = parser.getText();
				} else if (parser.getName().equals("temperature2")) {
					parser.next();
					temp2 = parser.getText();
				} else if (parser.getName().equals("direction1")) {
					parser.next();
					wind1 = parser.getText();
				} else if (parser.getName().equals("direction2")) {
					parser.next();
					wind2 = parser.getText();
				} else if (parser.getName().equals("power1")) {
					parser.next();
					fl1 = parser.getText()+"级";
				} else if (parser.getName().equals("power2")) {
					parser.next();
					fl2 = parser.getText()+"级";
				//生活指数---------------begin
				}else if(parser.getName().equals("pollution_l")){//空气质量
					// Life indices build fl: air quality replaces it, then comfort and the two
					// short indices are appended, each skipped when empty and separated by commas.
					parser.next();
					if (!TextUtils.isEmpty(parser.getText())) {
						fl = "空气质量：" + parser.getText() + ",";
					}
				}else if(parser.getName().equals("ssd_l")){//舒适指数
					parser.next();
					if (!TextUtils.isEmpty(parser.getText())) {
						fl += "舒适度：" + parser.getText() + ",";
					}
				}else if(parser.getName().equals("zwx_s")){
					parser.next();
					if (!TextUtils.isEmpty(parser.getText())) {
						fl += parser.getText() + ",";
					}
				}else if(parser.getName().equals("yd_s")){
					parser.next();
					if (!TextUtils.isEmpty(parser.getText())) {
						fl += parser.getText();
					}
				//生活指数---------------end
				} else if (parser.getName().equals("savedate_weather")) {
					// A saved yyyy-MM-dd date replaces the computed one and the weekday is
					// recomputed from it; an unparseable date keeps the computed weekday.
					parser.next();
					if(!TextUtils.isEmpty(parser.getText())){
						date_y = parser.getText();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
						Date date;
						try {
							date = sdf.parse(date_y);
							week = DateFormatter.formatWeek(date.getTime());
						} catch (ParseException e) {
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("Weather")) {
					// end of the weather element
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		// getText gives null for an element with no text, so these parts are set to empty before
		// being compared.
		if(fl1 == null)fl1 = "";
		if(fl2 == null)fl2 = "";
		if(wind1 == null)wind1 = "";
		if(wind2 == null)wind2 = "";

		// Two parts merge: equal or one empty keeps the non-empty one, preferring the first,
		// otherwise both are joined with 转; e.g. E with 3级 and S with 4级 gives E3级转S4级.
		if(wind1.equals(wind2) || TextUtils.isEmpty(wind2) || TextUtils.isEmpty(wind1)){
			if(TextUtils.isEmpty(wind1)){
				wind = wind2 + fl2;
			}else{
				wind = wind1 + fl1;
			}
		}else{
			wind = wind1 + fl1 + "转" + wind2 + fl2;
		}
		if(weather1 == null)weather1 = "";
		if(weather2 == null)weather2 = "";

		if(weather1.equals(weather2) || TextUtils.isEmpty(weather2) || TextUtils.isEmpty(weather1)){
			if(TextUtils.isEmpty(weather1)){
				weather = weather2;
			}else{
				weather = weather1;
			}
		}else{
			weather = weather1+"转"+weather2;
		}

		if(temp1 == null)temp1 = "";
		if(temp2 == null)temp2 = "";

		// Same rule for temperatures with a degree sign: 25 and 18 become 25~18℃, while 25 and
		// empty become 25℃.
		if(temp1.equals(temp2) || TextUtils.isEmpty(temp2) || TextUtils.isEmpty(temp1)){
			if(TextUtils.isEmpty(temp1)){
				temp = temp2+"℃";
			}else{
				temp = temp1+"℃";
			}
		}else{
			temp = temp1+"~"+temp2+"℃";
		}

		System.out.println(
				"city:"+city +
				"date:"+"week:"+week +
				"cityid:"+"temp:"+temp+
				"weather:"+weather+
				"wind:"+wind+
				"fl:"+fl
				);

		ContentValues cv = new ContentValues();
		cv.put("city", city);
		cv.put("date", date_y);
		cv.put("temp", temp);
		cv.put("temp1", temp1);
		cv.put("temp2", temp2);
		cv.put("week", week);
		cv.put("weather", weather);
		cv.put("wind", wind);
		cv.put("fl", fl);

		// Only today's answer records the update time and date, which TimerBroadcast uses to stop
		// daily retries, and feeds the notification; temp1 is stored as the maximum and temp2 as
		// the minimum.
		if(day == 0){
			String now = DateFormatter.format(0, "HH:mm");
			PrefUtil.putString("last_update_time", now, mContext);
			PrefUtil.putString("update_date", DateFormatter.format(0, "yyyy-MM-dd"), mContext);
			
			WeatherInfo info = new WeatherInfo();
			info.city = city;
			info.date = date_y;
			info.temp = temp;
			info.maxTemp = temp1;
			info.minTemp = temp2;
			info.week = week;
			info.weather = weather;
			info.wind = wind;
			info.windLevel = fl;
			showNotification(AppHolder.getInstance().getContext(),info);
		}
		cvs[day] = cv;

		// The table is replaced only once all five days are collected; a failure earlier leaves
		// the old rows in place.
		if(day == DAY_SIZE){
			weatherDB.clearTable(DbTable.WEATHER);
			int count = weatherDB.bulkInsert(DbTable.WEATHER, cvs, 0);
			System.out.println("count:" + count);
		}

		// Post-increment: on day 4 the test sees 4 and ends the chain while day becomes 5; on days
		// 0 to 3 it falls through to request the next day.
		if(day++ >= DAY_SIZE){

			for(WeatherListener l:mListeners){
				if(l != null){
					l.requestWeatherEnd(status == 0);
				}
			}

			//remove destroyed weather widget
			List<WeatherListener> removeListeners = new ArrayList<WeatherListener>();
			// Pruning happens in a second pass after every listener was notified, so mListeners is
			// not changed while it is being iterated.
			for(WeatherListener l:mListeners){
				if(l.isDestroy()){
					removeListeners.add(l);
				}
			}
			mListeners.removeAll(removeListeners);
			return;
		}
		// This service is passed again as listener, so the next answer comes back through
		// requestFinish.
		mHttpManager.requestWeather(this, RequestType.GET_WEATHER
				.ordinal(), day);

	}

	public static void start(Context context) {
	    context.startService(new Intent(
	                "android.intent.action.WEATHER_SERVICE").setPackage(context.getPackageName()));
	}
	
	public void addWeatherListener(WeatherListener l){
		if(l != null && !mListeners.contains(l)){
			this.mListeners.add(l);
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("WeatherService oncreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(WeatherService.UPDATE_ACTION);

		registerReceiver(timeBc, filter);
		// With no stored weather, the update broadcast reaches this service's own receiver, which
		// fetches only if is_location is set.
		if(!WeatherRepository.getInstance().hasWeather()){
			sendBroadcast(new Intent(WeatherService.UPDATE_ACTION));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(timeBc);
		mListeners.clear();
		// Asks the system to start the service again right after it is destroyed, using the
		// application context.
		start(mContext);
		System.out.println("WeatherService onDestroy...");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Hands this service's run to the single executor, which starts a new fetch chain from day 0.
	 */
	public void request() {
		singleExecutor.execute(this, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void requestFinish(int status, int requestType, String responseStr) {
		System.out.println("#status:"+status);
		if (requestType == RequestType.GET_WEATHER.ordinal()) {
			//sina weather
			if(status != 0){
				// A non-zero status ends the whole chain: listeners hear false, destroyed ones are
				// removed, no later day is requested and the table keeps its old rows.
				for(WeatherListener l:mListeners){
					if(l != null){
						l.requestWeatherEnd(status == 0);
					}
				}
				//remove destroyed weather widget
				List<WeatherListener> removeListeners = new ArrayList<WeatherListener>();
				for(WeatherListener l:mListeners){
					if(l.isDestroy()){
						removeListeners.add(l);
					}
				}
				mListeners.removeAll(removeListeners);
				return;
			}
			Log.i("###responseStr", responseStr);
			try {
				sinaWeather(responseStr,status);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// An answer that can't be read ends the request as failed.
				requestFinish(-1, requestType, responseStr);
			} catch (IOException e) {
				e.printStackTrace();
				// A read error re-enters this method with status -1, taking the failure branch
				// above.
				requestFinish(-1, requestType, responseStr);
			}
		}
	}
	
	@Override
	public void run() {
		//release
		mHttpManager.release();
		// A fresh client replaces the cancelled one, so the busy check in WeatherRequester does
		// not drop the first request.
		mHttpManager.initClient();

		//sina weather service
		day = 0;
		// Resetting day and allocating five new slots discards any partly collected chain.
		cvs = new ContentValues[5];
		mHttpManager.requestWeather(this, RequestType.GET_WEATHER
				.ordinal(), day);
	}
	
	/**
	 * Raises today's weather notification at most once per day when the description contains one
	 * of four resource strings; with info null it loads today's stored weather, and if none exists
	 * it cancels the notification.
	 */
	public void showNotification(Context context, WeatherInfo info){
		if(info == null){
			//get today weather
			CityInfo cityInfo = repository.getCurrentCity();
			info = repository.queryTodayWeather(cityInfo);
		}
		
		WarnningActivity.tryShowWarnningDialog(context, info);
		
		boolean needShow = false;
		if(info != null){
			String weatherDesc = info.weather;
			if(weatherDesc.contains(InputUtils.getString(2131296290)) ||
					weatherDesc.contains(InputUtils.getString(2131296289)) ||
					weatherDesc.contains(InputUtils.getString(2131296287)) ||
					weatherDesc.contains(InputUtils.getString(2131296286))
			){
				needShow = true;
			}
			if(needShow){
				String notificationContent = "今天"+weatherDesc+",";
				String temperature = info.temp +",";
				temperature += info.wind+"\n";
				
				notificationContent += temperature;
				System.out.println("show notification content:"+notificationContent);
				
				String nowDate = DateFormatter.format(0, "yyyy-MM-dd");
				String lastNotificationDate = PrefUtil.getString("show_notification_date", context, "");
				System.out.println("nowDate:"+nowDate);
				// show_notification_date holds the last day shown, so a second call on the same
				// day leaves the notification alone.
				if(nowDate.compareTo(lastNotificationDate) != 0){
					int weatherDrawable;
					
					String weather = info.weather;
					if(weather == null){
						weather = "";
					}
					// The first matching keyword picks the icon, so order matters when a
					// description contains several; an unmatched one gets the same icon as the
					// first case.
					if (weather.contains(InputUtils.getString(2131296284))) {
						weatherDrawable = 2130837566;
					}else if (weather.contains(InputUtils.getString(2131296285))) {
						Calendar c = Calendar.getInstance(Locale.CHINA);
						c.setTimeInMillis(System.currentTimeMillis());
						int hour = c.get(Calendar.HOUR_OF_DAY);
						// evening icon from 18:00
						if(hour >= 18){
							weatherDrawable = 2130837560;
						}else{
							weatherDrawable = 2130837561;
						}
					}else if(weather.contains(InputUtils.getString(2131296288))){
						weatherDrawable = 2130837574;
					}else if(weather.contains(InputUtils.getString(2131296290))){
						weatherDrawable = 2130837570;
					}else if(weather.contains(InputUtils.getString(2131296289))){
						weatherDrawable = 2130837564;
					}else if(weather.contains(InputUtils.getString(2131296287))){
						weatherDrawable = 2130837576;
					}else if(weather.contains(InputUtils.getString(2131296286))){
						weatherDrawable = 2130837572;
					}else{
						weatherDrawable = 2130837566;
					}
					NotificationUtil.show(weatherDrawable, notificationContent);
					// The date is stored only after showing, so a call whose weather needs no
					// notification does not block a later one that day.
					PrefUtil.putString("show_notification_date", nowDate, context);
				}
			}
		}else{
			// Without any weather data the notification is removed.
			NotificationUtil.cancel();
		}
	}
}
