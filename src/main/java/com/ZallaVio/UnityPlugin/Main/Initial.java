package com.ZallaVio.UnityPlugin.Main;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieSyncManager;

import java.io.IOException;

public class Initial {

    /**
     * Retries start until the server is alive, a second apart; it loops for as long as start keeps
     * failing.
     */
    public static void run(Context context) {
        // HttpConnector shares cookies with the web view through the sync manager.
        CookieSyncManager.createInstance(context);
        while(!Setup.mediaWebServer.isAlive()) {
            try {
                Setup.mediaWebServer.start();
            } catch(IOException ioe) {
                ioe.printStackTrace();
                SystemClock.sleep(1000);
            }
        }
    }

}
