package com.seldavo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldavo.StandInProcess;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.LoginModule;
import com.seldavo.qiba.module.RegisterModule;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.service.QBService;
import com.seldavo.tcpmsg.GetUinReq;
import com.seldavo.tcpmsg.KickOutNotify;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.tcpmsg.SendChatMsgRsp;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.MD5;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Accounts and chat through the gate stand-in, with the modules as QBService starts them: the
 * frames go through libqibanet and come back through libqiba and MsgCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class GateJobTest {

	private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();

	// everything the modules post on EventBus, from the message thread
	public void onEvent(Object event) {
		mEvents.add(event);
	}

	@SuppressWarnings("unchecked")
	private <T> T await(Class<T> cls, Object same) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		Object e;
		while ((e = mEvents.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (cls.isInstance(e) && (same == null || same == e)) {
				return (T) e;
			}
		}
		fail("no " + cls.getSimpleName());
		return null;
	}

	private static String newPhone() {
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	@Before
	public void setUp() throws Exception {
		StandInProcess.start();
		Robolectric.buildService(QBService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !TCPNetModule.getInstance().isConnected(); i++) {
			Thread.sleep(100);
		}
		assertTrue(TCPNetModule.getInstance().isConnected());
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void registerLoginAndChat() throws Exception {
		String phone = newPhone();
		RegisterModule.getInstance().getVerifyCode(phone);
		await(EventPkg.class, EBEvent.EVENT_VERIFYCODE_SUCCEED);
		RegisterModule.getInstance().register(phone, MD5.get32MD5("secret1"), StandInProcess.verifyCode(phone));
		long uid = await(RegisterRsp.class, null).getUid().getValue();

		LoginModule.getInstance().login(phone, MD5.get32MD5("secret2"));
		assertEquals("账号或密码错误", await(EventPkg.class, EBEvent.EVENT_LOGIN_FAILED).getContent());
		LoginModule.getInstance().login(phone, MD5.get32MD5("secret1"));
		assertEquals(uid, await(LoginRsp.class, null).getInfo().getUid().getValue());

		// the other account: a plain socket with the app's own messages
		try (Socket peer = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT)) {
			String phone2 = newPhone();
			send(peer, new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone2));
			receive(peer);
			send(peer, new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone2, MD5.get32MD5("pw"),
					StandInProcess.verifyCode(phone2), new UnsignedByte((short) 1), "os", "model", 1));
			byte[] buf = receive(peer);
			long uid2 = new RegisterRsp(buf, buf.length).getUid().getValue();

			ChatterInfo info = new ChatterInfo();
			info.setUid(new UnsignedInt(uid2));
			info.setMsgType((short) 0);
			info.setMsgTip("hello");
			info.setMsgTime(Utility.getCurrentTS());
			SingleChatModule.getInstance().sendChatMessage(info, Utility.getSeq());
			assertEquals(0, await(SendChatMsgRsp.class, null).getResult().getValue());
			buf = receive(peer);
			ReceiveChatMsgRsp got = new ReceiveChatMsgRsp(buf, buf.length);
			assertEquals(MsgId.MESSAGE_RECEIVECHATMSG_RSP_ID, got.getMsgId());
			assertEquals(uid, got.mHead.mSrcId.getValue());
			assertEquals("hello", got.getMsgContent());

			send(peer, new SendChatMsgReq(new UnsignedInt(uid2), new UnsignedInt(uid), "", "peer",
					new UnsignedByte((short) 0), "hi", (int) Utility.getCurrentTS(), Utility.getSeq()));
			ReceiveChatMsgRsp chat = await(ReceiveChatMsgRsp.class, null);
			assertEquals(uid2, chat.mHead.mSrcId.getValue());
			assertEquals("hi", chat.getMsgContent());

			// the same account logging in elsewhere kicks the app out
			send(peer, new LoginReq(new UnsignedInt(0), new UnsignedInt(0), phone, MD5.get32MD5("secret1"), 1, 0,
					new UnsignedByte((short) 1), "os", "model"));
			assertTrue(await(KickOutNotify.class, null).getReason().length() > 0);
		}
	}

	// Logging out closes the gate connection; it comes back not logged in, where only the
	// requests of MsgId.isUnLoginedReq go out.
	@Test
	public void logoutReconnectsNotLoggedIn() throws Exception {
		TCPNetModule.getInstance().close();
		await(EventPkg.class, EBEvent.EVENT_NETSTATE_CHANGE);
		await(EventPkg.class, EBEvent.EVENT_NETSTATE_CHANGE);
		assertTrue(TCPNetModule.getInstance().isConnected());
		assertEquals(-1, NetManager.getInstance().sendReq("gate",
				new GetUinReq(new UnsignedInt(10001), new UnsignedInt(0), "810001")));
		assertTrue(NetManager.getInstance().sendReq("gate",
				new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), newPhone())) > 0);
	}

	private static void send(Socket s, OutMsg msg) throws Exception {
		s.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
	}

	private static byte[] receive(Socket s) throws Exception {
		s.setSoTimeout(15000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		int size = in.readUnsignedShort();
		byte[] buf = new byte[size];
		buf[0] = (byte) (size >> 8);
		buf[1] = (byte) size;
		in.readFully(buf, 2, size - 2);
		return buf;
	}
}
