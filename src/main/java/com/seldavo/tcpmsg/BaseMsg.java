/*
 * Adds a message head to MsgBody; the no-argument constructor creates an empty head, and Encode
 * and Decode only delegate to MsgBody.
 */
package com.seldavo.tcpmsg;

public class BaseMsg extends MsgBody {
	public MsgHead mHead = null;
	
	public BaseMsg()
	{
		mHead = new MsgHead();
	}
	
	public BaseMsg(MsgHead head)
	{
		mHead = head;
	}	
	
	@Override
	public int Encode( byte buf[], int nBufSize, int nOffset ) 
	{
		return super.Encode(buf, nBufSize, nOffset);
	}
	
	@Override
	public int Decode( byte buf[], int nBufSize, int nOffset ) 
	{
		return super.Decode(buf, nBufSize, nOffset);
    }
}
