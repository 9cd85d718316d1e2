/*
 * Exercises the video player dialog under Robolectric against a game activity prepared by the
 * plug-in's Initial setup. Each test uses a three-video list that starts at a.mp4 and reports to
 * the game object Player through OnPlayed and OnWatched. Tests open the dialog through
 * UniVideoPlayer._UniVideoViewPlay and find its views by resource id name. They act as the media
 * player by calling the ShadowVideoView's prepared and completion listeners directly, then check
 * view state, playback state and the messages sent to Unity.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpJobsTest;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpMediaInspector;
import com.ZallaVio.UnityPlugin.LoopbackServer;
import com.ZallaVio.UnityPlugin.Main.Initial;
import com.ZallaVio.UnityPlugin.PluginTestRunner;
import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(PluginTestRunner.class)
public class VideoPlayerTest {
    private AndroidPlugin activity;
    private UniVideoViewDialog dialog;
    private SongListSetup songs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        com.ZallaVio.UnityPlugin.Common.Setup.setMd5FileSystemPathBase(activity.getFilesDir().getPath());
        Initial.run(activity);
        // Cleared after Initial.run so its messages are neither the "last message" nor counted
        // when tests compare list sizes.
        UnityPlayer.messages.clear();
        songs = new SongListSetup();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            songs.addVideoList(name);
        }
        songs.setVideo("a.mp4");
        songs.setGameObjectName("Player");
        songs.setFunctionName("OnPlayed");
        songs.setLogFunctionName("OnWatched");
    }

    @After
    public void tearDown() {
        // Dismissed here so a dialog shown by one test is not left showing after it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void open() {
        UniVideoPlayer._UniVideoViewPlay(songs);
        dialog = shown(UniVideoViewDialog.class);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Returns the first shown dialog of the given type, and fails the test if there is none.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String id) {
        // Ids are resolved by name at run time. The unchecked cast means a wrong type only fails
        // where the result is used.
        return (T) dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private ShadowVideoView video() {
        return shadowOf((UniVideoView) view("UniVideoView"));
    }

    private String playing() {
        String url = video().getVideoURIString();
        // Keeps the last path segment up to the query: for example, a URL ending "/b.mp4?x" gives
        // "b.mp4". A URL without '?' makes substring throw.
        return url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
    }

    private void prepared(final int width) {
        // The duration is set before onPrepared fires because the dialog fills the total time and
        // seek bar from it. The width comes from the overridden getVideoWidth, and 0 stands for a
        // source without a picture.
        video().setDuration(125000);
        video().getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }
        });
    }

    private void complete() {
        video().getOnCompletionListener().onCompletion(new MediaPlayer());
    }

    private static void touch(View view) {
        // A down then an up at (0,0) is a tap, which fires the view's click handling on the up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String[] lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void playsADownloadedVideoFromTheMediaServer() throws Exception {
        byte[] media = new byte[5000];
        Arrays.fill(media, (byte) 7);
        try (LoopbackServer server = new LoopbackServer("video/mp4", media)) {
            HttpLoaderSetup download = new HttpLoaderSetup();
            download.baseUrl = server.url("/a.mp4");
            // The space in the saved name checks that the played URL encodes it, as my%20clip.mp4.
            download.saveFileName = "my clip.mp4";
            new HttpMediaInspector(download).get();
        }
        songs.addVideoList("my clip.mp4");
        songs.setVideo("my clip.mp4");
        Locale locale = Locale.getDefault();
        // The default locale is switched only around open() and restored straight away, so only
        // the dialog's setup runs under fa.
        Locale.setDefault(new Locale("fa"));
        open();
        Locale.setDefault(locale);

        String expected = HttpJobsTest.served("my%20clip.mp4");
        assertEquals(expected, video().getVideoURIString());
        // Fetching the played URL from the plug-in's local media server must return the downloaded
        // bytes.
        assertArrayEquals(media, (byte[]) LoopbackServer.get(expected, null)[1]);
        // The loading spinner stays up until the video is prepared.
        assertTrue(shown(ProgressDialog.class).isShowing());

        prepared(640);
        // 125000 ms is 2 minutes 5 seconds, shown as "02:05".
        assertEquals("02:05", ((TextView) view("UniTotalTimeTextView")).getText().toString());
        UniSeekBar seekBar = view("UniSeekBar");
        // The seek bar's maximum is the duration minus one: 125000 - 1 = 124999.
        assertEquals(124999, seekBar.getMax());
        assertNotNull(seekBar.getProgressDrawable());
        // Idling the main looper lets layout run, so the seek bar gets a measured height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seekBar.getHeight() > 0);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(activity.getResources().getIdentifier("moviepause", "drawable", activity.getPackageName()),
                shadowOf(((UniPlayButton) view("UniPlayButton")).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view("placeholder").getVisibility());
        assertFalse(shown(ProgressDialog.class).isShowing());
    }

    @Test
    public void placeholderStaysForASourceWithoutAPicture() {
        open();
        prepared(0);
        assertEquals(View.VISIBLE, view("placeholder").getVisibility());
    }

    @Test
    public void homeWhileLoadingClosesTheSpinnerWithThePlayer() {
        open();
        touch(view("UniHomeButton"));
        assertFalse(shown(ProgressDialog.class).isShowing());
    }

    @Test
    public void buttonsSeekBarAndTouchesDriveTheVideo() {
        open();
        prepared(640);

        touch(view("UniPlayButton"));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        touch(view("UniPlayButton"));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        // Previous from the first video wraps to the last. Next then wraps back to a.mp4 and on to
        // b.mp4.
        touch(view("UniPrevButton"));
        assertEquals("c.mp4", playing());
        touch(view("UniNextButton"));
        assertEquals("a.mp4", playing());
        touch(view("UniNextButton"));
        assertEquals("b.mp4", playing());

        prepared(640);
        UniSeekBar seekBar = view("UniSeekBar");
        // A progress change not made by the user leaves the position alone, while a user change
        // seeks to it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, false);
        assertEquals(0, ((UniVideoView) view("UniVideoView")).getCurrentPosition());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertEquals(60000, ((UniVideoView) view("UniVideoView")).getCurrentPosition());

        // Stop rewinds to 0, pauses, and resets the current-time label.
        touch(view("UniStopButton"));
        assertEquals(0, ((UniVideoView) view("UniVideoView")).getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals("00:00", ((TextView) view("UniCurrentTimeTextView")).getText().toString());

        // Each tap on the video toggles both control panels between invisible and visible.
        touch(view("UniVideoView"));
        assertEquals(View.INVISIBLE, view("UniBottomPanel").getVisibility());
        assertEquals(View.INVISIBLE, view("UniTopPanel").getVisibility());
        touch(view("UniVideoView"));
        assertEquals(View.VISIBLE, view("UniBottomPanel").getVisibility());

        // Home pauses and closes the dialog, then sends OnPlayed with the list's names joined by
        // commas. A set is compared because their order is not checked.
        touch(view("UniHomeButton"));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertFalse(dialog.isShowing());
        assertEquals("Player", lastMessage()[0]);
        assertEquals("OnPlayed", lastMessage()[1]);
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4", "c.mp4")),
                new HashSet<>(Arrays.asList(lastMessage()[2].split(","))));
    }

    @Test
    public void completionLogsTheWatchAndFollowsTheMode() {
        open();
        prepared(640);
        // In the default mode, completion logs "name:number" through OnWatched, pauses, and stays
        // on the same video.
        complete();
        assertEquals("OnWatched", lastMessage()[1]);
        assertTrue(lastMessage()[2].matches("a\\.mp4:\\d+"));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals("a.mp4", playing());

        // All mode moves on after each video and stops on the last one, c.mp4, instead of
        // wrapping.
        songs.setAllMode();
        songs.setVideo("b.mp4");
        dialog.play(songs);
        complete();
        assertEquals("c.mp4", playing());
        complete();
        assertEquals("c.mp4", playing());
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());

        // Repeat-all mode wraps from the last video back to the first.
        songs.setRepeatAllMode();
        songs.setVideo("c.mp4");
        dialog.play(songs);
        complete();
        assertEquals("a.mp4", playing());

        // Repeat-single mode replays c.mp4 on each completion and sends one watch log each time,
        // so two completions add two messages.
        songs.setRepeatSingleMode();
        dialog.play(songs);
        int sent = UnityPlayer.messages.size();
        complete();
        complete();
        assertEquals("c.mp4", playing());
        assertEquals(sent + 2, UnityPlayer.messages.size());
        assertTrue(lastMessage()[2].startsWith("c.mp4:"));
    }
}
