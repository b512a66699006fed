package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import com.seldavo.tcpmsg.MsgId;
import com.seldavo.util.UnsignedShort;

/**
 * Part of the stand-in server (standin.StandIn): a stand-in for the app's gate server, which is not
 * in this repository. It speaks the TCP protocol of com.seldavo.tcpmsg (see Frame) on a loopback
 * port: verify codes, register, login with kick-out of an older connection, base info, password
 * reset and change, uin lookup, and one-to-one chat with read states relayed to the peer (queued
 * while the peer is offline). Accounts are kept in Store. Replies echo seq, srcId and dstId; pushes
 * use seq 0. Every reply starts with a result byte (0 = OK), an error text follows a non-zero one.
 */
public class Gate implements Runnable {

	private final ServerSocket mServer;

	public Gate(int port) throws IOException {
		mServer = new ServerSocket(port, 50, InetAddress.getByName(StandIn.HOST));
	}

	public void start() {
		new Thread(this, "gate").start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket s = mServer.accept();
				new Thread(new Conn(s), "gate-" + s.getPort()).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** One client connection; uid is 0 until it registers or logs in. */
	static class Conn implements Runnable, Store.Conn {
		private final Socket mSocket;
		private final OutputStream mOut;
		private volatile long mUid = 0;

		Conn(Socket s) throws IOException {
			mSocket = s;
			mOut = s.getOutputStream();
		}

		@Override
		public synchronized void send(byte[] frame) {
			try {
				mOut.write(frame);
				mOut.flush();
			} catch (IOException e) {
				System.out.println("gate: send failed: " + e);
			}
		}

		@Override
		public void run() {
			System.out.println("gate: connection from port " + mSocket.getPort());
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					int size = in.readUnsignedShort();
					byte[] buf = new byte[size];
					buf[0] = (byte) (size >> 8);
					buf[1] = (byte) size;
					in.readFully(buf, 2, size - 2);
					Frame req = new Frame(buf);
					try {
						handle(req, buf);
					} catch (IOException e) {
						System.out.println("gate: bad frame " + req.msgId + ": " + e);
					}
				}
			} catch (IOException e) {
				// closed by the client
			}
			if (mUid != 0) {
				Store.setOffline(mUid, this);
			}
			System.out.println("gate: connection from port " + mSocket.getPort() + " closed");
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void reply(Frame req, int result, String err) throws IOException {
			Frame rsp = req.reply(req.msgId + 1).u8(result);
			if (result != 0) {
				rsp.str(err);
			}
			send(rsp.bytes());
		}

		private void handle(Frame req, byte[] raw) throws IOException {
			int id = req.msgId;
			if (!MsgId.isUnLoginedReq(new UnsignedShort(id)) && Store.byUid(mUid) == null) {
				reply(req, 255, "请先登录");
				return;
			}
			switch (id) {
			case 1:
				verifyCode(req, false);
				break;
			case 13:
				verifyCode(req, true);
				break;
			case 4:
				register(req);
				break;
			case 10:
				login(req);
				break;
			case 7:
				baseInfo(req);
				break;
			case 16:
				resetPwd(req);
				break;
			case 25:
				modifyPwd(req);
				break;
			case 126:
				getUin(req);
				break;
			case 601:
			case 604:
				relay(req, raw);
				break;
			default:
				System.out.println("gate: no handler for message " + id);
			}
		}

		/** 1 -> 2 and 13 -> 14: 1 too many codes; 2 the account exists (register); 255 no account (reset). */
		private void verifyCode(Frame req, boolean forReset) throws IOException {
			String phone = req.str();
			Store.Account a = Store.byName(phone);
			if (!forReset && a != null) {
				reply(req, 2, "该手机号已注册");
			} else if (forReset && a == null) {
				reply(req, 255, "该手机号未注册");
			} else if (Store.newCode(phone) < 0) {
				reply(req, 1, "验证码请求次数过多，请稍后再试");
			} else {
				reply(req, 0, null);
			}
		}

		/** 4 -> 5: 1 wrong or expired code; 2 the account exists. The new account is logged in. */
		private void register(Frame req) throws IOException {
			req.u8();
			String name = req.str();
			String pwdMd5 = req.str();
			int code = req.i32();
			if (Store.byName(name) != null) {
				reply(req, 2, "该手机号已注册");
				return;
			}
			int check = Store.checkCode(name, code);
			if (check != 0) {
				reply(req, 1, check == 2 ? "验证码已过期" : "验证码错误");
				return;
			}
			Store.Account a = Store.addAccount(name, pwdMd5);
			if (a == null) {
				reply(req, 2, "该手机号已注册");
				return;
			}
			System.out.println("gate: registered " + name + " as uid " + a.uid);
			send(req.reply(MsgId.REGISTER_RSP_ID.getValue()).u8(0).u32(a.uid).str(a.accountId).str(a.tokenKey).str(a.dataKey)
					.str(a.rc4Key).u32(System.currentTimeMillis() / 1000).bytes());
			online(a);
		}

		/** 10 -> 11: 1 wrong account or password. */
		private void login(Frame req) throws IOException {
			req.u8();
			String name = req.str();
			String pwdMd5 = req.str();
			Store.Account a = Store.byName(name);
			if (a == null || !a.pwdMd5.equalsIgnoreCase(pwdMd5)) {
				reply(req, 1, "账号或密码错误");
				return;
			}
			System.out.println("gate: login of uid " + a.uid);
			Map<String, Integer> c;
			synchronized (Web.class) {
				c = Web.counters(a);
			}
			send(req.reply(MsgId.LOGIN_RSP_ID.getValue()).u8(0).u32(a.uid).str(a.accountId).str(a.get("nickname"))
					.u8(a.num("sex")).str(a.get("headimage")).u32(a.version)
					.u32(c.get("followmancount")).u32(c.get("fanscount")).u32(c.get("friendscount"))
					.u32(c.get("lookmecount")).u32(c.get("mytopiccount")).u32(c.get("jointopiccount"))
					.str(a.tokenKey).str(a.dataKey).u8(c.get("followbuscount")).str(a.rc4Key)
					.u32(System.currentTimeMillis() / 1000).u32(a.num("accounttype")).bytes());
			online(a);
		}

		/** This connection becomes the user's: an older one gets a kick-out, queued frames follow. */
		private void online(Store.Account a) throws IOException {
			if (mUid != 0 && mUid != a.uid) {
				Store.setOffline(mUid, this);
			}
			mUid = a.uid;
			Store.Conn old = Store.setOnline(a.uid, this);
			if (old != null && old != this) {
				((Conn) old).mUid = 0;
				old.send(new Frame(MsgId.MESSAGE_KICKOUT_NOTIFY_ID.getValue(), 0, 0, a.uid).str("您的账号已在其他设备登录").bytes());
			}
			for (byte[] f : Store.takeQueued(a.uid)) {
				send(f);
			}
		}

		/** 7 -> 8: the first profile after registering. */
		private void baseInfo(Frame req) throws IOException {
			Store.Account a = Store.byUid(mUid);
			a.profile.put("headimage", req.str());
			a.profile.put("sex", String.valueOf(req.u8()));
			a.profile.put("nickname", req.str());
			a.profile.put("birthday", req.str());
			a.version++;
			reply(req, 0, null);
		}

		/** 16 -> 17: 1 wrong code, 2 expired code, 255 no such account. */
		private void resetPwd(Frame req) throws IOException {
			String name = req.str();
			String pwdMd5 = req.str();
			int code = req.i32();
			Store.Account a = Store.byName(name);
			if (a == null) {
				reply(req, 255, "该手机号未注册");
				return;
			}
			int check = Store.checkCode(name, code);
			if (check != 0) {
				reply(req, check, check == 2 ? "验证码已过期" : "验证码错误");
				return;
			}
			a.pwdMd5 = pwdMd5;
			reply(req, 0, null);
		}

		/** 25 -> 26: 1 wrong old password. */
		private void modifyPwd(Frame req) throws IOException {
			Store.Account a = Store.byUid(mUid);
			String oldMd5 = req.str();
			String newMd5 = req.str();
			if (!a.pwdMd5.equalsIgnoreCase(oldMd5)) {
				reply(req, 1, "原密码错误");
				return;
			}
			a.pwdMd5 = newMd5;
			reply(req, 0, null);
		}

		/** 126 -> 127: uid and info version by account id; 1 no such account. */
		private void getUin(Frame req) throws IOException {
			Store.Account a = Store.byAccountId(req.str());
			if (a == null) {
				reply(req, 1, "用户不存在");
				return;
			}
			send(req.reply(MsgId.MESSAGE_GETUIN_RSP_ID.getValue()).u8(0).u32(a.uid).u32(a.version).bytes());
		}

		/**
		 * 601 -> 602 (chat) and 604 -> 605 (read state): answered to the sender, the frame itself
		 * relayed to the peer (dstId), or kept until the peer logs in; 255 when there is no peer.
		 */
		private void relay(Frame req, byte[] raw) throws IOException {
			if (Store.byUid(req.dstId) == null) {
				reply(req, 255, "用户不存在");
				return;
			}
			reply(req, 0, null);
			Store.pushOrQueue(req.dstId, raw);
		}
	}
}
