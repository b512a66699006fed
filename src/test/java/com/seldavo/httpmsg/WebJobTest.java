package com.seldavo.httpmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.StandInProcess;
import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.bean.NearUserInfo;
import com.seldavo.bean.RTBusInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.oss.OSS;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.ContactsModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.HttpMsgModule;
import com.seldavo.qiba.module.LocateModule;
import com.seldavo.qiba.module.LoginModule;
import com.seldavo.qiba.module.NearModule;
import com.seldavo.qiba.module.RegisterModule;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.service.QBService;
import com.seldavo.tcpmsg.FollowNotify;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.BlowFishECB;
import com.seldavo.util.MD5;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The webapp, rtbus and OSS jobs against the stand-in, with the modules as QBService starts them
 * and the app logged in; the other account is a plain gate socket plus its own HTTP requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

	private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();
	private Peer mPeer;

	public void onEvent(Object event) {
		mEvents.add(event);
	}

	/** The next posted event of that class (and that object, if given); HTTP replies come on the main looper. */
	@SuppressWarnings("unchecked")
	private <T> T await(Class<T> cls, Object same) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Object e = mEvents.poll(20, TimeUnit.MILLISECONDS);
			if (cls.isInstance(e) && (same == null || same == e)) {
				return (T) e;
			}
		}
		fail("no " + cls.getSimpleName());
		return null;
	}

	private static String newPhone() {
		return "138" + (10000000 + new Random().nextInt(90000000));
	}

	@Before
	public void setUp() throws Exception {
		StandInProcess.start();
		Robolectric.buildService(QBService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !TCPNetModule.getInstance().isConnected(); i++) {
			Thread.sleep(100);
		}
		EventBus.getDefault().register(this);
		String phone = newPhone();
		RegisterModule.getInstance().getVerifyCode(phone);
		await(EventPkg.class, EBEvent.EVENT_VERIFYCODE_SUCCEED);
		RegisterModule.getInstance().register(phone, MD5.get32MD5("pw"), StandInProcess.verifyCode(phone));
		await(RegisterRsp.class, null);
		LoginModule.getInstance().login(phone, MD5.get32MD5("pw"));
		await(LoginRsp.class, null);
		mPeer = new Peer();
	}

	@After
	public void tearDown() throws Exception {
		EventBus.getDefault().unregister(this);
		mPeer.socket.close();
	}

	@Test
	public void latestTopicsShowTopicOfAnotherAccount() throws Exception {
		String content = "topic " + newPhone();
		mPeer.http("/createtopic", "content", content, "bgurl", "topic_default1", "fontcolor", "-1", "type", "0",
				"mediaurl", "");

		TopicModule.getInstance().loadLatestTopics(true, "test");
		GetTopicsHRsp rsp = (GetTopicsHRsp) await(EventPkg.class, EBEvent.EVENT_GETTOPICS_SUCCEED).getObj();
		TopicInfo topic = rsp.getTopics().get(0);
		assertEquals(content, topic.getTopicdata().getContent());
		assertEquals(mPeer.accountId, topic.getAccountid());
	}

	@Test
	public void followedUserIsNotifiedAndInFollowList() throws Exception {
		ContactsModule.getInstance().followCtrl(mPeer.accountId, true);
		await(EventPkg.class, EBEvent.EVENT_FOLLOWCTRL_SUCCEED);
		byte[] frame = mPeer.receive();
		FollowNotify notify = new FollowNotify(frame, frame.length);
		assertEquals(MsgId.MESSAGE_BEFOLLOWED_NOTIFY_ID, notify.getMsgId());
		assertEquals(FollowNotify.TYPE_ADD, notify.getType().getValue());

		ContactsModule.getInstance().loadFollows(true);
		FollowHRsp rsp = (FollowHRsp) await(EventPkg.class, EBEvent.EVENT_GETCONTACTS_SUCCEED).getObj();
		SmallUserInfo followed = rsp.getSimpleuserinfos().get(0);
		assertEquals(mPeer.accountId, followed.getAccountid());
	}

	@Test
	public void locatedUserFindsAnotherNearbyWithDistance() throws Exception {
		mPeer.http("/updatecoord", "params", "lon=116459000&lat=39908800&type=gps");
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		LocateModule.getInstance().startLocate(null);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9088);
		here.setLongitude(116.4690);
		shadowOf(lm).simulateLocation(here);
		await(EventPkg.class, EBEvent.EVENT_LOCATION_FINISH);
		LocateModule.getInstance().stopLocate();

		NearModule.getInstance().loadNearPeople(true, 2, 15, "test");
		NearUserListHRsp rsp = (NearUserListHRsp) await(EventPkg.class, EBEvent.EVENT_NEARUSERS_SUCCEED).getObj();
		float[] metres = new float[1];
		Location.distanceBetween(39.9088, 116.4690, 39.9088, 116.4590, metres);
		for (NearUserInfo user : rsp.getUserlist()) {
			if (user.getAccountid().equals(mPeer.accountId)) {
				assertEquals(metres[0], user.getDistance(), 5);
				assertEquals(1, user.getLocatetype());
				return;
			}
		}
		fail("the other account is not nearby");
	}

	@Test
	public void followedBusLineHasBusesBeforeTheStation() throws Exception {
		BusModule bus = BusModule.getInstance();
		bus.modifyFollowedLine("010", "1路", "西单路口东", "0", 0);
		await(EventPkg.class, EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED);
		bus.loadFollowedLines(UserModule.getInstance().getSelfAccountid());
		FollowedLineInfo line = await(FollowedLinesHRsp.class, null).getLines().get(0);
		assertEquals("西单路口东", line.getFollowstation());
		assertEquals("老山公交场站", line.getStartstation());

		bus.searchBus(line.getCityid(), line.getLinename(), line.getFollowstation(), line.getDirection());
		BusPosHRsp rsp = await(BusPosHRsp.class, null);
		assertEquals("四惠枢纽站", rsp.getEndstation());
		// 西单路口东 is the 13th station; buses run 05:00-23:00 Beijing time, 2 minutes a station
		int now = LocalTime.now(ZoneId.of("Asia/Shanghai")).toSecondOfDay();
		if (now >= 5 * 3600 && now < 23 * 3600 + 24 * 60) {
			assertTrue(rsp.getRtbusinfo().size() > 0);
		}
		int previous = -1;
		for (RTBusInfo info : rsp.getRtbusinfo()) {
			assertTrue(info.getStationcounts() >= 0 && info.getStationcounts() <= 12);
			assertTrue(info.getLefttime() >= previous);
			previous = info.getLefttime();
		}
	}

	@Test
	public void uploadedPictureDownloadsByItsKey() throws Exception {
		byte[] picture = new byte[20000];
		new Random().nextBytes(picture);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
		Files.write(file.toPath(), picture);
		HttpMsgModule.getInstance().uploadChatMedia(file.getPath(), 3, new HttpMsgModule.OnChatUpload() {
			public void OnUploadProgress(int progress) {
			}

			public void OnUploadSucceed(HttpBaseResponse rsp) {
				mEvents.add("uploaded");
			}

			public void onUploadFailed(String err) {
				mEvents.add(err);
			}
		});
		assertEquals("uploaded", await(String.class, null));

		String key = OSSUtil.parserChatMediaFromUrl(OSS.getInstance().getChatMediaUrl());
		OSS.getInstance().downloadFile(key, OSS.DownLoadType.DOWNLOAD_CHAT, new GetBytesCallback() {
			public void onSuccess(String objectKey, byte[] data) {
				mEvents.add(data);
			}

			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			public void onFailure(String objectKey, OSSException e) {
				mEvents.add(e);
			}
		});
		assertArrayEquals(picture, await(byte[].class, null));
	}

	/** The other account: registered on a gate socket of its own, HTTP with its own keys. */
	private static class Peer {
		final Socket socket = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT);
		final String pwdMd5 = MD5.get32MD5("peer");
		String accountId, tokenKey, dataKey;

		Peer() throws Exception {
			String phone = newPhone();
			send(new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
			receive();
			send(new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5,
					StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
			byte[] buf = receive();
			RegisterRsp rsp = new RegisterRsp(buf, buf.length);
			accountId = rsp.getAccountId();
			tokenKey = rsp.getTokenKey();
			dataKey = rsp.getDataKey();
		}

		void send(OutMsg msg) throws Exception {
			socket.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
		}

		byte[] receive() throws Exception {
			socket.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int size = in.readUnsignedShort();
			byte[] buf = new byte[size];
			buf[0] = (byte) (size >> 8);
			buf[1] = (byte) size;
			in.readFully(buf, 2, size - 2);
			return buf;
		}

		/** A webapp POST as the app makes it: accountid, token and form values ("params" encrypted). */
		void http(String path, String... kv) throws Exception {
			String token = new BlowFishECB(tokenKey).encrypt(pwdMd5 + ":" + System.currentTimeMillis() / 1000);
			String form = "accountid=" + accountId + "&token=" + URLEncoder.encode(token, "UTF-8");
			for (int i = 0; i < kv.length; i += 2) {
				String v = kv[i].equals("params") ? new BlowFishECB(dataKey).encrypt(kv[i + 1]) : kv[i + 1];
				form += "&" + kv[i] + "=" + URLEncoder.encode(v, "UTF-8");
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19180" + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
			assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\":0"));
		}
	}
}
