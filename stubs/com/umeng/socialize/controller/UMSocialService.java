// Stand-in for the Umeng social SDK's UMSocialService.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {

    SocializeConfig getConfig();

    void setShareContent(String content);

    void setShareMedia(UMediaObject media);

    void openShare(Activity activity, boolean forceShowBoard);
}
