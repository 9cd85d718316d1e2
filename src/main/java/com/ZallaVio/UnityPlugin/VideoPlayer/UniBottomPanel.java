/*
 * Vertical or horizontal container with no added behaviour; the two-argument XML constructor
 * forwards a default style of zero.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UniBottomPanel extends LinearLayout {

    public UniBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public UniBottomPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
