// Stand-in for the Umeng social SDK's UMServiceFactory. Sharing goes nowhere outside: the service takes the
// share text and media and openShare() opens nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            @Override
            public SocializeConfig getConfig() {
                return SocializeConfig.getSocializeConfig();
            }

            @Override
            public void setShareContent(String content) {
            }

            @Override
            public void setShareMedia(UMediaObject media) {
            }

            @Override
            public void openShare(Activity activity, boolean forceShowBoard) {
            }
        };
    }
}
