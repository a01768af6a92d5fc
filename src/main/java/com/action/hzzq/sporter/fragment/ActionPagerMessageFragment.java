/*
 * Shows the summary tab of an activity's detail screen from a Bundle of string and boolean extras,
 * and runs the join and leave flow. The Bundle starts as the fragment arguments and is replaced
 * whole when a details-update broadcast arrives. The avatar strip is rebuilt from URL lists
 * broadcast by another component. Both broadcasts come through a LocalBroadcastManager receiver
 * that lives from onCreate to onDestroy, and their data is kept in fields and drawn once the view
 * exists. Joining checks login, then membership, then match_type, and ends in a signed POST whose
 * success broadcasts UPDATE_FRAGMENT.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetialMessageActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SelectTeamJoinActionActivity;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 详情页 活动信息
 */
public class ActionPagerMessageFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private TextView timeView;
    private TextView addressView;
    private TextView scaleView;
    private TextView deadlineView;
    private TextView introView;
    private TextView creatorNameView;
    private SimpleDraweeView creatorLogoView;
    private LinearLayout detailLayout;
    private LinearLayout membersLayout;
    private LinearLayout avatarsLayout;
    private Button managementButton;
    private Button joinButton;
    /**
     * Serves as the request code and also as the result code that onActivityResult expects back.
     */
    private static final int REQUEST_SELECT_TEAM = 21;

    private Activity activity;
    /**
     * The source of every displayed value and of the extras passed on; it may hold a broadcast's
     * extras rather than getArguments().
     */
    private Bundle arguments;
    private LocalBroadcastManager broadcastManager;
    /**
     * Survives view recreation, so showAvatars can redraw the last list received.
     */
    private ArrayList<String> avatarUrls = new ArrayList<>();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only these two actions, so getAction is never null here.
            if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST")) {
                ArrayList<String> urls = intent.getStringArrayListExtra("imageUrlList");
                avatarUrls.clear();
                // A broadcast without the list empties the strip rather than keeping the old
                // avatars.
                if (urls != null) {
                    avatarUrls.addAll(urls);
                }
                showAvatars();
            } else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")) {
                // Replaces the whole Bundle, so keys missing from the broadcast fall back to their
                // defaults, and join, detail and management use this new Bundle from now on.
                arguments = intent.getExtras();
                showSummary();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST");
        filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered in onCreate rather than onCreateView, so broadcasts are caught even before
        // the view exists.
        broadcastManager.registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the manager would keep delivering to
        // this fragment after it is destroyed.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fills arguments only on first use, so a Bundle delivered by broadcast is not overwritten
        // when the view is recreated.
        if (arguments == null) {
            arguments = getArguments();
        }
        contentView = inflater.inflate(R.layout.fra_action_page_message, container, false);
        timeView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_time);
        addressView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_address);
        scaleView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_scale);
        deadlineView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_deadline);
        introView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_intro);
        creatorNameView = (TextView) contentView.findViewById(R.id.textView_actionpager_message_creator_name);
        creatorLogoView = (SimpleDraweeView) contentView.findViewById(R.id.imageView_actionpager_message_creator_logo);
        detailLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_actionpager_message_detail);
        membersLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_actionpager_message_members);
        avatarsLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_actionpager_message_avatars);
        managementButton = (Button) contentView.findViewById(R.id.button_actionpager_message_management);
        joinButton = (Button) contentView.findViewById(R.id.button_actionpager_message_join);

        detailLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        managementButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        // Both render from fields that may already hold broadcast data received before the view
        // existed.
        showSummary();
        showAvatars();
        return contentView;
    }

    private void showSummary() {
        // Guards the broadcast path, which can run before onCreateView has set the views.
        if (contentView == null || arguments == null) {
            return;
        }
        String startTime = arguments.getString("activity_start_time", "");
        String endTime = arguments.getString("activity_end_time", "");
        String deadline = arguments.getString("activity_deadline", "");
        String maxNum = arguments.getString("activity_max_num", "");
        String intro = arguments.getString("activity_content", "");

        // With start S and end E the text is "S ~ E"; an empty end shows S alone.
        timeView.setText(TextUtils.isEmpty(endTime) ? startTime : startTime + " ~ " + endTime);
        addressView.setText(arguments.getString("activity_city", "") + " " + arguments.getString("activity_address", ""));
        // 9999 or an empty value means no cap. Otherwise the unit follows match_type: 16 with
        // match_type "1" gives 16人, and with any other value 16队.
        if (maxNum.equals("9999") || TextUtils.isEmpty(maxNum)) {
            scaleView.setText("无限制");
        } else {
            scaleView.setText(maxNum + ("1".equals(arguments.getString("match_type")) ? "人" : "队"));
        }
        deadlineView.setText(TextUtils.isEmpty(deadline) ? "无" : deadline);
        if (TextUtils.isEmpty(intro)) {
            introView.setText(R.string.textview_actionpager_message_no_intro);
        } else {
            introView.setText(intro);
        }
        creatorNameView.setText(arguments.getString("creator_nick_name", ""));
        String creatorLogo = arguments.getString("creator_logo");
        if (!TextUtils.isEmpty(creatorLogo)) {
            // A fixed 100 by 100 thumbnail query is appended; with no logo, the view keeps
            // whatever image it already had.
            creatorLogoView.setImageURI(Uri.parse(creatorLogo + "?imageView2/2/w/100/h/100"));
        }
        // A leader sees the management button and never the join button; everyone else sees join,
        // labelled leave when is_member is "1".
        managementButton.setVisibility(arguments.getBoolean("is_leader", false) ? View.VISIBLE : View.GONE);
        joinButton.setVisibility(arguments.getBoolean("is_leader", false) ? View.GONE : View.VISIBLE);
        joinButton.setText("1".equals(arguments.getString("is_member"))
                ? R.string.button_actionpager_message_leave : R.string.button_actionpager_message_join);
    }

    /**
     * 成员头像（由成员碎片广播的前几位成员）
     */
    private void showAvatars() {
        if (contentView == null) {
            return;
        }
        // Cleared first because every broadcast calls this again, and a second row of avatars
        // would otherwise be appended.
        avatarsLayout.removeAllViews();
        // 36 dp circles with 4 dp on each side, converted to pixels for the current screen
        // density.
        int size = AppUtils.dpToPx(activity, 36.0F);
        int margin = AppUtils.dpToPx(activity, 4.0F);
        for (String url : avatarUrls) {
            SimpleDraweeView avatar = new SimpleDraweeView(activity);
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            avatar.setLayoutParams(params);
            // An empty URL still adds a blank circle, so the strip holds one view per list entry.
            if (!TextUtils.isEmpty(url)) {
                avatar.setImageURI(Uri.parse(url + "?imageView2/2/w/100/h/100"));
            }
            avatarsLayout.addView(avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_actionpager_message_detail: {
                Intent intent = new Intent(activity, ActionDetialMessageActivity.class);
                // The detail and management screens receive the same Bundle this tab renders from.
                intent.putExtras(arguments);
                startActivity(intent);
                break;
            }
            case R.id.linearLayout_actionpager_message_members:
                // Only broadcasts; switching to the members tab is left to whichever receiver
                // listens for this action.
                broadcastManager.sendBroadcast(new Intent("com.action.hzzq.JUMP_FRAGMENT_MEMBER_FRAGMENT"));
                break;
            case R.id.button_actionpager_message_management: {
                Intent intent = new Intent(activity, ActionManagementActivity.class);
                intent.putExtras(arguments);
                startActivity(intent);
                break;
            }
            case R.id.button_actionpager_message_join:
                onJoinClick();
                break;
            default:
                break;
        }
    }

    /**
     * 报名或退出：个人赛事本人报名，球队赛事选择自己创建的球队报名
     */
    private void onJoinClick() {
        // The checks run in order: a guest with an empty user_guid gets the login dialog, a member
        // leaves, match_type "2" picks a team first, and any other match_type joins as the user.
        if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
            MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    dialogInterface.cancel();
                }
            });
            dialog.show(getResources().getString(R.string.dialog_login_text));
        } else if ("1".equals(arguments.getString("is_member"))) {
            sendJoin("activity_member_leave", null);
        } else if ("2".equals(arguments.getString("match_type"))) {
            Intent intent = new Intent(activity, SelectTeamJoinActionActivity.class);
            intent.putExtra("sport_name", arguments.getString("sport_name"));
            // The chosen team comes back through onActivityResult as the team_id extra.
            startActivityForResult(intent, REQUEST_SELECT_TEAM);
        } else {
            sendJoin("activity_join", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The team screen must finish with result code 21, the same number as the request code,
        // rather than RESULT_OK; a cancel or missing data sends nothing.
        if (requestCode == REQUEST_SELECT_TEAM && resultCode == REQUEST_SELECT_TEAM && data != null) {
            sendJoin("activity_join", data.getStringExtra("team_id"));
        }
    }

    /**
     * Posts actionCode for the newest login row and this activity_id; a non-null teamId adds the
     * team that is joining.
     */
    private void sendJoin(final String actionCode, String teamId) {
        LoginUserInfo loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", actionCode);
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", arguments.getString("activity_id"));
        if (teamId != null) {
            params.put("team_id", teamId);
        }
        // The token is derived from this same timestamp and the user_guid, so both go in one
        // request and each call takes a fresh timestamp.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                ApiResponse response = new ApiResponse(json);
                if (response.isSuccess()) {
                    // actionCode is final so this listener can read it to choose the join or the
                    // leave message.
                    Toast.makeText(activity, actionCode.equals("activity_join")
                            ? R.string.tip_join_action_success : R.string.tip_leave_action_success, Toast.LENGTH_LONG).show();
                    // Tells other listeners to reload; this tab's labels change only when new
                    // arguments arrive by broadcast.
                    broadcastManager.sendBroadcast(new Intent("com.action.hzzq.UPDATE_FRAGMENT"));
                } else {
                    AppUtils.showToast(activity, response.getErrorCode(), response.getErrorMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure carries no server code, so an empty code is passed
                // along with Volley's message.
                AppUtils.showToast(activity, "", error.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onPause this brackets each visible period as one page view, named after
        // this class.
        StatService.onPageStart(getActivity(), ActionPagerMessageFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), ActionPagerMessageFragment.class.getName());
    }
}
