/*
 * Dispatches one received buffer. It reads the header through a plain InMsg and maps the message
 * id to a class name, dropping unknown ids and those MsgFilter rejects. It then creates that class
 * by reflection and calls its doNotify with the raw bytes.
 */
package com.seldavo.tcpmsg;

import com.seldavo.net.ReceiveBuffer;

public class MsgHandler
{			
	public void processMsg(ReceiveBuffer buf)
	{
		if(buf != null && buf.getBufLen() > 0)
		{
			if(buf != null && buf.getData() != null)
			{
				decodeMsg(buf);
			}		
		}

	}
	
	//解析消息，交给各模块处理
	protected void decodeMsg(ReceiveBuffer buf)
	{		
		InMsg inMsg = new InMsg(buf.getData(), buf.getBufLen());
		String className = MsgId.getMsgClassName(inMsg.getMsgId());
		
		if(className != null)
		{
			//判断消息是否拦截、过滤
			boolean bInvalid = MsgFilter.getInstance().isInvalidMsg(
					inMsg.mHead.mSeq.getValue(), 
					inMsg.mHead.mSrcId.getValue(), 
					inMsg.mHead.mDstId.getValue(), 
					inMsg.mHead.mMsgId);

			if(!bInvalid)
			{
				InMsg msg = null;

				try 
				{
					// Needs a public no-argument constructor in the target class; on any
					// reflection failure the trace is printed and the message is dropped.
					msg = (InMsg)Class.forName(className).newInstance();
					msg.setBuf(buf.getData());
					msg.setBufSize(buf.getBufLen());
				} 
				catch (InstantiationException e) 
				{
					e.printStackTrace();
				}  catch (IllegalAccessException e) {

					e.printStackTrace();
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if(msg != null)
				{
					msg.doNotify(buf.getData(), buf.getBufLen());
				}
			}
		}
	}
}
