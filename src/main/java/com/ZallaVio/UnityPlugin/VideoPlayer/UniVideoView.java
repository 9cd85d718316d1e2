package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView subclass with its own type name so the layout can reference it; no added behaviour.
 */
public class UniVideoView extends VideoView {
	
	/**
	 * Used when the view is inflated from a layout; it passes default style 0.
	 */
	public UniVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public UniVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
