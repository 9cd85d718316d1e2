/*
 * TextView subclass with no added behaviour; the two-argument XML inflation constructor forwards a
 * default style of zero.
 */
package com.ZallaVio.UnityPlugin.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UniTotalTimeTextView extends TextView {
	
	public UniTotalTimeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public UniTotalTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
