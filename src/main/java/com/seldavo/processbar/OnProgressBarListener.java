/*
 * Progress callback given current and maximum, extending the number-progress-bar library listener.
 */
package com.seldavo.processbar;

public interface OnProgressBarListener extends com.daimajia.numberprogressbar.OnProgressBarListener {
	  public void onProgressChange(int current, int max);
}
