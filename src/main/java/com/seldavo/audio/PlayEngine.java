/*
 * Declares the playback-engine contract: setup and teardown, transport control over a track
 * playlist, and registering an event listener.
 */
package com.seldavo.audio;

import java.util.List;

public interface PlayEngine {

	public void init();

	// 播放控制
	public void play(boolean fromBegin);

	public void pause();

	public void stop();

	public void prev();

	public void next();

	public void skipto(int postion);

	public void setPlayList(List<TrackInfo> playlist);

	public List<TrackInfo> getPlayList();

	public void setPlayEnginerListener(PlayEngineListener listener);

	public void unint();
}
