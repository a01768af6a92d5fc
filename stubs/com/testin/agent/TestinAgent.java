// Stand-in for the Testin crash-report SDK's TestinAgent: no reports leave the device.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
    }
}
