/*
 * Binds topics into rows that add the poster's avatar, nickname and an account-type badge to the
 * topic image, text, counts, like icon and time; the poster's details come from a shared user map
 * keyed by account id. Taps on the avatar and the like icon pass a fast-click filter and are then
 * forwarded to listeners that setListener installs; until it is called, taps do nothing. Each
 * getView call rebinds every field and replaces both click handlers, so a recycled row always
 * reports the topic at its current position.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.OnClickHeadListener;
import com.seldavo.util.OnClickLikeListener;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DevTopicAdapter extends BaseAdapter {
	private Context mCtx = null;
	private List<TopicInfo> mListInfo = null;
	private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
	private DisplayImageOptions mHeadOptions = null;
	private DisplayImageOptions mTopicOptions = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Both listeners are optional; the click handlers check for null when a tap arrives, so
	 * setListener may be called before or after rows exist.
	 */
	private OnClickHeadListener mOnHeadClickListener = null;
	private OnClickLikeListener mLikeClickListener = null;

	public DevTopicAdapter(Context ctx, List<TopicInfo> infoList,
			HashMap<String, SmallUserInfo> smallUserInfos) {
		mCtx = ctx;
		mListInfo = infoList;
		mMapSmallUserInfos = smallUserInfos;
		mHeadOptions = ImageManager
				.getDisplayImageOptions(R.drawable.default_head);
		mTopicOptions = ImageManager
				.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
	}

	public void setListener(OnClickHeadListener headListener,
			OnClickLikeListener likeListener) {
		mOnHeadClickListener = headListener;
		mLikeClickListener = likeListener;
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
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_listview_topicdev, null);
			holder = new Holder();
			holder.ivHeadImage = (ImageView) convertView
					.findViewById(R.id.idIVHead);
			holder.ivTopicImage = (ImageView) convertView
					.findViewById(R.id.idIVTopicImage);
			holder.tvTopicContent = (TextView) convertView
					.findViewById(R.id.idTVTopicContent);
			holder.ivComment = (ImageView) convertView
					.findViewById(R.id.idIVComment);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.idIVLike);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.idTVComment);
			holder.tvLike = (TextView) convertView.findViewById(R.id.idTVLike);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.idTVNickname);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.idTVTopicTime);
			holder.tvAccountType = (TextView) convertView
					.findViewById(R.id.idTVAccountType);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TopicInfo temp = (TopicInfo) getItem(position);
		if (temp != null) {
			// These defaults cover a poster missing from the map: empty avatar URL, empty nickname
			// and account type -1.
			SmallUserInfo userInfo = mMapSmallUserInfos.get(temp.getAccountid());
			String headImage = "";
			String nickname = "";
			int accounttype = -1;
			if (userInfo != null) {
				headImage = userInfo.getHeadimage();
				nickname = userInfo.getNickname();
				accounttype = userInfo.getAccounttype();
			}

			// Each image view's tag keeps the last URL requested for it, so a recycled row that
			// gets the same topic back skips the reload.
			String tag = (String) holder.ivTopicImage.getTag();
			if (tag == null || !tag.equals(temp.getTopicdata().getBgurl())) {
				mImageLoader.displayImage(temp.getTopicdata().getBgurl(),
						holder.ivTopicImage, mTopicOptions);
				holder.ivTopicImage.setTag(temp.getTopicdata().getBgurl());
			}

			// The avatar is checked apart from the background, so a row can keep its avatar while
			// loading a new background, e.g. two topics by one poster.
			tag = (String) holder.ivHeadImage.getTag();
			if (tag == null || !tag.equals(headImage)) {
				mImageLoader.displayImage(headImage, holder.ivHeadImage,
						mHeadOptions);
				holder.ivHeadImage.setTag(headImage);
			}

			holder.tvTopicContent.setText(temp.getTopicdata().getContent());
			holder.tvNickname.setText(nickname);
			// Appending "" turns counts into text; an int passed to setText would be read as a
			// string resource id.
			holder.tvComment.setText(temp.getTopicdata().getFloorcount() + "");
			holder.tvLike.setText(temp.getTopicdata().getLikecount() + "");
			if (temp.getLike() == 0) {
				holder.ivLike.setImageResource(R.drawable.topic_icon_like);
			} else {
				holder.ivLike.setImageResource(R.drawable.topic_icon_liked);
			}
			holder.tvTime.setText(Utility.twoTimeDistance(temp.getTopicdata()
					.getCreatetime(), Utility.getCurrentTS()));
			// Business and official-assist accounts each get a one-character badge with its own
			// background selector. Every other type hides the badge, which also resets recycled
			// rows.
			if (accounttype == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {
				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("商");
				holder.tvAccountType
						.setBackgroundResource(R.drawable.business_type_selector);
			} else if (accounttype == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {
				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("官");
				holder.tvAccountType
						.setBackgroundResource(R.drawable.official_type_selector);
			} else {
				holder.tvAccountType.setVisibility(View.GONE);
			}

		}
		// The handlers capture the final temp of this bind. They are replaced on every getView, so
		// a recycled view never calls back with the topic it showed before.
		holder.ivHeadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that Utility.isFastClick flags are dropped before the listener is checked.
				if (!Utility.isFastClick()) {
					if (mOnHeadClickListener != null) {
						mOnHeadClickListener.onClickHead(temp);
					}
				}
			}
		});

		holder.ivLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					if (mLikeClickListener != null) {
						mLikeClickListener.onClickLike(temp);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * View lookups cached for each inflated row.
	 */
	class Holder {
		public ImageView ivHeadImage;
		public ImageView ivTopicImage;
		public TextView tvTopicContent;
		public ImageView ivComment;
		public ImageView ivLike;
		public TextView tvComment;
		public TextView tvLike;
		public TextView tvNickname;
		public TextView tvTime;
		public TextView tvAccountType;
	}
}
