/*
 * Shows the signed-in user's header and two pages, ability and schedule, in a ViewPager. onResume
 * fills the header from LoginUserInfoManager's latest login, so changes saved by other screens
 * appear on return. Tab labels and pager stay in step in both directions: clicking a label sets
 * the current page, and the page listener recolours the labels. The header buttons close the
 * screen, open the profile editor, or open the QR code screen with the user's id, nickname and
 * logo.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.PersonalCenterAdapter;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 个人中心：用户信息头部 + 能力 / 我的赛程 两页
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private LinearLayout leftLayout;
    private LinearLayout editLayout;
    private LinearLayout qrcodeLayout;
    private SimpleDraweeView avatarView;
    private ImageView sexImage;
    private TextView nameText, levelText, ageText, heightText, weightText, locationText;
    private TextView powerTab, scheduleTab;
    private ViewPager viewPager;

    /**
     * Reloaded in each onResume. onClick reads it for the QR code extras, which works because
     * onResume runs before the screen takes clicks.
     */
    private LoginUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_center);
        activity = this;
        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_personalcenter_left);
        editLayout = (LinearLayout) findViewById(R.id.ib_personalcenter_right);
        qrcodeLayout = (LinearLayout) findViewById(R.id.linearLayout_personalcenter_qrcode);
        avatarView = (SimpleDraweeView) findViewById(R.id.imageView_personalcenter_userlogo);
        sexImage = (ImageView) findViewById(R.id.imageView_personalcenter_usersex);
        nameText = (TextView) findViewById(R.id.textView_personalcenter_username);
        levelText = (TextView) findViewById(R.id.textView_personalcenter_userleve);
        ageText = (TextView) findViewById(R.id.textView_personalcenter_userage);
        heightText = (TextView) findViewById(R.id.textView_personalcenter_userheight);
        weightText = (TextView) findViewById(R.id.textView_personalcenter_userweight);
        locationText = (TextView) findViewById(R.id.textView_personalcenter_userloc);
        powerTab = (TextView) findViewById(R.id.textView_personalcenter_tab_power);
        scheduleTab = (TextView) findViewById(R.id.textView_personalcenter_tab_schedule);
        viewPager = (ViewPager) findViewById(R.id.viewPager_personalcenter);

        viewPager.setAdapter(new PersonalCenterAdapter(getSupportFragmentManager(), activity));
        // Both swipes and setCurrentItem reach onPageSelected, so colouring the labels in one
        // place covers both.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the starting page, so the first tab is coloured here.
        selectTab(0);

        leftLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        powerTab.setOnClickListener(this);
        scheduleTab.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UpdateUserInfoActivity saves its changes locally, so the header is read again on return.
        showUserInfo();
    }

    private void showUserInfo() {
        userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        // With no logo, the default avatar drawable is loaded through a resource URI; otherwise a
        // fixed query suffix is appended to the logo URL before loading.
        if (TextUtils.isEmpty(userInfo.getLogo())) {
            avatarView.setImageURI(Uri.parse("res://com.action.hzzq.sporter/" + R.drawable.icon_default_avatar));
        } else {
            avatarView.setImageURI(Uri.parse(userInfo.getLogo() + "?imageView2/2/w/250/h/250"));
        }
        // An empty or missing nickname shows the placeholder text.
        nameText.setText(TextUtils.isEmpty(userInfo.getNickname()) ? "暂无用户名" : userInfo.getNickname());
        // Only "1" shows the male icon; any other value, including null or empty, shows the female
        // one.
        sexImage.setImageResource("1".equals(userInfo.getSex())
                ? R.drawable.personalpower_head_man : R.drawable.personalpower_head_woman);
        // A missing level shows as "Lv 1".
        levelText.setText("Lv " + (TextUtils.isEmpty(userInfo.getLevel()) ? "1" : userInfo.getLevel()));
        ageText.setText(valueOrEmpty(userInfo.getAge()));
        heightText.setText(valueOrEmpty(userInfo.getHeight()));
        weightText.setText(valueOrEmpty(userInfo.getWeight()));
        locationText.setText(valueOrEmpty(userInfo.getCity()));
    }

    /**
     * Keeps null fields from reaching setText, so they show as blank.
     */
    private String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    private void selectTab(int position) {
        // Position 0 colours the ability label as selected and 1 the schedule label; any other
        // position leaves both in the normal colour.
        int selected = getResources().getColor(R.color.act_text_colors);
        int normal = getResources().getColor(R.color.text_gray);
        powerTab.setTextColor(position == 0 ? selected : normal);
        scheduleTab.setTextColor(position == 1 ? selected : normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_personalcenter_left:
                finish();
                break;
            case R.id.ib_personalcenter_right:
                startActivity(new Intent(activity, UpdateUserInfoActivity.class));
                break;
            case R.id.linearLayout_personalcenter_qrcode:
                Intent intent = new Intent(activity, ZxCodeActivity.class);
                // The QR code screen receives the guid under the user_id key.
                intent.putExtra("user_id", userInfo.getUser_guid());
                intent.putExtra("nickname", userInfo.getNickname());
                intent.putExtra("user_logo", userInfo.getLogo());
                startActivity(intent);
                break;
            case R.id.textView_personalcenter_tab_power:
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_personalcenter_tab_schedule:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
