/*
 * Empty codec: both methods read and write nothing and return offset 0.
 */
package com.seldavo.tcpmsg;

public class MsgBody implements IMsgCodec
{
	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) 
	{
		return 0;
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) 
	{
		return 0;
	}
}
