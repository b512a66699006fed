/*
 * Common base for the app's modules: it holds the context given to init and sends outgoing
 * messages through NetManager. Each message except position updates is registered with MsgFilter
 * so it can later be cancelled or timed out. The tag of the latest tracked request is kept in
 * mCurMsgTag, which the cancel and time-out helpers hand to MsgFilter.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.net.NetManager;
import com.seldavo.tcpmsg.MsgFilter;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;

public class BaseModule {
	protected Context mCtx;
	private Logger mLogger = Logger.getLogger(BaseModule.class);
	private MsgTag mCurMsgTag = null;
	
	private void setContext(Context context){
		// init must get a non-null context; a null one fails fast with a RuntimeException.
		if (context == null) {
			throw new RuntimeException("context is null");
		}
		mCtx = context;
	}
	
	public void init(Context context){
		setContext(context);
	}
	
	public void uninit(){
		
	}
	
	public void onMsgTimeOut(MsgTag tag) {
		
	}
	
	public MsgTag getCurMsgTag(){
		return mCurMsgTag;
	}
	
	// 取消当前的网络请求
	protected void setCurMsgToCancelTag() {
		MsgFilter.getInstance().setCancelMsg(mCurMsgTag);
	}
	
	protected void setCurMsgToTimeOutTag() {
		MsgFilter.getInstance().setTimeOutMsg(mCurMsgTag);
	}
	
	/**
	 * Returns NetManager's result for the send. A position update skips tracking and leaves
	 * mCurMsgTag as it was, so the cancel and time-out helpers still target the last tracked
	 * request.
	 */
	protected int sendReq(String serverName, OutMsg msg, BaseModule module){
		// pos msgs are not tracked by the msg filter
		if (msg.mHead.mMsgId.getValue() != MsgId.BUSER_UPDATEPOS_REQ_ID.getValue()) {
			mCurMsgTag = null;
			long seq = msg.mHead.mSeq.getValue();
			long suid = msg.mHead.mSrcId.getValue();
			long duid = msg.mHead.mDstId.getValue();
			long curTime = Utility.getCurrentTS();
			// chat msg uses its own time stamp
			if (msg.mHead.mMsgId.getValue() == MsgId.MESSAGE_SENDCHATMSG_REQ_ID.getValue()) {
				SendChatMsgReq req = (SendChatMsgReq) msg;
				curTime = req.getCurTime();
			}
			mCurMsgTag = new MsgTag(seq, suid, duid, curTime, msg.mHead.mMsgId);
			mLogger.i("out seq: " + seq + ", uid: " + suid);
			MsgFilter.getInstance().addNormalMsg(seq, suid, duid, curTime, msg.mHead.mMsgId, module);
		}
		return NetManager.getInstance().sendReq(serverName, msg);
	}
	
	protected int close(String serverName) {
		mLogger.i("close server name : " + serverName);
		return NetManager.getInstance().close(serverName);
	}
	
	protected boolean getNetState(){
		return NetManager.getInstance().getNetState();
	}
	
}
