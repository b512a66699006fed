package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server (standin.StandIn), used by its gate and by whoever pushes to a
 * logged-in user: one frame of the app's TCP protocol. A 16-byte big-endian header (size u16, the
 * whole frame; msgId u16; seq u32; srcId u32; dstId u32), then the body: u8, i32, u32, i64 and
 * strings (i16 length counting a trailing NUL, the UTF-8 bytes, NUL). A frame is either read from
 * received bytes (the getters, in wire order) or built for sending (the chained setters, then
 * bytes()).
 */
public class Frame {
	public final int msgId;
	public final long seq, srcId, dstId;

	private DataInputStream mIn;
	private ByteArrayOutputStream mBody;
	private DataOutputStream mOut;

	/** A frame to send. */
	public Frame(int msgId, long seq, long srcId, long dstId) {
		this.msgId = msgId;
		this.seq = seq;
		this.srcId = srcId;
		this.dstId = dstId;
		mBody = new ByteArrayOutputStream();
		mOut = new DataOutputStream(mBody);
	}

	/** A received frame, header included. */
	public Frame(byte[] frame) throws IOException {
		mIn = new DataInputStream(new ByteArrayInputStream(frame));
		mIn.readUnsignedShort();
		msgId = mIn.readUnsignedShort();
		seq = u32();
		srcId = u32();
		dstId = u32();
	}

	/** The reply to this frame: it echoes seq, srcId and dstId. */
	public Frame reply(int rspId) {
		return new Frame(rspId, seq, srcId, dstId);
	}

	public int u8() throws IOException {
		return mIn.readUnsignedByte();
	}

	public int i32() throws IOException {
		return mIn.readInt();
	}

	public long u32() throws IOException {
		return mIn.readInt() & 0xFFFFFFFFL;
	}

	public String str() throws IOException {
		int len = mIn.readShort();
		if (len <= 0) {
			return "";
		}
		byte[] b = new byte[len];
		mIn.readFully(b);
		return new String(b, 0, b[len - 1] == 0 ? len - 1 : len, StandardCharsets.UTF_8);
	}

	public Frame u8(int v) throws IOException {
		mOut.writeByte(v);
		return this;
	}

	public Frame i32(int v) throws IOException {
		mOut.writeInt(v);
		return this;
	}

	public Frame u32(long v) throws IOException {
		mOut.writeInt((int) v);
		return this;
	}

	public Frame i64(long v) throws IOException {
		mOut.writeLong(v);
		return this;
	}

	public Frame str(String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		mOut.writeShort(b.length + 1);
		mOut.write(b);
		mOut.writeByte(0);
		return this;
	}

	/** The whole frame to send, its size written in. */
	public byte[] bytes() throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(all);
		out.writeShort(16 + mBody.size());
		out.writeShort(msgId);
		out.writeInt((int) seq);
		out.writeInt((int) srcId);
		out.writeInt((int) dstId);
		mBody.writeTo(out);
		return all.toByteArray();
	}
}
