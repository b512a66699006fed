/*
 * Records microphone audio to an AMR file and plays audio files back, through one lazily created
 * process-wide instance. startRecord configures a reused MediaRecorder and starts it, stopRecord
 * stops it and turns the file into a ChatMsgMeta for a voice chat message, and release frees the
 * recorder. Playback runs on an inner polling thread that owns a MediaPlayer: playAudio sets a
 * state the thread picks up, preparation is asynchronous, and completion is announced on the
 * EventBus. The isRecording flag keeps start and stop calls paired.
 */
package com.seldavo.qiba.module;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioModule {
	
	private Logger mLogger = Logger.getLogger(AudioModule.class);
	/**
	 * Recording cap in milliseconds (60000 = 60 seconds), handed to setMaxDuration.
	 */
	private static final int MAX_AUDIO_DURATION = 60000;
	private static AudioModule sIns = null;
	private MediaRecorder mRecoder;
	private String mRecordPath;
	private AudioPlayThread mAudioThread;
	private boolean isRecording;
	
	private AudioModule(){
		mLogger.i("construct AudioModule...");
		mRecoder = null;
		mRecordPath = null;
		mAudioThread = null;
		isRecording = false;
	}
	
	public static AudioModule getInstance() {
		synchronized (AudioModule.class) {
			if (sIns == null) {
				sIns = new AudioModule();
			}
			return sIns;
		}
	}
	
	private void initRecorder(){
		if (mRecoder == null) {
			mRecoder = new MediaRecorder();
		}
		// reset returns a reused recorder to its initial state, so the source, format, encoder,
		// limit and output file must all be set again, in this order, before prepare.
		mRecoder.reset();
		mRecoder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecoder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecoder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecoder.setMaxDuration(MAX_AUDIO_DURATION);
		mRecoder.setOutputFile(mRecordPath);
	}
	
	public void startRecord(String path){
		if (path == null || path.isEmpty()) {
			return;
		}
		// A second start while recording is ignored rather than restarting, so the current file
		// keeps being written.
		if (isRecording) {
			mLogger.i("startRecord failed for is recording...");
			return;
		}
		mLogger.i("startRecord...");
		mLogger.i("record path:%s", path);
		mRecordPath = path;
		mLogger.i("startRecord0...");
		initRecorder();
		mLogger.i("startRecord1...");
		try {
			mRecoder.prepare();
			mLogger.i("startRecord2...");
			mRecoder.start();
			mLogger.i("startRecord3...");
			isRecording = true;
			mLogger.i("startRecord4...");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			isRecording = false;
			// isRecording is cleared first, so this stopRecord call returns at its guard without
			// calling stop or building metadata.
			stopRecord(0);
		} catch (IOException e) {
			e.printStackTrace();
			isRecording = false;
			stopRecord(0);
		}
	}
	
	/**
	 * Returns null when there is no recorder, no recording in progress, or no file at mRecordPath.
	 * Otherwise it returns a ChatMsgMeta whose duration is the caller's value, not one measured
	 * here.
	 */
	public ChatMsgMeta stopRecord(int duration){
		ChatMsgMeta meta = null;
		if (mRecoder == null) {
			return meta;
		}
		if (!isRecording) {
			mLogger.i("stopRecord failed for is not recording...");
			return meta;
		}
		mLogger.i("stopRecord...");
		isRecording = false;
		// The error listener is cleared before stop. Failures from stop are logged and swallowed
		// so the file check below still runs.
		mRecoder.setOnErrorListener(null);
        try {
            mRecoder.stop();
        } catch (IllegalStateException e) {
            mLogger.d("stop record IllegalStateException...");
            e.printStackTrace();
        } catch (RuntimeException e) {
            mLogger.d("stop record RuntimeException...");
            e.printStackTrace();
        } catch (Exception e) {
        	mLogger.d("stop record Exception...");
            e.printStackTrace();
        }
        
        File file = new File(mRecordPath);
        if (file != null && file.exists()) {
        	FileInputStream fis = null;
        	int size = 0;
            try {
				fis = new FileInputStream(file);
				// Size is the byte count that available() reports on a freshly opened stream; if
				// opening or reading fails it stays 0 and the metadata is still built.
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
            meta = new ChatMsgMeta();
            meta.setFilesize(size);
            meta.setPath(mRecordPath);
            meta.setFiletype("amr");
            meta.setDuration(duration);
            meta.setFiledesc("[语音]");
            meta.setMsgtype(ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO);
        }
        return meta;
	}
	
	public void release(){
		if (mRecoder != null) {
			mLogger.i("release Record...");
			mRecoder.release();
			mRecoder = null;
		}
	}
	
	public void startPlayAudio(String path) {
		if (path == null || path.isEmpty()) {
			return;
		}
		mLogger.i("play path:%s", path);
		if (mAudioThread == null) {
			mAudioThread = new AudioPlayThread(mAudioListener);
		}
		mAudioThread.playAudio(path);
	}
	
	public void stopPlayAudio() {
		if (mAudioThread != null) {
			mAudioThread.stopAudio();
		}
		// With the reference dropped, the next startPlayAudio creates a fresh thread and player.
		mAudioThread = null;
	}
	
	public int getVolume(){
		int res = 0;
		if (mRecoder == null) {
			return res;
		}
		// Maps the peak amplitude since the last call onto 0 to 100 of the 16-bit maximum 0x7FFF;
		// for example, 16384 gives 16384 / 32767 * 100 ≈ 50.0, which truncates to 50.
		double db = mRecoder.getMaxAmplitude() * 1.0 / 0x7FFF * 100;
		res = (int) db;
		mLogger.i("volume: %d...", res);
		return res;
	}
	
	class AudioPlayState {
		public static final int AUDIO_STATE_EXIT = -1;
		public static final int AUDIO_STATE_IDLE = 0;
		public static final int AUDIO_STATE_PLAY = 1;
		public static final int AUDIO_STATE_PLAYING = 2;
		public static final int AUDIO_STATE_STOP = 3;
	}
	
	class AudioPlayThread extends Thread {
		/**
		 * Written by the caller's thread and read by the polling loop, hence volatile.
		 */
		private volatile int mState;
		private String mAudioPath;
		private MediaPlayer mMediaPlayer;
		
		public AudioPlayThread(OnAudioPlayListener listener) {
			mState = AudioPlayState.AUDIO_STATE_EXIT;
			mAudioPath = null;
			mMediaPlayer = null;
			initAudioPlayer();
		}
		
		/**
		 * Any current playback is torn down first. The constructor leaves the state at EXIT, so
		 * the first call starts the thread; later calls only set PLAY for the running loop to pick
		 * up on its next poll.
		 */
		public void playAudio(String path) {
			doStop();
			mAudioPath = path;
			if (mState == AudioPlayState.AUDIO_STATE_EXIT) {
				setAudioState(AudioPlayState.AUDIO_STATE_PLAY);
				start();
			} else {
				setAudioState(AudioPlayState.AUDIO_STATE_PLAY);
			}
		}
		
		public void stopAudio() {
			doStop();
			setAudioState(AudioPlayState.AUDIO_STATE_EXIT);
		}
		
		private void setAudioState(int state) {
			mState = state;
		}
		
		private void initAudioPlayer() {
			if (mMediaPlayer == null) {
				try {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setOnPreparedListener(mPreparedListener);
					mMediaPlayer.setOnCompletionListener(mCompletedListener);
					mLogger.i("init mediaplayer succeed...");
				} catch (Exception e) {
					mLogger.e("init mediaplayer error...:" + e);
				}
			}
		}
		
		/**
		 * Resets the player, points it at the path and prepares it asynchronously; playback begins
		 * in mPreparedListener. initAudioPlayer recreates the player when doStop has released it.
		 * Setup exceptions are swallowed and true is still returned.
		 */
		private synchronized boolean doPlay() {
			if (TextUtils.isEmpty(mAudioPath)) {
				return false;
			}
			initAudioPlayer();
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mAudioPath);
				mMediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		private synchronized void doStop() {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		
		private MediaPlayer.OnCompletionListener mCompletedListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mLogger.i("onCompletion...");
				EventBus.getDefault().post(EBEvent.EVENT_CHATAUDIO_PLAY_END);
			}
		};

		private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLogger.i("onPrepared...");
				mp.start();
			}
		};
		
		@Override
		public void run() {
			// Polls the state every 300 ms. PLAY runs doPlay once and then drops to IDLE, and the
			// loop ends when stopAudio sets EXIT.
			while (mState != AudioPlayState.AUDIO_STATE_EXIT) {
				switch (mState) {
				case AudioPlayState.AUDIO_STATE_EXIT:
					mLogger.i("audio exit...");
					break;
				case AudioPlayState.AUDIO_STATE_IDLE:
					break;
				case AudioPlayState.AUDIO_STATE_PLAY:
					mLogger.i("audio play...");
					doPlay();
					setAudioState(AudioPlayState.AUDIO_STATE_IDLE);
					break;
				case AudioPlayState.AUDIO_STATE_PLAYING:
					mLogger.i("audio playing...");
					break;
				case AudioPlayState.AUDIO_STATE_STOP:
					mLogger.i("audio stop...");
					break;
				default:
					
					break;
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}
	
	public interface OnAudioPlayListener {
		public abstract void onStart();
		public abstract void onStop();
	}
	
	private OnAudioPlayListener mAudioListener = new OnAudioPlayListener() {
		@Override
		public void onStart() {
			
		}

		@Override
		public void onStop() {
			
		}
	};
}
