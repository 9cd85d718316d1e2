/*
 * Drives one full pass of the plug-in inside the test runner, in a fixed order: the file base is
 * set before Initial.run, the download finishes before playback is asked for, and the shown dialog
 * is read only after _UniVideoViewPlay has run.
 */
package com.ZallaVio.UnityPlugin;

import android.app.Dialog;
import android.widget.VideoView;

import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpMediaInspector;
import com.ZallaVio.UnityPlugin.Main.Initial;
import com.ZallaVio.UnityPlugin.VideoPlayer.SongListSetup;
import com.ZallaVio.UnityPlugin.VideoPlayer.UniVideoPlayer;
import com.onevcat.uniwebview.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Unity's part: starts the game's activity and the plug-in, downloads -Dmedia.name from
 * -Dmedia.url, plays it, and prints what the player was given; the UnityPlayer stand-in prints what
 * Unity was sent.
 */
@RunWith(PluginTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        String url = System.getProperty("media.url");
        String name = System.getProperty("media.name");

        AndroidPlugin activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        // Points stored files at the activity's files directory; it must come before Initial.run
        // and the download so that the media server and the inspector use the same place.
        com.ZallaVio.UnityPlugin.Common.Setup.setMd5FileSystemPathBase(activity.getFilesDir().getPath());
        Initial.run(activity);

        HttpLoaderSetup download = new HttpLoaderSetup();
        download.baseUrl = url;
        download.saveFileName = name;
        // get waits for the download, so the file exists before the player is given its name.
        new HttpMediaInspector(download).get();

        SongListSetup songs = new SongListSetup();
        songs.setVideo(name);
        songs.addVideoList(name);
        songs.setGameObjectName("VideoPlayer");
        songs.setFunctionName("OnPlayed");
        songs.setLogFunctionName("OnWatchLog");
        UniVideoPlayer._UniVideoViewPlay(songs);

        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        VideoView video = dialog.findViewById(activity.getResources().getIdentifier("UniVideoView", "id", activity.getPackageName()));
        String played = Shadows.shadowOf(video).getVideoURIString();
        System.out.println("video view url: " + played);
        // Fetches the played url again; element 1 of the returned pair is the body, and its length
        // shows what the media server serves.
        System.out.println("bytes served: " + ((byte[]) LoopbackServer.get(played, null)[1]).length);
    }
}
