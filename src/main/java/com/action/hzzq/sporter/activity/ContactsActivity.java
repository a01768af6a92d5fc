/*
 * Shows a contacts screen with three tabs (focus, fans and teams) whose pages come from
 * ContactsAdapter inside a NoScrollViewPager. Clicking a tab calls selectTab, which moves the
 * pager and hides all three content layouts, and onClick then shows the chosen tab's layout.
 * currentTab records the chosen tab and also decides which search screen the right button opens.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.ContactsAdapter;
import com.action.hzzq.sporter.view.NoScrollViewPager;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftButton;
    private LinearLayout rightButton;

    private NoScrollViewPager viewPager;
    private LinearLayout focusContent;
    private LinearLayout fansContent;
    private LinearLayout teamsContent;

    private RelativeLayout focusTab;
    private RelativeLayout fansTab;
    private RelativeLayout teamsTab;

    private ContactsAdapter adapter;

    private Activity activity;

    /**
     * Tab index: 0 focus, 1 fans, 2 teams; it is also the pager page index, and it starts at 0 to
     * match the focus layout that initViews makes visible.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_contacts);
        activity = this;

        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_contacts_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_contacts_right);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_home_pager);

        focusContent = (LinearLayout) findViewById(R.id.linearLayout_contacts_focus);
        fansContent = (LinearLayout) findViewById(R.id.linearLayout_contacts_fans);
        teamsContent = (LinearLayout) findViewById(R.id.linearLayout_contacts_teams);

        focusTab = (RelativeLayout) findViewById(R.id.relativeLayout_contacts_focus);
        fansTab = (RelativeLayout) findViewById(R.id.relativeLayout_contacts_fans);
        teamsTab = (RelativeLayout) findViewById(R.id.relativeLayout_contacts_teams);

        // Starts in the same state selectTab(0) would leave, with only the focus layout visible.
        focusContent.setVisibility(View.VISIBLE);
        fansContent.setVisibility(View.GONE);
        teamsContent.setVisibility(View.GONE);

        adapter = new ContactsAdapter(getSupportFragmentManager(), activity);

        viewPager.setAdapter(adapter);
        // Passing false jumps to the page without a smooth-scroll animation, as selectTab also
        // does.
        viewPager.setCurrentItem(currentTab, false);
        viewPager.setNoScroll(true);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        focusTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);
        teamsTab.setOnClickListener(this);
    }

    /**
     * 点击按钮片段
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_contacts_left:
                activity.finish();
                break;
            case R.id.ib_contacts_right:
                openSearch();
                break;
            case R.id.relativeLayout_contacts_focus:
                // Clicking the tab already shown does nothing, so its layout is not hidden and
                // shown again.
                if(currentTab != 0) {
                    selectTab(0);
                    // Must come after selectTab, which first hides all three layouts.
                    focusContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.relativeLayout_contacts_fans:
                if(currentTab != 1) {
                    selectTab(1);
                    fansContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.relativeLayout_contacts_teams:
                if(currentTab != 2) {
                    selectTab(2);
                    teamsContent.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void openSearch() {

        // The focus and fans tabs both open SearchFriendsActivity; any other tab, here only teams,
        // opens SearchTeamsActivity.
        if(currentTab == 0 || currentTab == 1) {
            Intent intent = new Intent(activity, SearchFriendsActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(activity, SearchTeamsActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 选择Tab
     */
    private void selectTab(int index) {

        // Set first, so openSearch and later tab clicks see the new tab.
        currentTab = index;
        viewPager.setCurrentItem(index, false);

        focusContent.setVisibility(View.GONE);
        fansContent.setVisibility(View.GONE);
        teamsContent.setVisibility(View.GONE);
    }
}
