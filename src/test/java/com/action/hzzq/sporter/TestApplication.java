package com.action.hzzq.sporter;

import com.action.hzzq.sporter.application.BaseApplication;
import com.facebook.soloader.SoLoader;

/** The app's Application as Robolectric hosts it: Robolectric leaves nativeLibraryDir null, so SoLoader runs in test mode. */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
