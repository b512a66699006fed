package com.seldavo.qiba;

import static com.seldavo.qiba.TopicHelper.list;
import static com.seldavo.qiba.TopicHelper.rowText;
import static com.seldavo.qiba.TopicHelper.rows;
import static com.seldavo.qiba.TopicHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The radio: the stand-in station's programme in the radio tab and the station
 * player, whose MediaPlayer streams the programme's audio from the OSS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

	/**
	 * The base of every programme's stream address. The MediaInfo registrations and playing() both
	 * append a file key to it, so both build the same DataSource; if they built it differently,
	 * the equality check in playing() would never match.
	 */
	private static final String AUDIO = "http://qb-topicradio.oss-cn-beijing.aliyuncs.com/";

	/**
	 * The newest MediaPlayer the app created, set by the create listener. A later player replaces
	 * it, so checks after a programme switch or a reopened station look at the newest one. It is
	 * null until the first player exists, and playing() guards against that.
	 */
	private MediaPlayer mPlayer;

	// The tab and the radio screen that it opens list the programme; a station plays the chosen one, pauses and plays on, takes
	// another from the playlist, which stops at its end; like and comment go to the stand-in. Leaving it, the radio plays on
	// in the background or is released, as first asked and then as the Settings switch says.
	@Test
	public void radioListAndStation() throws Exception {
		// the device plays what it streams: the shipped files' lengths as the player's host knows them
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "morning.wav"), new MediaInfo(60000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "metro.wav"), new MediaInfo(60000, 100));
		// The evening file is registered at 3000 ms, against 60000 ms for the others, so it ends
		// inside the 10 s wait for its end below and the stopped state can be seen.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "evening.wav"), new MediaInfo(3000, 100));
		// Registered before the app starts, so the first player the station creates is caught too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
		StandInAccount me = new StandInAccount("阿甲", 1);
		StandInAccount other = new StandInAccount("阿乙", 1);
		AppDriver app = me.startLoggedIn();
		app.tap(R.id.idTabRadioLayout);
		ListView radios = list(app, R.id.idLVRadio);
		// The tab's list fills asynchronously, so the test polls until all three rows are present
		// rather than reading it at once.
		app.waitFor("the radio list", 10000, () -> rows(radios) == 3 && rowText(radios, 0).contains("路况电台"));
		assertTrue(rowText(radios, 0).contains("早间路况") && rowText(radios, 2).contains("晚高峰音乐"));

		// Tapping the radio tab again, once it is already shown, is what brings up RadioActivity,
		// as the wait on the next line checks.
		app.tap(R.id.idTabRadioLayout);
		app.waitForScreen(RadioActivity.class, 5000);
		ListView all = list(app, R.id.idLVRadio);
		app.waitFor("the radio screen's list", 10000, () -> rows(all) == 3 && rowText(all, 1).contains("路况电台"));
		tapRow(app, all, 1);
		app.waitForScreen(RadioStationActivity.class, 5000);
		assertTrue(app.screen(), app.screen().contains("地铁换乘指南\n") && app.screen().contains("路况电台\n"));
		// Playing needs two things: the player is STARTED on the metro stream, and the toggle
		// shows the pause drawable.
		app.waitFor("the programme playing", 10000, () -> playing("metro.wav") && image(app, R.id.idIVPlayPause) == R.drawable.radio_pause);
		app.tap(R.id.idIVPlayPause);
		app.waitFor("the pause", 10000, () -> shadowOf(mPlayer).getState() == State.PAUSED
				&& image(app, R.id.idIVPlayPause) == R.drawable.radio_play);
		app.tap(R.id.idIVPlayPause);
		app.waitFor("playing on", 10000, () -> playing("metro.wav") && image(app, R.id.idIVPlayPause) == R.drawable.radio_pause);

		app.tap(R.id.idIVLike);
		app.waitForToast("点赞成功", 10000);
		assertEquals(R.drawable.radio_liked, image(app, R.id.idIVLike));
		app.tap(R.id.idIVComment);
		app.waitForScreen(TopicDetailActivity.class, 5000);
		assertTrue(!app.view(R.id.idTVTopicOperate).isShown());
		app.tap(R.id.idLLComment);
		app.type(R.id.idETInput, "很实用");
		app.tap(R.id.idBtnOperate);
		app.waitForToast("评论成功", 10000);
		app.tap(R.id.idBack);
		app.waitForScreen(RadioStationActivity.class, 5000);
		String metro = other.json("/gettopicslist", "type", "4", "pos", "0").getAsJsonArray("topics").get(1).toString();
		assertTrue(metro, metro.contains("\"likecount\":1") && metro.contains("\"floorcount\":1"));

		app.tap(R.id.idIVPlaylist);
		ListView playlist = list(app, R.id.idLVRadios);
		assertEquals(3, rows(playlist));
		tapRow(app, playlist, 2);
		app.tap(R.id.idOK);
		assertTrue(app.screen().contains("晚高峰音乐\n"));
		app.waitFor("the next programme", 10000, () -> playing("evening.wav"));
		// Reaching the end leaves the player STOPPED with the play icon back; it does not move on
		// to another programme.
		app.waitFor("its end", 10000, () -> shadowOf(mPlayer).getState() == State.STOPPED
				&& image(app, R.id.idIVPlayPause) == R.drawable.radio_play);

		// leaving a playing station the first time asks; yes keeps the radio playing without the screen
		app.tap(R.id.idIVPlaylist);
		// A programme is started again so that something is playing when the screen is left; the
		// background question is asked only for a playing station.
		tapRow(app, list(app, R.id.idLVRadios), 1);
		app.tap(R.id.idOK);
		app.waitFor("the programme again", 10000, () -> playing("metro.wav"));
		app.tap(R.id.idBtnBack);
		assertTrue(app.screen(), app.screen().contains("[dialog]\n退出后是否在后台继续播放电台？"));
		app.tap(R.id.idOK);
		app.waitForScreen(RadioActivity.class, 5000);
		// After a second of idling with the station screen gone, the same player must still be
		// STARTED on the metro stream.
		app.idle(1000);
		assertTrue(playing("metro.wav"));
		// Settings shows background radio on; switched off, a station left is released with no question
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);
		Screens.openSettings(app, 5000);
		// The switch keeps its state in the private field mToggleOn, read here by reflection, so
		// the earlier yes is shown as the stored setting.
		assertTrue(ReflectionHelpers.<Boolean>getField(app.view(R.id.idBtnRadio), "mToggleOn"));
		app.tap(R.id.idBtnRadio);
		// Turning the switch off releases the player that is playing in the background at once,
		// which the shadow reports as END.
		app.waitFor("the player released", 10000, () -> shadowOf(mPlayer).getState() == State.END);
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);
		app.tap(R.id.idTabRadioLayout);
		tapRow(app, list(app, R.id.idLVRadio), 1);
		app.waitForScreen(RadioStationActivity.class, 5000);
		app.waitFor("the station playing", 10000, () -> playing("metro.wav"));
		app.tap(R.id.idBtnBack);
		// Both conditions are polled together, because the release and the return to Home happen
		// as separate steps.
		app.waitFor("the player released on leaving", 10000,
				() -> app.top() instanceof HomeActivity && shadowOf(mPlayer).getState() == State.END);
		assertTrue(app.screen(), !app.screen().contains("退出后是否在后台继续播放电台？"));
	}

	/**
	 * True only when a player exists, its shadow is STARTED, and its data source equals the one
	 * built from the key; a paused or stopped player, or another stream, gives false.
	 */
	private boolean playing(String key) {
		return mPlayer != null && shadowOf(mPlayer).getState() == State.STARTED
				&& DataSource.toDataSource(AUDIO + key).equals(shadowOf(mPlayer).getDataSource());
	}

	/**
	 * Returns the resource id the ImageView's current drawable was created from, read through its
	 * shadow, so it can be compared with R.drawable constants.
	 */
	private static int image(AppDriver app, int id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}
}
