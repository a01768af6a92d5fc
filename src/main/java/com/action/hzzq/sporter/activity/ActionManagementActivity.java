/*
 * Gives the organiser of an activity a menu screen. It shows the creator logo, background and
 * title from the launch extras, and shows or hides the schedule, score and certificate rows
 * according to match_type and certificate_show. Most rows open another screen and pass it the
 * whole extras bundle. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, replaces that bundle and refreshes the title and background when an update arrives.
 * Dissolving the activity asks for confirmation, sends a signed activity_delete request and, on
 * success, broadcasts DISSOLUTION_ACTION and finishes.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 活动管理界面
 */
public class ActionManagementActivity extends BaseActivity implements View.OnClickListener{

    private Activity activity;
    /**
     * Copied from the launch extras; activityName and activityLogo are replaced when an update
     * broadcast arrives.
     */
    private String activityId, creatorLogo, activityName,activityLogo;
    private LinearLayout
            modifyDetailLayout, memberManagementLayout, scheduleLayout, messageLayout, dissolutionLayout,scoreLayout,idLayout;
    private LocalBroadcastManager broadcastManager;
    private LinearLayout backLayout;
    private com.facebook.drawee.view.SimpleDraweeView
            creatorLogoView, backgroundView;
    private TextView titleView; //活动标题
    private TextView idTitleView; //出赛证书
    /**
     * Forwarded whole to every sub-screen and replaced by updateReceiver, so screens opened after
     * an update receive the new bundle.
     */
    private Bundle extras;
    private LoadingPopupWindow waitingPopup;
    private View scheduleLine,scheduleScoreLine,idLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_managment_action);

        activity = this;
        Intent intent = getIntent();
        extras = intent.getExtras();
        if(extras != null) {
            activityId = extras.getString("activity_id");
            creatorLogo = extras.getString("creator_logo");
            activityName = extras.getString("activity_name");
            activityLogo = extras.getString("activity_logo");
        }

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT"); //更新活动
        // Registered before initViews runs; the receiver writes to titleView and backgroundView,
        // which initViews assigns right after.
        broadcastManager.registerReceiver(updateReceiver, intentFilter);
        initViews();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause runs.
        hideSoftKeyboard();
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews()
    {
        backLayout = (LinearLayout)findViewById(R.id.ib_managmentaction_left);

        //活动的发起人
        creatorLogoView = (com.facebook.drawee.view.SimpleDraweeView)findViewById(R.id.imageView_managment_action_userhead_logo);
        backgroundView = (com.facebook.drawee.view.SimpleDraweeView)findViewById(R.id.imageView_actdet_background);
        titleView = (TextView)findViewById(R.id.textView_managment_action_tite);
        //编辑资料
        modifyDetailLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_modifydetail);
        //成员管理
        memberManagementLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_member_managment);
        //赛程编辑
        scheduleLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_schedule);
        //活动通知
        messageLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_message);
        //活动解散
        dissolutionLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_dissolution);
        scoreLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_score);
        //出赛证书
        idLayout = (LinearLayout)findViewById(R.id.linearlayout_managment_action_id);

        //小线条
        scheduleLine = findViewById(R.id.view_managment_action_schedule_line);
        scheduleScoreLine = findViewById(R.id.view_managment_action_schedule_score);
        idLine = findViewById(R.id.linearlayout_managment_action_id_line);

        //certificate_title
        idTitleView = (TextView)findViewById(R.id.textView_managment_action_id_title);

        // Created before populateViews attaches the click listeners, so the popup exists before
        // dissolution can be triggered.
        initWaitingPopup();
        populateViews();
    }

    /**
     * 初始化进度对话框
     */
    private void initWaitingPopup() {
        View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingPopup = new LoadingPopupWindow(loadingView, activity);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The popup is dismissed and set to null so that
        // a late error or delete callback finds it null and skips it.
        broadcastManager.unregisterReceiver(updateReceiver);
        if (waitingPopup != null && waitingPopup.isShowing()) {
            waitingPopup.dismiss();
        }
        waitingPopup = null;
    }

    private void  populateViews() {
        // Uri.parse needs non-null strings, so creator_logo and activity_logo are expected in the
        // extras.
        creatorLogoView.setImageURI(Uri.parse(creatorLogo));
        backgroundView.setImageURI(Uri.parse(activityLogo));
        titleView.setText(activityName);
        //个人中 match_type 1
        if(extras.getString("match_type").equals("1")){
            scheduleLayout.setVisibility(View.GONE);
            scheduleLine.setVisibility(View.GONE);
            scheduleScoreLine.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
        }else {
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleLine.setVisibility(View.VISIBLE);
        }

        // certificate_title is applied only when certificate_show is "1". idLayout is shown only
        // in that case.
        if(extras.getString("certificate_show").equals("1")) { //有出赛证书
            idLayout.setVisibility(View.VISIBLE);
            idLine.setVisibility(View.VISIBLE);
            idTitleView.setText(extras.getString("certificate_title"));
        }else {
            idLayout.setVisibility(View.GONE);
            idLine.setVisibility(View.GONE);
        }

        // All rows share one listener, and onClick dispatches by view id. Rows hidden above still
        // carry the listener but cannot be tapped while gone.
        modifyDetailLayout.setOnClickListener(this);
        memberManagementLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        dissolutionLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        idLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.ib_managmentaction_left:  //返回
                 finish();
                break;

            case R.id.linearlayout_managment_action_modifydetail: //编辑活动资料
                 openEdit();
                break;

            case R.id.linearlayout_managment_action_member_managment: //成员管理
                 openMembers();
                break;

            case R.id.linearlayout_managment_action_schedule: //赛程管理
                 openSchedule();
                break;

            case R.id.linearlayout_managment_action_score: //比分修改
                 openScoreEdit();
                break;

            case R.id.linearlayout_managment_action_message: //通知
                 openNotice();
                break;

            case R.id.linearlayout_managment_action_id: //证书
                openCertificate();
                break;

            case R.id.linearlayout_managment_action_dissolution: //活动解散
                 showDissolveDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 打开出赛证书页面
     */
    private void openCertificate() {
        // Opens certificate_link in WebActivity under the certificate title.
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", extras.getString("certificate_title")); //标题
        intent.putExtra("url", extras.getString("certificate_link"));  //链接
        startActivity(intent);
    }

    /**
     * 比分修改
     */
    private void openScoreEdit() {
        Intent intent = new Intent(activity, ActionScheduleGroupEditActivity.class);
        // Sub-screens receive the whole current extras bundle, including any replacement made by
        // updateReceiver.
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 赛程管理
     */
    private void openSchedule() {
        Intent intent = new Intent(activity, ActionScheduleGroupActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 成员管理
     */
    private void openMembers() {
        // ActionEntrantActivity reads activity_id, match_type, is_member and is_leader from this
        // bundle.
        Intent intent = new Intent(activity, ActionEntrantActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 编辑资料
     */
    private void openEdit() {
        Intent intent = new Intent(activity, EditActionActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 活动提醒
     */
    private void openNotice() {
        Intent intent = new Intent(activity, ActionNoticeActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     *显示解散活动
     */
    private void showDissolveDialog() {
        // Only a positive listener is set; confirming starts the request and then closes the
        // dialog.
        MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
        dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dissolveAction();
                dialogInterface.cancel();
            }
        });
        dialogHelper.show("确定解散活动吗？");
    }

    /**
     * 解散活动
     */
    private void dissolveAction() {
        // Shown over creatorLogoView until deleteListener or errorListener dismisses it.
        waitingPopup.showAtLocation(creatorLogoView, Gravity.CENTER, 0, 0);
        LoginUserInfo curUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("actioncode", "activity_delete"); //请求代码
        params.put("user_guid", curUser.getUser_guid()); //发起者Id
        params.put("activity_id",activityId); //活动Id
        //交验串
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // 校验串
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), curUser.getUser_guid());
        params.put("token", token);
        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, deleteListener, errorListener);
    }

    //标准错误监听器
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A transport error shows the Volley message with an empty code.
            showErrorMessage("", error.getMessage());
            if(waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }

        }
    };

    //删除活动监听器
    Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject json) {
            ApiResponse apiRes = new ApiResponse(json);
            // 关闭update dialog
            if (waitingPopup != null && waitingPopup.isShowing())
                waitingPopup.dismiss();

            // On success, listeners for DISSOLUTION_ACTION are told before finish closes this
            // screen; on failure, the screen stays open with the error shown.
            if (apiRes.isSuccess()) {
                Toast.makeText(activity,R.string.tip_delete_action_success, Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.DISSOLUTION_ACTION");
                broadcastManager.sendBroadcast(intent);
                finish();
            } else {
                showErrorMessage(apiRes.getErrorCode(), apiRes.getErrorMessage());
            }
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")){

                // Replaces extras wholesale with the broadcast's bundle, such as the extras
                // ActionEntrantActivity sends after a team is picked. Only the title and
                // background are refreshed; the row visibility set in populateViews is not
                // recomputed.
                extras = intent.getExtras();
                activityLogo = extras.getString("activity_logo");
                activityName = extras.getString("activity_name");
                titleView.setText(activityName);
                backgroundView.setImageURI(Uri.parse(activityLogo));
            }
        }
    };
}
