/*
 * Builds a chat input bar from an inflated layout and drives which widgets show through a small
 * state machine. Taps on the icons, the text field or the grids call showState, which hands off to
 * one show*State method per state and records the result in mCurState. The edit mode fixed at
 * construction decides what each state reveals, and in the full mode a text watcher swaps the send
 * button and the voice icon as text appears or disappears. Holding the voice button opens a
 * recording overlay on the parent view, where a Handler tick every 100 ms advances the elapsed
 * time, countdown and volume meter, stopping at 60 seconds. Sends, recording outcomes and picture
 * or camera requests go out through OnMutiEditListener.
 */
package com.seldavo.util;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.adapter.EmotionGridAdapter;
import com.seldavo.adapter.FuncsGridAdapter;
import com.seldavo.bean.ChatFuncInfo;
import com.seldavo.bean.EmotionInfo;
import com.seldavo.config.EmotionManager;
import com.seldavo.qiba.R;
import com.seldavo.qiba.module.AudioModule;

import java.util.ArrayList;

public class MutiEditBar {
	private Context mCtx = null;
	
	private View mView = null;
	/** 编辑条的父视图 */
	private View mParentView = null;
	private OnMutiEditListener mListener = null;
	/**
	 * Holds one of the MutiEditMode constants. For any other value the show*State methods change
	 * no widgets but still record the new state.
	 */
	private int mEditMode = MutiEditMode.MODE_TEXT_EMO;
	
	/**
	 * Starts at STATE_NONE, so the showState(mCurState) call at the end of initView takes the
	 * same-state branch rather than running showNoneState.
	 */
	private int mCurState = MutiEditState.STATE_NONE;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that builds the
	 * bar. It carries both the delayed panel switches and the recording ticks.
	 */
	private Handler mHandler = new Handler();
	
	private RelativeLayout mRLTop = null;
	private FrameLayout mFLFunc = null;
	private ImageView mIVShowFunc = null;
	private ImageView mIVHideFunc = null;
	private FrameLayout mFLEmotion = null;
	private ImageView mIVEmotion = null;
	private ImageView mIVEmoKeyboard = null;
	private FrameLayout mFLOperate = null;
	private Button mBtnOperate = null;
	private ImageView mIVAudio = null;
	private ImageView mIVAudioKeyboard = null;
	private EditText mETInput = null;
	private Button mBtnAudio = null;
	
	private RelativeLayout mRLBottom = null;
	private RelativeLayout mRLEmotion = null;
	private ImageView mIVDelete = null;
	private GridView mGVEmotion = null;
	private RelativeLayout mRLFunc = null;
	private GridView mGVFunc = null;
	
	//录音相关
	/** 录音View*/
	private View mRecordView = null;
	private RelativeLayout mRLRecord = null;
	/** 录音背景图*/
	private ImageView mIVRecordBk = null;
	/** 录音Empty图标*/
	private ImageView mIVRecordEmptyIcon = null;
	/** 录音Full图标*/
	private ImageView mIVRecordFullIcon = null;
	/** 录音状态*/
	private TextView mTVRecordState = null;
	/** 音量显示图*/
	private ClipDrawable mClipFull = null;
	/** 录音倒计时*/
	private TextView mTVCountdown = null;
	
	/** 录音背景按钮的位置，left，top，right，bottom */
	private int[] mRecordBkPos = new int[4];
	/** 是否在录音背景区域内*/
	private boolean mInRecordBk = false;
	/**
	 * True while the overlay shows the cancel look. It is kept apart from mInRecordBk so that
	 * changeRecord only redraws when the finger crosses the region boundary.
	 */
	private boolean mRecordSelected = false;
	/** 每次录音的时长，毫秒*/
	private int mRecordTime = 0;
	/** 最大录音时长60s，*/
	private static final int MAX_RECORD_TIME = 60 * 1000;
	/** 最短录音时长1s，时长不超过最短录音时长视为太短*/
	private static final int MIN_RECORD_TIME = 1 * 1000;
	/**
	 * 100 ms serves as both the recording tick period and the pause between hiding the keyboard
	 * and opening the emotion or function panel.
	 */
	private static final int DELAY_RECORD_TIME = 100;
	
	/**
	 * These lists back the two grids; item clicks read entries back from the adapters by position.
	 */
	private ArrayList<EmotionInfo> mEmotionList = null;
	private EmotionGridAdapter mEmotionGridAdapter = null;
	private ArrayList<ChatFuncInfo> mFuncsList = null;
	private FuncsGridAdapter mFuncsGridAdapter = null;

	private Logger mLogger = Logger.getLogger(MutiEditBar.class);
	/**
	 * The singleton is only polled for the current volume on each recording tick.
	 */
	private AudioModule mAudioModule = AudioModule.getInstance();
	
	/**
	 * 设置模式，目前支持文本+表情，文本+表情+功能+声音两种
	 * @param ctx
	 * @param parentView
	 * @param mode
	 * @param listener
	 */
	public MutiEditBar(Context ctx, View parentView, int mode, OnMutiEditListener listener) {
		mCtx = ctx;
		mEditMode = mode;
		mListener = listener;
		mParentView = parentView;
		// Runs last because initView reads mEditMode and mParentView, and its handlers use
		// mListener.
		initView();
	}
	
	public View getView() {
		return mView;
	}
	
	protected void initView() {
		// Inflated with a null root, so the caller must add getView() to its own hierarchy.
		mView = LayoutInflater.from(mCtx).inflate(R.layout.mutiedit_bar, null);
		mRLTop = (RelativeLayout) mView.findViewById(R.id.idRLTop);
		mFLFunc = (FrameLayout) mView.findViewById(R.id.idFLFunc);
		mIVShowFunc = (ImageView) mView.findViewById(R.id.idIVShowFunc);
		mIVHideFunc = (ImageView) mView.findViewById(R.id.idIVHideFunc);
		mFLEmotion = (FrameLayout) mView.findViewById(R.id.idFLEmotion);
		mIVEmotion = (ImageView) mView.findViewById(R.id.idIVEmotion);
		mIVEmoKeyboard = (ImageView) mView.findViewById(R.id.idIVEmoKeyboard);
		mFLOperate = (FrameLayout) mView.findViewById(R.id.idFLOperate);
		mBtnOperate = (Button) mView.findViewById(R.id.idBtnOperate);
		mIVAudio = (ImageView) mView.findViewById(R.id.idIVAudio);
		mIVAudioKeyboard = (ImageView) mView.findViewById(R.id.idIVAudioKeyboard);
		mETInput = (EditText) mView.findViewById(R.id.idETInput);
		mBtnAudio = (Button) mView.findViewById(R.id.idBtnAudio);
		
		mRLBottom = (RelativeLayout) mView.findViewById(R.id.idRLBottom);
		mRLEmotion = (RelativeLayout) mView.findViewById(R.id.idRLEmotion);
		mIVDelete = (ImageView) mView.findViewById(R.id.idIVDelete);
		mGVEmotion = (GridView) mView.findViewById(R.id.idGVEmotion);
		mRLFunc = (RelativeLayout) mView.findViewById(R.id.idRLFunc);
		mGVFunc = (GridView) mView.findViewById(R.id.idGVFunc);
		
		// The voice button takes raw touch events instead of clicks because recording follows
		// press, move and release.
		mBtnAudio.setOnTouchListener(mTouchRecordListener);
		
		// Each icon click is first checked with Utility.isFastClick and dropped when that returns
		// true.
		mIVShowFunc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickShowFunc();
				}
			}
		});
		
		mIVHideFunc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickHideFunc();
				}
			}
		});
		
		mIVEmotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickEmotion();
				}
			}
		});
		
		mIVEmoKeyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickEmoKeyboard();
				}
			}
		});
		
		mBtnOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickOperate();
				}
			}
		});
		
		mIVAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickAudio();
				}
			}
		});
		
		mIVAudioKeyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickAudioKeyboard();
				}
			}
		});
		
		mIVDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickIVDelete();
				}
			}
		});
		
		// Touching the input switches to the texting state on ACTION_DOWN. Returning false lets
		// the EditText still handle the touch for focus and cursor placement.
		mETInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showState(MutiEditState.STATE_TEXTING);
				}
				return false;
			}
		});
		
		// Order matters: the overlay, grids and watcher must exist before showState applies the
		// initial visibility.
		initRecordView();
		
		initEmotion();
		
		initFuncs();
		
		setTextInputWatcher();
		
		showState(mCurState);
	}
	
	/**
	 * 初始化录音界面
	 */
	protected void initRecordView() {
		// Without a parent view the overlay is not built and every recording widget field stays
		// null.
		if (mParentView != null) {
			mRecordView = LayoutInflater.from(mCtx).inflate(R.layout.mutiedit_recording_view, null);
			mRLRecord = (RelativeLayout) mRecordView.findViewById(R.id.idRLRecord);
			mIVRecordBk = (ImageView) mRecordView.findViewById(R.id.idIVRecordStateBk);
			mIVRecordEmptyIcon = (ImageView) mRecordView.findViewById(R.id.idIVRecordEmptyIcon);
			mIVRecordFullIcon = (ImageView) mRecordView.findViewById(R.id.idIVRecordFullIcon);
			mTVRecordState = (TextView) mRecordView.findViewById(R.id.idTVRecordState);
			mTVCountdown = (TextView) mRecordView.findViewById(R.id.idTVCountdown);
			
			// The full icon's drawable is cast to ClipDrawable, whose level (0 to 10000) sets how
			// much of it is drawn; setVolume maps volume onto that range.
			mClipFull = (ClipDrawable) mIVRecordFullIcon.getDrawable();
			
			// The parent must be a RelativeLayout. The overlay is added last at full size, so it
			// draws above the parent's other children.
			RelativeLayout rlParent = (RelativeLayout) mParentView;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rlParent.addView(mRecordView, lp);
		}
	}
	
	protected void initEmotion() {
		mEmotionList = EmotionManager.getInstance().getEmotionList();
		mEmotionGridAdapter = new EmotionGridAdapter(mCtx, mEmotionList);
		mGVEmotion.setAdapter(mEmotionGridAdapter);
		mGVEmotion.setOnItemClickListener(mEmotionClickListener);
	}
	
	protected void initFuncs() {
		// Only the album and camera entries are built. Their action names are the strings that
		// onItemClickFunc matches.
		mFuncsList = new ArrayList<ChatFuncInfo>();
		ChatFuncInfo picFunc = new ChatFuncInfo();
		picFunc.setFuncActionname("action_album");
		picFunc.setFuncIconId(R.drawable.mutiedit_pic_icon);
		picFunc.setFuncName("相册");
		mFuncsList.add(picFunc);
		
		ChatFuncInfo cameraFunc = new ChatFuncInfo();
		cameraFunc.setFuncActionname("action_camera");
		cameraFunc.setFuncIconId(R.drawable.mutiedit_camera_icon);
		cameraFunc.setFuncName("拍照");
		mFuncsList.add(cameraFunc);
		
		mFuncsGridAdapter = new FuncsGridAdapter(mCtx, mFuncsList);
		mGVFunc.setAdapter(mFuncsGridAdapter);
		mGVFunc.setOnItemClickListener(mFuncClickListener);
	}
	
	protected void setTextInputWatcher() {
		// Each edit, including the setText("") after a successful send, re-runs showWhichOperate.
		mETInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showWhichOperate();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * <pre>
	 * 当有文字输入的时候，显示发送按钮，否则显示声音图标
	 * </pre>
	 */
	protected void showWhichOperate() {
		// In text-plus-emotion mode nothing changes here, and the send button stays as the state
		// methods left it.
		if (mEditMode != MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mLogger.i("text emo mode...");
		} else {
			String content = mETInput.getText().toString();
			// For example, typing "hi" hides both voice icons and shows the send button, while
			// clearing the field back to "" shows the voice icon again.
			if (content != null && !content.isEmpty()) {
				mIVAudio.setVisibility(View.GONE);
				mIVAudioKeyboard.setVisibility(View.GONE);
				mBtnOperate.setVisibility(View.VISIBLE);
			} else {
				mIVAudio.setVisibility(View.VISIBLE);
				mIVAudioKeyboard.setVisibility(View.GONE);
				mBtnOperate.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 表情单击事件处理函数
	 */
	private OnItemClickListener mEmotionClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes the adapter, whose items are cast to EmotionInfo.
			onItemClickEmotion((EmotionInfo) mEmotionGridAdapter.getItem(position));
		}
	};
	
	/**
	 * 功能单击事件处理函数
	 */
	private OnItemClickListener mFuncClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onItemClickFunc((ChatFuncInfo) mFuncsGridAdapter.getItem(position));
		}
	};
	
	/**
	 * 点击表情的处理
	 * @param info
	 */
	protected void onItemClickEmotion(EmotionInfo info) {
		if (info == null || info.getName() == null || info.getName().isEmpty()) {
			return;
		}
		
		// The emotion's name is looked up as a drawable resource name in this app's package.
		// getIdentifier returns 0 when no resource has that name.
		int drawableId = mCtx.getResources().getIdentifier(info.getName(), "drawable",
				mCtx.getPackageName());
		SpannableString spannableString = EmotionUtil.getInstance().addFace(
				mCtx, drawableId, info.getPhrase());
		// append always adds the span at the end of the text, not at the cursor.
		mETInput.append(spannableString);
	}
	
	/**
	 * 点击功能的处理
	 * @param info
	 */
	protected void onItemClickFunc(ChatFuncInfo info) {
		if (info == null || info.getFuncActionname() == null || info.getFuncActionname().isEmpty()) {
			return;
		}
		
		// Action names are matched exactly, and any other name does nothing.
		if (info.getFuncActionname().equals("action_album")) {
			onClickChatPicture();
		} else if (info.getFuncActionname().equals("action_audio")) {
			showState(MutiEditState.STATE_SOUND);
		} else if (info.getFuncActionname().equals("action_camera")) {
			onClickCamera();
		}
	}
	
	protected void onClickChatPicture() {
		if (mListener != null) {
			mListener.onOpenPicture();
		}
	}
	
	protected void onClickCamera() {
		if (mListener != null) {
			mListener.onOpenCamera();
		}
	}
	
	/**
	 * 删除表情或文字，如果为表情（即“[...]”的形式），需特殊处理
	 */
	protected void onClickIVDelete() {
		// Deletes the character before the cursor, but removes a whole bracketed emotion phrase
		// when that character is ']'. For example, with "ab[smile]" and the cursor at 9,
		// lastIndexOf("[", 8) gives 2, so 2..9 is deleted and "ab" remains. With no '[' before it,
		// only the ']' goes. A cursor at 0 or below deletes nothing.
		int selection = mETInput.getSelectionStart();
		String text = mETInput.getText().toString();
		if (selection > 0) {
			String text2 = text.substring(selection - 1, selection);
			if ("]".equals(text2)) {
				int start = text.lastIndexOf("[", selection - 1);
				int end = selection;
				if (start >= 0) {
					mETInput.getText().delete(start, end);
					return;
				}
			}
			mETInput.getText().delete(selection - 1, selection);
		}
	}
	
	protected void onClickAudio() {
		showState(MutiEditState.STATE_SOUND);
	}
	
	protected void onClickAudioKeyboard() {
		showState(MutiEditState.STATE_NONE);
	}
	
	protected void onClickOperate() {
		if (mListener != null) {
			String content = mETInput.getText().toString();
			// The field is cleared only when onSend reports success, so a failed send keeps the
			// draft.
			if (mListener.onSend(content)) {
				mETInput.setText("");
			}
		}
	}
	
	protected void onClickEmotion() {
		// When the keyboard may be up, it is hidden first and the panel appears 100 ms later; from
		// any other state the panel opens at once.
		if (mCurState == MutiEditState.STATE_TEXTING) {
			Utility.setInputShow(false, mView);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showState(MutiEditState.STATE_EMO);
				}
			}, DELAY_RECORD_TIME);
			
		} else {
			showState(MutiEditState.STATE_EMO);
		}
	}
	
	protected void onClickEmoKeyboard() {
		showState(MutiEditState.STATE_TEXTING);
	}
	
	/**
	 * Uses the same hide-then-delay sequence as onClickEmotion, but opens the function panel.
	 */
	protected void onClickShowFunc() {
		if (mCurState == MutiEditState.STATE_TEXTING) {
			Utility.setInputShow(false, mView);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showState(MutiEditState.STATE_FUNC);
				}
			}, DELAY_RECORD_TIME);
		} else {
			showState(MutiEditState.STATE_FUNC);
		}
	}
	
	protected void onClickHideFunc() {
		mLogger.i("onClickHideFunc....");
		showState(MutiEditState.STATE_NONE);
	}
	
	/**
	 * 显示具体状态
	 * @param state
	 */
	protected void showState(int state) {
		// Asking for the current state does not rebuild the layout. In text-plus-emotion mode it
		// only hides the function frame and replaces a visible voice icon with the send button.
		if (state == mCurState) {
			if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
				if (mFLFunc.getVisibility() == View.VISIBLE) {
					mFLFunc.setVisibility(View.GONE);
				}
				if (mIVAudio.getVisibility() == View.VISIBLE) {
					mIVAudio.setVisibility(View.GONE);
					mBtnOperate.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A state value outside the five constants matches no case and leaves mCurState
			// unchanged.
			switch (state) {
			case MutiEditState.STATE_NONE: 
				showNoneState();
				break;
			case MutiEditState.STATE_TEXTING:
				showTextingState();
				break;
			case MutiEditState.STATE_FUNC:
				showFuncState();
				break;
			case MutiEditState.STATE_EMO:
				showEmotionState();
				break;
			case MutiEditState.STATE_SOUND:
				showSoundState();
				break;
			}
		}
	}
	
	/**
	 * Hides the keyboard and the bottom panel. In full mode the send-or-voice choice is left to
	 * showWhichOperate.
	 */
	private void showNoneState() {
		Utility.setInputShow(false, mView);

		if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.VISIBLE);
			mIVEmoKeyboard.setVisibility(View.GONE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			mBtnOperate.setVisibility(View.VISIBLE);
			mIVAudio.setVisibility(View.GONE);
			mIVAudioKeyboard.setVisibility(View.GONE);
		} else if (mEditMode == MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.VISIBLE);
			mIVShowFunc.setVisibility(View.VISIBLE);
			mIVHideFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.VISIBLE);
			mIVEmoKeyboard.setVisibility(View.GONE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			
			showWhichOperate();
		}

		mCurState = MutiEditState.STATE_NONE;
	}
	
	/**
	 * Lays out the same widgets as showNoneState; the only differences are that the keyboard is
	 * requested and the recorded state is TEXTING.
	 */
	private void showTextingState() {
		Utility.setInputShow(true, mView);
		
		if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.VISIBLE);
			mIVEmoKeyboard.setVisibility(View.GONE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			mBtnOperate.setVisibility(View.VISIBLE);
			mIVAudio.setVisibility(View.GONE);
			mIVAudioKeyboard.setVisibility(View.GONE);
		} else if (mEditMode == MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.VISIBLE);
			mIVShowFunc.setVisibility(View.VISIBLE);
			mIVHideFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.VISIBLE);
			mIVEmoKeyboard.setVisibility(View.GONE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			
			showWhichOperate();
		}

		mCurState = MutiEditState.STATE_TEXTING;
	}
	
	/**
	 * Tells the listener through onOpenFuns. In text-plus-emotion mode no widgets change, yet the
	 * state is still recorded as FUNC.
	 */
	private void showFuncState() {
		Utility.setInputShow(false, mView);
		if (mListener != null) {
			mListener.onOpenFuns();
		}
		if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
		} else if (mEditMode == MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.VISIBLE);
			mRLEmotion.setVisibility(View.GONE);
			mRLFunc.setVisibility(View.VISIBLE);
			mFLFunc.setVisibility(View.VISIBLE);
			mIVShowFunc.setVisibility(View.GONE);
			mIVHideFunc.setVisibility(View.VISIBLE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.VISIBLE);
			mIVEmoKeyboard.setVisibility(View.GONE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			
			showWhichOperate();
		}

		mCurState = MutiEditState.STATE_FUNC;
	}
	
	/**
	 * Also notifies through onOpenFuns. It then shows the emotion grid in the bottom panel and
	 * swaps the emotion icon for the keyboard icon, so a second tap returns to texting.
	 */
	private void showEmotionState() {
		Utility.setInputShow(false, mView);
		if (mListener != null) {
			mListener.onOpenFuns();
		}
		if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.VISIBLE);
			mRLEmotion.setVisibility(View.VISIBLE);
			mRLFunc.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.GONE);
			mIVEmoKeyboard.setVisibility(View.VISIBLE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			mBtnOperate.setVisibility(View.VISIBLE);
			mIVAudio.setVisibility(View.GONE);
			mIVAudioKeyboard.setVisibility(View.GONE);
		} else if (mEditMode == MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.VISIBLE);
			mRLEmotion.setVisibility(View.VISIBLE);
			mRLFunc.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.VISIBLE);
			mIVShowFunc.setVisibility(View.VISIBLE);
			mIVHideFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.VISIBLE);
			mIVEmotion.setVisibility(View.GONE);
			mIVEmoKeyboard.setVisibility(View.VISIBLE);

			mETInput.setVisibility(View.VISIBLE);
			mBtnAudio.setVisibility(View.GONE);

			mFLOperate.setVisibility(View.VISIBLE);
			
			showWhichOperate();
		}

		mCurState = MutiEditState.STATE_EMO;
	}
	
	/**
	 * In full mode the text field and emotion frame are replaced by the hold-to-talk button, with
	 * the keyboard icon as the way back. In text-plus-emotion mode no widgets change.
	 */
	private void showSoundState() {
		Utility.setInputShow(false, mView);

		if (mEditMode == MutiEditMode.MODE_TEXT_EMO) {
		} else if (mEditMode == MutiEditMode.MODE_TEXT_EMO_FUNC_SOUND) {
			mRLTop.setVisibility(View.VISIBLE);
			mRLBottom.setVisibility(View.GONE);
			mFLFunc.setVisibility(View.VISIBLE);
			mIVShowFunc.setVisibility(View.VISIBLE);
			mIVHideFunc.setVisibility(View.GONE);

			mFLEmotion.setVisibility(View.GONE);

			mETInput.setVisibility(View.GONE);
			mBtnAudio.setVisibility(View.VISIBLE);

			mFLOperate.setVisibility(View.VISIBLE);
			mBtnOperate.setVisibility(View.GONE);
			mIVAudio.setVisibility(View.GONE);
			mIVAudioKeyboard.setVisibility(View.VISIBLE);
		}

		mCurState = MutiEditState.STATE_SOUND;
	}
	
	/**
	 * Lets the host collapse any open panel or keyboard back to the idle bar.
	 */
	public void onClickOutside() {
		showState(MutiEditState.STATE_NONE);
	}
	
	/**
	 * 设置音量，0-100
	 */
	public void setVolume(int volume) {
		mLogger.i("setVolume(%d)...", volume);
		// Only applies while the full icon is visible, so the meter stays hidden in the cancel
		// look. Input is clamped to 0..100 and scaled by 100 to a ClipDrawable level; for example,
		// 37 becomes 3700, and 150 clamps to 100 and becomes 10000.
		if (mIVRecordFullIcon != null && mIVRecordFullIcon.getVisibility() == View.VISIBLE) {
			if (volume < 0) {
				volume = 0;
			}
			if (volume > 100) {
				volume = 100;
			}
			volume *= 100;
			mClipFull.setLevel(volume);
		} else {
			mLogger.i("setVolume failed for full icon is gone...");
		}
	}
	
	/**
	 * 设置编辑框的文字提示
	 * @param hint
	 */
	public void setEditHint(String hint) {
		// A null or empty hint is ignored, so the previous hint remains.
		if (!TextUtils.isEmpty(hint)) {
			mETInput.setHint(hint);
		}
	}
	
	/**
	 * Puts the overlay back to its normal, non-cancel look and zeroes the elapsed time before each
	 * recording and after each stop.
	 */
	protected void resetRecordState() {
		mInRecordBk = false;
		mRecordSelected = false;
		mRecordTime = 0;
		mIVRecordBk.setImageResource(R.drawable.mutiedit_recordbk_normal);
		mIVRecordEmptyIcon.setImageResource(R.drawable.mutiedit_recordicon_empty);
		mIVRecordFullIcon.setVisibility(View.VISIBLE);
		mTVCountdown.setText("0s");
		mTVRecordState.setText(R.string.chatMsgUpMoveCancel);
		setVolume(0);
	}
	
	/**
	 * 开始录音
	 */
	protected void startRecord() {
		// Acts only when the overlay is not already showing, so a repeated press cannot restart a
		// recording in progress.
		if (mRLRecord.getVisibility() != View.VISIBLE) {
			resetRecordState();
			
			mRLRecord.setVisibility(View.VISIBLE);
			// Screen bounds are captured once per recording as left, top, right and bottom, so
			// they can be compared with raw touch coordinates on each move.
			mIVRecordBk.getLocationOnScreen(mRecordBkPos);
			mRecordBkPos[2] = mRecordBkPos[0] + mIVRecordBk.getWidth();
			mRecordBkPos[3] = mRecordBkPos[1] + mIVRecordBk.getHeight();
			mLogger.i("recordbk region(%d, %d, %d, %d)...", mRecordBkPos[0], mRecordBkPos[1], mRecordBkPos[2], mRecordBkPos[3]);
			startRecordAnimation();
			startRecordCountdown();
			
			if (mListener != null) {
				mListener.onStartRecord();
			}
		}
	}
	
	/**
	 * 停止录音
	 */
	protected void stopRecord() {
		// Acts only while the overlay is visible. A release after the automatic stop at 60 seconds
		// therefore reports nothing a second time.
		if (mRLRecord.getVisibility() == View.VISIBLE) {
			mRLRecord.setVisibility(View.INVISIBLE);
			if (mInRecordBk) {
				if (mListener != null) {
					mListener.onCancelRecord();
				}
			} else {
				if (mListener != null) {
					// Elapsed time grows in 100 ms steps, so exactly 1000 ms still counts as too
					// short. 2300 ms is reported as 2 seconds, because integer division truncates.
					if (mRecordTime <= MIN_RECORD_TIME) {
						mListener.onRecordTooShort();
					} else {
						mListener.onStopRecord(mRecordTime / 1000);
					}
				}
			}
			
			// The pending tick is removed before the reset, so no tick can run after the time has
			// been zeroed.
			stopRecordAnimation();
			stopRecordCountdown();
			resetRecordState();
		}
	}
	
	/**
	 * 改变录音界面，根据情况显示不同界面
	 */
	protected void changeRecord() {
		// Redraws only on transitions between inside and outside the region; repeated moves on the
		// same side do nothing.
		if (mRLRecord.getVisibility() == View.VISIBLE) {
			if (!mRecordSelected && mInRecordBk) {
				mLogger.i("change record to selected...");
				mRecordSelected = true;
				mIVRecordBk.setImageResource(R.drawable.mutiedit_recordbk_selected);
				mIVRecordEmptyIcon.setImageResource(R.drawable.mutiedit_recordicon_cancel);
				mIVRecordFullIcon.setVisibility(View.INVISIBLE);
				mTVRecordState.setText(R.string.chatMsgReleaseCancel);
			} else if (mRecordSelected && !mInRecordBk) {
				mLogger.i("change record to unselected...");
				mRecordSelected = false;
				mIVRecordBk.setImageResource(R.drawable.mutiedit_recordbk_normal);
				mIVRecordEmptyIcon.setImageResource(R.drawable.mutiedit_recordicon_empty);
				mIVRecordFullIcon.setVisibility(View.VISIBLE);
				mTVRecordState.setText(R.string.chatMsgUpMoveCancel);
			}
		}
	}

	/**
	 * Touch事件处理，点击录音，移动到录制块取消录音
	 */
	private OnTouchListener mTouchRecordListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press starts recording unless filtered by isFastClick, and a release stops it. A
			// cancel marks the finger as inside the region, so the gesture is reported as a
			// cancelled recording.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!Utility.isFastClick()) {
					startRecord();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopRecord();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mInRecordBk = true;
				stopRecord();
			} else {
				// Every other action, such as a move, is hit-tested against the captured bounds
				// using inclusive edges on raw screen coordinates.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				if (x >= mRecordBkPos[0] && x <= mRecordBkPos[2]
						&& y >= mRecordBkPos[1] && y <= mRecordBkPos[3]) {
					mInRecordBk = true;
				} else {
					mInRecordBk = false;
				}
				
				changeRecord();
			}

			// Returning false leaves the button's own touch handling, such as its pressed look, in
			// effect.
			return false;
		}
	};
	
	protected void startRecordAnimation() {
		if (mIVRecordBk != null) {
			Animation recordAni = AnimationUtils.loadAnimation(mCtx, R.anim.rotating);
			if (recordAni != null) {
				// A linear interpolator keeps the rotation at a constant speed.
				recordAni.setInterpolator(new LinearInterpolator());
				mIVRecordBk.startAnimation(recordAni);
			}
		}
	}
	
	protected void stopRecordAnimation() {
		mLogger.i("stopRecordAnimation...");
		if (mIVRecordBk != null) {
			mIVRecordBk.clearAnimation();
		}
	}
	
	private Runnable mCountdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick adds 100 ms and shows whole seconds with a '"' suffix, so 2300 ms shows as
			// 2". It then polls the volume. At 60000 ms (600 ticks) it stops the recording;
			// otherwise it schedules the next tick itself.
			mRecordTime += DELAY_RECORD_TIME;
			mTVCountdown.setText(new StringBuilder(String.valueOf(mRecordTime / 1000)).append("\"").toString());
			setVolume(mAudioModule.getVolume());
			if (mRecordTime >= MAX_RECORD_TIME) {
				stopRecord();
			} else {
				startRecordCountdown();
			}
		}
	};
	
	protected void startRecordCountdown() {
		if (mHandler != null) {
			// Posts a single delayed tick; the run method chains itself instead of using a
			// repeating timer.
			mHandler.postDelayed(mCountdownRunnable, DELAY_RECORD_TIME);
		}
	}
	
	protected void stopRecordCountdown() {
		mLogger.i("stopRecordCountdown...");
		if (mHandler != null) {
			// Drops any pending tick so the chain ends.
			mHandler.removeCallbacks(mCountdownRunnable);
		}
	}
	
	public class MutiEditMode {
		/** 文字+表情模式 */
		public static final int MODE_TEXT_EMO = 1;
		/** 文字+表情+功能+声音模式 */
		public static final int MODE_TEXT_EMO_FUNC_SOUND = 2;
	}
	
	public class MutiEditState {
		/**
		 * STATE_NONE is -1, and the other states are 0 to 3. Every show*State method stores one of
		 * these values in mCurState.
		 */
		public static final int STATE_NONE = -1;
		public static final int STATE_TEXTING = 0;
		public static final int STATE_EMO = 1;
		public static final int STATE_SOUND = 2;
		public static final int STATE_FUNC = 3;
	}
	
	/**
	 * Callbacks through which the host receives sends, recording outcomes and panel requests. Each
	 * call site here checks the listener for null first.
	 */
	public interface OnMutiEditListener {
		/**
		 * 打开表情
		 */
		void onOpenEmotion();
		/**
		 * 点击发送按钮
		 * @param content
		 * @return 是否发送成功
		 */
		boolean onSend(String content);
		/**
		 * 录音开始
		 */
		void onStartRecord();
		/**
		 * 录音结束
		 * @param seconds
		 */
		void onStopRecord(int seconds);
		/**
		 * 取消录音
		 */
		void onCancelRecord();
		/**
		 * 录音时间太短
		 */
		void onRecordTooShort();
		/**
		 * 打开更多功能
		 */
		void onOpenFuns();
		/**
		 * 打开相册
		 */
		void onOpenPicture();
		/**
		 * 打开相机
		 */
		void onOpenCamera();
	}
}
