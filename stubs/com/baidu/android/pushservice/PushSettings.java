// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushSettings: logs the call and
// keeps the debug mode.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushSettings {
    public static boolean debugMode = false;

    public static void enableDebugMode(Context context, boolean enabled) {
        Log.i("PushSettings", "enableDebugMode " + enabled);
        debugMode = enabled;
    }
}
