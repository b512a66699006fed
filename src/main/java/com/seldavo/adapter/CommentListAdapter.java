/*
 * Binds comments into list rows: each row shows the commenter's avatar, nickname, gender icon and
 * age, found by account id in a shared user map, then the comment text with emotion spans, a
 * relative time and a floor label. When a comment targets another account, a reply block appears
 * that quotes the target floor, the target's nickname and the quoted text. The comment list and
 * the user map are held by reference, not copied, so changes the caller makes to either are read
 * on the next bind.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.bean.CommentInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context mCtx = null;
	private List<CommentInfo> mListInfo = null;
	/**
	 * Keyed by account id and read for both the commenter and the reply target; it must be
	 * non-null whenever any row holds a comment, because getView reads it without a check.
	 */
	private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;

	public CommentListAdapter(Context ctx, List<CommentInfo> infoList,
			HashMap<String, SmallUserInfo> smallUserInfos) {
		mCtx = ctx;
		mListInfo = infoList;
		mMapSmallUserInfos = smallUserInfos;
		// Built once around the default head drawable and reused for every avatar request.
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mListInfo == null ? 0 : mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list, including a negative one, yields null instead of throwing,
		// and getView then skips binding for that row.
		return (mListInfo != null && position < mListInfo.size() && position >= 0) ? mListInfo
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its child views are looked up once into a Holder kept in the
		// tag; recycled rows reuse that holder, so every field below has to be reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_listview_comment, null);
			holder = new Holder();
			holder.ivReply = (ImageView) convertView
					.findViewById(R.id.idBtnReply);
			holder.ivHead = (CircleImageView) convertView
					.findViewById(R.id.idIVHead);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.idTVAge);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.idTVComment);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.idTVNickname);
			holder.tvReply = (TextView) convertView.findViewById(R.id.idTVReply);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.idTVCommentTime);
			holder.tvFloor = (TextView) convertView.findViewById(R.id.idTVFloor);
			holder.rlReply = (RelativeLayout) convertView
					.findViewById(R.id.idRLReply);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CommentInfo temp = (CommentInfo) getItem(position);
		if (temp != null) {
			SmallUserInfo srcuserInfo = mMapSmallUserInfos.get(temp
					.getSrcaccountid());
			// These defaults cover a commenter missing from the map: empty avatar URL, empty
			// nickname, age 0 and gender 0, which then shows the female icon.
			String srcheadImage = "";
			String srcnickname = "";
			int srcage = 0;
			int srcgender = 0;
			if (srcuserInfo != null) {
				srcheadImage = srcuserInfo.getHeadimage();
				srcnickname = srcuserInfo.getNickname();
				srcage = srcuserInfo.getAge();
				srcgender = srcuserInfo.getGender();
			}
			// The avatar's tag records the URL last requested for this view, so the load is
			// skipped when a recycled row already holds the same URL, e.g. two comments by one
			// account.
			String tag = (String) holder.ivHead.getTag();
			if (tag == null || !tag.equals(srcheadImage)) {
				mImageLoader
						.displayImage(srcheadImage, holder.ivHead, mOptions);
				holder.ivHead.setTag(srcheadImage);
			}
			holder.tvNickname.setText(srcnickname);
			// Gender 0 shows the female icon and any other value shows the male icon.
			if (srcgender == 0) {
				holder.ivSex.setImageResource(R.drawable.topic_icon_female);
			} else {
				holder.ivSex.setImageResource(R.drawable.topic_icon_male);
			}
			holder.tvAge.setText(srcage + "");
			SpannableString spannable = EmotionUtil.getInstance()
					.getExpressionString(mCtx, temp.getComment());

			holder.tvComment.setText(spannable);
			// Elapsed time from the comment's timestamp to now is recomputed on every bind, so the
			// label stays current as rows redraw.
			holder.tvTime.setText(Utility.twoTimeDistance(
					temp.getCommenttime(), Utility.getCurrentTS()));
			// A floor of 0 or less clears the label, which also resets recycled rows; floor 5
			// gives "5" followed by the floor suffix character.
			if (temp.getFloorid() > 0) {
				holder.tvFloor.setText(new StringBuilder(temp.getFloorid()+"").append("楼").toString());
			} else {
				holder.tvFloor.setText("");
			}

			// An empty target account id marks a top-level comment, so the reply block is hidden;
			// getDstaccountid must not return null here.
			if (temp.getDstaccountid().isEmpty()) {
				holder.rlReply.setVisibility(View.GONE);
			} else {
				SmallUserInfo dstuserInfo = mMapSmallUserInfos.get(temp
						.getDstaccountid());
				String dstnickname = "";
				if (dstuserInfo != null) {
					dstnickname = dstuserInfo.getNickname();
				}
				holder.rlReply.setVisibility(View.VISIBLE);

				// The reply line is built from a prefix, the target floor id, the target nickname
				// in parentheses, a colon and the quoted text. It goes through EmotionUtil so
				// emotion codes inside the quote render too.
				StringBuffer sb = new StringBuffer();
				sb.append("回复").append(temp.getDstfloorid()).append("楼(")
						.append(dstnickname).append("):")
						.append(temp.getDstfloor());

				SpannableString spannable1 = EmotionUtil.getInstance()
						.getExpressionString(mCtx, sb.toString());
				holder.tvReply.setText(spannable1);
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation.
	 */
	class Holder {
		public ImageView ivReply;
		public CircleImageView ivHead;
		public ImageView ivSex;
		public TextView tvNickname;
		public TextView tvAge;
		public TextView tvComment;
		public TextView tvTime;
		public TextView tvReply;
		public TextView tvFloor;
		public RelativeLayout rlReply;
	}
}
