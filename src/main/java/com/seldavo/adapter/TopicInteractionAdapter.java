/*
 * Renders InteractionInfo records as rows showing a floor number, either a comment or a like
 * message, and a relative time. getView recycles each row through Holder, reads the record by
 * position and picks the message form by comment type; comment text goes through EmotionUtil,
 * which returns a SpannableString for the row. The time text is worked out against the current
 * timestamp when the row is bound, so it changes only when the row is bound again.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavo.bean.InteractionInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.Utility;

import java.util.List;

public class TopicInteractionAdapter extends BaseAdapter 
{
	private Context mCtx = null;
	private List<InteractionInfo> mListInfo = null;
	
	public TopicInteractionAdapter(Context ctx, List<InteractionInfo> list)
	{
		mCtx = ctx;
		mListInfo = list;
	}
	
	@Override
	public int getCount() 
	{
		return mListInfo == null ? 0 : mListInfo.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// An out-of-range position on a non-null list throws from List.get.
		return mListInfo == null ? null : mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) 
	{
		Holder holder = null;
		if(v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mCtx);
			v = inflater.inflate(R.layout.item_listview_topicinteraction, null);
			holder = new Holder();
			holder.tvComment = (TextView)v.findViewById(R.id.idTVComment);
			holder.tvFloor	 = (TextView)v.findViewById(R.id.idTVFloor);
			holder.tvTime = (TextView) v.findViewById(R.id.idTVTime);
			
			v.setTag(holder);
		}
		else
		{
			holder = (Holder)v.getTag();
		}
		
		InteractionInfo info = (InteractionInfo)getItem(position);
		if(info != null)
		{
			// The floor id is followed by a fixed suffix, e.g. floor 3 shows "3" plus that suffix.
			holder.tvFloor.setText(new StringBuilder().append(info.getFloorid().getValue()).append("楼").toString());
			
			// Type 1 is a comment and shows the sender's nickname, a fixed label and the comment;
			// any other type shows a fixed like message with no comment text.
			if(info.getCommenttype().getValue() == 1)
			{
				String content = new StringBuilder().append(info.getSrcnickname()).append("评论：").append(info.getComment()).toString();
				
				SpannableString comment =  EmotionUtil.getInstance().getExpressionString(mCtx, content);
				holder.tvComment.setText(comment);
			}
			else
			{
				holder.tvComment.setText(new StringBuilder().append(info.getSrcnickname()).append("给了个大大的赞！！！").toString());
			}
			
			// The interval runs from the comment time to the time this row is bound.
			holder.tvTime.setText(Utility.twoTimeDistance(info.getCommenttime(), 
			Utility.getCurrentTS()));
		}
		
		return v;
	}

	class Holder
	{
		TextView tvComment;
		TextView tvFloor;
		TextView tvTime;
	}
}
