/*
 * Drives the home screen: five shortcut tiles that open other screens, a pull-to-refresh list of
 * advertisement banners, and a dot that marks unread messages. Banner data flows from
 * requestAdData through Volley to responseListener. That listener stores the raw JSON in
 * CacheManager under action code "ad_homepage". parseAds turns that JSON into the shared
 * advertisements list, and setupListView binds the list to a BannerAdapter. loadCachedAd replays
 * the newest stored copy, so the banner can show after a failed request or a view rebuild, and a
 * local broadcast registered in onCreate and removed in onDestroy keeps the unread dot current.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.CirclePageActivity;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.NearbyListActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.SpecialEventListActivity;
import com.action.hzzq.sporter.activity.ToolActivity;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.adapter.BannerAdapter;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.CacheManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.action.hzzq.sporter.model.AdvertisementInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the item-click listener for the banner list, so tapping a banner row lands in
 * onItemClick, which routes on the ad's ad_jump value.
 */
public class NewHomeFragment extends MainBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity captured in onCreate. It serves as the Context for every manager, intent and
     * dialog here, so it must be set before any other method runs.
     */
    private Activity activity;

    /**
     * View references for the five shortcut tiles, filled by createContentView. Each tile's layout
     * is the click target, while its icon and text are changed only by resetIconColors.
     */
    private LinearLayout hotItemLayout;
    private ImageView hotItemIcon;
    private TextView hotItemText;

    private LinearLayout nearItemLayout;
    private ImageView nearItemIcon;
    private TextView nearItemText;

    private LinearLayout circlePageItemLayout;
    private ImageView circlePageItemIcon;
    private TextView circlePageItemText;

    private LinearLayout contactItemLayout;
    private ImageView contactItemIcon;
    private TextView contactItemText;

    private RelativeLayout messageItemLayout;
    private ImageView messageItemIcon;
    private TextView messageItemText;
    /**
     * Unread dot on the message tile, shown or hidden by onRightMenuClick and hidden at start by
     * setupViews.
     */
    private ImageView messagePointIcon;

    private BannerAdapter adapter;
    private ListView listView;
    /**
     * Pull-to-refresh wrapper whose inner ListView is configured by setupListView.
     * loadingBackground and loadingImage form an overlay that is shown only on a first load with
     * no cached ads.
     */
    private PullToRefreshListView bannerListView;
    private RelativeLayout loadingBackground;
    private SimpleDraweeView loadingImage;

    /**
     * Backing list shared with BannerAdapter. parseAds clears and refills it in place, and
     * onItemClick indexes it by row position, so its order must match the rows on screen.
     */
    private ArrayList<AdvertisementInfo> advertisements = new ArrayList<AdvertisementInfo>();
    /**
     * True until initData runs once on this fragment instance. After that, initData only redraws
     * from the cache instead of calling the network.
     */
    private boolean firstLoad = true;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registers the unread-message receiver with the app-local broadcast manager. onDestroy
     * unregisters the same receiver object through the same manager instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    /**
     * Despite its name, this refreshes the unread dot. It asks NewsInfoManager for the unread
     * count of the latest logged-in user's guid, which comes back as a string. Only the exact text
     * "0" hides the dot; for example, "3" shows it.
     */
    private void onRightMenuClick() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        String unReadcount = NewsInfoManager.getInstance(activity).countUnreadByLoginUserGuid(loginUserInfo.getUser_guid());
        if (unReadcount.equals("0")) {
            messagePointIcon.setVisibility(View.GONE);
        } else {
            messagePointIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-evaluates the unread dot whenever the new-message action arrives. The action check
     * repeats the filter set up in onCreate.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE")) {
                onRightMenuClick();
            }
        }
    };

    /**
     * Caches every child view this fragment later touches. No listeners are attached here;
     * setupViews attaches them.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fra_new_home, null);

        hotItemLayout = (LinearLayout) view.findViewById(R.id.linearLayout_fra_main_hot_item);
        hotItemIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_hot_item_icon);
        hotItemText = (TextView) view.findViewById(R.id.textView_fra_main_hot_item_text);

        nearItemLayout = (LinearLayout) view.findViewById(R.id.linearLayout_fra_main_near_item);
        nearItemIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_near_item_icon);
        nearItemText = (TextView) view.findViewById(R.id.textView_fra_main_near_item_text);

        circlePageItemLayout = (LinearLayout) view.findViewById(R.id.linearLayout_fra_main_circle_page_item);
        circlePageItemIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_circle_page_item_icon);
        circlePageItemText = (TextView) view.findViewById(R.id.textView_fra_main_circle_page_item_text);

        contactItemLayout = (LinearLayout) view.findViewById(R.id.linearLayout_fra_main_contact_item);
        contactItemIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_contact_item_icon);
        contactItemText = (TextView) view.findViewById(R.id.textView_fra_main_contact_item_text);

        messageItemLayout = (RelativeLayout) view.findViewById(R.id.linearLayout_fra_main_message_item);
        messageItemIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_message_item_icon);
        messageItemText = (TextView) view.findViewById(R.id.textView_fra_main_message_item_text);
        messagePointIcon = (ImageView) view.findViewById(R.id.imageView_fra_main_message_point);

        bannerListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_fra_main_banner);
        loadingBackground = (RelativeLayout) view.findViewById(R.id.relativeLayout_fra_main_loading_background);
        loadingImage = (SimpleDraweeView) view.findViewById(R.id.imageView_fra_main_loading);

        return view;
    }

    /**
     * Runs the unread-dot check first, then chooses how the banner is filled. On the first call,
     * cached ads are shown at once if any exist; otherwise an animated loading overlay appears.
     * Either way a network request follows and firstLoad is cleared. Later calls only replay the
     * cache.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        onRightMenuClick();

        if (firstLoad) {
            //检测缓存，设置banner
            if (CacheManager.getInstance(activity).existsByUserAndActionCode("", "ad_homepage")) {
                loadCachedAd();
            } else {
                // Builds a resource URI for the loading animation so Fresco can load it.
                // setAutoPlayAnimations starts playback without a manual call. The overlay stays
                // up until one of the Volley listeners hides it.
                Uri uri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation);

                ImageRequest request =
                        ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                loadingImage.setController(controller);

                loadingImage.setVisibility(View.VISIBLE);
                loadingBackground.setVisibility(View.VISIBLE);
            }

            // Sent even when the cache was already shown, so fresh data is fetched and stored on
            // every first load.
            requestAdData();
            firstLoad = false;
        } else {
            loadCachedAd();
        }
    }

    /**
     * Starts with the unread dot hidden and routes all five tiles through one listener that
     * switches on the view id.
     */
    @Override
    protected void setupViews() {
        messagePointIcon.setVisibility(View.GONE);

        hotItemLayout.setOnClickListener(itemClickListener);
        nearItemLayout.setOnClickListener(itemClickListener);
        circlePageItemLayout.setOnClickListener(itemClickListener);
        messageItemLayout.setOnClickListener(itemClickListener);
        contactItemLayout.setOnClickListener(itemClickListener);
    }

    /**
     * 请求广告数据
     */
    private void requestAdData() {
        // Request parameters are the action code, a compact timestamp, and a token signed from
        // that same timestamp, so the token and the timestamp must come from one value. The post
        // goes to AD_URL, and its outcome lands in responseListener or errorListener.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actioncode", "ad_homepage");
        String time = AppUtils.getCompactDateTime();
        map.put("timestamp", time);
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(time), "");
        map.put("token", token);

        RequestManager.getInstance(activity).postJson(map, ApiConstants.AD_URL, responseListener, errorListener);
    }

    /**
     * On success the raw response is always added to the cache with a new short id and the current
     * time. It is parsed and shown only if no cached entry existed before this insert, so when
     * cached ads are already on screen the new data waits for the next loadCachedAd. A pull-down
     * refresh deletes the cache first, which makes its response display at once. Finally both
     * refresh indicators and the loading overlay are closed.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Must be checked before insertInfo, because after the insert an entry always exists.
            boolean exists = CacheManager.getInstance(activity).existsByUserAndActionCode("", "ad_homepage");
            CacheInfo info = new CacheInfo();
            info.setAction_code("ad_homepage");
            info.setCache_id(AppUtils.buildShortUniqueId());
            info.setJson(response.toString());
            info.setTime(AppUtils.getCurrentDateTime());
            info.setUser_guid("");
            CacheManager.getInstance(activity).insertInfo(info);
            if (!exists) {
                parseAds(response);
            }

            bannerListView.onPullDownRefreshComplete();
            bannerListView.onPullUpRefreshComplete();
            loadingImage.setVisibility(View.GONE);
            loadingBackground.setVisibility(View.GONE);
        }
    };

    /**
     * On a network failure the newest cached copy is shown instead. The refresh indicators and the
     * overlay are then closed exactly as on success.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadCachedAd();

            bannerListView.onPullDownRefreshComplete();
            bannerListView.onPullUpRefreshComplete();
            loadingImage.setVisibility(View.GONE);
            loadingBackground.setVisibility(View.GONE);
        }
    };

    /**
     * Rebuilds the banner from the most recent cached response for the ad action code. JSON and
     * null-pointer failures are both printed and swallowed, which leaves the current banner
     * unchanged.
     */
    private void loadCachedAd() {
        try {
            CacheInfo cacheInfo = CacheManager.getInstance(activity).getLatestByUserAndActionCode("", "ad_homepage");
            parseAds(new JSONObject(cacheInfo.getJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSON in ApiResponse. On success it clears advertisements and adds one
     * AdvertisementInfo per data element, reading img, ad_jump, ad_jump_id, ad_link and title,
     * each of which must be present. A missing key throws JSONException mid-loop, leaving the list
     * partly filled without calling setupListView. On failure the server's error code and message
     * are shown as a toast and the list is kept.
     */
    private void parseAds(JSONObject response) {
        ApiResponse apiResponse = new ApiResponse(response);

        if (apiResponse.isSuccess()) {
            try {
                advertisements.clear();
                JSONArray array = apiResponse.getData();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AdvertisementInfo info = new AdvertisementInfo();
                    info.setImg(obj.getString("img"));
                    info.setAd_jump(obj.getString("ad_jump"));
                    info.setAd_jump_id(obj.getString("ad_jump_id"));
                    info.setAd_link(obj.getString("ad_link"));
                    info.setTitle(obj.getString("title"));
                    advertisements.add(info);
                }
                // A new adapter is built after each complete parse, so the list view shows the
                // refilled advertisements.
                setupListView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //提示错误信息
            AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
        }
    }

    /**
     * Maps each tile layout's id to its opener. Any id not listed does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.linearLayout_fra_main_hot_item:
                    openHotEvents();
                    break;

                case R.id.linearLayout_fra_main_near_item:
                    openNearby();
                    break;

                case R.id.linearLayout_fra_main_circle_page_item:
                    openCirclePage();
                    break;

                case R.id.linearLayout_fra_main_contact_item:
                    openContacts();
                    break;

                case R.id.linearLayout_fra_main_message_item:
                    openNews();
                    break;
            }
        }
    };

    /**
     * Sets all five tile icons to their normal drawables and all five tile texts to the gray text
     * color.
     */
    private void resetIconColors() {
        hotItemIcon.setImageResource(R.drawable.mian_grid_icon01_normal);
        hotItemText.setTextColor(activity.getResources().getColor(R.color.text_gray));

        nearItemIcon.setImageResource(R.drawable.mian_grid_icon02_normal);
        nearItemText.setTextColor(activity.getResources().getColor(R.color.text_gray));

        circlePageItemIcon.setImageResource(R.drawable.mian_grid_icon03_normal);
        circlePageItemText.setTextColor(activity.getResources().getColor(R.color.text_gray));

        contactItemIcon.setImageResource(R.drawable.mian_grid_icon04_normal);
        contactItemText.setTextColor(activity.getResources().getColor(R.color.text_gray));

        messageItemIcon.setImageResource(R.drawable.mian_grid_icon05_normal);
        messageItemText.setTextColor(activity.getResources().getColor(R.color.text_gray));
    }

    /**
     * Opens the special events list with no login check.
     */
    private void openSpecialEvents() {
        Intent intent = new Intent(activity, SpecialEventListActivity.class);
        startActivity(intent);
    }

    /**
     * Guarded by a login check. If the latest login has an empty user guid, a dialog appears whose
     * positive button opens LoginActivity and cancels the dialog; otherwise the circle page opens
     * directly. openPersonalCenter, openContacts, openNews and two banner targets repeat this
     * pattern with different destinations.
     */
    private void openCirclePage() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        //判断是否登录
        if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
            //提示登录
            MessageDialogHelper helper = new MessageDialogHelper(activity);
            helper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            helper.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, CirclePageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same login gate as openCirclePage, leading to the personal center.
     */
    private void openPersonalCenter() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        //判断是否登录
        if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
            //提示登录
            MessageDialogHelper helper = new MessageDialogHelper(activity);
            helper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            helper.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, PersonalCenterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same login gate, leading to the contacts screen.
     */
    private void openContacts() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        //判断是否登录
        if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
            //提示登录
            MessageDialogHelper helper = new MessageDialogHelper(activity);
            helper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            helper.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, ContactsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same login gate, leading to the news screen.
     */
    private void openNews() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        //判断是否登录
        if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
            //提示登录
            MessageDialogHelper helper = new MessageDialogHelper(activity);
            helper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            helper.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, NewsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Tools, nearby and hot events open with no login check.
     */
    private void openTools() {
        Intent intent = new Intent(activity, ToolActivity.class);
        startActivity(intent);
    }

    private void openNearby() {
        Intent intent = new Intent(activity, NearbyListActivity.class);
        startActivity(intent);
    }

    private void openHotEvents() {
        Intent intent = new Intent(activity, HotEventsActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the current advertisements to a fresh BannerAdapter and sets up the inner list: full
     * width, wrap-content height, a line divider at 0 dp height, and a transparent selector.
     * setHasMoreData(false) tells the wrapper there is nothing more to load, and row taps go to
     * this fragment.
     */
    private void setupListView() {
        adapter = new BannerAdapter(activity, advertisements);

        listView = bannerListView.getRefreshableView();
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
        listView.setDividerHeight(AppUtils.dpToPx(activity, 0.0F));
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        bannerListView.setHasMoreData(false);
        bannerListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);
    }

    /**
     * Pull-down stamps the time label, deletes the cached ad entries and sends a new request.
     * Deleting first makes responseListener see no cache, so it displays the new response. Pull-up
     * does nothing.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            updateRefreshLabel();

            CacheManager.getInstance(activity).deleteByActionCode("ad_homepage");
            requestAdData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * Uses the current date-time as the last-updated label.
     */
    private void updateRefreshLabel() {
        String label = AppUtils.getCurrentDateTime();
        bannerListView.setLastUpdatedLabel(label);
    }

    /**
     * Routes a banner tap by the ad's ad_jump string. "web" opens WebActivity with the ad's title
     * and link. "league_list" opens hot events, "activity_list" opens nearby, and "tools" opens
     * the tool screen. "league_detail" and "activity_detail" open ActionDetailsActivity with
     * ad_jump_id as activity_id. "team_post_list", "team_list", "focus_list" and any unknown value
     * do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (advertisements.get(position).getAd_jump().equals("web")) { //跳转到Web页面
            Intent intent = new Intent(activity, WebActivity.class);
            // Only the web target adds FLAG_ACTIVITY_NEW_TASK, and it starts through the activity
            // rather than the fragment.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", advertisements.get(position).getTitle());
            intent.putExtra("url", advertisements.get(position).getAd_link());
            activity.startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("league_list")) { //跳转到联赛精彩列表
            Intent intent = new Intent(activity, HotEventsActivity.class);
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("league_detail")) { //跳转到赛事详情
            Intent intent = new Intent(activity, ActionDetailsActivity.class);
            intent.putExtra("activity_id", advertisements.get(position).getAd_jump_id());
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("activity_list")) { //跳转到附近约战
            Intent intent = new Intent(activity, NearbyListActivity.class);
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("activity_detail")) { //跳转到约战详情
            Intent intent = new Intent(activity, ActionDetailsActivity.class);
            intent.putExtra("activity_id", advertisements.get(position).getAd_jump_id());
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("activity_post_list")) { //跳转到约战转播
            Intent intent = new Intent(activity, ActionDetailsActivity.class);
            intent.putExtra("activity_id", advertisements.get(position).getAd_jump_id());
            // pager_arg selects a page inside ActionDetailsActivity: 3 here for the post list, and
            // 2 below for the ranking.
            intent.putExtra("pager_arg", 3);
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("team_post_list")) { //不跳转

        } else if (advertisements.get(position).getAd_jump().equals("league_rank")) { //跳转到赛事排名
            Intent intent = new Intent(activity, ActionDetailsActivity.class);
            intent.putExtra("activity_id", advertisements.get(position).getAd_jump_id());
            intent.putExtra("pager_arg", 2);
            startActivity(intent);
        } else if (advertisements.get(position).getAd_jump().equals("team_list")) { //不跳转

        } else if (advertisements.get(position).getAd_jump().equals("team_detail")) { //跳转到球队详情

            // Team and user targets reuse the login gate. Once logged in, ad_jump_id is sent as
            // team_id or user_id respectively.
            LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

            //判断是否登录
            if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                //提示登录
                MessageDialogHelper helper = new MessageDialogHelper(activity);
                helper.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        dialog.cancel();
                    }
                });
                helper.show(getResources().getString(R.string.dialog_login_text));
            } else {
                Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
                intent.putExtra("team_id", advertisements.get(position).getAd_jump_id());
                startActivity(intent);
            }
        } else if (advertisements.get(position).getAd_jump().equals("user_guid")) { //跳到他人详情

            LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

            //判断是否登录
            if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                //提示登录
                MessageDialogHelper helper = new MessageDialogHelper(activity);
                helper.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        dialog.cancel();
                    }
                });
                helper.show(getResources().getString(R.string.dialog_login_text));
            } else {
                Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
                intent.putExtra("user_id", advertisements.get(position).getAd_jump_id());
                startActivity(intent);
            }

        } else if (advertisements.get(position).getAd_jump().equals("focus_list")) { //不跳转

        } else if (advertisements.get(position).getAd_jump().equals("tools")) { //跳转到工具
            openTools();
        }
    }
}
