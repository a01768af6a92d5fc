/*
 * Displays another user's profile and lets the logged-in user follow them or open a comparison, QR
 * code, level page, avatar viewer or report page. Profile values first arrive through the
 * launching intent and are drawn at once. onCreate then posts a signed get_new_user_info request,
 * and its reply overwrites those fields, is cached as browsing history, is written to the local
 * friends record and is redrawn by populateViews. The cached reply is read back only for the
 * report flag and URL. Following posts a signed follow_user request; on success the follow is
 * stored locally, both friend lists are told through local broadcasts, and the add button is
 * disabled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garnobex.androidcharts.entity.TitleValueEntity;
import cn.garnobex.androidcharts.view.SpiderWebChart;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsMessageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Level badge backgrounds, one per level band. populateViews picks index 0 for levels 1-9, 1
     * for 10-19, 2 for 20-29, 3 for 30-39 and 4 for 40-50.
     */
    private int[] levelBackgrounds = {
            R.drawable.lv_background_01,
            R.drawable.lv_background_02,
            R.drawable.lv_background_03,
            R.drawable.lv_background_04,
            R.drawable.lv_background_05
    };

    private Activity activity;

    private LinearLayout backLayout;
    private LinearLayout qrcodeLayout;
    private LinearLayout levelLayout;
    private ImageView reportImage;
    private SpiderWebChart abilityChart;
    private TextView locationText;
    private TextView nameText;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private TextView levelText;
    private LinearLayout tagsLayout;
    private LinearLayout tagLayout01;
    private LinearLayout tagLayout02;
    private LinearLayout tagLayout03;
    private TextView tagText01;
    private TextView tagText02;
    private TextView tagText03;
    private Button compareButton;
    private Button addButton;
    private SimpleDraweeView avatarImage;
    private ImageView sexImage;

    private LoadingPopupWindow loadingDialog;
    //用户基本信息
    private String userId;
    private String nickname;
    private String logoUrl;
    private String sex;
    private String age;
    private String height;
    private String weight;
    private String city;
    private String level;
    private String tags;
    /**
     * Six comma-separated ability scores in the order atk, def, in, out, pow, tec, as built by
     * infoListener; showAbility reorders them for the chart.
     */
    private String attack;
    /**
     * The report flag and URL never come from the intent. findViews fills them from the cached
     * browsing history, and the server reply replaces them later. The report icon is shown only
     * when the flag is "1".
     */
    private String showReport;
    private String reportUrl;
    /**
     * Relationship code that drives the add button: 0 not followed, 1 mutual, 2 followed, 3 shown
     * as mutual once followed back, 4 hides both buttons. onCreate derives it, and the server
     * value replaces it.
     */
    private String friendsStatus;
    /**
     * Local list the friend record belongs to ("1" or "2"); saveFriendInfo uses it to find the
     * record to update.
     */
    private String listType;
    private String friendsType;

    /**
     * Its guid signs every request and keys both the browsing-history cache and the friends
     * records.
     */
    private LoginUserInfo loginUser;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friends_message);
        activity = FriendsMessageActivity.this;
        // Loaded before findViews, which already needs the guid to look up a cached reply.
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            nickname = intent.getStringExtra("nickname");
            logoUrl = intent.getStringExtra("user_logo");
            sex = intent.getStringExtra("user_sex");
            age = intent.getStringExtra("user_age");
            height = intent.getStringExtra("user_height");
            weight = intent.getStringExtra("user_weight");
            city = intent.getStringExtra("user_city");
            level = intent.getStringExtra("user_level");
            tags = intent.getStringExtra("user_tags");
            attack = intent.getStringExtra("user_attack");
            friendsStatus = intent.getStringExtra("friends_status");
            listType = intent.getStringExtra("list_type");
            friendsType = intent.getStringExtra("friends_type");

            // Recomputes friendsStatus from the caller's list. List 1 with type 1 gives 2 and with
            // type 2 gives 1; list 2 with type 3 gives 3 and with type 2 gives 1. Any other pair
            // keeps the intent's friends_status.
            if (listType.equals("1")) {
                if (friendsType.equals("1")) {
                    friendsStatus = "2";
                } else if (friendsType.equals("2")) {
                    friendsStatus = "1";
                }
            } else if (listType.equals("2")) {
                if (friendsType.equals("3")) {
                    friendsStatus = "3";
                } else if (friendsType.equals("2")) {
                    friendsStatus = "1";
                }
            }
        }

        // findViews must run before populateViews because it binds the views and loads the cached
        // report fields. The first populateViews draws intent data, and fetchUserInfo later
        // triggers a redraw with server data.
        findViews();
        // Created before any click can reach followUser, which shows it.
        createLoadingDialog();
        populateViews();
        fetchUserInfo();
    }

    /**
     * The popup is built once and reused by every follow request; both follow listeners dismiss
     * it.
     */
    private void createLoadingDialog() {
        View popLayout = getLayoutInflater().inflate(R.layout.pop_waitting_for,null,false);
        loadingDialog = new LoadingPopupWindow(popLayout,activity);
    }

    /**
     * Redraws the profile widgets from the fields. It runs once in onCreate and again after each
     * successful info reply. An empty field leaves its widget untouched, so a redraw never blanks
     * earlier values.
     */
    private void populateViews() {
        if (!TextUtils.isEmpty(friendsStatus)) {
            // Statuses 0 and 3 leave the add button clickable with its existing text, so a follow
            // can still be sent.
            if (friendsStatus.equals("0")) {//0:未关注
                addButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);

            } else if (friendsStatus.equals("1")) {//1:互粉
                // Already following, either mutually or one way: the state is shown and the button
                // is disabled, so no second follow request can be sent.
                addButton.setText(R.string.textview_newsfriends_addfriends_hufenfocus_text);
                addButton.setBackgroundColor(getResources().getColor(R.color.act_background_gray));
                addButton.setFocusable(false);
                addButton.setClickable(false);

                addButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);

            } else if (friendsStatus.equals("2")) {//2:已关注
                addButton.setText(R.string.textview_newsfriends_addfriends_focused_text);
                addButton.setBackgroundColor(getResources().getColor(R.color.act_background_gray));
                addButton.setFocusable(false);
                addButton.setClickable(false);

                addButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);

            } else if (friendsStatus.equals("3")) {//3:关注未回
                addButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);

            } else if (friendsStatus.equals("4")) {
                // Status 4 hides both the follow and compare actions.
                addButton.setVisibility(View.GONE);
                compareButton.setVisibility(View.GONE);

            }
        }

        if (!TextUtils.isEmpty(nickname)) {
            nameText.setText(nickname);
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            // Appends a fixed query string asking for a 250 by 250 variant. The avatar viewer
            // still gets the plain URL.
            avatarImage.setImageURI(Uri.parse(logoUrl+"?imageView2/2/w/250/h/250"));
        }

        if (!TextUtils.isEmpty(age)) {
            ageText.setText(age);
        }

        if (!TextUtils.isEmpty(height)) {
            heightText.setText(height);
        }

        if (!TextUtils.isEmpty(weight)) {
            weightText.setText(weight);
        }

        if (!TextUtils.isEmpty(city)) {
            locationText.setText(city);
        }

        if (!TextUtils.isEmpty(level)) {
            // Worked example: level "23" falls in 20-29 and picks index 2. A level of 0 or above
            // 50 matches no band and keeps index 0.
            int lv = Integer.parseInt(level);
            int background = 0;
            if ( 1<= lv && lv <= 9) {
                background = 0;
            } else if (10 <= lv && lv <= 19) {
                background = 1;
            } else if (20 <= lv && lv <= 29) {
                background = 2;
            } else if (30 <= lv && lv <= 39) {
                background = 3;
            } else if (40 <= lv && lv <= 50) {
                background = 4;
            }
            levelLayout.setBackgroundResource(levelBackgrounds[background]);
            levelText.setText("Lv " + level);
        }

        if (!TextUtils.isEmpty(sex)) {
            // "1" gets the male icon; any other non-empty value gets the female icon.
            if (sex.equals("1")) {
                sexImage.setImageResource(R.drawable.personalpower_head_man);
            } else {
                sexImage.setImageResource(R.drawable.personalpower_head_woman);
            }
        }

        if (!TextUtils.isEmpty(tags)) {
            showTags(tags);
        }

        if (!TextUtils.isEmpty(attack)) {
            String[] ab = attack.split(",");
            showAbility(ab);
        } else {
            // With no scores, six zeros draw a flat chart instead of leaving it empty.
            String def = "0,0,0,0,0,0";
            String[] ab = def.split(",");
            showAbility(ab);
        }

        // The icon is shown only for a flag of exactly "1"; empty or any other value hides it.
        if (!TextUtils.isEmpty(showReport) && showReport.equals("1")) {
            reportImage.setVisibility(View.VISIBLE);
        } else {
            reportImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one six-axis series and reads the scores out of order, indexes 0, 3, 4, 1, 2, 5. The
     * axes therefore run atk, out, pow, def, in, tec against titles 1, 6, 5, 4, 3, 2. Each score
     * is divided by 10: "50,40,30,20,10,0" gives 5.0, 2.0, 1.0, 4.0, 3.0, 0.0. The array needs at
     * least six numeric entries.
     */
    private void showAbility(String[] ab) {

        List<TitleValueEntity> dimension = new ArrayList<TitleValueEntity>();
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1),
                Float.parseFloat(ab[0])/10));
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6),
                Float.parseFloat(ab[3])/10));
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5),
                Float.parseFloat(ab[4])/10));
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4),
                Float.parseFloat(ab[1])/10));
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3),
                Float.parseFloat(ab[2])/10));
        dimension.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2),
                Float.parseFloat(ab[5])/10));

        List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
        data.add(dimension);

        abilityChart.setData(data);
        // Six rings and six spokes, one per score.
        abilityChart.setLatitudeNum(6);
        abilityChart.setLongtitudeNum(6);

        // Forces a redraw, because the chart keeps showing old data after setData until it is
        // invalidated.
        abilityChart.invalidate();
    }

    private void findViews() {

        backLayout = (LinearLayout) findViewById(R.id.ib_friendsmessage_left);
        qrcodeLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_qrcode);
        levelLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_userleve);
        reportImage = (ImageView) findViewById(R.id.imageView_friendsmessage_report);
        abilityChart = (SpiderWebChart) findViewById(R.id.spiderwebchart_friendsmessage_user);
        abilityChart.setVisibility(View.VISIBLE);
        locationText = (TextView) findViewById(R.id.textView_friendsmessage_userloc);
        nameText = (TextView) findViewById(R.id.textView_friendsmessage_username);
        ageText = (TextView) findViewById(R.id.textView_friendsmessage_userage);
        heightText = (TextView) findViewById(R.id.textView_friendsmessage_userheight);
        weightText = (TextView) findViewById(R.id.textView_friendsmessage_userweight);
        levelText = (TextView) findViewById(R.id.textView_friendsmessage_userleve);
        tagsLayout = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label);
        tagLayout01 = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label01);
        tagLayout02 = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label02);
        tagLayout03 = (LinearLayout) findViewById(R.id.linearLayout_friendsmessage_label03);
        tagText02 = (TextView) findViewById(R.id.textView_friendsmessage_label02);
        tagText01 = (TextView) findViewById(R.id.textView_friendsmessage_label01);
        tagText03 = (TextView) findViewById(R.id.textView_friendsmessage_label03);
        compareButton = (Button) findViewById(R.id.button_friendsmessage_compare);
        addButton = (Button) findViewById(R.id.button_friendsmessage_add);
        avatarImage = (SimpleDraweeView) findViewById(R.id.imageView_friendsmessage_userimage);
        sexImage = (ImageView) findViewById(R.id.imageView_friendsmessage_usersex);

        backLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        reportImage.setOnClickListener(this);

        // If an earlier info reply for this viewer and target is cached, its report fields are
        // loaded now, so the first populateViews can already show the report icon.
        if (BrowsingHistoryManager.getInstance(activity).existsByUserCommandAndId(loginUser.getUser_guid(),
                "get_new_user_info",userId)) {

            BrowsingHistoryInfo browsingHistory = BrowsingHistoryManager.getInstance(activity).getLatestByUserCommandAndId(loginUser.getUser_guid(),
                    "get_new_user_info",userId);
            loadCachedInfo(browsingHistory);
        }
    }

    /**
     * Reads only the report flag and URL from the first data entry of a cached reply; the other
     * profile fields keep the intent's values. A malformed cache entry is logged and skipped.
     */
    private void loadCachedInfo(BrowsingHistoryInfo browsingHistory) {
        try {
            JSONObject jsonObject = new JSONObject(browsingHistory.getJson());
            ApiResponse response = new ApiResponse(jsonObject);
            if (response.isSuccess()) {
                JSONArray array = response.getData();
                JSONObject userObject = array.getJSONObject(0);
                showReport = userObject.getString("show_user_report");
                reportUrl = userObject.getString("user_report_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_friendsmessage_left:
                //关闭当前页面
                finish();
                break;
            case R.id.imageView_friendsmessage_userimage:
                //用户头像
                openAvatarImage();
                break;
            case R.id.linearLayout_friendsmessage_userleve:
                //等级
                openLevelPage();
                break;
            case R.id.linearLayout_friendsmessage_qrcode:
                //二维码
                openQrCode();
                break;
            case R.id.imageView_friendsmessage_report:
                //跳转用户报告页面
                openReport();
                break;
            // The add button is made unclickable once following is shown, so this runs only while
            // a follow is still possible.
            case R.id.button_friendsmessage_add:
                //关注该用户
                followUser(userId);
                break;
            case R.id.button_friendsmessage_compare:
                //跳转到个人能力对比
                openCompare();
                break;
            default:
                break;
        }
    }

    /**
     * reportUrl is set only from the cached or fresh info reply, and the icon leading here is
     * hidden unless the report flag is "1".
     */
    private void openReport() {
        Intent intent = new Intent(activity,WebActivity.class);
        intent.putExtra("title","用户报告");
        intent.putExtra("url",reportUrl);
        startActivity(intent);
    }

    /**
     * Passes the logo URL without the resize suffix as a one-item list opened at position 0.
     */
    private void openAvatarImage() {
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(logoUrl);
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putExtra("Forum_imgs",imgList);
        intent.putExtra("list_position",0);
        startActivity(intent);
    }

    /**
     * The level page is a fixed URL from ApiConstants and is the same for every user.
     */
    private void openLevelPage() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title",getResources().
                getString(R.string.intent_title_dengji));
        intent.putExtra("url",ApiConstants.LEVEL_URL);
        startActivity(intent);
    }

    /**
     * compare_id joins both guids with a comma, logged-in user first, for example "A,B". The score
     * string is passed in its raw atk-to-tec order.
     */
    private void openCompare() {
        Intent intent = new Intent(activity,PowerCompareActivity.class);
        intent.putExtra("compare_id",loginUser.getUser_guid()+","+userId);
        intent.putExtra("compare_name",nickname);
        intent.putExtra("compare_sex",sex);
        intent.putExtra("compare_attack",attack);
        intent.putExtra("compare_logo",logoUrl);
        startActivity(intent);
    }

    /**
     * Hands over the profile under the same extra keys this screen reads from its own intent.
     */
    private void openQrCode() {
        Intent intent = new Intent(activity,ZxCodeActivity.class);
        intent.putExtra("nickname",nickname);
        intent.putExtra("user_id",userId);
        intent.putExtra("user_logo",logoUrl);
        intent.putExtra("user_sex",sex);
        intent.putExtra("user_age",age);
        intent.putExtra("user_height",height);
        intent.putExtra("user_weight",weight);
        intent.putExtra("user_city",city);
        intent.putExtra("user_level",level);
        intent.putExtra("user_tags",tags);
        intent.putExtra("user_attack",attack);
        startActivity(intent);
    }

    /**
     * Splits the comma list and fills up to three tag slots, hiding unused ones. split drops
     * trailing empty strings, so input of only commas such as ",," gives length 0 and hides all
     * three slots while the container stays visible. With more than three tags no branch matches,
     * and the slots keep their previous visibility and text. Any exception is swallowed.
     */
    private void showTags(String labels) {
        String[] strarray=null;
        try {
            strarray = labels.split(",");

            if(!labels.isEmpty()){
                tagsLayout.setVisibility(View.VISIBLE);
                if (strarray.length == 0) {
                    tagLayout01.setVisibility(View.INVISIBLE);
                    tagLayout02.setVisibility(View.INVISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                } else if (strarray.length == 1) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.INVISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                    tagText01.setText(strarray[0]);
                } else if (strarray.length == 2) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.VISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                    tagText01.setText(strarray[0]);
                    tagText02.setText(strarray[1]);
                } else if (strarray.length == 3) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.VISIBLE);
                    tagLayout03.setVisibility(View.VISIBLE);
                    tagText01.setText(strarray[0]);
                    tagText02.setText(strarray[1]);
                    tagText03.setText(strarray[2]);
                }
            } else {
                tagsLayout.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Shows the loading popup centred over the add button, then posts a follow_user request. The
     * token is derived from the compact timestamp and the logged-in guid, and that same timestamp
     * is sent in the form.
     */
    private void followUser(String target_user_guid) {

        loadingDialog.showAtLocation(addButton,Gravity.CENTER,0,0);

        HashMap<String,String> data = new HashMap<>();
        data.put("actioncode","follow_user");
        data.put("user_guid",loginUser.getUser_guid());
        data.put("target_user_guid",target_user_guid);
        String timestamp = AppUtils.getCompactDateTime();
        data.put("timestamp",timestamp);
        data.put("token",SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(data,ApiConstants.USER_URL,followListener, followErrorListener);
    }

    Response.Listener<JSONObject> followListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject s) {
            ApiResponse response = new ApiResponse(s);
            if (response.isSuccess()) {
                try {
                    JSONArray array = response.getData();
                    JSONObject dataObject = array.getJSONObject(0);
                    // The server's friends_id becomes the key of the new local follow record.
                    String friendsId = dataObject.getString("friends_id");

                    // If the target already has a local record in list 2, its friends type is set
                    // to 2 and saved. The record is then re-read by its friends id to serve as the
                    // profile source.
                    FriendsInfo fansInfo = FriendsInfoManager.getInstance(activity).findByUserGuidFriendsUserGuidAndListType
                            (loginUser.getUser_guid(),userId,"2");
                    FriendsInfo focusInfo = new FriendsInfo();
                    FriendsInfo info;
                    if (fansInfo != null) {
                        fansInfo.setFriends_type("2");
                        FriendsInfoManager.getInstance(activity).update(fansInfo);

                        info = FriendsInfoManager.getInstance(activity).findByUserGuidAndFriendsId(
                                loginUser.getUser_guid(),fansInfo.getFriends_id());
                    } else {
                        // Otherwise the profile source is built from the screen fields. Its type
                        // is 2 when the status was 3 and 1 otherwise, which matches onCreate,
                        // where list 1 type 2 reads as mutual and type 1 as followed.
                        info = new FriendsInfo();
                        info.setNickname(nickname);
                        info.setLogo(logoUrl);
                        info.setFriends_user_guid(userId);
                        info.setFriends_city(city);
                        info.setFriends_sex(sex);
                        info.setFriends_age(age);
                        info.setFriends_height(height);
                        info.setFriends_weight(weight);
                        info.setFriends_type(friendsStatus.equals("3") ? "2" : "1");
                    }

                    // New list-1 record for the follow. Tags, level and scores take fixed defaults
                    // ("", "1", six zeros) rather than the profile shown on screen.
                    focusInfo.setFriends_id(Long.parseLong(friendsId));
                    focusInfo.setList_type("1");
                    focusInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    focusInfo.setUser_guid(loginUser.getUser_guid());
                    focusInfo.setNickname(info.getNickname());
                    focusInfo.setLogo(info.getLogo());
                    focusInfo.setFriends_user_guid(info.getFriends_user_guid());
                    focusInfo.setFriends_city(info.getFriends_city());
                    focusInfo.setFriends_sex(info.getFriends_sex());
                    focusInfo.setFriends_age(info.getFriends_age());
                    focusInfo.setFriends_height(info.getFriends_height());
                    focusInfo.setFriends_weight(info.getFriends_weight());
                    focusInfo.setFriends_tags("");
                    focusInfo.setFriends_level("1");
                    focusInfo.setFriends_attack("0,0,0,0,0,0");
                    focusInfo.setFriends_type(info.getFriends_type());
                    FriendsInfoManager.getInstance(activity).insert(focusInfo);
                    //通知更新我的关注列表
                    Intent intent1 = new Intent();
                    intent1.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intent1);

                    // Only statuses 0 and 3 change the text: 0 becomes followed and 3 becomes
                    // mutual. The button is disabled in every successful case.
                    if (friendsStatus.equals("0")) {
                        addButton.setText(R.string.textview_newsfriends_addfriends_focused_text);

                    } else if (friendsStatus.equals("3")) {
                        addButton.setText(R.string.textview_newsfriends_addfriends_hufenfocus_text);

                    }
                    addButton.setBackgroundColor(getResources().getColor(R.color.act_background_gray));
                    addButton.setFocusable(false);
                    addButton.setClickable(false);

                    //通知更新粉丝列表
                    Intent intent = new Intent();
                    intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(response.getErrorCode(),response.getErrorMessage());
            }

            // The popup is dismissed on any reply, whether success or error code. A JSON failure
            // inside the try block leaves the button enabled and sends no broadcasts.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    Response.ErrorListener followErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Network failures have no server error code, so an empty code is passed with the
            // transport message.
            showErrorMessage("",volleyError.getMessage());

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Signed the same way as followUser but with actioncode get_new_user_info; replies go to
     * infoListener or infoErrorListener.
     */
    private void fetchUserInfo() {
        HashMap<String,String> infoData = new HashMap<>();
        infoData.put("actioncode","get_new_user_info");
        infoData.put("user_guid",loginUser.getUser_guid());
        infoData.put("target_user_guid",userId);
        String infoTimestap = AppUtils.getCompactDateTime();
        infoData.put("timestamp",infoTimestap);
        infoData.put("token",SignUtil.signWithSalt(SignUtil.scrambleKey(infoTimestap),loginUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(infoData,ApiConstants.USER_URL,
                infoListener, infoErrorListener);
    }

    Response.Listener<JSONObject> infoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            ApiResponse apiResponse = new ApiResponse(response);

            //保存到数据库
            if (apiResponse.isSuccess()) {
            // Deletes any cached reply for this viewer, command and target before inserting, so
            // loadCachedInfo later reads the newest one. The whole raw reply is stored.
            if (BrowsingHistoryManager.getInstance(activity).existsByUserCommandAndId(
                    loginUser.getUser_guid(),"get_new_user_info",userId)) {
                BrowsingHistoryManager.getInstance(activity).deleteByUserCommandAndId(
                        loginUser.getUser_guid(),
                        "get_new_user_info",userId);
            }

            BrowsingHistoryInfo history = new BrowsingHistoryInfo();
            history.setLogin_user_guid(loginUser.getUser_guid());
            history.setFrom_command("get_new_user_info");
            history.setBrowsing_history_id(userId);
            history.setJson(response.toString());
            history.setAdd_timestamp(AppUtils.getCurrentDateTime());
            BrowsingHistoryManager.getInstance(activity).insertInfo(history);
            }

            // Walks data[0].user_attribute[0].sport[0]. A missing array throws before any field is
            // touched. A missing key later aborts part way: fields already assigned keep their new
            // values, and both the save and the redraw are skipped.
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray results = apiResponse.getData();
                    JSONObject user = results.getJSONObject(0);
                    JSONArray attributes = user.getJSONArray("user_attribute");
                    JSONObject attribute = attributes.getJSONObject(0);
                    JSONArray sports = attribute.getJSONArray("sport");
                    JSONObject sport = sports.getJSONObject(0);

                    nickname = user.getString("nickname");
                    logoUrl = user.getString("logo");
                    sex = user.getString("sex");
                    age = user.getString("age");
                    height = user.getString("height");
                    weight = user.getString("weight");
                    city = user.getString("city");
                    level = user.getString("level");
                    tags = user.getString("user_tags");
                    // Builds the scores in atk, def, in, out, pow, tec order, which the indexes in
                    // showAbility depend on.
                    attack = sport.getString("attr_atk") + "," +
                            sport.getString("attr_def") + "," +
                            sport.getString("attr_in") + "," +
                            sport.getString("attr_out") + "," +
                            sport.getString("attr_pow") + "," +
                            sport.getString("attr_tec");
                    // The server status replaces the one derived in onCreate, so the following
                    // populateViews redraws the buttons from it.
                    friendsStatus = user.getString("friends_status");
                    showReport = user.getString("show_user_report");
                    reportUrl = user.getString("user_report_url");

                    //保存好友信息
                    saveFriendInfo();
                    //显示页面数据
                    populateViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }
        }
    };

    /**
     * Network failures are ignored here; the screen keeps the intent and cached values, and no
     * message is shown.
     */
    Response.ErrorListener infoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };

    /**
     * Updates the local friends record for this target in the list given by the intent's
     * list_type, writing the fresh profile and the current time. Relationship status and friends
     * type are left as they were.
     */
    private void saveFriendInfo() {
        FriendsInfo friendsInfo = FriendsInfoManager.getInstance(activity).findByUserGuidFriendsUserGuidAndListType(loginUser.getUser_guid(),userId,listType);
        friendsInfo.setNickname(nickname);
        friendsInfo.setLogo(logoUrl);
        friendsInfo.setFriends_sex(sex);
        friendsInfo.setFriends_age(age);
        friendsInfo.setFriends_height(height);
        friendsInfo.setFriends_weight(weight);
        friendsInfo.setFriends_city(city);
        friendsInfo.setFriends_level(level);
        friendsInfo.setFriends_tags(tags);
        friendsInfo.setFriends_attack(attack);
        friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
        FriendsInfoManager.getInstance(activity).update(friendsInfo);
    }
}
