/*
 * Builds and sends a new event from a form. Pickers started with startActivityForResult supply the
 * time, place, intro and image, which onActivityResult copies into the string fields and the
 * views. On send, validateAndSubmit checks the form and shows the loading popup. It then either
 * publishes at once with no image, or requests an upload token, uploads the first chosen image
 * through Qiniu's UploadManager and publishes with the returned key. A pk_team_id extra turns the
 * form into a challenge against that team, which forces team mode.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起赛事界面（约战时带 pk_team_id）
 */
public class PublishActionActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout timeLayout;
	private LinearLayout optionsToggleLayout;
	private Button teamButton;
	private ImageView packUpIcon;
	private ImageView moreOptionsIcon;
	private LinearLayout moreOptionsLayout;
	private SimpleDraweeView backgroundImage;
	private ImageView selectImageButton;
	private ImageView gpsIcon;
	private CheckSwitchButton teamSwitch, agreeSwitch, proofSwitch, otherSwitch, idCardSwitch, insuranceSwitch, studentIdSwitch;
	private EditText introInput;
	private EditText timeInput, nameInput, titleHintInput, teamNumberInput;
	private EditText maxTeamInput, maxAgeInput, minAgeInput, addressInput;
	private LinearLayout dateLayout, idOtherLayout;
	private TextView startTimeText, endTitleText, endTimeText;
	private Button sendButton;
	private LinearLayout backLayout;
	private TextView titleText;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult routes results by them, so
	 * they must stay distinct.
	 */
	private static final int REQUEST_ADDRESS = 100;
	private static final int REQUEST_DATE = 102;
	private static final int REQUEST_IMAGE = 109;
	private static final int REQUEST_INTRO = 105;
	private Activity activity;
	private LoginUserInfo currentUser;
	/**
	 * Paths returned by the image picker; only the first is previewed and uploaded.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	private LoadingPopupWindow loadingPopup;
	private UploadManager uploadManager;
	/**
	 * Non-empty only when the screen was opened to challenge a team; it drives team mode, is_pk
	 * and pk_target_team_id.
	 */
	private String pkTeamId;
	/**
	 * Picker results, empty at start. validateAndSubmit requires startTime, city and address;
	 * endTime, deadlineTime and intro may stay empty and are then sent as empty strings.
	 */
	private String startTime = "";
	private String endTime = "";
	private String deadlineTime = "";
	private String city = "";
	private String address = "";
	private String intro = "";
	/**
	 * Copied from the inputs in validateAndSubmit and read later by publishActivity, which may run
	 * only after the asynchronous upload.
	 */
	private String activityName, maxTeamNum, maxAge, minAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_action);
		activity = this;
		currentUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent intent = getIntent();
		if (intent != null) {
			pkTeamId = intent.getStringExtra("pk_team_id");
		}
		// Qiniu upload settings: 262144-byte chunks, data above 524288 bytes sent in chunks, and
		// 10 s connect and 60 s response timeouts.
		Configuration config = new Configuration.Builder().chunkSize(262144).putThreshhold(524288).connectTimeout(10).responseTimeout(60).build();
		uploadManager = new UploadManager(config);
		initViews();
		View popView = getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(popView, activity);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_load_course);
		titleText.setText(R.string.app_Organizing_publish);
		backLayout = (LinearLayout) findViewById(R.id.ib_publishaction_left);
		optionsToggleLayout = (LinearLayout) findViewById(R.id.linearLayout_launchactivity_poptions);
		teamButton = (Button) findViewById(R.id.button_publishaction_team);
		packUpIcon = (ImageView) findViewById(R.id.imageView_launchactivity_packupoptions);
		moreOptionsIcon = (ImageView) findViewById(R.id.imageView_launchactivity_moreoptions);
		moreOptionsLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_more_options);
		backgroundImage = (SimpleDraweeView) findViewById(R.id.imageView_publishaction_background);
		selectImageButton = (ImageView) findViewById(R.id.imageView_publishaction_selectimage);
		teamSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_team);
		agreeSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_agree);
		proofSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id);
		idCardSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id_image);
		insuranceSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_insurance_image);
		studentIdSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_student_image);
		otherSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_other_image);
		introInput = (EditText) findViewById(R.id.editText_publishaction_introduce);
		timeInput = (EditText) findViewById(R.id.editText_publishaction_time);
		maxTeamInput = (EditText) findViewById(R.id.editText_publishaction_teammunber_max);
		maxAgeInput = (EditText) findViewById(R.id.editText_publishaction_age_max);
		minAgeInput = (EditText) findViewById(R.id.editText_publishaction_age_min);
		timeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_publishaction_time);
		nameInput = (EditText) findViewById(R.id.editText_publishaction_name);
		titleHintInput = (EditText) findViewById(R.id.editText_publishaction_title_hint05);
		teamNumberInput = (EditText) findViewById(R.id.editText_publishaction_teammunber);
		idOtherLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_id_other);
		dateLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_date);
		startTimeText = (TextView) findViewById(R.id.textView_publishaction_from);
		endTitleText = (TextView) findViewById(R.id.textView_publishaction_endtitle);
		endTimeText = (TextView) findViewById(R.id.textView_publishaction_end);
		sendButton = (Button) findViewById(R.id.button_launchactivity_send);
		addressInput = (EditText) findViewById(R.id.editText_publishaction_address);
		gpsIcon = (ImageView) findViewById(R.id.imageView_launchactivity_icon_gps);

		// 开关选中表示“不需要”，默认都不需要
		agreeSwitch.setChecked(true);
		proofSwitch.setChecked(true);
		idCardSwitch.setChecked(true);
		insuranceSwitch.setChecked(true);
		studentIdSwitch.setChecked(true);
		otherSwitch.setChecked(true);
		// Initial state matches the switches above: the other-proof rows start hidden, the extra
		// options start collapsed, and the plain time field shows until a date is picked.
		idOtherLayout.setVisibility(View.GONE);
		moreOptionsLayout.setVisibility(View.GONE);
		packUpIcon.setVisibility(View.INVISIBLE);
		moreOptionsIcon.setVisibility(View.VISIBLE);
		dateLayout.setVisibility(View.GONE);
		timeInput.setVisibility(View.VISIBLE);

		// Team mode swaps the hints of the two team fields. The listener is registered before the
		// setChecked calls below, so those calls can bring the hints into line with the starting
		// mode.
		teamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					titleHintInput.setHint(R.string.activity_publicaction_title_hint05);
					teamNumberInput.setHint(R.string.activity_publicaction_title_hint14);
				} else {
					titleHintInput.setHint(R.string.activity_publicaction_title_hint13);
					teamNumberInput.setHint(R.string.activity_publicaction_title_hint15);
				}
			}
		});
		proofSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked means proof is required, which reveals the row of proof type switches.
				idOtherLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});

		// 约战只能是球队赛事
		if (TextUtils.isEmpty(pkTeamId)) {
			// For ordinary events the user chooses the mode and the team button is hidden.
			teamSwitch.setChecked(false);
			teamButton.setVisibility(View.GONE);
		} else {
			teamSwitch.setChecked(true);
			// In a challenge, team mode is locked on; the visible team button only explains why,
			// with a toast.
			teamSwitch.setClickable(false);
			teamButton.setVisibility(View.VISIBLE);
			teamButton.setOnClickListener(this);
		}

		gpsIcon.setOnClickListener(this);
		addressInput.setOnClickListener(this);
		timeInput.setOnClickListener(this);
		optionsToggleLayout.setOnClickListener(this);
		selectImageButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		introInput.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private void toggleMoreOptions() {
		// INVISIBLE rather than GONE keeps the icon's space, so the toggle row does not shift
		// between states.
		if (moreOptionsLayout.getVisibility() == View.VISIBLE) {
			moreOptionsLayout.setVisibility(View.GONE);
			packUpIcon.setVisibility(View.INVISIBLE);
			moreOptionsIcon.setVisibility(View.VISIBLE);
		} else {
			moreOptionsLayout.setVisibility(View.VISIBLE);
			packUpIcon.setVisibility(View.VISIBLE);
			moreOptionsIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void validateAndSubmit() {
		activityName = nameInput.getText().toString();
		maxTeamNum = maxTeamInput.getText().toString();
		maxAge = maxAgeInput.getText().toString();
		minAge = minAgeInput.getText().toString();
		// Checks run in order and stop at the first failure, each with its own toast.
		if (TextUtils.isEmpty(activityName)) {
			Toast.makeText(activity, "请填写活动名称", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(activity, "请选择活动时间", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(city)) {
			Toast.makeText(activity, "请选择城市", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(activity, "请选择地点", Toast.LENGTH_LONG).show();
		} else if ((TextUtils.isEmpty(maxAge) && !TextUtils.isEmpty(minAge))
				|| (!TextUtils.isEmpty(maxAge) && TextUtils.isEmpty(minAge))) {
			Toast.makeText(activity, "年龄要求信息填写不完整", Toast.LENGTH_LONG).show();
		} else if (!TextUtils.isEmpty(maxAge) && !TextUtils.isEmpty(minAge)
				&& Integer.parseInt(maxAge) < Integer.parseInt(minAge)) {
			Toast.makeText(activity, "年龄要求区间有误", Toast.LENGTH_LONG).show();
		} else {
			loadingPopup.showAtLocation(sendButton, Gravity.CENTER, 0, 0);
			// Without an image the upload steps are skipped and the image key is sent empty.
			if (selectedImages.size() == 0) {
				publishActivity("");
			} else {
				requestUploadToken();
			}
		}
	}

	private void requestUploadToken() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "img_get_upload_token_qiniu");
		params.put("user_guid", currentUser.getUser_guid());
		String timeNow = AppUtils.getCompactDateTime();
		params.put("timestamp", timeNow);
		// Same token scheme as the publish call: the timestamp sent above plus the user guid.
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timeNow), currentUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.UPLOAD_URL, uploadTokenListener, errorListener);
	}

	Response.Listener<JSONObject> uploadTokenListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse resultResponse = new ApiResponse(response);
			if (resultResponse.isSuccess()) {
				try {
					// The upload token comes from the first element of the data array.
					JSONObject data = (JSONObject) resultResponse.getData().get(0);
					uploadImage(data.getString("uploadToken"));
				} catch (JSONException e) {
					// A malformed reply only hides the popup and logs the error; no message
					// reaches the user.
					loadingPopup.dismiss();
					e.printStackTrace();
				}
			} else {
				loadingPopup.dismiss();
				showErrorMessage(resultResponse.getErrorCode(), resultResponse.getErrorMessage());
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			showErrorMessage("", error.getMessage());
		}
	};

	private void uploadImage(String uploadToken) {
		// Each upload gets a new key under the activity/ prefix.
		String fileName = "activity/" + AppUtils.buildLongUniqueId();
		byte[] imageData;
		try {
			// Any failure while reading or compressing the image ends the send with a toast before
			// any upload begins.
			imageData = AppUtils.compressImageFile(selectedImages.get(0), 800.0F, 800.0F);
		} catch (Exception e) {
			loadingPopup.dismiss();
			Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
			return;
		}
		// complete runs once the upload ends; on success the stored key, not the local path,
		// becomes activity_img_url.
		uploadManager.put(imageData, fileName, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					publishActivity(key);
				} else {
					loadingPopup.dismiss();
					showErrorMessage("1", "上传图片失败");
				}
			}
		}, null);
	}

	private void publishActivity(String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_new");
		params.put("user_guid", currentUser.getUser_guid());
		params.put("activity_name", activityName);
		// Team mode sends match_type "2", otherwise "1".
		params.put("match_type", teamSwitch.isChecked() ? "2" : "1");
		params.put("activity_img_url", key);
		params.put("sport_name", "篮球");
		params.put("activity_start_time", startTime);
		params.put("activity_deadline", deadlineTime);
		params.put("activity_end_time", endTime);
		params.put("activity_city", city);
		params.put("activity_address", address);
		params.put("activity_intro", intro);
		params.put("is_pk", TextUtils.isEmpty(pkTeamId) ? "0" : "1");
		params.put("pk_target_team_id", TextUtils.isEmpty(pkTeamId) ? "" : pkTeamId);
		// Switches are checked for "not needed", so each flag is inverted: checked sends "0" and
		// unchecked sends "1".
		params.put("need_to_verify", !agreeSwitch.isChecked() ? "1" : "0");
		params.put("activity_need_proof", !proofSwitch.isChecked() ? "1" : "0");
		params.put("need_idcard", !idCardSwitch.isChecked() ? "1" : "0");
		params.put("need_insurance", !insuranceSwitch.isChecked() ? "1" : "0");
		params.put("need_studentid", !studentIdSwitch.isChecked() ? "1" : "0");
		params.put("need_other", !otherSwitch.isChecked() ? "1" : "0");
		// Sent as typed; the maximum team count is not validated and may be empty.
		params.put("activity_max_num", maxTeamNum);
		params.put("min_age", minAge);
		params.put("max_age", maxAge);
		String timeNow = AppUtils.getCompactDateTime();
		params.put("timestamp", timeNow);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timeNow), currentUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, publishListener, errorListener);
	}

	Response.Listener<JSONObject> publishListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Dismissed before the reply is read, so the popup closes on every reply.
			loadingPopup.dismiss();
			ApiResponse resultResponse = new ApiResponse(response);
			if (resultResponse.isSuccess()) {
				try {
					// The new id from the first data element opens the detail screen, and finish()
					// keeps this form off the back stack.
					String activityId = resultResponse.getData().getJSONObject(0).getString("activity_id");
					Toast.makeText(activity, R.string.tip_publish_action_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, ActionDetailsActivity.class);
					intent.putExtra("activity_id", activityId);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(resultResponse.getErrorCode(), resultResponse.getErrorMessage());
			}
		}
	};

	/**
	 * 显示选择的时间（去掉年份，"-" 换成 "/"）
	 */
	private void showDates() {
		timeInput.setVisibility(View.INVISIBLE);
		dateLayout.setVisibility(View.VISIBLE);
		// substring(5) drops the first five characters, so the value must begin with a four-digit
		// year and one separator; dashes in the rest become slashes.
		String start = startTime.substring(5).replace("-", "/");
		if (TextUtils.isEmpty(endTime)) {
			startTimeText.setText(start);
		} else {
			// With an end time, start and end are joined with " ~ ".
			startTimeText.setText(start + " ~ " + endTime.substring(5).replace("-", "/"));
		}
		// The deadline row shows only when a deadline was picked.
		if (TextUtils.isEmpty(deadlineTime)) {
			endTitleText.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);
		} else {
			endTitleText.setVisibility(View.VISIBLE);
			endTimeText.setVisibility(View.VISIBLE);
			endTimeText.setText(deadlineTime.substring(5).replace("-", "/"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent leaves every field unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_INTRO:
			intro = data.getStringExtra("intro");
			introInput.setText(intro);
			break;
		case REQUEST_DATE:
			String start = data.getStringExtra("start");
			String end = data.getStringExtra("end");
			String closing = data.getStringExtra("closing");
			// The date picker reports an unset value as the string 空, which is stored as empty so
			// validation and the form treat it as missing.
			startTime = "空".equals(start) ? "" : start;
			endTime = "空".equals(end) ? "" : end;
			deadlineTime = "空".equals(closing) ? "" : closing;
			// Without a start time the plain time field stays visible.
			if (!TextUtils.isEmpty(startTime)) {
				showDates();
			}
			break;
		case REQUEST_ADDRESS:
			city = data.getStringExtra("city");
			address = data.getStringExtra("address");
			// The field shows city and address separated by a space; publishActivity also sends
			// them as two separate values.
			addressInput.setText(city + " " + address);
			break;
		case REQUEST_IMAGE:
			Bundle extras = data.getExtras();
			// The list is replaced only when the picker returned a files list, so earlier choices
			// survive a result without one.
			if (extras != null && extras.getStringArrayList("files") != null) {
				selectedImages.clear();
				selectedImages.addAll(extras.getStringArrayList("files"));
				if (selectedImages.size() > 0) {
					// The preview is loaded from the first path through a file URI.
					backgroundImage.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + selectedImages.get(0)));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_publishaction_left:
			finish();
			break;
		case R.id.linearLayout_launchactivity_poptions:
			toggleMoreOptions();
			break;
		case R.id.imageView_publishaction_selectimage:
			openImagePicker();
			break;
		// The address field and the GPS icon both open the address picker.
		case R.id.editText_publishaction_address:
		case R.id.imageView_launchactivity_icon_gps:
			openAddressSelect();
			break;
		case R.id.editText_publishaction_introduce:
			openIntroEdit();
			break;
		// The time row, the time field and the date summary all open the date picker.
		case R.id.relativeLayout_publishaction_time:
		case R.id.editText_publishaction_time:
		case R.id.linearLayout_publishaction_date:
			openDateSelect();
			break;
		case R.id.button_publishaction_team:
			// Reachable only in challenge mode, where the button is shown.
			Toast.makeText(activity, "约战只能以球队参赛！", Toast.LENGTH_LONG).show();
			break;
		case R.id.button_launchactivity_send:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	private void openAddressSelect() {
		Intent intent = new Intent(activity, PublishActionSelectAddressActivity.class);
		// Current values are passed so the picker opens prefilled and can return them unchanged.
		intent.putExtra("city", city);
		intent.putExtra("address", address);
		startActivityForResult(intent, REQUEST_ADDRESS);
	}

	private void openIntroEdit() {
		Intent intent = new Intent(activity, PublishActionIntroActivity.class);
		intent.putExtra("intro", intro);
		startActivityForResult(intent, REQUEST_INTRO);
	}

	private void openDateSelect() {
		Intent intent = new Intent(activity, PublishActionSelectDateActivity.class);
		intent.putExtra("start", startTime);
		intent.putExtra("end", endTime);
		intent.putExtra("closing", deadlineTime);
		startActivityForResult(intent, REQUEST_DATE);
	}

	private void openImagePicker() {
		Intent intent = new Intent(activity, ImgFileListActivity.class);
		// Passes choiseMore false, hasCamera and cropPicture true, and a 600 by 400 output size to
		// the picker.
		intent.putExtra("choiseMore", false);
		intent.putExtra("hasCamera", true);
		intent.putExtra("cropPicture", true);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, REQUEST_IMAGE);
	}
}
