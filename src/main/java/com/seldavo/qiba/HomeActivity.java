/*
 * onCreate registers with the application and EventBus, wires the tab bar, and sets the unread
 * badge from the stored chatters. It then shows the tab the launching intent asks for and starts
 * the heartbeat. onDestroy undoes the EventBus registration and the heartbeat. Tab fragments are
 * found by the tag home_tab_ plus their index rather than held in fields. EventBus handlers run on
 * the main thread and update the counters, the badges and, once it exists, the self fragment. The
 * set...Show methods called with false clear a counter and recompute the self tip.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.InteractionInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.SystemModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.FollowNotify;
import com.seldavo.tcpmsg.InteractionNotify;
import com.seldavo.tcpmsg.KickOutNotify;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.SystemTipNotify;
import com.seldavo.util.ApkUpdate;
import com.seldavo.util.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen after login: six tabs (near, message, topic, tribe, radio, self) whose fragments are
 * added to one container on first use and then shown and hidden. It keeps the unread chat message
 * badge and the tips of new topic interactions, fans and visitors that the self tab shows. A
 * notification opens it on the message or self tab through the notify_type extra. Tapping the
 * shown topic or radio tab again opens that tab's own screen: topics with the new followed topics
 * tip, radios.
 */
public class HomeActivity extends BaseFragmentActivity
{
	public static final String NOTIFY_TYPE = "notify_type";
	public static final String NOTIFY_MSG_FRAGMENT = "notify_msg_fragment";
	public static final String NOTIFY_SELF_FRAGMENT = "notify_self_fragment";
	
	private static final int TAB_NEAR = 0;
	private static final int TAB_MESSAGE = 1;
	private static final int TAB_TOPIC = 2;
	private static final int TAB_TRIBE = 3;
	private static final int TAB_RADIO = 4;
	private static final int TAB_SELF = 5;
	/**
	 * Indexed by the TAB_* constants; TAB_NAMES uses the same order.
	 */
	private static final int[] TAB_LAYOUTS = { R.id.idTabNearLayout, R.id.idTabMessageLayout, R.id.idTabTopicLayout,
			R.id.idTabTribeLayout, R.id.idTabRadioLayout, R.id.idTabSelfLayout };
	private static final int[] TAB_NAMES = { R.id.idTabNearName, R.id.idTabMessageName, R.id.idTabTopicName,
			R.id.idTabTribeName, R.id.idTabRadioName, R.id.idTabSelfName };
	private static final String TAB_TAG = "home_tab_";
	
	/**
	 * -1 until the first showTab, so the first click on any tab switches to it.
	 */
	private int mCurTab = -1;
	private TextView mTVChatMsgCount = null;
	private TextView mTVTopicTip = null;
	private TextView mTVSelfTip = null;
	
	/** 未读聊天消息数 */
	private int mUnreadMsgCount = 0;
	/** 有新的话题互动 */
	private boolean mInteraction = false;
	/** 新的话题互动，话题互动提醒界面显示 */
	private ArrayList<InteractionInfo> mInteractionList = new ArrayList<InteractionInfo>();
	/** 新增粉丝数 */
	private long mFansAdd = 0;
	/** 新增看过我的人数 */
	private long mLookMe = 0;
	/** 关注的人有新话题 */
	private boolean mHasDevTopic = false;
	
	private Logger mLogger = Logger.getLogger(HomeActivity.class);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_home);
		init();
		// Registered after init, so the handlers find the badge views already set.
		EventBus.getDefault().register(this);
		showTab(getNotifyTab(getIntent(), TAB_NEAR));
		// The heartbeat (wifi, bottle and bluetooth reports) runs while the logged-in screen is up.
		SystemModule.getInstance().startHeartBeatTimer();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		// -1 as the default, so an intent without notify_type leaves the current tab.
		int tab = getNotifyTab(intent, -1);
		if (tab >= 0)
		{
			showTab(tab);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SystemModule.getInstance().stopHeartBeatTimer();
	}
	
	@Override
	public void finishSelf()
	{
		// Removed from the application's list before the base class finishes it.
		QiBaApplication.getApplication().removeActivity(this);
		super.finishSelf();
	}
	
	protected void init()
	{
		mTVChatMsgCount = (TextView) findViewById(R.id.idTVChatMsgCount);
		mTVTopicTip = (TextView) findViewById(R.id.idTVTopicTip);
		mTVSelfTip = (TextView) findViewById(R.id.idTVSelfTip);
		for (int i = 0; i < TAB_LAYOUTS.length; i++)
		{
			// A final copy of the loop index for the click listener.
			final int tab = i;
			findViewById(TAB_LAYOUTS[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickTab(tab);
				}
			});
		}
		
		// The badge starts from the unread counts kept with the chatters.
		List<ChatterInfo> chatters = SingleChatModule.getInstance().getChatterList(
				UserModule.getInstance().getSelfInfo().getUid().getValue());
		// setUnreadMsgCount adds a delta to a count that starts at 0, so passing the sum sets the
		// badge to it.
		int unread = 0;
		if (chatters != null)
		{
			for (ChatterInfo info : chatters)
			{
				unread += info.getMsgCount();
			}
		}
		setUnreadMsgCount(unread);
	}
	
	/**
	 * The tab a notification asks for, or def without one.
	 */
	protected int getNotifyTab(Intent intent, int def)
	{
		String type = intent.getStringExtra(NOTIFY_TYPE);
		if (NOTIFY_MSG_FRAGMENT.equals(type))
		{
			return TAB_MESSAGE;
		}
		else if (NOTIFY_SELF_FRAGMENT.equals(type))
		{
			return TAB_SELF;
		}
		return def;
	}
	
	protected void onClickTab(int tab)
	{
		// A click on another tab only switches to it; only a second click on the shown tab opens a
		// screen.
		if (tab != mCurTab)
		{
			showTab(tab);
			return;
		}
		
		Intent intent = null;
		if (tab == TAB_TOPIC)
		{
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra(TopicActivity.HAS_DEV_TOPIC, mHasDevTopic);
			// The flag goes to TopicActivity once and is then cleared together with the topic tip.
			mHasDevTopic = false;
			mTVTopicTip.setVisibility(View.GONE);
		}
		else if (tab == TAB_RADIO)
		{
			intent = new Intent(this, RadioActivity.class);
		}
		
		if (intent != null)
		{
			startActivity(intent);
		}
	}
	
	protected Fragment getTabFragment(int tab)
	{
		// Looking up by tag finds a fragment that the FragmentManager restored, so it is reused
		// rather than added twice.
		return getSupportFragmentManager().findFragmentByTag(TAB_TAG + tab);
	}
	
	protected Fragment newTabFragment(int tab)
	{
		switch (tab)
		{
		case TAB_MESSAGE:
			return new MessageFragment();
		case TAB_TOPIC:
			return new TopicFragment();
		case TAB_TRIBE:
			return new TribeFragment();
		case TAB_RADIO:
			return new RadioFragment();
		case TAB_SELF:
			return new SelfFragment();
		default:
			// Also covers TAB_NEAR.
			return new NearAndBusFragment();
		}
	}
	
	/**
	 * Shows the tab's fragment, adding it on first use, and hides every other one.
	 */
	protected void showTab(int tab)
	{
		mLogger.i("show tab " + tab);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_LAYOUTS.length; i++)
		{
			Fragment fragment = getTabFragment(i);
			if (i == tab)
			{
				if (fragment == null)
				{
					ft.add(R.id.idContentLayout, newTabFragment(i), TAB_TAG + i);
				}
				else
				{
					ft.show(fragment);
				}
			}
			else if (fragment != null && !fragment.isHidden())
			{
				// Only a fragment that is still shown is hidden.
				ft.hide(fragment);
			}
			
			// Every tab name is recolored, so only the shown tab carries the "on" color.
			int color = (i == tab) ? R.color.homeTabTextOn : R.color.homeTabTextOff;
			((TextView) findViewById(TAB_NAMES[i])).setTextColor(getResources().getColor(color));
		}
		// Done at once, so the next switch finds the fragment; allowed after the state is saved,
		// as a notification may switch a stopped screen.
		ft.commitNowAllowingStateLoss();
		mCurTab = tab;
	}
	
	/**
	 * Runs the version check; its end is posted as EVENT_FINISH_CHECKUPDATE.
	 */
	public void checkUpdate()
	{
		ApkUpdate.getInstance().checkUpdate(this, new ApkUpdate.OnApkUpdateCallBack()
		{
			@Override
			public void onFinish()
			{
				EventBus.getDefault().post(EBEvent.EVENT_FINISH_CHECKUPDATE);
			}
		});
	}
	
	/**
	 * Adds delta (negative when messages are read) to the unread badge.
	 */
	public void setUnreadMsgCount(int delta)
	{
		// Kept from going below 0, e.g. a count of 2 with a delta of -5 gives 0 and hides the
		// badge.
		mUnreadMsgCount = Math.max(0, mUnreadMsgCount + delta);
		mTVChatMsgCount.setText(String.valueOf(mUnreadMsgCount));
		mTVChatMsgCount.setVisibility(mUnreadMsgCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	public boolean isInteraction()
	{
		return mInteraction;
	}
	
	public long isLookMe()
	{
		return mLookMe;
	}
	
	public long isFansAdd()
	{
		return mFansAdd;
	}
	
	public ArrayList<InteractionInfo> getInteractionList()
	{
		// Returns the live list; setInteractionShow(false) replaces it with a new one, and a
		// caller holding the old list keeps the old items.
		return mInteractionList;
	}
	
	/**
	 * Hiding the tip starts a new list, as the shown interactions went to the reminder screen.
	 */
	public void setInteractionShow(boolean bShow)
	{
		mInteraction = bShow;
		if (!bShow)
		{
			mInteractionList = new ArrayList<InteractionInfo>();
		}
		updateSelfTip();
	}
	
	public void setFansAddShow(boolean bShow)
	{
		if (!bShow)
		{
			mFansAdd = 0;
		}
		updateSelfTip();
	}
	
	public void setLookMe(boolean bShow)
	{
		if (!bShow)
		{
			mLookMe = 0;
		}
		updateSelfTip();
	}
	
	protected void updateSelfTip()
	{
		// The tip stays shown while any one of the three is pending.
		boolean show = mInteraction || mFansAdd > 0 || mLookMe > 0;
		mTVSelfTip.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/********************************************订阅响应调用********************************************/
	public void onEventMainThread(KickOutNotify notify)
	{
		mLogger.i("kicked out: " + notify.getReason());
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra(LoginActivity.KICKOUT, true);
		intent.putExtra(LoginActivity.REASON, notify.getReason());
		startActivity(intent);
		// The login screen is started before this screen finishes.
		finishSelf();
	}
	
	public void onEventMainThread(ReceiveChatMsgRsp rsp)
	{
		// Messages from the chatter whose chat is open are read there and not counted.
		if (rsp.mHead.mSrcId.getValue() != SharedPreferencesManager.getInstance().getChattingWithWhom())
		{
			setUnreadMsgCount(1);
		}
	}
	
	public void onEventMainThread(InteractionNotify notify)
	{
		mInteractionList.add(notify.getInfo());
		mInteraction = true;
		updateSelfTip();
		// The self fragment exists only after the self tab has been shown once; before that, only
		// the counters change.
		SelfFragment self = (SelfFragment) getTabFragment(TAB_SELF);
		if (self != null)
		{
			self.setInteractionShow(true);
		}
	}
	
	public void onEventMainThread(FollowNotify notify)
	{
		if (notify.getType().getValue() == FollowNotify.TYPE_ADD)
		{
			++mFansAdd;
		}
		else if (notify.getType().getValue() == FollowNotify.TYPE_DELETE && mFansAdd > 0)
		{
			// A removal counts down only while the count is positive, so 0 stays 0.
			--mFansAdd;
		}
		updateSelfTip();
		SelfFragment self = (SelfFragment) getTabFragment(TAB_SELF);
		if (self != null)
		{
			self.setFansAddShow(mFansAdd);
		}
	}
	
	public void onEventMainThread(SystemTipNotify notify)
	{
		if (notify.getType().getValue() == SystemTipNotify.TYPE_LOOKME)
		{
			++mLookMe;
			updateSelfTip();
			SelfFragment self = (SelfFragment) getTabFragment(TAB_SELF);
			if (self != null)
			{
				self.setLookMeShow(mLookMe);
			}
		}
		else if (notify.getType().getValue() == SystemTipNotify.TYPE_DEV)
		{
			// Cleared in onClickTab when the topic screen is opened.
			mHasDevTopic = true;
			mTVTopicTip.setVisibility(View.VISIBLE);
		}
	}
}
