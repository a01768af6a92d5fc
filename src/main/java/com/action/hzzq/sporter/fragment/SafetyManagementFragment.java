/*
 * Shows whether the logged-in user's phone is bound and opens the phone-binding or password-change
 * screens from two rows. Binding state comes from a per-user local cache read through
 * SafetyManagementManager. When the cache has no rows for the user, a signed auth_manage request
 * is posted, and bindingsListener replaces the cached rows with the server's list before
 * redrawing. A local UPDATE_VIEW_FRAGMENT_SAFETY_LIST broadcast reruns the same load through the
 * receiver registered in initData and removed in onDestroy. The phoneBound flag, set on each
 * redraw, decides what a tap on the phone row does.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.BindingPhoneActivity;
import com.action.hzzq.sporter.activity.PasswordChangeActivity;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.SafetyManagementInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.SafetyManagementManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全管理：账号绑定状态（auth_manage，按用户缓存在 SafetyManagementInfo）与修改密码
 */
public class SafetyManagementFragment extends MainBaseFragment {

    /**
     * Host activity captured in onCreate; every manager lookup, request and toast below uses it,
     * so none of them may run before onCreate.
     */
    private Activity activity;
    private RelativeLayout phoneLayout, passwordLayout;
    private TextView phoneStateText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Stays false until showBindings has run, so a tap on the phone row before the first load
     * opens the binding screen.
     */
    private boolean phoneBound = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Because loadBindings prefers the cache, a broadcast only redraws from the stored
            // rows, and it reaches the server only when no rows are cached for the user.
            if (AppConstants.UPDATE_VIEW_FRAGMENT_SAFETY_LIST.equals(intent.getAction())) {
                loadBindings();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with no parent; the three widgets looked up here are the ones setupViews and
        // showBindings use, so both depend on this running first.
        View view = inflater.inflate(R.layout.fra_safety_management, null);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_safety_phone);
        passwordLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_safety_password);
        phoneStateText = (TextView) view.findViewById(R.id.textView_safety_phone_state);
        return view;
    }

    @Override
    protected void setupViews() {
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(updateReceiver,
                new IntentFilter(AppConstants.UPDATE_VIEW_FRAGMENT_SAFETY_LIST));
        loadBindings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // localBroadcastManager is only assigned in initData, so it is null if that never ran, and
        // then there is nothing to unregister.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Shows the stored bindings, and asks the server when none are stored for this user.
     */
    private void loadBindings() {
        String userGuid = LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid();
        // Any cached row for the user counts, even one of another type; showBindings then finds no
        // auth_mobile row and shows the phone as unbound without asking the server.
        if (SafetyManagementManager.getInstance(activity).existsByUserGuid(userGuid)) {
            showBindings(userGuid);
        } else {
            requestBindings();
        }
    }

    private void showBindings(String userGuid) {
        SafetyManagementInfo phone = SafetyManagementManager.getInstance(activity)
                .findByUserGuidAndType(userGuid, "auth_mobile");
        // Only the exact string "1" means bound; a missing row, a null is_bind or any other value
        // such as "0" leaves the phone unbound.
        phoneBound = phone != null && "1".equals(phone.getIs_bind());
        phoneStateText.setText(phoneBound ? R.string.textview_safety_phone_bound
                : R.string.textview_safety_phone_unbound);
    }

    private void requestBindings() {
        LoginUserInfo userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "auth_manage");
        params.put("user_guid", userInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), userInfo.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params, ApiConstants.MINE_URL,
                bindingsListener, errorListener);
    }

    Response.Listener<JSONObject> bindingsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                String userGuid = LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid();
                SafetyManagementManager manager = SafetyManagementManager.getInstance(activity);
                try {
                    JSONArray data = apiResponse.getData();
                    // Old rows are deleted before the new ones are inserted, so the cache mirrors
                    // the server list; an empty data array leaves the user with no rows, and the
                    // next loadBindings asks the server again.
                    manager.deleteByUserGuid(userGuid);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        SafetyManagementInfo info = new SafetyManagementInfo();
                        info.setUser_guid(userGuid);
                        // getString throws JSONException when type or is_bind is missing; rows
                        // inserted before the failing item are kept and the rest are lost, since
                        // the old rows are already gone.
                        info.setType(item.getString("type"));
                        info.setIs_bind(item.getString("is_bind"));
                        manager.insert(info);
                    }
                } catch (JSONException e) {
                    AppUtils.showToast(activity, "", e.getMessage());
                }
                // Runs after a JSON error too, so the text reflects whatever rows were inserted
                // before it.
                showBindings(userGuid);
            } else {
                // On a server-side failure the cache and the displayed text are left as they were.
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(activity, "", error.getMessage());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout_safety_phone:
                // Once bound, the phone row only shows a toast instead of opening
                // BindingPhoneActivity.
                if (phoneBound) {
                    Toast.makeText(activity, R.string.tip_phone_already_bound, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(activity, BindingPhoneActivity.class));
                }
                break;
            case R.id.relativeLayout_safety_password:
                startActivity(new Intent(activity, PasswordChangeActivity.class));
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
