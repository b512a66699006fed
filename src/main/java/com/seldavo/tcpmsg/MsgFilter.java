/*
 * Tracks outstanding requests so that replies arriving after a timeout or cancel are dropped. Each
 * request is keyed by a MsgTag built from sequence, source, destination, send time and message id.
 * Two maps hold that key: one records its state and one records the module to tell on timeout.
 * isInvalidMsg checks each incoming message and consumes its tag, while checkTimeOutMsg expires
 * old tags and tells their modules.
 */
package com.seldavo.tcpmsg;

import com.seldavo.qiba.module.BaseModule;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MsgFilter
{
	/**
	 * Age limit in the units of Utility.getCurrentTS(); a tag stamped 100 times out once the clock
	 * reads 110.
	 */
	private static final long MSG_TIMEOUT_DURATION = 10;
	private static MsgFilter sIns = null;

	private Logger mLogger = Logger.getLogger(MsgFilter.class);
	
	//消息状态
	public enum EnmMsgState
	{
		ENM_NORMAL,
		ENM_TIMEOUT,
		ENM_CANCEL 
	}
	
	/**
	 * Each map is guarded by its own monitor. checkTimeOutMsg holds mMapMsgModule's monitor while
	 * setTimeOutMsg takes mMapMsgState's, so nesting them the other way round elsewhere could
	 * deadlock.
	 */
	private HashMap<MsgTag, EnmMsgState> mMapMsgState = null;
	private HashMap<MsgTag, BaseModule> mMapMsgModule = null;
	
	private MsgFilter()
	{
		mMapMsgState = new HashMap<MsgTag, EnmMsgState>();
		mMapMsgModule = new HashMap<MsgTag, BaseModule>();
	}
	
	/** 返回实例 */
	public static MsgFilter getInstance()
	{
		if(sIns == null)
		{
			sIns = new MsgFilter();
		}

		return sIns;
	}
	
	/**
	 * 添加消息标记
	 */
	protected void addMsgTag(MsgTag msgTag, EnmMsgState state)
	{
		if(msgTag != null)
		{
			synchronized(mMapMsgState)
			{
				mMapMsgState.put(msgTag, state);
			}
		}
	}

	/** 删除消息标记 */	
	protected void removeMsgTag(MsgTag msgTag)
	{
		if(msgTag != null)
		{
			mMapMsgState.remove(msgTag);
			mLogger.i("remove msg tag...");
		}
	}
	
	/*** 添加未超时消息 mapState中 */
	public void addNormalMsg(long seq, long srcid, long dstid, long ts, UnsignedShort msgid, BaseModule module)
	{
		// Only tags added here get a module entry and so can time out; tags added through
		// addMsgTag alone only filter.
		MsgTag msgTag = new MsgTag(seq, srcid, dstid, ts, msgid);
		//加入tag、module
		synchronized(mMapMsgModule)
		{
			mMapMsgModule.put(msgTag, module);
		}
		
		addMsgTag(msgTag, EnmMsgState.ENM_NORMAL);
		mLogger.i("add normal msg tag...");
	}
	
	
	/** 设置超时消息 */
	public void setTimeOutMsg(MsgTag msgtag)
	{
		if(msgtag != null)
		{
			synchronized(mMapMsgState)
			{
				mMapMsgState.put(msgtag, EnmMsgState.ENM_TIMEOUT);
			}
			
			mLogger.i("set timeout msg tag (seq: " + msgtag.getSeq().getValue() + ", uid:" + msgtag.getSrcid().getValue() + ")");	
		}
	}

	/**设置取消消息 */
	public void setCancelMsg(MsgTag msgtag)
	{
		if(msgtag != null)
		{
			synchronized(mMapMsgState)
			{
				mMapMsgState.put(msgtag, EnmMsgState.ENM_CANCEL);
			}
			mLogger.i("set cancel msg tag...");				
		}
	}

	/** 清理所有 */
	public void clearMsgTag()
	{
		synchronized(mMapMsgState)
		{
			mMapMsgState.clear();
			mLogger.i("clear msg tag...");
		}
		
		synchronized(mMapMsgModule)
		{
			mMapMsgModule.clear();
			mLogger.i("clear msg module tag...");
		}
	}
	
	/**
	 * Returns true when the reply's tag was marked cancelled or timed out. Either way the tag is
	 * removed from both maps, so a second reply with the same key is let through, and a normal
	 * reply also ends the timeout check for its request.
	 */
	public boolean isInvalidMsg(long seq, long srcid, long dstid, UnsignedShort msgid)
	{
		//序列号为0的消息不过滤
		if(seq == 0)
		{
			return false;
		}

		//非0，查找状态表
		MsgTag msgTag = new MsgTag(seq, srcid, dstid, 0, msgid);

		boolean bRet = false;

		mLogger.i("in seq: " + seq + ", srcid: " + srcid + ", dstid: " + dstid);
		
		synchronized(mMapMsgState)
		{
			EnmMsgState enm = mMapMsgState.get(msgTag);
			
			if(enm == EnmMsgState.ENM_CANCEL || enm == EnmMsgState.ENM_TIMEOUT)
			{
				bRet = true;

				mLogger.i("filter msg (seq: " + seq + ", uid:" + srcid + ", dstid: " + dstid + ")");	
			}

			mMapMsgState.remove(msgTag);
		}
		
		synchronized(mMapMsgModule)
		{
			if(mMapMsgModule != null && !mMapMsgModule.isEmpty())
			{
				mMapMsgModule.remove(msgTag);
			}
		}
		
		return bRet;
	}
	
	/** 检查超时消息，通知对应模块并移除 */
	public void checkTimeOutMsg()
	{
		//清理非正常状态的标记
		// Those of the previous check go first, so a tag marked timed out below still filters its
		// late reply until the next check.
		clearUselessMsg();

		synchronized(mMapMsgModule)
		{			
			if(mMapMsgModule != null && !mMapMsgModule.isEmpty())
			{
				Iterator<Map.Entry<MsgTag, BaseModule>> iter = mMapMsgModule.entrySet().iterator();
				
				Map.Entry<MsgTag, BaseModule> entry;
				
				MsgTag tag;
				BaseModule module;
				
				while(iter.hasNext())
				{
					entry = (Map.Entry<MsgTag, BaseModule>) iter.next();
					tag = (MsgTag)entry.getKey();
					module = (BaseModule)entry.getValue();
					
					// The comparison is inclusive: exactly MSG_TIMEOUT_DURATION after the stamp
					// already counts as expired.
					if(tag.getTime() + MSG_TIMEOUT_DURATION <= Utility.getCurrentTS())
					{
						//标记为超时
						setTimeOutMsg(tag);
						
						//对应模块 通知超时
						module.onMsgTimeOut(tag);
						
						//删除此项
						iter.remove();
					}
				}
			}			
		}	
	}
	
	/**
	 * Drops every tag that is not ENM_NORMAL: cancelled ones and those that checkTimeOutMsg marked
	 * timed out at its previous run.
	 */
	protected void clearUselessMsg()
	{
		synchronized(mMapMsgState)
		{			
			if(mMapMsgState != null && !mMapMsgState.isEmpty())
			{
				Iterator<Map.Entry<MsgTag, EnmMsgState>> iter = mMapMsgState.entrySet().iterator();
				
				Map.Entry<MsgTag, EnmMsgState> entry;
				
				EnmMsgState state;
				
				while(iter.hasNext())
				{
					entry = (Map.Entry<MsgTag, EnmMsgState>) iter.next();
					state = entry.getValue();
					if(state != EnmMsgState.ENM_NORMAL)
					{
						iter.remove();
					}
				}
			}			
		}		
	}
}
