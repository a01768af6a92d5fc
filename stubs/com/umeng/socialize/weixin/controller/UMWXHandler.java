// Stand-in for the Umeng social SDK's WeChat handler (chat, or moments with setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        super(10086);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void showCompressToast(boolean show) {
    }
}
