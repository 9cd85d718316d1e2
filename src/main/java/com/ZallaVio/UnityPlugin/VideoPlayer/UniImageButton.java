/*
 * Base for the player's image buttons. It installs a touch listener that maps finger down to
 * OnTouchDown and finger up to OnTouchUp. Subclasses implement these hooks to swap drawables and
 * fire their OnTouchUpRunnable callback lists, and they look up drawables by resource name at
 * runtime.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ZallaVio.UnityPlugin.Common.LayoutUtility;

public abstract class UniImageButton extends ImageButton {
    protected Context context = null;
    protected LayoutUtility<RelativeLayout> utility = null;

    public UniImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        utility = new LayoutUtility<RelativeLayout>(context, "videoplayer_activity", RelativeLayout.class);

        setOnTouchListener(new OnButtonTouchListener());
    }

    public UniImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected int getImageId(String name) {
        // getIdentifier returns 0 when no drawable has that name in the app package, so a misspelt
        // name gives an invalid resource id.
        return getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    protected abstract void OnTouchDown();

    protected abstract void OnTouchUp();

    public interface OnTouchUpRunnable {
        void run();
    }

    private class OnButtonTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // Only down and up are acted on; every other action, such as move, is ignored.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    OnTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    OnTouchUp();
                    break;
            }

            // Returning true consumes every event, so this view keeps receiving the gesture
            // through ACTION_UP. Because of this, the standard View click listener is not
            // triggered by touch.
            return true;
        }
    }
}
