/*
 * Shows a web page whose address comes from the "statistics_url" argument, covering it with an
 * animated loading image until the page finishes loading. onCreateView shows the loading overlay
 * and posts message 1 to the handler with a 500 ms delay; the handler then calls loadPage, which
 * configures the WebView and installs a client that takes over every link. Ordinary http and https
 * links open in WebActivity. Other links carry a JSON object after "://" whose type and value pick
 * the team, user or activity screen, or a login prompt when no user is logged in. Page-view
 * statistics start in onResume and end in onPause.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.action.hzzq.sporter.view.NestedScrollWebView;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页 数据碎片
 */
public class ActionPagerDataFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    // UI引用
    private View contentView;
    /**
     * Overlay and animated image shown from onCreateView until onPageFinished hides both.
     */
    private RelativeLayout loadingLayout;
    private SimpleDraweeView loadingImage;
    /**
     * Found again in each onCreateView; loadPage reads this field when the delayed message fires.
     */
    private NestedScrollWebView webView;

    /**
     * Captured in onCreate and used as the context for intents, dialogs and toasts raised from
     * WebView callbacks.
     */
    private Activity activity;
    private Bundle arguments;
    /**
     * Page address taken from the "statistics_url" argument; it stays null when no arguments were
     * given, and it is what the handler passes to loadPage.
     */
    private String statisticsUrl;

    /**
     * Refreshed from the latest login on each intercepted link, so the login check reflects who is
     * logged in at that moment.
     */
    private LoginUserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        arguments = getArguments();
        if(arguments != null){
            statisticsUrl = arguments.getString("statistics_url");
        }
        // The inflated view is kept in the field, so a second onCreateView reuses it rather than
        // inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fra_action_page_data, null);
        }
        webView = (NestedScrollWebView) contentView.findViewById(R.id.nestedScrollWebView_actiondetails);

        // 复用的contentView可能仍挂在旧的父布局上，先移除
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_actiondetails_loading);
        loadingImage = (SimpleDraweeView) contentView.findViewById(R.id.imageView_actiondetails_loading);
        // Loads the animation from a local drawable through the resource URL prefix; autoplay
        // makes it run as soon as the controller is set.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);
        loadingImage.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Loading is deferred by 500 ms through the handler rather than started here; message code
        // 1 is the only one the handler acts on.
        handler.sendEmptyMessageDelayed(1, 500);
        return  contentView;
    }

    /**
     * Any message other than 1 falls through the switch and is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadPage(statisticsUrl);
                    break;
            }
        }
    };

    private void loadPage(String url) {
        // Colour value 0 is fully transparent, so the layout behind shows through while the page
        // draws.
        webView.setBackgroundColor(0); // 设置背景色
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式：不使用网络缓存
        webView.getSettings().setDomStorageEnabled(true); // 开启DOM storage API 功能
        webView.getSettings().setDatabaseEnabled(true); //开启database storage API功能
        webView.getSettings().setJavaScriptEnabled(true); // 启用JavaScript

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                if (url.contains("http://www") || url.contains("http://appweb") || url.contains("http://dev")|| url.contains("http://web.app")
                        || (url.startsWith("https://") && !url.startsWith("%7B", 8) && !url.startsWith("{", 8))
                        || (url.startsWith("http://") && !url.startsWith("%7B", 7) && !url.startsWith("{", 7))) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.app_basketball_score));
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    try {
                        String parObj = url.substring(url.indexOf("://") + 3,url.length()).replace("%7B","{");
                        parObj = parObj.replace("%2C",",");
                        JSONObject jObj = new JSONObject(parObj);
                        String type = jObj.getString("type");
                        String value = jObj.getString("value");
                        // Navigation needs a logged-in user; with an empty guid a dialog is shown
                        // whose confirm button opens LoginActivity. Types other than team, user
                        // and activity do nothing.
                        if (!TextUtils.isEmpty(userInfo.getUser_guid())) {
                            if (type.equals("team")) {
                                Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
                                intent.putExtra("team_id", value);
                                startActivity(intent);
                            }else if (type.equals("user")){
                                Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
                                intent.putExtra("user_id", value);
                                startActivity(intent);
                            }else if (type.equals("activity")){
                                Intent intent = new Intent(activity, ActionDetailsActivity.class);
                                intent.putExtra("activity_id", value);
                                startActivity(intent);
                            }
                        }else {
                            MessageDialogHelper builder = new MessageDialogHelper(activity);
                            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    dialog.cancel();
                                }
                            });
                            builder.show(getResources().getString(R.string.dialog_login_text));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity, "", activity.getResources().getString(R.string.Toast_json_error));
                    }

                }
                // Returning true tells the WebView not to load the link itself, so it keeps
                // showing the first page whichever branch ran.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Hides the overlay once a page finishes loading.
                loadingImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class-name key so Baidu statistics can
        // time the page.
        StatService.onPageStart(getActivity(), ActionPagerDataFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), ActionPagerDataFragment.class.getName());
    }
}
