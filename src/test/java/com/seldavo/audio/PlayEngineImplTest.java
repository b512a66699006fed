package com.seldavo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The radio engine's list rules: skips, next and prev stay within the play list, also before any
 * track was played and while one is preparing, a pause holds also then, and nothing to play is
 * reported, not played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayEngineImplTest {

	private final List<String> mEvents = new ArrayList<String>();
	private MediaPlayer mPlayer;

	private PlayEngineImpl engine(String... urls) {
		// a call that a device's MediaPlayer refuses in its state fails the test
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			mPlayer = player;
			shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
		});
		PlayEngineImpl engine = new PlayEngineImpl();
		engine.init();
		engine.setPlayEnginerListener(new PlayEngineListener() {
			public void onPlay() { mEvents.add("play"); }
			public void onPause() { mEvents.add("pause"); }
			public void onStop() { mEvents.add("stop"); }
			public void onStreamError() { mEvents.add("error"); }
			public void onNoExistMedia() { mEvents.add("none"); }
			public void onPlayProcess(int process) { }
			public void onBufferProcess(int process) { }
		});
		List<TrackInfo> list = new ArrayList<TrackInfo>();
		for (String url : urls) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
			TrackInfo track = new TrackInfo();
			track.setUrl(url);
			list.add(track);
		}
		engine.setPlayList(list);
		return engine;
	}

	@Test
	public void skipNextAndPrevStayInTheList() {
		PlayEngineImpl engine = engine("http://a/1.wav", "http://a/2.wav");
		engine.skipto(2);
		engine.prev();
		assertEquals(0, engine.getCurPlayIndex());
		assertTrue(mEvents.isEmpty());
		engine.next();
		assertEquals("http://a/2.wav", engine.getPlayUrl());
		assertTrue(engine.isPlaying());
		engine.next();
		engine.skipto(-1);
		assertEquals(1, engine.getCurPlayIndex());
		engine.prev();
		assertEquals("http://a/1.wav", engine.getPlayUrl());
		assertEquals(List.of("stop", "play", "stop", "play"), mEvents);
	}

	// paused while the track is still preparing, it doesn't start once prepared; resumed, it does
	@Test
	public void pauseAndResumeWhilePreparing() {
		PlayEngineImpl engine = engine("http://a/1.wav");
		engine.skipto(0);
		engine.pause();
		engine.play(false);
		engine.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mPlayer.isPlaying());
		engine.play(false);
		assertTrue(mPlayer.isPlaying());
	}

	@Test
	public void emptyListReportsNoMedia() {
		PlayEngineImpl engine = engine();
		assertNull(engine.getPlayUrl());
		engine.play(true);
		assertFalse(engine.isPlaying());
		assertEquals(List.of("none"), mEvents);
		engine.unint();
	}
}
