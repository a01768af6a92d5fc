package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    //标题控件
    private TextView titleView;
    private LinearLayout backButton;

    //web加载框
    private SimpleDraweeView loadingImage;
    private RelativeLayout loadingLayout;
    private WebView webView;

    //传递过来的参数
    private String url;
    private String title;

    //分享框
    final UMSocialService socialService = UMServiceFactory.getUMSocialService(
            "com.umeng.share");
    /**
     * Logo image built once in initShare and attached to most of the share contents, so initShare
     * must run before share() is ever called.
     */
    private UMImage shareImage;

    /**
     * Kept so the anonymous WebView and dialog callbacks can pass this activity as a Context; it
     * is set before initShare and initViews use it.
     */
    private Activity activity;
    /**
     * Re-read from LoginUserInfoManager on every intercepted link, so a login done in
     * LoginActivity counts the next time a link is tapped.
     */
    private LoginUserInfo loginUser;// 登录账户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);

        activity = this;

        Intent intent = getIntent();
        // Without extras, url and title stay null; a null title leaves the layout's own title text
        // in place.
        if (null != intent) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }

        // initShare comes first because initViews starts the page load, and a share link from that
        // page needs shareImage and the registered handlers.
        initShare();
        initViews();
    }

    /**
     * 分享
     *
     * @param title
     */
    private void share(String title, String url) {
        // 设置统一的平台
        socialService
                .getConfig()
                .removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.EVERNOTE, SHARE_MEDIA.FACEBOOK,
                        SHARE_MEDIA.FLICKR, SHARE_MEDIA.FOURSQUARE, SHARE_MEDIA.GENERIC,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
        // Sets the panel order to WeChat, WeChat Moments, QQ, then Sina, after the call above
        // dropped the other platforms from the panel.
        socialService
                .getConfig()
                .setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        // Default text and image for the service; the per-platform content objects below carry
        // their own text, image and target URL.
        socialService.setShareContent(title);
        socialService.setShareMedia((UMediaObject) shareImage);
        socialService.getConfig().closeToast();

        // 设置微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(title);
        weixinContent.setShareImage(shareImage);
        weixinContent.setTargetUrl(url);
        socialService.setShareMedia(weixinContent);

        // 设置微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(title);
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(shareImage);
        socialService.setShareMedia(circleMedia);

        // 设置QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(title);
        qqShareContent.setShareImage(shareImage);
        qqShareContent.setTargetUrl(url);
        socialService.setShareMedia(qqShareContent);

        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(title);
        qzone.setTargetUrl(url);
        // The QZone content gets text and a target URL but no image.
        socialService.setShareMedia(qzone);

        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(title + " " + url);
        sinaContent.setTargetUrl(url);
        sinaContent.setShareImage(shareImage);
        socialService.setShareMedia(sinaContent);
    }

    /**
     * 初始化分享平台
     */
    private void initShare() {

        shareImage = new UMImage(activity, R.drawable.share_logo);

        // addToSocialSDK makes each platform available to the panel that openShare shows; WeChat
        // is registered with an app id and secret.
        UMWXHandler wxHandler = new UMWXHandler(activity,
                "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(activity,
                "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        // Same credentials as the plain WeChat handler, but marked as the Moments platform so it
        // shows as its own entry.
        wxCircleHandler.setToCircle(true);// 将微信朋友圈作为一个平台
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.showCompressToast(false);

        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP
        // kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
                "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
                "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();


    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingImage = (SimpleDraweeView) this.findViewById(R.id.webView_web_loading);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_web_loading);
        // Fresco loads the loading animation from a resource URI made of
        // AppConstants.RES_URL_PREFIX plus the drawable's integer id, and autoplay starts the
        // animation as soon as it is shown.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);
        //注意：加载框最初是隐藏的状态
        loadingImage.setVisibility(View.GONE);
        // Only onProgressChanged shows these loading views; they stay hidden until a load reports
        // progress 0.
        loadingLayout.setVisibility(View.GONE);

        backButton = (LinearLayout) this.findViewById(R.id.ib_web_left);
        titleView = (TextView) this.findViewById(R.id.tv_load_course);

        webView = (WebView) this.findViewById(R.id.webView_web_layout);
        // A colour of 0 is fully transparent, so the layout behind shows through until page
        // content draws.
        webView.setBackgroundColor(0);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages run with JavaScript plus DOM and database storage; the no-cache mode set above
        // makes each load fetch from the network.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String newUrl;
                JSONObject js;
                String type, id, value;
                // Read before the branches because only the typed-link branch checks it, and it
                // must reflect the current login state.
                loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                if (url.contains("share://")) {
                    newUrl = url.substring(8, url.length());
                    newUrl = newUrl.replace("%7B", "{");
                    newUrl = newUrl.replace("%2C", ",");
                    try {
                        js = new JSONObject(newUrl);
                        type = js.getString("title");
                        id = js.getString("url");
                        // The title field is URL-encoded again inside the JSON and is decoded as
                        // UTF-8. The url field is passed on as it is.
                        String urlDecoder = URLDecoder.decode(type, "UTF-8");
                        share(urlDecoder, id);
                        socialService.openShare(activity, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A bad payload or a missing key shows a generic web error toast. The link
                        // is still treated as handled, so the page stays put.
                        AppUtils.showToast(activity, "", activity.getResources().getString(R.string.Toast_web_error));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity, "", activity.getResources().getString(R.string.Toast_web_error));
                    }
                } else if (url.contains("http://%7Btype") || url.contains("https://%7Btype")) {

                    try {
                        newUrl = url.substring(url.indexOf("://") + 3, url.length());
                        newUrl = newUrl.replace("%7B", "{");
                        newUrl = newUrl.replace("%2C", ",");
                        js = new JSONObject(newUrl);
                        type = js.getString("type");
                        value = js.getString("value");


                        // 判断是否登录
                        if (!TextUtils.isEmpty(loginUser.getUser_guid())) {

                            // 进入群页面
                            if (type.equals("team")) {

                                // Each type opens its screen with value under its own extra key
                                // (team_id, user_id or activity_id). A type other than team, user
                                // or activity matches no branch, so the link is handled without
                                // any effect.
                                Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
                                intent.putExtra("team_id", value);
                                WebActivity.this.startActivity(intent);


                                // 进入用户页面
                            } else if (type.equals("user")) {

                                Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
                                intent.putExtra("user_id", value);
                                WebActivity.this.startActivity(intent);


                                // 进入活动页面
                            } else if (type.equals("activity")) {

                                Intent intent = new Intent(activity, ActionDetailsActivity.class);
                                intent.putExtra("activity_id", value);
                                WebActivity.this.startActivity(intent);

                            }

                        } else {
                            // With no user GUID stored, a dialog offers login, and its positive
                            // button opens LoginActivity. The tapped link is not followed again
                            // afterwards.
                            MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);
                            messageDialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    dialog.cancel();
                                }
                            });
                            messageDialogHelper.show(WebActivity.this.getResources().getString(R.string.dialog_login_text));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity, "", activity.getResources().getString(R.string.Toast_web_error));
                    }
                } else if (url.contains("http://www") || url.contains("http://appweb") || url.contains("http://dev")
                        || url.contains("http://web.app") || url.contains("http://") || url.contains("https://")) {
                    // Ordinary http(s) links load in this same WebView rather than a browser.
                    // Links with any other scheme match no branch and are dropped.
                    webView.loadUrl(url);
                }

                // Returning true for every URL means the WebView never navigates by itself; each
                // navigation happens only through the branches above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Makes the WebView visible again after onReceivedError hid it, so a later
                // successful load is shown.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the page on a load error so the broken content is not shown, and tells the
                // user about the network error.
                webView.setVisibility(View.GONE);
                AppUtils.showToast(activity, "", activity.getResources().getString(R.string.Toast_network_error));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the exact values 0 and 100 change the loading overlay; progress values in
                // between leave it as it is.
                if (newProgress == 0) {
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    loadingImage.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });

        // 设置监听
        backButton.setOnClickListener(this);

        // 加载传入的网页
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_web_left:
                // Same history-first behaviour as the hardware back key in onKeyDown: go back a
                // page while possible, otherwise close the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        // Stops any pending load before destroy() releases the WebView, then clears the field so
        // this activity no longer holds the destroyed instance.
        webView.stopLoading();
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, whether it goes back a page or finishes; every other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
