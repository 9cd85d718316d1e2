package com.ZallaVio.UnityPlugin.HttpUtility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ZallaVio.UnityPlugin.Common.Md5File;
import com.ZallaVio.UnityPlugin.LoopbackServer;
import com.ZallaVio.UnityPlugin.Main.Initial;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.ZallaVio.UnityPlugin.WebServer.Setup;
import com.onevcat.uniwebview.AndroidPlugin;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(PluginTestRunner.class)
public class HttpJobsTest {
    private final byte[] media = new byte[10000];
    private AndroidPlugin activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31 + i / 7);
        }
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        com.ZallaVio.UnityPlugin.Common.Setup.setMd5FileSystemPathBase(activity.getFilesDir().getPath());
        Initial.run(activity);
        server = new LoopbackServer("video/mp4", media);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static String served(String name) {
        return String.format("http://%s:%d/%s?token=%s", Setup.host,
                com.ZallaVio.UnityPlugin.Main.Setup.mediaWebServer.getListeningPort(), name, Setup.token);
    }

    private HttpLoaderSetup setup(String saveFileName) {
        HttpLoaderSetup setup = new HttpLoaderSetup();
        setup.baseUrl = server.url("/video.mp4");
        setup.saveFileName = saveFileName;
        return setup;
    }

    @Test
    public void mediaIsStoredEncodedAndServedBackWholeAndFromARange() throws Exception {
        HttpMediaInspector inspector = new HttpMediaInspector(setup("clip.mp4"));
        assertEquals(Integer.valueOf(0), inspector.get());
        assertEquals(1f, inspector.progress(), 0f);

        byte[] stored = Files.readAllBytes(new Md5File("clip.mp4").toPath());
        assertEquals(media.length, stored.length);
        assertFalse(Arrays.equals(media, stored));
        assertFalse(new Md5File("clip.mp4.tmp").exists());

        Object[] whole = LoopbackServer.get(served("clip.mp4"), null);
        assertEquals(200, whole[0]);
        assertArrayEquals(media, (byte[]) whole[1]);

        Object[] part = LoopbackServer.get(served("clip.mp4"), "bytes=4321-");
        assertEquals(206, part[0]);
        assertArrayEquals(Arrays.copyOfRange(media, 4321, media.length), (byte[]) part[1]);

        Object[] wrongToken = LoopbackServer.get(served("clip.mp4").replace(Setup.token, "wrong"), null);
        assertEquals(403, wrongToken[0]);
        assertEquals(404, LoopbackServer.get(served("missing.mp4"), null)[0]);
    }
}
