/*
 * Checks small device queries against Robolectric shadows: NetworkDetector against the active
 * network, TopRunningApp against the running processes, Storage.getAppIcon against installed app
 * labels, and Version against the manifest. Each helper sets one shadow and then asks the plug-in.
 */
package com.ZallaVio.UnityPlugin.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.ZallaVio.UnityPlugin.AppIcon.Storage;
import com.ZallaVio.UnityPlugin.Main.NetworkDetector;
import com.ZallaVio.UnityPlugin.Main.TopRunningApp;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.onevcat.uniwebview.AndroidPlugin;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(PluginTestRunner.class)
public class DeviceQueriesTest {
    private AndroidPlugin activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
    }

    /**
     * A negative type clears the active network; any other type installs a connected network of
     * that type.
     */
    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void networkDetectorFollowsTheActiveNetwork() {
        // One detector serves all three cases, so its answers must follow the network at each
        // call.
        NetworkDetector detector = new NetworkDetector();
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(detector.IsInWifi() && !detector.IsIn3G() && detector.IsInConnected());
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(!detector.IsInWifi() && detector.IsIn3G() && detector.IsInConnected());
        network(-1);
        assertTrue(!detector.IsInWifi() && !detector.IsIn3G() && !detector.IsInConnected());
    }

    /**
     * Reports a single process with the given name and importance, then asks whether this app is
     * on top.
     */
    private boolean onTop(String processName, int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(processName, 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        return TopRunningApp.isMyAppIntheTop(activity);
    }

    @Test
    public void topRunningAppIsTrueOnlyForTheAppForegroundOrVisible() {
        assertTrue(onTop(activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertTrue(onTop(activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_VISIBLE));
        assertFalse(onTop(activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED));
        // A foreground process under another name does not count.
        assertFalse(onTop("com.other.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
    }

    /**
     * Decodes with flags 0 (Base64.DEFAULT) and checks that the bytes open with the JPEG start
     * marker before making a Bitmap.
     */
    private static Bitmap decoded(String base64) {
        byte[] jpeg = Base64.decode(base64, 0);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void appIconIsTheLabelledAppsOrTheLauncherIcon() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other.app";
        other.applicationInfo.nonLocalizedLabel = "Other";
        shadowOf(activity.getPackageManager()).installPackage(other);

        // getAppIcon takes a label, not a package name. An unknown label gives the 48-pixel-wide
        // launcher icon, while the label Other gives the installed app's icon, which differs in
        // width.
        Bitmap fallback = decoded(Storage.getAppIcon("No such app"));
        assertEquals(48, fallback.getWidth());
        assertNotEquals(48, decoded(Storage.getAppIcon("Other")).getWidth());
    }

    @Test
    public void versionIsTheManifests() throws Exception {
        // Version.code and Version.name must match the manifest's version code 1 and name 1.0.
        assertEquals(1, Version.code());
        assertEquals("1.0", Version.name());
    }
}
