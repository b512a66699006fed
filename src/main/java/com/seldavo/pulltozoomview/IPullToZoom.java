/*
 * Declares what a pull-to-zoom view over a root view of type T exposes: styled-attribute setup,
 * parallax, zoom and header-hiding flags, and its zoom, header and root views.
 */
package com.seldavo.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public void handleStyledAttributes(TypedArray typedArray);

    public boolean isParallax();

    public boolean isPullToZoomEnabled();
    public boolean isZooming();
    public boolean isHideHeader();
    public View getZoomView();
    public View getHeaderView();
    public T getPullRootView();

}
