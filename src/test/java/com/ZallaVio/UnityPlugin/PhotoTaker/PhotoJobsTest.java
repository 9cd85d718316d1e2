/*
 * Drives the plug-in's photo flows end to end under Robolectric, with a loopback HTTP server as
 * the upload endpoint and a named web view as the page that receives results. Each test starts a
 * flow through a JavaScript interface or a setup object. It then plays the camera, album and crop
 * apps by answering the photo activity's requests in order, writing JPEGs where they ask. After
 * the activity finishes, the test checks the bytes the server received, the javascript URL loaded
 * into the page, or the last message sent to Unity. Static settings such as Setup.uploadUrl, the
 * child-lock flag, Album.path and Background.defaultName carry the test's choices into code it
 * cannot reach otherwise.
 */
package com.ZallaVio.UnityPlugin.PhotoTaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ZallaVio.UnityPlugin.LoopbackServer;
import com.ZallaVio.UnityPlugin.Main.Background;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.onevcat.uniwebview.AndroidPlugin;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(PluginTestRunner.class)
public class PhotoJobsTest {
    /**
     * The game activity: every flow is started from it, so started() reads its next started
     * intent.
     */
    private AndroidPlugin game;
    /**
     * Registered under "page", the same name each JavaScriptInterface is given. Its web view's
     * last loaded URL is where the flows report their outcome.
     */
    private UniWebViewDialog page;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        // setup() runs the create-to-resume lifecycle, and the AndroidPlugin stub's onCreate makes
        // this activity Unity's current activity.
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        page = new UniWebViewDialog(game, "page");
        // The default reply is a JSON body with valid set to true. Tests replace server.body to
        // make it refuse or name a file.
        server = new LoopbackServer("application/json", "{\"valid\":true}".getBytes(StandardCharsets.UTF_8));
        Setup.uploadUrl = server.url("/upload");
        // Cleared so the first test can show that starting the album flow is what sets it.
        com.ZallaVio.UnityPlugin.ChildLock.Setup.isIgnore = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a quality-90 JPEG. Parent directories are
     * made first, so output URIs the flows pick can point into folders that do not exist yet.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The photo activity that the game's last call started. */
    private Activity started(Class<? extends Activity> type) {
        // Robolectric only records the intents an activity starts. The next one is popped from the
        // game and built through setup(), which is where the flow sends its first request.
        return Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Answers the activity's last request as the other app would, writing a JPEG where it asks for one. */
    private Intent answer(Activity photo, int resultCode, Intent data) throws Exception {
        // Each call pops one recorded request, so calls must follow the flow's own order: picker
        // or camera first, then crop.
        Intent request = shadowOf(photo).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Camera and crop requests name an output URI, and a 400x300 JPEG written there imitates
        // the other app. An album pick has none, so the picked file comes back through the
        // result's data instead.
        if (output != null) {
            jpeg(new File(output.getPath()), 400, 300);
        }
        shadowOf(photo).receiveResult(request, resultCode, data);
        return request;
    }

    private static void waitUntilFinished(Activity photo) throws Exception {
        // Polls up to 200 times, 50 ms apart, so it waits about 10 seconds. Idling the main looper
        // runs callbacks that worker threads post back, and the sleep gives those threads time. If
        // the activity is still not finishing, the assertion fails.
        for (int i = 0; i < 200 && !photo.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(photo.isFinishing());
    }

    private String pageLoaded() {
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    private String uploaded() {
        // ISO-8859-1 maps each byte to exactly one char, so JPEG bytes inside the multipart body
        // survive and can be searched for as a substring.
        return new String(server.requestBody, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void headShotFromTheAlbumIsCroppedAndUploaded() throws Exception {
        new JavaScriptInterface("page").startAlbumFlow("7", "kid");
        Activity photo = started(PhotoTakerActivity.class);
        assertTrue(com.ZallaVio.UnityPlugin.ChildLock.Setup.isIgnore);

        File picked = jpeg(new File(game.getFilesDir(), "picked.jpg"), 400, 300);
        // The first request must be GET_CONTENT, and it is answered with the picked file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(photo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).getAction());
        // The second request is the crop. It gets empty data because answer() writes the cropped
        // JPEG to the request's output URI.
        Intent crop = answer(photo, Activity.RESULT_OK, new Intent());
        // Headshots are cropped to 150 px wide, straight from the picked file.
        assertEquals(150, crop.getIntExtra("outputX", 0));
        assertEquals(Uri.fromFile(picked), crop.getData());
        waitUntilFinished(photo);

        Uri cut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(cut.getPath().endsWith("_cut.jpg"));
        assertTrue(uploaded().contains("name=\"mid\"") && uploaded().contains("7") && uploaded().contains("kid"));
        // The exact bytes of the _cut.jpg crop must appear in the upload, next to the mid field
        // and the values 7 and kid.
        assertTrue(uploaded().contains(new String(Files.readAllBytes(new File(cut.getPath()).toPath()), StandardCharsets.ISO_8859_1)));
        assertEquals("javascript:OnFinish(true)", pageLoaded());
    }

    @Test
    public void headShotIsFalseOnAFailedUploadAndNothingOnACancel() throws Exception {
        // With the server closed before the flow starts, the upload cannot connect, and the page
        // is expected to get OnFinish(false).
        server.close();
        new JavaScriptInterface("page").startCameristFlow("7", "kid");
        Activity photo = started(PhotoTakerActivity.class);
        // The camera answers with null data, so the capture is only the JPEG written to its
        // _org.jpg output path.
        Intent camera = answer(photo, Activity.RESULT_OK, null);
        assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith("_org.jpg"));
        answer(photo, Activity.RESULT_OK, new Intent());
        waitUntilFinished(photo);
        assertEquals("javascript:OnFinish(false)", pageLoaded());

        // Resetting the page lets the next check tell "nothing loaded" from the earlier result.
        page.load("about:blank");
        new JavaScriptInterface("page").startAlbumFlow("7", "kid");
        photo = started(PhotoTakerActivity.class);
        // Cancelling the picker finishes the activity at once, with no wait, and leaves the page
        // untouched.
        answer(photo, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertEquals("about:blank", pageLoaded());
    }

    @Test
    public void backgroundPhotoIsCroppedToTheLandscapeScreenAndSet() throws Exception {
        // The background mode is driven through a setup object naming a Unity game object rather
        // than a page, so the result goes to Unity.
        PhotoTakerSetup setup = new PhotoTakerSetup();
        setup.setBackgroundCutMode();
        setup.setGameObjectName("Background");
        PhotoTakerActivity.startCameristFlow(setup);
        Activity photo = started(PhotoTakerActivity.class);
        answer(photo, Activity.RESULT_OK, null);
        Intent crop = answer(photo, Activity.RESULT_OK, new Intent());
        // The crop must be landscape, at least as wide as it is tall.
        assertTrue(crop.getIntExtra("outputX", 0) >= crop.getIntExtra("outputY", 0));
        // No upload happens in this mode, so the activity is already finishing once the crop is
        // answered.
        assertTrue(photo.isFinishing());

        File cut = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The cropped bytes become the Background's user-defined picture, byte for byte.
        assertArrayEquals(Files.readAllBytes(cut.toPath()), new Background(game).getUserDefineBytes());
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertArrayEquals(new String[]{"Background", "OnFinish", ""}, sent);
    }

    @Test
    public void backgroundComesFromTheUserFileOrTheDefaultAsset() throws Exception {
        Background background = new Background(game);
        background.setUserDefine(jpeg(new File(game.getFilesDir(), "mine.jpg"), 64, 32).getPath());
        assertArrayEquals(Files.readAllBytes(new File(game.getFilesDir(), "mine.jpg").toPath()), background.getUserDefineBytes());
        assertEquals(64, background.getBitmapDrawable().getBitmap().getWidth());

        // The default asset name is static state, set before setDefault() so the fallback reads
        // background.jpg from the assets.
        Background.defaultName = "background.jpg";
        Background.setDefault();
        try (InputStream asset = game.getAssets().open("background.jpg")) {
            assertArrayEquals(LoopbackServer.readAll(asset), background.getUserDefineBytes());
        }
        assertNotNull(background.getBitmapDrawable());

        background.setUserDefine(new File(game.getFilesDir(), "gone.jpg").getPath());
        // For a path with no file behind it, the test expects a one-byte array and no drawable.
        assertEquals(1, background.getUserDefineBytes().length);
        assertNull(background.getBitmapDrawable());
    }

    /** The album's media store: one picture, whose DATA column is its file path or, as a cloud album gives it, null. */
    public static class Album extends ContentProvider {
        /**
         * Static because the provider instance is built by Robolectric, not by the test. Null
         * imitates an album that gives no file path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The only column is DATA, whatever projection, selection or order is asked for, with
            // one row holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void communityPhotoIsResizedToTheWidthAndUploaded() throws Exception {
        // A fileName in the reply is passed on to the page as the second argument of OnFinish.
        server.body = "{\"valid\":true,\"fileName\":\"x.jpg\"}".getBytes(StandardCharsets.UTF_8);
        Album.path = jpeg(new File(game.getFilesDir(), "album.jpg"), 400, 300).getPath();
        Robolectric.setupContentProvider(Album.class, "album");
        new com.ZallaVio.UnityPlugin.CommunityPhotoTaker.JavaScriptInterface("page").startAlbumFlow(100, server.url("/community"));
        Activity photo = started(com.ZallaVio.UnityPlugin.CommunityPhotoTaker.PhotoTakerActivity.class);
        answer(photo, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        waitUntilFinished(photo);

        // The resized copy lands in the photo activity's external Pictures directory, named with a
        // _resize.jpg suffix.
        File[] resized = photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.endsWith("_resize.jpg"));
        Bitmap sent = BitmapFactory.decodeFile(resized[0].getPath());
        // Resizing 400x300 to a width of 100 keeps the ratio: 300 * 100 / 400 = 75.
        assertEquals(100, sent.getWidth());
        assertEquals(75, sent.getHeight());
        assertTrue(uploaded().contains(new String(Files.readAllBytes(resized[0].toPath()), StandardCharsets.ISO_8859_1)));
        assertEquals("javascript:OnFinish(true, \"x.jpg\")", pageLoaded());

        page.load("about:blank");
        byte[] picture = Files.readAllBytes(new File(Album.path).toPath());
        // The second pass gives a null DATA column, so the picture can only be read as a stream
        // from the content resolver. That stream serves the same bytes, and the same result is
        // expected.
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://album/1"), () -> new ByteArrayInputStream(picture));
        Album.path = null;
        new com.ZallaVio.UnityPlugin.CommunityPhotoTaker.JavaScriptInterface("page").startAlbumFlow(100, server.url("/community"));
        photo = started(com.ZallaVio.UnityPlugin.CommunityPhotoTaker.PhotoTakerActivity.class);
        answer(photo, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        waitUntilFinished(photo);
        assertEquals("javascript:OnFinish(true, \"x.jpg\")", pageLoaded());
    }

    /** Starts the flow that the game's last call asked for, brings it back from its saved state while the camera is open, and answers the camera. */
    private void cropsTheCaptureAfterARecreate(Class<? extends Activity> type) {
        Intent start = shadowOf(game).getNextStartedActivity();
        ActivityController<? extends Activity> flow = Robolectric.buildActivity(type, start).setup();
        // The camera request is taken from the first instance before its state is saved, so its
        // request code and output URI are the ones the flow first chose.
        ShadowActivity.IntentForResult camera = shadowOf(flow.get()).getNextStartedActivityForResult();
        Bundle saved = new Bundle();
        flow.saveInstanceState(saved);
        // A new instance is built from the same intent plus the saved bundle, as after the system
        // kills the activity while the camera is open.
        Activity again = Robolectric.buildActivity(type, start).setup(saved).get();
        // Drains every request the restored instance made: none may reopen the camera.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(again).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(camera.intent.getAction(), next.intent.getAction());
        }
        // The camera's result is delivered with the first instance's request code, which the
        // restored instance must still recognise.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        // The crop must read the first instance's capture URI, so that path has to survive in the
        // saved state.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void photoFlowsGoOnWhenTheirActivityIsRecreated() {
        new JavaScriptInterface("page").startCameristFlow("7", "kid");
        cropsTheCaptureAfterARecreate(PhotoTakerActivity.class);
        new com.ZallaVio.UnityPlugin.CommunityPhotoTaker.JavaScriptInterface("page").startAvatarCameristFlow(server.url("/avatar"));
        cropsTheCaptureAfterARecreate(com.ZallaVio.UnityPlugin.CommunityPhotoTaker.PhotoTakerActivity.class);
    }

    @Test
    public void communityAvatarIsCroppedAndAnswersFalseOnARefusalOrACancel() throws Exception {
        // A reply with valid false counts as a refusal, and the page is expected to get
        // OnFinish(false, null).
        server.body = "{\"valid\":false}".getBytes(StandardCharsets.UTF_8);
        new com.ZallaVio.UnityPlugin.CommunityPhotoTaker.JavaScriptInterface("page").startAvatarCameristFlow(server.url("/avatar"));
        Activity photo = started(com.ZallaVio.UnityPlugin.CommunityPhotoTaker.PhotoTakerActivity.class);
        answer(photo, Activity.RESULT_OK, null);
        Intent crop = answer(photo, Activity.RESULT_OK, new Intent());
        // Avatars are cropped to 150 px high and uploaded in a field named img.
        assertEquals(150, crop.getIntExtra("outputY", 0));
        waitUntilFinished(photo);
        assertTrue(uploaded().contains("name=\"img\""));
        assertEquals("javascript:OnFinish(false, null)", pageLoaded());

        page.load("about:blank");
        new com.ZallaVio.UnityPlugin.CommunityPhotoTaker.JavaScriptInterface("page").startCameristFlow(100, server.url("/community"));
        photo = started(com.ZallaVio.UnityPlugin.CommunityPhotoTaker.PhotoTakerActivity.class);
        // Unlike the headshot flow, a cancelled community camera still reports OnFinish(false,
        // null) to the page, so the test waits for the finish.
        answer(photo, Activity.RESULT_CANCELED, null);
        waitUntilFinished(photo);
        assertEquals("javascript:OnFinish(false, null)", pageLoaded());
    }
}
