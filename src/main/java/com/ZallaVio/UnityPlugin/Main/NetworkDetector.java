/*
 * Answers connectivity checks from the active network that ConnectivityManager reports through
 * Unity's current activity. Each call queries again, and with no active network all three methods
 * return false.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class NetworkDetector {

    public boolean IsInWifi() {
        NetworkInfo info = GetActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean IsIn3G() {
        NetworkInfo info = GetActiveNetworkInfo();
        // True for any network of the mobile type, not only one generation of cellular network.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean IsInConnected() {
        NetworkInfo info = GetActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private  NetworkInfo  GetActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
