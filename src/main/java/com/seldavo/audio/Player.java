/*
 * Runs a PlayEngineImpl on a worker thread and turns each public call into a queued command.
 * Commands sit in an insertion-ordered map keyed by command code, so each code has at most one
 * pending entry and a repeat before it runs only replaces its parameter. The worker takes the
 * oldest entry, runs it on the engine, then sleeps 300 ms, so commands run at least 300 ms apart.
 * The engine exists only once INIT has run, so the getters fall back to defaults until then.
 */
package com.seldavo.audio;

import android.annotation.SuppressLint;

import com.seldavo.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Player {
	private PlayThread mPlayThread = null;
	/**
	 * Created, and replaced on each INIT, only by the worker thread; null before that.
	 */
	public PlayEngineImpl mPlayEngine = null;
	private boolean mIsInited = false;

	private Logger mLogger = Logger.getLogger(Player.class);

	public void initPlayer() {
		if (!mIsInited) {
			mPlayThread = new PlayThread(this);

			// INIT is queued before the thread starts, so it is the first command run and later
			// commands find an engine.
			init();
			mPlayThread.start();

			mIsInited = true;
		}
	}

	public void unintPlayer() {
		if (mIsInited) {
			// STOP enters the queue ahead of UININT, so the engine stops before it is torn down;
			// both run later on the worker, not here.
			if (isPlaying()) {
				stop();
			}

			unint();
			// After this, initPlayer builds a fresh thread and engine.
			mIsInited = false;
		}
	}

	public int getCurPlayIndex() {
		// Before INIT runs, the index is the engine's first one.
		return (mPlayEngine == null) ? 0 : mPlayEngine.getCurPlayIndex();
	}

	public String getPlayUrl() {
		// Before INIT runs, there is no track.
		return (mPlayEngine == null) ? null : mPlayEngine.getPlayUrl();
	}

	public boolean isPlaying() {
		return (mPlayEngine == null) ? false : mPlayEngine.isPlaying();
	}

	/**
	 * The engine calls this when a track ends; it only queues STOP, so playback does not move on
	 * to the next track.
	 */
	private PlayEngineImpl.OnPlayCompleteListener mPlayCompleteListener = new PlayEngineImpl.OnPlayCompleteListener() {
		@Override
		public void OnPlayComplete() {
			stop();
		}
	};

	/**
	 * Command codes, also the keys of the pending-command map; PLAYING and IDLE only log.
	 */
	class PlayState {
		public static final int PLAY = 0;
		public static final int PLAYING = 1;
		public static final int PAUSE = 2;
		public static final int STOP = 3;
		public static final int PREV = 4;
		public static final int NEXT = 5;
		public static final int SKIPTO = 6;
		public static final int INIT = 7;
		public static final int UININT = 8;
		public static final int IDLE = 9;
		public static final int SETPLAYLIST = 10;
		public static final int SETPLAYLISTENER = 11;
	}

	class PlayThread extends Thread {
		private Player mPlayer = null;
		private int mPlayState = PlayState.IDLE;
		private boolean mIsRunning = true;
		private LinkedHashMap<Integer, Object> mMapStateParams = null;

		@SuppressLint("UseSparseArrays")
		public PlayThread(Player player) {
			mPlayer = player;
			mMapStateParams = new LinkedHashMap<Integer, Object>();
		}

		/**
		 * Putting an existing code keeps its queue position and replaces its parameter: play(1)
		 * then play(0) before the worker reaches it leaves one PLAY with 0.
		 */
		public void setPlayState(int state, Object param) {
			synchronized (mMapStateParams) {
				mMapStateParams.put(state, param);
			}
		}

		@Override
		public void run() {
			while (mIsRunning) {
				Map.Entry<Integer, Object> entry = null;
				Object param = null;
				synchronized (mMapStateParams) {
					Iterator<Map.Entry<Integer, Object>> iterator = mMapStateParams
							.entrySet().iterator();
					// The oldest command is handled first. It leaves the map before it is handled,
					// so the same command queued meanwhile runs again.
					if (iterator.hasNext()) {
						entry = iterator.next();
						mPlayState = entry.getKey();
						param = entry.getValue();
						iterator.remove();
					} else {
						mPlayState = PlayState.IDLE;
					}
				}

				switch (mPlayState) {
				case PlayState.PLAY:
					mLogger.i("play....");
					// Only 1 means start the track over; any other value resumes.
					Integer fromBegin = (Integer) param;
					mPlayer.mPlayEngine.play(fromBegin == 1);
					break;
				case PlayState.PLAYING:
					mLogger.i("playing....");
					break;
				case PlayState.PAUSE:
					mLogger.i("pause....");
					mPlayer.mPlayEngine.pause();
					break;
				case PlayState.STOP:
					mLogger.i("stop....");
					mPlayer.mPlayEngine.stop();
					break;
				case PlayState.PREV:
					mLogger.i("prev....");
					mPlayer.mPlayEngine.prev();
					break;
				case PlayState.NEXT:
					mLogger.i("next....");
					mPlayer.mPlayEngine.next();
					// PLAYING is queued after each NEXT but only logs.
					setPlayState(PlayState.PLAYING, 0);
					break;
				case PlayState.SKIPTO:
					Integer skipIndex = (Integer) param;
					mLogger.i("skip to " + skipIndex + " ...");
					mPlayer.mPlayEngine.skipto(skipIndex);
					break;
				case PlayState.INIT:
					mLogger.i("init....");
					// A new engine replaces any earlier one; the parameter is the completion
					// listener queued by init.
					mPlayer.mPlayEngine = new PlayEngineImpl();
					PlayEngineImpl.OnPlayCompleteListener mPlayCompleteListener = (PlayEngineImpl.OnPlayCompleteListener) param;
					mPlayer.mPlayEngine
							.setPlayCompleteListener(mPlayCompleteListener);
					mPlayer.mPlayEngine.init();
					break;
				case PlayState.UININT:
					mLogger.i("unint....");
					mPlayer.mPlayEngine.unint();
					// The loop ends after this pass's sleep, and commands still pending are never
					// run.
					mIsRunning = false;
					break;
				case PlayState.IDLE:
					mLogger.i("idle....");
					break;
				case PlayState.SETPLAYLIST:
					mLogger.i("set play list....");

					PlayListInfo playEngineListener = (PlayListInfo) param;
					ArrayList<TrackInfo> playList = playEngineListener.mPlayList;
					if (playList != null && !playList.isEmpty()) {
						mLogger.i("set play list:" + playList.get(0).getUrl());
					} else {
						mLogger.i("set play list null or empty....");
					}
					// A null or empty list still reaches the engine, which ignores it.
					mPlayer.mPlayEngine.setPlayList(playList);
					break;
				case PlayState.SETPLAYLISTENER:
					mLogger.i("set play listener....");

					PlayEngineListener listener = (PlayEngineListener) param;
					mPlayer.mPlayEngine.setPlayEnginerListener(listener);
					break;
				default:
					break;
				}

				// The fixed 300 ms pause paces every command, idle polls included; an interrupt is
				// only printed and the loop goes on.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	private void init() {
		mPlayThread.setPlayState(PlayState.INIT, mPlayCompleteListener);
	}

	public void play(int fromBegin) {
		mPlayThread.setPlayState(PlayState.PLAY, fromBegin);
	}

	public void pause() {
		mPlayThread.setPlayState(PlayState.PAUSE, 0);
	}

	public void stop() {
		mPlayThread.setPlayState(PlayState.STOP, 0);
	}

	public void prev() {
		mPlayThread.setPlayState(PlayState.PREV, 0);
	}

	public void next() {
		mPlayThread.setPlayState(PlayState.NEXT, 0);
	}

	public void skipTo(int index) {
		mPlayThread.setPlayState(PlayState.SKIPTO, index);
	}

	public void setPlayList(List<TrackInfo> playlist) {
		PlayListInfo info = new PlayListInfo();
		// Any other List type is copied into an ArrayList.
		info.mPlayList = (playlist == null || playlist instanceof ArrayList) ? (ArrayList<TrackInfo>) playlist
				: new ArrayList<TrackInfo>(playlist);

		mPlayThread.setPlayState(PlayState.SETPLAYLIST, info);
	}

	public void setPlayEngineListener(PlayEngineListener listener) {
		mPlayThread.setPlayState(PlayState.SETPLAYLISTENER, listener);
	}

	private void unint() {
		mPlayThread.setPlayState(PlayState.UININT, 0);
	}

	public class PlayListInfo {
		public ArrayList<TrackInfo> mPlayList = null;
	}
}
