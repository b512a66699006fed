/*
 * Adds no behavior: the three constructors pass straight to the library class, so the view can be
 * built from code, from XML, or with a default style.
 */
package com.seldavo.processbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Progress bar with the percentage drawn beside it. Hands on to the served daimajia
 * NumberProgressBar; OnProgressBarListener of this package is accepted by its listener setter.
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

	public NumberProgressBar(Context context) {
		super(context);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
