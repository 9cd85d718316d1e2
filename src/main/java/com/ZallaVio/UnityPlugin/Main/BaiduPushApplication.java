/*
 * Application subclass that adds nothing; onCreate only calls the base class.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.app.Application;

public class BaiduPushApplication extends Application {

    public BaiduPushApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
