/*
 * Shows a head-to-head comparison between the logged-in user and one chosen competitor. onCreate
 * reads the competitor's details from Intent extras, and initViews then fills the header from
 * local data. If a cached response is stored under the key user guid plus compare id for command
 * "get_user_data_pk", initViews renders it at once, and it always sends a network request whose
 * success listener replaces that cache entry and renders again. Both render paths read a
 * two-element data array, match user_guid to decide which element is the logged-in user, and then
 * fill the avatars, names, sex icons, share text, PER bar chart and six-axis spider chart.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garnobex.androidcharts.entity.TitleValueEntity;
import cn.garnobex.androidcharts.view.PowerCompareChart;
import cn.garnobex.androidcharts.view.SpiderWebChart;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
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

/**
 * 对拼详细数据
 */
public class PowerCompareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Context for the managers, resources and intents; onCreate assigns it before initViews, which
     * depends on it.
     */
    private Activity activity;
    private PowerCompareChart powerCompareChart;
    private SpiderWebChart spiderWebChart;
    private LinearLayout leftButton;
    private SimpleDraweeView userImageView;
    private SimpleDraweeView competitorImageView;
    private ImageView competitorSexView;
    private ImageView userSexView;
    private TextView userNameView;
    private TextView competitorNameView;
    private TextView contentView;
    // 对拼者信息
    private String competitorLogo;
    /**
     * Name and sex come only from Intent extras and stay null when an extra is missing;
     * bindUserInfo handles a null sex but puts the name into the share text as it is.
     */
    private String competitorName;
    private String competitorSex;
    // 我的信息
    private LoginUserInfo loginUser;

    /**
     * Holds six comma-separated values in the order atk, def, in, out, pow, tec. The Intent value
     * is overwritten by each successful render before drawSpiderChart splits it.
     */
    private String competitorAttack;

    /**
     * Sent as "user_list" in the request and appended to the user guid to form the browsing
     * history id.
     */
    private String compareId;//已经选中对拼者Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_power_compare);
        activity = this;

        // The login record is used below without a null check, so a logged-in user must exist
        // before this screen opens.
        loginUser = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
        Intent it = this.getIntent();
        // When there is no Intent, every competitor field keeps its null default.
        if (it != null) {
            this.compareId = it.getStringExtra("compare_id");
            this.competitorName = it.getStringExtra("compare_name");
            this.competitorSex = it.getStringExtra("compare_sex");
            this.competitorAttack = it.getStringExtra("compare_attack");
            this.competitorLogo = it.getStringExtra("compare_logo");
        }
        // Must run after the extras are read, because it binds them and builds the request from
        // compareId.
        initViews();
    }


    /**
     * Looks up every view, hides both charts and the content text until data arrives, wires the
     * three click targets, shows the local info, shows any cached comparison, and then requests
     * fresh data.
     */
    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_powercompare_left);
        powerCompareChart = (PowerCompareChart) findViewById(R.id.chart_powercompare_view);
        userImageView = (SimpleDraweeView) findViewById(R.id.imageView_powercompare_userimage);
        competitorImageView = (SimpleDraweeView) findViewById(R.id.imageView_powercompare_competitionimage);
        userSexView = (ImageView) findViewById(R.id.imageView_powercompare_usersex);
        competitorSexView = (ImageView) findViewById(R.id.imageView_powercompare_competitionssex);
        userNameView = (TextView) findViewById(R.id.textView_powercompare_minename);
        competitorNameView = (TextView) findViewById(R.id.textView_powercompare_competitionname);
        contentView = (TextView) findViewById(R.id.textView_powercompare_content);
        spiderWebChart = (SpiderWebChart) findViewById(R.id.spiderwebchart_powercompare_chart);

        // These three views become visible only after a response parses successfully, so a failed
        // parse leaves only the header bound from local data.
        spiderWebChart.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        powerCompareChart.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        userImageView.setOnClickListener(this);
        competitorImageView.setOnClickListener(this);

        //显示本地数据
        bindUserInfo();

        //根据对拼者id查询曾经是否浏览过
        boolean hasLatest = BrowsingHistoryManager.getInstance(this.activity).existsByUserCommandAndId(
                this.loginUser.getUser_guid(), "get_user_data_pk",this.loginUser.getUser_guid()+this.compareId);
        //当曾经浏览过则拿浏览记录
        if (hasLatest) {
            // History id is the plain concatenation of user guid and compare id, with no
            // separator. For example, guid "u1" and compare id "42" give "u142", the same key the
            // success listener writes.
            BrowsingHistoryInfo history = BrowsingHistoryManager.getInstance(this.activity).getLatestByUserCommandAndId(
                    this.loginUser.getUser_guid(), "get_user_data_pk",this.loginUser.getUser_guid()+this.compareId);
            // Cached data shows right away; the later network response repaints the same views
            // with fresh values.
            showHistory(history);
        }
        //请求网络
        requestCompareData();
    }

    /**
     * Renders a stored raw response with the same steps as the success listener, so the screen has
     * content before the network answers.
     */
    private void showHistory(BrowsingHistoryInfo info) {
        JSONObject jsonObject = null;
        // An unparseable stored string returns early and leaves the view as bindUserInfo set it.
        try {
            jsonObject = new JSONObject(info.getJson());
        } catch (JSONException e) {
            // 记录无法解析时不显示
            return;
        }
        try {
            ApiResponse response = new ApiResponse(jsonObject);
            // A stored response is checked for success again before it is drawn.
            if (response.isSuccess()) {
                JSONArray arrayData = response.getData();

                // Needs at least two elements; a shorter array makes getJSONObject throw
                // JSONException, which the outer catch prints, and nothing more is drawn.
                JSONObject compareData = arrayData.getJSONObject(0);
                JSONObject compareData2 = arrayData.getJSONObject(1);

                // Reads only the first user_attribute entry and its first sport entry for each
                // person; the chart values come from there.
                JSONObject compareDataEx = arrayData.getJSONObject(0).getJSONArray("user_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);
                JSONObject compareDataEx2 = arrayData.getJSONObject(1).getJSONArray("user_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);

                LoginUserInfo userInfo = new LoginUserInfo();
                LoginUserInfo compareUserInfo = new LoginUserInfo();
                String userAttack = "";

                // Element 0 is the logged-in user when its user_guid matches; otherwise element 1
                // is treated as the user. For example, data [B, A] with login guid A takes the
                // else branch, so A's values go to the left side.
                if (compareData.getString("user_guid").equals(this.loginUser.getUser_guid())) {
                    userInfo.setNickname(compareData.getString("nickname"));
                    userInfo.setSex(compareData.getString("sex"));
                    userInfo.setLevel(compareData.getString("level"));
                    userInfo.setUser_guid(compareData.getString("user_guid"));
                    userInfo.setLogo(compareData.getString("logo"));
                    userInfo.setPer(compareData.getString("PER"));

                    compareUserInfo.setNickname(compareData2.getString("nickname"));
                    compareUserInfo.setSex(compareData2.getString("sex"));
                    compareUserInfo.setLevel(compareData2.getString("level"));
                    compareUserInfo.setUser_guid(compareData2.getString("user_guid"));
                    compareUserInfo.setLogo(compareData2.getString("logo"));
                    compareUserInfo.setPer(compareData2.getString("PER"));


                    // Order atk, def, in, out, pow, tec gives split indexes 0 to 5, which
                    // drawSpiderChart maps onto its axes.
                    this.competitorAttack = compareDataEx2.getString("attr_atk") + "," + compareDataEx2.getString("attr_def") + "," + compareDataEx2.getString("attr_in") + "," + compareDataEx2.getString("attr_out") + "," + compareDataEx2.getString("attr_pow") + "," + compareDataEx2.getString("attr_tec");
                    userAttack = compareDataEx.getString("attr_atk") + "," + compareDataEx.getString("attr_def") + "," + compareDataEx.getString("attr_in") + "," + compareDataEx.getString("attr_out") + "," + compareDataEx.getString("attr_pow") + "," + compareDataEx.getString("attr_tec");

                } else {
                    userInfo.setNickname(compareData2.getString("nickname"));
                    userInfo.setSex(compareData2.getString("sex"));
                    userInfo.setLevel(compareData2.getString("level"));
                    userInfo.setUser_guid(compareData2.getString("user_guid"));
                    userInfo.setLogo(compareData2.getString("logo"));
                    userInfo.setPer(compareData2.getString("PER"));

                    compareUserInfo.setNickname(compareData.getString("nickname"));
                    compareUserInfo.setSex(compareData.getString("sex"));
                    compareUserInfo.setLevel(compareData.getString("level"));
                    compareUserInfo.setUser_guid(compareData.getString("user_guid"));
                    compareUserInfo.setLogo(compareData.getString("logo"));
                    compareUserInfo.setPer(compareData.getString("PER"));

                    userAttack = compareDataEx2.getString("attr_atk") + "," + compareDataEx2.getString("attr_def") + "," + compareDataEx2.getString("attr_in") + "," + compareDataEx2.getString("attr_out") + "," + compareDataEx2.getString("attr_pow") + "," + compareDataEx2.getString("attr_tec");
                    this.competitorAttack = compareDataEx.getString("attr_atk") + "," + compareDataEx.getString("attr_def") + "," + compareDataEx.getString("attr_in") + "," + compareDataEx.getString("attr_out") + "," + compareDataEx.getString("attr_pow") + "," + compareDataEx.getString("attr_tec");
                }
                userImageView.setImageURI(Uri.parse(userInfo.getLogo()));

                competitorImageView.setImageURI(Uri.parse(compareUserInfo.getLogo()));

                userNameView.setText(userInfo.getNickname());

                competitorNameView.setText(compareUserInfo.getNickname());

                // Only "1" picks the man icon; any other value, such as "0" or "2", picks the
                // woman icon.
                if (userInfo.getSex().equals("1")) {
                    userSexView.setImageResource(R.drawable.personalpower_head_man);
                } else {
                    userSexView.setImageResource(R.drawable.personalpower_head_woman);
                }
                if (compareUserInfo.getSex().equals("1")) {
                    competitorSexView.setImageResource(R.drawable.personalpower_head_man);
                } else {
                    competitorSexView.setImageResource(R.drawable.personalpower_head_woman);
                }

                // Share text is the forward resource, the competitor's server nickname and the
                // backward resource, joined in that order.
                contentView.setText(getResources().getString(R.string.textview_pk_share_forward) + compareUserInfo.getNickname() + getResources().getString(R.string.textview_pk_share_backward));

                String myPer = userInfo.getPer();
                String competitorPer = compareUserInfo.getPer();
                contentView.setVisibility(View.VISIBLE);
                //  画图
                spiderWebChart.setVisibility(View.VISIBLE);
                //画图
                powerCompareChart.setMy_per(Integer.parseInt(myPer));
                // PER strings go through Integer.parseInt, so a value such as "85.5" throws
                // NumberFormatException, which the JSONException catch does not handle.
                powerCompareChart.setCompare_per(Integer.parseInt(competitorPer));
                // Redraw so the chart uses the new percentages.
                powerCompareChart.invalidate();
                powerCompareChart.setVisibility(View.VISIBLE);

                // Each split yields six strings when all six attributes are present, matching the
                // indexes 0 to 5 that drawSpiderChart reads.
                drawSpiderChart(userAttack.split(","), this.competitorAttack.split(","));
                spiderWebChart.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the header from the stored login record and the Intent extras only, before any server
     * data exists.
     */
    private void bindUserInfo() {
        userImageView.setImageURI(Uri.parse(loginUser.getLogo()));

        competitorImageView.setImageURI(Uri.parse(competitorLogo));

        userNameView.setText(loginUser.getNickname());

        competitorNameView.setText(competitorName);

        if (loginUser.getSex().equals("1")) {
            userSexView.setImageResource(R.drawable.personalpower_head_man);
        } else {
            userSexView.setImageResource(R.drawable.personalpower_head_woman);
        }
        // A missing sex extra falls back to the woman icon, the same as any value other than "1".
        if (competitorSex != null) {
            if (competitorSex.equals("1")) {
                competitorSexView.setImageResource(R.drawable.personalpower_head_man);
            } else {
                competitorSexView.setImageResource(R.drawable.personalpower_head_woman);
            }
        } else {
            competitorSexView.setImageResource(R.drawable.personalpower_head_woman);
        }

        // A null competitorName joins in as the text "null" through Java string concatenation.
        contentView.setText(getResources().getString(R.string.textview_pk_share_forward) + competitorName + getResources().getString(R.string.textview_pk_share_backward));
    }

    /**
     * Builds three series for the spider chart: a zero baseline, the user and the competitor. Each
     * value is divided by 10, so "75" plots as 7.5. Each series lists axes in the order title1,
     * title6, title5, title4, title3, title2, which read split indexes 0, 3, 4, 1, 2, 5, that is
     * atk, out, pow, def, in, tec.
     */
    private void drawSpiderChart(String[] userValues, String[] competitorValues) {

        //蛛网图
        List<TitleValueEntity> series0 = new ArrayList<TitleValueEntity>();
        // Baseline series is all zeros, with the same titles and order as the two data series.
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), Float.parseFloat("0")));
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), Float.parseFloat("0")));
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), Float.parseFloat("0")));
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), Float.parseFloat("0")));
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), Float.parseFloat("0")));
        series0.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), Float.parseFloat("0")));

        List<TitleValueEntity> series1 = new ArrayList<TitleValueEntity>();
        // A non-numeric or empty value makes Float.parseFloat throw NumberFormatException, and an
        // array shorter than six throws ArrayIndexOutOfBoundsException.
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), Float.parseFloat(userValues[0]) / 10));
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), Float.parseFloat(userValues[3]) / 10));
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), Float.parseFloat(userValues[4]) / 10));
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), Float.parseFloat(userValues[1]) / 10));
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), Float.parseFloat(userValues[2]) / 10));
        series1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), Float.parseFloat(userValues[5]) / 10));

        List<TitleValueEntity> series2 = new ArrayList<TitleValueEntity>();
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), Float.parseFloat(competitorValues[0]) / 10));
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), Float.parseFloat(competitorValues[3]) / 10));
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), Float.parseFloat(competitorValues[4]) / 10));
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), Float.parseFloat(competitorValues[1]) / 10));
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), Float.parseFloat(competitorValues[2]) / 10));
        series2.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), Float.parseFloat(competitorValues[5]) / 10));

        // List order is baseline, user, competitor.
        List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
        data.add(series0);
        data.add(series1);
        data.add(series2);

        spiderWebChart.setData(data);
        // Six matches the six entries in each series.
        spiderWebChart.setLatitudeNum(6);
        spiderWebChart.setLongtitudeNum(6);
        spiderWebChart.invalidate();
    }

    /**
     * Back button closes the screen; each avatar opens its own logo in the image viewer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_powercompare_left:
                this.finish();
                break;
            case R.id.imageView_powercompare_userimage:
                // The user's logo comes from the local login record, not from the server response.
                openImageDetail(loginUser.getLogo());
                break;
            case R.id.imageView_powercompare_competitionimage:
                // Uses the Intent logo even after a server response has shown a different logo in
                // this view.
                openImageDetail(competitorLogo);
                break;
        }
    }

    // 打开图片浏览
    private void openImageDetail(String imgUrl) {
        // The viewer receives a one-item list under "Forum_imgs" and starting position 0, the only
        // valid index.
        ArrayList<String> listImage = new ArrayList<String>();
        listImage.add(imgUrl);
        Intent imgIntent = new Intent(this.activity, ImageDetailActivity.class);
        imgIntent.putExtra("Forum_imgs", listImage);
        imgIntent.putExtra("list_position", 0);
        this.startActivity(imgIntent);
    }

    /**
     * Volley calls this on the main thread, so it can touch views directly. A successful response
     * first replaces the cached copy and then renders with the same steps as showHistory.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
            // Deletes any record under this key before inserting, so each success replaces the
            // previous record instead of adding another.
            if (BrowsingHistoryManager.getInstance(PowerCompareActivity.this.activity).existsByUserCommandAndId(
                    PowerCompareActivity.this.loginUser.getUser_guid(), "get_user_data_pk",PowerCompareActivity.this.loginUser.getUser_guid()+PowerCompareActivity.this.compareId)) {
                BrowsingHistoryManager.getInstance(PowerCompareActivity.this.activity).deleteByUserCommandAndId(
                        PowerCompareActivity.this.loginUser.getUser_guid(), "get_user_data_pk",PowerCompareActivity.this.loginUser.getUser_guid()+PowerCompareActivity.this.compareId);
            }
            BrowsingHistoryInfo browsingHistoryInfo = new BrowsingHistoryInfo();
            browsingHistoryInfo.setLogin_user_guid(PowerCompareActivity.this.loginUser.getUser_guid());
            browsingHistoryInfo.setFrom_command("get_user_data_pk");
            // Same key format as the lookup in initViews, so the next visit finds this record.
            browsingHistoryInfo.setBrowsing_history_id(PowerCompareActivity.this.loginUser.getUser_guid()+PowerCompareActivity.this.compareId);
            // Stores the whole raw response so showHistory can later parse it with the same
            // structure.
            browsingHistoryInfo.setJson(response.toString());
            browsingHistoryInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
            BrowsingHistoryManager.getInstance(PowerCompareActivity.this.activity).insertInfo(browsingHistoryInfo);
            }

            // Checked a second time so that a failed response skips rendering and shows the server
            // error instead.
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray arrayData = apiResponse.getData();

                    // Needs two elements; fewer throw JSONException, which is printed below, and
                    // nothing is redrawn.
                    JSONObject compareData = arrayData.getJSONObject(0);
                    JSONObject compareData2 = arrayData.getJSONObject(1);

                    // Only the first attribute entry and its first sport entry are read for each
                    // person.
                    JSONObject compareDataEx = arrayData.getJSONObject(0).getJSONArray("user_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);
                    JSONObject compareDataEx2 = arrayData.getJSONObject(1).getJSONArray("user_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);

                    LoginUserInfo userInfo = new LoginUserInfo();
                    LoginUserInfo compareUserInfo = new LoginUserInfo();
                    String userAttack = "";

                    // Matching user_guid decides which element is the logged-in user; if element 0
                    // does not match, element 1 is assumed to be the user.
                    if (compareData.getString("user_guid").equals(PowerCompareActivity.this.loginUser.getUser_guid())) {
                        userInfo.setNickname(compareData.getString("nickname"));
                        userInfo.setSex(compareData.getString("sex"));
                        userInfo.setLevel(compareData.getString("level"));
                        userInfo.setUser_guid(compareData.getString("user_guid"));
                        userInfo.setLogo(compareData.getString("logo"));
                        userInfo.setPer(compareData.getString("PER"));

                        compareUserInfo.setNickname(compareData2.getString("nickname"));
                        compareUserInfo.setSex(compareData2.getString("sex"));
                        compareUserInfo.setLevel(compareData2.getString("level"));
                        compareUserInfo.setUser_guid(compareData2.getString("user_guid"));
                        compareUserInfo.setLogo(compareData2.getString("logo"));
                        compareUserInfo.setPer(compareData2.getString("PER"));


                        // Writes the competitor's six values into the shared field in the order
                        // atk, def, in, out, pow, tec; drawSpiderChart reads them by index.
                        PowerCompareActivity.this.competitorAttack = compareDataEx2.getString("attr_atk") + "," + compareDataEx2.getString("attr_def") + "," + compareDataEx2.getString("attr_in") + "," + compareDataEx2.getString("attr_out") + "," + compareDataEx2.getString("attr_pow") + "," + compareDataEx2.getString("attr_tec");
                        userAttack = compareDataEx.getString("attr_atk") + "," + compareDataEx.getString("attr_def") + "," + compareDataEx.getString("attr_in") + "," + compareDataEx.getString("attr_out") + "," + compareDataEx.getString("attr_pow") + "," + compareDataEx.getString("attr_tec");

                    } else {
                        userInfo.setNickname(compareData2.getString("nickname"));
                        userInfo.setSex(compareData2.getString("sex"));
                        userInfo.setLevel(compareData2.getString("level"));
                        userInfo.setUser_guid(compareData2.getString("user_guid"));
                        userInfo.setLogo(compareData2.getString("logo"));
                        userInfo.setPer(compareData2.getString("PER"));

                        compareUserInfo.setNickname(compareData.getString("nickname"));
                        compareUserInfo.setSex(compareData.getString("sex"));
                        compareUserInfo.setLevel(compareData.getString("level"));
                        compareUserInfo.setUser_guid(compareData.getString("user_guid"));
                        compareUserInfo.setLogo(compareData.getString("logo"));
                        compareUserInfo.setPer(compareData.getString("PER"));

                        userAttack = compareDataEx2.getString("attr_atk") + "," + compareDataEx2.getString("attr_def") + "," + compareDataEx2.getString("attr_in") + "," + compareDataEx2.getString("attr_out") + "," + compareDataEx2.getString("attr_pow") + "," + compareDataEx2.getString("attr_tec");
                        PowerCompareActivity.this.competitorAttack = compareDataEx.getString("attr_atk") + "," + compareDataEx.getString("attr_def") + "," + compareDataEx.getString("attr_in") + "," + compareDataEx.getString("attr_out") + "," + compareDataEx.getString("attr_pow") + "," + compareDataEx.getString("attr_tec");
                    }

                    PowerCompareActivity.this.userImageView.setImageURI(Uri.parse(userInfo.getLogo()));

                    PowerCompareActivity.this.competitorImageView.setImageURI(Uri.parse(compareUserInfo.getLogo()));

                    PowerCompareActivity.this.userNameView.setText(userInfo.getNickname());

                    PowerCompareActivity.this.competitorNameView.setText(compareUserInfo.getNickname());

                    // Only "1" picks the man icon; every other value picks the woman icon.
                    if (userInfo.getSex().equals("1")) {
                        PowerCompareActivity.this.userSexView.setImageResource(R.drawable.personalpower_head_man);
                    } else {
                        PowerCompareActivity.this.userSexView.setImageResource(R.drawable.personalpower_head_woman);
                    }
                    if (compareUserInfo.getSex().equals("1")) {
                        PowerCompareActivity.this.competitorSexView.setImageResource(R.drawable.personalpower_head_man);
                    } else {
                        PowerCompareActivity.this.competitorSexView.setImageResource(R.drawable.personalpower_head_woman);
                    }

                    // Share text now uses the server nickname in place of the Intent name bound
                    // earlier.
                    PowerCompareActivity.this.contentView.setText(getResources().getString(R.string.textview_pk_share_forward) + compareUserInfo.getNickname() + getResources().getString(R.string.textview_pk_share_backward));

                    String myPer = userInfo.getPer();
                    String competitorPer = compareUserInfo.getPer();
                    PowerCompareActivity.this.contentView.setVisibility(View.VISIBLE);
                    //  画图
                    PowerCompareActivity.this.powerCompareChart.setMy_per(Integer.parseInt(myPer));
                    // Integer.parseInt accepts whole numbers only; other text throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    PowerCompareActivity.this.powerCompareChart.setCompare_per(Integer.parseInt(competitorPer));
                    PowerCompareActivity.this.powerCompareChart.invalidate();
                    PowerCompareActivity.this.powerCompareChart.setVisibility(View.VISIBLE);

                    // Redraws the spider chart with both attribute sets.
                    PowerCompareActivity.this.drawSpiderChart(userAttack.split(","), PowerCompareActivity.this.competitorAttack.split(","));
                    PowerCompareActivity.this.spiderWebChart.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shows the server's own error code and message when the response reports failure.
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * Network or parse failures show an empty error code and Volley's message, which can be null.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Posts a signed request for the comparison between the logged-in user and compareId; the two
     * listeners above handle the reply.
     */
    private void requestCompareData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "get_user_data_pk");
        params.put("user_guid", this.loginUser.getUser_guid());
        params.put("user_list", this.compareId);
        // The same timestamp string is sent as a parameter and used to derive the token, together
        // with the user guid.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), this.loginUser.getUser_guid()));
        // Posts to the user endpoint and hands the reply to the two listener fields;
        // RequestManager is obtained with this activity.
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.USER_URL,
                this.successListener, this.errorListener);
    }
}
