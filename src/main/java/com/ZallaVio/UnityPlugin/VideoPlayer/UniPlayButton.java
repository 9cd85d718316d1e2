/*
 * Two-state play/pause toggle. Status starts as PAUSE, and each finger lift calls play or pause to
 * flip it, swapping the drawable and running the matching callback list. A press shows the pressed
 * variant of whichever action the button currently offers.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class UniPlayButton extends UniImageButton {
    public ArrayList<OnTouchUpRunnable> onPlay = new ArrayList<OnTouchUpRunnable>();
    public ArrayList<OnTouchUpRunnable> onPause = new ArrayList<OnTouchUpRunnable>();

    /**
     * Starting at PAUSE means the first release calls play.
     */
    private Status status = Status.PAUSE;

    public UniPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UniPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Can be called directly as well as from touch. Status changes only after the onPlay callbacks
     * run, so they still see PAUSE, and calling play twice runs the callbacks twice.
     */
    public void play() {
        setPauseImage();

        for (OnTouchUpRunnable l : onPlay)
            l.run();

        status = Status.PLAY;
    }

    public void pause() {
        setPlayImage();

        for (OnTouchUpRunnable l : onPause)
            l.run();

        status = Status.PAUSE;
    }

    private void setPauseImage() {
        setImageResource(getImageId("moviepause"));
    }

    private void setPlayImage() {
        setImageResource(getImageId("movieplay"));
    }

    private void setPlayPressImage() {
        setImageResource(getImageId("movieplaypress"));
    }

    private void setPausePressImage() {
        setImageResource(getImageId("moviepausepress"));
    }

    @Override
    protected void OnTouchDown() {
        // While playing, the button offers pause, so a press shows the pause-pressed image; while
        // paused, it shows the play-pressed image.
        switch (status) {
            case PLAY:
                setPausePressImage();
                break;
            case PAUSE:
                setPlayPressImage();
                break;
        }
    }

    @Override
    protected void OnTouchUp() {
        // Flips the state: PLAY leads to pause() and PAUSE leads to play().
        switch (status) {
            case PLAY:
                pause();
                break;
            case PAUSE:
                play();
                break;
        }
    }

    private enum Status {
        PLAY,
        PAUSE
    }
}
