/*
 * Mutable playback request passed by UniVideoPlayer to UniVideoViewDialog.play. It carries a video
 * list, a single video, the names of a receiving object and its callback functions, and a mode
 * that defaults to SINGLE.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import java.util.ArrayList;

public class SongListSetup {
    public enum Mode
    {
         SINGLE,
         ALL,
         REPEAT_ALL,
         REPEAT_SINGLE
    }
    /**
     * Appended in call order with duplicates kept; nothing here removes entries.
     */
    public ArrayList<String> videoList = new ArrayList<String>();
    public String video = null;
    public String gameObjectName = null;
    public String functionName = null;
    public String logFunctionName = null;
    public Mode mode = Mode.SINGLE;

    public void setVideo(String v)
    {
        video = v;
    }

    public void setGameObjectName(String o)
    {
        gameObjectName = o;
    }
    public void setFunctionName(String f)
    {
        functionName = f;
    }
    public void setLogFunctionName(String f)
    {
        logFunctionName = f;
    }

    public void addVideoList(String v)
    {
        videoList.add(v);
    }

    /**
     * Each mode setter overwrites the previous one, so the last call wins.
     */
    public void setSingleMode()
    {
        mode = Mode.SINGLE;
    }
    public void setAllMode()
    {
        mode = Mode.ALL;
    }
    public void setRepeatAllMode()
    {
        mode = Mode.REPEAT_ALL;
    }
    public void setRepeatSingleMode()
    {
        mode = Mode.REPEAT_SINGLE;
    }
}
