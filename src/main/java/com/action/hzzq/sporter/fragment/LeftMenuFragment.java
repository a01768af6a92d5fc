/*
 * Builds the sliding side menu, which has a header with the stored user's avatar and nickname, a
 * four-entry navigation list, and logout and settings rows. onActivityCreated fills the list, puts
 * the home fragment in the content frame and registers a local broadcast receiver that refreshes
 * the header; onDestroy unregisters that receiver. Tapping an entry moves the one selected flag in
 * navigationItems, records selectedIndex and passes it to showFragment, which creates each entry's
 * fragment on first use, caches it and asks MainActivity to switch to it. Logout asks for
 * confirmation, resets the selection to home, posts a signed logout request and overwrites the
 * stored login with a blank record.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;
import com.action.hzzq.sporter.activity.SettingsActivity;
import com.action.hzzq.sporter.adapter.ScheduleGroupAdapter3;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.NavigationInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Side menu with the login header, four navigation entries and the logout and settings rows.
 * Picking an entry swaps the main content fragment.
 */
public class LeftMenuFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Inflated in onCreateView and returned as this fragment's view; all menu views are looked up
     * inside it.
     */
    private View rootView;

    /**
     * 登录的昵称，头像
     */
    private SimpleDraweeView avatarView;

    private TextView loginNameView;

    /**
     * 注销,设置按钮
     */
    private LinearLayout logoutLayout, settingLayout;

    /**
     * Same object as activity, cast to MainActivity for getSlidingMenu and switchContent; the cast
     * in onCreateView throws ClassCastException under any other host activity.
     */
    private MainActivity mainActivity;

    /**
     * 侧边栏listView菜单
     */
    private ListView menuList;

    /**
     * Built over navigationItems, so changing a select flag takes effect on screen only after
     * notifyDataSetChanged.
     */
    private ScheduleGroupAdapter3 menuAdapter;

    /**
     * Obtained in onActivityCreated and used to register updateReceiver, send the logout broadcast
     * and unregister in onDestroy.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Four entries in the fixed order that showFragment's cases expect; after each change exactly
     * one has its select flag set, the one at selectedIndex.
     */
    private ArrayList<NavigationInfo> navigationItems = new ArrayList<NavigationInfo>();

    /**
     * Host activity used as the Context for toasts, intents and LoginUserInfoManager lookups,
     * including inside the network callbacks.
     */
    private Activity activity;

    /**
     * One cached content fragment per menu entry, created on first use in showFragment and reused
     * after; homeFragment is created up front in onActivityCreated.
     */
    private MainBaseFragment homeFragment, safetyFragment, reserveFragment,
            aboutFragment;

    /** 标记按钮的点击 */
    private int selectedIndex = 0;

    /**
     * 注销请求回调函数
     */
    Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {

        // Only reports the outcome: on success a long toast, otherwise the server's error code and
        // message go to AppUtils.showToast. By the time it runs the local login record has already
        // been blanked.
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse result = new ApiResponse(response);
            if (result.isSuccess()) {
                Toast.makeText(activity, R.string.tip_logout_success, Toast.LENGTH_LONG)
                        .show();
            } else {
                AppUtils.showToast(activity, result.getErrorCode(), result.getErrorMessage());
            }
        }

    };

    /**
     * 注销异常回调函数
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            // A Volley failure has no server error code, so an empty code is passed along with the
            // exception's message.
            AppUtils.showToast(activity, "", error.getMessage());
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action refreshes the header, and it is the only action added to the filter
            // in onActivityCreated.
            if (intent.getAction().equals("com.action.hzzq.UPDATE_FRAGMENT")) {
                // 更新侧边菜单头部的用户信息
                updateUserView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params are not resolved against
        // container; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.menu_left_frag, null);

        mainActivity = (MainActivity) getActivity();

        activity = getActivity();

        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.imageView_leftMenu_userlogo);
        menuList = (ListView) rootView.findViewById(R.id.listView_navigationDrawerFragment_menu);
        loginNameView = (TextView) rootView.findViewById(R.id.textView_navigation_login_name);
        logoutLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_navigationDrawerFragment_logout);
        settingLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_navigationDrawerFragment_setting);

        // listViewHeader
        View mHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.navigation_drawer_listview_header, null);
        // The header is added as not selectable, so it gets no item clicks, but it still takes
        // list position 0, which is why onItemClick subtracts one.
        menuList.addHeaderView(mHeaderView, null, false);

        // All four click sources are routed to this fragment, to onItemClick for the list and to
        // onClick for the avatar, logout and settings rows.
        menuList.setOnItemClickListener(this);
        avatarView.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the list is built, so the header shows the stored login as soon as the
        // activity exists.
        updateUserView();
        // 设置侧边菜单数据集
        navigationItems.clear();
        // The list is cleared first so a repeated onActivityCreated does not append duplicates.
        // Entry order must match the cases in showFragment: 0 home, 1 safety, 2 folder, 3 about. Entry 0
        // starts selected, matching selectedIndex = 0.
        NavigationInfo navigationInfo0 = new NavigationInfo();
        navigationInfo0.setSelectItem(true);
        navigationInfo0.setTitleName(getString(R.string.MainActivity_fragment_title01));
        navigationItems.add(navigationInfo0);

        NavigationInfo navigationInfo1 = new NavigationInfo();
        navigationInfo1.setSelectItem(false);
        navigationInfo1.setTitleName(getString(R.string.MainActivity_fragment_title02));
        navigationItems.add(navigationInfo1);

        NavigationInfo navigationInfo2 = new NavigationInfo();
        navigationInfo2.setSelectItem(false);
        navigationInfo2.setTitleName(getString(R.string.MainActivity_fragment_title03));
        navigationItems.add(navigationInfo2);

        NavigationInfo navigationInfo3 = new NavigationInfo();
        navigationInfo3.setSelectItem(false);
        navigationInfo3.setTitleName(getString(R.string.MainActivity_fragment_title04));
        navigationItems.add(navigationInfo3);

        // The adapter holds the same list object, so later flag changes on navigationItems show up
        // after notifyDataSetChanged without a new adapter.
        menuAdapter = new ScheduleGroupAdapter3(getActivity(), navigationItems);
        menuList.setAdapter(menuAdapter);

        homeFragment = new NewHomeFragment();

        // Home is shown with a direct replace tagged "Home" rather than through showFragment, but
        // the instance is kept in homeFragment so case 0 later reuses it.
        mainActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, homeFragment, "Home").commit();

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.UPDATE_FRAGMENT");
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Stays registered until onDestroy, so header refreshes are received even while the
        // fragment's view is not visible.
        localBroadcastManager.registerReceiver(updateReceiver, filter);
    }

    /**
     * 标准离开方法，释放广播接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放广播接收器
        localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    /**
     * 更新用户头像以及姓名信息
     */
    public void updateUserView() {
        //判断用户是否登陆
        if (LoginUserInfoManager.getInstance(activity).hasValidLogin()) {
            // With a valid login the header shows the stored logo, or the default drawable when
            // the logo is empty, and the nickname, or a placeholder when it is empty, and the
            // logout row is made visible.
            LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
            if (TextUtils.isEmpty(user.getLogo())) {
                // SimpleDraweeView loads by URI, so the local default avatar is addressed as
                // RES_URL_PREFIX followed by the drawable's integer resource id.
                avatarView.setImageURI(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_default_avatar));
            } else { // 头像下载配置小头像
                // The fixed query suffix is appended to the stored logo URL as it is.
                avatarView.setImageURI(Uri.parse(user.getLogo() + "?imageView2/2/w/250/h/250"));
            }

            if (TextUtils.isEmpty(user.getNickname())) {
                loginNameView.setText("暂无用户名");
            } else {
                loginNameView.setText(user.getNickname());
            }
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            avatarView.setImageURI(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_default_avatar));
            loginNameView.setText(R.string.MainActivity_fragment_title_username);
            // INVISIBLE rather than GONE keeps the logout row's space in the layout, so the
            // settings row does not shift when the login state changes.
            logoutLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click source maps to one private helper; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.imageView_leftMenu_userlogo: // 头像
                // 进入用户信息界面
                openUserProfile();
                break;
            case R.id.linearLayout_navigationDrawerFragment_setting://设置按钮
                // 进入设置界面
                openSettings();
                break;
            case R.id.linearLayout_navigationDrawerFragment_logout://注销按钮
                // 弹出注销对话框
                confirmLogout();
                break;
        }
    }

    /**
     * 进入设置界面
     */
    private void openSettings() {
        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivity(intent);

        // 隐藏左侧菜单
        mainActivity.getSlidingMenu().toggle();
    }

    /**
     * 1.个人用户信息界面 2.登陆界面
     */
    private void openUserProfile() {
        // The login check picks the target: personal center when logged in, LoginActivity
        // otherwise; the menu is toggled shut in both cases.
        if (LoginUserInfoManager.getInstance(activity).hasValidLogin()) {
            openPersonalCenter();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }

        // 隐藏左侧菜单
        mainActivity.getSlidingMenu().toggle();
    }

    /**
     * 个人中心
     */
    private void openPersonalCenter() {
        Intent intent = new Intent(activity, PersonalCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // List position 0 is the header, so positions 1 to 4 map to entries 0 to 3.
        int realPos = position - 1;//listview有头部，所以位置减1

        // 未登录时，除第0、3项外都需先登录
        if (realPos != 0 && realPos != 3
                && TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
            // 弹出提示当前用户未登录
            final MessageDialogHelper m = new MessageDialogHelper(activity);
            // Entries 1 and 2 need a login, judged by an empty user_guid on the latest stored
            // record rather than by hasValidLogin; entries 0 and 3 open freely. Confirming opens
            // LoginActivity and closes the menu with showContent, and the current selection is
            // left as it was.
            m.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    // 隐藏侧边菜单
                    mainActivity.getSlidingMenu().showContent();
                    dialog.cancel();
                }
            });
            m.show(getResources().getString(R.string.dialog_login_text));
        } else {
            // Clearing the old flag before setting the new one keeps exactly one entry
            // highlighted. Example: with entry 0 selected, tapping list position 3 gives realPos
            // 2, clears entry 0, sets entry 2 and stores selectedIndex 2, so showFragment(2) shows
            // PersonalFolderFragment.
            navigationItems.get(selectedIndex).setSelectItem(false);
            navigationItems.get(realPos).setSelectItem(true);
            selectedIndex = realPos;
            menuAdapter.notifyDataSetChanged();

            // selectedIndex must stay within navigationItems, 0 to 3, because the logout handler
            // indexes the list with it.
            showFragment(selectedIndex);
        }
    }

    /**
     * 功能说明：判断执行填充那个主题选择内容
     */
    public void showFragment(final int whichItem) {
        // Each case creates its fragment only while the field is null, so going back to an entry
        // shows the same instance with its state; an index outside 0 to 3 reaches default and
        // changes nothing.
        switch (whichItem) {
            case 0: { // 首頁
                if (homeFragment == null)
                    homeFragment = new NewHomeFragment();
                mainActivity.switchContent(homeFragment);
                break;
            }

            case 1: { // 安防管理
                if (safetyFragment == null)
                    safetyFragment = new SafetyManagementFragment();
                mainActivity.switchContent(safetyFragment);
                break;
            }

            case 2: { // 个人资料夹
                if (reserveFragment == null)
                    reserveFragment = new PersonalFolderFragment();
                mainActivity.switchContent(reserveFragment);
                break;
            }

            case 3: { // 关于我们
                if (aboutFragment == null)
                    aboutFragment = new AboutUsFragment();
                mainActivity.switchContent(aboutFragment);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * 确认注销对话框
     */
    private void confirmLogout() {
        // 判断用户是否已经登陆
        if (LoginUserInfoManager.getInstance(activity).hasValidLogin()) {
            // The dialog is offered only for a valid login; without one the user just gets a
            // toast.
            final MessageDialogHelper msgDlg = new MessageDialogHelper(activity);
            msgDlg.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 当前位置重置
                    navigationItems.get(selectedIndex).setSelectItem(false);
                    // The selection goes back to entry 0 and home is shown first, so the user
                    // leaves any entry that needs a login before the login data is cleared.
                    navigationItems.get(0).setSelectItem(true);
                    selectedIndex = 0;
                    menuAdapter.notifyDataSetChanged();
                    showFragment(selectedIndex);
                    // 发起注销请求，通知服务器注销
                    requestLogout();
                    // 数据库更新
                    LoginUserInfo userInfo = new LoginUserInfo("", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "",
                            "", "", "", "", "");
                    // Must stay after requestLogout, which reads user_guid from the stored login
                    // to build its parameters and token. The replacement record has an empty
                    // string in every field.
                    LoginUserInfoManager.getInstance(activity).replace(userInfo);

                    // 清除缓存
                    AppUtils.clearAllCaches(activity);

                    // 通知Home 更新
                    Intent intent = new Intent();
                    // This action differs from the one updateReceiver listens for, so this
                    // fragment's own receiver is not triggered; the header is refreshed by the
                    // direct updateUserView call below.
                    intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");
                    localBroadcastManager.sendBroadcast(intent);

                    // 更新侧边栏数据
                    updateUserView();
                    dialog.cancel();
                }
            });
            // Cancelling only closes the dialog; selection, stored login and caches stay
            // unchanged.
            msgDlg.setNegativeListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            msgDlg.show(getResources().getString(R.string.dialog_logout_text));
        } else {
            Toast.makeText(activity, "用户还未登录!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 注销请求接口
     */
    private void requestLogout() {
        // Builds the logout body from the action code, the stored user_guid, a compact timestamp
        // and a token. The key is scrambled from that same timestamp and the token signs user_guid
        // with it, so the timestamp is read once and used for both the field and the key.
        LoginUserInfo userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("actioncode", "mine_login_out");
        jsonParams.put("user_guid", userInfo.getUser_guid());

        String timeStamp = AppUtils.getCompactDateTime();
        jsonParams.put("timestamp", timeStamp);

        // 生成token
        String key = SignUtil.scrambleKey(timeStamp);
        final String token = SignUtil.signWithSalt(key, userInfo.getUser_guid());
        jsonParams.put("token", token);
        // The post is asynchronous; the result arrives later on logoutListener or errorListener,
        // after the dialog handler has already cleared the local data.
        RequestManager.getInstance(activity).postJson(jsonParams,
                                                           ApiConstants.MINE_URL, logoutListener, errorListener);
    }
}
