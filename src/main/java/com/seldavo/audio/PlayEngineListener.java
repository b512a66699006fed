/*
 * Callbacks for engine state changes, progress percentages, and stream or missing-track errors.
 */
package com.seldavo.audio;

public interface PlayEngineListener {

	public void onPlay();

	public void onPause();

	public void onStop();

	public void onBufferProcess(int valube);

	public void onPlayProcess(int valube);

	public void onStreamError();

	public void onNoExistMedia();

}
