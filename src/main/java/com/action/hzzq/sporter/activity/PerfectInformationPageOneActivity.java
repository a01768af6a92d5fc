/*
 * Lets the user set an avatar image and a nickname, uploads the image, then saves the profile and
 * moves on to page two. Submitting starts a chain of asynchronous steps: requestUploadToken gets
 * an upload token from the app server, uploadImage compresses the chosen file and puts it to Qiniu
 * storage with callback variables, and the stored image URL then comes back in the upload
 * response. After that, submitInfo posts the whole profile. The loading popup opens once at the
 * start and is closed by whichever step ends the chain.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInformationPageOneActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private SimpleDraweeView logoView;
    private EditText nameEditText;
    private Button enterButton;

    private Activity activity;
    private LoginUserInfo userInfo;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 109;

    /**
     * Holds the paths returned by the picker. Only index 0 is used, for both the preview and the
     * upload.
     */
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private LoadingPopupWindow waitDialog;
    private UploadManager uploadManager;
    /**
     * Copied from the text field at submit time. It is written into userInfo only after the image
     * upload succeeds.
     */
    private String nickname;
    /**
     * Set to true only when the picker returns data. submitProfile refuses to submit while it is
     * false.
     */
    private boolean hasImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perfect_information_page_one);
        this.activity = this;
        this.userInfo = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
        // Qiniu settings: 256 KB chunks, chunked upload for files above 512 KB, a 10-second
        // connect timeout and a 60-second response timeout.
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                .connectTimeout(10).responseTimeout(60).build();
        uploadManager = new UploadManager(config);
        // Used to announce the profile change once the server accepts it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);
        initViews();
        initWaitDialog();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpageone_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpageone_right);
        logoView = (SimpleDraweeView) findViewById(R.id.imageView_perfectinformationpageone_logo);
        nameEditText = (EditText) findViewById(R.id.editText_perfectinformationpageone_name);
        enterButton = (Button) findViewById(R.id.button_perfectinformationpageone_enter);
        this.leftLayout.setOnClickListener(this);
        this.rightLayout.setOnClickListener(this);
        this.enterButton.setOnClickListener(this);
        this.logoView.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_perfectinformationpageone_left:
                finish();
                break;
            // The right button skips to page two without saving anything.
            case R.id.ib_perfectinformationpageone_right:
                gotoPageTwo();
                break;
            case R.id.imageView_perfectinformationpageone_logo:
                openImagePicker();
                break;
            case R.id.button_perfectinformationpageone_enter:
                hideSoftKeyboard();
                submitProfile();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes this screen after starting page two, so going back does not return here.
     */
    private void gotoPageTwo() {
        Intent intent = new Intent(this.activity, PerfectInformationPageTwoActivity.class);
        startActivity(intent);
        finish();
    }

    private void submitProfile() {
        nickname = nameEditText.getText().toString();
        // The image is checked first, so when both are missing only the image toast appears.
        // TextUtils.isEmpty tests only the length, so a nickname made only of spaces passes.
        if (!hasImage) {
            Toast.makeText(PerfectInformationPageOneActivity.this.activity, "请上传用户头像！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(PerfectInformationPageOneActivity.this.activity, "请填写用户名称！", Toast.LENGTH_SHORT).show();
        } else {
            // The popup is shown only after validation passes. It stays up through the token
            // request, the upload and the profile post.
            waitDialog.showAtLocation(enterButton, Gravity.CENTER, 0, 0);
            requestUploadToken();
        }
    }

    private void initWaitDialog() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        this.waitDialog = new LoadingPopupWindow(inflate, this.activity);
    }

    /**
     * Passes the picker choiseMore=false, hasCamera=true, cropPicture=true and an output size of
     * 400 by 400. The chosen paths are read back from the "files" extra in onActivityResult.
     */
    private void openImagePicker() {
        Intent intent = new Intent(this.activity, ImgFileListActivity.class);
        intent.putExtra("choiseMore", false);
        intent.putExtra("hasCamera", true);
        intent.putExtra("cropPicture", true);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
    }

    /**
     * The result code is not checked. Any non-null data for this request code is taken as a
     * selection.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        switch (request) {
            case REQUEST_CODE_CHOOSE_IMAGE:
                if (data != null) {
                    Bundle b = data.getExtras();
                    // The list is cleared first, so index 0 is always the newest choice and never
                    // an earlier one.
                    selectedFiles.clear();
                    selectedFiles.addAll(b.getStringArrayList("files"));
                    logoView.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + selectedFiles.get(0)));
                    hasImage = true;
                }
                break;
            default:
                break;
        }
    }


    /**
     * The last step of the chain, called from the upload callback. By then userInfo already holds
     * the new logo and nickname, so they are sent with the rest of the profile.
     */
    public void submitInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("actioncode", "mine_update_info");
        params.put("user_guid", userInfo.getUser_guid());
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        params.put("born_date", userInfo.getBorn_date());
        params.put("city", userInfo.getCity());
        params.put("height", userInfo.getHeight());
        params.put("weight", userInfo.getWeight());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // The token is derived from the same timestamp that is sent with it, so the two must
        // match.
        String secrect = SignUtil.scrambleKey(timestamp);
        params.put("token", SignUtil.signWithSalt(secrect, userInfo.getUser_guid()));
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.MINE_URL, successListener, errorListener);
    }

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            // On success a local broadcast with this action goes out to any listening receivers.
            // Then page two opens and this screen closes.
            if (apiResponse.isSuccess()) {
                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_FRAGMENT");
                localBroadcastManager.sendBroadcast(intent);
                gotoPageTwo();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            showErrorMessage("", volleyError.getMessage());
        }
    };


    /**
     * First step of the upload chain. It asks the app server for a storage upload token with
     * need_callback set to "1", and the reply arrives in tokenSuccessListener.
     */
    private void requestUploadToken() {
        Map<String, String> params = new HashMap<>();
        params.put("actioncode", "img_get_upload_token_qiniu");
        params.put("need_callback", "1");
        params.put("user_guid", userInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String secrect = SignUtil.scrambleKey(timestamp);
        params.put("token", SignUtil.signWithSalt(secrect, userInfo.getUser_guid()));
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.UPLOAD_URL, tokenSuccessListener, tokenErrorListener);
    }

    Response.Listener<JSONObject> tokenSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    // The token is read from the first element of the data array. A missing key
                    // falls into the catch, which ends the chain and closes the popup.
                    JSONObject object = (JSONObject) apiResponse.getData().get(0);
                    String token = object.getString("uploadToken");
                    // The popup is left open here because uploadImage continues the chain.
                    uploadImage(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (waitDialog != null && waitDialog.isShowing())
                        waitDialog.dismiss();
                    showErrorMessage("", e.getMessage());
                }
            } else {
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.dismiss();
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * Unlike the other error listeners, this one shows a fixed network-error toast instead of the
     * Volley message.
     */
    Response.ErrorListener tokenErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
        }
    };

    private void uploadImage(String token) {
        // The object key is "user/" plus a generated id plus "_android". The same string is sent
        // as x:img so the callback can record it.
        final String image_url = "user/" + AppUtils.buildLongUniqueId() + "_android";
        byte[] buffer;

        //缩放、压缩图片，得到字节
        try {
            buffer = AppUtils.compressImageFile(selectedFiles.get(0), 800f, 800f);
        } catch (Exception e) {
            // Any exception from compression ends the chain here: the popup closes, a toast
            // appears and no upload is attempted.
            waitDialog.dismiss();
            Toast.makeText(this.activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Qiniu forwards x: custom variables to the upload callback. That is why they carry the
        // usual actioncode, user id, timestamp and token fields of an app request.
        params.put("x:actioncode", "img_upload_callback_qiniu");
        params.put("x:user_guid", userInfo.getUser_guid());
        params.put("x:target", "user");
        params.put("x:target_id", userInfo.getUser_guid());
        params.put("x:img", image_url);
        params.put("x:img_index_id", "1");
        String timestamp = AppUtils.getCompactDateTime();
        String secrect = SignUtil.scrambleKey(timestamp);
        params.put("x:timestamp", timestamp);
        params.put("x:token", SignUtil.signWithSalt(secrect, userInfo.getUser_guid()));

        // The completion handler is the only place where the chain continues after the upload.
        uploadManager.put(buffer, image_url, token, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // isOK covers only the storage transfer. The body is then checked as an
                // ApiResponse, because the callback's reply comes back through the upload.
                if (info.isOK()) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        try {
                            JSONObject object = (JSONObject) apiResponse.getData().get(0);
                            String result_img_url = object.getString("img_url");
                            // Logo and nickname are set on the local record and persisted before
                            // submitInfo, which reads them back from userInfo.
                            userInfo.setLogo(result_img_url);
                            userInfo.setNickname(nickname);
                            LoginUserInfoManager.getInstance(activity).update(userInfo);
                            submitInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (waitDialog != null && waitDialog.isShowing())
                                waitDialog.dismiss();
                            showErrorMessage("", e.getMessage());
                        }

                    } else {
                        if (waitDialog != null && waitDialog.isShowing())
                            waitDialog.dismiss();
                        showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                    }
                } else {
                    // A failed transfer is reported with error code "1" and a fixed message.
                    if (waitDialog != null && waitDialog.isShowing())
                        waitDialog.dismiss();
                    showErrorMessage("1", "上传图片失败");
                }

            }

        }, new UploadOptions(params, null, false, null, null));
    }
}
