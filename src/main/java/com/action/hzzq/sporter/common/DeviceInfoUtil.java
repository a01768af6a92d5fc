/*
 * Collects a snapshot of the device into a String-keyed map: SDK level, model, OS release, IMEI,
 * software version and screen size. The Activity passed in supplies both the telephony service and
 * the window used for screen metrics, so it must be attached to a window when called. Each missing
 * text value becomes "none", and a fixed "system" entry records Android.
 */
package com.action.hzzq.sporter.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Comments：设备信息工具
 */

public class DeviceInfoUtil {
    /**
     * 获取设备信息
     */
    public static HashMap<String, Object> getDeviceInfo(Activity mainActivity) {
        // 读取手机信息相关数据
        TelephonyManager tm = (TelephonyManager) mainActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The older string form of the SDK level, e.g. "19".
        String sdk = android.os.Build.VERSION.SDK; // 当前手机sdk版本号
        String phoneType = android.os.Build.MODEL; // 手机型号
        String androidVersion = android.os.Build.VERSION.RELEASE; // 手机系统的版本号
        // Reading the device id needs the phone-state permission on the platform.
        String imei = tm.getDeviceId(); // 当前手机的IMEI码
        String softversion = tm.getDeviceSoftwareVersion();
        // 获得屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        // The size is read from the default display at call time, so rotating the device swaps
        // width and height.
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;

        // Width and height are stored as strings, e.g. 1080 becomes "1080", so every value in the
        // map is a String.
        String screenwidthStr = screenwidth + "";
        String screenheightStr = screenheight + "";

        if (sdk == null) {
            sdk = "none";
        }
        if (phoneType == null) {
            phoneType = "none";
        }
        if (androidVersion == null) {
            androidVersion = "none";
        }
        if (imei == null) {
            imei = "none";
        }
        if (softversion == null) {
            softversion = "none";
        }

        HashMap<String, Object> deviceInfo = new HashMap<String, Object>();

        deviceInfo.put("sdk", sdk);
        deviceInfo.put("model", phoneType);
        deviceInfo.put("release", androidVersion);
        deviceInfo.put("imei", imei);
        deviceInfo.put("softversion", softversion);
        deviceInfo.put("screenwidth", screenwidthStr);
        deviceInfo.put("screenheight", screenheightStr);
        deviceInfo.put("system", "Android");

        return deviceInfo;
    }
}
