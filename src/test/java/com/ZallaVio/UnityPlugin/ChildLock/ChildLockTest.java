/*
 * Checks the child lock: Setup.Enable and Disable, the lock Service pulling the game back,
 * HomeActivity handing control to the game, and JavaScriptInterface launching other apps. The
 * tests share static state in ChildLock Setup and AppFilter Setup, so setUp clears it before each
 * test and tearDown turns the lock off afterwards. The lock test polls for up to two seconds
 * instead of asserting at once.
 */
package com.ZallaVio.UnityPlugin.ChildLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ZallaVio.UnityPlugin.AppManager.JavaScriptInterface;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.onevcat.uniwebview.AndroidPlugin;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(PluginTestRunner.class)
public class ChildLockTest {
    private AndroidPlugin activity;
    private ShadowApplication application;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        application = shadowOf(activity.getApplication());
        // These flags are static and outlive a test, so each test starts with the lock off,
        // nothing ignored and no app selected.
        Setup.isEnable = false;
        Setup.isIgnore = false;
        com.ZallaVio.UnityPlugin.AppFilter.Setup.selectedPackageName = null;
    }

    @After
    public void tearDown() {
        Setup.isEnable = false;
    }

    /**
     * Makes the ActivityManager report a single process for this app with the given importance;
     * the tests use VISIBLE for the app being in front and CACHED for it being away.
     */
    private void processImportance(int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The next activity that the plug-in starts within two seconds, or null. */
    private Intent startedWithinTwoSeconds() throws InterruptedException {
        // Twenty polls of 100 ms give the two seconds; the first started activity found is
        // returned at once.
        for (int i = 0; i < 20; i++) {
            Intent started = application.getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void enableMakesTheAppTheHomeScreenAndStartsTheLock() {
        ComponentName home = new ComponentName(activity, HomeActivity.class);
        PackageManager manager = activity.getPackageManager();

        // Enable is expected to set the flag, turn the HomeActivity component on, start a home
        // intent and start the Service. Activities and services are queued separately, so both can
        // be read in this order.
        Setup.Enable();
        assertTrue(Setup.isEnable);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, manager.getComponentEnabledSetting(home));
        Intent started = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Service.class.getName(), application.getNextStartedService().getComponent().getClassName());

        Setup.Disable();
        assertFalse(Setup.isEnable);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, manager.getComponentEnabledSetting(home));
    }

    @Test
    public void lockBringsTheAppBackOnlyWhenItIsAwayAndNotIgnored() throws Exception {
        // create runs only the Service's onCreate; destroy in the finally block stops it even when
        // an assertion fails.
        ServiceController<Service> service = Robolectric.buildService(Service.class).create();
        try {
            Setup.isEnable = true;
            processImportance(RunningAppProcessInfo.IMPORTANCE_VISIBLE);
            assertNull(startedWithinTwoSeconds());

            // each step sets the new hold before it lifts the old one, as the lock checks on its own thread
            Setup.isIgnore = true;
            // isIgnore is raised before the app goes away, so the lock must stay quiet while the
            // app is cached.
            processImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
            assertNull(startedWithinTwoSeconds());

            com.ZallaVio.UnityPlugin.AppFilter.Setup.selectedPackageName = "com.other.app";
            // With a package selected the lock stays quiet even though isIgnore is now lifted.
            Setup.isIgnore = false;
            assertNull(startedWithinTwoSeconds());

            com.ZallaVio.UnityPlugin.AppFilter.Setup.selectedPackageName = null;
            // Only once both holds are gone does the lock start HomeActivity; if nothing starts
            // within two seconds this line fails with a NullPointerException.
            assertEquals(HomeActivity.class.getName(), startedWithinTwoSeconds().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void homeActivityReturnsToTheGameAndFinishes() {
        // With a task whose base activity is the game, HomeActivity starts AndroidPlugin by
        // component with no action and then finishes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(activity, AndroidPlugin.class);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AndroidPlugin.class.getName(), started.getComponent().getClassName());
        assertNull(started.getAction());
        assertTrue(home.isFinishing());

        // With no tasks it falls back to a launcher intent for the game.
        shadowOf(manager).setTasks(Collections.emptyList());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(AndroidPlugin.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(home.isFinishing());
    }

    @Test
    public void appManagerTellsInstalledAppsAndLaunchesThem() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Registers a main activity with a launcher filter so the fake package has something to
        // launch.
        ComponentName main = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        JavaScriptInterface page = new JavaScriptInterface(activity);
        assertTrue(page.IsInstalled("com.other.app"));
        assertFalse(page.IsInstalled("com.missing.app"));

        // A missing package starts nothing and leaves isIgnore down. A launch of an installed app
        // raises it, which the lock test shows keeps the game from being pulled back.
        page.Launch("com.missing.app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Setup.isIgnore);
        page.Launch("com.other.app");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(Setup.isIgnore);
    }
}
