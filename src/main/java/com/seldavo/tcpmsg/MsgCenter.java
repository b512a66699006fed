/*
 * Runs the receive loop on its own thread. StartMsgLoop creates the native receiver, handler and
 * thread on first use and starts the thread. run polls MsgNative every 30 ms and hands each
 * non-empty buffer to MsgHandler. StopMsgLoop clears the flag so the loop exits after its current
 * pass.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import android.os.Looper;

import com.seldavo.net.MsgNative;
import com.seldavo.net.ReceiveBuffer;
import com.seldavo.util.Logger;

public class MsgCenter implements Runnable 
{
	private MsgNative mMsgNative = null;
	private MsgHandler mMsgHandler = null;

	private Thread mMsgThread = null;
	
	private boolean mMsgThreadRunning = false;

	private Logger mLogger = Logger.getLogger(MsgCenter.class);

	public void StartMsgLoop()
	{
		mLogger.i("start msg loop");
		if(mMsgNative == null)
		{
			mMsgNative = new MsgNative();
		}

		if(mMsgHandler == null)
		{
			mMsgHandler = new MsgHandler();
		}

		if(mMsgThread == null)
		{
			mMsgThread = new Thread(this, "MsgThread");
		}

		mMsgThreadRunning = true;

		mMsgThread.start();		
	}

	public void StopMsgLoop()
	{
		mMsgThreadRunning = false;
		mLogger.i("stop msg loop");
	}

	@Override
	public void run() 
	{
		// Gives this thread an Android Looper, so code called from it can create Handlers.
		Looper.prepare();
		
		while(mMsgThreadRunning)
		{
			try
			{
				Thread.sleep(30);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
			
			ReceiveBuffer rb = mMsgNative.Receive(BoundValues.MAX_MSG_BUFFER_SIZE);

			if(rb != null && rb.getBufLen() > 0)
			{
				if(mMsgHandler != null)
				{
					mMsgHandler.processMsg(rb);
				}
			}
		}
	}	
}
