/*
 * Plays a list of videos in a full-screen dialog, streaming each one over HTTP from the plugin's
 * local media server, with top and bottom panels of playback controls over it. play(SongListSetup)
 * stores the list and the start index, and play(String) builds the stream URL, shows a loading
 * spinner and hands the URL to the video view. onPrepared then fills the time labels and seek bar,
 * and onCompletion picks the next step from the setup's mode. Three one-second tasks on a shared
 * pool post to the UI thread to auto-hide the panels, move the seek bar and count seconds watched.
 * onStop reports the played paths to Unity and cancels those tasks, so play(SongListSetup) must
 * have set setup before the dialog stops.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ZallaVio.UnityPlugin.Common.LayoutUtility;
import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.Common.Setup;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UniVideoViewDialog extends Dialog {
    /**
     * Static, so every dialog instance shares these three threads; nothing here shuts the pool
     * down, and each dialog only cancels its own tasks in onStop.
     */
    private final static ScheduledExecutorService service = Executors.newScheduledThreadPool(3);

    private LayoutUtility<RelativeLayout> utility = null;

    private UniVideoView videoView = null;
    private UniPlayButton playButton = null;
    private UniNextButton nextButton = null;
    private UniPrevButton prevButton = null;
    private UniHomeButton homeButton = null;
    private UniStopButton stopButton = null;

    private UniBottomPanel bottomPanel = null;
    private UniTopPanel topPanel = null;
    private UniTotalTimeTextView totalTimeTextView = null;
    private UniCurrentTimeTextView currentTimeTextView = null;
    private UniSeekBar seekBar = null;

    private Animation bottomInAnim = null;
    private Animation bottomOutAnim = null;

    private Animation topInAnim = null;
    private Animation topOutAnim = null;

    private ProgressDialog spinner;

    private FrameLayout placeHolder = null;

    /**
     * Tracks whether the panels are shown; the touch handler toggles on it and the auto-hide task
     * only counts while it is true.
     */
    private boolean isUIMenuShow = true;
    /**
     * Paths started since the last onStop; a set, so a video played twice is reported once.
     */
    private HashSet<String> playedList = new HashSet<>();

    private SongListSetup setup = null;
    /**
     * Index into setup.videoList of the current video; playNext and playPrev wrap it around the
     * list.
     */
    private int songIndex = 0;
    /**
     * Seconds counted by WatchLogger for watchPath; a null watchPath means there is nothing to
     * log.
     */
    private int watchDuration = 0;
    private String watchPath = null;

    /**
     * Counts ticks while the panels are shown and the video plays, and hides the panels once the
     * count reaches 6. Starting from 0, six ticks raise it to 6 and the seventh hides, so this
     * takes about seven seconds of play. The count resets only on hiding, so ticks from before a
     * pause or a tap carry over.
     */
    private class AutoHideUI implements Runnable {
        private int duration = 0;

        @Override
        public void run() {
            // The executor runs this on a pool thread, so the check, the count and the panel
            // animation and visibility change are posted to the UI thread, which also releases
            // and replaces the player.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isUIMenuShow && videoView.isPlaying()) {
                        if (duration >= 6) {
                            hideUIMenu();
                            duration = 0;
                        } else {
                            duration += 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * The seek bar's max is set in milliseconds, so the raw playback position in milliseconds is
     * used directly as progress.
     */
    private class UpdateSeekBarProgress implements Runnable {
        @Override
        public void run() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        int position = videoView.getCurrentPosition();

                        seekBar.setProgress(position);
                        currentTimeTextView.setText(durationToTimeString(position));
                    }
                }
            });
        }
    }

    /**
     * Adds one per tick while playing, so watchDuration approximates seconds actually played, not
     * counting pauses or loading.
     */
    private class WatchLogger implements Runnable {
        @Override
        public void run() {
            // Posted to the UI thread, which releases the player and resets the count.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        watchDuration += 1;
                    }
                }
            });
        }
    }

    /**
     * Kept so onStop can cancel them; each onStart replaces them with new handles.
     */
    private ScheduledFuture<?> autoHideUiTask = null;
    private ScheduledFuture<?> updateSeekBarProgressTask = null;
    private ScheduledFuture<?> watchLoggerTask = null;

    /**
     * Inflates the layout resource through LayoutUtility and uses a full-screen theme.
     * FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it. Views and
     * listeners are wired later, in onCreate.
     */
    public UniVideoViewDialog(Context context) {
        super(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);

        utility = new LayoutUtility<>(context, "videoplayer_activity", RelativeLayout.class);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        setContentView(utility.layout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // No initial delay, then one second between the end of one run and the start of the next;
        // each run only posts to the UI thread, so the period stays close to one second.
        autoHideUiTask = service.scheduleWithFixedDelay(new AutoHideUI(), 0, 1, TimeUnit.SECONDS);
        updateSeekBarProgressTask = service.scheduleWithFixedDelay(new UpdateSeekBarProgress(), 0, 1, TimeUnit.SECONDS);
        watchLoggerTask = service.scheduleWithFixedDelay(new WatchLogger(), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Sends the comma-joined paths played since the last stop, or an empty string if none
        // were.
        UnityPlayer.UnitySendMessage(setup.gameObjectName, setup.functionName, playedList());

        // A source still loading leaves the spinner up; it closes with the player.
        spinner.dismiss();
        // cancel(true) stops future ticks, but a runnable already posted to the UI thread may
        // still run once.
        autoHideUiTask.cancel(true);
        updateSeekBarProgressTask.cancel(true);
        watchLoggerTask.cancel(true);
    }

    /**
     * Joins the set with commas in HashSet iteration order, not play order; {a, b} may become
     * "a,b" or "b,a". It clears the set, so each call reports only paths added since the previous
     * call.
     */
    private String playedList()
    {
        if (!playedList.isEmpty()) {
            ArrayList<String> tmp = new ArrayList<String>(playedList);
            StringBuilder builder = new StringBuilder();
            // Taking the first element out before the loop keeps a comma off the front of the
            // string.
            builder.append(tmp.remove(0));
            for (String s : tmp) {
                builder.append(",");
                builder.append(s);
            }
            playedList.clear();
            return builder.toString();
        }
        return "";
    }

    /**
     * Finds each control by its class in the inflated layout, and the placeholder by name. It then
     * loads the four panel animations, wires the buttons, the seek bar and the video listeners,
     * and builds the spinner. This must run before any play call, since play uses videoView and
     * spinner.
     */
    private void initial() {
        videoView = utility.getView(UniVideoView.class);
        playButton = utility.getView(UniPlayButton.class);
        nextButton = utility.getView(UniNextButton.class);
        prevButton = utility.getView(UniPrevButton.class);
        homeButton = utility.getView(UniHomeButton.class);
        stopButton = utility.getView(UniStopButton.class);
        bottomPanel = utility.getView(UniBottomPanel.class);
        topPanel = utility.getView(UniTopPanel.class);
        totalTimeTextView = utility.getView(UniTotalTimeTextView.class);
        currentTimeTextView = utility.getView(UniCurrentTimeTextView.class);
        seekBar = utility.getView(UniSeekBar.class);
        placeHolder = utility.getView("placeholder", FrameLayout.class);

        bottomInAnim = utility.getAnimation("bottomin");
        bottomOutAnim = utility.getAnimation("bottomout");

        topInAnim = utility.getAnimation("upin");
        topOutAnim = utility.getAnimation("upout");

        playButton.onPlay.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        videoView.start();
                    }
                }
        );
        playButton.onPause.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        videoView.pause();
                    }
                }
        );
        nextButton.onClick.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        playNext();
                    }
                }
        );
        prevButton.onClick.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        playPrev();
                    }
                }
        );
        homeButton.onClick.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        // Resets the index so the next session starts from the top; dismissing the
                        // dialog leads to onStop, which reports and clears the played list.
                        songIndex = 0;
                        playButton.pause();
                        dismiss();
                    }
                }
        );
        stopButton.onClick.add(
                new UniImageButton.OnTouchUpRunnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }
        );

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek; the progress task's own setProgress calls would
                        // otherwise seek the video on every tick.
                        if (fromUser) {
                            videoView.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        videoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starts the new video's count at zero; watchPath already names this
                        // source.
                        watchDuration = 0;
                        int duration = videoView.getDuration();

                        totalTimeTextView.setText(durationToTimeString(duration));

                        // The max is duration minus one in milliseconds; a 90000 ms video gives a
                        // range of 0 to 89999.
                        seekBar.setMax(duration - 1);
                        currentTimeTextView.setText("00:00");

                        playButton.play();

                        // If both dimensions are zero the source has no picture, so the
                        // placeholder stays visible.
                        if (mp.getVideoHeight() != 0 || mp.getVideoWidth() != 0) {
                            placeHolder.setVisibility(View.GONE);
                        }

                        // hide rather than dismiss, so the same spinner can be shown again for the
                        // next source; onStop dismisses it.
                        spinner.hide();

                        showUIMenu();
                    }
                }
        );

        videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Logs the finished video before any next play sets a new watchPath.
                        writeWatchLogToServer();

                        // Under ALL with 3 videos, index 2 gives 2 + 1 >= 3, so playback stops.
                        // REPEAT_ALL wraps from the last video to the first through playNext's
                        // modulo, and REPEAT_SINGLE replays the same index.
                        switch (setup.mode) {
                            case SINGLE:
                                stop();
                                break;
                            case ALL:
                                if (songIndex + 1 >= setup.videoList.size()) {
                                    stop();
                                    if (Setup.debugMode) {
                                        showDialog();
                                    }
                                } else {
                                    playNext();
                                }
                                break;
                            case REPEAT_ALL:
                                playNext();
                                break;
                            case REPEAT_SINGLE:
                                play();
                                break;
                            default:
                                stop();
                                break;
                        }
                    }
                }
        );

        videoView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN toggles the panels, so one tap toggles once no matter
                        // how many move events follow.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (!isUIMenuShow) {
                                    showUIMenu();
                                } else {
                                    hideUIMenu();
                                }
                                break;
                            default:
                                break;
                        }

                        // Reports the touch as a click for accessibility. Returning true consumes
                        // the whole gesture, so the view's own touch handling does not run.
                        v.performClick();

                        return true;
                    }
                }
        );

        // Not cancelable by touching outside, so the spinner stays until onPrepared hides it.
        spinner = new ProgressDialog(getContext());
        spinner.setCanceledOnTouchOutside(false);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage("Loading");
    }

    /**
     * Sends "path:seconds", for example "a.mp4:42", to the setup's log function. It clears
     * watchPath, so a second completion without a new play logs nothing.
     */
    private void writeWatchLogToServer() {
        if (watchPath != null) {
            Logger.v("UniVideoViewDialog::WriterToServerduration", String.format("%s:%d", watchPath, watchDuration));
            UnityPlayer.UnitySendMessage(setup.gameObjectName, setup.logFunctionName, String.format("%s:%d", watchPath, watchDuration));

            watchDuration = 0;
            watchPath = null;
        }
    }

    /**
     * For example, 3725000 ms gives 3725 s, then 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5
     * seconds, so "02:05". Whole hours are dropped.
     */
    private String durationToTimeString(int duration) {
        int totalSeconds = duration / 1000;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Keeps the current source loaded but paused at the start, with the labels reset and the
     * panels shown, so pressing play resumes from zero.
     */
    private void stop() {
        playButton.pause();
        videoView.seekTo(0);
        currentTimeTextView.setText("00:00");
        seekBar.setProgress(0);
        showUIMenu();
    }

    private void playNext() {
        // Wraps past the end: with 3 videos, index 2 goes to 0.
        songIndex = (songIndex + 1) % setup.videoList.size();
        play(setup.videoList.get(songIndex));
    }

    private void playPrev() {
        // Adding the size before the modulo keeps the result non-negative: index 0 of 3 gives (−1
        // + 3) % 3 = 2.
        songIndex = ((songIndex - 1) + setup.videoList.size()) % setup.videoList.size();
        play(setup.videoList.get(songIndex));
    }

    /**
     * The animation is started first so the panels are seen sliding in as they become visible.
     */
    private void showUIMenu() {
        bottomPanel.startAnimation(bottomInAnim);
        bottomPanel.setVisibility(View.VISIBLE);

        topPanel.startAnimation(topInAnim);
        topPanel.setVisibility(View.VISIBLE);

        isUIMenuShow = true;
    }

    private void hideUIMenu() {
        bottomPanel.startAnimation(bottomOutAnim);
        bottomPanel.setVisibility(View.INVISIBLE);

        topPanel.startAnimation(topOutAnim);
        topPanel.setVisibility(View.INVISIBLE);

        isUIMenuShow = false;
    }

    /**
     * Only shown in debug mode, when an ALL list reaches its end.
     */
    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("没有了");
        builder.setTitle("提示");
        builder.setNegativeButton("了解", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * setup.video is expected to be one of videoList's entries, since its position becomes the
     * start index.
     */
    public void play(SongListSetup setup) {
        this.setup = setup;
        songIndex = this.setup.videoList.indexOf(this.setup.video);
        play();
    }

    private void play() {
        play(setup.videoList.get(songIndex));
    }

    private void play(String path) {
        // Stops the previous source before the new URI is set. The path is recorded as played even
        // if it later fails to load.
        videoView.stopPlayback();
        playedList.add(path);
        // The host and token come from the WebServer setup, and the port from the running media
        // server. The port is written in ASCII digits whatever the locale, and the path is encoded.
        String url = String.format(Locale.US, "http://%s:%d/%s?token=%s", com.ZallaVio.UnityPlugin.WebServer.Setup.host, com.ZallaVio.UnityPlugin.Main.Setup.mediaWebServer.getListeningPort(), Uri.encode(path), com.ZallaVio.UnityPlugin.WebServer.Setup.token);
        Uri uri = Uri.parse(url);
        Logger.v("UniVideoViewDialog::play::url", url);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // Stays up until onPrepared hides it.
        spinner.show();
        // Set here so the completion of this source logs under this path.
        watchPath = path;
    }
}
