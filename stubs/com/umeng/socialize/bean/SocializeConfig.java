// Stand-in for the Umeng social SDK's SocializeConfig: holds the SSO handlers added to the SDK and the order of
// the platforms on the share board; the toast setting has nothing to act on.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
    private SHARE_MEDIA[] platformOrder = {};

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public void removePlatform(SHARE_MEDIA... medias) {
    }

    public void setPlatformOrder(SHARE_MEDIA... medias) {
        platformOrder = medias;
    }

    /** The share board's platforms, in the order set. */
    public String[] getPlatformNames() {
        String[] names = new String[platformOrder.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = platformOrder[i].name();
        }
        return names;
    }

    public void closeToast() {
    }

    public void setSsoHandler(UMSsoHandler handler) {
        UMSsoHandler old = getSsoHandler(handler.getRequestCode());
        if (old != null) {
            ssoHandlers.remove(old);
        }
        ssoHandlers.add(handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : ssoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
