/*
 * Polls MsgFilter for timed-out messages every 10 seconds on a Handler, starting with init and
 * stopping with uninit.
 */
package com.seldavo.qiba.module;

import android.content.Context;
import android.os.Handler;

import com.seldavo.tcpmsg.MsgFilter;
import com.seldavo.util.Logger;

public class MsgTimeOutModule extends BaseModule {
	private static MsgTimeOutModule sIns = null;
	private Logger mLogger = Logger.getLogger(MsgTimeOutModule.class);
	
	/**
	 * Created on the thread that first calls startMsgTimer, so that thread needs a Looper; null
	 * while stopped.
	 */
	private Handler mTimerHandler;
	
	private MsgTimeOutModule(){
		mLogger.i("construct MsgTimeOutModule...");
		mTimerHandler = null;
	}
	
	public static MsgTimeOutModule getInstance(){
		synchronized(MsgTimeOutModule.class){
			if (sIns == null){
				sIns = new MsgTimeOutModule();
			}
			
			return sIns;
		}
	}
	
	@Override
	public void init(Context ctx){
		super.init(ctx);
		mLogger.i("MsgTimeOutModule init...");
		
		startMsgTimer();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("MsgTimeOutModule uninit...");
		
		stopMsgTimer();
	}
	
	protected void startMsgTimer(){
		if (mTimerHandler == null){
			mLogger.i("start msg timer...");
			mTimerHandler = new Handler();
		}
		
		// Each call schedules one run after 10000 ms, and the runnable calls this method again,
		// which keeps the polling going.
		mTimerHandler.postDelayed(mTimerRunnable, 10000);
	}
	
	protected void stopMsgTimer(){
		if (mTimerHandler != null){
			// Removing pending callbacks ends the chain, because the next run is the only thing
			// that reschedules.
			mTimerHandler.removeCallbacks(mTimerRunnable);
			mTimerHandler = null;
		}
	}
	
	protected void checkTimeOutMsg(){
		MsgFilter.getInstance().checkTimeOutMsg();
	}
	
	public void clearFilterMsg(){
		MsgFilter.getInstance().clearMsgTag();
	}
	
	private Runnable mTimerRunnable = new Runnable() {
		
		@Override
		public void run() {
			checkTimeOutMsg();
			startMsgTimer();
		}
	};
}
