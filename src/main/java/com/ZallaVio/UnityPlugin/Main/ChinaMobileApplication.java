/*
 * Application that loads the native library megjb as the process starts, before any activity is
 * created.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.app.Application;

public class ChinaMobileApplication extends Application {
    public ChinaMobileApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("megjb");
    }
}
