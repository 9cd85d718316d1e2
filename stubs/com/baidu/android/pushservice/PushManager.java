// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager: logs the call and
// keeps whether binding is on, and with which api key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static boolean working = false;
    public static String apiKey = null;

    /**
     * Only records the call; Baidu's SDK starts its push service here.
     */
    public static void startWork(Context context, int loginType, String key) {
        Log.i("PushManager", "startWork " + loginType + " " + key);
        working = true;
        apiKey = key;
    }

    public static void stopWork(Context context) {
        Log.i("PushManager", "stopWork");
        working = false;
    }
}
