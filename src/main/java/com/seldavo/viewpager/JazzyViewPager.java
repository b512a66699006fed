/*
 * Behaves as a plain ViewPager; setObjectForPosition has an empty body, so the adapter's calls
 * keep no state and change nothing.
 */
package com.seldavo.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose adapter registers the page object of each position; with no transition effects
 * here, nothing needs them.
 */
public class JazzyViewPager extends ViewPager {
	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
	}
}
