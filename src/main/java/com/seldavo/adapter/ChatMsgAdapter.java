/*
 * Binds a chat conversation's message list to a ListView, one row per message, with six row
 * layouts that depend on who sent the message (self or peer) and whether it is image, audio or
 * text-like. getView inflates the layout only for a fresh row and keeps its child views in a
 * Holder. On every call it fills the avatar, the time header, the delivery state and the
 * type-specific body. Audio playback state lives in mMapAudioPlayState and mCurPlayPos, which
 * playAudio, stopAudio and isCanPlayNew change and getView reads through isAudioPlaying. Click and
 * long-click events go to optional listeners supplied by the owner.
 */
package com.seldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatterHeadInfo;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.OnClickChatAudioListener;
import com.seldavo.util.OnClickChatHeadListener;
import com.seldavo.util.OnClickChatImageListener;
import com.seldavo.util.OnClickItemBlankListener;
import com.seldavo.util.OnLongClickChatMsgListener;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter{

	private Context mCtx = null;
	private List<ChatMsgEntity> mChatMsgList = null;
	/**
	 * Holds each text-like message's emoticon-converted text, stored under the message entity when
	 * getView converts it.
	 */
	private HashMap<ChatMsgEntity, SpannableString> mMapSpan = null;
	private DisplayImageOptions mHeadOptions = null;
	private DisplayImageOptions mChatOptions = null;
	private ImageLoader mImageLoader = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Avatar addresses: fromHead is drawn for the user's own messages and toHead for the peer's.
	 */
	private ChatterHeadInfo mHeadInfo = null;
	private OnClickChatHeadListener mClickHeadListener = null;
	private OnLongClickChatMsgListener mLongClickChatMsg = null;
	private OnClickItemBlankListener mClickBlank = null;
	private OnClickChatImageListener mClickChatImgListener = null;
	private OnClickChatAudioListener mClickChatAudioListener = null;
	
	/**
	 * Maps a row position to true while that row's audio is shown as playing; stopAudio empties
	 * it.
	 */
	private HashMap<Integer, Boolean> mMapAudioPlayState = null;
	/**
	 * Position of the audio the owner last asked to play, or -1 once it is reset by
	 * stopAudio(true) or by isCanPlayNew.
	 */
	private int mCurPlayPos = -1;
	
	/**
	 * The lint suppression covers the Integer-keyed HashMap below. The list is kept by reference,
	 * so the owner changes it and calls notifyDataSetChanged. The two display option sets give
	 * avatars and chat images different placeholder drawables.
	 */
	@SuppressLint("UseSparseArrays")
	public ChatMsgAdapter(Context ctx, 
			List<ChatMsgEntity> chatMsgList, ChatterHeadInfo headInfo, 
			OnClickChatHeadListener listener, 
			OnLongClickChatMsgListener longClickMsgListener) 
	{
		mCtx = ctx;
		mChatMsgList = chatMsgList;
		mMapSpan = new HashMap<ChatMsgEntity, SpannableString>();
		mHeadInfo = headInfo;
		mClickHeadListener = listener;
		mLongClickChatMsg = longClickMsgListener;
		mMapAudioPlayState = new HashMap<Integer, Boolean>();
		
		mInflater = LayoutInflater.from(mCtx);
		mHeadOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_male);
		mChatOptions = ImageManager.getDisplayImageOptions(R.drawable.chat_default_img);
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The optional listeners set here may stay null; every click handler checks for null before
	 * calling them.
	 */
	public void setOnClickBlankListener(OnClickItemBlankListener listener) {
		mClickBlank = listener;
	}
	
	public void setOnClickChatImgListener(OnClickChatImageListener listener) {
		mClickChatImgListener = listener;
	}
	
	public void setOnClickChatAudioListener(OnClickChatAudioListener listener) {
		mClickChatAudioListener = listener;
	}
	
	@Override
	public int getCount() {
		return mChatMsgList == null ? 0 : mChatMsgList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mChatMsgList == null ? null : mChatMsgList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	// message types: 0 text, 1 bottle, 2 audio, 3 image, 4 radar, 5 same line, 6 official assistant
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ChatMsgEntity msgEntity = mChatMsgList.get(pos);
		final boolean bSelf = msgEntity.isSelf();
		Holder holder;
		
		// Layout choice by side and type must match getItemViewType, so the list only hands back a
		// convertView that has this same layout.
		if(convertView == null) {
			if(bSelf)
			{
				if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE) {
					convertView = mInflater.inflate(R.layout.item_listview_chat_img_from, null);
				}
				else if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
					convertView = mInflater.inflate(R.layout.item_listview_chat_audio_from, null);
				}
				else {
					convertView = mInflater.inflate(R.layout.item_listview_chat_text_from, null);
				}
			}
			else
			{
				if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE) {
					convertView = mInflater.inflate(R.layout.item_listview_chat_img_to, null);
				}
				else if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
					convertView = mInflater.inflate(R.layout.item_listview_chat_audio_to, null);
				}
				else {
					convertView = mInflater.inflate(R.layout.item_listview_chat_text_to, null);
				}
			}
			
			holder = new Holder();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.idIVHead);
			holder.tvMsgState = (TextView) convertView.findViewById(R.id.idTVMsgState);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.idTVNickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVMsgTime);
			holder.tvMsgSafeTip = (TextView) convertView.findViewById(R.id.idTVMsgSafeTip);
			
			// Only the views of this row's layout are looked up; the other Holder fields stay
			// null, which works because rows are recycled only within the same view type.
			if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE) {
				holder.ivImageMsg = (RoundedImageView) convertView.findViewById(R.id.idIVImageMsg);
				holder.flImage = (FrameLayout) convertView.findViewById(R.id.idFLImageMsg);
			}
			else if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
				holder.llAudio = (LinearLayout) convertView.findViewById(R.id.idLLAudioMsg);
				holder.ivAudioState = (ImageView) convertView.findViewById(R.id.idIVAudioState);
				holder.tvAudioDuration = (TextView) convertView.findViewById(R.id.idTVAudioDuration);
			}
			else {
				holder.tvTextMsg = (TextView) convertView.findViewById(R.id.idTVTextMsg);
			}
			
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		if (msgEntity != null) {
			// The image is reloaded only when the address differs from the one in the avatar's
			// tag, so a recycled row showing the same person does not request it again.
			String headImg;
			if (msgEntity.isSelf())
				headImg = mHeadInfo.fromHead;
			else
				headImg = mHeadInfo.toHead;

			String headTag = (String) holder.ivHead.getTag();
			if (headTag == null || !headTag.equals(headImg)) {
				mImageLoader.displayImage(headImg, holder.ivHead, mHeadOptions);
				holder.ivHead.setTag(headImg);
			}

			if (mClickHeadListener != null && !msgEntity.isSelf()) {
				holder.ivHead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mClickHeadListener.onClickHead();
					}
				});
			}

			// Nickname is always blank in chat rows.
			holder.tvNickname.setText("");

			// The time header appears on the first row, and on a later row only when
			// Utility.isShowMsgTime accepts the gap from the previous message and the two
			// relative-time strings differ. For example, if both messages read as the same
			// relative time, the header is hidden.
			boolean bShowTime = false;
			String strNowTime = "";
			if (pos > 0) {
				ChatMsgEntity preMsgEntity = mChatMsgList.get(pos - 1);
				if (preMsgEntity != null) {
					long preTime = preMsgEntity.getTime();
					bShowTime = Utility.isShowMsgTime(preTime, msgEntity.getTime());
					if (bShowTime) {
						strNowTime = Utility.twoTimeDistance(msgEntity.getTime(), Utility.getCurrentTS());
						String strPreTime = Utility.twoTimeDistance(preTime, Utility.getCurrentTS());
						if (strNowTime.equals(strPreTime))
							bShowTime = false;
					}
				}
			} 
			else {
				bShowTime = true;
				strNowTime = Utility.twoTimeDistance(msgEntity.getTime(), Utility.getCurrentTS());
			}

			if (bShowTime) {
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(strNowTime);
			} 
			else {
				holder.tvTime.setVisibility(View.GONE);
				holder.tvTime.setText("");
			}

			// Delivery state is shown only on the user's own messages; each state picks a label
			// and a background selector.
			if (!msgEntity.isSelf())
				holder.tvMsgState.setVisibility(View.GONE);
			else {
				holder.tvMsgState.setVisibility(View.VISIBLE);
				
				// message states: 1 sending, 2 sent, 3 not sent, 4 read, 5 unread
				String msgState;
				if (msgEntity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_READ) {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateRead);
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_stateread_selector);
				} 
				else if (msgEntity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDED) {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateSended);
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_statesend_selector);
				} 
				else if (msgEntity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING) {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateSending);
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_statesending_selector);
				} 
				else if (msgEntity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNSEND) {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateUnsend);
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_stateunsend_selector);
				} 
				else if (msgEntity.getChatMsgState() == ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNREAD) {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateUnread);
					// Unread reuses the sent background, and any unlisted state shows the unknown
					// label with the not-sent background.
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_statesend_selector);
				} 
				else {
					msgState = mCtx.getResources().getString(R.string.chatMsgStateUnknown);
					holder.tvMsgState.setBackgroundResource(R.drawable.chat_stateunsend_selector);
				}

				holder.tvMsgState.setText(msgState);
			}
			
			// Text messages hide the tip line and show the message content after EmotionUtil
			// converts emoticon codes into a SpannableString.
			if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_TEXT) {
				holder.tvMsgSafeTip.setVisibility(View.GONE);

				SpannableString spannableString = mMapSpan.get(msgEntity.getTime());
				if (spannableString == null) {
					spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, msgEntity.getMsgContent());
					mMapSpan.put(msgEntity, spannableString);
				}

				holder.tvTextMsg.setText(spannableString);
			}
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE) {
				holder.tvMsgSafeTip.setVisibility(View.GONE);

				// Own images load from the local file path wrapped in the file scheme, and
				// received images load from the URL produced by OSSUtil; with no metadata an empty
				// path goes to the loader.
				String path = "";
				if (msgEntity.getMeta() != null) {
					if(msgEntity.isSelf())
						path = ImageDownloader.Scheme.FILE.wrap(msgEntity.getMeta().getPath());
					else
						path = OSSUtil.parserChatMediaToUrl(msgEntity.getMeta().getUrl());
				}

				mImageLoader.displayImage(path, holder.ivImageMsg, mChatOptions);

				// The click passes only the row position, so the listener looks up the message
				// itself.
				holder.ivImageMsg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickChatImgListener != null)
							mClickChatImgListener.onClickChatImg(pos);
					}
				});
			}
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
				// Duration is shown with a double-quote suffix, for example 12 becomes 12".
				if (msgEntity.getMeta() != null)
					holder.tvAudioDuration.setText(msgEntity.getMeta().getDuration() + "\"");

				// The click handler receives the position and the metadata's path, or an empty
				// string when metadata is absent.
				final String audiopath = msgEntity.getMeta() != null ? msgEntity.getMeta().getPath() : "";
				holder.llAudio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickChatAudioListener != null)
							mClickChatAudioListener.onClickChatAudio(pos, audiopath);
					}
				});

				// Animation follows the adapter's play state, so calling playAudio or stopAudio,
				// both of which call notifyDataSetChanged, redraws the icon.
				if(isAudioPlaying(pos))
					startPlayingAnimation(holder.ivAudioState, msgEntity.isSelf());
				else
					stopPlayingAnimation(holder.ivAudioState, msgEntity.isSelf());
			}
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_BOTTLE) {
				// Bottle, radar, same-line and official-assistant messages render like text but
				// show the tip line with a label string for their type.
				holder.tvMsgSafeTip.setVisibility(View.VISIBLE);

				SpannableString spannableString = mMapSpan.get(msgEntity.getTime());
				if (spannableString == null) {
					spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, msgEntity.getMsgContent());
					mMapSpan.put(msgEntity, spannableString);
				}

				holder.tvTextMsg.setText(spannableString);
				holder.tvMsgSafeTip.setText(mCtx.getResources().getString(R.string.chatMsgBottle));
			} 
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_RADAR) {
				holder.tvMsgSafeTip.setVisibility(View.VISIBLE);

				SpannableString spannableString = mMapSpan.get(msgEntity.getTime());
				if (spannableString == null) {
					spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, msgEntity.getMsgContent());
					mMapSpan.put(msgEntity, spannableString);
				}

				holder.tvTextMsg.setText(spannableString);
				holder.tvMsgSafeTip.setText(mCtx.getResources().getString(R.string.chatMsgRadar));
			} 
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_SAMELINE) {
				holder.tvMsgSafeTip.setVisibility(View.VISIBLE);

				SpannableString spannableString = mMapSpan.get(msgEntity.getTime());
				if (spannableString == null) {
					spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, msgEntity.getMsgContent());
					mMapSpan.put(msgEntity, spannableString);
				}

				holder.tvTextMsg.setText(spannableString);
				holder.tvMsgSafeTip.setText(mCtx.getResources().getString(R.string.chatMsgSameline));
			} 
			else if (msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_OFFICIALASSIT) {
				holder.tvMsgSafeTip.setVisibility(View.VISIBLE);

				SpannableString spannableString = mMapSpan.get(msgEntity.getTime());
				if (spannableString == null) {
					spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, msgEntity.getMsgContent());
					mMapSpan.put(msgEntity, spannableString);
				}

				holder.tvTextMsg.setText(spannableString);
				holder.tvMsgSafeTip.setText(mCtx.getResources().getString(R.string.chatMsgOfficialAssist));
			}
			
			// A long press on any text-like bubble goes to the long-click listener. Returning true
			// consumes the event, so no ordinary click follows it.
			if(msgEntity.getChatMsgType() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE
					&& msgEntity.getChatMsgType() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) 
			{
				holder.tvTextMsg.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mLongClickChatMsg != null)
							mLongClickChatMsg.onLongClickChatMsg(msgEntity);
						return true;
					}
				});
			}
		}
		
		// A tap anywhere else on the row is reported as a blank-area click.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickBlank != null)
					mClickBlank.onClickBlank();
			}
		});

		return convertView;
	}

	/**
	 * Cached child views of one row; which fields are set depends on the row's layout.
	 */
	class Holder {
		public FrameLayout flImage;
		public CircleImageView ivHead;
		public TextView tvTime;
		public TextView tvMsgState;
		public TextView tvNickname;
		public TextView tvMsgSafeTip;
		public RoundedImageView ivImageMsg;
		public TextView tvTextMsg;
		public LinearLayout llAudio;
		public TextView tvAudioDuration;
		public ImageView ivAudioState;
	}
	
	/**
	 * Six view types: 0–2 for own text-like, image and audio rows, and 3–5 for the peer's. For
	 * example, a received audio message gives 5.
	 */
	@Override
	public int getItemViewType(int pos) {
		ChatMsgEntity msgEntity = mChatMsgList.get(pos);
		boolean bSelf = msgEntity.isSelf();
		if(bSelf) {
			if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE)
				return 1;
			else if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
				return 2;
			else
				return 0;
		}
		else {
			if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE)
				return 4;
			else if(msgEntity.getChatMsgType() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
				return 5;
			else
				return 3;
		}
	}

	/**
	 * Must stay one more than the largest value getItemViewType returns, here 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	/**
	 * Records the position as current and marks it playing, then triggers a rebind so getView
	 * starts that row's animation.
	 */
	public void playAudio(int pos) {
		mCurPlayPos = pos;
		mMapAudioPlayState.put(pos, true);
		notifyDataSetChanged();
	}
	
	public int getCurPlayPos()
	{
		return mCurPlayPos;
	}
	
	/**
	 * Gives false when the map is empty or has no entry for the position.
	 */
	public boolean isAudioPlaying(int pos) {
		boolean isPlaying = false;
		
		if(!mMapAudioPlayState.isEmpty()) {
			if (mMapAudioPlayState.get(pos) != null)
				isPlaying = mMapAudioPlayState.get(pos);
		}

		return isPlaying;
	}
	
	/**
	 * Clears every playing mark. Only a forced stop also forgets the current position, so without
	 * force a following isCanPlayNew on that position still reports it as current.
	 */
	public void stopAudio(boolean bForce) {
		mMapAudioPlayState.clear();
		
		if(bForce)
			mCurPlayPos = -1;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Acts as a toggle check on the current position: after playAudio(3), isCanPlayNew(3) returns
	 * false and resets the current position to -1, while isCanPlayNew(5) returns true and leaves
	 * it unchanged.
	 */
	public boolean isCanPlayNew(int pos) {
		boolean bResult = true;
		
		if(mCurPlayPos != -1 && mCurPlayPos == pos) {
			bResult = false;
			mCurPlayPos = -1;
		}
		
		return bResult;
	}
	
	/**
	 * Sets the animation drawable for the sender's side, then starts it; the cast assumes that
	 * resource is an AnimationDrawable.
	 */
	protected void startPlayingAnimation(ImageView ivAudioState, boolean isSelf) {
		if (ivAudioState != null) {
			if(isSelf)
				ivAudioState.setImageResource(R.drawable.playing_chataudiofrom_anim);
			else
				ivAudioState.setImageResource(R.drawable.playing_chataudioto_anim);
			
			AnimationDrawable drawable = (AnimationDrawable) ivAudioState.getDrawable();
			if (drawable != null)
				drawable.start();
		}
	}

	/**
	 * Acts only when the icon currently holds an AnimationDrawable, then swaps in the static play
	 * icon for that side.
	 */
	protected void stopPlayingAnimation(ImageView ivAudioState, boolean isSelf) {
		if (ivAudioState != null && ivAudioState.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable drawable = (AnimationDrawable) ivAudioState.getDrawable();
			if (drawable != null) {
				drawable.stop();
				if(isSelf)
					ivAudioState.setImageResource(R.drawable.mutiedit_audiofrom_play);
				else
					ivAudioState.setImageResource(R.drawable.mutiedit_audioto_play);
			}
		}
	}
}
