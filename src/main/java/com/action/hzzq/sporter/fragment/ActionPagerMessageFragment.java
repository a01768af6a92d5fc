package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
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

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetialMessageActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.common.AppUtils;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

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

    private Activity activity;
    private Bundle arguments;
    private LocalBroadcastManager broadcastManager;
    private ArrayList<String> avatarUrls = new ArrayList<>();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST")) {
                ArrayList<String> urls = intent.getStringArrayListExtra("imageUrlList");
                avatarUrls.clear();
                if (urls != null) {
                    avatarUrls.addAll(urls);
                }
                showAvatars();
            } else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")) {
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
        broadcastManager.registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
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

        detailLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        managementButton.setOnClickListener(this);

        showSummary();
        showAvatars();
        return contentView;
    }

    private void showSummary() {
        if (contentView == null || arguments == null) {
            return;
        }
        String startTime = arguments.getString("activity_start_time", "");
        String endTime = arguments.getString("activity_end_time", "");
        String deadline = arguments.getString("activity_deadline", "");
        String maxNum = arguments.getString("activity_max_num", "");
        String intro = arguments.getString("activity_content", "");

        timeView.setText(TextUtils.isEmpty(endTime) ? startTime : startTime + " ~ " + endTime);
        addressView.setText(arguments.getString("activity_city", "") + " " + arguments.getString("activity_address", ""));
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
            creatorLogoView.setImageURI(Uri.parse(creatorLogo + "?imageView2/2/w/100/h/100"));
        }
        managementButton.setVisibility(arguments.getBoolean("is_leader", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * 成员头像（由成员碎片广播的前几位成员）
     */
    private void showAvatars() {
        if (contentView == null) {
            return;
        }
        avatarsLayout.removeAllViews();
        int size = AppUtils.dpToPx(activity, 36.0F);
        int margin = AppUtils.dpToPx(activity, 4.0F);
        for (String url : avatarUrls) {
            SimpleDraweeView avatar = new SimpleDraweeView(activity);
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            avatar.setLayoutParams(params);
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
                intent.putExtras(arguments);
                startActivity(intent);
                break;
            }
            case R.id.linearLayout_actionpager_message_members:
                broadcastManager.sendBroadcast(new Intent("com.action.hzzq.JUMP_FRAGMENT_MEMBER_FRAGMENT"));
                break;
            case R.id.button_actionpager_message_management: {
                Intent intent = new Intent(activity, ActionManagementActivity.class);
                intent.putExtras(arguments);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), ActionPagerMessageFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), ActionPagerMessageFragment.class.getName());
    }
}
