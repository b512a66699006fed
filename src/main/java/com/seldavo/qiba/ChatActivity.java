/*
 * A one-to-one chat screen that loads stored history page by page, sends text, image and audio
 * messages, and follows each message's delivery state. The conversation partner comes from the
 * launching intent and is used to filter every network event, so only traffic with that chatter
 * changes the list. mMsgList is the single list shared with ChatMsgAdapter: each change to it is
 * followed by notifyDataSetChanged. Network replies and media-ready notices arrive through
 * EventBus onEventMainThread methods, which are active between onCreate and onDestroy. Sending
 * adds a local entry in the sending state, and later replies move it to sent, failed or read.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.ChatMsgAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.bean.ChatterHeadInfo;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.AudioModule;
import com.seldavo.qiba.module.ChatMsgTimeOutEventPkg;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.ReceiveReadStateRsp;
import com.seldavo.tcpmsg.SendChatMsgRsp;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.MutiEditBar;
import com.seldavo.util.OnClickChatAudioListener;
import com.seldavo.util.OnClickChatHeadListener;
import com.seldavo.util.OnClickChatImageListener;
import com.seldavo.util.OnClickItemBlankListener;
import com.seldavo.util.OnLongClickChatMsgListener;
import com.seldavo.util.PathManager;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.ResizeLayout;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {
	
	/**
	 * Page size for history loads; it is also the threshold that getHistoryMsg checks against the
	 * last returned count.
	 */
	private static final int MSGCOUNT_PERPAGE = 10; 
	
	// 拉取历史消息
	private static final int MSG_GETHISTORYMSG = Utility.getMsgId();
	
	/**
	 * Intent extra key under which the caller must put a Serializable ChatterInfo; init
	 * dereferences it without a null check.
	 */
	public static final String CHATTER_INFO = "dst_chatter_info";
	
	private TextView mTVTitle = null;
	
	private ImageView mIVBack = null;
	
	private PullToRefreshListView mLVChatMsg = null;
	
	private ResizeLayout mRLChat = null;
	
	private View mFooterView = null;
	
	private ChatMsgAdapter mChatMsgAdapter = null;
	
	/**
	 * Holds messages oldest first, and the adapter reads this same instance, so edits here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> mMsgList = null;
	
	private ChatterInfo mDstChatterInfo = null;
	
	private ImageView mIVPersonInfo = null;
	
	/**
	 * Paging cursor and last page size, both passed to the chat module as one-element arrays and
	 * read back after each call.
	 */
	private long mMsgPos = 0;
	private int mMsgPageCount = MSGCOUNT_PERPAGE;
	
	/**
	 * Shared by reference with the adapter: fromHead is set once from the user's own profile, and
	 * toHead is overwritten whenever a message from the chatter is loaded or received.
	 */
	private ChatterHeadInfo mHeadInfo = null;
	
	private RelativeLayout mRLRoot = null;
	
	private MutiEditBar mEditBar = null;
	
	private Logger mLogger = Logger.getLogger(ChatActivity.class);
	
	private SingleChatModule mChatModule = SingleChatModule.getInstance();
	
	private UserModule mUserModule = UserModule.getInstance();
	
	private AudioModule mAudioModule = AudioModule.getInstance();
	
	private OnClickChatHeadListener mClickHeadListener = new OnClickChatHeadListener() {
		
		@Override
		public void onClickHead() {
			onClickPersonInfo();
		}
	};
	
	/**
	 * Pull-down does not load directly; it queues MSG_GETHISTORYMSG so that onPullDownToGetHistMsg
	 * runs on a later pass of the main looper.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = 
			new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mHandler.sendEmptyMessage(MSG_GETHISTORYMSG);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
		}
	};
	
	private OnLongClickChatMsgListener mLongClickChatMsgListener = 
			new OnLongClickChatMsgListener() {
		
		@Override
		public void onLongClickChatMsg(ChatMsgEntity msg) {
			onOperateChatMsg(msg);
		}
	};
	
	private MutiEditBar.OnMutiEditListener mMutiEditListener = new MutiEditBar.OnMutiEditListener() {
		
		@Override
		public boolean onSend(String content) {
			mLogger.i("onSend...");
			// The boolean goes back to the edit bar, and it is false when the text is empty,
			// illegal, or of an unknown type.
			return onClickSendMsg(content, ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT, null);
		}
		
		@Override
		public void onOpenEmotion() {
			mLogger.i("onOpenEmotion...");
			// Opening a panel resizes the visible area, so the list is pinned to its newest
			// message again.
			scrollToPos(true);
		}

		@Override
		public void onOpenFuns() {
			mLogger.i("onOpenFuns...");
			scrollToPos(true);
		}

		@Override
		public void onOpenPicture() {
			mLogger.i("onOpenPicture...");
			
			// 从相册选取照片
			Intent intent = new Intent(getApplicationContext(), PhotoChooseActivity.class);
			// Both picture paths open the same chooser and differ only in the go_where extra; a
			// result that is ready is expected back as a ChatMsgMeta event (see
			// onEventMainThread(ChatMsgMeta)).
			intent.putExtra("photo_type", "photo_chat");
			intent.putExtra("go_where", "go_album");
			startActivity(intent);
		}

		@Override
		public void onOpenCamera() {
			mLogger.i("onOpenCamera...");
			
			// 从相机拍照
			boolean bCamera = Utility.checkCamera();
			// Without a camera the user only sees a toast and no activity is started.
			if (!bCamera) {
				Toast.makeText(ChatActivity.this, 
						getResources().getString(R.string.notSupportCamera), 
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getApplicationContext(), PhotoChooseActivity.class);
				intent.putExtra("photo_type", "photo_chat");
				intent.putExtra("go_where", "go_camera");
				startActivity(intent);
			}
		}

		@Override
		public void onStartRecord() {
			mLogger.i("onStartAudio...");
			String accountid = mUserModule.getSelfAccountid();
			String path = PathManager.getChatAudioDir(accountid);
			
			// With no usable audio directory, nothing is recorded, so a later stopRecord has no
			// file to wrap.
			if (path == null || path.isEmpty()) {
				Toast.makeText(ChatActivity.this, 
						getResources().getString(R.string.previewSavePicDirError), 
						Toast.LENGTH_SHORT).show();
				
			} else {
				// The file name is the directory plus "a", the current millis and ".amr", for
				// example a directory "/d/" and millis 123456 give "/d/a123456.amr".
				path += ("a" + System.currentTimeMillis() + ".amr");
				mAudioModule.startRecord(path);
			}
		}

		@Override
		public void onStopRecord(int duration) {
			mLogger.i("onStopAudio...");
			// stopRecord returns the metadata of the finished clip, or null, and
			// onReadyToSendAudioMsg turns null into an error toast.
			ChatMsgMeta mc = mAudioModule.stopRecord(duration);
			onReadyToSendAudioMsg(mc);
		}

		@Override
		public void onCancelRecord() {
			mLogger.i("onCancelAudio...");
			// Both cancel and too-short stop with duration 0, and they discard the returned meta,
			// so nothing is sent.
			mAudioModule.stopRecord(0);
		}

		@Override
		public void onRecordTooShort() {
			mLogger.i("onRecordTooShort...");
			mAudioModule.stopRecord(0);
			Toast.makeText(ChatActivity.this, 
					getResources().getString(R.string.chatMsgAudioTooShort), 
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Runs on the main thread; only MSG_GETHISTORYMSG is acted on and other codes fall through to
	 * the default handling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETHISTORYMSG) {
				onPullDownToGetHistMsg();
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_chat);
		setStatusBar();
		// Registers the onEventMainThread methods below; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		
		// Must be read before init, which uses the chatter for the title, the stored-history query
		// and the chatting-with marker.
		mDstChatterInfo = (ChatterInfo)getIntent().getSerializableExtra(CHATTER_INFO);
		
		init();
	}
	
	protected void init() {
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mIVPersonInfo = (ImageView)findViewById(R.id.idIVPersonInfo);
		mRLChat = (ResizeLayout)findViewById(R.id.idRLChatMsg);
		mLVChatMsg = (PullToRefreshListView)findViewById(R.id.idLVChatMsg);
		// Footer inflated without a parent and appended below the last message row.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.chat_footer_view, null, false);
		mLVChatMsg.getRefreshableView().addFooterView(mFooterView);
		
		mRLRoot = (RelativeLayout)findViewById(R.id.idRootLayout);
		// The edit bar is created in code and attached to the bottom of the root layout rather
		// than declared in the layout file.
		mEditBar = new MutiEditBar(this, mRLRoot, 2, mMutiEditListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.idRootLayout);
		// This id has to equal the one used in the ABOVE rule a few lines down, or the message
		// area will not end above the edit bar.
		mEditBar.getView().setId(34);
		mRLRoot.addView(mEditBar.getView(), lp);
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)mRLChat.getLayoutParams();
		lp2.addRule(RelativeLayout.BELOW, R.id.idTitleBar);
		lp2.addRule(RelativeLayout.ABOVE, 34);
		mRLChat.setLayoutParams(lp2);
		
		// 点击titlebar
		RelativeLayout rlTitleBar = (RelativeLayout)findViewById(R.id.idTitleBar);
		rlTitleBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditBar.onClickOutside();
			}
		});
		
		// Touching the list closes any open input panel, and returning false leaves scrolling and
		// item clicks to the list.
		mLVChatMsg.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEditBar.onClickOutside();
				}
				
				return false;
			}
		});
		
		mTVTitle.setText(mDstChatterInfo.getNickname());
		mIVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防止连续点击
				if(Utility.isFastClick()) {
					return;
				} else {
					onBackPressed();
				}
			}
		});
		
		// With normal transcript mode the list follows new rows only while its last row is already
		// visible.
		mLVChatMsg.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		
		// The layout resizes when the soft keyboard shows or hides, and each resize scrolls back
		// to the bottom.
		mRLChat.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				scrollToPos(true);
			}
		});
		mIVPersonInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防止连续点击
				if(Utility.isFastClick()) {
					return;
				} else {
					onClickPersonInfo();
				}
			}
		});
		
		// 拉动提示
		mLVChatMsg.getLoadingLayoutProxy(true, false).
		setPullLabel(getResources().getString(R.string.chatMsgPullUPLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).
		setRefreshingLabel(getResources().getString(R.string.refreshingUpLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).
		setReleaseLabel(getResources().getString(R.string.releaseUpLabel));
		mLVChatMsg.getLoadingLayoutProxy(true, false).
		setLastUpdatedLabel(getResources().getString(R.string.refreshedUpLabel));
		
		// List and head info are built before the adapter, which keeps references to both, so
		// later edits to them reach the views.
		mMsgList = new ArrayList<ChatMsgEntity>();
		mHeadInfo = new ChatterHeadInfo();
		mChatMsgAdapter = new ChatMsgAdapter(this, mMsgList, mHeadInfo, mClickHeadListener, 
				mLongClickChatMsgListener);
		mChatMsgAdapter.setOnClickChatImgListener(new OnClickChatImageListener() {
			
			@Override
			public void onClickChatImg(int pos) {
				ChatActivity.this.onClickImgMsg(pos);
			}
		});
		
		mChatMsgAdapter.setOnClickChatAudioListener(new OnClickChatAudioListener() {
			
			@Override
			public void onClickChatAudio(int pos, String path) {
				ChatActivity.this.onClickAudioMsg(pos, path);
			}
		});
		
		mLVChatMsg.setAdapter(mChatMsgAdapter);
		mLVChatMsg.setOnRefreshListener(mRefreshListener);
		mChatMsgAdapter.setOnClickBlankListener(new OnClickItemBlankListener() {
			
			@Override
			public void onClickBlank() {
				mEditBar.onClickOutside();
			}
		});
		
		mHeadInfo.fromHead = mUserModule.getSelfInfo().getHeadimage();
		
		// The first history page is loaded before the scroll, so the scroll lands on the newest
		// stored message.
		initChatMsg();
		scrollToPos(true);
		// Records the open chatter's uid; onDestroy resets it to 0.
		SharedPreferencesManager.getInstance().setChattingWithWhom(mDstChatterInfo.getUid().getValue());
	}
	
	/**
	 * With bBottom false it selects the first row; otherwise it selects the last adapter row,
	 * which is -1 when the adapter is empty.
	 */
	protected void scrollToPos(boolean bBottom) {
		int pos = 0;
		if (bBottom) {
			pos = mChatMsgAdapter.getCount() - 1;
		}
		mLVChatMsg.getRefreshableView().setSelection(pos);
	}
	
	/**
	 * pos is taken as an index into mMsgList, and the browser receives every image in the chat,
	 * with which pointing at the clicked one.
	 */
	protected void onClickImgMsg(int pos) {
		// 获取该位置的图片
		if (mMsgList == null || mMsgList.isEmpty()) {
			return;
		}
		
		List<String> photoList = new ArrayList<String>();
		int which = 0;
		for (int i = 0; i < mMsgList.size(); ++i) {
			ChatMsgEntity entity = mMsgList.get(i);
			// 3: 图片消息
			if (entity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE 
					&& entity.getMeta() != null) {
				
				if (entity.isSelf()) {
					String path = entity.getMeta().getPath();
					// Own images open from the local file, wrapped with the file scheme that the
					// image loader expects; received ones are resolved from their stored URL
					// field.
					path = ImageDownloader.Scheme.FILE.wrap(path);
					photoList.add(path);
				} else {
					String path = entity.getMeta().getUrl();
					path = OSSUtil.parserChatMediaToUrl(path);
					photoList.add(path);
				}
				
				// Example: for [text, image, text, image] and pos 3, two photos are gathered and
				// which is 1; a pos that is not an image leaves which at 0.
				if (i == pos) {
					which = photoList.size()-1;
				}
			}
		}
		
		if (!photoList.isEmpty() && which >= 0) {
			Intent intent = new Intent(this, PictureBrowserActivity.class);
			intent.putExtra("picutre_url_list", (ArrayList<String>)photoList);
			intent.putExtra("which_picutre", which);
			startActivity(intent);
		}
	}
	
	protected void onClickAudioMsg(int pos, String path) {
		mLogger.i("play audio path: %s", path);
		if (path == null || path.isEmpty()) {
			return;
		}
		
		// Any current playback is stopped and the adapter reset before the adapter decides whether
		// pos may start a new one.
		mAudioModule.stopPlayAudio();
		mChatMsgAdapter.stopAudio(false);
		
		if (mChatMsgAdapter.isCanPlayNew(pos)) {
			mAudioModule.startPlayAudio(path);
			mChatMsgAdapter.playAudio(pos);
		}
	}
	
	/**
	 * Builds the profile payload from the chatter's head, nickname and uid and opens the
	 * other-user screen with it.
	 */
	protected void onClickPersonInfo() {
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setHeadAddr(mDstChatterInfo.getHeadImageAddr());
		baseInfo.setNickname(mDstChatterInfo.getNickname());
		baseInfo.setUid(new UnsignedInt(mDstChatterInfo.getUid().getValue()));
		
		Intent intent = new Intent(this, OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
	}
	
	/**
	 * Called once from init on an empty list, so the page is simply appended in reverse.
	 */
	protected void initChatMsg() {
		List<ChatMsgEntity> msgList = getHistoryMsg();
		if (msgList != null && msgList.size() > 0) {
			// Entries are appended from last to first, so a returned [c, b, a] is shown as a, b,
			// c, and toHead ends as the head of the lowest-indexed message not sent by the user.
			for (int i = msgList.size() - 1; i >= 0; i--) {
				ChatMsgEntity entity = msgList.get(i);
				if (!entity.isSelf()) {
					mHeadInfo.toHead = entity.getHeadImageAddr();
				}
				
				mMsgList.add(entity);
			}
	
			mChatMsgAdapter.notifyDataSetChanged();
		} else {
			mLogger.i("no history msg...");
		}
	}
	
	/**
	 * Returns null without a query once the previous page came back shorter than MSGCOUNT_PERPAGE,
	 * and switches all pull labels to the no-more text.
	 */
	protected List<ChatMsgEntity> getHistoryMsg() {
		List<ChatMsgEntity> list = null;
		// Example: if a load leaves count at 4, the next pull only changes the labels and loads
		// nothing.
		if (mMsgPageCount < MSGCOUNT_PERPAGE) {
			mLogger.i("no more msg...");
			mLVChatMsg.getLoadingLayoutProxy(true, false).
			setPullLabel(getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).
			setRefreshingLabel(getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).
			setReleaseLabel(getResources().getString(R.string.chatMsgNoMore));
			mLVChatMsg.getLoadingLayoutProxy(true, false).
			setLastUpdatedLabel(getResources().getString(R.string.chatMsgNoMore));
		} else {
			long srcUid = mUserModule.getSelfInfo().getUid().getValue();
			// One-element arrays act as in-out parameters: the module reads cursor and count and
			// may write new values back.
			long[] pos = {mMsgPos};
			int[] count = {mMsgPageCount};
			mLogger.i("msg pos: " + pos[0] + ",msg count: " + count[0]);
			list = mChatModule.getHistoryChatMsgList(srcUid, 
					mDstChatterInfo.getUid().getValue(), 
					pos, count, ChatMsgEntity.ChatMsgWay.CHATMSG_WAY_BOTH);
			
			mMsgPos = pos[0];
			mMsgPageCount = count[0];
			mLogger.i("msg pos: " + mMsgPos + ",msg count: " + mMsgPageCount);
		}
		
		return list;
	}
	
	/**
	 * Older messages are placed in front of the ones already shown, and the visible ones are kept
	 * in order.
	 */
	protected void onPullDownToGetHistMsg() {
		List<ChatMsgEntity> msgList = getHistoryMsg();
		if (msgList != null && msgList.size() > 0) {
			
			// The current list is copied aside because mMsgList must stay the same instance that
			// the adapter holds, so it is cleared and refilled, not replaced.
			List<ChatMsgEntity> tempMsgList = new ArrayList<ChatMsgEntity>();
			for (int i = 0; i < mMsgList.size(); i++) {
				tempMsgList.add(mMsgList.get(i));
			}
			
			mMsgList.clear();
			
			// Example: shown [d, e] and a returned page [c, b] give [b, c, d, e].
			for (int i = msgList.size() - 1; i >= 0; i--) {
				mMsgList.add(msgList.get(i));
			}
	
			for (int i = 0; i < tempMsgList.size(); i++) {
				mMsgList.add(tempMsgList.get(i));
			}
			
			mChatMsgAdapter.notifyDataSetChanged();
		} 
		
		// Called on every path, including an empty or null page, so the pull indicator always
		// stops.
		mLVChatMsg.onRefreshComplete();
	}

	// msgtype: 0 文本, 2 语音, 3 图片
	protected boolean onClickSendMsg(String msgContent, short msgtype, ChatMsgMeta mc) {
		// Text is checked for emptiness and then by RegularUtil; a rejected message adds nothing
		// and sends nothing.
		if (msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT) {
			if (msgContent.isEmpty()) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (RegularUtil.isIlleagalChatMsg(msgContent)) {
				Toast.makeText(this, getResources().getString(R.string.chatMsgIllegal), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE 
				|| msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
			
			// Media needs its meta, which is serialized to JSON and becomes the message content.
			if (mc == null) {
				return false;
			} else {
				msgContent = mc.toJson();
			}
			
			mLogger.i("send media msg : %s", msgContent);
		} else {
			mLogger.i("send unknown msg...");
			return false;
		}
		
		// The local echo is shown immediately in the sending state with the user's own uid,
		// nickname and head.
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setMsgContent(msgContent);
		msg.setMeta(mc);
		msg.setNickname(mUserModule.getSelfInfo().getNickname());
		msg.setHeadImageAddr(mUserModule.getSelfInfo().getHeadimage());
		long msgTime = Utility.getCurrentTS();
		msg.setTime(msgTime);
		msg.setChatMsgType(msgtype);
		msg.setChatMsgState(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING);
		msg.setSelf(true);
		// This seq is passed to sendChatMessage as well, and onUpdateMsgStateToSendedOrNot uses it
		// to find this entry when the send reply arrives.
		long seq = Utility.getSeq();
		msg.setSeq(seq);
		msg.setUid(new UnsignedInt(mUserModule.getSelfUid()));
		
		mMsgList.add(msg);
		mChatMsgAdapter.notifyDataSetChanged();
		
		// 更新聊天对象信息
		ChatterInfo info = new ChatterInfo();
		info.setHeadImageAddr(mDstChatterInfo.getHeadImageAddr());
		info.setMsgCount(0);
		info.setMsgTime(msgTime);
		if (msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT) {
			info.setMsgTip(msgContent);
		} else if (msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE 
				|| msgtype == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
			if (mc != null) {
				// Media summaries use the file description rather than the JSON content.
				info.setMsgTip(mc.getFiledesc());
			} else {
				info.setMsgTip("");
			}
		}
		info.setNickname(mDstChatterInfo.getNickname());
		info.setUid(new UnsignedInt(mDstChatterInfo.getUid().getValue()));
		info.setMsgType(msgtype);
		long loginuid = mUserModule.getSelfInfo().getUid().getValue();
		info.setLoginuid(new UnsignedInt(loginuid));
		EventBus.getDefault().post(info);
		
		int time = Long.valueOf(Utility.getCurrentTS()).intValue();
		// The chatter object itself is updated with the latest content, time and type before it is
		// handed to sendChatMessage.
		mDstChatterInfo.setMsgTip(msgContent);
		mDstChatterInfo.setMsgTime(time);
		mDstChatterInfo.setMsgCount(0);
		mDstChatterInfo.setLoginuid(new UnsignedInt(loginuid));
		mDstChatterInfo.setMsgType(msgtype);
		
		mChatModule.sendChatMessage(mDstChatterInfo, seq);
		scrollToPos(true);
		
		return true;
	}
	
	/**
	 * Ignores null entries and any message whose uid is not the current chatter's, so other
	 * conversations never show here.
	 */
	public void onReceiveNewMsg(ChatMsgEntity entity) {
		if (entity == null 
				|| entity.getUid().getValue() != mDstChatterInfo.getUid().getValue()) {
			return;
		}
		
		mHeadInfo.toHead = entity.getHeadImageAddr();
		mMsgList.add(entity);
		mChatMsgAdapter.notifyDataSetChanged();
		scrollToPos(true);
	}
	
	// 消息状态: 1 发送中, 2 已发送, 3 发送失败, 4 已读
	public void onUpdateMsgStateToRead() {
		// Every entry still marked sent becomes read at once; entries that are sending or failed
		// are left alone.
		for (int i=0; i<mMsgList.size(); i++) {
			ChatMsgEntity entity = mMsgList.get(i);
			if (entity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDED) {
				entity.setChatMsgState(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_READ);
			}
		}
		
		mChatMsgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks as failed the entries that are still sending and match both the given uid and the
	 * exact timestamp.
	 */
	public void onUpdateMsgStateToUnSend(long seq, long dstid, long time) {
		for (int i=0; i<mMsgList.size(); i++) {
			ChatMsgEntity entity = mMsgList.get(i);
			if (entity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING
					&& entity.getUid().getValue() == dstid 
					&& entity.getTime() == time) {
				
				entity.setChatMsgState(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNSEND);
			}
		}
		
		mChatMsgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only an entry that is still sending changes, so a late or repeated reply cannot undo a read
	 * state.
	 */
	public void onUpdateMsgStateToSendedOrNot(long seq, boolean bSended) {
		for (int i=0; i<mMsgList.size(); i++) {
			ChatMsgEntity entity = mMsgList.get(i);
			// The message with this seq, if still in state 1, becomes 2 on success or 3 on
			// failure.
			if (entity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING
					&& entity.getSeq() == seq) {
				entity.setChatMsgState(bSended ? 
						ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDED : ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNSEND);
			}
		}
		
		mChatMsgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Long-press offers a copy action for any message with non-empty content; for media that
	 * content is the meta JSON.
	 */
	protected void onOperateChatMsg(ChatMsgEntity entity) {
		if (entity == null) {
			return;
		}
		
		final String chatMsg = entity.getMsgContent();
		if (chatMsg == null || chatMsg.isEmpty()) {
			return;
		}
		
		// Only the first action gets a label, so operate1 alone does anything.
		DialogUtil.mutiOperateDialog(this, "", 
				getResources().getString(R.string.chatMsgOperateCopy), 
				null, null, null, 
				new DialogUtil.MutiOperateDialogListenner() {
			
			@Override
			public void operate4() {
			}
			
			@Override
			public void operate3() {
			}
			
			@Override
			public void operate2() {
			}
			
			@Override
			public void operate1() {
				boolean bRet = Utility.copyToClipboard(chatMsg);
				if (bRet) {
					Toast.makeText(ChatActivity.this, 
							getResources().getString(R.string.chatMsgOperateCopySucceed), 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChatActivity.this, 
							getResources().getString(R.string.chatMsgOperateCopyFailed), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	protected void onReadyToSendAudioMsg(ChatMsgMeta meta) {
		if (meta == null) {
			Toast.makeText(this, getResources().getString(R.string.previewSavePicDirError), 
					Toast.LENGTH_SHORT).show();
		} else {
			// The message type is taken from the meta and narrowed to short, with empty text
			// because onClickSendMsg replaces it with the JSON.
			onClickSendMsg("", Integer.valueOf(meta.getMsgtype()).shortValue(), meta);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the chatting-with marker and stops event delivery to this activity.
		SharedPreferencesManager.getInstance().setChattingWithWhom(0L);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Playback is stopped and the audio module released before the screen closes.
		mAudioModule.stopPlayAudio();
		mAudioModule.release();
		
		mEditBar = null;
		// The result code is the chatter uid cast to int, which keeps the low 32 bits: 4294967297
		// gives 1.
		setResult(Long.valueOf(mDstChatterInfo.getUid().getValue()).intValue());
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	/**
	 * Called by EventBus on the main thread for each posted EventPkg; only the audio play-end
	 * event is handled.
	 */
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_CHATAUDIO_PLAY_END)) {
			mLogger.i("event chat audio play completed...");
			mAudioModule.stopPlayAudio();
			mChatMsgAdapter.stopAudio(true);
		}
	}
	
	/**
	 * Metadata posted on the bus is sent at once as a media message of the type it carries.
	 */
	public void onEventMainThread(ChatMsgMeta mc) {
		mLogger.i("event chat media ready...");
		if (mc == null) {
			mLogger.i("chat media is null...");
		} else {
			onClickSendMsg("", Integer.valueOf(mc.getMsgtype()).shortValue(), mc);
		}
	}
	
	/**
	 * Builds a local entity from the network reply, marked read, and passes it to onReceiveNewMsg,
	 * which drops it unless the sender is the current chatter.
	 */
	public void onEventMainThread(ReceiveChatMsgRsp rsp) {
		mLogger.i("event receive chat msg...");
		
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setChatMsgState(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_READ);
		entity.setChatMsgType(rsp.getMsgType().getValue());
		entity.setHeadImageAddr(rsp.getSrcHeadImage());
		entity.setMsgContent(rsp.getMsgContent());
		entity.setNickname(rsp.getSrcNickname());
		// Marked as the user's own when the sender id equals the logged-in uid.
		entity.setSelf(rsp.mHead.mSrcId.getValue() == mUserModule.getSelfInfo().getUid().getValue());
		entity.setTime(rsp.getCurTime());
		entity.setUid(rsp.mHead.mSrcId);
		
		if (rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE 
				|| rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
			
			// Image and audio content is JSON and is parsed into meta so the adapter can find the
			// path or URL.
			ChatMsgMeta meta = ChatMsgMeta.fromJson(rsp.getMsgContent());
			entity.setMeta(meta);
		}
		
		onReceiveNewMsg(entity);
		
		if ((rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT
				|| rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE
				|| rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
				&& rsp.mHead.mSrcId.getValue() == mDstChatterInfo.getUid().getValue()) {
			
			// A read state goes back for text, image and audio messages of the current chatter
			// (the others are read in the chat list), with the receiver id passed first and the
			// sender id second.
			mChatModule.sendReadState(rsp.mHead.mDstId.getValue(), 
					rsp.mHead.mSrcId.getValue(), 1);
		}
	}
	
	/**
	 * Replies for other chatters are ignored; the result code decides between sent and failed for
	 * the entry with the reply's seq.
	 */
	public void onEventMainThread(SendChatMsgRsp rsp) {
		mLogger.i("event send chat msg rsp...");
		
		if (rsp == null 
				|| rsp.mHead.mDstId.getValue() != mDstChatterInfo.getUid().getValue()) {
			return;
		}
		
		boolean bSended = (rsp.getResult().getValue() == SendChatMsgRsp.ERROR_OK);
		onUpdateMsgStateToSendedOrNot(rsp.mHead.mSeq.getValue(), bSended);
	}
	
	/**
	 * A read receipt from the current chatter flips every sent message to read.
	 */
	public void onEventMainThread(ReceiveReadStateRsp rsp) {
		mLogger.i("event receive read state...");
		
		if (rsp == null 
				|| rsp.mHead.mSrcId.getValue() != mDstChatterInfo.getUid().getValue()) {
			return;
		}
		
		onUpdateMsgStateToRead();
	}
	
	/**
	 * The event object is cast to MsgTag, and its seq, source id and time are passed to
	 * onUpdateMsgStateToUnSend.
	 */
	public void onEventMainThread(ChatMsgTimeOutEventPkg event) {
		mLogger.i("event receive timeout chat msg...");
		
		if (event.getObj() != null) {
			MsgTag tag = (MsgTag)event.getObj();
			onUpdateMsgStateToUnSend(tag.getSeq().getValue(), tag.getSrcid().getValue(), tag.getTime());
		}
	}
}
