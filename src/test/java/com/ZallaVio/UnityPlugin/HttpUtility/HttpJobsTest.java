package com.ZallaVio.UnityPlugin.HttpUtility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ZallaVio.UnityPlugin.Common.Md5File;
import com.ZallaVio.UnityPlugin.Common.PipeStreaming;
import com.ZallaVio.UnityPlugin.LoopbackServer;
import com.ZallaVio.UnityPlugin.Main.Initial;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.ZallaVio.UnityPlugin.WebServer.Setup;
import com.onevcat.uniwebview.AndroidPlugin;

import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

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
            // A fixed pattern makes any shifted or wrong byte show; for i = 7 it is 7*31 + 1 =
            // 218, stored as byte -38.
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

    /** The media server's url of a stored file. */
    public static String served(String name) {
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
        // get gives 0 when the download succeeds, and progress has reached 1.
        assertEquals(Integer.valueOf(0), inspector.get());
        assertEquals(1f, inspector.progress(), 0f);

        byte[] stored = Files.readAllBytes(new Md5File("clip.mp4").toPath());
        // The same length with different bytes shows the file is stored encoded, and the .tmp file
        // is gone once the download completes.
        assertEquals(media.length, stored.length);
        assertFalse(Arrays.equals(media, stored));
        assertFalse(new Md5File("clip.mp4.tmp").exists());

        Object[] whole = LoopbackServer.get(served("clip.mp4"), null);
        assertEquals(200, whole[0]);
        assertArrayEquals(media, (byte[]) whole[1]);

        // From byte 4321 of 10000, the server answers 206 with the last 5679 bytes, decoded.
        Object[] part = LoopbackServer.get(served("clip.mp4"), "bytes=4321-");
        assertEquals(206, part[0]);
        assertArrayEquals(Arrays.copyOfRange(media, 4321, media.length), (byte[]) part[1]);

        // A wrong token gets 403 before the name is looked up; an unstored name with the right
        // token gets 404.
        Object[] wrongToken = LoopbackServer.get(served("clip.mp4").replace(Setup.token, "wrong"), null);
        assertEquals(403, wrongToken[0]);
        assertEquals(404, LoopbackServer.get(served("missing.mp4"), null)[0]);
    }

    @Test
    public void aPipeWhoseSourceFailsPartwayEndsWithTheError() throws Exception {
        // Yields the 10000 media bytes, then throws on the next read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream(media), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        PipeStreaming pipe = new PipeStreaming(failing) {
            @Override
            protected void onProcessing(byte[] buffer, int offset, int length) {
            }
        };
        pipe.execute();
        // Whoever reads the pipe sees the source's IOException instead of a short body that ends
        // normally.
        assertThrows(IOException.class, () -> LoopbackServer.readAll(pipe));
    }

    @Test
    public void resumedDownloadAsksForTheRestAndARewriteStartsAnew() throws Exception {
        new HttpMediaInspector(setup("first.mp4")).get();
        byte[] stored = Files.readAllBytes(new Md5File("first.mp4").toPath());
        // Puts the first 3000 stored bytes of first.mp4 down as second.mp4's unfinished download.
        Files.write(new Md5File("second.mp4.tmp").toPath(), Arrays.copyOf(stored, 3000));

        HttpLoaderSetup resume = setup("second.mp4");
        // fileResume makes the inspector keep the .tmp file and ask only for the rest, so the
        // server sees bytes=3000- and the served result must still equal the whole media.
        resume.fileResume();
        HttpMediaInspector inspector = new HttpMediaInspector(resume);
        inspector.get();

        assertEquals("bytes=3000-", server.requestHeaders.getFirst("Range"));
        assertEquals(1f, inspector.progress(), 0f);
        assertArrayEquals(media, (byte[]) LoopbackServer.get(served("second.mp4"), null)[1]);

        // Without fileResume the same leftover .tmp is not continued, and the result is the whole
        // media again.
        Files.write(new Md5File("third.mp4.tmp").toPath(), Arrays.copyOf(stored, 3000));
        new HttpMediaInspector(setup("third.mp4")).get();
        assertArrayEquals(media, (byte[]) LoopbackServer.get(served("third.mp4"), null)[1]);
    }

    @Test
    public void mediaDownloadFailsOnAStoredNameAndOnAReplyThatIsNoMedia() throws Exception {
        new HttpMediaInspector(setup("clip.mp4")).get();
        // A second download to a name already stored fails with a message containing File exists.
        assertTrue(failure(new HttpMediaInspector(setup("clip.mp4"))).getMessage().contains("File exists"));

        // A JSON reply is not taken as media: its msg field becomes the failure's message, and
        // neither a file nor a .tmp is left.
        server.contentType = "application/json";
        server.body = "{\"msg\":\"no such video\"}".getBytes(StandardCharsets.UTF_8);
        assertEquals("no such video", failure(new HttpMediaInspector(setup("other.mp4"))).getMessage());
        assertFalse(new Md5File("other.mp4").exists());
        assertFalse(new Md5File("other.mp4.tmp").exists());
    }

    @Test
    public void apkIsStoredAsItCame() throws Exception {
        // An APK is written exactly as received, with no encoding.
        server.contentType = "application/vnd.android.package-archive";
        new HttpApkInspector(setup("game.apk")).get();
        assertArrayEquals(media, Files.readAllBytes(new Md5File("game.apk").toPath()));
    }

    @Test
    public void textRequestPostsEveryFieldAndReturnsTheBody() throws Exception {
        server.contentType = "text/plain";
        // 3000 copies of U+4E2D, three UTF-8 bytes each, make a 9000-byte body that must come back
        // as the same text.
        String text = "\u4e2d".repeat(3000);
        server.body = text.getBytes(StandardCharsets.UTF_8);
        File upload = new File(activity.getFilesDir(), "upload.bin");
        Files.write(upload.toPath(), Arrays.copyOf(media, 500));

        HttpLoaderSetup setup = new HttpLoaderSetup();
        setup.baseUrl = server.url("/api");
        setup.addGet("page", "2");
        setup.addGet("sort", "new");
        setup.addPost("mid", "42");
        // A file field turns the POST into multipart/form-data. The body is read as ISO-8859-1 so
        // each byte is one char and the file's binary bytes can be searched.
        setup.addFile("img", upload.getPath());

        assertEquals(text, new HttpTextInspector(setup).get());
        assertTrue(server.requestQuery.contains("page=2") && server.requestQuery.contains("sort=new"));
        String body = new String(server.requestBody, StandardCharsets.ISO_8859_1);
        assertTrue(server.requestHeaders.getFirst("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"mid\"") && body.contains("42"));
        assertTrue(body.contains("name=\"img\"; filename=\"upload.bin\""));
        assertTrue(body.contains(new String(Arrays.copyOf(media, 500), StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void cookiesAreSharedWithTheWebView() throws Exception {
        server.contentType = "text/plain";
        server.body = "ok".getBytes(StandardCharsets.UTF_8);
        server.responseHeaders.add("Set-Cookie", "session=fresh; Path=/");
        // A cookie set in the WebView's CookieManager must go out with the request, and the
        // reply's Set-Cookie must come back into it.
        CookieManager.getInstance().setCookie("127.0.0.1", "user=alice");

        HttpLoaderSetup setup = new HttpLoaderSetup();
        setup.baseUrl = server.url("/api");
        new HttpTextInspector(setup).get();

        assertTrue(server.requestHeaders.getFirst("Cookie").contains("user=alice"));
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("session=fresh"));
    }

    @Test
    public void unreachableServerFailsWithHttpLoaderException() throws Exception {
        HttpLoaderSetup setup = new HttpLoaderSetup();
        setup.baseUrl = server.url("/api");
        // Closing first leaves nothing listening on the port, so the connection is refused.
        server.close();
        assertTrue(failure(new HttpTextInspector(setup)) instanceof java.net.ConnectException);
    }

    /** The loader's own failure: the HttpLoaderException's cause, or the exception itself. */
    private static Throwable failure(com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpInspector<?> inspector) throws Exception {
        try {
            inspector.get();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof HttpLoaderException);
            // Unwraps once more when the HttpLoaderException has a cause: a ConnectException
            // inside it is returned as it is, and an exception without a cause is returned itself.
            return e.getCause().getCause() == null ? e.getCause() : e.getCause().getCause();
        }
        // Reached only when get returns normally.
        throw new AssertionError("no failure");
    }
}
