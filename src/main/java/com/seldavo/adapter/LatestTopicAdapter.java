/*
 * Renders the latest-topics feed. Each row joins a TopicInfo with its author's SmallUserInfo,
 * looked up by account id in a map supplied by the caller, to show topic image and text, author
 * head, nickname, sex, age, account badge, comment and like counts and post time. Taps on the
 * head, like icon, like area and comment area go to listeners set through setListener; each tap is
 * dropped during rapid repeat clicks or when that listener is unset. Image views keep the URL they
 * last loaded in their tag, so binding the same URL again starts no new load.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.OnClickCommentListener;
import com.seldavo.util.OnClickHeadListener;
import com.seldavo.util.OnClickLikeListener;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;


public class LatestTopicAdapter extends BaseAdapter{
	private Context mCtx = null;
	private List<TopicInfo> mListInfo = null;	
	/**
	 * Account id to author summary; it must not be null, since getView looks up every row in it,
	 * but missing authors are allowed.
	 */
	private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;

	private DisplayImageOptions mHeadOptions = null;
	private DisplayImageOptions mTopicOptions = null;
	private ImageLoader mImageLoader = null;
	private OnClickHeadListener mOnHeadClickListener = null;
	private OnClickLikeListener mLikeClickListener = null;
	private OnClickCommentListener mCommentListener = null;

	public LatestTopicAdapter(Context ctx, List<TopicInfo> infoList, 
			HashMap<String, SmallUserInfo> smallUserInfos) {
		mCtx = ctx;
		mListInfo = infoList;
		mMapSmallUserInfos = smallUserInfos;
		mHeadOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head);
		mTopicOptions = ImageManager.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Gives callers the same loader instance used for every row.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Any listener may be null, and its taps are then ignored; because listeners are read at tap
	 * time, this can be called after rows are already shown.
	 */
	public void setListener(OnClickHeadListener headListener, OnClickLikeListener likeListener, OnClickCommentListener commentListener) {
		mOnHeadClickListener = headListener;
		mLikeClickListener = likeListener;
		mCommentListener = commentListener;
	}

	@Override
	public int getCount() {
		return mListInfo == null ? 0 : mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListInfo == null ? null : mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_listview_topiclatest, null);
			holder = new Holder();

			holder.ivHeadImage = (ImageView) convertView.findViewById(R.id.idIVHead);
			holder.ivTopicImage = (ImageView) convertView.findViewById(R.id.idIVTopicImage);
			holder.tvTopicContent = (TextView) convertView.findViewById(R.id.idTVTopicContent);
			holder.ivComment = (ImageView) convertView.findViewById(R.id.idIVComment);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.idIVLike);
			holder.tvComment = (TextView) convertView.findViewById(R.id.idTVComment);
			holder.tvLike = (TextView) convertView.findViewById(R.id.idTVLike);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.idTVNickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVTopicTime);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.idTVAge);
			holder.tvAccountType = (TextView) convertView.findViewById(R.id.idTVAccountType);
			holder.llComment = (LinearLayout) convertView.findViewById(R.id.idLLComment);
			holder.llLike = (LinearLayout) convertView.findViewById(R.id.idLLLike);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TopicInfo info = (TopicInfo) getItem(position);
		if(info != null) {
			// When the author is not in the map the defaults stand: empty head URL, empty
			// nickname, age 0, gender 0 and account type -1.
			SmallUserInfo userInfo = mMapSmallUserInfos.get(info.getAccountid());
			String headImage = "";
			String nickname = "";
			int age = 0;
			int gender = 0;
			int accounttype = -1;
			if(userInfo != null) {
				headImage = userInfo.getHeadimage();
				nickname = userInfo.getNickname();
				age = userInfo.getAge();		
				gender = userInfo.getGender();
				accounttype = userInfo.getAccounttype();
			}

			// The tag holds the URL last requested for this view; e.g. a recycled view tagged with
			// URL A and now bound to URL B starts loading B and is retagged B, while a view
			// already tagged B skips the load.
			String imgTag = (String) holder.ivTopicImage.getTag();
			if(imgTag == null || !imgTag.equals(info.getTopicdata().getBgurl())) {
				mImageLoader.displayImage(info.getTopicdata().getBgurl(), holder.ivTopicImage, mTopicOptions);
				holder.ivTopicImage.setTag(info.getTopicdata().getBgurl());
			}

			// Same check for the head image; for an unknown author the empty string becomes the
			// tag, so a later unknown author on that view skips the load too.
			String headTag = (String) holder.ivHeadImage.getTag();
			if(headTag == null || !headTag.equals(headImage)) {
				mImageLoader.displayImage(headImage, holder.ivHeadImage, mHeadOptions);
				holder.ivHeadImage.setTag(headImage);
			}

			// Font color 1 means white text; any other value gives black.
			if(info.getTopicdata().getFontcolor() == 1) {
				holder.tvTopicContent.setTextColor(Color.WHITE);
			} else {
				holder.tvTopicContent.setTextColor(Color.BLACK);
			}
			
			holder.tvTopicContent.setText(info.getTopicdata().getContent());
			holder.tvNickname.setText(nickname);
			// Only gender 0 gets the female icon; every other value shows the male icon.
			if(gender == 0){
				holder.ivSex.setImageResource(R.drawable.topic_icon_female);
			} else {
				holder.ivSex.setImageResource(R.drawable.topic_icon_male);
			}		
			// The empty-string prefix turns the int into text; setText(int) would instead read the
			// number as a string resource id.
			holder.tvAge.setText("" + age);
			holder.tvComment.setText("" + info.getTopicdata().getFloorcount());
			holder.tvLike.setText("" + info.getTopicdata().getLikecount());
			// Like flag 0 shows the unliked icon; any other value shows the liked one.
			if(info.getLike() == 0) {
				holder.ivLike.setImageResource(R.drawable.topic_icon_like);
			} else {
				holder.ivLike.setImageResource(R.drawable.topic_icon_liked);
			}
			
			String strTime = "发布于 " + Utility.twoTimeDistance(info.getTopicdata().getCreatetime(), Utility.getCurrentTS());
			holder.tvTime.setText(strTime);
			
			// Business accounts get the "商" badge and official assistant accounts the "官" badge;
			// other types hide it, and this must be explicit because a reused view may still show
			// a badge from an earlier row.
			if(accounttype == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {
				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("商");
				holder.tvAccountType.setBackgroundResource(R.drawable.business_type_selector);
			} else if(accounttype == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {
				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("官");
				holder.tvAccountType.setBackgroundResource(R.drawable.official_type_selector);
			} else {
				holder.tvAccountType.setVisibility(View.GONE);
			}
		}

		// Listeners are rebound on every getView so each captures the info of the row shown now;
		// the like icon and the like area both go to the same callback.
		holder.ivHeadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Utility.isFastClick returns true the tap is dropped before any listener is
				// called.
				if(Utility.isFastClick()){
					return;
				}
				if(mOnHeadClickListener != null) {
					mOnHeadClickListener.onClickHead(info);
				}
			}
		});
		
		holder.ivLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.isFastClick()){
					return;
				}				
				if(mLikeClickListener != null) {
					mLikeClickListener.onClickLike(info);
				}
			}
		});
		
		holder.llLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.isFastClick()){
					return;
				}				
				if(mLikeClickListener != null) {
					mLikeClickListener.onClickLike(info);
				}
			}
		});
		
		holder.llComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.isFastClick()){
					return;
				}				
				if(mCommentListener != null) {
					mCommentListener.onClickComment(info);
				}
			}
		});
		
		return convertView;
	}

	class Holder {
		public ImageView ivHeadImage;
		public ImageView ivTopicImage;
		public ImageView ivComment;
		public ImageView ivLike;
		public TextView tvTopicContent;
		public TextView tvComment;
		public TextView tvLike;
		public TextView tvNickname;
		public TextView tvTime;
		public ImageView ivSex;
		public TextView tvAge;
		public TextView tvAccountType;
		public LinearLayout llComment;
		public LinearLayout llLike;
	}
}
