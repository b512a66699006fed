package com.seldavo.qiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavo.adapter.ChatterListAdapter;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.QBNotification;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MessageFragment extends Fragment
{
	private static MessageFragment sMsgFragment = null;
	
	private View mView = null;
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private ListView mLVChatter = null;
	private TextView mTVNoChatter = null;
	private ChatterListAdapter mChatterAdapter = null;
	private List<ChatterInfo> mChatterList = null;
	private HomeActivity mActivity = null;
	
	HashMap<Long, Integer> mMapUnread = null;
	
	private Logger mLogger = Logger.getLogger(MessageFragment.class);
	private SingleChatModule mChatModule = SingleChatModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	private static final int CHAT_ACTIVITY_REQCODE = 2000;
	
	
	public static MessageFragment getMe()
	{
		return sMsgFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.fragment_message, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mLogger.i("onActivityCreated...");
		init();
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		mActivity = (HomeActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		mLogger.i("onHiddenChanged..." + hidden);
		if(!hidden)
		{
			SharedPreferencesManager.getInstance().setInMessageFragment(true);
			QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE).cancleMsgNotification();
			if(null != mChatterAdapter)
			{
				mLogger.i("onStart mChatterAdapter...");
				mChatterAdapter.notifyDataSetChanged();
			}
			
			processReadState();
		}
		else
		{
			SharedPreferencesManager.getInstance().setInMessageFragment(false);
		}
		
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
	}
	
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		mLogger.i("onStart...");
		SharedPreferencesManager.getInstance().setInMessageFragment(true);
		QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE).cancleMsgNotification();
		if(null != mChatterAdapter)
		{
			mLogger.i("onStart mChatterAdapter...");
			mChatterAdapter.notifyDataSetChanged();
		}
		
		processReadState();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		mLogger.i("onStop...");
		SharedPreferencesManager.getInstance().setInMessageFragment(false);
	}
	
	protected void init()
	{
		mTVTitle = (TextView)mView.findViewById(R.id.idTitle);
		mIVBack = (ImageView)mView.findViewById(R.id.idBack);
		mLVChatter = (ListView)mView.findViewById(R.id.idLVChatter);
		mTVNoChatter = (TextView)mView.findViewById(R.id.idTVNoChatter);
		
		mTVTitle.setText(getResources().getString(R.string.tabMessageName));
		mIVBack.setVisibility(View.GONE);
		mTVNoChatter.setVisibility(View.GONE);
		mLVChatter.setVisibility(View.VISIBLE);
		mChatterList = new ArrayList<ChatterInfo>();
		mMapUnread = new HashMap<Long, Integer>();
		mChatterAdapter = new ChatterListAdapter(mActivity, mChatterList);
		mLVChatter.setAdapter(mChatterAdapter);
		
		mLVChatter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				if(!Utility.isFastClick())
				{
					onChatListItemClick(arg2);
				}
			}
		});
		
		mLVChatter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3)
            {
            	onChatterListItemLongClick(arg2);
                return true;
            }
        });
		
		initChatterList();
		sMsgFragment = this;
		EventBus.getDefault().register(this);
	}
	
	protected void initChatterList()
	{
		long uid = mUserModule.getSelfInfo().getUid().getValue();
		List<ChatterInfo> chatterList = mChatModule.getChatterList(uid);
		if(null != chatterList)
		{
			for(int i=0; i<chatterList.size(); i++)
			{
				ChatterInfo info = chatterList.get(i);
				mChatterList.add(info);
				mMapUnread.put(info.getUid().getValue(), info.getMsgCount());
			}
		}
		
		mChatterAdapter.notifyDataSetInvalidated();
		mChatterAdapter.notifyDataSetChanged();
	}
	
	public void updateChatterList(ChatterInfo info, boolean bSend, boolean bChatting)
	{
		if(null != info)
		{
			boolean bAdd = true;
			for(int i=0; i<mChatterList.size(); i++)
			{
				ChatterInfo temp = mChatterList.get(i);
				if(temp.getUid().getValue() == info.getUid().getValue())
				{				
					temp.setHeadImageAddr(info.getHeadImageAddr());				
					temp.setMsgTime(info.getMsgTime());				
					temp.setMsgTip(info.getMsgTip());				
					temp.setNickname(info.getNickname());
					temp.setMsgType(info.getMsgType());
					bAdd = false;
					
					int count = 0;
					
					if(!bSend && !bChatting)
					{
						count = (mMapUnread.get(info.getUid().getValue()).intValue() + 1);
						
						mMapUnread.put(info.getUid().getValue(), count);
					}
					
					mLogger.i("unread msg count:" + count);
					temp.setMsgCount(count);
					break;
				}
			}
			
			if(bAdd)
			{
				info.setMsgCount(bSend ? 0 : 1);
				mChatterList.add(info);
				mMapUnread.put(info.getUid().getValue(), bSend ? 0 : 1);
			}
			
			sortByTime(mChatterList);
			mChatterAdapter.notifyDataSetChanged();
			if(SharedPreferencesManager.getInstance().getInMessageFragment() && (info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT || info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE || info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO))
			{
				mChatModule.sendReadState(mUserModule.getSelfUid(), info.getUid().getValue(), 1);
			}
		}
	}
	
	protected void sortByTime(List<ChatterInfo> listInfo)
	{
		if(null != listInfo && listInfo.size() > 0)
		{
			// newest first
			Collections.sort(listInfo, new Comparator<ChatterInfo>()
			{
			    @Override
			    public int compare(ChatterInfo lhs, ChatterInfo rhs)
			    {
			        long lTime = lhs.getMsgTime();
			        long rTime = rhs.getMsgTime();
			        return Long.compare(rTime, lTime);
			    }
			});
		}
	}
	
	protected void upToTop(ChatterInfo info, int position)
	{
		if(null != info)
		{
			if(null != mChatterList && mChatterList.size() > 0)
			{
				ChatterInfo temp = mChatterList.get(0);
				mChatterList.set(0, info);
				mChatterList.set(position, temp);
				mChatterAdapter.notifyDataSetChanged();
			}
		}
	}
	
	protected void deleteChatter(int position)
	{
		if(null != mChatterList && mChatterList.size()-1 >= position)
		{
			mActivity.showLoadingDlg("删除中...");
			ChatterInfo info = mChatterList.get(position);
			long uid = info.getUid().getValue();
			mChatModule.deleteChatMsg(uid);
			mChatModule.deleteChatter(uid);
			mChatterList.remove(position);
			mChatterAdapter.notifyDataSetChanged();
			int unReadCount = mMapUnread.get(uid);
			if(unReadCount > 0)
			{
				mActivity.setUnreadMsgCount(-unReadCount);
			}
			mMapUnread.remove(uid);
			mActivity.hideLoadingDlg();
		}
	}
	
	protected void onChatListItemClick(int position)
	{
		ChatterInfo info = (ChatterInfo)mChatterAdapter.getItem(position);
		int unReadCount = mMapUnread.get(info.getUid().getValue());
		if(unReadCount > 0)
		{
			mActivity.setUnreadMsgCount(-unReadCount);
		}
	
		mMapUnread.put(info.getUid().getValue(), 0);
		mChatterList.get(position).setMsgCount(0);
		mChatterAdapter.notifyDataSetChanged();
		mChatModule.saveChatterInfo(info, false);
		
		Intent intent = new Intent(mActivity.getApplicationContext(), ChatActivity.class);
		intent.putExtra("dst_chatter_info", info);
		startActivityForResult(intent, CHAT_ACTIVITY_REQCODE);
	}
	
	protected void onChatterListItemLongClick(final int position)
	{
		final ChatterInfo info = (ChatterInfo)mChatterAdapter.getItem(position);
		if(null != info)
		{
			DialogUtil.mutiOperateDialog(mActivity, "", getResources().getString(R.string.chatterTop), 
					getResources().getString(R.string.chatterDelete), null, null, 
					new DialogUtil.MutiOperateDialogListenner()
			{	
				@Override
				public void operate4()
				{
				}
				
				@Override
				public void operate3()
				{
				}
				
				@Override
				public void operate2()
				{
					deleteChatter(position);
				}
				
				@Override
				public void operate1()
				{
					upToTop(info, position);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if((requestCode == CHAT_ACTIVITY_REQCODE) && (resultCode >= 0))
		{
			// the chat activity returns the chatter's uid as result code
			long uid = Long.valueOf(resultCode);
			for(ChatterInfo info : mChatterList)
			{
				if(info.getUid().getValue() == uid)
				{
					info.setMsgCount(0);
					mMapUnread.put(uid, 0);
					mChatModule.saveChatterInfo(info, false);
					mChatterAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	public void finish()
	{
		
	}
	
	protected void processReadState()
	{
		if((null != mChatterList && mChatterList.size() > 0) && 
				(null != mMapUnread && mMapUnread.size() > 0))
		{
			for(int i=0; i<mChatterList.size(); i++)
			{
				ChatterInfo info = mChatterList.get(i);
				int unReadCount = mMapUnread.get(info.getUid().getValue());
				if(unReadCount > 0 && (info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT || info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE || info.getMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO))
				{
					mChatModule.sendReadState(mUserModule.getSelfUid(), info.getUid().getValue(), 1);
				}
			}
		}
	}
	
	public void onEventMainThread(ReceiveChatMsgRsp rsp)
	{
		mLogger.i("receive chat msg...");
		ChatterInfo info = null;
		if(null != rsp)
		{
			info = new ChatterInfo();
			info.setHeadImageAddr(rsp.getSrcHeadImage());
			info.setMsgTime(rsp.getCurTime());
			if(rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE || rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
			{
				ChatMsgMeta meta = ChatMsgMeta.fromJson(rsp.getMsgContent());
				if(null != meta)
				{
					info.setMsgTip(meta.getFiledesc());
				}
				else
					info.setMsgTip("");
			}
			else
			{
				info.setMsgTip(rsp.getMsgContent());
			}
			
			info.setNickname(rsp.getSrcNickname());
			info.setUid(new UnsignedInt(rsp.mHead.mSrcId.getValue()));
			info.setLoginuid(new UnsignedInt(rsp.mHead.mDstId.getValue()));
			updateChatterList(info, false, (rsp.mHead.mSrcId.getValue() == SharedPreferencesManager.getInstance().getChattingWithWhom()));
		}
	}
	
	public void onEventMainThread(ChatterInfo info)
	{
		mLogger.i("receive send chat msg...");
		mChatModule.saveChatterInfo(info, false);
		updateChatterList(info, true, true);
	}
}
