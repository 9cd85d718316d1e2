/*
 * Checks process start-up and push: startBinding and stopBinding with the api key and debug flag,
 * a push launch intent storing its token and opening the game, and the application class that the
 * manifest or Config picks.
 */
package com.ZallaVio.UnityPlugin.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ZallaVio.UnityPlugin.Common.TokenSD;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.onevcat.uniwebview.AndroidPlugin;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(PluginTestRunner.class)
public class StartAndPushTest {

    @Test
    public void pushBindingStartsWithTheApiKeyAndStops() {
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        com.ZallaVio.UnityPlugin.BaiduPush.Setup.apiKey = "key-1";
        PushSettings.debugMode = false;
        // With the plug-in's debug mode off, binding must leave the push library's debug flag off.
        // debugMode is restored in finally so Logger keeps writing in later tests.
        com.ZallaVio.UnityPlugin.Common.Setup.debugMode = false;
        try {
            com.ZallaVio.UnityPlugin.BaiduPush.Setup.startBinding();
            assertFalse(PushSettings.debugMode);
        } finally {
            com.ZallaVio.UnityPlugin.Common.Setup.debugMode = true;
        }
        // With debug mode on, binding turns the push debug flag on and starts with key-1.
        com.ZallaVio.UnityPlugin.BaiduPush.Setup.startBinding();
        assertTrue(PushManager.working && PushSettings.debugMode);
        assertEquals("key-1", PushManager.apiKey);

        com.ZallaVio.UnityPlugin.BaiduPush.Setup.stopBinding();
        assertFalse(PushManager.working);
    }

    @Test
    public void pushLaunchKeepsTheTokenAndOpensTheGame() {
        // The token reads empty before any push launch. The view intent's token=abc query is then
        // stored, the game is started and the activity finishes.
        assertEquals("empty", TokenSD.getToken(RuntimeEnvironment.getApplication()));
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("zallavio://push?token=abc"));
        BaiduPushInitialActivity activity = Robolectric.buildActivity(BaiduPushInitialActivity.class, launch).setup().get();

        assertEquals("abc", TokenSD.getToken(activity));
        assertEquals(AndroidPlugin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manifestApplicationStartsTheProcess() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaiduPushApplication);
    }

    @Test
    @Config(application = ChinaMobileApplication.class)
    public void chinaMobileApplicationLoadsItsNativeLibrary() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChinaMobileApplication);
        // /proc/self/maps lists the files mapped into this process, so the library's name
        // appearing there shows that ChinaMobileApplication loaded it.
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("libmegjb.so"));
    }
}
