/*
 * Drives the Settings screen after login and checks that each switch takes effect in what the app
 * does next. The version text and check, and the protocol WebView, come first. Then switches are
 * tapped, and a peer account sends a chat and a comment; the notifications posted under ids 1000
 * and 1001 are inspected. Last, the bottle switch is turned on and one heartbeat is run by moving
 * the main looper 10 s ahead. mPeer is a field so that tearDown can close its socket after the
 * test.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.httpmsg.HttpUtil;
import com.seldavo.util.PathManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings job from My page: the switches stored and honoured (chat and interaction
 * notifications with sound and vibration, the bottle check of the heartbeat), the version shown and
 * checked against the stand-in, the protocol page. Log out is in AccountJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	private AppDriver mApp;
	private StandInAccount mPeer;

	@After
	public void tearDown() throws Exception {
		// Closes the peer's socket so its connection does not outlive the test.
		mPeer.socket.close();
	}

	@Test
	public void switchesAreHonouredVersionCheckedProtocolShown() throws Exception {
		StandInAccount me = new StandInAccount("me", 1);
		mPeer = new StandInAccount("peer", 0);
		// The topic id is kept so that the peer's comment can target it later and raise an
		// interaction reminder.
		long topic = me.publish("my topic");
		mApp = AppDriver.start();
		HomeActivity home = me.logIn(mApp);
		Screens.openSettings(mApp, 5000);

		// the running version, and the stand-in offers no newer one
		assertEquals("当前版本：1.0", ((TextView) mApp.view(R.id.idCheckVersionValue)).getText().toString());
		mApp.tap(R.id.idCheckVersionLayout);
		// The toast is read at once; the check's result is already there when the tap returns.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		mApp.tap(R.id.idProtocolLayout);
		WebActivity web = mApp.waitForScreen(WebActivity.class, 5000);
		assertEquals("用户协议", ((TextView) mApp.view(R.id.idTitle)).getText().toString());
		// The WebView's last loaded URL must be exactly the protocol address HttpUtil builds.
		assertEquals(HttpUtil.getProtocolUrl(), shadowOf((WebView) web.findViewById(R.id.idWVProtocol)).getLastLoadedUrl());
		mApp.tap(R.id.idBack);
		mApp.waitForScreen(SettingActivity.class, 5000);

		// sound and vibration on, interaction reminders on, chat notifications on and off again
		mApp.tap(R.id.idBtnSound);
		mApp.tap(R.id.idBtnVibrate);
		mApp.tap(R.id.idBtnInteractionNotify);
		mApp.tap(R.id.idBtnMsgNotify);
		// The chat-notify switch is tapped twice, so it ends where it started; the missing chat
		// notification below shows that this is off.
		mApp.tap(R.id.idBtnMsgNotify);
		mPeer.chat(me, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "hi");
		mPeer.comment(topic, 0, "nice");
		TextView badge = (TextView) home.findViewById(R.id.idTVChatMsgCount);
		// Both the chat badge and the interaction list are awaited, so both messages have been
		// handled before any notification is inspected.
		mApp.waitFor("the chat and the comment", 15000,
				() -> badge.getText().toString().equals("1") && home.getInteractionList().size() == 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notes = shadowOf(nm);
		// Id 1001 is the notification the comment raised; its sound and vibration pattern show the
		// two switches turned on above.
		Notification reminder = notes.getNotification(1001);
		assertEquals(PathManager.getNotifySound(), reminder.sound);
		assertArrayEquals(new long[] { 0, 300, 0, 0 }, reminder.vibrate);
		assertNull(notes.getNotification(1000));

		mApp.tap(R.id.idBtnMsgNotify);
		mPeer.chat(me, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "still there?");
		// With chat notifications on again, the next chat posts under id 1000.
		mApp.waitFor("the chat notification", 15000, () -> notes.getNotification(1000) != null);

		// with the bottle switch on, the next heartbeat asks the stand-in for a bottle
		mApp.tap(R.id.idBtnBottle);
		// Moves the main looper 10 s ahead so one heartbeat runs with the bottle switch on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		mApp.waitFor("the bottle check", 15000, () -> AppDriver.log().contains("get bottle succeed"));
	}
}
