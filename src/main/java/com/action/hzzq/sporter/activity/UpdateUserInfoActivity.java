/*
 * Lets a signed-in user edit their profile: avatar, nickname, city, gender, birth date, and height
 * and weight. Text fields are edited in picker activities started for a result, while birth date
 * uses an in-place date dialog. Each accepted change is written into the shared userInfo record,
 * saved through LoginUserInfoManager, and then the whole profile is posted to the server by
 * updateUserInfo. A new avatar takes a longer path. onActivityResult shows the waiting popup,
 * requestUploadToken fetches a Qiniu token, and uploadAvatar compresses the image and uploads it.
 * The completion handler then saves the new logo URL and sends a local broadcast.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.ImageCallBackInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpdateUserInfoActivity
 * @Description: 修改用户信息界面Activity
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener,
        DateSelectorDialog.OnDateSelectedListener {

    /**
     * Holds this activity itself; the listeners and anonymous handlers use it as their Context.
     */
    private Activity activity;

    private LinearLayout backLayout;    // 返回图标
    private SimpleDraweeView avatarImage;
    private LoadingPopupWindow waitingPopup;
    /**
     * Sends the UPDATE_FRAGMENT action to receivers in this process after a profile or avatar save
     * succeeds.
     */
    private LocalBroadcastManager localBroadcastManager;

    // 布局
    private LinearLayout takePhotoLayout;    // 拍照上传头像布局
    private RelativeLayout nicknameLayout;        // 昵称布局
    private RelativeLayout locationLayout;        // 所在城市布局
    private RelativeLayout genderLayout;        // 性别布局
    private RelativeLayout ageLayout;            // 年龄布局
    private RelativeLayout heightLayout;        // 身高和体重布局

    private TextView nicknameText;       // 昵称
    private TextView locationText;       // 所在城市
    private TextView genderText;         // 用户性别
    private TextView ageText;            // 年龄
    private TextView heightWeightText;   // 身高 体重

    /**
     * Request codes for the four picker activities; onActivityResult dispatches on them, so each
     * value must stay distinct.
     */
    private static final int REQUEST_LOCATION = 100;
    private static final int REQUEST_GENDER = 101;
    private static final int REQUEST_NICKNAME = 102;
    private static final int REQUEST_HEIGHT_WEIGHT = 103;

    /**
     * Request code for the image chooser; its result carries the chosen file paths under "files".
     */
    private static final int REQUEST_PICK_IMAGE = 109;

    /**
     * Paths returned by the image chooser; uploadAvatar reads only element 0, matching the
     * single-choice request in startAvatarPicker.
     */
    private ArrayList<String> imageFilePaths = new ArrayList<String>();

    // 用户信息
    private LoginUserInfo userInfo;

    /**
     * Created lazily on the first birthday click and then reused, so the listener is registered
     * only once.
     */
    private DateSelectorDialog datePicker;

    /**
     * Qiniu upload client, configured once in onCreate and shared by every avatar upload from this
     * screen.
     */
    private UploadManager uploadManager;

    private static final int TIME_OUT = 60;
    private static final int RETRY_NUM = 10;
    /**
     * 256 * 1024 = 262144 bytes and 512 * 1024 = 524288 bytes.
     */
    private static final int BLOCK_SIZE = 256 * 1024;
    private static final int CHUNK_SIZE = 512 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_userinfo);
        activity = this;

        // chunkSize receives BLOCK_SIZE (256 KB) and putThreshhold receives CHUNK_SIZE (512 KB);
        // connectTimeout receives RETRY_NUM (10) and responseTimeout receives TIME_OUT (60).
        Configuration config = new Configuration.Builder()
                .chunkSize(BLOCK_SIZE)
                .putThreshhold(CHUNK_SIZE)
                .connectTimeout(RETRY_NUM)
                .responseTimeout(TIME_OUT).build();
        uploadManager = new UploadManager(config);

        // Must be set before any network response arrives, because the success handlers broadcast
        // through it without a null check.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        // The popup is built before the views so that onActivityResult and the response listeners
        // can rely on it being non-null.
        initWaitingPopup();
        initViews();
    }

    /**
     * 初始化等待的弹窗提示
     */
    private void initWaitingPopup() {
        // Inflates with a null parent and attachToRoot false, because the view is handed to
        // LoadingPopupWindow instead of being added to the layout.
        View waitView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingPopup = new LoadingPopupWindow(waitView, activity);
    }


    /**
     * 初始化界面上的布局和控件
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ib_updateuserinfo_left);
        takePhotoLayout = (LinearLayout) findViewById(R.id.linearLayout_update_user_take);
        avatarImage = (SimpleDraweeView) findViewById(R.id.imageView_update_user_userimage);
        nicknameLayout = (RelativeLayout) findViewById(R.id.linearLayout_updatepersonaldata_nickname_background);
        locationLayout = (RelativeLayout) findViewById(R.id.linearLayout_updatepersonaldata_location_background);
        genderLayout = (RelativeLayout) findViewById(R.id.linearLayout_updatepersonaldata_gender_background);
        ageLayout = (RelativeLayout) findViewById(R.id.linearLayout_updatepersonaldata_age_background);
        heightLayout = (RelativeLayout) findViewById(R.id.linearLayout_updatepersonaldata_height_background);

        nicknameText = (TextView) findViewById(R.id.textview_updatepersonaldata_nickname);
        locationText = (TextView) findViewById(R.id.textview_updatepersonaldata_mylocation);
        genderText = (TextView) findViewById(R.id.textview_updatepersonaldata_mygender);
        ageText = (TextView) findViewById(R.id.textview_updatepersonaldata_myage);
        heightWeightText = (TextView) findViewById(R.id.textview_updatepersonaldata_hw);

        // One listener serves every clickable view, and onClick routes by view id.
        backLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onActivityResult, so userInfo
        // is reloaded from the manager each time the activity resumes.
        showUserInfo();
    }

    // 展现用户信息
    private void showUserInfo() {
        // Replaces the userInfo field with whatever the manager returns as the latest login; every
        // later edit mutates this object.
        userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        // Appends a Qiniu imageView2 processing suffix so that the image service returns a copy
        // scaled to fit within 250 by 250 pixels instead of the full upload.
        avatarImage.setImageURI(Uri.parse(userInfo.getLogo() + "?imageView2/2/w/250/h/250"));
        nicknameText.setText(userInfo.getNickname());
        locationText.setText(userInfo.getCity());
        // Sex code "1" shows 男; any other code, such as "0", shows 女.
        genderText.setText(userInfo.getSex().equals("1") ? "男" : "女");
        ageText.setText(userInfo.getBorn_date());
        // Formats height and weight as, for example, height "175" and weight "70" giving "175 cm
        // ;70 kg".
        heightWeightText.setText(userInfo.getHeight() + " cm ;" + userInfo.getWeight() + " kg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_updateuserinfo_left:
                finish();
                break;
            // The avatar image and the take-photo row both open the same image chooser.
            case R.id.imageView_update_user_userimage:           // 用户图像
                startAvatarPicker();
                break;
            case R.id.linearLayout_update_user_take:             // 拍照布局
                startAvatarPicker();
                break;
            case R.id.linearLayout_updatepersonaldata_nickname_background:  // 点击修改昵称
                startNicknameEdit();
                break;
            case R.id.linearLayout_updatepersonaldata_location_background:  // 点击修改城市
                startLocationSelect();
                break;
            case R.id.linearLayout_updatepersonaldata_gender_background:   // 点击修改性别
                startGenderSelect();
                break;
            case R.id.linearLayout_updatepersonaldata_age_background:      // 点击修改年龄
                showBirthdayPicker();
                break;
            case R.id.linearLayout_updatepersonaldata_height_background:  // 点击修改身高和体重
                startHeightWeightSelect();
                break;
            default:
                break;
        }
    }

    /**
     * 选择身高和体重
     */
    private void startHeightWeightSelect() {
        Intent hwIntent = new Intent(activity, SelectHeightOrWeightActivity.class);
        // Current values are passed so the picker can start from them; gender is passed along with
        // them.
        hwIntent.putExtra("weight", userInfo.getWeight());
        hwIntent.putExtra("height", userInfo.getHeight());
        hwIntent.putExtra("gender", userInfo.getSex());
        startActivityForResult(hwIntent, REQUEST_HEIGHT_WEIGHT);
    }

    /**
     * 显示用户出生日期的时间选择器
     */
    private void showBirthdayPicker() {
        // Only the first call creates the dialog and registers this activity as its
        // OnDateSelectedListener; later calls reuse it.
        if (datePicker == null) {
            datePicker = DateSelectorDialog.create(this);
            datePicker.setOnDateSelectedListener((DateSelectorDialog.OnDateSelectedListener) this);
        }
        // Presets the wheels to the stored birth date each time, so the dialog opens on the
        // current value rather than the last scrolled one.
        datePicker.getDateSelectorWheelView().setDateSelectorWheelViewTime(userInfo.getBorn_date());
        datePicker.show();
    }

    /**
     * 设置性别
     */
    private void startGenderSelect() {
        Intent genderIntent = new Intent(activity, SelectGenderActivity.class);
        startActivityForResult(genderIntent, REQUEST_GENDER);
    }

    /**
     * 设置所在地
     */
    private void startLocationSelect() {
        Intent locationIntent = new Intent(activity, SelectLocationActivity.class);
        startActivityForResult(locationIntent, REQUEST_LOCATION);
    }

    /**
     * 设置昵称界面
     */
    private void startNicknameEdit() {
        Intent nicknameIntent = new Intent(activity, EditUserNameAcitivity.class);
        startActivityForResult(nicknameIntent, REQUEST_NICKNAME);
    }

    /**
     * 选择头像
     */
    private void startAvatarPicker() {
        Intent intent = new Intent(activity, ImgFileListActivity.class);
        // Asks the chooser for a single image with a camera option, cropped to 400 by 400 output.
        intent.putExtra("choiseMore", false);
        intent.putExtra("hasCamera", true);
        intent.putExtra("cropPicture", true);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Intent返回值处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when data is non-null; resultCode is not read, so a picker that
        // returns without data changes nothing.
        switch (requestCode) {
            case REQUEST_LOCATION:        // 地址选择
                if (data != null) {
                    String location = data.getStringExtra("location");
                    locationText.setText(location);
                    userInfo.setCity(location);
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                    // The local save comes before the server post, and updateUserInfo reads every
                    // field from userInfo, so the new city is included in the full profile sent.
                    updateUserInfo();
                }
                break;
            case REQUEST_GENDER:        // 性别选择
                if (data != null) {
                    String gender = data.getStringExtra("gender");
                    userInfo.setSex(gender);
                    // Uses the same rule as showUserInfo: "1" shows 男 and anything else shows 女.
                    genderText.setText(gender.equals("1") ? "男" : "女");
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                    updateUserInfo();
                }
                break;
            case REQUEST_NICKNAME:
                if (data != null) {
                    String nickname = data.getStringExtra("nickname");
                    nicknameText.setText(nickname);
                    userInfo.setNickname(nickname);
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                    updateUserInfo();
                }
                break;
            case REQUEST_HEIGHT_WEIGHT:
                if (data != null) {
                    String myWeight = data.getStringExtra("weight");
                    String myHeight = data.getStringExtra("height");
                    userInfo.setWeight(myWeight);
                    userInfo.setHeight(myHeight);
                    // Re-reads from userInfo after the setters, so the label shows exactly what
                    // was stored, in the same format as showUserInfo.
                    heightWeightText.setText(userInfo.getHeight() + " cm ;" + userInfo.getWeight() + " kg");
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                    updateUserInfo();
                }
                break;
            case REQUEST_PICK_IMAGE:       // 拍照或者选择图片返回
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Clearing first keeps element 0 the newly chosen image rather than one from
                    // an earlier pick.
                    imageFilePaths.clear();
                    imageFilePaths.addAll(bundle.getStringArrayList("files"));

                    // The popup stays up through the token request and the upload; every failure
                    // path and the upload completion dismiss it.
                    waitingPopup.showAtLocation(avatarImage, Gravity.CENTER, 0, 0);
                    requestUploadToken();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传七牛的Token
     */
    private void requestUploadToken() {
        // Reloads the user from the manager rather than using the userInfo field, though both come
        // from getLatestLogin.
        LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "img_get_upload_token_qiniu");
        params.put("need_callback", "1");
        params.put("user_guid", user.getUser_guid());

        // The same timestamp is sent in plain form and also used to derive the signing key, so the
        // two values in one request always match.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), user.getUser_guid()));

        // The response goes to uploadTokenListener, and a transport failure goes to
        // uploadTokenErrorListener.
        RequestManager.getInstance(activity).postJson(params, ApiConstants.UPLOAD_URL, uploadTokenListener, uploadTokenErrorListener);
    }

    // 获取UploadToken成功的处理
    Response.Listener<JSONObject> uploadTokenListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Wraps the raw JSON so that success, the data array, and the error code and message
            // can be read through ApiResponse.
            ApiResponse responseObject = new ApiResponse(response);

            if (responseObject.isSuccess()) {
                try {
                    // The token is taken from the first element of the data array under
                    // "uploadToken"; a missing field throws JSONException and closes the popup.
                    JSONObject object = (JSONObject) responseObject.getData().get(0);
                    String uploadToken = object.getString("uploadToken");

                    uploadAvatar(uploadToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The popup is dismissed here because no upload will follow to dismiss it
                    // later.
                    if (waitingPopup != null && waitingPopup.isShowing()) {
                        waitingPopup.dismiss();
                    }
                }
            } else {
                showErrorMessage(responseObject.getErrorCode(), responseObject.getErrorMessage());
                if (waitingPopup != null && waitingPopup.isShowing()) {
                    waitingPopup.dismiss();
                }
            }
        }
    };

    // 获取UploadToken失败的处理
    Response.ErrorListener uploadTokenErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Closes the popup before showing the generic network-error toast.
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }

            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
        }
    };

    // 上传头像
    private void uploadAvatar(String uploadToken) {
        // The object key puts the file under "user/" with a unique id and an "_android" suffix;
        // the same key is sent as x:img and later forms the avatar URL.
        String fileName = "user/" + AppUtils.buildLongUniqueId() + "_android";

        byte[] imageBytes = null;
        try {
            // Compresses the first chosen file to bounds of 800 by 800; any exception aborts the
            // upload with a toast and closes the popup.
            imageBytes = AppUtils.compressImageFile(imageFilePaths.get(0), (float) 800.0, (float) 800.0);
        } catch (Exception e) {
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
            Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The "x:" entries are Qiniu custom variables that go with the upload for the server
        // callback, naming the action, the owning user, the target type and id, the image key and
        // the index.
        paramsMap.put("x:actioncode", "img_upload_callback_qiniu");
        paramsMap.put("x:user_guid", userInfo.getUser_guid());
        paramsMap.put("x:target", "user");
        paramsMap.put("x:target_id", userInfo.getUser_guid());
        paramsMap.put("x:img", fileName);
        paramsMap.put("x:img_index_id", "1");
        String timestamp = AppUtils.getCompactDateTime();
        String key = SignUtil.scrambleKey(timestamp);
        paramsMap.put("x:timestamp", timestamp);
        // Signed the same way as the other requests, from this call's own timestamp.
        paramsMap.put("x:token", SignUtil.signWithSalt(key, userInfo.getUser_guid()));

        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A null response is treated as a network failure, and the method returns before
                // parsing.
                if (response == null) {
                    if (waitingPopup != null && waitingPopup.isShowing()) {
                        waitingPopup.dismiss();
                    }
                    Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Gson gson = new Gson();
                // Maps the callback JSON onto ImageCallBackInfo to read err_code and error.
                ImageCallBackInfo callBackinfo = gson.fromJson(response.toString(), ImageCallBackInfo.class);

                // 200 from the callback marks success; any other code is shown through
                // showErrorMessage with the code converted to a string.
                if (callBackinfo.getErr_code() == 200) {
                    try {
                        // Here key is the complete() parameter, which shadows the signing key
                        // local, so the URL is built from the uploaded object's key.
                        String url = "http://img0.app.example/" + File.separator + key;
                        userInfo.setLogo(url);
                        LoginUserInfoManager.getInstance(activity).update(userInfo);

                        // Shows the new avatar straight away using the same 250 by 250 suffix as
                        // showUserInfo, without waiting for onResume.
                        avatarImage.setImageURI(Uri.parse(url + "?imageView2/2/w/250/h/250"));

                        Intent uploadIntent = new Intent();
                        uploadIntent.setAction("com.action.hzzq.UPDATE_FRAGMENT");
                        // Sends the same action that updateInfoListener sends, so receivers
                        // refresh after an avatar change as well.
                        localBroadcastManager.sendBroadcast(uploadIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(callBackinfo.getErr_code() + "", callBackinfo.getError());
                }

                // Reached on both the success and the error-code paths, so the popup always closes
                // once a non-null response arrives.
                if (waitingPopup != null && waitingPopup.isShowing()) {
                    waitingPopup.dismiss();
                }
            }
        };

        // Passes the custom variables as params; the other constructor arguments are null or
        // false.
        UploadOptions option = new UploadOptions(paramsMap, null, false, null, null);
        uploadManager.put(imageBytes, fileName, uploadToken, upCompletionHandler, option);
    }

    /**
     * Posts the full profile, not only the changed field, so the server receives every value
     * currently held in userInfo.
     */
    public void updateUserInfo() {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("actioncode", "mine_update_info");
        paramsMap.put("user_guid", userInfo.getUser_guid());
        paramsMap.put("nickname", userInfo.getNickname());
        paramsMap.put("sex", userInfo.getSex());
        paramsMap.put("born_date", userInfo.getBorn_date());
        paramsMap.put("city", userInfo.getCity());
        paramsMap.put("height", userInfo.getHeight());
        paramsMap.put("weight", userInfo.getWeight());

        String timestamp = AppUtils.getCompactDateTime();
        String key = SignUtil.scrambleKey(timestamp);

        paramsMap.put("timestamp", timestamp);
        paramsMap.put("token", SignUtil.signWithSalt(key, userInfo.getUser_guid()));

        // The result goes to updateInfoListener, and a transport failure goes to
        // updateInfoErrorListener.
        RequestManager.getInstance(activity).postJson(paramsMap, ApiConstants.MINE_URL, updateInfoListener, updateInfoErrorListener);
    }

    Response.Listener<JSONObject> updateInfoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse object = new ApiResponse(response);
            if (object.isSuccess()) {
                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_FRAGMENT");

                // Broadcasts only after the server accepts the update; on failure the local save
                // is kept and only an error is shown.
                localBroadcastManager.sendBroadcast(intent);
            } else {
                showErrorMessage(object.getErrorCode(), object.getErrorMessage());
            }
        }
    };

    Response.ErrorListener updateInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // No server code exists for a transport error, so an empty code is passed with the
            // Volley message.
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Receives the chosen date as a yyyy-MM-dd string, the format calculateAge parses.
     */
    @Override
    public void onDateSelected(String s) {
        String age = calculateAge(s);
        // A date in the future gives a negative age, which is rejected with a toast and changes
        // nothing. Age 0 is accepted.
        if (Integer.parseInt(age) >= 0) {
            userInfo.setBorn_date(s);
            ageText.setText(s);
            userInfo.setAge(age);
            LoginUserInfoManager.getInstance(activity).update(userInfo);

            updateUserInfo();
        } else {
            Toast.makeText(activity, R.string.textview_selectage_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the whole years between the given yyyy-MM-dd date and now, as a string. It returns
     * "" if parsing throws.
     */
    public String calculateAge(String strDate) {
        String userAge = "";
        try {
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

            Date date = dateFmt.parse(strDate);
            Calendar calendar = Calendar.getInstance();
            if (calendar.before(date)) {
            }
            // Reads today's fields before setTime, because the same Calendar is then moved to the
            // birth date.
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);
            // 设置生日
            calendar.setTime(date);
            int yearBirth = calendar.get(Calendar.YEAR);
            int monthBirth = calendar.get(Calendar.MONTH);
            int dayOfMonthBirth = calendar.get(Calendar.DAY_OF_MONTH);
            // 计算年龄
            int age = yearNow - yearBirth;
            // 当前日期在生日之前
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    // 如果生日在当前月份的未来
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            Log.d("data", String.valueOf(age));
            userAge = String.valueOf(age);
        } catch (Exception e) {
        }
        // The "" result on a parse error is passed straight to Integer.parseInt in onDateSelected.
        return userAge;
    }

}
