/*
 * Converts values to and from big-endian bytes inside a caller's byte array at a given offset, and
 * the message classes use it to build and parse frames. Each encode returns the offset after what
 * it wrote; each decode takes the offset in a one-element array, advances it and returns the
 * value. Numbers are turned into bytes by DataOutputStream and read back with DataInputStream.
 * ENCODE and DECODE copy those bytes into or out of the frame after a bounds check. Strings travel
 * as a 2-byte length, the UTF-8 bytes and a zero byte.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CodecEngine {

	/**
	 * Returns true, so ENCODE and DECODE copy bytes in stream order and keep the big-endian layout
	 * that DataOutputStream produced.
	 */
	private static boolean isBigEndian() {
		return true;
	}

	/**
	 * Copies inBufSize bytes only when nOffset + inBufSize is strictly below nSize; otherwise
	 * nothing is written and nOffset comes back unchanged. Example: with nSize 10, nOffset 8 and 2
	 * bytes, the test 10 > 10 fails, so the bytes are dropped.
	 */
	protected static int ENCODE(byte[] outBuf, int nSize, int nOffset,
			byte[] inBuf, int inBufSize)
	{
		int offset = nOffset;
		if (outBuf != null && inBuf != null && nSize > nOffset + inBufSize) {
			if (isBigEndian()) {
				for (int i = 0; i < inBufSize; i++)
					outBuf[offset++] = inBuf[i];
			} else {
				for (int i = 0; i < inBufSize; i++)
					outBuf[offset++] = inBuf[inBufSize - i - 1];
			}
		}
		return offset;
	}

	/**
	 * Fills outBuf only when nOffset + inBufSize is at most nSize. Otherwise outBuf keeps its
	 * zeros and the offset does not move, so callers decode a zero value.
	 */
	protected static int DECODE(byte[] inBuf, int nSize, int nOffset,
			byte[] outBuf, int inBufSize)
	{
		int offset = nOffset;
		if (outBuf != null && inBuf != null && nSize >= nOffset + inBufSize) {
			if (isBigEndian()) {
				for (int i = 0; i < inBufSize; i++)
					outBuf[i] = inBuf[offset++];
			} else {
				for (int i = 0; i < inBufSize; i++)
					outBuf[inBufSize - i - 1] = inBuf[offset++];
			}
		}
		return offset;
	}

	/**
	 * Each primitive encoder serializes through DataOutputStream, which writes big-endian: 2 bytes
	 * for char and short, 4 for int and 8 for long.
	 */
	public static int encode(byte buf[], int nSize, int nOffset, char data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		try { 
			dataOut.writeChar(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] dataArray = out.toByteArray();
		int offset = ENCODE(buf, nSize, nOffset, dataArray, dataArray.length);
		return offset;
	}

	public static int encode(byte buf[], int nSize, int nOffset, short data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		try { 
			dataOut.writeShort(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] dataArray = out.toByteArray();
		int offset = ENCODE(buf, nSize, nOffset, dataArray, dataArray.length);
		return offset;
	}

	public static int encode(byte buf[], int nSize, int nOffset, int data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		try { 
			dataOut.writeInt(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] dataArray = out.toByteArray();
		int offset = ENCODE(buf, nSize, nOffset, dataArray, dataArray.length);
		return offset;
	}

	public static int encode(byte buf[], int nSize, int nOffset, long data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		try { 
			dataOut.writeLong(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] dataArray = out.toByteArray();
		int offset = ENCODE(buf, nSize, nOffset, dataArray, dataArray.length);
		return offset;
	}

	public static int encode(byte buf[], int nSize, int nOffset,
			UnsignedByte data) {
		short value = data.getValue();
		// byteValue keeps the low 8 bits; for example, 200 becomes the byte -56, whose bit pattern
		// on the wire is still 200.
		byte tempData = Short.valueOf(value).byteValue();
		byte[] dataArray = { tempData };
		int offset = ENCODE(buf, nSize, nOffset, dataArray, dataArray.length);
		return offset;
	}
	
	public static int encode(byte buf[], int nSize, int nOffset,
			UnsignedShort data) {
		int value = data.getValue();
		// Narrowing keeps the 16 bits unchanged: 40000 becomes -25536 as a short but writes the
		// same two bytes as unsigned 40000.
		short tempData = Integer.valueOf(value).shortValue();
		int nRet = encode(buf, nSize, nOffset, tempData);
		return nRet;
	}

	public static int encode(byte buf[], int nSize, int nOffset,
			UnsignedInt data) {
		long value = data.getValue();
		// The same holds for 32 bits: 4294967295 becomes int -1 and writes four 0xFF bytes.
		int tempData = Long.valueOf(value).intValue();
		int nRet = encode(buf, nSize, nOffset, tempData);
		return nRet;
	}

	public static int encode(byte buf[], int nSize, int nOffset, String data)
	{
		int offset = nOffset;
		if (data != null) {
			byte[] dataArray = null;
			try {
				dataArray = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// length prefix counts the UTF-8 bytes plus a trailing zero byte
			short len = (short) dataArray.length;
			len++;
			// Example: "hi" writes length 3, then 2 text bytes, then the zero byte, so the offset
			// advances by 5; a null string advances it by 0.
			offset = encode(buf, nSize, offset, len);
			offset = ENCODE(buf, nSize, offset, dataArray, len - 1);
			byte end[] = { 0 };
			offset = ENCODE(buf, nSize, offset, end, 1);
		}
		return offset;
	}

	/**
	 * The data argument only picks the overload; each decoder builds its result from the bytes it
	 * reads.
	 */
	public static UnsignedByte decode(byte buf[], int nSize, int nOffset[],
			UnsignedByte data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[1];
		offset = DECODE(buf, nSize, offset, outBuf, 1);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		UnsignedByte temp = new UnsignedByte((short) 0);
		try {
			temp.setValue((short)dataIn.readByte());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static char decode(byte buf[], int nSize, int nOffset[], char data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[2];
		offset = DECODE(buf, nSize, offset, outBuf, 2);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		try {
			data = dataIn.readChar();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static short decode(byte buf[], int nSize, int nOffset[], short data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[2];
		offset = DECODE(buf, nSize, offset, outBuf, 2);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		try {
			data = dataIn.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static UnsignedShort decode(byte buf[], int nSize, int nOffset[],
			UnsignedShort data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[2];
		offset = DECODE(buf, nSize, offset, outBuf, 2);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		UnsignedShort temp = new UnsignedShort(0);
		try {
			// readUnsignedShort yields 0 to 65535, so the bytes of 40000 come back as 40000, not
			// -25536.
			temp.setValue(dataIn.readUnsignedShort());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static int decode(byte buf[], int nSize, int nOffset[], int data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[4];
		offset = DECODE(buf, nSize, offset, outBuf, 4);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		try {
			data = dataIn.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static UnsignedInt decode(byte buf[], int nSize, int nOffset[],
			UnsignedInt data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[4];
		offset = DECODE(buf, nSize, offset, outBuf, 4);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		UnsignedInt temp = new UnsignedInt(0L);
		try {
			// Masking with 0xFFFFFFFFL turns the signed int into its unsigned value; for example,
			// -1 becomes 4294967295.
			temp.setValue(dataIn.readInt() & 0xFFFFFFFFL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static long decode(byte buf[], int nSize, int nOffset[], long data) {
		int offset = nOffset[0];
		byte[] outBuf = new byte[8];
		offset = DECODE(buf, nSize, offset, outBuf, 8);
		nOffset[0] = offset;
		ByteArrayInputStream in = new ByteArrayInputStream(outBuf);
		DataInputStream dataIn = new DataInputStream(in);
		try {
			data = dataIn.readLong();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String decode(byte buf[], int nSize, int nOffset[], String data)
	{
		short len = 0;
		len = decode(buf, nSize, nOffset, len);

		int offset = nOffset[0];
		// A zero length returns "" with only the 2 length bytes consumed.
		if (len == 0) {
			return "";
		}
		// A negative length, or a run past nSize or the end of buf, gives "" and leaves the cursor
		// just after the length field.
		if (buf == null || len < 0 || offset < 0 || offset + len > nSize
				|| offset + len > buf.length) {
			return "";
		}

		byte[] outBuf = null;
		// a trailing zero byte is skipped and not part of the string
		if (buf[offset + len - 1] == 0) {
			outBuf = new byte[len - 1];
			// Example: length 3 at offset 12 with buf[14] zero copies 2 bytes, moves the offset to
			// 14, then skips the zero to reach 15.
			offset = DECODE(buf, nSize, offset, outBuf, len - 1);
			offset += 1;
			nOffset[0] = offset;
		} else {
			outBuf = new byte[len];
			offset = DECODE(buf, nSize, offset, outBuf, len);
			nOffset[0] = offset;
		}
		try {
			data = new String(outBuf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}
}
