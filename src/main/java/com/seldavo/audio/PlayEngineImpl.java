/*
 * Drives one Android MediaPlayer through a list of tracks, playing the track at the current index
 * by its URL. play(true) resets the player and prepares the source asynchronously; the prepared
 * callback starts it unless pause came first, and pause, resume and stop consult the prepared and
 * paused flags. prev, next and skipto move the index within bounds, then stop and replay from the
 * start. State and progress go to an optional PlayEngineListener and track completion to a
 * separate OnPlayCompleteListener; init must run first, since every transport call uses the player
 * it creates.
 */
package com.seldavo.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.seldavo.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayEngineImpl implements PlayEngine {
	private MediaPlayer mMediaPlayer = null;
	private ArrayList<TrackInfo> mTrackList = null;
	private int mCurPlayIndex = 0;
	private PlayEngineListener mPlayEnginerListener = null;
	private OnPlayCompleteListener mPlayCompleteListener = null;
	/**
	 * Set when a track starts from the beginning and cleared by stop and unint; pause leaves it
	 * set.
	 */
	private boolean isPlaying = false;
	// The current source is prepared; before that, pause and resume only decide whether it starts.
	private boolean mPrepared = false;
	private boolean mPaused = false;

	private Logger mLogger = Logger.getLogger(PlayEngineImpl.class);

	/**
	 * Called from the MediaPlayer completion callback when a track ends; the engine does nothing
	 * else on completion.
	 */
	public interface OnPlayCompleteListener {
		public void OnPlayComplete();
	}

	public void setPlayCompleteListener(OnPlayCompleteListener listener) {
		mPlayCompleteListener = listener;
	}

	public PlayEngineImpl() {
		mTrackList = new ArrayList<TrackInfo>();
	}

	/**
	 * Returns null when the index is past the list end: with three tracks, index 2 passes since 3
	 * <= 3, while index 3 fails.
	 */
	public String getPlayUrl() {
		synchronized (mTrackList) {
			return mTrackList != null
					&& (mCurPlayIndex + 1 <= mTrackList.size()) ? mTrackList.get(mCurPlayIndex)
					.getUrl() : null;
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public int getCurPlayIndex() {
		return mCurPlayIndex;
	}

	private OnBufferingUpdateListener mBufferingListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mPlayEnginerListener != null) {
				mPlayEnginerListener.onBufferProcess(percent);
			}

			// Reports play progress as a percentage of duration, so 30000 ms of 120000 ms sends
			// 25; skipped while not playing or before any buffer is reported.
			if (percent > 0 && mp.isPlaying()) {
				int duration = mMediaPlayer.getCurrentPosition() * 100
						/ mMediaPlayer.getDuration();
				mLogger.i("%d play, %d buffer", duration, percent);

				if (mPlayEnginerListener != null) {
					mPlayEnginerListener.onPlayProcess(duration);
				}
			} else {
				mLogger.e("not time to get duration...");
			}
		}
	};

	private OnCompletionListener mCompletedListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mLogger.i("onCompletion...");

			if (mPlayCompleteListener != null) {
				mPlayCompleteListener.OnPlayComplete();
			}
		}
	};

	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mLogger.i("onPrepared...");
			// prepareAsync in play() returns before the source is ready, so playback starts here,
			// unless it was paused meanwhile.
			mPrepared = true;
			if (!mPaused) {
				mp.start();
			}
		}
	};

	@Override
	public void init() {
		// Any failure is only logged, and callers are not told.
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletedListener);
			mLogger.i("init mediaplayer succeed...");
		} catch (Exception e) {
			mLogger.e("init mediaplayer error...:" + e);
		}
	}

	@Override
	public void setPlayEnginerListener(PlayEngineListener listener) {
		mPlayEnginerListener = listener;
	}

	@Override
	public void play(boolean fromBegin) {
		if (fromBegin) {
			try {
				String playUrl = getPlayUrl();
				// With no track at the current index the listener hears onNoExistMedia, and onPlay
				// is not sent.
				if (playUrl == null) {
					if (mPlayEnginerListener != null) {
						mPlayEnginerListener.onNoExistMedia();
					}

					return;
				}

				mLogger.i(playUrl);
				// reset returns the player to idle so a new source can be set from any earlier
				// state, and both flags restart for that source.
				mMediaPlayer.reset();
				mPrepared = false;
				mPaused = false;
				mMediaPlayer.setDataSource(getPlayUrl());
				mMediaPlayer.prepareAsync();

				// Each caught error below reports onStreamError, after which onPlay is still sent.
				isPlaying = true;
			} catch (IllegalArgumentException e) {
				if (mPlayEnginerListener != null) {
					mPlayEnginerListener.onStreamError();
				}

				e.printStackTrace();
			} catch (IllegalStateException e) {
				if (mPlayEnginerListener != null) {
					mPlayEnginerListener.onStreamError();
				}

				e.printStackTrace();
			} catch (IOException e) {
				if (mPlayEnginerListener != null) {
					mPlayEnginerListener.onStreamError();
				}

				e.printStackTrace();
			}
		} else {
			// Resume: if the source is still preparing, clearing the flag lets onPrepared start
			// it.
			mPaused = false;
			if (mPrepared) {
				mMediaPlayer.start();
			}
		}

		if (mPlayEnginerListener != null) {
			mPlayEnginerListener.onPlay();
		}
	}

	@Override
	public void pause() {
		mPaused = true;
		if (mPrepared) {
			mMediaPlayer.pause();
		}

		if (mPlayEnginerListener != null) {
			mPlayEnginerListener.onPause();
		}
	}

	@Override
	public void stop() {
		// Before the source is prepared (no track played yet, or one still preparing)
		// MediaPlayer.stop() throws IllegalStateException; reset() is valid then.
		if (mPrepared) {
			mMediaPlayer.stop();
		} else {
			mMediaPlayer.reset();
		}
		mPrepared = false;

		if (mPlayEnginerListener != null) {
			mPlayEnginerListener.onStop();
		}

		isPlaying = false;
	}

	@Override
	public void prev() {
		int preIndex = mCurPlayIndex - 1;

		synchronized (mTrackList) {
			// Steps back only when the earlier index exists; at index 0 nothing happens, not even
			// a stop.
			if (preIndex < 0 || preIndex + 1 > mTrackList.size()) {
				return;
			}
			mCurPlayIndex--;
		}

		stop();
		play(true);
	}

	@Override
	public void next() {
		int nextIndex = mCurPlayIndex + 1;

		synchronized (mTrackList) {
			// With three tracks at index 2, nextIndex 3 fails 3 + 1 > 3, so the last track does
			// not wrap.
			if (nextIndex < 0 || nextIndex + 1 > mTrackList.size()) {
				return;
			}
			mCurPlayIndex++;
		}

		stop();
		play(true);
	}

	@Override
	public void skipto(int postion) {
		synchronized (mTrackList) {
			// Accepts 0 to size - 1; any other value is ignored.
			if (postion < 0 || postion + 1 > mTrackList.size()) {
				return;
			}
			mCurPlayIndex = postion;
		}

		stop();
		play(true);
	}

	@Override
	public void setPlayList(List<TrackInfo> playlist) {
		synchronized (mTrackList) {
			// A null or empty list is ignored and the old one kept; otherwise the entries are
			// copied into the engine's own list, and the current index is left as is, so it may
			// point past the new end.
			if (playlist != null && playlist.size() > 0) {
				mTrackList.clear();

				for (int i = 0; i < playlist.size(); i++) {
					mTrackList.add(playlist.get(i));
				}
			}
		}
	}

	@Override
	public List<TrackInfo> getPlayList() {
		synchronized (mTrackList) {
			// Returns the engine's own list, not a copy, so callers see and change the live
			// playlist.
			return mTrackList;
		}
	}

	@Override
	public void unint() {
		if (mMediaPlayer != null) {
			// After this, init must run again before any playback.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mTrackList.clear();
		mCurPlayIndex = 0;
		isPlaying = false;
	}
}
