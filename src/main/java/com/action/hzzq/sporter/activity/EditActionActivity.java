/*
 * Edits an existing sports activity: the form is prefilled from the launching Intent's extras, and
 * the address, dates, intro and cover image are changed through child activities whose results
 * land in onActivityResult. Submitting runs a chain: validateAndSubmit checks the form and shows
 * the loading popup, requestUploadToken fetches an upload token, and uploadImage either uploads
 * the chosen image or skips the upload. modifyActivity then posts all fields, and on success a
 * local broadcast is sent and the screen closes. The fields city, address, intro, the three time
 * strings and selectedImages are shared between the pickers and the final request. Every failure
 * in the chain dismisses the popup and shows an error.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.action.hzzq.sporter.model.ImageCallBackInfo;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves as the listener for every clickable view and dispatches on the view
 * id.
 */
public class EditActionActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout timeLayout;
	private LinearLayout optionsToggleLayout;
	private Button teamButton;
	private ImageView packUpIcon;
	private ImageView moreOptionsIcon;
	private LinearLayout basisOptionsLayout;
	private LinearLayout moreOptionsLayout;
	private SimpleDraweeView backgroundImage;
	private ImageView selectImageButton;
	private ImageView basisConfirmIcon,moreConfirmIcon,gpsIcon;
	private CheckSwitchButton teamSwitch,agreeSwitch,proofSwitch,otherSwitch,idCardSwitch,insuranceSwitch,studentIdSwitch;
	private EditText introInput;
	private EditText timeInput,nameInput,titleHintInput,teamNumberInput;
	private EditText maxTeamInput,maxAgeInput,minAgeInput,addressInput;
	private LinearLayout dateLayout,idOtherLayout;
	private TextView startTimeText,endTitleText,endTimeText;
	private Button sendButton;
	
	/**
	 * Request codes pair each open* launcher with its branch in onActivityResult; they must stay
	 * distinct.
	 */
	private static final int REQUEST_ADDRESS = 100;
	private static final int REQUEST_DATE = 102;
	private static final int REQUEST_IMAGE = 109;
	private static final int REQUEST_INTRO = 105;
	private Activity activity;
	private LoginUserInfo currentUser;
	/**
	 * Paths returned by the image picker. Only index 0 is ever used, and an empty list means no
	 * new cover image, so the modify request carries an empty image url.
	 */
	private ArrayList<String> selectedImages;
	private LoadingPopupWindow loadingPopup;
	private LocalBroadcastManager broadcastManager;
	private UploadManager uploadManager;
	private LinearLayout backLayout;
	private TextView titleText;
	/**
	 * Extras of the launching Intent. initViews and later methods read them without a null check,
	 * so the caller must supply them, including activity_id, is_modify, sport_name and the
	 * prefilled values.
	 */
	private Bundle intentExtras;
	private boolean enabled = false;
	/**
	 * Unset times are held as "" rather than null, and these three strings are sent to the server
	 * exactly as stored.
	 */
	private String startTime = "";
	private String endTime = "";
	private String deadlineTime = "";
	/**
	 * activityName, maxTeamNum, maxAge and minAge are copied from the inputs in validateAndSubmit,
	 * while city, address and intro come from the extras or picker results. modifyActivity reads
	 * them all afterwards.
	 */
	private String activityName,maxTeamNum,maxAge,minAge,address,city,intro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_action);
		activity = this;
		// The logged-in user's guid goes into every request and signature below, so a login must
		// exist before this screen opens.
		currentUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent intent = getIntent();
		if(intent != null){
			intentExtras = intent.getExtras();

		}
		selectedImages = new ArrayList<String>();
		// With the Qiniu SDK, chunkSize is 262144 bytes (256 KiB) per resumable chunk, and data
		// larger than putThreshhold, 524288 bytes (512 KiB), is uploaded in chunks. The connect
		// timeout is 10 s and the response timeout is 60 s.
		Configuration config = new Configuration.Builder().chunkSize(262144).putThreshhold(524288).connectTimeout(10).responseTimeout(60).build();
		uploadManager = new UploadManager(config);
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		// Must run after intentExtras is assigned, because initViews reads the extras right away.
		initViews();
	}
	
	private void initViews(){
		titleText = (TextView) findViewById(R.id.tv_load_course);
		titleText.setText(R.string.app_Organizing_edit);
		backLayout = (LinearLayout) findViewById(R.id.ib_publishaction_left);
		optionsToggleLayout = (LinearLayout) findViewById(R.id.linearLayout_launchactivity_poptions);
		teamButton = (Button) findViewById(R.id.button_publishaction_team);
		teamButton.setVisibility(View.VISIBLE);
		packUpIcon  = (ImageView) findViewById(R.id.imageView_launchactivity_packupoptions);
		moreOptionsIcon = (ImageView) findViewById(R.id.imageView_launchactivity_moreoptions);
		basisOptionsLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_basis_options);
		moreOptionsLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_more_options);
		backgroundImage = (SimpleDraweeView) findViewById(R.id.imageView_publishaction_background);
		selectImageButton = (ImageView) findViewById(R.id.imageView_publishaction_selectimage);		
		basisConfirmIcon = (ImageView) findViewById(R.id.imageView_publishaction_basis_confirm);
		moreConfirmIcon = (ImageView) findViewById(R.id.imageView_publishaction_more_options_comfirm);
		teamSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_team);
		agreeSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_agree);
		proofSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id);
		idCardSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id_image);
		insuranceSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_insurance_image);
		studentIdSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_student_image);
		otherSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_other_image);
		introInput = (EditText) findViewById(R.id.editText_publishaction_introduce);
		// These defaults only last until the extras-based setChecked calls further down replace
		// them.
		proofSwitch.setChecked(true);
		idCardSwitch.setChecked(true);
		insuranceSwitch.setChecked(true);
		studentIdSwitch.setChecked(true);
		otherSwitch.setChecked(true);
		timeInput = (EditText) findViewById(R.id.editText_publishaction_time);
		maxTeamInput = (EditText) findViewById(R.id.editText_publishaction_teammunber_max);
		maxAgeInput = (EditText) findViewById(R.id.editText_publishaction_age_max);
		minAgeInput = (EditText) findViewById(R.id.editText_publishaction_age_min);
		timeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_publishaction_time);
		nameInput = (EditText) findViewById(R.id.editText_publishaction_name);
		titleHintInput = (EditText) findViewById(R.id.editText_publishaction_title_hint05);
		teamNumberInput = (EditText) findViewById(R.id.editText_publishaction_teammunber);
		idOtherLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_id_other);
		idOtherLayout.setVisibility(View.GONE);
		dateLayout = (LinearLayout) findViewById(R.id.linearLayout_publishaction_date);
		startTimeText = (TextView) findViewById(R.id.textView_publishaction_from);
		endTitleText = (TextView) findViewById(R.id.textView_publishaction_endtitle);
		endTimeText = (TextView) findViewById(R.id.textView_publishaction_end);
		sendButton = (Button) findViewById(R.id.button_launchactivity_send);
		addressInput = (EditText) findViewById(R.id.editText_publishaction_address);
		gpsIcon = (ImageView) findViewById(R.id.imageView_launchactivity_icon_gps);
		gpsIcon.setOnClickListener(this);
		addressInput.setOnClickListener(this);
		timeInput.setOnClickListener(this);
		optionsToggleLayout.setOnClickListener(this);
		selectImageButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		introInput.setOnClickListener(this);
		teamButton.setOnClickListener(this);
		// Listeners and watchers are attached before the fields are prefilled, so the setText and
		// setChecked calls below trigger them and refresh the hints and confirm dots.
		initSwitchListeners();
		initTextWatchers();
		initLoadingPopup();
		// In edit mode both option sections are always expanded, so the expand/collapse toggle is
		// hidden and the collapse icon is shown instead.
		optionsToggleLayout.setVisibility(View.GONE);
		sendButton.setText(getString(R.string.has_been_edited));
		idOtherLayout.setVisibility(View.VISIBLE);
		// The more-options section gets a fixed 450dp height, converted to pixels for the device
		// density.
		moreOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 450.0F)));
		basisOptionsLayout.setVisibility(View.VISIBLE);
		moreOptionsLayout.setVisibility(View.VISIBLE);
		packUpIcon.setVisibility(View.VISIBLE);
		moreOptionsIcon.setVisibility(View.INVISIBLE);
		nameInput.setText(intentExtras.getString("activity_name"));
		addressInput.setHintTextColor(getResources().getColor(R.color.text_gray));
		// The address box shows "city address", while the two parts are kept separately in city
		// and address for the request and the address picker.
		addressInput.setText(intentExtras.getString("activity_city")+" "+intentExtras.getString("activity_address"));
		city = intentExtras.getString("activity_city");
		address = intentExtras.getString("activity_address");
		
		// These locals shadow the fields. Each branch below decides which of them are copied into
		// this.startTime, this.endTime and this.deadlineTime, and an empty value becomes "".
		String startTime = intentExtras.getString("activity_start_time");
		String deadlineTime = intentExtras.getString("activity_deadline");
		String endTime = intentExtras.getString("activity_end_time");
		timeInput.setVisibility(View.INVISIBLE);
		dateLayout.setVisibility(View.VISIBLE);
		// Empty deadline or end time decides which date rows are shown
		if (deadlineTime.equals("") && !endTime.equals("")) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.deadlineTime = "";
			// Every branch drops the first five characters and turns dashes into slashes. For a
			// value shaped like YYYY-MM-DD hh:mm this gives MM/DD hh:mm. Any non-empty time used
			// here must therefore be at least five characters long.
			String starTime = startTime.subSequence(5,
					startTime.length()).toString().replace("-", "/");
			String endTitme = endTime
					.subSequence(5, endTime.length()).toString()
					.replace("-", "/");
			// The block is 208dp tall when only the start/end row is visible and 258dp when the
			// deadline row is also shown.
			basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
							activity, 208.0F)));
			startTimeText.setText(starTime
					+ " ~ " + endTitme);
			endTitleText.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);
			endTimeText.setText(deadlineTime);
		} else if (endTime.equals("")
				&& !deadlineTime.equals("")) {
			// Deadline set but no end time: the start is shown alone and the deadline appears in
			// the second row.
			this.startTime = startTime;
			this.endTime = "";
			this.deadlineTime = deadlineTime;
			String starTime = startTime.subSequence(5,
					startTime.length()).toString().replace("-", "/");
			String deadTitle = deadlineTime
					.subSequence(5, deadlineTime.length()).toString()
					.replace("-", "/");
			basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
							activity, 258.0F)));
			startTimeText.setText(starTime);
			endTitleText.setVisibility(View.VISIBLE);
			endTimeText.setVisibility(View.VISIBLE);
			endTimeText.setText(deadTitle);
		} else if (deadlineTime.equals("")
				&& endTime.equals("")) {
			// Neither deadline nor end time: only the start is shown and the deadline row stays
			// hidden.
			this.startTime = startTime;
			this.endTime = "";
			this.deadlineTime = "";
			String starTime = startTime.subSequence(5,
					startTime.length()).toString().replace("-", "/");
			basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
							activity, 208.0F)));
			startTimeText.setText(starTime);
			endTitleText.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);
			endTimeText.setText(deadlineTime);
		} else {
			// All three times set: the row shows "start ~ end" and the deadline is shown below it.
			this.startTime = startTime;
			this.endTime = endTime;
			this.deadlineTime = deadlineTime;
			String starTime = startTime.subSequence(5,
					startTime.length()).toString()
					.replace("-", "/");
			String endTitme = endTime.subSequence(5,
					endTime.length()).toString()
					.replace("-", "/");
			String deadTitme = deadlineTime
					.subSequence(5, deadlineTime.length()).toString()
					.replace("-", "/");
			basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
							activity, 258.0F)));
			startTimeText.setText(starTime
					+ " ~ " + endTitme);
			endTitleText.setVisibility(View.VISIBLE);
			endTimeText.setVisibility(View.VISIBLE);
			endTimeText.setText(deadTitme);
		}
		
		// Match type "2" means checked. The team listener only fires when the state actually
		// changes, so the team hints switch only when this turns the switch on.
		teamSwitch.setChecked(intentExtras.getString("match_type").equals("2")?true:false);
		// The flags are inverted: a server value of "1" means unchecked, and modifyActivity sends
		// "1" back for an unchecked switch, so the values round-trip. This one reads
		// activity_is_need2check but is sent back as need_to_verify.
		agreeSwitch.setChecked(intentExtras.getString("activity_is_need2check").equals("1")?false:true);
		proofSwitch.setChecked(intentExtras.getString("activity_need_proof").equals("1")?false:true);
		idCardSwitch.setChecked(intentExtras.getString("need_idcard").equals("1")?false:true);
		insuranceSwitch.setChecked(intentExtras.getString("need_insurance").equals("1")?false:true);
		studentIdSwitch.setChecked(intentExtras.getString("need_studentid").equals("1")?false:true);
		otherSwitch.setChecked(intentExtras.getString("need_other").equals("1")?false:true);
		// Because the watchers are already attached, these three setText calls run them, and after
		// the last one moreConfirmIcon is green only if all three values are non-empty.
		maxTeamInput.setText(intentExtras.getString("activity_max_num"));
		maxAgeInput.setText(intentExtras.getString("max_age"));
		minAgeInput.setText(intentExtras.getString("min_age"));
		introInput.setText(intentExtras.getString("activity_content"));
		// intro mirrors the intro box so it can be handed to the intro editor and sent in the
		// request.
		intro = intentExtras.getString("activity_content");
		introInput.setHintTextColor(getResources().getColor(R.color.text_gray));
		// The current logo is displayed from its stored URI. It is only replaced on the server if
		// a new image is chosen.
		backgroundImage.setImageURI(Uri.parse(intentExtras.getString("activity_logo")));
		// The team switch is locked because the match type can't be changed. A tap on the team
		// button shows a toast instead.
		teamSwitch.setFocusable(false);
		teamSwitch.setClickable(false);
		backLayout.setOnClickListener(this);
	}
	
	/**
	 * One popup instance is shown at submit time and dismissed on every success or failure path.
	 */
	private void initLoadingPopup(){
		View popView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(popView, activity);
	}
	
	private void initTextWatchers(){
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The basic section counts as complete when the name, address, city and start time
				// are all non-empty. Only edits to the name re-run this check here, and date
				// results re-run it in onActivityResult.
				if (!TextUtils.isEmpty(nameInput.getText())
						&& !TextUtils.isEmpty(address)
						&& !TextUtils.isEmpty(city)
						&& !TextUtils.isEmpty(startTime)) {
					basisConfirmIcon.setImageResource(R.drawable.launchactivity_dot_green);
				} else {
					basisConfirmIcon.setImageResource(R.drawable.launchactivity_dot_grey);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		maxTeamInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The three watchers share the same rule: the dot turns green only when max team
				// count, max age and min age are all filled. A single empty field turns it grey.
				String maxTeam = maxTeamInput.getText().toString();
				String maxAge = maxAgeInput.getText().toString();
				String minAge = minAgeInput.getText().toString();
				if (!TextUtils.isEmpty(maxTeam)
						&& !TextUtils.isEmpty(maxAge)
						&& !TextUtils.isEmpty(minAge)) {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_green);
				} else {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_grey);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		maxAgeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String maxTeam = maxTeamInput.getText().toString();
				String maxAge = maxAgeInput.getText().toString();
				String minAge = minAgeInput.getText().toString();
				if (!TextUtils.isEmpty(maxTeam)
						&& !TextUtils.isEmpty(maxAge)
						&& !TextUtils.isEmpty(minAge)) {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_green);
				} else {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_grey);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		minAgeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String maxTeam = maxTeamInput.getText().toString();
				String maxAge = maxAgeInput.getText().toString();
				String minAge = minAgeInput.getText().toString();
				if (!TextUtils.isEmpty(maxTeam)
						&& !TextUtils.isEmpty(maxAge)
						&& !TextUtils.isEmpty(minAge)) {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_green);
				} else {
					moreConfirmIcon.setImageResource(R.drawable.launchactivity_dot_grey);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * This is called on every submit, even when no new image was picked, because uploadImage is
	 * reached only through the token response.
	 */
	private void requestUploadToken(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "img_get_upload_token_qiniu");
		params.put("user_guid", currentUser.getUser_guid());
		params.put("need_callback", "1");
		// The signature is derived from a compact timestamp, which is scrambled into a key and
		// then signed together with the user guid. modifyActivity and uploadImage build their
		// tokens the same way.
		String timeNow = com.action.hzzq.sporter.common.AppUtils.getCompactDateTime();
		params.put("timestamp", timeNow);
		String key = SignUtil.scrambleKey(timeNow);
		params.put("token", SignUtil.signWithSalt(key, currentUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.UPLOAD_URL, uploadTokenListener, uploadTokenErrorListener);
	}
	
	/**
	 * A network-level failure while fetching the token ends the submit chain here.
	 */
	Response.ErrorListener uploadTokenErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			showErrorMessage("", error.getMessage());
		}
	};
	
	Response.Listener<JSONObject> uploadTokenListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse resultResponse = new ApiResponse(response);
			if(resultResponse.isSuccess()){
				try {
					// The token is read from the first object of the response's data array. A
					// missing key raises JSONException, which is handled as a failure.
					JSONObject data = (JSONObject) resultResponse.getData().get(0);
					String uploadToken = data.getString("uploadToken");
					uploadImage(uploadToken);
				} catch (JSONException e) {
					e.printStackTrace();
					loadingPopup.dismiss();
					showErrorMessage("", e.getMessage());
				}	
			}else{
				loadingPopup.dismiss();
				showErrorMessage(resultResponse.getErrorCode(), resultResponse.getErrorMessage());
			}
		}
	};
	
	/**
	 * uploadImage either skips straight to modifyActivity with an empty key, or compresses and
	 * uploads the first selected image and then calls modifyActivity with the stored key.
	 */
	private void uploadImage(String uploadToken){
		// The storage key is built from a long unique id under the activity/ prefix. The same key
		// comes back in complete() and is sent as activity_img_url.
		String fileName = "activity/" + com.action.hzzq.sporter.common.AppUtils.buildLongUniqueId();
		
		byte[] imageData = null;
		
		if(selectedImages.size() == 0){
			// No new image chosen: modify with an empty image url
			modifyActivity("");
		}else{
			try {
				// The image is compressed within an 800 by 800 bound before upload. Any exception
				// aborts the submit with a toast.
				imageData = AppUtils.compressImageFile(selectedImages.get(0), 800.0F, 800.0F);
			} catch (Exception e) {
				loadingPopup.dismiss();
				Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
				return;
			}
		// With Qiniu, parameters prefixed with x: are custom variables forwarded to the upload
		// callback. They carry the action, target activity id, key, index and a separate
		// signature.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("x:actioncode", "img_upload_callback_qiniu");
		params.put("x:user_guid", currentUser.getUser_guid());
		params.put("x:target", "activity");
		params.put("x:target_id", intentExtras.getString("activity_id"));
		params.put("x:img", fileName);
		params.put("x:img_index_id", "1");
		String timeNow = AppUtils.getCompactDateTime();
		params.put("x:timestamp", timeNow);
		String key = SignUtil.scrambleKey(timeNow);
		params.put("x:token", SignUtil.signWithSalt(key, currentUser.getUser_guid()));
		// The upload callback runs asynchronously. Only a non-null response whose err_code is 200
		// continues to the modify request.
		uploadManager.put(imageData, fileName, uploadToken, new UpCompletionHandler() {
			
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				if(response != null && new Gson().fromJson(response.toString(), ImageCallBackInfo.class).getErr_code() == 200){
					modifyActivity(key);
				}else{
					loadingPopup.dismiss();
					showErrorMessage("1", "上传图片失败");
				}
			}
		}, new UploadOptions(params, null, false, null, null));
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is toasted. Name, city and address
	 * are required, and the ages must be given together or not at all.
	 */
	private void validateAndSubmit(){
		activityName = nameInput.getText().toString();
		maxTeamNum = maxTeamInput.getText().toString();
		maxAge = maxAgeInput.getText().toString();
		minAge = minAgeInput.getText().toString();
		if(TextUtils.isEmpty(activityName)){
			Toast.makeText(activity, "请填写活动名称", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(city)){
			Toast.makeText(activity, "请选择城市", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(address)){
			Toast.makeText(activity, "请选择地点", Toast.LENGTH_LONG).show();
		}else if((TextUtils.isEmpty(maxAge) && !TextUtils.isEmpty(minAge))
				|| (!TextUtils.isEmpty(maxAge) && TextUtils.isEmpty(minAge))){
			// This is reached when exactly one of the two ages is filled.
			Toast.makeText(activity, "年龄要求信息填写不完整", Toast.LENGTH_LONG).show();
		}else if(!TextUtils.isEmpty(maxAge) && !TextUtils.isEmpty(minAge)
				&& Integer.parseInt(maxAge) < Integer.parseInt(minAge)){
			// Ages are compared as integers, not as strings. For example, max 9 and min 10 gives 9
			// < 10 and is rejected, while max 30 and min 18 passes.
			Toast.makeText(activity, "年龄要求区间有误", Toast.LENGTH_LONG).show();
		}else{
			// The popup stays up across the token, upload and modify requests until one of them
			// ends the chain.
			loadingPopup.showAtLocation(sendButton, Gravity.CENTER, 0, 0);
			requestUploadToken();
		}
	}
	
	/**
	 * key is the uploaded image's storage key, or "" when the cover is unchanged. The other values
	 * come from fields set by validateAndSubmit, the pickers and initViews.
	 */
	void modifyActivity(String key){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_modify");
		params.put("user_guid", currentUser.getUser_guid());
		params.put("activity_name", activityName);
		// Checked sends "2" and unchecked sends "1", which matches how initViews read match_type.
		params.put("match_type", !teamSwitch.isChecked()?"1":"2");
		params.put("activity_img_url", key);
		params.put("sport_name", intentExtras.getString("sport_name"));
		params.put("activity_start_time", startTime);
		params.put("activity_deadline", deadlineTime);
		params.put("activity_end_time", endTime);
		params.put("activity_city", city);
		params.put("activity_id", intentExtras.getString("activity_id"));
		params.put("activity_address", address);
		params.put("activity_intro", intro);
		params.put("is_pk", "0");
		params.put("pk_target_team_id", "");
		// Each switch is sent inverted, "1" when unchecked and "0" when checked, which is the
		// reverse of the prefill mapping.
		params.put("need_to_verify", !agreeSwitch.isChecked()?"1":"0");
		params.put("activity_need_proof", !proofSwitch.isChecked()?"1":"0");
		params.put("need_idcard", !idCardSwitch.isChecked()?"1":"0");
		params.put("need_insurance", !insuranceSwitch.isChecked()?"1":"0");
		params.put("need_studentid", !studentIdSwitch.isChecked()?"1":"0");
		params.put("need_other", !otherSwitch.isChecked()?"1":"0");
		params.put("activity_max_num", maxTeamNum);
		params.put("min_age", minAge);
		params.put("max_age", maxAge);
		String timeNow = com.action.hzzq.sporter.common.AppUtils.getCompactDateTime();
		params.put("timestamp", timeNow);
		String tokenKey = SignUtil.scrambleKey(timeNow);
		params.put("token", SignUtil.signWithSalt(tokenKey, currentUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, modifyListener, modifyErrorListener);
	}
	
	/**
	 * On success the popup closes, a toast is shown, and a local broadcast with this action tells
	 * registered screens to refresh before this one finishes.
	 */
	Response.Listener<JSONObject> modifyListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse resultResponse = new ApiResponse(response);
			if(resultResponse.isSuccess()){
				try {
					loadingPopup.dismiss();
					Toast.makeText(activity, R.string.tip_modify_successs, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_ACTION_DETAILS");
					broadcastManager.sendBroadcast(intent);
					finish();
					JSONObject result = (JSONObject) resultResponse.getData().get(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				loadingPopup.dismiss();
				showErrorMessage(resultResponse.getErrorCode(), resultResponse.getErrorMessage());
			}
		}
	};
	
	Response.ErrorListener modifyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			showErrorMessage("", error.getMessage());
		}
	};

	/**
	 * Each branch acts whenever data is non-null; resultCode is not consulted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras = null;
		switch (requestCode) {
		case REQUEST_INTRO:
			if(data != null){
				intro = data.getStringExtra("intro");
				introInput.setHintTextColor(getResources().getColor(R.color.text_gray));
				introInput.setText(intro);
			}
			break;
		case REQUEST_DATE:
			if (data != null) {
				String start = data.getStringExtra("start");
				String deadline = data.getStringExtra("closing");
				String end = data.getStringExtra("end");
				timeInput.setVisibility(View.INVISIBLE);
				dateLayout.setVisibility(View.VISIBLE);
				// The date picker returns the text 空 for an unset slot. It is stored here as "",
				// and the branches mirror those in initViews.
				if (deadline.equals("空") && !end.equals("空")) {
					startTime = start;
					endTime = end;
					deadlineTime = "";
					String starTime = start.subSequence(5,
							start.length()).toString().replace("-", "/");
					String endTitme = end
							.subSequence(5, end.length()).toString()
							.replace("-", "/");
					basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
									activity, 208.0F)));
					startTimeText.setText(starTime
							+ " ~ " + endTitme);
					endTitleText.setVisibility(View.GONE);
					endTimeText.setVisibility(View.GONE);
					endTimeText.setText(deadline);
				} else if (end.equals("空")
						&& !deadline.equals("空")) {
					startTime = start;
					endTime = "";
					deadlineTime = deadline;
					String starTime = start.subSequence(5,
							start.length()).toString().replace("-", "/");
					String deadTitle = deadline
							.subSequence(5, deadline.length()).toString()
							.replace("-", "/");
					basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
									activity, 258.0F)));
					startTimeText.setText(starTime);
					endTitleText.setVisibility(View.VISIBLE);
					endTimeText.setVisibility(View.VISIBLE);
					endTimeText.setText(deadTitle);
				} else if (deadline.equals("空")
						&& end.equals("空")) {
					startTime = start;
					endTime = "";
					deadlineTime = "";
					String starTime = start.subSequence(5,
							start.length()).toString().replace("-", "/");
					basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
									activity, 208.0F)));
					startTimeText.setText(starTime);
					endTitleText.setVisibility(View.GONE);
					endTimeText.setVisibility(View.GONE);
					endTimeText.setText(deadline);
				} else {
					startTime = start;
					endTime = end;
					deadlineTime = deadline;
					String starTime = start.subSequence(5,
							start.length()).toString()
							.replace("-", "/");
					String endTitme = end.subSequence(5,
							end.length()).toString()
							.replace("-", "/");
					String deadTitme = deadline
							.subSequence(5, deadline.length()).toString()
							.replace("-", "/");
					basisOptionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
									activity, 258.0F)));
					startTimeText.setText(starTime
							+ " ~ " + endTitme);
					endTitleText.setVisibility(View.VISIBLE);
					endTimeText.setVisibility(View.VISIBLE);
					endTimeText.setText(deadTitme);
				}
				
				// Picking a date doesn't change any watched text, so the basic-section dot is
				// recomputed here with the same rule as the name watcher.
				if (!TextUtils.isEmpty(nameInput.getText())
						&& !TextUtils.isEmpty(address)
						&& !TextUtils.isEmpty(city)
						&& !TextUtils.isEmpty(startTime)) {
					basisConfirmIcon.setImageResource(R.drawable.launchactivity_dot_green);
				} else {
					basisConfirmIcon.setImageResource(R.drawable.launchactivity_dot_grey);
				}
				
			}
			break;
		case REQUEST_ADDRESS:
			if(data != null){
				// The picker returns city and address separately, and both replace the prefilled
				// values.
				city = data.getStringExtra("city");
				address = data.getStringExtra("address");
				addressInput.setHintTextColor(getResources().getColor(R.color.text_gray));
				addressInput.setText(city+" "+address);
			}
			break;
		case REQUEST_IMAGE:
			if(data != null){
				extras = data.getExtras();
				// A new pick replaces any earlier one. The preview URL is built by prefixing the
				// returned path.
				selectedImages.clear();
				selectedImages.addAll(extras.getStringArrayList("files"));
				backgroundImage.setImageURI(Uri.parse("file://com.action.hzzq.sporter/"+selectedImages.get(0)));
			}
			break;

		default:
			break;
		}
	}
	
	private void initSwitchListeners(){
		// Switching between team and individual swaps the hint texts on the title and team-number
		// inputs.
		teamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					titleHintInput.setHint(R.string.activity_publicaction_title_hint05);
					teamNumberInput.setHint(R.string.activity_publicaction_title_hint14);
				}else{
					titleHintInput.setHint(R.string.activity_publicaction_title_hint13);
					teamNumberInput.setHint(R.string.activity_publicaction_title_hint15);
				}
			}
		});
		
		agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		proofSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		idCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		insuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		studentIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		otherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_publishaction_left:
			finish();
			break;
		case R.id.imageView_publishaction_selectimage:
			openImagePicker();
			break;
		case R.id.editText_publishaction_address:
			openAddressSelect();
			break;
		case R.id.imageView_launchactivity_icon_gps:
			openAddressSelect();
			break;
		case R.id.editText_publishaction_introduce:
			openIntroEdit();
			break;
		case R.id.relativeLayout_publishaction_time:
			openDateSelect();
			break;
		case R.id.editText_publishaction_time:
			openDateSelect();
			break;
		case R.id.linearLayout_publishaction_date:
			openDateSelect();
			break;
		case R.id.button_publishaction_team:
			// The team button only shows a toast, because the match type is fixed when editing.
			Toast.makeText(activity, "球队性质不能修改！", Toast.LENGTH_LONG).show();
			break;
		case R.id.button_launchactivity_send:
			validateAndSubmit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The current city and address are passed in so the picker can open prefilled.
	 */
	private void openAddressSelect(){
		Intent intent = new Intent(activity,PublishActionSelectAddressActivity.class);
		intent.putExtra("city", city);
		intent.putExtra("address", address);
		startActivityForResult(intent, REQUEST_ADDRESS);
	}
	
	private void openIntroEdit(){
		Intent intent = new Intent(activity,PublishActionIntroActivity.class);
		intent.putExtra("intro", intro);
		startActivityForResult(intent, REQUEST_INTRO);
	}
	
	private void openDateSelect(){
		// Dates are locked once the event has started
		if(intentExtras.getString("is_modify").equals("1")){
			Toast.makeText(activity, "开赛后无法修改时间！", Toast.LENGTH_LONG).show();
		}else{
			// Unset times are passed as "", and the picker returns start, closing and end.
			Intent intent = new Intent(activity,PublishActionSelectDateActivity.class);
			intent.putExtra("start", startTime);
			intent.putExtra("end", endTime);
			intent.putExtra("closing", deadlineTime);
			startActivityForResult(intent, REQUEST_DATE);
		}
	}
	
	/**
	 * The picker is asked for a single image, with the camera allowed, cropped to 600 by 400
	 * output.
	 */
	private void openImagePicker(){
		Intent intent = new Intent(activity,ImgFileListActivity.class);
		intent.putExtra("choiseMore", false);
		intent.putExtra("hasCamera", true);
		intent.putExtra("cropPicture", true);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

}
