/*
 * Previous image button: a press shows the pressed drawable, and a release restores the normal
 * drawable and then runs every onClick callback. Drawables are found by name through getImageId.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class UniPrevButton extends UniImageButton {
    /**
     * Runs in insertion order on each release; an empty list only resets the image.
     */
    public ArrayList<OnTouchUpRunnable> onClick = new ArrayList<OnTouchUpRunnable>();

    public UniPrevButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UniPrevButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setNormalImage() {
        setImageResource(getImageId("movieprev"));
    }

    private void setPressImage() {
        setImageResource(getImageId("movieprevpress"));
    }

    @Override
    protected void OnTouchDown() {
        setPressImage();
    }

    @Override
    protected void OnTouchUp() {
        setNormalImage();
        for (OnTouchUpRunnable l : onClick)
            l.run();
    }
}
