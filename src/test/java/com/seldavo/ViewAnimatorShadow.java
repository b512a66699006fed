package com.seldavo;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * ViewAnimator as a device runs it. Robolectric's own shadow keeps the shown child in a field of
 * its own, which ViewSwitcher.getNextView never reads, so a TextSwitcher would write each new
 * text into the same child whichever one is shown.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
