// Stand-in for the Getui push SDK's PushManager. There is no push server here: initialize() registers a
// client id on the device and hands it to the app's receiver as the Getui broadcast (action 10002,
// "clientid"); deliverPayload() hands a pass-through message to it the same way (action 10001, "payload").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    /** Prefix of the broadcast action; the app's package name follows it. */
    public static final String ACTION_PREFIX = "com.igexin.sdk.action.";

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).apply();
        }
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", id);
        send(context, extras);
    }

    /** Push is on from initialize() on; there is no switch to turn it off. */
    public void turnOnPush(Context context) {
    }

    /** Null until initialize() has registered this device. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    /** The server side of a pass-through message: reaches the receiver once the device is registered. */
    public void deliverPayload(Context context, String payload) {
        if (getClientid(context) == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putByteArray("payload", payload.getBytes(Charset.forName("UTF-8")));
        send(context, extras);
    }

    public static String getAction(Context context) {
        return ACTION_PREFIX + context.getPackageName();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }

    private static void send(Context context, Bundle extras) {
        Intent intent = new Intent(getAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.getApplicationContext().sendBroadcast(intent);
    }
}
