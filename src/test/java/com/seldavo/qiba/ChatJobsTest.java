package com.seldavo.qiba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.qiba.module.AudioModule;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.ReceiveReadStateRsp;
import com.seldavo.tcpmsg.SendReadStateReq;
import com.seldavo.util.PathManager;
import com.seldavo.util.QBNotification;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Chat jobs from the screens (chat list, text, voice, picture, read state, history, notification,
 * timeout), against the stand-in; the other account is a gate socket of its own (StandInAccount).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatJobsTest {

	/** My account: the app keeps it logged in from one start to the next, as a phone does. */
	private static StandInAccount sMe;
	private AppDriver mApp;
	private StandInAccount mPeer;

	@After
	public void tearDown() throws Exception {
		if (mApp != null) {
			mApp.finishAll();
		}
		if (mPeer != null) {
			mPeer.socket.close();
		}
	}

	/** Starts the app, logged in as me (from the login screen the first time), and a peer: Home. */
	private void startLoggedIn(String peer) throws Exception {
		if (sMe == null) {
			sMe = new StandInAccount("me", 1);
		}
		mPeer = new StandInAccount(peer, 1);
		mApp = AppDriver.start();
		mApp.waitFor("Home or the register/login panel", 60000, () -> mApp.top() instanceof HomeActivity
				|| mApp.top() instanceof StartActivity && mApp.top().findViewById(R.id.idLLOpreate).isShown());
		if (mApp.top() instanceof StartActivity) {
			sMe.logIn(mApp);
		}
	}

	/** Logged in, the peer says hi; the chat opened from the chat list. */
	private void openChat(String peer) throws Exception {
		startLoggedIn(peer);
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "hi");
		mApp.tap(R.id.idTabMessageLayout);
		mApp.waitFor("the chatter", 5000, () -> text(peer) != null);
		mApp.tapRow(text(peer));
		mApp.waitFor("the chat", 5000, () -> mApp.top() instanceof ChatActivity && text("hi") != null);
	}

	// From the page of a user who looked at me, while he is offline: a chat, text with an
	// emotion shown as its picture; he gets it when he logs in, his read state shows.
	@Test
	public void textWithEmotionToOfflinePeerAndReadState() throws Exception {
		startLoggedIn("visitor");
		mPeer.socket.close();
		mPeer.userInfo(sMe);
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idLookMeLayout);
		mApp.waitFor("the visitor", 10000, () -> text("visitor") != null);
		mApp.tapRow(text("visitor"));
		mApp.waitFor("the user's page", 10000, () -> mApp.top() instanceof OthersInfoActivity
				&& ((TextView) mApp.view(R.id.idTVRadar)).getText().length() > 0);
		mApp.tap(R.id.tvChat);
		mApp.waitForScreen(ChatActivity.class, 5000);
		mApp.type(R.id.idETInput, "你好");
		mApp.tap(R.id.idIVEmotion);
		GridView emotions = (GridView) mApp.view(R.id.idGVEmotion);
		emotions.performItemClick(emotions.getChildAt(0), 0, 0);
		mApp.tap(R.id.idBtnOperate);
		mApp.waitFor("sent", 10000, () -> text(string(R.string.chatMsgStateSended)) != null);
		Spanned shown = (Spanned) text("你好[微笑]").getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		mPeer = mPeer.login();
		ReceiveChatMsgRsp got = chat();
		assertEquals("你好[微笑]", got.getMsgContent());
		mPeer.send(new SendReadStateReq(new UnsignedInt(mPeer.uid), got.mHead.mSrcId, new UnsignedShort(1)));
		mApp.waitFor("read", 10000, () -> text(string(R.string.chatMsgStateRead)) != null);
	}

	// A message counts on the Home badge and the chat list and is notified; showing the list
	// sends the read state and clears the notification; the chat shows the message and clears
	// the counts; the chatter is deleted.
	@Test
	public void chatListUnreadReadStateAndDelete() throws Exception {
		startLoggedIn("lister");
		int before = badge();
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "在吗");
		mApp.waitFor("the badge", 5000, () -> badge() == before + 1);
		assertEquals("lister:在吗", notification());
		mApp.tap(R.id.idTabMessageLayout);
		mApp.waitFor("the chatter", 5000, () -> text("在吗") != null);
		assertNull(notification());
		assertEquals("1", ((TextView) AppDriver.row(text("lister")).findViewById(R.id.idTVMsgCount)).getText().toString());
		byte[] read = frame(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID.getValue());
		assertEquals(sMe.uid, new ReceiveReadStateRsp(read, read.length).mHead.mSrcId.getValue());

		mApp.tapRow(text("lister"));
		mApp.waitFor("the chat", 5000, () -> mApp.top() instanceof ChatActivity && text("在吗") != null);
		mApp.tap(R.id.idBack);
		mApp.waitForScreen(HomeActivity.class, 5000);
		assertEquals(before, badge());
		assertFalse(AppDriver.row(text("lister")).findViewById(R.id.idTVMsgCount).isShown());
		AdapterView<?> list = (AdapterView<?>) mApp.view(R.id.idLVChatter);
		list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.row(text("lister")), 0, 0);
		mApp.tap(R.id.idOperate2);
		assertNull(text("lister"));
	}

	// Voice: held record button, upload, the peer gets it by its key; the peer's voice is
	// downloaded by its key and played, and listed also when it can't be downloaded.
	@Test
	public void voiceRecordedSentAndPlayed() throws Exception {
		openChat("speaker");
		mApp.tap(R.id.idIVAudio);
		View button = mApp.view(R.id.idBtnAudio);
		mApp.idle(600);
		touch(button, MotionEvent.ACTION_DOWN);
		MediaRecorder recorder = ReflectionHelpers.getField(AudioModule.getInstance(), "mRecoder");
		byte[] voice = "#!AMR\nmine".getBytes("UTF-8");
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), voice);
		mApp.idle(1500);
		touch(button, MotionEvent.ACTION_UP);
		ReceiveChatMsgRsp got = chat();
		assertEquals(2, got.getMsgType().getValue());
		ChatMsgMeta meta = ChatMsgMeta.fromJson(got.getMsgContent());
		assertTrue(meta.getDuration() >= 1);
		assertArrayEquals(voice, StandInAccount.download(meta.getUrl()));
		mApp.waitFor("sent", 10000, () -> text(string(R.string.chatMsgStateSended)) != null);

		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		byte[] answer = "#!AMR\nyours".getBytes("UTF-8");
		meta = new ChatMsgMeta();
		meta.setMsgtype(ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO);
		meta.setDuration(3);
		meta.setFiledesc("[语音]");
		meta.setUrl(mPeer.upload("a1.amr", answer));
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO, meta.toJson());
		mApp.waitFor("the voice", 10000, () -> text("3\"") != null);
		View audio = AppDriver.row(text("3\""));
		ImageView state = (ImageView) audio.findViewById(R.id.idIVAudioState);
		audio.findViewById(R.id.idLLAudioMsg).performClick();
		mApp.waitFor("playing", 5000, () -> state.getDrawable() instanceof AnimationDrawable);
		mApp.waitFor("played", 5000, () -> !(state.getDrawable() instanceof AnimationDrawable));
		File[] files = new File(PathManager.getChatAudioDir(sMe.accountId)).listFiles();
		File file = files[0].length() == answer.length ? files[0] : files[1];
		assertArrayEquals(answer, Files.readAllBytes(file.toPath()));
		assertEquals(Arrays.asList(DataSource.toDataSource(file.getPath())), played);

		// one whose file can't be fetched is listed all the same
		meta.setDuration(4);
		meta.setUrl(mPeer.accountId + "/a2.amr");
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO, meta.toJson());
		mApp.waitFor("the voice not fetched", 10000, () -> text("4\"") != null);
	}

	// Picture: album -> preview -> upload -> send; the peer's picture shows in my chat.
	@Test
	public void pictureChosenPreviewedSentAndShown() throws Exception {
		openChat("painter");
		mApp.tap(R.id.idIVShowFunc);
		GridView funcs = (GridView) mApp.view(R.id.idGVFunc);
		funcs.performItemClick(funcs.getChildAt(0), 0, 0);
		mApp.waitFor("the album", 5000, () -> !mApp.external().isEmpty());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		mApp.deliver(mApp.external().get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		mApp.waitFor("the preview", 10000, () -> mApp.top() instanceof PreviewActivity
				&& ((ImageView) mApp.view(R.id.idIVPic)).getDrawable() != null);
		mApp.tap(R.id.idTVSure);
		mApp.waitForScreen(ChatActivity.class, 5000);
		ReceiveChatMsgRsp got = chat();
		assertEquals(3, got.getMsgType().getValue());
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(StandInAccount.download(ChatMsgMeta.fromJson(got.getMsgContent()).getUrl())));
		assertEquals(400, sent.getWidth());
		mApp.waitFor("sent", 10000, () -> text(string(R.string.chatMsgStateSended)) != null);

		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		ChatMsgMeta meta = new ChatMsgMeta();
		meta.setMsgtype(ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE);
		meta.setFiledesc("[图片]");
		meta.setUrl(mPeer.upload("i1.jpg", jpg.toByteArray()));
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE, meta.toJson());
		mApp.tap(R.id.idTitleBar);
		ListView list = ((PullToRefreshListView) mApp.view(R.id.idLVChatMsg)).getRefreshableView();
		mApp.waitFor("the peer's picture", 10000, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView img = (ImageView) list.getChildAt(i).findViewById(R.id.idIVImageMsg);
				if (img != null && img.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120) {
					return true;
				}
			}
			return false;
		});
	}

	// History: the chat lists the messages kept in the db, the newest page first; pulling down
	// loads the older one; my message is there with its state when the chat opens again.
	@Test
	public void historyFromDbPullForOlderAndReopen() throws Exception {
		startLoggedIn("talker");
		for (int i = 1; i <= 12; i++) {
			mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "m" + i);
		}
		mApp.tap(R.id.idTabMessageLayout);
		mApp.waitFor("the chatter", 5000, () -> text("m12") != null);
		mApp.tapRow(text("talker"));
		mApp.waitForScreen(ChatActivity.class, 5000);
		PullToRefreshListView pull = (PullToRefreshListView) mApp.view(R.id.idLVChatMsg);
		assertEquals("m3 .. m12", shown(pull));
		pull.getRefreshableView().setSelection(0);
		drag(pull, 0.6f);
		mApp.waitFor("the older page", 5000, () -> shown(pull).equals("m1 .. m12"));

		mApp.type(R.id.idETInput, "m13");
		mApp.tap(R.id.idBtnOperate);
		mApp.waitFor("sent", 10000, () -> text(string(R.string.chatMsgStateSended)) != null);
		mApp.tap(R.id.idBack);
		mApp.tapRow(text("talker"));
		mApp.waitForScreen(ChatActivity.class, 5000);
		PullToRefreshListView again = (PullToRefreshListView) mApp.view(R.id.idLVChatMsg);
		assertEquals("m4 .. m13", shown(again));
		assertTrue(text(string(R.string.chatMsgStateSended)) != null);
	}

	// With the app in the background a message raises the notification; tapping it opens Home
	// on the message tab, which clears it.
	@Test
	public void notificationInBackgroundOpensMessageTab() throws Exception {
		startLoggedIn("caller");
		mApp.home();
		mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "回电话");
		mApp.waitFor("the notification", 5000, () -> "caller:回电话".equals(notification()));
		mApp.send(notifications().getAllNotifications().get(0).contentIntent);
		mApp.waitFor("the message tab", 5000, () -> mApp.top() instanceof HomeActivity && text("回电话") != null);
		assertNull(notification());
	}

	// The server stops answering (its process hangs): the message shows sending, in the chat
	// opened again too, then failed once its time is out.
	@Test
	public void unansweredMessageFailsAfterTimeout() throws Exception {
		openChat("sleeper");
		standIn("STOP");
		try {
			mApp.type(R.id.idETInput, "有人吗");
			mApp.tap(R.id.idBtnOperate);
			mApp.tap(R.id.idBack);
			mApp.tapRow(text("sleeper"));
			mApp.waitFor("the chat", 5000, () -> mApp.top() instanceof ChatActivity
					&& text(string(R.string.chatMsgStateSending)) != null);
			mApp.waitFor("failed", 30000, () -> text(string(R.string.chatMsgStateUnsend)) != null);
		} finally {
			standIn("CONT");
		}
	}

	// While I chat with one user, another's message is counted and notified, not read: he gets
	// his read state only when I look at the chat list.
	@Test
	public void readStateOnlyFromTheOpenChat() throws Exception {
		openChat("friend");
		frame(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID.getValue());
		StandInAccount other = new StandInAccount("other", 1);
		try {
			other.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "打扰一下");
			mApp.waitFor("the other's notification", 5000, () -> "other:打扰一下".equals(notification()));
			mPeer.chat(sMe, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, "还在吗");
			mApp.waitFor("the message", 5000, () -> text("还在吗") != null);
			frame(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID.getValue());
			mApp.idle(200);
			assertNull(other.poll(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID.getValue()));
			assertEquals("other:打扰一下", notification());
			mApp.tap(R.id.idBack);
			mApp.waitFor("the other chatter", 5000, () -> text("打扰一下") != null);
			assertEquals("1", ((TextView) AppDriver.row(text("other")).findViewById(R.id.idTVMsgCount)).getText().toString());
			mPeer = other;
			frame(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID.getValue());
		} finally {
			other.socket.close();
		}
	}

	// The edit bar: delete takes a whole emotion back, then one character; a recording of less
	// than a second is not sent.
	@Test
	public void deleteEmotionWholeAndShortRecordingNotSent() throws Exception {
		openChat("hearer");
		mApp.type(R.id.idETInput, "好");
		EditText input = (EditText) mApp.view(R.id.idETInput);
		input.setSelection(1);
		mApp.tap(R.id.idIVEmotion);
		GridView emotions = (GridView) mApp.view(R.id.idGVEmotion);
		emotions.performItemClick(emotions.getChildAt(1), 1, 1);
		assertEquals("好[大笑]", input.getText().toString());
		mApp.tap(R.id.idIVDelete);
		assertEquals("好", input.getText().toString());
		mApp.tap(R.id.idIVDelete);
		assertEquals("", input.getText().toString());

		mApp.tap(R.id.idIVAudio);
		View button = mApp.view(R.id.idBtnAudio);
		mApp.idle(600);
		// pressed and let go at once: a step between runs the recording animation, which
		// Robolectric's idle plays to its end (a second)
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(string(R.string.chatMsgAudioTooShort), ShadowToast.getTextOfLatestToast());
		mApp.idle(1000);
		// held, then the touch is taken away from the button: the recording is dropped
		touch(button, MotionEvent.ACTION_DOWN);
		mApp.idle(1500);
		touch(button, MotionEvent.ACTION_CANCEL);
		assertNotEquals(View.VISIBLE, mApp.view(R.id.idRLRecord).getVisibility());
		mApp.idle(1000);
		assertNull(mPeer.poll(MsgId.MESSAGE_RECEIVECHATMSG_RSP_ID.getValue()));
	}

	/** The first and the last message that the chat lists. */
	private static String shown(PullToRefreshListView pull) {
		ListAdapter a = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		return ((ChatMsgEntity) a.getItem(0)).getMsgContent() + " .. "
				+ ((ChatMsgEntity) a.getItem(a.getCount() - 1)).getMsgContent();
	}

	/** Drags a finger down the view by that part of its height. */
	private void drag(View v, float dy) throws Exception {
		mApp.idle(600);
		float x = v.getWidth() / 2f, y = v.getHeight() / 5f, ty = y + dy * v.getHeight();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (ty - y) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, ty, 0));
		mApp.step();
	}

	/** The notifications of the app (its notifier keeps the manager of the app's first run). */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) ReflectionHelpers.getField(
				QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE), "mNotificationManager"));
	}

	/** The ticker of the chat notification shown, or null. */
	private static String notification() {
		List<Notification> all = notifications().getAllNotifications();
		return all.isEmpty() ? null : all.get(0).tickerText.toString();
	}

	/** Sends the signal to the stand-in program that the tests started (the JVM's java child). */
	private static void standIn(String signal) throws Exception {
		ProcessHandle standIn = ProcessHandle.current().children()
				.filter(p -> p.info().command().orElse("").endsWith("java")).findFirst().get();
		assertEquals(0, new ProcessBuilder("kill", "-" + signal, String.valueOf(standIn.pid())).start().waitFor());
	}

	/** The next frame of that message id that the peer gets, the app running meanwhile. */
	private byte[] frame(int msgId) throws Exception {
		byte[][] got = new byte[1][];
		mApp.waitFor("message " + msgId + " to the peer", 15000, () -> (got[0] = mPeer.poll(msgId)) != null);
		return got[0];
	}

	/** The next chat message that the peer gets. */
	private ReceiveChatMsgRsp chat() throws Exception {
		byte[] buf = frame(MsgId.MESSAGE_RECEIVECHATMSG_RSP_ID.getValue());
		return new ReceiveChatMsgRsp(buf, buf.length);
	}

	private int badge() {
		TextView count = (TextView) mApp.view(R.id.idTVChatMsgCount);
		return count.isShown() ? Integer.parseInt(count.getText().toString()) : 0;
	}

	private String string(int id) {
		return mApp.top().getString(id);
	}

	private void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
		mApp.step();
	}

	/** A shown text view of the top screen with that text, or null. */
	private TextView text(String s) {
		List<View> found = new ArrayList<View>();
		mApp.top().getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, s, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		return null;
	}
}
