/*
 * Lists topics a user has commented on or liked; each row shows the topic image and text, a line
 * describing the user's action and how long ago it happened. The isSelf flag chooses whether that
 * line speaks of the viewer or of another user. Images load through the shared universal image
 * loader with the topic placeholder.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.JoinedTopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;


public class JoinedTopicAdapter extends BaseAdapter{
	private Context mCtx = null;
	private List<JoinedTopicInfo> mListInfo = null;
	private DisplayImageOptions mTopicOptions = null;
	private ImageLoader mImageLoader = null;
	/**
	 * True puts the first-person pronoun in the action line, false the third-person "TA".
	 */
	private boolean mIsSelf = true;
	
	public JoinedTopicAdapter(Context ctx, List<JoinedTopicInfo> infoList, boolean isSelf){
		mCtx = ctx;
		mListInfo = infoList;
		mIsSelf = isSelf;
		mTopicOptions = ImageManager.getDisplayImageOptions(R.drawable.topic_default);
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
		Holder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_listview_topicjoined, null);
			holder = new Holder();
			
			holder.tvComment = (TextView) convertView.findViewById(R.id.idTVComment);
			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVTime);
			holder.tvTopicContent = (TextView) convertView.findViewById(R.id.idTVTopicContent);
			holder.ivTopicImg = (ImageView) convertView.findViewById(R.id.idIVTopicImage);	
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		JoinedTopicInfo info = (JoinedTopicInfo) getItem(position);
		if(info != null) {
			String who = "";
			if(mIsSelf) {
				who = "我";
			} else {
				who = "TA";
			}
			// Comment type 1 builds "who commented on floor N: text" and has EmotionUtil turn it
			// into a SpannableString; any other type shows a fixed like message.
			if(info.getCommenttype() == 1) {
				String strComment = who + "在" + info.getFloorid() + "楼发表了评论:" + info.getComment();
				SpannableString comment = EmotionUtil.getInstance().getExpressionString(mCtx, strComment);
				holder.tvComment.setText(comment);
			} else {
				holder.tvComment.setText(who + "给了个大大的赞！！！");
			}
			
			mImageLoader.displayImage(info.getBgurl(), holder.ivTopicImg, mTopicOptions);
			holder.tvTopicContent.setText(info.getContent());			
			// Elapsed time from the comment timestamp to now, formatted by
			// Utility.twoTimeDistance.
			holder.tvTime.setText(Utility.twoTimeDistance(info.getCommenttime(), Utility.getCurrentTS()));
		}
		
		return convertView;
	}

	class Holder {
		ImageView ivTopicImg;
		TextView tvTopicContent;
		TextView tvComment;
		TextView tvTime;
	}
}
