/*
 * Lets the user pick a city and returns it to the caller as result code 100 with a "location"
 * extra. The city list comes from this user's cached get_city_list response, or from a signed POST
 * to the settings endpoint when nothing is cached. A successful response is cached and then parsed
 * into cities, which the adapter shows. A one-shot AMap location request puts the current city in
 * the list header, and tapping the header returns it once located is true. Picks from the list
 * reach returnLocation as MSG_LOCATION messages through the handler shared with the adapter.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.LocationListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.CacheManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.LocationInfo;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {

	/**
	 * The message what-value the handler treats as a picked city; the message's obj is turned into
	 * a string and returned as the result.
	 */
	private static final int MSG_LOCATION = 1;

	private Activity activity;
	private ListView listView;
	private LinearLayout backButton;
	private RelativeLayout locationLayout;
	private TextView locationText;

	private LocationListAdapter adapter;

	private LocationManagerProxy locationManager;
	private LoginUserInfo loginUser;

	private List<LocationInfo> cities = new ArrayList<LocationInfo>();

	/**
	 * Set only after a fix with error code 0; until then, tapping the header shows a wait toast
	 * instead of returning the header text.
	 */
	private boolean located = false;

	/**
	 * Passed to the list adapter, so a city picked in the list reaches returnLocation through here
	 * rather than through onItemClick, which does nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOCATION:
				returnLocation(msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_location);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. startLocation does nothing while a request is live, but
		// stopLocation nulls the manager after the first callback, so a later resume asks for a
		// fresh fix.
		startLocation();
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	private void startLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// The interval argument is 60 * 1000 = 60000 ms. The request stays registered until
			// stopLocation, which onLocationChanged calls after the first callback.
			locationManager.requestLocationData(
					"lbs", 60 * 1000, 15, this);
			locationManager.setGpsEnable(false);
		}
	}

	private void initViews() {

		listView = (ListView) findViewById(R.id.listView_location_list);
		backButton = (LinearLayout) findViewById(R.id.ib_location_left);
		LayoutInflater inflater = getLayoutInflater();

		View headerView = inflater.inflate(
				R.layout.act_select_location_head, null);
		locationLayout = (RelativeLayout) headerView
				.findViewById(R.id.linearLayout_selectlocation_layout);
		locationText = (TextView) headerView
				.findViewById(R.id.textView_selectlocation_locat);

		adapter = new LocationListAdapter(activity, cities, handler);

		// The header is added with isSelectable false, so tapping it never fires onItemClick and
		// works only through locationLayout's click listener. It is added before setAdapter, which
		// older Android versions require for header views.
		listView.addHeaderView(headerView, null, false);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(SelectLocationActivity.this);
		backButton.setOnClickListener(SelectLocationActivity.this);
		locationLayout.setOnClickListener(SelectLocationActivity.this);

		CacheInfo cacheInfo = CacheManager.getInstance(activity)
				.getLatestByUserAndActionCode(loginUser.getUser_guid(),
						"get_city_list");

		// Any cached city list for this user wins: the server is asked only when no cache row
		// exists, so this screen never refreshes an existing cache.
		if (cacheInfo != null) {
			loadCache(cacheInfo);
		} else {
			requestCityList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_location_left:
			finish();
			break;
		case R.id.linearLayout_selectlocation_layout:
			if (located) {
				returnLocation(locationText.getText().toString());
			} else {
				Toast.makeText(activity, R.string.textview_selectlocation_inginfo, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void returnLocation(String cityName) {
		Intent intent = new Intent();
		intent.putExtra("location", cityName);
		// The caller receives result code 100 with the city name under "location"; finishing here
		// closes the screen for both the header path and the list path.
		setResult(100, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void requestCityList() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("actioncode",
				"get_city_list");
		map.put("user_guid",
				loginUser.getUser_guid());

		String timestamp = AppUtils.getCompactDateTime();

		map.put("timestamp", timestamp);
		map.put("token",
				SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
						loginUser.getUser_guid()));

		RequestManager.getInstance(activity).postJson(map, ApiConstants.SETTING_URL,
				responseListener, errorListener);

	}

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			// Failed responses are dropped without caching, and the error listener is empty, so
			// the list simply stays as it was.
			if (!new ApiResponse(json).isSuccess()) {
				return;
			}
			CacheInfo cacheInfo = new CacheInfo();
			cacheInfo.setAction_code("get_city_list");
			cacheInfo.setCache_id(AppUtils.buildShortUniqueId());
			cacheInfo.setJson(json.toString());
			cacheInfo.setTime(AppUtils.getCurrentDateTime());
			cacheInfo.setUser_guid(loginUser.getUser_guid());

			// Replace the previously cached city list
			CacheManager.getInstance(activity).deleteByActionCode(
					"get_city_list");
			// Inserting after the delete makes this fresh copy the row that
			// getLatestByUserAndActionCode finds the next time the screen opens.
			CacheManager.getInstance(activity).insertInfo(cacheInfo);

			parseCities(json);
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	private void loadCache(CacheInfo cacheInfo) {
		try {
			// Unparseable or null stored JSON is only printed; cities stays empty and no network
			// request is made in its place.
			parseCities(new JSONObject(cacheInfo.getJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void parseCities(JSONObject json) {
		ApiResponse response = new ApiResponse(json);
		if (response.isSuccess()) {
			try {
				JSONArray data = response.getData();
				JSONObject dataObj;
				// Entries are appended to cities rather than replacing it. city_id is the 1-based
				// position, so the third array entry gets "3". A bad entry throws out of the loop,
				// keeping the entries already added and skipping notifyDataSetChanged.
				for (int i = 0; i < data.length(); i++) {
					dataObj = (JSONObject) data.get(i);
					LocationInfo info = new LocationInfo();
					info.setCity_id(String.valueOf((i + 1)));
					info.setCity_name(dataObj.getString("city_name"));
					cities.add(info);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a good fix; any other fix leaves the header text unchanged and
		// located false.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			located = true;
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String cityName = amapLocation.getCity();
			String endCity = cityName.substring(cityName.length() - 1,
					cityName.length());

			// Drop the trailing city suffix
			if (endCity.equals("市")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			locationText.setText(cityName);
		}
		// Called after every callback, successful or not, so this activity takes at most one fix
		// per resume.
		stopLocation();
	}

	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Set to null in every case so that startLocation builds a new proxy on the next resume.
		locationManager = null;
	}

	/**
	 * The plain android.location callback the listener interface requires; only the AMapLocation
	 * overload does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
