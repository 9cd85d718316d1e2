/*
 * Entry point that opens a UniVideoViewDialog on Unity's current activity and plays the given
 * setup. The work is posted to the UI thread, where dialogs must be created.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import com.unity3d.player.UnityPlayer;

public class UniVideoPlayer {
    public static void _UniVideoViewPlay(final SongListSetup setup) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UniVideoViewDialog d = new UniVideoViewDialog(UnityPlayer.currentActivity);
                d.show();

                d.play(setup);
            }
        });
    }
}
