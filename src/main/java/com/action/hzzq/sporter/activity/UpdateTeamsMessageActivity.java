/*
 * Lets the user edit a team stored locally for the logged-in user and sends the changes to the
 * server. onCreate loads the team by the "team_id" extra and fills the views. Name, city and
 * introduction come back from child screens through onActivityResult. Confirming shows a loading
 * popup and then takes one of two paths. If a new logo was picked, it requests an upload token,
 * uploads the compressed image and only then calls updateTeam. Otherwise it calls updateTeam at
 * once. A successful modify writes the edits into the local record, sends a local broadcast and
 * closes the screen.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.model.ImageCallBackInfo;
import com.action.hzzq.sporter.view.CheckSwitchButton;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新球队信息页面
 */
public class UpdateTeamsMessageActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout backLayout;
    private SimpleDraweeView logoImage;
    private LinearLayout takePhotoLayout;
    private RelativeLayout teamNameLayout ;
    private RelativeLayout locationLayout;
    private RelativeLayout introduceLayout;
    private TextView teamNameText ;
    private TextView locationText;
    private TextView introduceText;
    private CheckSwitchButton needCheckSwitch;
    private Button confirmButton;

    /**
     * Request codes let onActivityResult tell which child screen returned; each value must stay
     * distinct.
     */
    private static final int  REQUEST_CODE_LOCATION = 100;
    private static final int  REQUEST_CODE_INTRODUCE = 101;
    private static final int  REQUEST_CODE_TEAM_NAME = 102;
    private static final int  REQUEST_CODE_IMAGE = 109;// 选择图片

    /**
     * Local copy of the team; the success listener writes the edited values into this same object
     * before saving it.
     */
    private TeamsInfo teamsInfo;
    private String teamId;
    private LoginUserInfo currentUser;
    private LoadingPopupWindow loadingPopup;
    private Activity activity;
    /**
     * Set only after the image upload succeeds, and read only when logoChanged is true.
     */
    private String logoUrl;
    /**
     * Set when the picker returns an image; submit uses it to choose between uploading first or
     * modifying directly.
     */
    private boolean logoChanged=false;
    private UploadManager uploadManager;
    /**
     * Holds the picker's result paths; only the first entry is shown and uploaded, because the
     * picker is opened in single-choice mode.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_teams_message);
        activity=this;
        currentUser= LoginUserInfoManager.getInstance(activity).getLatestLogin();

        localBroadcastManager= LocalBroadcastManager.getInstance(activity);

        Intent intent=getIntent();
        if (intent!=null){
            teamId=intent.getStringExtra("team_id");
        }

        // initViews reads this record's fields right away, so the team must already be stored
        // locally for this user.
        teamsInfo=TeamsManager.getInstance(activity).findByUserAndTeam(currentUser.getUser_guid(),teamId);
        // Uploads larger than 512 KiB (1024 * 512 bytes) go in 256 KiB chunks; the connect and
        // response timeouts are 10 and 60.
        Configuration config = new Configuration.Builder().chunkSize(1024 * 256).putThreshhold(1024 * 512).connectTimeout(10).responseTimeout(60).build();
        uploadManager = new UploadManager(config);
        initViews();
        // The popup is built here, after the views, because submit anchors it on confirmButton.
        initWaitingPopup();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ib_updateteamsmessage_left);
        logoImage= (SimpleDraweeView) findViewById(R.id.imageView_updateteamsmessage_image);
        takePhotoLayout= (LinearLayout) findViewById(R.id.linearLayout_updateteamsmessage_take);
        teamNameLayout= (RelativeLayout) findViewById(R.id.linearLayout_updateteamsmessage_teamname);
        locationLayout= (RelativeLayout) findViewById(R.id.linearLayout_updateteamsmessage_location);
        introduceLayout= (RelativeLayout) findViewById(R.id.linearLayout_updateteamsmessage_introduce);
        needCheckSwitch= (CheckSwitchButton) findViewById(R.id.checkSwitchButton_updateteamsmessage_is_cheack);
        confirmButton= (Button) findViewById(R.id.button_updateteamsmessage_comfir);

        teamNameText= (TextView) findViewById(R.id.textview_updateteamsmessage_teamname);
        locationText= (TextView) findViewById(R.id.textview_updateteamsmessage_location);
        introduceText= (TextView) findViewById(R.id.textview_updateteamsmessage_introduce);

        // Views start from the stored values; updateTeam later reads the views, not teamsInfo, so
        // any edit shown on screen is what gets sent.
        teamNameText.setText(teamsInfo.getTeam_name());
        locationText.setText(teamsInfo.getTeam_city());
        introduceText.setText(teamsInfo.getTeam_intro());
        logoImage.setImageURI(Uri.parse(teamsInfo.getTeam_logo()));

        // The stored flag is inverted onto the switch: "1" leaves it unchecked, and any other
        // value checks it. updateTeam and the success listener apply the same mapping in reverse.
        if(teamsInfo.getTeam_is_need2check().equals("1")){
            needCheckSwitch.setChecked(false);
        }else {
            needCheckSwitch.setChecked(true);
        }

        backLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The logo image and the take-photo row both open the same picker.
        logoImage.setOnClickListener(this);

        teamNameLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
    }

    private void initWaitingPopup() {
        View layout = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingPopup = new LoadingPopupWindow(layout, activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_updateteamsmessage_left:
                finish();
                break;
            case R.id.imageView_updateteamsmessage_image:
                openImagePicker();
                break;
            case R.id.linearLayout_updateteamsmessage_take:
                openImagePicker();
                break;
            case R.id.linearLayout_updateteamsmessage_teamname:
                openNameEditor();
                break;
            case R.id.linearLayout_updateteamsmessage_location:
                openLocationSelector();
                break;
            case R.id.linearLayout_updateteamsmessage_introduce:
                openIntroductionEditor();
                break;
            case R.id.button_updateteamsmessage_comfir:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Every later failure branch dismisses this popup, and so does the success listener, so
        // each async step must end in a dismiss.
        loadingPopup.showAtLocation(confirmButton, Gravity.CENTER, 0, 0);
        if(logoChanged){
            requestUploadToken();
        }else {
            updateTeam();
        }
    }

    private void openIntroductionEditor() {
        Intent intent=new Intent(activity,EditTeamsIntroductionActivity.class);
        // Passes the current text so the editor starts from it; the result comes back under the
        // same extra key.
        intent.putExtra("team_introduce",introduceText.getText().toString());
        startActivityForResult(intent,REQUEST_CODE_INTRODUCE);
    }

    private void openLocationSelector() {
        startActivityForResult(new Intent(activity,SelectLocationActivity.class),REQUEST_CODE_LOCATION);
    }

    private void openNameEditor() {
        Intent intent=new Intent(activity,EditTeamsNameAcitivity.class);
        intent.putExtra("team_name",teamNameText.getText().toString());
        startActivityForResult(intent,REQUEST_CODE_TEAM_NAME);
    }

    /**
     * Asks for a single image, with the camera allowed and a 400x400 crop; the result arrives
     * under REQUEST_CODE_IMAGE.
     */
    private void openImagePicker() {
        Intent intent = new Intent(activity, ImgFileListActivity.class);
        intent.putExtra("choiseMore", false);
        intent.putExtra("hasCamera", true);
        intent.putExtra("cropPicture", true);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent,REQUEST_CODE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result counts only when it carries a data Intent, so a
        // return without one leaves the view unchanged.
        switch (requestCode){
            case REQUEST_CODE_LOCATION:
                if(data!=null){
                    String location=data.getStringExtra("location");
                    locationText.setText(location);
                }
                break;
            case REQUEST_CODE_INTRODUCE:
                if(data!=null){
                    String teamIntroduce=data.getStringExtra("team_introduce");
                    introduceText.setText(teamIntroduce);
                }
                break;
            case REQUEST_CODE_TEAM_NAME:
                if(data!=null){
                    String teamName=data.getStringExtra("team_name");
                    teamNameText.setText(teamName);
                }
                break;
            case REQUEST_CODE_IMAGE:
                if(data!=null){
                    Bundle extras=data.getExtras();
                    // Clearing first means a second pick replaces the earlier one instead of
                    // adding after it.
                    selectedImages.clear();
                    selectedImages.addAll(extras.getStringArrayList("files"));
                    logoChanged= true;
                    // The preview uses the first path from the "files" list with a file URI
                    // prefix, but nothing is uploaded until confirm.
                    logoImage.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + selectedImages.get(0)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The server needs a signature for the token request: a compact timestamp is scrambled into a
     * key, and that key signs the user guid. The same timestamp is sent so the two can be checked
     * against each other.
     */
    private void requestUploadToken() {
        HashMap<String, String> param = new HashMap<>();
        param.put("actioncode", "img_get_upload_token_qiniu");
        // need_callback asks for a token that makes the storage service call back the app server,
        // which is why uploadImage attaches x: parameters.
        param.put("need_callback", "1");
        param.put("user_guid", currentUser.getUser_guid());
        String currentTimestramp = AppUtils.getCompactDateTime();
        param.put("timestamp", currentTimestramp);
        String scrambledKey = SignUtil.scrambleKey(currentTimestramp);
        param.put("token", SignUtil.signWithSalt(scrambledKey,currentUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(param, ApiConstants.UPLOAD_URL, uploadTokenListener, uploadErrorListener);
    }

    /**
     * The token is read from the first element of the response data array. A missing element or
     * field throws JSONException, and that path ends with a network-error toast.
     */
    Response.Listener<JSONObject> uploadTokenListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse=new ApiResponse(response);
            if(apiResponse.isSuccess()){
                try {
                    JSONObject data=(JSONObject)apiResponse.getData().get(0);
                    String upLoadToken=data.getString("uploadToken");
                    uploadImage(upLoadToken);
                } catch (JSONException e) {
                    if (loadingPopup != null && loadingPopup.isShowing()) {
                        loadingPopup.dismiss();
                    }
                    e.printStackTrace();
                    Toast.makeText(activity,R.string.Toast_network_error,Toast.LENGTH_LONG).show();
                }
            }else {
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                showErrorMessage(apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener uploadErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            Toast.makeText(activity,R.string.Toast_network_error,Toast.LENGTH_LONG).show();
        }
    };

    private void uploadImage(String token) {
        // The key is built once, as "team/" plus a long unique id plus "_android". The same key
        // names the stored object, is sent as x:img and, after success, becomes the end of
        // logoUrl.
        String key = "team/" + AppUtils.buildLongUniqueId() + "_android";
        byte[] data;
        try {
            // The image is compressed within 400 by 400 before upload. If that fails, the flow
            // stops here with an image tip, and no token or server state is used further.
            data = AppUtils.compressImageFile(selectedImages.get(0), 400.0F, 400.0F);
        } catch (Exception e) {
            loadingPopup.dismiss();
            Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // Parameters with the "x:" prefix are custom variables carried with the upload to the
        // server callback. They repeat the user guid, the target "team", the team id and the image
        // key, and they are signed with a fresh timestamp.
        param.put("x:actioncode", "img_upload_callback_qiniu");
        param.put("x:user_guid", currentUser.getUser_guid());
        param.put("x:target", "team");
        param.put("x:target_id", teamId);
        param.put("x:img", key);
        param.put("x:img_index_id", "1");
        String currentTimestramp = AppUtils.getCompactDateTime();
        String scrambledKey = SignUtil.scrambleKey(currentTimestramp);
        param.put("x:timestamp", currentTimestramp);
        param.put("x:token",SignUtil.signWithSalt(scrambledKey,currentUser.getUser_guid()));
        // The UploadOptions arguments leave the mime type unset, turn off CRC checking, and set no
        // progress handler or cancellation signal.
        uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A null response means the upload or callback gave no body, so it is
                        // treated as a network error.
                        if (response == null) {
                            if (loadingPopup != null && loadingPopup.isShowing()) {
                                loadingPopup.dismiss();
                            }
                            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Gson gson = new Gson();
                        // The callback body is parsed into ImageCallBackInfo, and an err_code of
                        // 200 is the only success case. Any other code shows the code and its
                        // error text.
                        ImageCallBackInfo imageCallBack = gson.fromJson(response.toString(), ImageCallBackInfo.class);
                        int errorCode = imageCallBack.getErr_code();
                        if (errorCode == 200) {
                            try {
                                // The public URL is the image host plus the same key, for example
                                // host + "team/123_android". The team is modified only after this
                                // URL is set, so the new logo goes into the local record.
                                logoUrl = "http://img0.server.example/"
                                        + key;
                                updateTeam();
                            } catch (Exception e) {
                                if (loadingPopup != null && loadingPopup.isShowing()) {
                                    loadingPopup.dismiss();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            if (loadingPopup != null && loadingPopup.isShowing()) {
                                loadingPopup.dismiss();
                            }
                            showErrorMessage(errorCode + "", imageCallBack.getError());
                        }
                    }
                }, new UploadOptions(param, null, false,
                null, null));
    }

    /**
     * Sends the current on-screen values, not teamsInfo, so the edits from the child screens are
     * the ones saved. The signing scheme is the same as for the token request.
     */
    public void updateTeam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("actioncode", "team_modify");
        param.put("user_guid", currentUser.getUser_guid());
        param.put("team_id", teamId);
        param.put("team_name", teamNameText.getText().toString());
        param.put("team_city", locationText.getText().toString());
        param.put("team_intro", introduceText.getText().toString());
        // A checked switch sends "0" and an unchecked switch sends "1", the reverse of the mapping
        // in initViews.
        param.put("team_is_need2check", needCheckSwitch.isChecked() ? "0" : "1");
        String currentTimestamp=AppUtils.getCompactDateTime();
        param.put("timestamp", currentTimestamp);
        param.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(currentTimestamp),
                currentUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(param, ApiConstants.TEAM_URL,
                teamModifyListener, teamModifyErrorListener);
    }

    Response.Listener<JSONObject> teamModifyListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse=new ApiResponse(response);
            // The popup is dismissed before the result is checked, so it closes on both success
            // and failure.
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            if (apiResponse.isSuccess()) {
                // The logo is replaced only after an upload in this session; otherwise the stored
                // URL stays.
                if(logoChanged) {// 头像发生变化才重新设置头像
                    teamsInfo.setTeam_logo(logoUrl);
                }
                teamsInfo.setTeam_name(teamNameText.getText().toString());
                teamsInfo.setTeam_city(locationText.getText().toString());
                teamsInfo.setTeam_intro(introduceText.getText().toString());
                teamsInfo.setTeam_is_need2check(needCheckSwitch.isChecked() ? "0" : "1");
                // The sort letter is the first character of the converted name, upper-cased. For
                // example, "zuqiu" gives "Z", while a result starting with "9" fails the [A-Z]
                // test and becomes "#".
                String pinyin = CharacterParser.getInstance().convert(teamsInfo.getTeam_name());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    teamsInfo.setSortLetters(sortString.toUpperCase());
                } else {
                    teamsInfo.setSortLetters("#");
                }
                teamsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                // The local record is saved before the broadcast, so receivers that reload teams
                // see the new values.
                TeamsManager.getInstance(activity).update(teamsInfo);
                Intent intent=new Intent();
                // Listeners registered for this action on the local broadcast manager learn that
                // the team changed; the broadcast stays within the app.
                intent.setAction("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY");
                localBroadcastManager.sendBroadcast(intent);
                Toast.makeText(activity,R.string.tip_modify_successs,Toast.LENGTH_LONG).show();
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                // Closes only on success; on failure the screen stays open with its edits so the
                // user can try again.
                finish();
            }else{
                showErrorMessage(apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener teamModifyErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            // There is no server error code for transport failures, so an empty code is passed
            // with the Volley message.
            showErrorMessage("",error.getMessage());
        }
    };
}
