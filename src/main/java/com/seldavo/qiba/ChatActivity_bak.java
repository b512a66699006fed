/*
 * Runs a one-to-one chat screen with the chatter passed in the intent. It pages stored history
 * into a list shared with ChatMsgAdapter and sends typed text through SingleChatModule. It then
 * moves each message's state as EventBus events arrive on the main thread: 1 sending, 2 sent, 3
 * not sent, 4 read. A small state machine in mShowingWhat tracks whether the emotion panel, the
 * more panel, the soft keyboard or nothing is open. Touch dispatch, the send button and the back
 * key all drive that state. onCreate registers with EventBus and marks the chatter as current in
 * SharedPreferencesManager; onDestroy undoes both.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.ChatMsgAdapter;
import com.seldavo.adapter.EmotionGridAdapter;
import com.seldavo.adapter.TopicPagerAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatterHeadInfo;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.EmotionInfo;
import com.seldavo.config.EmotionManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.ChatMsgTimeOutEventPkg;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.ReceiveReadStateRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.tcpmsg.SendChatMsgRsp;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.OnClickChatHeadListener;
import com.seldavo.util.OnLongClickChatMsgListener;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.ResizeLayout;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity_bak extends BaseActivity
{
	/**
	 * Which bottom area is open; showMore, showEmotion, hideMoreAndEmotion and isShouldHide move
	 * between these values, and onBackPressed reads them.
	 */
	public enum EnmShowing {
		ENM_SHOWING_EMOTION, ENM_SHOWING_MORE, ENM_SHOWING_INPUT, ENM_SHOWING_NOTHING
	}

	/**
	 * Intent extra key under which callers must put a ChatterInfo; init reads its nickname and uid
	 * with no null check, so the extra is required.
	 */
	public static final String CHATTER_INFO = "dst_chatter_info";

	/**
	 * Page size for history loads, and the threshold for stopping them: once a load reports fewer
	 * than this, no more loads are attempted.
	 */
	private static final int MSGCOUNT_PERPAGE = 10;
	/**
	 * Handler message id, taken from Utility.getMsgId so it is distinct from other ids that
	 * utility hands out.
	 */
	private static final int MSG_GETHISTORYMSG = Utility.getMsgId();

	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private PullToRefreshListView mLVChatMsg = null;
	private ResizeLayout mRLChat = null;
	private View mFooterView = null;
	private ChatMsgAdapter mChatMsgAdapter = null;
	private Button mBtnSend = null;
	private EditText mETMsg = null;
	/**
	 * Backing list handed to ChatMsgAdapter; every change here is followed by notifyDataSetChanged
	 * so the list view stays in step.
	 */
	private List<ChatMsgEntity> mMsgList = null;
	private ChatterInfo mDstChatterInfo = null;
	private ImageView mIVEmotion = null;
	private ImageView mIVMore = null;
	private ImageView mIVPhoto = null;
	private ImageView mIVCamera = null;
	private RelativeLayout mRLMore = null;
	private ResizeLayout mRLEditBar = null;
	private ViewPager mVPEmotion = null;
	private ArrayList<EmotionInfo> mEmotionList = null;
	private List<View> mEmotionViews = null;

	private GridView mGVEmotion = null;
	private EmotionGridAdapter mEmotionGridAdapter = null;
	private ImageView mIVDeleteEmotion = null;
	private ImageView mIVPersonInfo = null;

	/**
	 * Paging cursor passed to SingleChatModule.getHistoryChatMsgList and overwritten with what the
	 * module writes back.
	 */
	private long mMsgPos = 0;
	/**
	 * Count written back by the last history load; it starts at the page size so the first load
	 * always queries.
	 */
	private int mMsgPageCount = MSGCOUNT_PERPAGE;

	/**
	 * Shared with the adapter: fromHead is set once to the user's own head image, and toHead is
	 * refreshed from every non-self message added.
	 */
	private ChatterHeadInfo mHeadInfo = null;

	private EnmShowing mShowingWhat = EnmShowing.ENM_SHOWING_NOTHING;
	/**
	 * Extra height in dp added to the edit bar when a panel opens; converted with Utility.dp2Pix.
	 */
	private int mShowHeight = 200;
	/**
	 * Collapsed edit bar height in dp; hideMoreAndEmotion sets the height to this absolute value
	 * rather than subtracting.
	 */
	private int mHideHeight = 46;

	private Logger mLogger = Logger.getLogger(ChatActivity_bak.class);
	private SingleChatModule mChatModule = SingleChatModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();

	/**
	 * Maps a tapped grid position to the EmotionInfo at that position in the grid adapter.
	 */
	private AdapterView.OnItemClickListener mEmotionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			onClickEmotion((EmotionInfo) mEmotionGridAdapter.getItem(arg2));		
		}
	};

	private OnClickChatHeadListener mClickHeadListener = new OnClickChatHeadListener() {
		@Override
		public void onClickHead() {
			onClickPersonInfo();
		}
	};

	/**
	 * Pull-down only posts a message, so the history load runs on a later pass of the main looper
	 * rather than inside the refresh callback; pull-up does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mHandler.sendEmptyMessage(MSG_GETHISTORYMSG);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	private OnLongClickChatMsgListener mLongClickChatMsgListener = new OnLongClickChatMsgListener() {
		@Override
		public void onLongClickChatMsg(ChatMsgEntity entity) {
			onOperateChatMsg(entity);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETHISTORYMSG) {
				onPullDownToGetHistMsg();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_chat_bak);
		setStatusBar();

		// 注册事件
		EventBus.getDefault().register(this);

		// Must run before init, which dereferences mDstChatterInfo throughout.
		mDstChatterInfo = (ChatterInfo) this.getIntent().getSerializableExtra(
				CHATTER_INFO);
		init();
	}

	/**
	 * Finds the views, wires every click and refresh listener, and builds the adapter over
	 * mMsgList. It loads the first history page, then scrolls to the bottom. Nearly every button
	 * handler is guarded by Utility.isFastClick, so rapid repeat taps are dropped.
	 */
	protected void init()
	{
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mIVPersonInfo = (ImageView) findViewById(R.id.idIVPersonInfo);
		mRLChat = (ResizeLayout) findViewById(R.id.idRLChatMsg);
		mLVChatMsg = (PullToRefreshListView) findViewById(R.id.idLVChatMsg);
		mBtnSend = (Button) findViewById(R.id.idBtnSend);
		mETMsg = (EditText) findViewById(R.id.idETMsgContent);
		mIVEmotion = (ImageView) findViewById(R.id.idIVEmotion);
		mIVMore = (ImageView) findViewById(R.id.idIVMoreFunc);
		mIVPhoto = (ImageView) findViewById(R.id.idIVPhoto);
		mIVCamera = (ImageView) findViewById(R.id.idIVCamera);
		mRLMore = (RelativeLayout) findViewById(R.id.idRLMore);
		mRLEditBar = (ResizeLayout) findViewById(R.id.idMsgEditBar);

		mFooterView = LayoutInflater.from(ChatActivity_bak.this).inflate(
				R.layout.chat_footer_view, null, false);
		// The footer view is added to the inner ListView before the adapter is set.
		mLVChatMsg.getRefreshableView().addFooterView(mFooterView);

		// Tapping the title bar hides the soft keyboard.
		processHideInput();
		initEmotion();

		mTVTitle.setText(mDstChatterInfo.getNickname());

		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick()) onBackPressed();
			}
		});

		// TRANSCRIPT_MODE_NORMAL lets the list follow new items only when it is already scrolled
		// to the end.
		mLVChatMsg.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_NORMAL);

		// When the chat layout is resized, for example by the keyboard opening, the list is pinned
		// back to its last item.
		mRLChat.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				scrollToPos(true);
			}
		});

		mIVPersonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) onClickPersonInfo();
			}
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) onClickSendMsg();
			}
		});

		mIVEmotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) showEmotion();
			}
		});

		mIVMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) showMore();
			}
		});
		
		mIVPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) onClickPhoto();
			}
		});
		
		mIVCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) onClickCamera();
			}
		});

		// 设置下拉刷新和上拉加载信息
		mLVChatMsg
				.getLoadingLayoutProxy(true, false)
				.setPullLabel(
						getResources().getString(R.string.chatMsgPullUPLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources().getString(R.string.refreshingUpLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources().getString(R.string.releaseUpLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).setRefreshedLabel(
				getResources().getString(R.string.refreshedUpLabel));

		mMsgList = new ArrayList<ChatMsgEntity>();
		mHeadInfo = new ChatterHeadInfo();
		mChatMsgAdapter = new ChatMsgAdapter(ChatActivity_bak.this, mMsgList,
				mHeadInfo, mClickHeadListener, mLongClickChatMsgListener);
		mLVChatMsg.setAdapter(mChatMsgAdapter);
		mLVChatMsg.setOnRefreshListener(mRefreshListener);

		// fromHead must be set before initChatMsg, which fills in toHead from the loaded messages.
		mHeadInfo.fromHead = mUserModule.getSelfInfo().getHeadimage();
		initChatMsg();
		scrollToPos(true);

		// Records which uid is being chatted with; onDestroy writes 0L back.
		SharedPreferencesManager.getInstance().setChattingWithWhom(
				mDstChatterInfo.getUid().getValue());
	}

	/**
	 * Selects the last adapter item when bBottom is true, otherwise the first item.
	 */
	protected void scrollToPos(boolean bBottom)
	{
		int pos = 0;
		if (bBottom)
		{
			pos = mChatMsgAdapter.getCount() - 1;
		}
		mLVChatMsg.getRefreshableView().setSelection(pos);
	}

	protected void onClickCamera()
	{
		
	}
	
	protected void onClickPhoto()
	{
		
	}
	
	/**
	 * Opens OthersInfoActivity with a BaseInfo built from the current chatter's head address,
	 * nickname and uid, under the extra key "others_type".
	 */
	protected void onClickPersonInfo()
	{
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setHeadAddr(mDstChatterInfo.getHeadImageAddr());
		baseInfo.setNickname(mDstChatterInfo.getNickname());
		baseInfo.setUid(new UnsignedInt(mDstChatterInfo.getUid().getValue()));

		Intent intent = new Intent(ChatActivity_bak.this, OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
	}

	/**
	 * Builds a single emotion page: one inflated view in the ViewPager, whose GridView lists every
	 * entry from EmotionManager. A separate delete button removes the last emotion or character.
	 */
	protected void initEmotion()
	{
		mEmotionList = EmotionManager.getInstance().getEmotionList();

		mVPEmotion = (ViewPager) findViewById(R.id.idVPEmotion);
		mEmotionViews = new ArrayList<View>(); // 定义利用View数组作为viewpager的adapter数据源
		LayoutInflater mInflater = getLayoutInflater();
		mEmotionViews.add(mInflater.inflate(R.layout.item_viewpager_emotion,
				null));
		mVPEmotion.setAdapter(new TopicPagerAdapter(ChatActivity_bak.this,
				mEmotionViews));
		mVPEmotion.setCurrentItem(0);
		mGVEmotion = (GridView) mEmotionViews.get(0).findViewById(
				R.id.idGVEmotion);
		mEmotionGridAdapter = new EmotionGridAdapter(ChatActivity_bak.this,
				mEmotionList);
		mGVEmotion.setAdapter(mEmotionGridAdapter);
		mGVEmotion.setOnItemClickListener(mEmotionClickListener);

		mIVDeleteEmotion = (ImageView) findViewById(R.id.idIVDelete);
		mIVDeleteEmotion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onClickDelEmotion();
			}
		});
	}

	/**
	 * Resolves the drawable whose resource name equals the emotion name, and appends a span
	 * carrying the emotion's phrase to the end of the input. Null or empty names are ignored.
	 */
	protected void onClickEmotion(EmotionInfo info)
	{
		if(info != null && info.getName() != null && !info.getName().isEmpty())
		{
			int keyFor = getResources().getIdentifier(info.getName(),"drawable", getPackageName());
			SpannableString spannableString = EmotionUtil.getInstance().addFace(ChatActivity_bak.this, keyFor, info.getPhrase());
			mETMsg.append(spannableString);
		}
	}
	
	/**
	 * Deletes back from the cursor: if the character just before it is ']' and a '[' occurs at or
	 * before that point, the whole bracketed run goes. Otherwise one character goes. Example:
	 * "hi[smile]" with the cursor at 9 finds '[' at 2 and deletes 2..9, leaving "hi"; "hi" with
	 * the cursor at 2 deletes only 'i'. Nothing happens at position 0.
	 */
	protected void onClickDelEmotion()
	{	
		int selection = mETMsg.getSelectionStart();
		String text = mETMsg.getText().toString();
		if(selection > 0)
		{
            String text2 = text.substring(selection-1, selection);
            int start = text.lastIndexOf("[", selection-1);
            if("]".equals(text2) && start >= 0)
            {
                int end=selection;
                mETMsg.getText().delete(start,end);

            }else{
                mETMsg.getText().delete(selection-1,selection);
            }
		}	
	}
	
	protected void processHideInput()
	{
		RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.idTitleBar);
		rlTitleBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideInput();
			}
		});
	}

	/**
	 * Loads the first history page into the empty list. The returned list is walked from its last
	 * element to its first, so the screen shows it in reverse of the module's order. toHead ends
	 * up with the head of the last non-self message in that walk.
	 */
	protected void initChatMsg()
	{
		List<ChatMsgEntity> msgList = getHistoryMsg();
		if (msgList != null && msgList.size() > 0)
		{
			for (int i = msgList.size() - 1; i >= 0; i--)
			{
				ChatMsgEntity entity = msgList.get(i);
				if (!entity.isSelf())
				{
					mHeadInfo.toHead = entity.getHeadImageAddr();
				}
				mMsgList.add(entity);
			}
			mChatMsgAdapter.notifyDataSetChanged();
		}
		else
		{
			mLogger.i("no history msg...");
		}
	}

	/**
	 * Returns null without querying once the last written-back count is below MSGCOUNT_PERPAGE,
	 * and then switches the pull labels to the no-more text. Otherwise it passes the cursor and
	 * count in one-element arrays so the module can update both. Example: if the module writes
	 * back 7, the next call takes the no-more branch.
	 */
	protected List<ChatMsgEntity> getHistoryMsg()
	{
		List<ChatMsgEntity> list = null;
		if (mMsgPageCount < MSGCOUNT_PERPAGE)
		{
			mLogger.i("no more msg...");
			mLVChatMsg
					.getLoadingLayoutProxy(true, false)
					.setPullLabel(
							getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).setRefreshingLabel(
					getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).setReleaseLabel(
					getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).setRefreshedLabel(
					getResources().getString(R.string.chatMsgNoMore));
		}
		else
		{
			long srcUid = mUserModule.getSelfInfo().getUid().getValue();
			long[] msgPos = new long[1];
			int[] pageCount = new int[1];

			msgPos[0] = mMsgPos;
			pageCount[0] = mMsgPageCount;
			mLogger.i("msg pos: " + msgPos[0] + ",msg count: " + pageCount[0]);
			list = mChatModule.getHistoryChatMsgList(srcUid, mDstChatterInfo
					.getUid().getValue(), msgPos, pageCount,
					3);
			mMsgPos = msgPos[0];
			mMsgPageCount = pageCount[0];
			mLogger.i("msg pos: " + mMsgPos + ",msg count: " + mMsgPageCount);
		}
		return list;
	}

	/**
	 * Prepends an older page: the current items are copied aside, the new page is added in reverse
	 * order, and the old items follow. Example: showing [A,B] with a returned page [P,Q] gives
	 * [Q,P,A,B]. onRefreshComplete runs even when nothing was loaded, so the refresh spinner
	 * always stops.
	 */
	protected void onPullDownToGetHistMsg()
	{
		List<ChatMsgEntity> msgList = getHistoryMsg();
		if (msgList != null && msgList.size() > 0)
		{
			List<ChatMsgEntity> tempMsgList = new ArrayList<ChatMsgEntity>();
			for (int i = 0; i < mMsgList.size(); i++)
			{
				tempMsgList.add(mMsgList.get(i));
			}
			mMsgList.clear();
			for (int i = msgList.size() - 1; i >= 0; i--)
			{
				mMsgList.add(msgList.get(i));
			}

			for (int i = 0; i < tempMsgList.size(); i++)
			{
				mMsgList.add(tempMsgList.get(i));
			}
			mChatMsgAdapter.notifyDataSetChanged();
		}
		mLVChatMsg.onRefreshComplete();
	}

	public ChatterInfo getChatterInfo()
	{
		return mDstChatterInfo;
	}

	protected void onClickSendMsg()
	{
		// Empty text shows a toast, text rejected by RegularUtil shows another toast, and only the
		// rest is sent.
		String msgContent = mETMsg.getText().toString();
		if (msgContent.isEmpty())
		{
			Toast.makeText(ChatActivity_bak.this, "消息不能为空", Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			boolean bIllegal = RegularUtil.isIlleagalChatMsg(msgContent);
			if (bIllegal)
			{
				Toast.makeText(
						ChatActivity_bak.this,
						getResources().getString(R.string.chatMsgIllegal),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				ChatMsgEntity msg = new ChatMsgEntity();
				msg.setMsgContent(msgContent);
				msg.setNickname((mUserModule.getSelfInfo().getNickname()));
				msg.setHeadImageAddr(mUserModule.getSelfInfo().getHeadimage());
				long msgTime = Utility.getCurrentTS();
				msg.setTime(msgTime);
				msg.setChatMsgType(0);
				// state 1: sending
				msg.setChatMsgState(1);
				msg.setSelf(true);
				
				// The same seq is stored on the entity and sent in the request;
				// onUpdateMsgStateToSendedOrNot matches the response against it.
				long seq = Utility.getSeq();
				msg.setSeq(seq);

				msg.setUid(new UnsignedInt(mUserModule.getSelfUid()));
				mMsgList.add(msg);
				mChatMsgAdapter.notifyDataSetChanged();

				// The message list fragment is updated only when MessageFragment.getMe returns an
				// instance.
				MessageFragment frgt = MessageFragment.getMe();
				if (frgt != null)
				{
					ChatterInfo info = new ChatterInfo();
					info.setHeadImageAddr(mDstChatterInfo.getHeadImageAddr());
					info.setMsgCount(0);
					info.setMsgTime(msgTime);
					info.setMsgTip(msgContent);
					info.setNickname(mDstChatterInfo.getNickname());
					info.setUid(new UnsignedInt(mDstChatterInfo.getUid()
							.getValue()));
					info.setMsgType((short) 0);
					long loginuid = mUserModule.getSelfInfo().getUid()
							.getValue();
					info.setLoginuid(new UnsignedInt(loginuid));

					frgt.updateChatterList(info, true,true);
				}

				// The input is cleared before sending, and the entity already shows in the list in
				// the sending state.
				mETMsg.setText("");
				sendMsg(msgContent, (short) 0,seq);
				scrollToPos(true);
			}
		}
	}

	/**
	 * Saves the chatter record with this message as its tip and a zero count, then builds and
	 * sends the request with the given seq. The current timestamp is cut to int for both the saved
	 * time and the request.
	 */
	public void sendMsg(String msgContent, short msgType,long seq)
	{
		// send msg
		int time = Long.valueOf(Utility.getCurrentTS()).intValue();
		mDstChatterInfo.setMsgTip(msgContent);
		mDstChatterInfo.setMsgTime(time);
		mDstChatterInfo.setMsgCount(0);
		long loginuid = mUserModule.getSelfInfo().getUid().getValue();
		mDstChatterInfo.setLoginuid(new UnsignedInt(loginuid));
		mChatModule.saveChatterInfo(mDstChatterInfo, false);

		// send chat msg
		UnsignedInt srcId = mUserModule.getSelfInfo().getUid();
		UnsignedInt dstId = new UnsignedInt(mDstChatterInfo.getUid().getValue());
		String srcHead = mUserModule.getSelfInfo().getHeadimage();
		String srcNickname = mUserModule.getSelfInfo().getNickname();
	
		SendChatMsgReq req = new SendChatMsgReq(srcId, dstId, srcHead,
				srcNickname, new UnsignedByte(msgType), msgContent, time,seq);
		mChatModule.sendChatMsg(req);
	}

	/**
	 * Appends the entity only when its uid equals the current chatter's uid, so messages from any
	 * other uid are dropped here. toHead is refreshed from it first.
	 */
	public void onReceiveNewMsg(ChatMsgEntity entity)
	{
		if (entity == null)
		{
			return;
		}

		if (entity.getUid().getValue() == mDstChatterInfo.getUid().getValue())
		{
			mHeadInfo.toHead = entity.getHeadImageAddr();
			mMsgList.add(entity);
			mChatMsgAdapter.notifyDataSetChanged();
			scrollToPos(true);
		}
	}

	/**
	 * Every message currently in state 2 becomes 4 at once; a read state is not tied to any single
	 * message.
	 */
	public void onUpdateMsgStateToRead()
	{
		for (int i = 0; i < mMsgList.size(); i++)
		{
			ChatMsgEntity entity = mMsgList.get(i);
			// sent (2) -> read (4)
			if (entity.getChatMsgState() == 2)
			{
				entity.setChatMsgState(4);
			}
		}
		mChatMsgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A message is marked not sent (3) only while it is still sending (1) and both its uid equals
	 * dstid and its time equals time.
	 */
	public void onUpdateMsgStateToUnSend(long seq,long dstid,long time)
	{
		for (int i = 0; i < mMsgList.size(); i++)
		{
			ChatMsgEntity entity = mMsgList.get(i);
			if (entity.getChatMsgState() == 1)
			{
				if(entity.getUid().getValue() == dstid && entity.getTime() == time)
				{
					entity.setChatMsgState(3);
				}
			}
		}
		mChatMsgAdapter.notifyDataSetChanged();
	}

	public void onUpdateMsgStateToSendedOrNot(long seq,boolean bSended)
	{
		for (int i = 0; i < mMsgList.size(); i++)
		{
			ChatMsgEntity entity = mMsgList.get(i);
			// Only the message still at 1 whose seq equals the argument takes this result.
			if (entity.getChatMsgState() == 1 && entity.getSeq() == seq)
			{
				entity.setChatMsgState(bSended ? 2 : 3);
			}
		}
		mChatMsgAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens a dialog whose only labelled action is copy. operate1 copies the message text to the
	 * clipboard and toasts success or failure; the other three callbacks do nothing. Messages with
	 * null or empty content get no dialog.
	 */
	protected void onOperateChatMsg(ChatMsgEntity entity)
	{
		if (entity == null)
			return;

		final String chatMsg = entity.getMsgContent();
		if (chatMsg == null || chatMsg.isEmpty())
		{
			return;
		}
		
		DialogUtil.mutiOperateDialog(this, "",
				getResources().getString(R.string.chatMsgOperateCopy),
				null, null, null, new DialogUtil.MutiOperateDialogListenner()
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
						
					}

					@Override
					public void operate1()
					{
						boolean bRet = Utility.copyToClipboard(chatMsg);
						if(bRet)
						{
							Toast.makeText(ChatActivity_bak.this, getResources().getString(R.string.chatMsgOperateCopySucceed), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ChatActivity_bak.this, getResources().getString(R.string.chatMsgOperateCopyFailed), Toast.LENGTH_SHORT).show();
						}
					}
		});
	}

	/**
	 * Clears the current-chatter marker and unregisters from EventBus before the base class tears
	 * down.
	 */
	@Override
	protected void onDestroy()
	{
		SharedPreferencesManager.getInstance().setChattingWithWhom(0L);

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() runs only when no panel is open.
		if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION
				|| mShowingWhat == EnmShowing.ENM_SHOWING_MORE
				|| mShowingWhat == EnmShowing.ENM_SHOWING_INPUT)
		{
			hideInput();
			hideMoreAndEmotion();
		}
		else
		{
			// The result code is the chatter's uid truncated to int.
			this.setResult(Long.valueOf(mDstChatterInfo.getUid().getValue())
					.intValue());
			finishSelf();
			super.onBackPressed();
		}
	}

	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		super.finish();
		super.finishSelf();
	}

	/**
	 * Opens the more panel. From the emotion panel it only swaps which child is visible; from the
	 * keyboard or from nothing, it also grows the edit bar by mShowHeight and shows the panel
	 * container. Calling it while the more panel is already open does nothing.
	 */
	protected void showMore()
	{
		if (mShowingWhat != EnmShowing.ENM_SHOWING_MORE)
		{
			if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION)
			{
				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlEmo.setVisibility(View.GONE);
				rlFunc.setVisibility(View.VISIBLE);
			}
			else if (mShowingWhat == EnmShowing.ENM_SHOWING_INPUT)
			{
				hideInput();

				ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
				Rect rc = new Rect();
				mRLEditBar.getLocalVisibleRect(rc);
				mRLMore.setVisibility(View.VISIBLE);
				params.height += Utility.dp2Pix(mShowHeight);
				mRLEditBar.setLayoutParams(params);

				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlEmo.setVisibility(View.GONE);
				rlFunc.setVisibility(View.VISIBLE);
			}
			else if (mShowingWhat == EnmShowing.ENM_SHOWING_NOTHING)
			{
				ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
				Rect rc = new Rect();
				mRLEditBar.getLocalVisibleRect(rc);
				mRLMore.setVisibility(View.VISIBLE);
				params.height += Utility.dp2Pix(mShowHeight);
				mRLEditBar.setLayoutParams(params);

				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlEmo.setVisibility(View.GONE);
				rlFunc.setVisibility(View.VISIBLE);
			}
			mShowingWhat = EnmShowing.ENM_SHOWING_MORE;
		}
	}

	/**
	 * Mirror of showMore for the emotion panel: swaps children from the more panel, or grows the
	 * edit bar when coming from the keyboard or nothing. Repeated calls while open do nothing.
	 */
	protected void showEmotion()
	{
		if (mShowingWhat != EnmShowing.ENM_SHOWING_EMOTION)
		{
			if (mShowingWhat == EnmShowing.ENM_SHOWING_MORE)
			{
				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlFunc.setVisibility(View.GONE);
				rlEmo.setVisibility(View.VISIBLE);
			}
			else if (mShowingWhat == EnmShowing.ENM_SHOWING_INPUT)
			{
				hideInput();

				ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
				Rect rc = new Rect();
				mRLEditBar.getLocalVisibleRect(rc);
				mRLMore.setVisibility(View.VISIBLE);
				params.height += Utility.dp2Pix(mShowHeight);
				mRLEditBar.setLayoutParams(params);

				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlFunc.setVisibility(View.GONE);
				rlEmo.setVisibility(View.VISIBLE);
			}
			else if (mShowingWhat == EnmShowing.ENM_SHOWING_NOTHING)
			{
				ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
				Rect rc = new Rect();
				mRLEditBar.getLocalVisibleRect(rc);
				mRLMore.setVisibility(View.VISIBLE);
				params.height += Utility.dp2Pix(mShowHeight);
				mRLEditBar.setLayoutParams(params);

				RelativeLayout rlEmo = (RelativeLayout) findViewById(R.id.idRLEmotion);
				RelativeLayout rlFunc = (RelativeLayout) findViewById(R.id.idRLFunc);
				rlFunc.setVisibility(View.GONE);
				rlEmo.setVisibility(View.VISIBLE);
			}
			mShowingWhat = EnmShowing.ENM_SHOWING_EMOTION;
		}
	}

	/**
	 * The height is reset only when the panel container is visible, but the state always returns
	 * to nothing.
	 */
	protected void hideMoreAndEmotion()
	{
		if (mRLMore.getVisibility() == View.VISIBLE)
		{
			ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
			params.height = Utility.dp2Pix(mHideHeight);
			mRLEditBar.setLayoutParams(params);
			mRLMore.setVisibility(View.GONE);
		}
		mShowingWhat = EnmShowing.ENM_SHOWING_NOTHING;
	}

	/**
	 * Hides the soft keyboard for the window holding the message input; it does not change
	 * mShowingWhat.
	 */
	protected void hideInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(mETMsg.getWindowToken(), 0);
		}
	}

	/**
	 * On ACTION_DOWN it first lets isShouldHide decide whether to drop the keyboard and update the
	 * panel state, then dispatches normally. Other actions go to the window first and fall back to
	 * onTouchEvent when the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean bConsumed = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHide(v, ev))
			{
				hideInput();
			}
			bConsumed = super.dispatchTouchEvent(ev);
		}
		else
		{
			if (getWindow().superDispatchTouchEvent(ev))
			{
				bConsumed = true;
			}
			else
			{
				bConsumed = onTouchEvent(ev);
			}
		}
		return bConsumed;
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘,因为控件的高度和宽度都是相对于手机
	 * 屏幕左上角来说的，所以左面的比较也需要是点击的位置相对于手机屏幕左上角的坐标
	 */
	public boolean isShouldHide(View v, MotionEvent event)
	{
		// Defaults to hiding whenever the focused view is null or is not an EditText.
		boolean bHide = true;
		if ((v != null) && (v instanceof EditText))
		{
			int[] leftTop = new int[2];
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// The second region spans the full screen width from the input's top edge down to the
			// screen bottom, covering the input bar and any open panel below it.
			int bigleft = 0;
			int bigtop = leftTop[1];
			int bigbottom = Utility.getScreenHeightInPix();
			int bigright = Utility.getScreenWithInPix();

			// Example: input at top 1500 and 100 high. A touch at y 1550 inside it closes any
			// panel and keeps the keyboard. A touch at y 1700 falls in the second region and
			// changes nothing. A touch at y 800 on the message list closes any panel and hides the
			// keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION
						|| mShowingWhat == EnmShowing.ENM_SHOWING_MORE)
				{
					hideMoreAndEmotion();
				}
				// Touching inside the input counts as the keyboard being open, whatever was shown
				// before.
				mShowingWhat = EnmShowing.ENM_SHOWING_INPUT;
				bHide = false;
			}
			else if (event.getX() > bigleft && event.getX() < bigright
					&& event.getY() > bigtop && event.getY() < bigbottom)
			{
				bHide = false;
			}
			else
			{
				if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION
						|| mShowingWhat == EnmShowing.ENM_SHOWING_MORE)
				{
					hideMoreAndEmotion();
				}
				bHide = true;
			}
		}
		return bHide;
	}

	/**
	 * Every incoming message is built in state 4, and is marked self when its source id equals the
	 * user's own uid. onReceiveNewMsg then keeps only those from the current chatter. For type 0
	 * messages from the current chatter, a read state is sent back with the ids swapped.
	 */
	public void onEventMainThread(ReceiveChatMsgRsp rsp)
	{
		mLogger.i("event receive chat msg...");
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setChatMsgState(4);
		entity.setChatMsgType(rsp.getMsgType().getValue());
		entity.setHeadImageAddr(rsp.getSrcHeadImage());

		entity.setMsgContent(rsp.getMsgContent());
		entity.setNickname(rsp.getSrcNickname());
		entity.setSelf(rsp.mHead.mSrcId.getValue() == mUserModule
				.getSelfInfo().getUid().getValue());
		entity.setTime(rsp.getCurTime());
		entity.setUid(rsp.mHead.mSrcId);

		onReceiveNewMsg(entity);

		if (rsp.getMsgType().getValue() == 0
				&& rsp.mHead.mSrcId.getValue() == mDstChatterInfo.getUid().getValue())
		{
			mChatModule.sendReadState(rsp.mHead.mDstId.getValue(),
					rsp.mHead.mSrcId.getValue(), 1);
		}
	}

	public void onEventMainThread(SendChatMsgRsp rsp)
	{
		mLogger.i("event send chat msg rsp...");
		if (rsp != null && rsp.mHead.mDstId.getValue() == mDstChatterInfo.getUid().getValue())
		{
			// Result 0 counts as sent, and any other value marks the pending message with this seq as not sent.
			// Only responses addressed to the current chatter are applied.
			boolean bSended = false;
			if (rsp.getResult().getValue() == 0)
			{
				bSended = true;
			}
			onUpdateMsgStateToSendedOrNot(rsp.mHead.mSeq.getValue(),bSended);
		}
	}

	/**
	 * Only read states whose source is the current chatter mark messages as read.
	 */
	public void onEventMainThread(ReceiveReadStateRsp rsp)
	{
		mLogger.i("event receive read state...");
		if (rsp != null
				&& rsp.mHead.mSrcId.getValue() == mDstChatterInfo.getUid()
						.getValue())
		{
			onUpdateMsgStateToRead();
		}
	}
	
	/**
	 * Ignores events without an object; otherwise the object must be a MsgTag, whose source id and
	 * time select the pending message to mark not sent.
	 */
	public void onEventMainThread(ChatMsgTimeOutEventPkg event)
	{
		mLogger.i("event receive timeout chat msg...");
		if(event.getObj() != null)
		{
			MsgTag tag = (MsgTag)event.getObj();
			onUpdateMsgStateToUnSend(tag.getSeq().getValue(),tag.getSrcid().getValue(),tag.getTime());
		}
	}
}
