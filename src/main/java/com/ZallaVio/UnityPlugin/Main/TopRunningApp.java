/*
 * Checks whether a process with a given name is in the foreground or visible by scanning
 * ActivityManager's running processes, after logging each process name and importance.
 * isMyAppIntheTop applies this check to the caller's own package name.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.ZallaVio.UnityPlugin.Common.Logger;

import java.util.List;

public class TopRunningApp {

    static public boolean isInRunningForeground(Context context, String packageName) {
        boolean ret = false;

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> process = am.getRunningAppProcesses();

        for (RunningAppProcessInfo p : process) {
            Logger.v("TopRunningApp::isInRunningForeground", String.format("%s -> %d", p.processName, p.importance));
        }

        for (RunningAppProcessInfo p : process) {
            // Only FOREGROUND and VISIBLE count; the inner break leaves just the switch, so the
            // ret check below is what ends the loop.
            switch (p.importance) {
            case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
            case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                if (p.processName.equals(packageName)) {
                    ret = true;
                    break;
                }
            }
            if (ret) {
                break;
            }
        }

        return ret;
    }

    static public boolean isMyAppIntheTop(Context context) {
        // Process names are compared exactly, so only a process named after the package itself
        // matches.
        boolean isInForeground = isInRunningForeground(context, context.getPackageName());
        Logger.v("TopRunningApp::isMyAppIntheTop", String.format("%b", isInForeground));
        return isInForeground;
    }

}
