/*
 * Runs a radio player screen for a list of topics passed in through the intent, driving a shared
 * Player obtained from RadioModule. onCreate reads the RadioListInfo extra, and init binds the
 * views, copies the topic list and user map, and hands one media URL per topic to the player as
 * its playlist. It then starts, keeps or switches playback. Player callbacks set mCurState and
 * post messages to mHandler, which updates the progress bar and play/pause icon. Likes go out
 * through TopicModule and come back as EventBus events handled in onEventMainThread.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.PlaylistAdapter;
import com.seldavo.audio.PlayEngineListener;
import com.seldavo.audio.Player;
import com.seldavo.audio.TrackInfo;
import com.seldavo.bean.RadioListInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.RadioModule;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioStationActivity extends BaseActivity
{
	/**
	 * Key of the serialized RadioListInfo extra read in onCreate; init dereferences it without a
	 * null check, so every caller must supply it.
	 */
	public static final String RADIOLIST_INFO = "radio_info";

	/**
	 * handleMessage tells messages apart only by comparing msg.what against these codes, so each
	 * code must come out different from Utility.getMsgId.
	 */
	private static final int MSG_BUFFER_PRGRESS = Utility.getMsgId();
	private static final int MSG_PLAY_PRGRESS = Utility.getMsgId();
	private static final int MSG_ON_PLAY = Utility.getMsgId();
	private static final int MSG_ON_PAUSE = Utility.getMsgId();
	private static final int MSG_ON_NOEXIST = Utility.getMsgId();
	private static final int MSG_ON_STREAMERROR = Utility.getMsgId();
	private static final int MSG_ON_STOP = Utility.getMsgId();
	
	/**
	 * PLAY and PAUSE mirror the last state the player reported. DISABLE marks a command sent and
	 * not yet answered, and onClickPlayPause ignores clicks while it is set.
	 */
	public class RadioState
	{
		public static final int PLAY = 1;
		public static final int PAUSE = 2;
		public static final int DISABLE = 3;
	}
	
	private ImageView mBtnBack = null;
	private ImageView mIVPlayPause = null;
	private ImageView mIVPlaylist = null;
	private ImageView mIVLike = null;
	private ImageView mIVComment = null;
	
	private ProgressBar mPBRadio = null;

	private PullToRefreshListView mLVRadios = null;
	
	private KenBurnsView mIVRadioBk = null;
	
	private TextView mTVUserName = null;
	private TextView mTVRadioName = null;
	
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;
	
	private ArrayList<TopicInfo> mRadioList = null;
	private HashMap<String, SmallUserInfo> mMapUserInfo = null;
	
	private PlaylistAdapter mPlaylistAdapter = null;
	
	private RadioListInfo mRadioInfo = null;
	
	private Player mPlayer = null;
	
	private int mCurState = RadioState.PAUSE;
	
	/**
	 * Index into mRadioList and also into the player's playlist; setPlayList builds the tracks in
	 * list order, so the two line up.
	 */
	private int mCurPlayIndex = 0;
	
	private Logger mLogger = Logger.getLogger(RadioStationActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private RadioModule mRadioModule = RadioModule.getInstance();
	

	/**
	 * The state callbacks write mCurState directly and leave every view change to mHandler.
	 * onStreamError and onNoExistMedia only post a message and leave mCurState unchanged.
	 */
	private PlayEngineListener mPlayEngineListener = new PlayEngineListener() 
	{
		@Override
		public void onStreamError() 
		{
			mLogger.e("onStreamError....");
			mHandler.sendEmptyMessage(MSG_ON_STREAMERROR);
		}
		
		@Override
		public void onStop() 
		{
			mLogger.e("onStop....");
			// A stop returns to PAUSE, so the next click calls playRadio().
			mCurState = RadioState.PAUSE;
			mHandler.sendEmptyMessage(MSG_ON_STOP);
		}
		
		// The value travels in arg1 and is drawn against the bar's max of 100 set in init.
		@Override
		public void onPlayProcess(int proess)
		{
			mLogger.e("onPlayProcess: " + proess);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = proess;
			msg.what = MSG_PLAY_PRGRESS;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onPlay() 
		{
			mLogger.e("onPlay....");
			mCurState = RadioState.PLAY;
			mHandler.sendEmptyMessage(MSG_ON_PLAY);
		}
		
		@Override
		public void onPause() 
		{
			mLogger.e("onPause....");
			mCurState = RadioState.PAUSE;
			mHandler.sendEmptyMessage(MSG_ON_PAUSE);
		}
		
		@Override
		public void onNoExistMedia() 
		{
			mLogger.e("onNoExistMedia....");
			mHandler.sendEmptyMessage(MSG_ON_NOEXIST);
		}
		
		@Override
		public void onBufferProcess(int process)
		{
			mLogger.e("onBufferProcess: " + process);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = process;
			msg.what = MSG_BUFFER_PRGRESS;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Both handlers are empty, so pulling the playlist in the dialog loads nothing.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mPlaylistListener = new PullToRefreshBase.OnRefreshListener2<ListView>() 
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
		{

		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
		{

		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == MSG_BUFFER_PRGRESS)
			{
				int pro = msg.arg1;
				// Secondary progress shows buffering and primary progress shows playback, so both
				// fit on the one bar.
				mPBRadio.setSecondaryProgress(pro);
			}
			else if(msg.what == MSG_PLAY_PRGRESS)
			{
				int pro = msg.arg1;
				mPBRadio.setProgress(pro);
			}
			else if(msg.what == MSG_ON_PLAY)
			{
				mIVPlayPause.setImageResource(R.drawable.radio_pause);
			}
			else if(msg.what == MSG_ON_PAUSE)
			{
				mIVPlayPause.setImageResource(R.drawable.radio_play);
			}
			else if(msg.what == MSG_ON_STOP)
			{
				mIVPlayPause.setImageResource(R.drawable.radio_play);
				// A stop resets the bar.
				mPBRadio.setProgress(0);
			}
			else if(msg.what == MSG_ON_STREAMERROR)
			{
				Toast.makeText(RadioStationActivity.this, "stream error", Toast.LENGTH_SHORT).show();
				mIVPlayPause.setImageResource(R.drawable.radio_play);
			}
			else if(msg.what == MSG_ON_NOEXIST)
			{
				Toast.makeText(RadioStationActivity.this, "no exist media", Toast.LENGTH_SHORT).show();
				mIVPlayPause.setImageResource(R.drawable.radio_play);
			}
			
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registers with the application's activity list; finishSelf removes it again.
		QiBaApplication.getApplication().addActivity(this);
		
		setContentView(R.layout.activity_radiostation);
		
		setStatusBar();
		// Required for onEventMainThread to receive like results; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		mRadioInfo = (RadioListInfo) getIntent().getSerializableExtra(RADIOLIST_INFO);
		
		init();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void init()
	{
		mBtnBack = (ImageView) findViewById(R.id.idBtnBack);
		mIVPlayPause = (ImageView) findViewById(R.id.idIVPlayPause);
		mIVPlaylist = (ImageView) findViewById(R.id.idIVPlaylist);
		mPBRadio = (ProgressBar) findViewById(R.id.idPBRadio);
		mIVLike = (ImageView) findViewById(R.id.idIVLike);
		mIVComment = (ImageView) findViewById(R.id.idIVComment);
		mIVRadioBk = (KenBurnsView) findViewById(R.id.idIVRadio);
		mTVUserName = (TextView) findViewById(R.id.idTVUsernName);
		mTVRadioName = (TextView) findViewById(R.id.idTVRadioName);
		
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.radio_bk);
		mImageLoader = ImageLoader.getInstance();
		
		mBtnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onBackPressed();
				}
			}
		});
		
		mIVPlayPause.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				onClickPlayPause();
			}
		});
		
		mIVPlaylist.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				onClickPlaylist();
			}
		});
		
		mIVLike.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!Utility.isFastClick())
				{
					onClickLike();
				}
			}
		});
		
		mIVComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(!Utility.isFastClick())
				{
					onClickComment();
				}
			}
		});
		
		// Progress values from the listener are shown against a maximum of 100.
		mPBRadio.setMax(100);
		mPBRadio.setSecondaryProgress(0);
		mPBRadio.setProgress(0);
		
		// Both objects are replaced by the clones two lines below.
		mRadioList = new ArrayList<TopicInfo>();
		mMapUserInfo = new HashMap<String, SmallUserInfo>();
		
		// ArrayList and HashMap clone are shallow. Changing the copies' membership leaves
		// mRadioInfo alone, but the TopicInfo objects are shared, so setLike(1) shows through
		// both.
		mRadioList = (ArrayList<TopicInfo>) mRadioInfo.radioList.clone();
		mMapUserInfo = (HashMap<String, SmallUserInfo>) mRadioInfo.mapUserInfo.clone();
		mCurPlayIndex = mRadioInfo.playIndex;
		
		mPlaylistAdapter = new PlaylistAdapter(RadioStationActivity.this, mRadioList, mMapUserInfo);
		
		// Must run before setPlayList and the isPlaying check below, because it is what assigns
		// mPlayer.
		initRadio();
		
		setLike();
		setRadioInfo();
		setPlayList();
		
		// Three cases. An idle player starts at mCurPlayIndex through playRadio. A player already
		// on the same index only has its icon and state synced. A player on another index is
		// switched: playing index 2 and opened with playIndex 5 calls skipRadioTo(5).
		if(!mPlayer.isPlaying())
		{
			playRadio();
		}
		else
		{
			if(mPlayer.getCurPlayIndex() == mCurPlayIndex)
			{
				mIVPlayPause.setImageResource(R.drawable.radio_pause);
				mCurState = RadioState.PLAY;
			}
			else
			{
				skipRadioTo(mCurPlayIndex);
			}
		}
	}
	
	protected void setLike()
	{
		// Guards the index against the list size: with 3 topics only indexes 0 to 2 pass. Nothing
		// changes when the list is empty.
		if(!mRadioList.isEmpty()
				&& mCurPlayIndex <= mRadioList.size() - 1)
		{
			if(mRadioList.get(mCurPlayIndex).getLike() == 1)
			{
				mIVLike.setImageResource(R.drawable.radio_liked);
			}
			else
			{
				mIVLike.setImageResource(R.drawable.radio_like);
			}
		}
	}
	
	protected void setRadioInfo()
	{
		if(!mRadioList.isEmpty()
				&& mCurPlayIndex <= mRadioList.size() - 1)
		{
			mTVRadioName.setText(mRadioList.get(mCurPlayIndex).getTopicdata().getContent());
			// The poster's nickname is looked up in the user map by the topic's account id.
			mTVUserName.setText(mMapUserInfo.get(mRadioList.get(mCurPlayIndex).getAccountid()).getNickname());
			
			String url = mRadioList.get(mCurPlayIndex).getTopicdata().getBgurl();
			mImageLoader.displayImage(url, mIVRadioBk, mOptions);
		}
	}
	
	protected void onClickLike()
	{
		if(!mRadioList.isEmpty()
				&& mCurPlayIndex <= mRadioList.size() - 1)
		{
			// A request goes out only when the topic is not yet liked, and a second tap on a liked
			// topic does nothing. The dialog stays up until onLikeSucceed or onLikeFailed hides
			// it.
			if(mRadioList.get(mCurPlayIndex).getLike() != 1)
			{
				showLoadingDlg("请求中...");
				mTopicModule.topicCommentLike("0", "", "0", String.valueOf(mRadioList.get(mCurPlayIndex).getTopicid()));
			}
		}
		else
		{
			Toast.makeText(this, "暂无电台", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onClickComment()
	{
		// There is no isEmpty check here, but with an empty list size() - 1 is -1, so index 0
		// fails and nothing happens.
		if(mCurPlayIndex <= mRadioList.size() - 1)
		{
			TopicInfo info = mRadioList.get(mCurPlayIndex);
			SmallUserInfo userInfo = mMapUserInfo.get(info.getAccountid());
			
			// The detail screen opens only when the poster's info is in the map.
			if(userInfo != null)
			{
				Intent intent = new Intent(RadioStationActivity.this, TopicDetailActivity.class);
				intent.putExtra("topic_info", info);
				intent.putExtra("smalluser_info", userInfo);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Reached through onEventMainThread. It marks the current topic liked and redraws the like
	 * icon.
	 */
	public void onLikeSucceed()
	{
		hideLoadingDlg();
		Toast.makeText(RadioStationActivity.this, getResources().getString(R.string.likeSucceed), Toast.LENGTH_SHORT).show();
		mRadioList.get(mCurPlayIndex).setLike(1);
		setLike();
	}
	
	public void onLikeFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(RadioStationActivity.this, getResources().getString(R.string.likeFailed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * These four callbacks are empty, so their results are dropped.
	 */
	public void onLoadRadiosSucced(List<TopicInfo> infoList)
	{
		
	}

	public void onLoadRadiosFailed(String err)
	{
		
	}
	
	public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos)
	{
		
	}
	
	public void onLoadSmallUserInfosFailed(String err)
	{
		
	}
	
	/**
	 * The two ifs are not chained with else. pauseRadio sets DISABLE, so the second test then
	 * fails and one click does only one action.
	 */
	protected void onClickPlayPause()
	{
		if(mCurState == RadioState.DISABLE)
		{
			mLogger.e("no time to play or pause");
		}
		else
		{
			if(mCurState == RadioState.PLAY)
			{
				pauseRadio();
			}

			if(mCurState == RadioState.PAUSE)
			{
				playRadio();
			}
		}
	}
	
	protected void onClickPlaylist()
	{
		// The dialog is 120 px narrower than the screen, and shorter than it by two times 100 dp.
		// For example, a 1920 px screen with dp2Pix(100) = 300 gives a height of 1920 - 600 =
		// 1320.
		int width = Utility.getScreenWithInPix();
		int height = (Utility.getScreenHeightInPix() - Utility.dp2Pix(100) * 2);
		
		final CommonDialog dlg = new CommonDialog(RadioStationActivity.this, R.layout.dialog_radio_playlist, R.style.PlayListDialogTheme,
				width - 120, height);
		
		TextView tvCancel = (TextView) dlg.findViewById(R.id.idCancel);
		TextView tvOK = (TextView) dlg.findViewById(R.id.idOK);
		
		// The list view is kept only while the dialog is open; OK and Cancel clear it. The same
		// adapter is reattached on each opening.
		mLVRadios = (PullToRefreshListView) dlg.findViewById(R.id.idLVRadios);
		mLVRadios.setAdapter(mPlaylistAdapter);
		mPlaylistAdapter.notifyDataSetChanged();
		
		mLVRadios.setOnRefreshListener(mPlaylistListener);
		mLVRadios.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				// Takes the row id (arg3), not the position (arg2), as the index. A tap only marks
				// the row, and playback changes only on OK.
				int sel = Long.valueOf(arg3).intValue();
				mPlaylistAdapter.setSelectItem(sel);
				mPlaylistAdapter.notifyDataSetInvalidated();
			}
		});
		
		tvOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				mLVRadios = null;
				int selectedItem = mPlaylistAdapter.getSelectedItem();
				
				// Skips only for a non-negative selection that differs from the current index.
				// Picking the current topic leaves playback alone.
				if((selectedItem >= 0) && (mCurPlayIndex != selectedItem))
				{
					skipRadioTo(selectedItem);
				}
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
				mLVRadios = null;
			}
		});
		
		dlg.show();
	}

	protected void initRadio()
	{
		mLogger.i("init radio....");

		// mPlayer is taken from the module before initRadioPlayer runs. Setting the listener
		// routes the shared player's callbacks into this activity.
		mPlayer = mRadioModule.getRadioPlayer();
		mRadioModule.initRadioPlayer();;
		
		mPlayer.setPlayEngineListener(mPlayEngineListener);
	}
	
	protected void setPlayList()
	{
		// Builds one track per topic in list order, so a track index equals the matching topic
		// index.
		List<TrackInfo> infoList = new ArrayList<TrackInfo>();

		for (TopicInfo info : mRadioList) 
		{
			TrackInfo track = new TrackInfo();
			track.setUrl(info.getTopicdata().getMediaurl());

			infoList.add(track);
		}

		mPlayer.setPlayList(infoList);
	}
	
	protected void playRadio()
	{
		mLogger.i("play radio....");
		
		// Stays DISABLE until onPlay reports PLAY, blocking repeated clicks meanwhile.
		mCurState = RadioState.DISABLE;
		
		//first play
		if(!mPlayer.isPlaying())
		{
			skipRadioTo(mCurPlayIndex);
		}
		else
		{
			mPlayer.play(0);
		}
	}
	
	protected void skipRadioTo(int index)
	{
		mLogger.i("skipto radio: " + index);
		// The index, like icon and title change before the player switches, so the screen shows
		// the new topic at once.
		mCurPlayIndex = index;
		
		setLike();
		setRadioInfo();
		
		mCurState = RadioState.DISABLE;
		
		mPlayer.skipTo(index);
	}
	
	protected void pauseRadio()
	{
		mLogger.i("pause radio....");
		
		mCurState = RadioState.DISABLE;
		mPlayer.pause();
	}
	
	protected void stopRadio()
	{
		mLogger.i("stop radio....");
		
		mCurState = RadioState.DISABLE;
		mPlayer.stop();
	}
	
	@Override
	public void onBackPressed() 
	{
		// getRadioInBg picks the exit behaviour. 0 releases the player and closes. 1 keeps a
		// playing radio running in the background and releases only an idle player. Any other
		// value asks the user and saves 1 on confirm or 0 on cancel, so the dialog appears only
		// until a choice is saved.
		if(SharedPreferencesManager.getInstance().getRadioInBg() == 0)
		{
			mRadioModule.unintRadioPlayer();
			finishSelf();
			super.onBackPressed();
		}
		else if(SharedPreferencesManager.getInstance().getRadioInBg() == 1)
		{
			if(!mPlayer.isPlaying())
			{
				mLogger.e("1 pause to unint...");
				mRadioModule.unintRadioPlayer();
			}
			
			finishSelf();
			
			super.onBackPressed();
		}
		else
		{
			// The dialog paths call finishSelf but not super.onBackPressed.
			DialogUtil.customDialog(RadioStationActivity.this, getResources().getString(R.string.radioExitTip), new DialogUtil.DialogListenner() 
			{
				@Override
				public void confirm() 
				{
					SharedPreferencesManager.getInstance().setRadioInBg(1);
					if(!mPlayer.isPlaying())
					{
						mRadioModule.unintRadioPlayer();
					}
					
					finishSelf();
				}
				
				@Override
				public void cancel()
				{
					SharedPreferencesManager.getInstance().setRadioInBg(0);
					mRadioModule.unintRadioPlayer();
					finishSelf();
				}
			});
		}	
	}

	@Override
	public void finishSelf() 
	{
		// Removes the activity from the list it joined in onCreate before finishing.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		
		super.finishSelf();
	}
	
	/**
	 * EventBus delivers here on the main thread. Each event is matched against a like result by
	 * equals, and a failure passes event.content on as the error text.
	 */
	public void onEventMainThread(EventPkg event)
	{
		if(event.equals(EBEvent.EVENT_TOPICLIKE_FAILED))
		{
			mLogger.i("event like radio failed...");
			onLikeFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_TOPICLIKE_SUCCEED))
		{
			mLogger.i("event like radio succeed...");
			onLikeSucceed();
		}
	}
}
