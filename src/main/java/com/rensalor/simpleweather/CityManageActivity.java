/*
 * Lets the user pick the current city, either from a grid of hot cities or from a list filtered by
 * the text typed into the search box. Tapping a grid cell only highlights it and copies its name
 * into the box; the OK button or a tap on a search result calls changeCity. changeCity rewrites
 * the city table, clears stored weather and asks WeatherService for fresh data while a progress
 * dialog is shown. The service answers through requestWeatherEnd, which closes the screen on
 * success or reloads the grid on failure. The city table observer and the destroyed flag tie
 * database and service callbacks to this activity's lifetime.
 */
package com.rensalor.simpleweather;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalor.db.ContentChangeObserver;
import com.rensalor.db.DbTable;
import com.rensalor.db.WeatherRepository;
import com.rensalor.model.CityInfo;
import com.rensalor.model.CityType;
import com.rensalor.service.WeatherListener;
import com.rensalor.service.WeatherService;

import java.util.List;

import org.util.InputUtils;
import org.util.PrefUtil;

public class CityManageActivity extends BaseActivity implements 
	TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, WeatherListener{

	static final String TAG = CityManageActivity.class.getSimpleName();
	
	private static final int selectedRes = R.drawable.selected;
	/**
	 * 最后点击的热门城市索引
	 */
	int lastHotIndex = -1;
	
	private GridView hotCityGridView;
	private ListView searchListView;
	
	private EditText searchCity;
	private Button okButton;
	
	/**
	 * Hot cities from the repository, cast to CityInfo on use; grid positions and lastHotIndex
	 * index into this list.
	 */
	List citys;
	/**
	 * Results of the last non-empty search, read by SearchCityAdapter and the search list click
	 * handler.
	 */
	List searchCitys;
	
	/**
	 * Starts as the current_city extra and is replaced by changeCity once the new city is stored
	 * as current.
	 */
	CityInfo currentCity;

	/**
	 * Also serves as a busy flag: while it is showing, changeCity ignores further requests.
	 */
	ProgressDialog progressDialog;

	/**
	 * Set in onDestroy so the delayed weather callback does not touch a finished screen.
	 */
	boolean destroyed;
	
	/**
	 * 切换城市
	 * @param city
	 */
	final void changeCity(CityInfo city){
		//正在切换中
		if(progressDialog.isShowing()){
			return ;
		}
		if(city != null) {
			// Cities are compared by name only, so picking the city that is already current closes
			// the screen without touching the database.
			if(currentCity.name.equals(city.name)){
				//点击了当前城市直接关闭
				finish();
			}else{
				PrefUtil.putBoolean("is_location", true, this);
				ContentValues values = new ContentValues();
				values.put("city_name", city.name);
				values.put("city_code", city.code);
				// The type column holds the enum ordinal, so the declaration order of CityType
				// decides what stored rows mean.
				values.put("type", CityType.CURRENT.ordinal());
				
				//置城市为当前城市，并清空天气更新日期，以便更新天气
				if(helper.getDbManager().updateWithNotify(DbTable.CITY, 
						values, "city_name = ?", new String[]{city.name}, true)){
				
					// The old weather, the stored date and the old city's type are reset only if the
					// new city was marked current; otherwise the rows stay as they were.
					helper.getDbManager().clearTable(DbTable.WEATHER);
					PrefUtil.putString("update_date", "", this);

					values.clear();

					// The same ContentValues is reused to demote the previous current city, still
					// found by its old name.
					values.put("type", CityType.NONE.ordinal());
					helper.getDbManager().updateWithNotify(DbTable.CITY, 
							values, "city_name = ?", new String[]{currentCity.name}, true);
					// Must come after the demotion above, which needs the old name.
					currentCity = city;
				
					WeatherService service = WeatherService.getInstance();
					// The listener is registered before the request so requestWeatherEnd receives
					// this request's outcome.
					service.addWeatherListener(this);
					service.request();
					
					progressDialog.setMessage(getString(R.string.city_switch_ing));
					
					progressDialog.show();
				}
			}
		}
	}
	
	/**
	 * 热门城市选择
	 */
	private void hotCitySelect(int position){
		View child = hotCityGridView.getChildAt(position);
		// The tapped cell is highlighted at once; the previous cell is cleared only when a
		// different one is chosen.
		child.setBackgroundResource(selectedRes);
		CityInfo city = (CityInfo) citys.get(position);
		
		//最后点击的城市不等于上次点击的城市
		if(position != lastHotIndex){  
			// The watcher is detached while the name is written, so this text change does not run
			// afterTextChanged and swap the grid for the search list.
			searchCity.removeTextChangedListener(this);
			//设置编辑框显示
			if(city != null){
				searchCity.setText(city.name);
			}
			InputUtils.moveCursorToEnd(searchCity);
			searchCity.addTextChangedListener(this);
			
			// When lastHotIndex is -1 there is no such child, and the null check skips clearing.
			child = hotCityGridView.getChildAt(lastHotIndex);
			if(child != null){
				child.setBackgroundDrawable(null);
			}
		}
		// Stored even on a repeat tap; onClick reads this index to find the city to switch to.
		lastHotIndex = position;
	}
	
	private void init(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.city_switch_ing));
		// Paired with the unregister in onDestroy.
		helper.getDbManager().register(DbTable.CITY, observer);
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				CityInfo city = (CityInfo) searchCitys.get(position);
				changeCity(city);
			}
		});
		
		searchCity.addTextChangedListener(this);
	}
	
	/**
	 * Reloads the hot cities and rebuilds the grid adapter so the highlight follows lastHotIndex;
	 * called after a failed switch.
	 */
	final void refresh(){
		if(!progressDialog.isShowing()) {
			progressDialog.setMessage(getString(R.string.city_data_get));
			//刷新城市数据
			progressDialog.show();
		}
		citys = helper.queryCities(null, "1");
		hotCityGridView.setAdapter(new HotCityAdapter());
		hotCityGridView.setOnItemClickListener(this);
		progressDialog.dismiss();
	}

	private Handler mHandler = new Handler();

	private static WeatherRepository helper = WeatherRepository.getInstance();

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		System.out.println("afterTextChanged:"+str);
		// An empty box brings back the grid; HIDE_IMPLICIT_ONLY hides the keyboard only if the
		// user did not open it explicitly.
		if(TextUtils.isEmpty(str)){
			searchListView.setVisibility(View.GONE);
			hotCityGridView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null){
				View focusView = getCurrentFocus();
				System.out.println("##focus:"+focusView);
				if(focusView != null ){
					IBinder token = focusView.getWindowToken();
					if(token != null && imm.isActive()){
						System.out.println("##focus11:"+focusView);
						imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
			}
		}else{//显示搜索的数据
			searchListView.setVisibility(View.VISIBLE);
			hotCityGridView.setVisibility(View.GONE);
			// A fresh adapter is set for each change so the list reflects the new searchCitys.
			searchCitys = helper.searchCities(s.toString());
			searchListView.setAdapter(new SearchCityAdapter());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public boolean isDestroy() {
		return true;
	}

	@Override
	public void onClick(View v) {
		//当前城市不在热门城市中且未选择时没有可切换的城市
		CityInfo city = lastHotIndex >= 0 ? (CityInfo) citys.get(lastHotIndex) : null;
		
		// Without a network the switch is not attempted, since it ends in a weather request.
		boolean isNetworkConnected = InputUtils.isNetworkConnected(this);
		
		if (isNetworkConnected) {
			// With nothing selected the city is null and changeCity does nothing.
			changeCity(city);
		} else {
			Toast.makeText(this, R.string.cml_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_manage);
		hotCityGridView = (GridView) findViewById(R.id.hot_city_grid_view);
		searchListView  = (ListView) findViewById(R.id.search_city_list_view);
		citys = helper.queryCities(null, "1");
		currentCity = (CityInfo) getIntent().getSerializableExtra("current_city");
		
		// The cells are laid out after lastHotIndex is set below, so the current city's cell gets
		// the highlight; if the current city is not a hot city, indexOf gives -1 and nothing is
		// selected.
		hotCityGridView.setAdapter(new HotCityAdapter());
		hotCityGridView.setOnItemClickListener(this);
		
		//获取当前城市在热门城市列表中的位置
		lastHotIndex = citys.indexOf(currentCity);
		
		searchCity = (EditText) findViewById(R.id.search_city_edit_text);
		okButton = (Button) findViewById(R.id.search_city_button);
		okButton.setOnClickListener(this);
		
		// init uses searchCity and searchListView, so it must run after these lookups.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		helper.getDbManager().unregister(observer);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		hotCitySelect(position);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	private ContentChangeObserver observer = new ContentChangeObserver(mHandler) {

		@Override
		public void onChange(Object data, boolean self) {
			Log.i(TAG, "##activity city onChange:"+self);
			// When self is true the dialog text moves from the switching message to the
			// weather-loading message.
			if(self){
				progressDialog.setMessage(getString(R.string.weather_data_get));
			}
		}
	};
	
	/**
	 * 热门城市的列表
	 */
	class HotCityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityInfo cityInfo = (CityInfo) citys.get(position);
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.hot_city_grid_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.hot_city_grid_item_text_view);
			textView.setText(cityInfo.name);
			if(position == lastHotIndex){
				convertView.setBackgroundResource(selectedRes);
			}
			return convertView;
		}
	}
	
	/**
	 * 匹配的城市列表
	 */
	class SearchCityAdapter extends BaseAdapter{

		@Override
		public int getCount() {	
			return searchCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return searchCitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityInfo cityInfo = (CityInfo) searchCitys.get(position);
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.search_city_list_item, null);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.hot_city_grid_item_text_view);
			textView.setText(cityInfo.name);
			return convertView;
		}
	}

	@Override
	public void requestWeatherEnd(final boolean success) {
		// Posted through mHandler so the dialog and toasts are handled on the thread that created
		// the handler, one second after the request ends. A screen destroyed by then is left alone.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(destroyed){
					return;
				}
				progressDialog.dismiss();
				if(success){
					Toast.makeText(CityManageActivity.this, R.string.city_switch_success, Toast.LENGTH_SHORT).show();
					// On success the screen closes and the switched city stays stored as current.
					finish();
				}else{
					Toast.makeText(CityManageActivity.this, R.string.city_switch_error, Toast.LENGTH_LONG).show();
					//回显当前城市
					lastHotIndex = citys.indexOf(currentCity);
					// currentCity already holds the newly chosen city, so the index computed above
					// highlights it in the reloaded grid.
					refresh();
				}
			}
		}, 1000);
	}
}
