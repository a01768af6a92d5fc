/*
 * Lets the user choose a city and type a street address for an activity, then returns both to the
 * caller under the "city" and "address" keys. onCreate reads the incoming extras and the latest
 * logged-in user before initViews fills the two fields. Tapping the city field opens
 * SelectLocationActivity for a result, and onActivityResult copies its "location" string into the
 * field. The AMap network-location code writes the city from the first successful fix into the
 * same field, then tears the proxy down through stopLocation.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class PublishActionSelectAddressActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private EditText cityEditText;
    private EditText addressEditText;

    private Activity activity;
    private LoginUserInfo loginUser;
    private LocationManagerProxy locationManager;       //位置定位管理器

    private String selectedCity;
    private String initialAddress;

    /**
     * The same number is the request code for SelectLocationActivity and the result code that
     * saveAndFinish returns to the caller.
     */
    private static final int REQUEST_CODE_LOCATION = 100;    //用于在区域列表中拿到选中的地区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_action_select_address);

        activity = this;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        Intent intent = getIntent();
        if(intent != null) {
            selectedCity = intent.getStringExtra("city");
            initialAddress = intent.getStringExtra("address");
        }

        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        leftButton = (LinearLayout) findViewById(R.id.ib_publishselectaddress_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_publishselectaddress_right);
        cityEditText = (EditText) findViewById(R.id.editText_publishselectaddress_city);
        addressEditText = (EditText) findViewById(R.id.editText_publishselectaddress_address);
        if(!TextUtils.isEmpty(initialAddress)) {
            addressEditText.setText(initialAddress);
        }
        // 没有传入城市时使用登录用户所在城市
        if(!TextUtils.isEmpty(selectedCity)) {
            cityEditText.setText(selectedCity);
        } else {
            cityEditText.setText(loginUser.getCity());
        }

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // The city field opens the selector when tapped, rather than relying on free typing alone.
        cityEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_publishselectaddress_left:
                finish();
                break;
            case R.id.ib_publishselectaddress_right:
                saveAndFinish();
                break;
            case R.id.editText_publishselectaddress_city:
                openCitySelector();
                break;
        }
    }

    /**
     * 启动位置定位
     */
    private void startLocation() {
        // The null check makes repeat calls do nothing until stopLocation clears the field.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
            // 每隔固定时间发起一次网络定位请求
            locationManager.requestLocationData(
                    "lbs", 60 * 1000, 15, this);
            locationManager.setGpsEnable(false);                //不使用GPS采集定位信息
        }
    }

    /**
     * 结束
     */
    private void saveAndFinish() {
        //把城市和地址回传
        String city = cityEditText.getText().toString();
        String address = addressEditText.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("city", city);
        intent.putExtra("address", address);
        // The caller has to check for result code 100, not RESULT_OK; the back button returns
        // RESULT_CANCELED with no data.
        setResult(REQUEST_CODE_LOCATION, intent);
        finish();
    }

    /**
     * 打开地区选择窗口
     */
    private void openCitySelector() {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so any return carrying data replaces the city. A missing
        // "location" extra gives null, which shows as an empty field.
        switch(requestCode) {
            case REQUEST_CODE_LOCATION:
                if(data != null) {
                    final String location = data.getStringExtra("location");
                    selectedCity = location;
                    cityEditText.setText(location);
                }
                break;
        }
    }

    /**
     * These Android LocationListener callbacks stay empty; fixes are handled only in the
     * AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /**
     * 当位置发生变化回调
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is AMap's success value; otherwise the field is left unchanged.
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();

            String city = location.getCity();
            // Takes the last character of a non-empty city name. For example, "杭州市" gives "市", so
            // the name is cut to "杭州" to match the form used elsewhere.
            String lastWord = city.substring(city.length()-1, city.length());
            if(lastWord.equals("市")) {
                city = city.substring(0, city.length()-1);      //把后面已经是市去掉
            }

            cityEditText.setText(city);
        }

        // The proxy is stopped after the first callback, whether or not it succeeded, so each
        // startLocation yields at most one fix.
        stopLocation();
    }

    /**
     * 关闭位置定位
     */
    private void stopLocation() {
        if (locationManager != null) {
            // The listener is detached before the proxy is destroyed. Clearing the field
            // afterwards lets a later startLocation build a new proxy.
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
    }
}
