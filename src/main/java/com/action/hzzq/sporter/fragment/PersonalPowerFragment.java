/*
 * Shows the logged-in user's skill profile: a six-axis spider web chart, up to three tag labels,
 * and an image that opens the user's report page in WebActivity. onCreateView builds the views
 * with the tag slots hidden. onActivityCreated then reads the latest login once and fills the tags
 * and chart from its comma-separated fields. Page start and end are reported to Baidu statistics
 * on resume and pause.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garnobex.androidcharts.entity.TitleValueEntity;
import cn.garnobex.androidcharts.view.SpiderWebChart;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class PersonalPowerFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private SpiderWebChart spiderWebChart;
    private ImageView reportImage;

    private LinearLayout tagsLayout;
    private LinearLayout tagLayout01;
    private LinearLayout tagLayout02;
    private LinearLayout tagLayout03;
    private TextView tagText01;
    private TextView tagText02;
    private TextView tagText03;

    private LoginUserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * Inflates against the container without attaching to it. All three tag slots stay hidden
     * until showTags decides which to show, and only the report image gets this fragment as its
     * click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fra_personal_power, container, false);

        reportImage = (ImageView) rootView.findViewById(R.id.imageView_personal_report);
        spiderWebChart = (SpiderWebChart) rootView.findViewById(R.id.spiderwebchart_personal_user);
        tagsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_personal_label);
        tagLayout01 = (LinearLayout) rootView.findViewById(R.id.linearLayout_personal_label01);
        tagLayout02 = (LinearLayout) rootView.findViewById(R.id.linearLayout_personal_label02);
        tagLayout03 = (LinearLayout) rootView.findViewById(R.id.linearLayout_personal_label03);
        tagText02 = (TextView) rootView.findViewById(R.id.textView_personal_label02);
        tagText01 = (TextView) rootView.findViewById(R.id.textView_personal_label01);
        tagText03 = (TextView) rootView.findViewById(R.id.textView_personal_label03);

        tagLayout01.setVisibility(View.INVISIBLE);
        tagLayout02.setVisibility(View.INVISIBLE);
        tagLayout03.setVisibility(View.INVISIBLE);

        reportImage.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The login record is read once here; openReport reads it again at click time.
        userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        showTags(userInfo.getUser_tags());

        // Catches a user_attack value with fewer than six fields or a non-numeric field. All
        // parsing happens before setData, so the chart is left without partial data.
        try {
            setupSpiderChart(userInfo.getUser_attack().split(","));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // attribute data is incomplete; leave the chart empty
        }
    }

    /**
     * Maps six comma-separated scores onto chart axes in a fixed reorder: fields 0, 3, 4, 1, 2, 5
     * go to axis titles 1, 6, 5, 4, 3, 2. Each score is divided by 10, so "85" becomes 8.5. Fields
     * past the sixth are ignored.
     */
    private void setupSpiderChart(String[] userAttr) {
        float title1 = Float.parseFloat(userAttr[0]);
        float title2 = Float.parseFloat(userAttr[3]);
        float title3 = Float.parseFloat(userAttr[4]);
        float title4 = Float.parseFloat(userAttr[1]);
        float title5 = Float.parseFloat(userAttr[2]);
        float title6 = Float.parseFloat(userAttr[5]);

        TitleValueEntity average1 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), title1 / 10);
        TitleValueEntity average2 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), title2 / 10);
        TitleValueEntity average3 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), title3 / 10);
        TitleValueEntity average4 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), title4 / 10);
        TitleValueEntity average5 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), title5 / 10);
        TitleValueEntity average6 = new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), title6 / 10);

        List<TitleValueEntity> entries1 = new ArrayList<>();
        entries1.add(average1);
        entries1.add(average2);
        entries1.add(average3);
        entries1.add(average4);
        entries1.add(average5);
        entries1.add(average6);

        List<List<TitleValueEntity>> totalEntries = new ArrayList<>();
        totalEntries.add(entries1);

        spiderWebChart.setData(totalEntries);

        // Six grid rings and six spokes, matching the six entries.
        spiderWebChart.setLatitudeNum(6);
        spiderWebChart.setLongtitudeNum(6);
    }

    /**
     * Splits the tag string on commas and fills the fixed slots with the first three tags,
     * ignoring the rest; for example, "a,b,c,d" shows a, b and c. An empty string hides the whole
     * tag area. A string of only commas, such as ",,", splits to zero elements because
     * String.split drops trailing empty strings, so the area shows with all slots hidden. Any
     * exception, including one from a null string, is swallowed and the slots stay as onCreateView
     * left them.
     */
    private void showTags(String s) {
        try {
            String[] tags = s.split(",");
            if (!s.isEmpty()) {
                tagsLayout.setVisibility(View.VISIBLE);
                if (tags.length == 0) {
                    tagLayout01.setVisibility(View.INVISIBLE);
                    tagLayout02.setVisibility(View.INVISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                } else if (tags.length == 1) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.INVISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                    tagText01.setText(tags[0]);
                } else if (tags.length == 2) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.VISIBLE);
                    tagLayout03.setVisibility(View.INVISIBLE);
                    tagText01.setText(tags[0]);
                    tagText02.setText(tags[1]);
                } else if (tags.length >= 3) {
                    tagLayout01.setVisibility(View.VISIBLE);
                    tagLayout02.setVisibility(View.VISIBLE);
                    tagLayout03.setVisibility(View.VISIBLE);
                    tagText01.setText(tags[0]);
                    tagText02.setText(tags[1]);
                    tagText03.setText(tags[2]);
                }
            } else {
                tagsLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_personal_report:
                openReport();
                break;
        }
    }

    /**
     * Reads the report URL from the latest login at click time and uses a fixed page title.
     */
    private void openReport() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", "个人报告");
        intent.putExtra("url", LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_report_url());
        startActivity(intent);
    }

    /**
     * Each onPageStart here is paired with onPageEnd in onPause under the same class-name key.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(activity, PersonalPowerFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, PersonalPowerFragment.class.getName());
    }
}
