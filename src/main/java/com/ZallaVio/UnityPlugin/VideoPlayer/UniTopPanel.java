/*
 * Layout container with no added behaviour; the two-argument XML inflation constructor forwards a
 * default style of zero.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UniTopPanel extends LinearLayout {
	
	public UniTopPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public UniTopPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
