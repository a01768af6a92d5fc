/*
 * Shows one activity, identified by the "activity_id" extra, as a collapsing header over four
 * tabbed pager pages, plus a member page held in a separate container. onCreate registers a local
 * broadcast receiver, builds the views, and then either renders the browsing-history JSON cached
 * for this user and activity and refreshes it from the server, or requests the details outright.
 * Each detail response is parsed into string fields that are copied into one shared Bundle. The
 * first render uses that Bundle to build the fragments; a refresh broadcasts it to the fragments
 * instead. Header text colour follows a pixel sampled from the background image and the app bar's
 * collapse offset, and fragments talk to this activity only through local broadcasts in both
 * directions.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.ActionDetailsPagerAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.fragment.ActionPagerDataFragment;
import com.action.hzzq.sporter.fragment.ActionPagerHotFragment;
import com.action.hzzq.sporter.fragment.ActionPagerMemberFragment;
import com.action.hzzq.sporter.fragment.ActionPagerMessageFragment;
import com.action.hzzq.sporter.fragment.BaseFragment;
import com.action.hzzq.sporter.fragment.NewActionPagerAgendaFragment;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.action.hzzq.sporter.view.NoScrollViewPager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click listener for every clickable view, and onClick dispatches on
 * the view id.
 */
public class ActionDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so that anonymous listeners, the handler and the worker thread can use
     * it as a Context, since inside those classes this refers to the inner object.
     */
    private Activity activity;
    /**
     * Carries in-process broadcasts both ways: the receiver is registered in onCreate and
     * unregistered in onDestroy, and the same instance sends the hot-refresh, agenda-click and
     * fragment-update intents.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Built in initLoadingPopup; when shown, it is centred on the window that the toolbar belongs
     * to.
     */
    private LoadingPopupWindow loadingPopup;

    /**
     * Read in onCreate and read again before each detail request; its user guid keys the
     * browsing-history cache and decides isLeader.
     */
    private LoginUserInfo loginUser;

    private Toolbar toolbar;
    private TextView titleView, focusCountView, addressView;
    private ImageView focusIcon, cursorView, backView, backgroundView, logoView;
    private SimpleDraweeView loadingView;
    private TextView matchMessageView, matchScheduleView, matchDataView, matchHotView;
    private LinearLayout backLayout, errorLayout;
    /**
     * currentPage is the last selected pager index from 0 to 3 and sets where the cursor animation
     * starts; tabWidth is a quarter of the screen width in pixels, computed in initViews.
     */
    private int currentPage = 0, tabWidth = 0;
    /**
     * Replaced in onPageSelected whenever the selected page differs from currentPage; fill-after
     * keeps the cursor drawn at the translated x once the animation ends.
     */
    Animation cursorAnimation = null;
    /**
     * Hosts the four tab pages; tab clicks and initialPage drive setCurrentItem, and page
     * selection moves the cursor and recolours the tabs.
     */
    private NoScrollViewPager viewPager;
    private ActionDetailsPagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;

    /**
     * Agenda navigation bar, visible only while the pager rests on page 1. Its three controls
     * forward clicks as broadcasts, and the centre text is set by a broadcast.
     */
    private LinearLayout agendaLayout, agendaLastLayout, agendaNextLayout;
    private TextView agendaCenterView;

    /**
     * nestedScrollLayout is the container the member fragment is added to; it is swapped with
     * viewPager whenever the member page is shown or hidden.
     */
    private RelativeLayout loadingLayout, nestedScrollLayout;
    /**
     * True while nestedScrollLayout is shown in place of the pager. The member-page broadcast sets
     * it; any tab click or the back key clears it.
     */
    private boolean memberPageShown = false;

    /**
     * Mirrors whether the app bar is fully expanded (offset 0). Only a change of this flag sends a
     * broadcast, so listeners get one intent per transition, not one per scroll frame.
     */
    private boolean hotRefreshEnabled = false;

    /**
     * List handed to pagerAdapter. The detail handlers append message, agenda, data and hot in
     * that order, which matches tab indices 0 to 3, and then call notifyDataSetChanged.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * Ordered the same as the pager positions, so matchTabViews.get(position) is the tab for the
     * selected page.
     */
    private ArrayList<TextView> matchTabViews;
    private ActionPagerMessageFragment messageFragment;
    private NewActionPagerAgendaFragment agendaFragment;
    private ActionPagerDataFragment dataFragment;
    private ActionPagerHotFragment hotFragment;
    private ActionPagerMemberFragment memberFragment;

    /**
     * Used only to add the member fragment into nestedScrollLayout; the pager fragments go through
     * pagerAdapter instead.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * These string fields mirror keys of the first object in the detail response's data array.
     * Each is read with getString, so a missing key throws JSONException and skips the rest of
     * that render.
     */
    private String activityId, matchType, creatorGuid, creatorNickName, creatorLogo;
    private String activityName, sportName, activityLogo, activityNeedCheck, activityContent;
    private String isMember, isFav, isModify, favNum, activityType, isOfficial;
    private String activityNeedProof, needIdCard, needInsurance, needStudentId, needOther;
    private String activityStartTime, activityDeadline, activityEndTime;
    private String activityCity, activityAddress, activityMaxNum, minAge, maxAge;
    private String activityStatus, statisticsUrl, certificateShow, certificateTitle, certificateLink;
    /**
     * True when the activity's creator_guid equals the logged-in user's guid; passed to the
     * fragments as "is_leader".
     */
    private boolean isLeader;

    /**
     * One Bundle is set as the arguments of all five fragments and is also copied into the refresh
     * broadcast. The favourite toggle rewrites its "is_fav" entry, so it always holds the latest
     * parsed values.
     */
    private Bundle fragmentArgs = new Bundle();

    /**
     * Becomes true after the member fragment has been added once; later renders find it true and
     * skip the add transaction.
     */
    private Boolean fragmentsLock = false;

    /**
     * Pager index selected once the pages exist. It comes from the "pager_arg" extra and defaults
     * to 2, the data tab.
     */
    private int initialPage = 2;

    /**
     * Sent as the "initialize" extra of the refresh broadcast. It is true only when cached data
     * was rendered first, and the update broadcasts reset it to false before refreshing.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_action_details);

        this.activity = this;

        // Must be set before loadActivityData, which reads its guid to find the cache entry.
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        Intent intent = getIntent();
        if (intent != null) {
            // Without an "activity_id" extra, activityId stays null and is sent as-is in the
            // request parameters and the cache lookup.
            activityId = intent.getStringExtra("activity_id");
            initialPage = intent.getIntExtra("pager_arg", 2);
        }

        // Five actions reach actionReceiver: opening the member page, two kinds of refresh,
        // dissolving the activity, and setting the agenda centre text.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.JUMP_FRAGMENT_MEMBER_FRAGMENT");
        filter.addAction("com.action.hzzq.UPDATE_ACTION_DETAILS");
        filter.addAction("com.action.hzzq.DISSOLUTION_ACTION");
        filter.addAction("com.action.hzzq.UPDATE_FRAGMENT");
        filter.addAction("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(actionReceiver, filter);

        // Only inflates and wraps the popup view; nothing is shown yet.
        initLoadingPopup();

        initViews();
        loadActivityData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four tabs share the screen width. On a 1080 px wide screen tabWidth is 270, so the
        // cursor for page 2 ends at x = 540.
        tabWidth = dm.widthPixels / 4;

        toolbar = (Toolbar) findViewById(R.id.toolbar_actiondetails_left);
        // Clicks on the toolbar, like clicks on backLayout, finish the activity.
        toolbar.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.textView_actiondetails_title);
        focusCountView = (TextView) findViewById(R.id.textView_actiondetails_focus);
        addressView = (TextView) findViewById(R.id.textView_actiondetails_address);

        focusIcon = (ImageView) findViewById(R.id.imageView_actiondetails_focus);
        focusIcon.setOnClickListener(this);

        cursorView = (ImageView) findViewById(R.id.imageView_actiondetails_cursor);
        backView = (ImageView) findViewById(R.id.imageView_actiondetails_back);
        backgroundView = (ImageView) findViewById(R.id.imageView_actiondetails_background);
        backgroundView.setOnClickListener(this);
        loadingView = (SimpleDraweeView) findViewById(R.id.imageView_actiondetails_loading);
        logoView = (ImageView) findViewById(R.id.imageView_actiondetails_logo);
        logoView.setOnClickListener(this);
        matchMessageView = (TextView) findViewById(R.id.textView_actiondetails_match_message);
        matchMessageView.setOnClickListener(this);
        matchScheduleView = (TextView) findViewById(R.id.textView_actiondetails_match_schedule);
        matchScheduleView.setOnClickListener(this);
        matchDataView = (TextView) findViewById(R.id.textView_actiondetails_match_data);
        matchDataView.setOnClickListener(this);
        matchHotView = (TextView) findViewById(R.id.textView_actiondetails_match_hot);
        matchHotView.setOnClickListener(this);

        errorLayout = (LinearLayout) findViewById(R.id.linearLayout_actdet_layout);
        backLayout = (LinearLayout) findViewById(R.id.linearLayout_actiondetails_back);
        // Kept hidden until a detail response carries error code 100003, which swaps the app bar
        // for this layout.
        errorLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);

        // Tab order must match the pager page order that the detail handlers use when filling
        // fragments.
        matchTabViews = new ArrayList<TextView>();
        matchTabViews.add(matchMessageView);
        matchTabViews.add(matchScheduleView);
        matchTabViews.add(matchDataView);
        matchTabViews.add(matchHotView);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_actiondetails);
        pagerAdapter = new ActionDetailsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all four pages alive, so switching tabs does not destroy and recreate
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        // The agenda bar is hidden as soon as a drag moves any page, and shown again only when
        // page 1 rests with zero offset.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset > 0f) {agendaLayout.setVisibility(View.GONE);}
                if (position == 1 && positionOffset == 0f) {agendaLayout.setVisibility(View.VISIBLE);}
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the agenda bar on every selection; onPageScrolled shows it again once the
                // pager settles on page 1.
                agendaLayout.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        if (currentPage == 1) {
                            cursorAnimation = new TranslateAnimation(tabWidth, 0, 0, 0);
                        }
                        if (currentPage == 2) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 2, 0, 0, 0);
                        }
                        if (currentPage == 3) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 3, 0, 0, 0);
                        }
                        break;
                    case 1:
                        if (currentPage == 0) {
                            cursorAnimation = new TranslateAnimation(0, tabWidth, 0, 0);
                        }
                        if (currentPage == 2) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 2, tabWidth, 0, 0);
                        }
                        if (currentPage == 3) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 3, tabWidth, 0, 0);
                        }
                        break;
                    case 2:
                        if (currentPage == 0) {
                            cursorAnimation = new TranslateAnimation(0, tabWidth * 2, 0, 0);
                        }
                        if (currentPage == 1) {
                            cursorAnimation = new TranslateAnimation(tabWidth, tabWidth * 2, 0, 0);
                        }
                        if (currentPage == 3) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 3, tabWidth * 2, 0, 0);
                        }
                        break;
                    case 3:
                        if (currentPage == 0) {
                            cursorAnimation = new TranslateAnimation(0, tabWidth * 3, 0, 0);
                        }
                        if (currentPage == 1) {
                            cursorAnimation = new TranslateAnimation(tabWidth, tabWidth * 3, 0, 0);
                        }
                        if (currentPage == 2) {
                            cursorAnimation = new TranslateAnimation(tabWidth * 2, tabWidth * 3, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
                // Resets every tab to gray first, so only the selected tab ends up highlighted.
                for (TextView view : matchTabViews) {
                    view.setTextColor(getResources().getColor(R.color.text_gray));
                }
                matchTabViews.get(position).setTextColor(getResources().getColor(R.color.act_text_colors));
                // Updated before the animation starts so that the next selection measures its
                // start x from this page.
                currentPage = position;
                // A TranslateAnimation does not move the view's layout position, so fill-after is
                // what keeps the cursor under the new tab once the 300 ms run ends.
                cursorAnimation.setFillAfter(true);
                cursorAnimation.setDuration(300);
                cursorView.startAnimation(cursorAnimation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nestedScrollLayout = (RelativeLayout) findViewById(R.id.nestedScrollView_actiondetails);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_actiondetails_loading);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout_actiondetails);
        // The offset i is 0 when the bar is fully expanded and reaches minus the total scroll
        // range when fully collapsed. It drives both the hot-refresh broadcast and the header text
        // colour.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // 可见
                if (!hotRefreshEnabled && i == 0) {
                    hotRefreshEnabled = true;
                    Intent intent = new Intent("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE");
                    intent.putExtra("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE", hotRefreshEnabled);
                    broadcastManager.sendBroadcast(intent);
                }
                // 不可见
                if (hotRefreshEnabled && i != 0) {
                    hotRefreshEnabled = false;
                    Intent intent = new Intent("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE");
                    intent.putExtra("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE", hotRefreshEnabled);
                    broadcastManager.sendBroadcast(intent);
                }
                // Fully expanded sends message 0, which re-checks the background colour; fully
                // collapsed sends message 2 for white; any offset in between blends gray toward
                // white, but only after a light background has set darkBackground.
                if (i == 0) {
                    colorHandler.sendEmptyMessage(0);
                } else if(Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    colorHandler.sendEmptyMessage(2);
                } else {
                    if (darkBackground) {
                        // The blend ratio is the collapsed fraction. With a total scroll range of
                        // 400 and i = -100, mRatio is 0.25 and every channel becomes (int)(255 *
                        // 0.25) = 63, a dark gray that turns into white as the bar collapses.
                        float mRatio = Math.abs(i) == 0 ? 0 : (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                        backView.setColorFilter(Color.rgb((int) (255f*mRatio), (int) (255f*mRatio), (int) (255f*mRatio)),
                                PorterDuff.Mode.SRC_ATOP);
                        addressView.setTextColor(Color.rgb((int)(255f*mRatio), (int)(255f*mRatio), (int)(255f*mRatio)));
                        focusCountView.setTextColor(Color.rgb((int)(255f*mRatio), (int)(255f*mRatio), (int)(255f*mRatio)));
                        titleView.setTextColor(Color.rgb((int)(255f*mRatio), (int)(255f*mRatio), (int)(255f*mRatio)));
                    }
                }
            }
        });

        // Agenda controls belong to this activity's layout, not the agenda fragment, so their
        // clicks reach the fragment side only through the broadcasts sent in onClick.
        agendaLayout = (LinearLayout) findViewById(R.id.linearLayout_actiondetails_agenda);
        agendaLastLayout = (LinearLayout) findViewById(R.id.linearLayout_pager_agenda_last);
        agendaCenterView = (TextView) findViewById(R.id.textView_pager_agenda_center);
        agendaNextLayout = (LinearLayout) findViewById(R.id.linearLayout_pager_agenda_next);
        agendaLastLayout.setOnClickListener(this);
        agendaCenterView.setOnClickListener(this);
        agendaNextLayout.setOnClickListener(this);
    }

    /**
     * The cache is keyed by user guid, the command "activity_detail" and activityId. A hit renders
     * the stored JSON at once and then refreshes through refreshActivityDetail, whose listener
     * updates the existing fragments by broadcast. A miss goes through requestActivityDetail,
     * whose listener builds the fragments.
     */
    private void loadActivityData() {
        if (BrowsingHistoryManager.getInstance(activity).existsByUserCommandAndId
                (loginUser.getUser_guid(), "activity_detail", activityId)) {
            showCachedActivity(
                    BrowsingHistoryManager.getInstance(activity).getLatestByUserCommandAndId(loginUser.getUser_guid(),
                    "activity_detail", activityId)
            );
            // Marks that a cached render happened, so the refresh broadcast reports "initialize"
            // as true.
            initialized = true;
            refreshActivityDetail();
        } else {
            initialized = false;
            requestActivityDetail();
        }
    }

    /**
     * Renders a stored response the same way detailResponseListener renders a live one. If the
     * stored text is not valid JSON, the outer catch drops it and nothing is shown until the
     * refresh arrives.
     */
    private void showCachedActivity(BrowsingHistoryInfo cachedData) {
        try {
            JSONObject resultObj = new JSONObject(cachedData.getJson());
            ApiResponse response = new ApiResponse(resultObj);

            if (response.isSuccess()) {
                try {
                    // Only the first element of the data array is read; an empty array throws
                    // JSONException and the render stops here.
                    JSONObject dataObj = response.getData().getJSONObject(0);
                    activityId = dataObj.getString("activity_id");
                    matchType = dataObj.getString("match_type");
                    creatorGuid = dataObj.getString("creator_guid");
                    creatorNickName = dataObj.getString("creator_nick_name");
                    creatorLogo = dataObj.getString("creator_logo");
                    activityName = dataObj.getString("activity_name");
                    sportName = dataObj.getString("sport_name");
                    activityLogo = dataObj.getString("activity_logo");
                    activityNeedCheck = dataObj.getString("activity_is_need2check");
                    activityContent = dataObj.getString("activity_content");
                    activityType = dataObj.getString("activity_type");
                    isMember = dataObj.getString("is_member");
                    isFav = dataObj.getString("is_fav");
                    isModify = dataObj.getString("is_modify");
                    favNum = dataObj.getString("fav_num");
                    isOfficial = dataObj.getString("is_offical");
                    statisticsUrl = dataObj.getString("statistics_url");
                    activityNeedProof = dataObj.getString("activity_need_proof");
                    needIdCard = dataObj.getString("need_idcard");
                    needInsurance = dataObj.getString("need_insurance");
                    needStudentId = dataObj.getString("need_studentid");
                    needOther = dataObj.getString("need_other");
                    activityStartTime = dataObj.getString("activity_start_time");
                    activityDeadline = dataObj.getString("activity_deadline");
                    activityEndTime = dataObj.getString("activity_end_time");
                    activityCity = dataObj.getString("activity_city");
                    activityAddress = dataObj.getString("activity_address");
                    activityMaxNum = dataObj.getString("activity_max_num");
                    minAge = dataObj.getString("min_age");
                    maxAge = dataObj.getString("max_age");
                    activityStatus = dataObj.getString("activity_status");
                    certificateShow = dataObj.getString("certificate_show");
                    certificateTitle = dataObj.getString("certificate_title");
                    certificateLink = dataObj.getString("certificate_link");

                    // Compares against the cached login, so a cache entry written for one user is
                    // judged with the current user's guid.
                    isLeader = creatorGuid.equals(loginUser.getUser_guid());

                    titleView.setText(activityName);
                    // The count is shown as received, followed by the suffix, e.g. "12" becomes
                    // "12人关注".
                    focusCountView.setText(favNum + "人关注");
                    addressView.setText(activityAddress);

                    // Only the exact string "1" counts as followed; any other value, including
                    // null, shows the follow icon.
                    if ("1".equals(isFav)) {
                        focusIcon.setImageResource(R.drawable.bg_competition_cancel_selector);
                    } else {
                        focusIcon.setImageResource(R.drawable.bg_competition_follow_selector);
                    }

                    // Glide decodes the creator logo as a bitmap, centre-crops it, and setResource
                    // wraps it in a circular RoundedBitmapDrawable; the launcher icon stands in
                    // while loading and on error.
                    Glide.with(this).load(Uri.parse(creatorLogo)).asBitmap()
                            .placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .centerCrop()
                            .into(new BitmapImageViewTarget(logoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable drawable
                                            = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                    drawable.setCircular(true);
                                    logoView.setImageDrawable(drawable);
                                }
                            });
                    // Loads the activity logo as the header background, with bg_default as
                    // placeholder and error image.
                    Glide.with(this).load(Uri.parse(activityLogo)).asBitmap()
                            .placeholder(R.drawable.bg_default).error(R.drawable.bg_default)
                            .centerCrop().into(backgroundView);

                    // Message 0 is posted after 1000 ms; the handler then fetches the logo bitmap
                    // itself on a worker thread to pick the header text colour.
                    colorHandler.sendEmptyMessageDelayed(0, 1000l);

                    // The Bundle is filled before setArguments below, so each fragment sees the
                    // parsed values when it is created.
                    fragmentArgs.putString("activity_status", activityStatus);
                    fragmentArgs.putBoolean("is_leader", isLeader);
                    fragmentArgs.putString("activity_id", activityId);
                    fragmentArgs.putString("match_type", matchType);
                    fragmentArgs.putString("creator_guid", creatorGuid);
                    fragmentArgs.putString("creator_nick_name", creatorNickName);
                    fragmentArgs.putString("creator_logo", creatorLogo);
                    fragmentArgs.putString("activity_name", activityName);
                    fragmentArgs.putString("sport_name", sportName);
                    fragmentArgs.putString("activity_logo", activityLogo);
                    fragmentArgs.putString("activity_is_need2check", activityNeedCheck);
                    fragmentArgs.putString("activity_content", activityContent);
                    fragmentArgs.putString("is_member", isMember);
                    fragmentArgs.putString("is_fav", isFav);
                    fragmentArgs.putString("is_modify", isModify);
                    fragmentArgs.putString("fav_num", favNum);
                    fragmentArgs.putString("activity_type", activityType);
                    fragmentArgs.putString("is_offical", isOfficial);
                    fragmentArgs.putString("statistics_url", statisticsUrl);
                    fragmentArgs.putString("activity_need_proof", activityNeedProof);
                    fragmentArgs.putString("need_idcard", needIdCard);
                    fragmentArgs.putString("need_insurance", needInsurance);
                    fragmentArgs.putString("need_studentid", needStudentId);
                    fragmentArgs.putString("need_other", needOther);
                    fragmentArgs.putString("activity_start_time", activityStartTime);
                    fragmentArgs.putString("activity_deadline", activityDeadline);
                    fragmentArgs.putString("activity_end_time", activityEndTime);
                    fragmentArgs.putString("activity_city", activityCity);
                    fragmentArgs.putString("activity_address", activityAddress);
                    fragmentArgs.putString("activity_max_num", activityMaxNum);
                    fragmentArgs.putString("min_age", minAge);
                    fragmentArgs.putString("max_age", maxAge);
                    fragmentArgs.putString("certificate_show", certificateShow);
                    fragmentArgs.putString("certificate_link", certificateLink);
                    fragmentArgs.putString("certificate_title", certificateTitle);

                    // Each render creates new fragment instances, all sharing the single
                    // fragmentArgs Bundle as arguments.
                    messageFragment = new ActionPagerMessageFragment();
                    agendaFragment = new NewActionPagerAgendaFragment();
                    dataFragment = new ActionPagerDataFragment();

                    hotFragment = new ActionPagerHotFragment();
                    memberFragment = new ActionPagerMemberFragment();

                    hotFragment.setArguments(fragmentArgs);
                    messageFragment.setArguments(fragmentArgs);

                    agendaFragment.setArguments(fragmentArgs);
                    dataFragment.setArguments(fragmentArgs);
                    memberFragment.setArguments(fragmentArgs);

                    // The member fragment is added to nestedScrollLayout only while fragmentsLock
                    // is still false; the flag is then set so later renders skip this transaction.
                    synchronized (fragmentsLock) {
                        if (!fragmentsLock) {
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.nestedScrollView_actiondetails, memberFragment);
                            fragmentTransaction.commit();
                            fragmentsLock = true;
                        }
                    }

                    // Added in pager order 0 to 3, matching matchTabViews, so tab index and page
                    // index agree.
                    fragments.add(messageFragment);
                    fragments.add(agendaFragment);
                    fragments.add(dataFragment);
                    fragments.add(hotFragment);

                    // notifyDataSetChanged must come before setCurrentItem so the requested page
                    // exists. The selection then fires onPageSelected, which moves the cursor.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(initialPage);

                    if (matchType.equals("1")) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Code 100003 replaces the header with errorLayout; any other failure code goes to
                // showError, which toasts the server message when the network is up.
                if (response.getErrorCode().equals("100003")) {
                    appBarLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    showError(response.getErrorCode(), response.getErrorMessage());
                }
            }

        } catch (JSONException e) {
            // unreadable cached data is ignored
        }
    }

    @Override
    public void onClick(View view) {
        // The four tab cases first restore the pager if the member page is showing, then select
        // their page index 0 to 3.
        switch (view.getId()) {
            case R.id.imageView_actiondetails_logo:
                // Requires a login; otherwise it offers the login screen.
                openCreatorProfile();
                break;
            case R.id.toolbar_actiondetails_left:
                // Toolbar and backLayout clicks both close the activity.
                finish();
                break;
            case R.id.linearLayout_actiondetails_back:
                finish();
                break;
            case R.id.imageView_actiondetails_background:
                // Opens a full-screen preview of the activity logo.
                openImagePreview();
                break;
            case R.id.textView_actiondetails_match_message:
                if (memberPageShown) {
                    viewPager.setVisibility(View.VISIBLE);
                    nestedScrollLayout.setVisibility(View.GONE);
                    memberPageShown = false;
                }
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_actiondetails_match_schedule:
                if (memberPageShown) {
                    viewPager.setVisibility(View.VISIBLE);
                    nestedScrollLayout.setVisibility(View.GONE);
                    memberPageShown = false;
                }
                viewPager.setCurrentItem(1);
                break;
            case R.id.textView_actiondetails_match_data:
                if (memberPageShown) {
                    viewPager.setVisibility(View.VISIBLE);
                    nestedScrollLayout.setVisibility(View.GONE);
                    memberPageShown = false;
                }
                viewPager.setCurrentItem(2);
                break;
            case R.id.textView_actiondetails_match_hot:
                if (memberPageShown) {
                    viewPager.setVisibility(View.VISIBLE);
                    nestedScrollLayout.setVisibility(View.GONE);
                    memberPageShown = false;
                }
                viewPager.setCurrentItem(3);
                break;
            case R.id.imageView_actiondetails_focus:
                // Following requires a login; see handleFocusClick.
                handleFocusClick();
                break;
            case R.id.linearLayout_pager_agenda_last:
                // The agenda controls are forwarded as local broadcasts; this activity does not
                // register for these three actions, so some other registered receiver must handle
                // them.
                broadcastManager.sendBroadcast(new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_LAST"));
                break;
            case R.id.textView_pager_agenda_center:
                broadcastManager.sendBroadcast(new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER"));
                break;
            case R.id.linearLayout_pager_agenda_next:
                broadcastManager.sendBroadcast(new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_NEXT"));
                break;
        }
    }

    /**
     * Reads the latest login again, not the cached loginUser. An empty guid means no user is
     * logged in, so a dialog is shown whose positive button opens LoginActivity and cancels the
     * dialog.
     */
    private void handleFocusClick() {
        if (!TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
            requestFavorite();
        } else {
            MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialogInterface.cancel();
                }
            });
            dialog.show(getResources().getString(R.string.dialog_login_text));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (memberPageShown && keyCode == KeyEvent.KEYCODE_BACK) {
            viewPager.setVisibility(View.VISIBLE);
            nestedScrollLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(0, false);
            memberPageShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created on the main thread, so handleMessage runs there. Message 0 samples a colour on a
     * worker thread and posts back 1 or 2; message 1 sets black header colours and darkBackground;
     * message 2 sets white header colours.
     */
    private Handler colorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                // backgroundColor is 0 until the first sample, so the bitmap is
                                // loaded once and later messages reuse the stored pixel.
                                if (backgroundColor == 0) {
                                    // With an empty or null logo URL the thread returns without
                                    // posting, leaving the header colours unchanged.
                                    if (!"".equals(activityLogo) && activityLogo != null) {
                                        // get() blocks this worker thread until Glide delivers the
                                        // bitmap; Integer.MIN_VALUE for both sizes asks Glide for
                                        // the original size, not a resized one.
                                        Bitmap bitmap = Glide.with(activity)
                                                .load(Uri.parse(activityLogo))
                                                .asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                        // Samples the pixel at (10, 10), so the decoded bitmap
                                        // must be at least 11 pixels wide and tall.
                                        backgroundColor = bitmap.getPixel(10, 10);
                                    } else {
                                        return;
                                    }
                                }

                                int mRed = Color.red(backgroundColor);
                                int mGreen = Color.green(backgroundColor);
                                int mBlue = Color.blue(backgroundColor);
                                // The background counts as light when at least two of the three
                                // channels are 127 or above. For example, (200, 150, 40) sends 1
                                // for black text, while (200, 40, 40) has only one high channel
                                // and sends 2 for white text.
                                if (mRed >= 127 && mGreen >= 127 || mRed >= 127 && mBlue >= 127
                                        || mGreen >= 127 && mBlue >= 127) {
                                    colorHandler.sendEmptyMessage(1);
                                } else {
                                    colorHandler.sendEmptyMessage(2);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                // darkBackground is only ever set to true, here; it enables the gray-to-white
                // blend in the offset listener.
                case 1:
                    darkBackground = true;
                    backView.setColorFilter(getResources().getColor(R.color.textcolor_black), PorterDuff.Mode.SRC_ATOP);
                    addressView.setTextColor(getResources().getColor(R.color.textcolor_black));
                    focusCountView.setTextColor(getResources().getColor(R.color.textcolor_black));
                    titleView.setTextColor(getResources().getColor(R.color.textcolor_black));
                    break;
                case 2:
                    backView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    addressView.setTextColor(getResources().getColor(R.color.white));
                    focusCountView.setTextColor(getResources().getColor(R.color.white));
                    titleView.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };

    /**
     * Zero means no colour has been sampled yet; a sampled pixel that is itself 0 makes the next
     * message 0 load the bitmap again.
     */
    private int backgroundColor = 0;
    private boolean darkBackground = false;

    /**
     * A success flips the local follow state: isFav and the shared Bundle's "is_fav" switch
     * between "1" and "0", the icon swaps to match, and a toast confirms. A failure shows the
     * server's error code and message through AppUtils.
     */
    Response.Listener<JSONObject> favoriteSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result) {
            ApiResponse response = new ApiResponse(result);
            if (response.isSuccess()) {
                if ("1".equals(isFav)) {
                    isFav = "0";
                    fragmentArgs.putString("is_fav", "0");
                    focusIcon.setImageResource(R.drawable.bg_competition_follow_selector);
                    Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
                } else {
                    isFav = "1";
                    fragmentArgs.putString("is_fav", "1");
                    focusIcon.setImageResource(R.drawable.bg_competition_cancel_selector);
                    Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                AppUtils.showToast(activity, response.getErrorCode(), response.getErrorMessage());
            }
        }
    };

    /**
     * Transport failures pass an empty error code, leaving AppUtils.showToast with only the Volley
     * message.
     */
    Response.ErrorListener favoriteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(activity, "", error.getMessage());
        }
    };

    /**
     * Builds the same signed parameter set as the detail requests, but with actioncode
     * "activity_fav". The token is derived from the compact timestamp by SignUtil.scrambleKey and
     * then signed with the user guid, so the timestamp sent must be the one used for the token.
     */
    private void requestFavorite() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "activity_fav");
        params.put("user_guid", loginUserInfo.getUser_guid());
        params.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String token = SignUtil.scrambleKey(timestamp);
        String tokenTmp = SignUtil.signWithSalt(token, loginUserInfo.getUser_guid());
        params.put("token", tokenTmp);
        RequestManager.getInstance(activity).postJson(
                params,
                ApiConstants.ACTIVITY_URL,
                favoriteSuccessListener,
                favoriteErrorListener);
    }

    /**
     * The history entry is replaced before success is checked, so failed responses are cached too;
     * showCachedActivity handles them through the same error branches. On success the response is
     * parsed and the fragments are built, as in showCachedActivity.
     */
    Response.Listener<JSONObject> detailResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result) {

            //记录浏览记录
            if (BrowsingHistoryManager.getInstance(activity)
                    .existsByUserCommandAndId(loginUser.getUser_guid(),
                            "activity_detail", activityId)) {
                // Delete-then-insert leaves exactly one entry per user, command and activity id,
                // with a fresh timestamp.
                BrowsingHistoryManager.getInstance(activity)
                        .deleteByUserCommandAndId(loginUser.getUser_guid(),
                                "activity_detail", activityId);
            }
            BrowsingHistoryInfo historyInfo = new BrowsingHistoryInfo();
            historyInfo.setLogin_user_guid(loginUser.getUser_guid());
            historyInfo.setFrom_command("activity_detail");
            historyInfo.setBrowsing_history_id(activityId);
            // Stores the whole raw response, not just the data object, because showCachedActivity
            // wraps it in ApiResponse again.
            historyInfo.setJson(result.toString());
            historyInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());

            BrowsingHistoryManager.getInstance(activity).insertInfo(historyInfo);

            ApiResponse response = new ApiResponse(result);

            if (response.isSuccess()) {
                try {
                    JSONObject dataObj = response.getData().getJSONObject(0);
                    activityId = dataObj.getString("activity_id");
                    matchType = dataObj.getString("match_type");
                    creatorGuid = dataObj.getString("creator_guid");
                    creatorNickName = dataObj.getString("creator_nick_name");
                    creatorLogo = dataObj.getString("creator_logo");
                    activityName = dataObj.getString("activity_name");
                    sportName = dataObj.getString("sport_name");
                    activityLogo = dataObj.getString("activity_logo");
                    activityNeedCheck = dataObj.getString("activity_is_need2check");
                    activityContent = dataObj.getString("activity_content");
                    activityType = dataObj.getString("activity_type");
                    isMember = dataObj.getString("is_member");
                    isFav = dataObj.getString("is_fav");
                    isModify = dataObj.getString("is_modify");
                    favNum = dataObj.getString("fav_num");
                    isOfficial = dataObj.getString("is_offical");
                    statisticsUrl = dataObj.getString("statistics_url");
                    activityNeedProof = dataObj.getString("activity_need_proof");
                    needIdCard = dataObj.getString("need_idcard");
                    needInsurance = dataObj.getString("need_insurance");
                    needStudentId = dataObj.getString("need_studentid");
                    needOther = dataObj.getString("need_other");
                    activityStartTime = dataObj.getString("activity_start_time");
                    activityDeadline = dataObj.getString("activity_deadline");
                    activityEndTime = dataObj.getString("activity_end_time");
                    activityCity = dataObj.getString("activity_city");
                    activityAddress = dataObj.getString("activity_address");
                    activityMaxNum = dataObj.getString("activity_max_num");
                    minAge = dataObj.getString("min_age");
                    maxAge = dataObj.getString("max_age");
                    activityStatus = dataObj.getString("activity_status");
                    certificateShow = dataObj.getString("certificate_show");
                    certificateTitle = dataObj.getString("certificate_title");
                    certificateLink = dataObj.getString("certificate_link");

                    isLeader = creatorGuid.equals(loginUser.getUser_guid());

                    titleView.setText(activityName);
                    focusCountView.setText(favNum + "人关注");
                    addressView.setText(activityAddress);

                    if ("1".equals(isFav)) {
                        focusIcon.setImageResource(R.drawable.bg_competition_cancel_selector);
                    } else {
                        focusIcon.setImageResource(R.drawable.bg_competition_follow_selector);
                    }

                    Glide.with(activity).load(Uri.parse(creatorLogo)).asBitmap()
                            .placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .centerCrop()
                            .into(new BitmapImageViewTarget(logoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable drawable
                                            = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                    drawable.setCircular(true);
                                    logoView.setImageDrawable(drawable);
                                }
                            });
                    Glide.with(activity).load(Uri.parse(activityLogo)).asBitmap()
                            .placeholder(R.drawable.bg_default).error(R.drawable.bg_default)
                            .centerCrop().into(backgroundView);

                    colorHandler.sendEmptyMessageDelayed(0, 1000l);

                    fragmentArgs.putString("activity_status", activityStatus);
                    fragmentArgs.putBoolean("is_leader", isLeader);
                    fragmentArgs.putString("activity_id", activityId);
                    fragmentArgs.putString("match_type", matchType);
                    fragmentArgs.putString("creator_guid", creatorGuid);
                    fragmentArgs.putString("creator_nick_name", creatorNickName);
                    fragmentArgs.putString("creator_logo", creatorLogo);
                    fragmentArgs.putString("activity_name", activityName);
                    fragmentArgs.putString("sport_name", sportName);
                    fragmentArgs.putString("activity_logo", activityLogo);
                    fragmentArgs.putString("activity_is_need2check", activityNeedCheck);
                    fragmentArgs.putString("activity_content", activityContent);
                    fragmentArgs.putString("is_member", isMember);
                    fragmentArgs.putString("is_fav", isFav);
                    fragmentArgs.putString("is_modify", isModify);
                    fragmentArgs.putString("fav_num", favNum);
                    fragmentArgs.putString("activity_type", activityType);
                    fragmentArgs.putString("is_offical", isOfficial);
                    fragmentArgs.putString("statistics_url", statisticsUrl);
                    fragmentArgs.putString("activity_need_proof", activityNeedProof);
                    fragmentArgs.putString("need_idcard", needIdCard);
                    fragmentArgs.putString("need_insurance", needInsurance);
                    fragmentArgs.putString("need_studentid", needStudentId);
                    fragmentArgs.putString("need_other", needOther);
                    fragmentArgs.putString("activity_start_time", activityStartTime);
                    fragmentArgs.putString("activity_deadline", activityDeadline);
                    fragmentArgs.putString("activity_end_time", activityEndTime);
                    fragmentArgs.putString("activity_city", activityCity);
                    fragmentArgs.putString("activity_address", activityAddress);
                    fragmentArgs.putString("activity_max_num", activityMaxNum);
                    fragmentArgs.putString("min_age", minAge);
                    fragmentArgs.putString("max_age", maxAge);
                    fragmentArgs.putString("certificate_show", certificateShow);
                    fragmentArgs.putString("certificate_link", certificateLink);
                    fragmentArgs.putString("certificate_title", certificateTitle);

                    messageFragment = new ActionPagerMessageFragment();
                    agendaFragment = new NewActionPagerAgendaFragment();
                    dataFragment = new ActionPagerDataFragment();

                    hotFragment = new ActionPagerHotFragment();
                    memberFragment = new ActionPagerMemberFragment();

                    hotFragment.setArguments(fragmentArgs);
                    messageFragment.setArguments(fragmentArgs);

                    agendaFragment.setArguments(fragmentArgs);
                    dataFragment.setArguments(fragmentArgs);
                    memberFragment.setArguments(fragmentArgs);

                    synchronized (fragmentsLock) {
                        if (!fragmentsLock) {
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.nestedScrollView_actiondetails, memberFragment);
                            fragmentTransaction.commit();
                            fragmentsLock = true;
                        }
                    }

                    fragments.add(messageFragment);
                    fragments.add(agendaFragment);
                    fragments.add(dataFragment);
                    fragments.add(hotFragment);

                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(initialPage);

                    if (matchType.equals("1")) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (response.getErrorCode().equals("100003")) {
                    appBarLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    showError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        }
    };

    Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // An empty code makes showError show the JSON-error toast when the network is up, or
            // the network-error toast when it is down.
            showError("", error.getMessage());
        }
    };

    /**
     * Passes a single-item image list with start position 0 to ImageDetailActivity.
     */
    private void openImagePreview() {
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(activityLogo);
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putExtra("Forum_imgs", imageList);
        intent.putExtra("list_position", 0);
        startActivity(intent);
    }

    /**
     * Same login check as handleFocusClick. A logged-in user goes to SearchFriendsMessageActivity
     * with the creator's guid as "user_id".
     */
    private void openCreatorProfile() {
        if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
            MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    dialogInterface.cancel();
                }
            });
            dialog.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
            intent.putExtra("user_id", creatorGuid);
            activity.startActivity(intent);
        }
    }

    /**
     * Both refresh actions clear initialized and refetch, so the refresh broadcast reports
     * "initialize" as false. Dissolution removes this activity's cache entry before finishing, so
     * a later visit does not render stale data. The member-page action swaps the pager for
     * nestedScrollLayout, and the centre-text action copies its extra onto the agenda bar.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.UPDATE_ACTION_DETAILS")) {
                initialized = false;
                refreshActivityDetail();
            } else if (action.equals("com.action.hzzq.DISSOLUTION_ACTION")) {
                BrowsingHistoryManager.getInstance(activity).deleteByUserCommandAndId
                        (loginUser.getUser_guid(), "activity_detail", activityId);
                finish();
            } else if (action.equals("com.action.hzzq.UPDATE_FRAGMENT")) {
                initialized = false;
                refreshActivityDetail();
            } else if (action.equals("com.action.hzzq.JUMP_FRAGMENT_MEMBER_FRAGMENT")) {
                memberPageShown = true;
                viewPager.setVisibility(View.GONE);
                nestedScrollLayout.setVisibility(View.VISIBLE);
            } else if (action.equals("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT")) {
                String agendaText =
                        intent.getStringExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                agendaCenterView.setText(agendaText);
            }
        }
    };

    /**
     * Used when no cache entry exists; its listener caches the response and builds the fragments.
     * Parameters and signing match refreshActivityDetail; only the listeners differ.
     */
    private void requestActivityDetail() {
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "activity_detail");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String token = SignUtil.scrambleKey(timestamp);
        String tokenTmp = SignUtil.signWithSalt(token, loginUser.getUser_guid());
        params.put("token", tokenTmp);
        RequestManager.getInstance(activity).postJson(
                params,
                ApiConstants.ACTIVITY_URL,
                detailResponseListener,
                detailErrorListener);
    }

    /**
     * Used after a cached render and on update broadcasts. Its listener broadcasts new values to
     * existing fragments instead of creating new ones.
     */
    private void refreshActivityDetail() {
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "activity_detail");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String token = SignUtil.scrambleKey(timestamp);
        String tokenTmp = SignUtil.signWithSalt(token, loginUser.getUser_guid());
        params.put("token", tokenTmp);
        RequestManager.getInstance(activity).postJson(
                params,
                ApiConstants.ACTIVITY_URL,
                detailRefreshListener,
                refreshErrorListener);
    }

    /**
     * Unlike detailResponseListener, a failure returns before touching the cache, so an error
     * never replaces a good cached entry. On success it caches, parses the same fields into
     * fragmentArgs, and broadcasts them with the "initialize" flag; the later isSuccess check is
     * always true at that point.
     */
    Response.Listener<JSONObject> detailRefreshListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result) {

            ApiResponse response = new ApiResponse(result);
            if (!response.isSuccess()) {
                if (response.getErrorCode().equals("100003")) {
                    appBarLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    showError(response.getErrorCode(), response.getErrorMessage());
                }
                return;
            }

            //记录浏览记录
            if (BrowsingHistoryManager.getInstance(activity)
                    .existsByUserCommandAndId(loginUser.getUser_guid(),
                            "activity_detail", activityId)) {
                // Same delete-then-insert as the first-load path, keeping one entry per user,
                // command and activity id.
                BrowsingHistoryManager.getInstance(activity)
                        .deleteByUserCommandAndId(loginUser.getUser_guid(),
                                "activity_detail", activityId);
            }
            BrowsingHistoryInfo historyInfo = new BrowsingHistoryInfo();
            historyInfo.setLogin_user_guid(loginUser.getUser_guid());
            historyInfo.setFrom_command("activity_detail");
            historyInfo.setBrowsing_history_id(activityId);
            historyInfo.setJson(result.toString());
            historyInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());

            BrowsingHistoryManager.getInstance(activity).insertInfo(historyInfo);

            if (response.isSuccess()) {
                try {
                    JSONObject dataObj = response.getData().getJSONObject(0);
                    activityId = dataObj.getString("activity_id");
                    matchType = dataObj.getString("match_type");
                    creatorGuid = dataObj.getString("creator_guid");
                    creatorNickName = dataObj.getString("creator_nick_name");
                    creatorLogo = dataObj.getString("creator_logo");
                    activityName = dataObj.getString("activity_name");
                    sportName = dataObj.getString("sport_name");
                    activityLogo = dataObj.getString("activity_logo");
                    activityNeedCheck = dataObj.getString("activity_is_need2check");
                    activityContent = dataObj.getString("activity_content");
                    activityType = dataObj.getString("activity_type");
                    isMember = dataObj.getString("is_member");
                    isFav = dataObj.getString("is_fav");
                    isModify = dataObj.getString("is_modify");
                    favNum = dataObj.getString("fav_num");
                    isOfficial = dataObj.getString("is_offical");
                    statisticsUrl = dataObj.getString("statistics_url");
                    activityNeedProof = dataObj.getString("activity_need_proof");
                    needIdCard = dataObj.getString("need_idcard");
                    needInsurance = dataObj.getString("need_insurance");
                    needStudentId = dataObj.getString("need_studentid");
                    needOther = dataObj.getString("need_other");
                    activityStartTime = dataObj.getString("activity_start_time");
                    activityDeadline = dataObj.getString("activity_deadline");
                    activityEndTime = dataObj.getString("activity_end_time");
                    activityCity = dataObj.getString("activity_city");
                    activityAddress = dataObj.getString("activity_address");
                    activityMaxNum = dataObj.getString("activity_max_num");
                    minAge = dataObj.getString("min_age");
                    maxAge = dataObj.getString("max_age");
                    activityStatus = dataObj.getString("activity_status");
                    certificateShow = dataObj.getString("certificate_show");
                    certificateTitle = dataObj.getString("certificate_title");
                    certificateLink = dataObj.getString("certificate_link");

                    isLeader = creatorGuid.equals(loginUser.getUser_guid());

                    titleView.setText(activityName);
                    focusCountView.setText(favNum + "人关注");
                    addressView.setText(activityAddress);

                    if ("1".equals(isFav)) {
                        focusIcon.setImageResource(R.drawable.bg_competition_cancel_selector);
                    } else {
                        focusIcon.setImageResource(R.drawable.bg_competition_follow_selector);
                    }

                    Glide.with(activity).load(Uri.parse(creatorLogo)).asBitmap()
                            .placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .centerCrop()
                            .into(new BitmapImageViewTarget(logoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable drawable
                                            = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                    drawable.setCircular(true);
                                    logoView.setImageDrawable(drawable);
                                }
                            });
                    Glide.with(activity).load(Uri.parse(activityLogo)).asBitmap()
                            .placeholder(R.drawable.bg_default).error(R.drawable.bg_default)
                            .centerCrop().into(backgroundView);

                    colorHandler.sendEmptyMessageDelayed(0, 1000l);

                    fragmentArgs.putString("activity_status", activityStatus);
                    fragmentArgs.putBoolean("is_leader", isLeader);
                    fragmentArgs.putString("activity_id", activityId);
                    fragmentArgs.putString("match_type", matchType);
                    fragmentArgs.putString("creator_guid", creatorGuid);
                    fragmentArgs.putString("creator_nick_name", creatorNickName);
                    fragmentArgs.putString("creator_logo", creatorLogo);
                    fragmentArgs.putString("activity_name", activityName);
                    fragmentArgs.putString("sport_name", sportName);
                    fragmentArgs.putString("activity_logo", activityLogo);
                    fragmentArgs.putString("activity_is_need2check", activityNeedCheck);
                    fragmentArgs.putString("activity_content", activityContent);
                    fragmentArgs.putString("is_member", isMember);
                    fragmentArgs.putString("is_fav", isFav);
                    fragmentArgs.putString("is_modify", isModify);
                    fragmentArgs.putString("fav_num", favNum);
                    fragmentArgs.putString("activity_type", activityType);
                    fragmentArgs.putString("is_offical", isOfficial);
                    fragmentArgs.putString("statistics_url", statisticsUrl);
                    fragmentArgs.putString("activity_need_proof", activityNeedProof);
                    fragmentArgs.putString("need_idcard", needIdCard);
                    fragmentArgs.putString("need_insurance", needInsurance);
                    fragmentArgs.putString("need_studentid", needStudentId);
                    fragmentArgs.putString("need_other", needOther);
                    fragmentArgs.putString("activity_start_time", activityStartTime);
                    fragmentArgs.putString("activity_deadline", activityDeadline);
                    fragmentArgs.putString("activity_end_time", activityEndTime);
                    fragmentArgs.putString("activity_city", activityCity);
                    fragmentArgs.putString("activity_address", activityAddress);
                    fragmentArgs.putString("activity_max_num", activityMaxNum);
                    fragmentArgs.putString("min_age", minAge);
                    fragmentArgs.putString("max_age", maxAge);
                    fragmentArgs.putString("certificate_show", certificateShow);
                    fragmentArgs.putString("certificate_link", certificateLink);
                    fragmentArgs.putString("certificate_title", certificateTitle);

                    // All Bundle entries are copied into the intent's extras next to "initialize",
                    // so receivers read the same keys the fragments got as arguments.
                    Intent intent1 = new Intent();
                    intent1.setAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
                    intent1.putExtra("initialize", initialized);
                    intent1.putExtras(fragmentArgs);

                    broadcastManager.sendBroadcast(intent1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showError("", error.getMessage());
        }
    };

    /**
     * Checks connectivity first, so offline users always get the network toast. Online, an empty
     * code means the response could not be used (Toast_json_error); otherwise the server message
     * is shown for the long duration.
     */
    public void showError(String ret, String msg) {
        if (isNetworkAvailable() == false) {
            Toast.makeText(ActionDetailsActivity.this, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
        } else {
            if (ret.equals("")) {
                Toast.makeText(activity, getString(R.string.Toast_json_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActionDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns false when there is no active network, and otherwise the result of isAvailable on
     * that network's info.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        result = networkInfo != null ? networkInfo.isAvailable() : false;
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The StatService resume and pause calls are paired so each visit to this screen is
        // counted.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initLoadingPopup() {
        // Inflates the waiting layout with a null parent, so the popup window owns the view.
        LinearLayout viewLoading = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_waitting_for, null, true);
        loadingPopup = new LoadingPopupWindow(viewLoading, activity);
    }

    private void showLoadingPopup() {
        // Anchors on the toolbar only to reach its window; Gravity.CENTER with zero offsets
        // centres the popup on screen.
        loadingPopup.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    private void hideLoadingPopup() {
        // Guarded so calling it before creation or while hidden does nothing.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }
}
