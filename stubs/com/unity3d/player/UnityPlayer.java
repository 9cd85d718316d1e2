// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: the game's activity and the
// messages the plug-in sends to the game's scripts, printed and kept in a list.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, in the order sent. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(String.format("UnitySendMessage(%s, %s, %s)", gameObject, method, message));
        messages.add(new String[]{gameObject, method, message});
    }
}
