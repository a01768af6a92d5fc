/*
 * Hosts the home screen inside a left sliding menu and runs start-up checks. onCreate sets up the
 * menu and its left fragment, then asks the server for the newest version at most once per cached
 * interval, and checks whether the user's phone is bound. A newer version code opens an update
 * popup that links to the upgrade screen; an unbound phone opens the binding screen. Both requests
 * are signed with a timestamp and the user guid, and their network errors are ignored. Back goes
 * to the home screen instead of closing, push starts in onStart, and SSO results go to the social
 * login handler.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.CacheManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.fragment.LeftMenuFragment;
import com.action.hzzq.sporter.fragment.NewHomeFragment;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.view.UpdatePopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
	private LeftMenuFragment leftMenuFragment;
	private NewHomeFragment newHomeFragment;
	private Fragment currentFragment;

	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTransformer();
		// slidingMenu is only assigned here and is used below and as the popup anchor, so the
		// update popup depends on onCreate having run.
		slidingMenu = getSlidingMenu();
		setContentView(R.layout.act_main);
		activity = this;
		
		// The menu's fragment is added only on first creation; after recreation the fragment
		// manager restores the tagged "Left" fragment itself.
		setBehindContentView(R.layout.menu_left_frag);
		if (savedInstanceState == null) {
			leftMenuFragment = new LeftMenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_left_frag, leftMenuFragment, "Left")
					.commit();
		}

		slidingMenu.setSecondaryShadowDrawable(R.drawable.rightshadow);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.f);
		slidingMenu.setBehindScrollScale(0.f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// canvasTransformer was built by initTransformer at the top of onCreate; its transform
		// does nothing, so the menu is drawn unchanged.
		slidingMenu.setBehindCanvasTransformer(canvasTransformer);
		slidingMenu.setBackgroundColor(getResources().getColor(R.color.navigation_drawer_fragment_background));
		
		
		//对比版本号
		if (CacheManager.getInstance(activity).existsByUserAndActionCode("", "version")) {
			CacheInfo cacheInfo = CacheManager.getInstance(activity).getLatestByUserAndActionCode("", "version");
			// Asks the server again only if the cached reply is more than 3600*4 = 14400 apart
			// from now, four hours if the helper returns seconds; otherwise the cached reply is
			// not re-read and no popup is shown.
			if (AppUtils.parseTimeToSeconds(AppUtils.getCurrentDateTime())-AppUtils.parseTimeToSeconds(cacheInfo.getTime())>3600*4) {
				checkVersion();
			}
		}else {
			checkVersion();
		}
		
		// Runs on every creation, unlike the version check, which is throttled.
		checkPhoneBind();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	private void initTransformer() {

		canvasTransformer = new CanvasTransformer() {	
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {

			}
		};
	}

	/**
	 * Cubic ease-out: f(0) = 0, f(1) = 1, and f(0.5) = (-0.5)^3 + 1 = 0.875, so motion is fast at
	 * first and slows near the end.
	 */
	private static Interpolator easeOutCubicInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(final float dx) {
			return ((dx - 1) * (dx - 1) * (dx - 1) + 1);
		}
	};

	/**
	 * Replaces whatever is in content_frame and then closes the menu so the new content is
	 * visible.
	 */
	public void switchContent( Fragment fragment) {

		currentFragment = fragment;

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commit();

		getSlidingMenu().showContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// 个推onStart激活
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so push is set up and switched on each time the
		// screen becomes visible.
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().turnOnPush(
				getApplicationContext());
	}

	/*
	 * 重写返回按钮go home
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the launcher in a new task instead of finishing, so this activity stays
		// alive underneath.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean hasCheckedUpdate;
	private UpdatePopupWindow updatePopup;
	/**
	 * Builds a new popup on each call and stores it in updatePopup, which both buttons use to
	 * dismiss it.
	 */
	private void showUpdateDialog(String newFeatures) {
		View updateAppView = getLayoutInflater().inflate(R.layout.pop_update_app_view, null, false);
		LinearLayout linearlayout_popupdateapp_layout = (LinearLayout)updateAppView.findViewById(R.id.linearLayout_popupdateapp_layout);
		TextView textView_popupdateapp_content = (TextView)updateAppView.findViewById(R.id.textView_popupdateapp_content);
		Button button_popupdateapp_cancel = (Button)updateAppView.findViewById(R.id.button_popupdateapp_cancel);
		Button button_popupdateapp_ok = (Button)updateAppView.findViewById(R.id.button_popupdateapp_ok);
		TextView textView_popupdateapp_title = (TextView)updateAppView.findViewById(R.id.textView_popupdateapp_title);
		
		textView_popupdateapp_content.setText(newFeatures);
		// The title shows the installed version name, not the new version.
		textView_popupdateapp_title.setText("V"+getVersionName());
		
		button_popupdateapp_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updatePopup!=null && updatePopup.isShowing()) {
					updatePopup.dismiss();
				}
			}
		});
		button_popupdateapp_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至升级页面
				Intent updateIntent = new Intent(activity, UpdateAppActivity.class);
				startActivity(updateIntent);
				if (updatePopup!=null && updatePopup.isShowing()) {
					updatePopup.dismiss();
				}
			}
		});
		
		updatePopup = new UpdatePopupWindow(updateAppView, activity);
		// Outside touches do not close it, so only the two buttons do.
		updatePopup.setOutsideTouchable(false);
		updatePopup.setTouchable(true);
		updatePopup.setFocusable(true);
		updatePopup.showAtLocation(slidingMenu, Gravity.CENTER, 0, 0);
	}

	private void checkVersion() {
		LoginUserInfo userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		HashMap<String, String> params = new HashMap<String, String>();
		String actionCode = "version";
		params.put("actioncode", actionCode);
		// Unlike checkPhoneBind, this does not check for an empty user guid first.
		params.put("user_guid", userInfo.getUser_guid());
		params.put("version_code",String.valueOf(getVersionCode()));
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.SETTING_URL, versionListener, noOpErrorListener);
	}
	
	/**
	 * Caches the raw reply before checking success, so even an error reply resets the four-hour
	 * wait.
	 */
	private Response.Listener<JSONObject> versionListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			/*开始缓存数据*/
			CacheInfo cacheInfo = new CacheInfo();
			cacheInfo.setAction_code("version");
			cacheInfo.setCache_id(AppUtils.buildShortUniqueId());
			cacheInfo.setJson(json.toString());
			cacheInfo.setTime(AppUtils.getCurrentDateTime());
			cacheInfo.setUser_guid("");
			
			// Deletes the old version row before inserting, keeping one row so
			// getLatestByUserAndActionCode reads the newest.
			CacheManager.getInstance(activity).deleteByUserAndActionCode(
					"", "version");
			CacheManager.getInstance(activity).insertInfo(cacheInfo);
			/*结束缓存数据*/
			
			ApiResponse response = new ApiResponse(json);
			if (response.isSuccess()) {
				try {
					// Only the first element of the data array is read; an empty array throws
					// JSONException, which is logged.
					JSONObject obj =  response.getData().getJSONObject(0);
					int newVersionCode = Integer.parseInt(obj.getString("version_code"));
					if (getVersionCode()<newVersionCode) {
						// Expands the server markers: "a-----b=====c" becomes "a", new line, "b",
						// blank line, "c".
						String updateLog = obj.getString("version_information").replace("-----", "\n").replace("=====", "\n\n");
						showUpdateDialog(updateLog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Shared by both start-up requests: a network failure just skips the check and shows nothing.
	 */
	private Response.ErrorListener noOpErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
	};

	private void checkPhoneBind() {
		LoginUserInfo userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		// Skips the request when there is no logged-in guid; a missing is_bind key throws and is
		// only logged.
		if (TextUtils.isEmpty(userInfo.getUser_guid())) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		String actionCode = "chk_mobile_bind";
		params.put("actioncode", actionCode);
		params.put("user_guid", userInfo.getUser_guid());
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp",timestamp);
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.USER_URL, bindCheckListener, noOpErrorListener);
	}
	
	private Response.Listener<JSONObject> bindCheckListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			ApiResponse response = new ApiResponse(json);
			if (response.isSuccess()) {
				try {
					JSONObject obj =  response.getData().getJSONObject(0);
					if (!obj.getBoolean("is_bind")) {
						goToBindPhone();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void goToBindPhone() {
		Intent bindIntent = new Intent(activity, BindingPhoneActivity.class);
		startActivity(bindIntent);
	}
	
	private SlidingMenu slidingMenu;
	private CanvasTransformer canvasTransformer;

	/**
	 * 版本号
	 */
	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so any positive server version code would then
		// trigger the update popup.
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private String getVersionName() {
		PackageManager manager = this.getPackageManager();
		String name = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
			name = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the social login handler registered for this request code; codes
		// with no handler are ignored.
		com.umeng.socialize.sso.UMSsoHandler ssoHandler = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.login").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
