/*
 * Writes or reads a message at an offset within a sized byte buffer.
 */
package com.seldavo.tcpmsg;

public interface IMsgCodec {
	int Encode(byte[] buf, int bufSize, int offset);

	int Decode(byte[] buf, int bufSize, int offset);
	
}
