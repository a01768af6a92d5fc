/*
 * Base class for the content fragments that the side menu switches in, running a fixed setup
 * order. onCreate keeps the activity as context; onCreateView gets the layout from the subclass
 * through createContentView, wires the left and right title buttons found in it, then calls
 * setupViews; onActivityCreated fetches the sliding menu from MainActivity and then calls
 * initData. The left button toggles the menu, the right one opens the scanner or a login prompt,
 * and resume and pause are reported to StatService.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.RequestQueue;
import com.baidu.mobstat.StatService;
import com.dtr.zxing.activity.CaptureActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 各个fragment的父类
 */

public abstract class MainBaseFragment extends Fragment implements
        View.OnClickListener {

    public RequestQueue requestQueue;
    private LinearLayout leftMenuButton;
    private LinearLayout rightMenuButton;
    protected SlidingMenu slidingMenu;
    protected Activity hostActivity;

    public View rootView;

    protected Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity or the cast fails; slidingMenu is set before initData, so
        // subclasses can use it there.
        slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
        initData(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // 由子类填充fragment的布局
        rootView = createContentView(inflater);

        // Every subclass layout must contain both button ids; otherwise findViewById returns null
        // and the setOnClickListener calls below throw.
        leftMenuButton = (LinearLayout) rootView.findViewById(R.id.ib_menu_left);
        rightMenuButton = (LinearLayout) rootView.findViewById(R.id.ib_menu_right);
        leftMenuButton.setOnClickListener(this);
        rightMenuButton.setOnClickListener(this);

        // Runs before onActivityCreated, so slidingMenu is still null inside setupViews; initData
        // is the first hook where it is set.
        setupViews();// 装置页面化

        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 装载Fragment内容区域的真实布局.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * 编写代码安装需要的视图
     */
    protected abstract void setupViews();

    /**
     * 初始化数据，进行网络请求
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_menu_left: {
                slidingMenu.toggle();
                break;
            }

            case R.id.ib_menu_right: {
                // 扫一扫
                onRightMenuClick();
                break;
            }

            default:
                break;
        }

    }

    /**
     * 点击右侧二维码按钮
     */
    private void onRightMenuClick() {
        // Login is judged by an empty user_guid on the latest stored record. Without one, a dialog
        // offers LoginActivity; with one, CaptureActivity opens directly.
        if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(context).getLatestLogin().getUser_guid())) {
            final MessageDialogHelper m = new MessageDialogHelper(context);
            m.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    dialog.cancel();
                }
            });
            m.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and the method returns false; otherwise the result
        // is NetworkInfo.isAvailable.
        NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            return netWorkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so the statistics cover the time this
        // fragment is in the foreground.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
