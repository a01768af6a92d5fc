// Stand-in for the Umeng social SDK's UMServiceFactory. Sharing goes nowhere outside: openShare() shows the
// share board (the share text over the platforms in the configured order), and picking one does nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private String content;

            @Override
            public SocializeConfig getConfig() {
                return SocializeConfig.getSocializeConfig();
            }

            @Override
            public void setShareContent(String content) {
                this.content = content;
            }

            @Override
            public void setShareMedia(UMediaObject media) {
            }

            @Override
            public void openShare(Activity activity, boolean forceShowBoard) {
                new AlertDialog.Builder(activity).setTitle(content)
                        .setItems(getConfig().getPlatformNames(), null).show();
            }
        };
    }
}
