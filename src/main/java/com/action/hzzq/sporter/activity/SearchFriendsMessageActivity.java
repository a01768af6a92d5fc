/*
 * Shows another user's profile, named by the "user_id" extra, and lets the signed-in user follow
 * that user. On creation it draws any cached copy of the profile reply from browsing history at
 * once, or else an animated loader, and then always posts a "get_new_user_info" request. A
 * successful reply replaces the cached copy, fills the shared string fields and redraws through
 * refreshUserView. The add button posts "follow_user"; on success the handler stores friend
 * records, grays the button and broadcasts list refreshes, and a flag makes onDestroy send one
 * more broadcast for the viewed user.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garnobex.androidcharts.view.SpiderWebChart;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initViews; onClick routes each click by
 * view id.
 */
public class SearchFriendsMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout backLayout;
	private LinearLayout qrCodeLayout;
	private LinearLayout levelLayout;
	private LinearLayout contentLayout;
	private ImageView reportImage;
	private SpiderWebChart spiderWebChart;
	private TextView locationText;
	private TextView usernameText;
	private TextView ageText;
	private TextView heightText;
	private TextView weightText;
	private TextView levelText;
	private LinearLayout labelLayout;
	private LinearLayout label01Layout;
	private LinearLayout label02Layout;
	private LinearLayout label03Layout;
	private TextView label02Text;
	private TextView label01Text;
	private TextView label03Text;
	private Button compareButton;
	private Button addButton;
	private SimpleDraweeView loadingImage;
	private RelativeLayout loadingLayout;
	private SimpleDraweeView userImage;
	private ImageView sexImage;

	private LoadingPopupWindow waitingDialog;

	/**
	 * Guid of the profile shown; read from the intent before initViews, which uses it as the cache
	 * key, and sent as target_user_guid in both requests.
	 */
	private String targetUserId;

	/**
	 * Profile values from the latest parsed reply, all kept as strings; refreshUserView draws
	 * them, and the open methods and the follow handler pass them on.
	 */
	private String nickname;
	private String logoUrl;
	private String sex;
	private String age;
	private String height;
	private String weight;
	private String city;
	private String level;
	private String userTags;
	/**
	 * Six comma-separated values in the order atk, def, in, out, pow, tec, which updateSpiderChart
	 * reads by index.
	 */
	private String attackAttributes;
	/**
	 * Relation code from the profile reply; "0" to "4" pick the button state in refreshUserView,
	 * and "0" and "3" pick the follow handler's branch.
	 */
	private String friendsStatus;
	private String showUserReport;
	private String userReportUrl;

	/**
	 * Latest login; its guid keys the cache and signs both requests, so onCreate sets it before
	 * initViews runs.
	 */
	private LoginUserInfo loginUser;
	private LocalBroadcastManager broadcastManager;
	private Activity activity;

	/**
	 * One background per level band, indexed 0 to 4 by refreshUserView.
	 */
	private int[] backgroundResIds = { R.drawable.lv_background_01,
			R.drawable.lv_background_02, R.drawable.lv_background_03,
			R.drawable.lv_background_04, R.drawable.lv_background_05 };

	/**
	 * List position of this user on the screen that opened it; -1 means none was given, and then
	 * no search-list broadcast is sent after following.
	 */
	private int itemIndex = -1;
	/**
	 * Set only after a successful follow, so onDestroy broadcasts only when local friend data was
	 * written.
	 */
	private boolean dataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends_message);
		activity = this;

		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		broadcastManager = LocalBroadcastManager.getInstance(activity);

		// Extras are read before initViews because initViews looks up the cache by targetUserId.
		Intent intent = getIntent();
		if (intent != null) {
			targetUserId = intent.getStringExtra("user_id");
			itemIndex = intent.getIntExtra("item_index", -1);
		}

		initViews();
		initWaitingDialog();

		// Runs even when cached data was drawn, so the cache only bridges the wait for fresh data.
		requestUserInfo();
	}

	/**
	 * Built once here and reused by every follow; requestFollow shows it and both follow listeners
	 * dismiss it.
	 */
	private void initWaitingDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		waitingDialog = new LoadingPopupWindow(view, activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Goes through Context.sendBroadcast, not the local manager used in the follow handler, so
		// receivers registered either way must use the matching route.
		if (dataChanged) {
			Intent intent = new Intent();
			intent.setAction("com.action.hzzq.sporter.update_browsing_friend_message");
			intent.putExtra("user_id", targetUserId);
			sendBroadcast(intent);
		}
	}

	/**
	 * Pushes the current field values into the views; called by both loadFromHistory and the
	 * network listener, so it can run twice on one screen.
	 */
	private void refreshUserView() {
		// "0" and "3" show a live add button; "1" and "2" gray it out and disable it with
		// different labels; "4" hides both buttons; any other value keeps the hidden state set in
		// initViews.
		if (!TextUtils.isEmpty(friendsStatus)) {
			if (friendsStatus.equals("0")) {
				addButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else if (friendsStatus.equals("1")) {
				addButton.setText(R.string.textview_newsfriends_addfriends_hufenfocus_text);
				addButton.setBackgroundColor(getResources().getColor(
						R.color.act_background_gray));
				addButton.setFocusable(false);
				addButton.setClickable(false);
				addButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else if (friendsStatus.equals("2")) {
				addButton.setText(R.string.textview_newsfriends_addfriends_focused_text);
				addButton.setBackgroundColor(getResources().getColor(
						R.color.act_background_gray));
				addButton.setFocusable(false);
				addButton.setClickable(false);
				addButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else if (friendsStatus.equals("3")) {
				addButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else if (friendsStatus.equals("4")) {
				addButton.setVisibility(View.GONE);
				compareButton.setVisibility(View.GONE);
			}
		}

		// Each text is written only when non-empty, so a blank field in the network reply keeps
		// what the cached draw put there.
		if (!TextUtils.isEmpty(nickname)) {
			usernameText.setText(nickname);
		}
		if (!TextUtils.isEmpty(logoUrl)) {
			// A fixed query suffix is appended to the logo URL before Fresco loads it.
			userImage.setImageURI(Uri.parse(logoUrl + "?imageView2/2/w/250/h/250"));
		}
		if (!TextUtils.isEmpty(age)) {
			ageText.setText(age);
		}
		if (!TextUtils.isEmpty(height)) {
			heightText.setText(height);
		}
		if (!TextUtils.isEmpty(weight)) {
			weightText.setText(weight);
		}
		if (!TextUtils.isEmpty(city)) {
			locationText.setText(city);
		}
		if (!TextUtils.isEmpty(level)) {
			// Levels map to bands of ten; for example "25" gives index 2, the third background,
			// and the label "Lv 25". Values outside 1 to 50 keep index 0.
			int backgroundIndex = 0;
			int iLevel = Integer.parseInt(level);
			if (iLevel >= 1 && iLevel <= 9) {
				backgroundIndex = 0;
			} else if (iLevel >= 10 && iLevel <= 19) {
				backgroundIndex = 1;
			} else if (iLevel >= 20 && iLevel <= 29) {
				backgroundIndex = 2;
			} else if (iLevel >= 30 && iLevel <= 39) {
				backgroundIndex = 3;
			} else if (iLevel >= 40 && iLevel <= 50) {
				backgroundIndex = 4;
			}
			levelLayout.setBackgroundResource(backgroundResIds[backgroundIndex]);
			levelText.setText("Lv " + level);
		}
		if (!TextUtils.isEmpty(sex)) {
			// Only the exact value "1" picks the male icon; any other non-empty value picks the
			// female one.
			if (sex.equals("1")) {
				sexImage.setImageResource(R.drawable.personalpower_head_man);
			} else {
				sexImage.setImageResource(R.drawable.personalpower_head_woman);
			}
		}
		if (!TextUtils.isEmpty(userTags)) {
			updateLabels(userTags);
		}
		// The report icon is shown only for the exact value "1".
		if (showUserReport.equals("1")) {
			reportImage.setVisibility(View.VISIBLE);
		} else {
			reportImage.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(attackAttributes)) {
			updateSpiderChart(attackAttributes.split(","));
		} else {
			// Empty attributes still redraw the chart, as six zero axes, so no values from an
			// earlier draw remain.
			updateSpiderChart("0,0,0,0,0,0".split(","));
		}

		// Hidden in initViews and shown only here, so nothing of the profile appears until a draw
		// succeeds.
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects at least six entries in the attackAttributes order. The axes are filled out of
	 * order: title1 from atk, title6 from out, title5 from pow, title4 from def, title3 from in
	 * and title2 from tec. Each value is divided by ten, so "85" plots as 8.5.
	 */
	private void updateSpiderChart(String[] attributes) {
		List<cn.garnobex.androidcharts.entity.TitleValueEntity> entries1 = new ArrayList<cn.garnobex.androidcharts.entity.TitleValueEntity>();
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title1), Float
				.parseFloat(attributes[0]) / 10));
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title6), Float
				.parseFloat(attributes[3]) / 10));
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title5), Float
				.parseFloat(attributes[4]) / 10));
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title4), Float
				.parseFloat(attributes[1]) / 10));
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title3), Float
				.parseFloat(attributes[2]) / 10));
		entries1.add(new cn.garnobex.androidcharts.entity.TitleValueEntity(activity.getResources().getString(
				R.string.spiderwebchart_title2), Float
				.parseFloat(attributes[5]) / 10));

		List<List<cn.garnobex.androidcharts.entity.TitleValueEntity>> dataSeries = new ArrayList<List<cn.garnobex.androidcharts.entity.TitleValueEntity>>();
		dataSeries.add(entries1);

		spiderWebChart.setData(dataSeries);
		// Six latitude and six longitude lines, matching the six axes added above.
		spiderWebChart.setLatitudeNum(6);
		spiderWebChart.setLongtitudeNum(6);
		spiderWebChart.invalidate();
	}

	/**
	 * Binds the views, registers clicks and chooses between the cached draw and the loader. It
	 * reads loginUser and targetUserId, so it must run after onCreate sets them.
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_friendsmessage_left);
		qrCodeLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_qrcode);
		levelLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_userleve);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_layout);
		contentLayout.setVisibility(View.GONE);

		reportImage = (ImageView) findViewById(R.id.imageView_friendsmessage_report);

		spiderWebChart = (SpiderWebChart) findViewById(R.id.spiderwebchart_friendsmessage_user);
		spiderWebChart.setVisibility(View.VISIBLE);
		locationText = (TextView) findViewById(R.id.textView_friendsmessage_userloc);
		usernameText = (TextView) findViewById(R.id.textView_friendsmessage_username);
		ageText = (TextView) findViewById(R.id.textView_friendsmessage_userage);
		heightText = (TextView) findViewById(R.id.textView_friendsmessage_userheight);
		weightText = (TextView) findViewById(R.id.textView_friendsmessage_userweight);
		levelText = (TextView) findViewById(R.id.textView_friendsmessage_userleve);
		labelLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label);
		label01Layout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label01);
		label02Layout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label02);
		label03Layout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label03);
		label02Text = (TextView) findViewById(R.id.textView_friendsmessage_label02);
		label01Text = (TextView) findViewById(R.id.textView_friendsmessage_label01);
		label03Text = (TextView) findViewById(R.id.textView_friendsmessage_label03);

		compareButton = (Button) findViewById(R.id.button_friendsmessage_compare);
		addButton = (Button) findViewById(R.id.button_friendsmessage_add);

		loadingImage = (SimpleDraweeView) findViewById(R.id.imageView_friendsmessage_loading);
		loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_friendsmessage_loading);
		loadingImage.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		userImage = (SimpleDraweeView) findViewById(R.id.imageView_friendsmessage_userimage);
		sexImage = (ImageView) findViewById(R.id.imageView_friendsmessage_usersex);

		backLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		compareButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		// Both buttons stay hidden until a relation code is known, so the user cannot follow
		// before a profile has been parsed.
		addButton.setVisibility(View.GONE);
		compareButton.setVisibility(View.GONE);
		userImage.setOnClickListener(this);
		reportImage.setOnClickListener(this);

		// Show cached data if there is any, otherwise show the loading animation
		if (BrowsingHistoryManager.getInstance(activity)
				.existsByUserCommandAndId(loginUser.getUser_guid(),
						"get_new_user_info",
						targetUserId)) {
			// The latest cached record for this login, command and target is drawn at once; the
			// network reply later overwrites both the record and the views.
			loadFromHistory(BrowsingHistoryManager.getInstance(activity)
					.getLatestByUserCommandAndId(loginUser.getUser_guid(),
							"get_new_user_info",
							targetUserId));
		} else {
			// The loader drawable is loaded by resource id through Fresco with autoplay so it
			// animates; either user-info listener hides it again.
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(
							Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
					.build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request).setAutoPlayAnimations(true)
					.build();
			loadingImage.setController(controller);
			loadingImage.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws a stored reply without touching the network. A JSON error is only printed, which
	 * leaves the content hidden and the fields as they were.
	 */
	private void loadFromHistory(BrowsingHistoryInfo info) {
		try {
			JSONObject object = new JSONObject(info.getJson());
			ApiResponse response = new ApiResponse(object);
			if (response.isSuccess()) {
				try {
					JSONArray array = response.getData();
					JSONObject userObject = array.getJSONObject(0);
					// The user is expected at data[0], with sport values under
					// user_attribute[0].sport[0]; a missing level throws and skips the whole draw.
					JSONObject sportObject = userObject.getJSONArray(
							"user_attribute").getJSONObject(0)
							.getJSONArray("sport").getJSONObject(0);

					nickname = userObject.getString("nickname");
					logoUrl = userObject.getString("logo");
					sex = userObject.getString("sex");
					age = userObject.getString("age");
					height = userObject.getString("height");
					weight = userObject.getString("weight");
					city = userObject.getString("city");
					level = userObject.getString("level");
					userTags = userObject.getString("user_tags");
					// Built in the fixed order atk, def, in, out, pow, tec that updateSpiderChart
					// indexes into.
					attackAttributes = sportObject.getString("attr_atk") + ","
							+ sportObject.getString("attr_def") + ","
							+ sportObject.getString("attr_in") + ","
							+ sportObject.getString("attr_out") + ","
							+ sportObject.getString("attr_pow") + ","
							+ sportObject.getString("attr_tec");
					friendsStatus = userObject.getString("friends_status");
					showUserReport = userObject.getString("show_user_report");
					userReportUrl = userObject.getString("user_report_url");

					refreshUserView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_friendsmessage_left:
			finish();
			break;
		case R.id.imageView_friendsmessage_userimage:
			openUserImage();
			break;
		case R.id.linearLayout_friendsmessage_userleve:
			openLevelPage();
			break;
		case R.id.linearLayout_friendsmessage_qrcode:
			openQrCodePage();
			break;
		case R.id.imageView_friendsmessage_report:
			openReportPage();
			break;
		case R.id.button_friendsmessage_add:
			// Follows the profile being shown; the parameter shadows the field but gets the same
			// value.
			requestFollow(targetUserId);
			break;
		case R.id.button_friendsmessage_compare:
			openComparePage();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes a fixed title and the report URL from the last parsed reply.
	 */
	private void openReportPage() {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title", "用户报告");
		intent.putExtra("url", userReportUrl);
		startActivity(intent);
	}

	/**
	 * Opens the logo full-screen as a one-item list starting at position 0.
	 */
	private void openUserImage() {
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(logoUrl);
		Intent intent = new Intent(activity, ImageDetailActivity.class);
		intent.putExtra("Forum_imgs", imageUrls);
		intent.putExtra("list_position", 0);
		startActivity(intent);
	}

	private void openLevelPage() {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title",
				getResources().getString(R.string.intent_title_dengji));
		intent.putExtra("url", ApiConstants.LEVEL_URL);
		startActivity(intent);
	}

	/**
	 * compare_id joins both guids as "loginGuid,targetGuid", and the attribute string is passed in
	 * its atk-to-tec order.
	 */
	private void openComparePage() {
		Intent intent = new Intent(activity, PowerCompareActivity.class);
		intent.putExtra("compare_id", loginUser.getUser_guid() + ","
				+ targetUserId);
		intent.putExtra("compare_name", nickname);
		intent.putExtra("compare_sex", sex);
		intent.putExtra("compare_attack", attackAttributes);
		intent.putExtra("compare_logo", logoUrl);
		startActivity(intent);
	}

	private void openQrCodePage() {
		Intent intent = new Intent(activity, ZxCodeActivity.class);
		intent.putExtra("nickname", nickname);
		intent.putExtra("user_id", targetUserId);
		intent.putExtra("user_logo", logoUrl);
		startActivity(intent);
	}

	/**
	 * Fills up to three tag slots from a comma list; for example "a,b" shows a and b and hides the
	 * third slot. Any exception is swallowed, so a bad list leaves the slots unchanged.
	 */
	private void updateLabels(String json) {
		try {
			String[] labels = json.split(",");
			if (!json.isEmpty()) {
				labelLayout.setVisibility(View.VISIBLE);
				// Reached when the text holds only commas: ",,".split(",") yields an empty array,
				// so the strip is visible with all three slots blank.
				if (labels.length == 0) {
					label01Layout.setVisibility(View.INVISIBLE);
					label02Layout.setVisibility(View.INVISIBLE);
					label03Layout.setVisibility(View.INVISIBLE);
				} else if (labels.length == 1) {
					label01Layout.setVisibility(View.VISIBLE);
					label02Layout.setVisibility(View.INVISIBLE);
					label03Layout.setVisibility(View.INVISIBLE);
					label01Text.setText(labels[0]);
				} else if (labels.length == 2) {
					label01Layout.setVisibility(View.VISIBLE);
					label02Layout.setVisibility(View.VISIBLE);
					label03Layout.setVisibility(View.INVISIBLE);
					label01Text.setText(labels[0]);
					label02Text.setText(labels[1]);
				} else if (labels.length == 3) {
					label01Layout.setVisibility(View.VISIBLE);
					label02Layout.setVisibility(View.VISIBLE);
					label03Layout.setVisibility(View.VISIBLE);
					label01Text.setText(labels[0]);
					label02Text.setText(labels[1]);
					label03Text.setText(labels[2]);
				}
			} else {
				labelLayout.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posts a signed request for the target's profile; replies go to userInfoListener or
	 * userInfoErrorListener.
	 */
	private void requestUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "get_new_user_info");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("target_user_guid", targetUserId);
		// The same timestamp string is both sent and fed into the token, so both must come from
		// this one call.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put(
				"token",
				SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
						loginUser.getUser_guid()));

		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.USER_URL, userInfoListener, userInfoErrorListener);
	}

	/**
	 * Replaces the cache with a successful reply, then parses it through the same path as
	 * loadFromHistory and redraws.
	 */
	Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			if (response.isSuccess()) {
			// The old record is deleted before the insert, so this path keeps one record per
			// login, command and target.
			if (BrowsingHistoryManager.getInstance(activity)
					.existsByUserCommandAndId(loginUser.getUser_guid(),
							"get_new_user_info",
							targetUserId)) {
				BrowsingHistoryManager.getInstance(activity)
						.deleteByUserCommandAndId(loginUser.getUser_guid(),
								"get_new_user_info",
								targetUserId);
			}

			BrowsingHistoryInfo history = new BrowsingHistoryInfo();
			history.setLogin_user_guid(loginUser.getUser_guid());
			history.setFrom_command("get_new_user_info");
			history.setBrowsing_history_id(targetUserId);
			history.setJson(jsonObject.toString());
			history.setAdd_timestamp(AppUtils.getCurrentDateTime());
			BrowsingHistoryManager.getInstance(activity).insertInfo(history);
			}

			// The cache write is done first, so even a reply that fails to parse below stays
			// stored and is drawn next time from history.
			if (response.isSuccess()) {
				try {
					JSONArray array = response.getData();
					JSONObject userObject = array.getJSONObject(0);
					JSONObject sportObject = userObject.getJSONArray(
							"user_attribute").getJSONObject(0)
							.getJSONArray("sport").getJSONObject(0);

					nickname = userObject.getString("nickname");
					logoUrl = userObject.getString("logo");
					sex = userObject.getString("sex");
					age = userObject.getString("age");
					height = userObject.getString("height");
					weight = userObject.getString("weight");
					city = userObject.getString("city");
					level = userObject.getString("level");
					userTags = userObject.getString("user_tags");
					attackAttributes = sportObject.getString("attr_atk") + ","
							+ sportObject.getString("attr_def") + ","
							+ sportObject.getString("attr_in") + ","
							+ sportObject.getString("attr_out") + ","
							+ sportObject.getString("attr_pow") + ","
							+ sportObject.getString("attr_tec");
					friendsStatus = userObject.getString("friends_status");
					showUserReport = userObject.getString("show_user_report");
					userReportUrl = userObject.getString("user_report_url");

					// The loader is hidden only after parsing succeeds; a failed parse leaves it
					// showing.
					loadingImage.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);

					refreshUserView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(response.getErrorCode(),
						response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener userInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// On a network failure the loader is hidden, and the error is shown with an empty code
			// and the Volley message.
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			showErrorMessage("", volleyError.getMessage());
		}
	};

	/**
	 * Shows the blocking dialog over the add button, then posts a signed follow request built like
	 * requestUserInfo.
	 */
	private void requestFollow(String targetUserId) {
		waitingDialog.showAtLocation(addButton, Gravity.CENTER, 0, 0);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "follow_user");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("target_user_guid", targetUserId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put(
				"token",
				SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
						loginUser.getUser_guid()));

		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.USER_URL, followListener, followErrorListener);
	}

	/**
	 * Writes the new relation locally from the reply's friends_id, disables the button and tells
	 * the other lists to refresh; the dialog is closed on every path.
	 */
	Response.Listener<JSONObject> followListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			if (response.isSuccess()) {
				try {
					JSONArray array = response.getData();
					JSONObject userObject = array.getJSONObject(0);
					String friendsId = userObject.getString("friends_id");

					// Stays "0" when the old code is neither "0" nor "3"; then nothing is stored,
					// but the button is still disabled.
					String friendsStatusResult = "0";

					// From "0", one follow record with list_type "1" and friends_type "1" is
					// stored, and the reported code becomes "2", the one refreshUserView shows as
					// already followed.
					if (friendsStatus.equals("0")) {
						addButton
								.setText(R.string.textview_newsfriends_addfriends_focused_text);
						FriendsInfo info = new FriendsInfo();
						info.setFriends_id(Long.parseLong(friendsId));
						info.setList_type("1");
						info.setAdd_timestamp(AppUtils.getCurrentDateTime());
						info.setUser_guid(loginUser.getUser_guid());
						info.setNickname(nickname);
						info.setLogo(logoUrl);
						info.setFriends_user_guid(targetUserId);
						info.setFriends_city(city);
						info.setFriends_sex(sex);
						info.setFriends_age(age);
						info.setFriends_height(height);
						info.setFriends_weight(weight);
						info.setFriends_tags(userTags);
						info.setFriends_level(level);
						info.setFriends_attack(attackAttributes);
						info.setFriends_type("1");
						FriendsInfoManager.getInstance(activity).insert(info);
						friendsStatusResult = "2";
					} else if (friendsStatus.equals("3")) {
						addButton
								.setText(R.string.textview_newsfriends_addfriends_hufenfocus_text);
						FriendsInfo realInfo = FriendsInfoManager.getInstance(
								activity).findByUserGuidFriendsUserGuidAndListType(
								loginUser.getUser_guid(), targetUserId,
								"2");
						if (realInfo != null) {
							realInfo.setFriends_type("2");
							FriendsInfoManager.getInstance(activity).update(
									realInfo);
						}

						FriendsInfo info = new FriendsInfo();
						info.setFriends_id(Long.parseLong(friendsId));
						info.setList_type("1");
						info.setAdd_timestamp(AppUtils.getCurrentDateTime());
						info.setUser_guid(loginUser.getUser_guid());
						info.setNickname(nickname);
						info.setLogo(logoUrl);
						info.setFriends_user_guid(targetUserId);
						info.setFriends_city(city);
						info.setFriends_sex(sex);
						info.setFriends_age(age);
						info.setFriends_height(height);
						info.setFriends_weight(weight);
						info.setFriends_tags(userTags);
						info.setFriends_level(level);
						info.setFriends_attack(attackAttributes);
						info.setFriends_type("2");
						FriendsInfoManager.getInstance(activity).insert(info);
						friendsStatusResult = "1";
					}

					// Applied after either branch, so a second tap cannot send another follow.
					addButton.setBackgroundColor(getResources().getColor(
							R.color.act_background_gray));
					addButton.setFocusable(false);
					addButton.setClickable(false);

					// Local broadcasts reach only receivers in this app process that were
					// registered with LocalBroadcastManager.
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
					broadcastManager.sendBroadcast(intent);
					intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
					broadcastManager.sendBroadcast(intent);

					// Only a list position given in the intent can be updated in place, using the
					// new code worked out above.
					if (itemIndex != -1) {
						intent = new Intent();
						intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_SEARCHLIST_MESSAGE");
						intent.putExtra("item_index", itemIndex);
						intent.putExtra("friends_status", friendsStatusResult);
						broadcastManager.sendBroadcast(intent);
					}

					dataChanged = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(response.getErrorCode(),
						response.getErrorMessage());
			}

			// Dismissed after both success and error replies, so the dialog never stays open after
			// a server answer.
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	};

	Response.ErrorListener followErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A transport failure leaves the fields, the button and the stored data untouched;
			// only a message is shown.
			showErrorMessage("", volleyError.getMessage());
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	};
}
