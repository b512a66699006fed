/*
 * Turns a list of topics into rows showing the topic's background image, text, comment and like
 * counts, a liked or unliked icon and a relative creation time. Each row's views are found once
 * and cached in a Holder stored in the row's tag, and getView rebinds every field from the topic
 * at that position on each call. The list is held by reference rather than copied.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.CreateTopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CreatedTopicAdapter extends BaseAdapter {
	private Context mCtx = null;
	private List<CreateTopicInfo> mListInfo = null;
	/**
	 * Built once around the default topic drawable and reused for every background request.
	 */
	private DisplayImageOptions mTopicOptions = null;
	private ImageLoader mImageLoader = null;

	public CreatedTopicAdapter(Context ctx, List<CreateTopicInfo> infoList) {
		mCtx = ctx;
		mListInfo = infoList;
		mTopicOptions = ImageManager
				.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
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
					R.layout.item_listview_topiccreated, null);
			holder = new Holder();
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
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.idTVTopicTime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CreateTopicInfo temp = (CreateTopicInfo) getItem(position);
		if (temp != null) {
			// The tag stores the URL last requested for this view, so a recycled row that already
			// shows the same background skips the reload. The tag is written right after the
			// request, so it matches the latest one.
			String tag = (String) holder.ivTopicImage.getTag();
			if (tag == null || !tag.equals(temp.getTopicdata().getBgurl())) {
				mImageLoader.displayImage(temp.getTopicdata().getBgurl(),
						holder.ivTopicImage, mTopicOptions);
				holder.ivTopicImage.setTag(temp.getTopicdata().getBgurl());
			}

			holder.tvTopicContent.setText(temp.getTopicdata().getContent());
			// Appending "" turns the count into text, so 12 becomes "12"; an int passed straight
			// to setText would be read as a string resource id.
			holder.tvComment.setText(temp.getTopicdata().getFloorcount() + "");
			holder.tvLike.setText(temp.getTopicdata().getLikecount() + "");
			// A like value of 0 shows the unliked icon and any other value shows the liked one.
			if (temp.getLike() == 0) {
				holder.ivLike.setImageResource(R.drawable.topic_icon_like);
			} else {
				holder.ivLike.setImageResource(R.drawable.topic_icon_liked);
			}
			// Elapsed time from creation to now, recomputed on every bind.
			holder.tvTime.setText(Utility.twoTimeDistance(temp.getTopicdata()
					.getCreatetime(), Utility.getCurrentTS()));
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when it is inflated.
	 */
	class Holder {
		public ImageView ivTopicImage;
		public TextView tvTopicContent;
		public ImageView ivComment;
		public ImageView ivLike;
		public TextView tvComment;
		public TextView tvLike;
		public TextView tvTime;
	}
}
