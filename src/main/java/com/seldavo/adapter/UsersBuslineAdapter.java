/*
 * Lists followed bus lines as "name(start-end)" rows, with an unfollow button shown only when the
 * list belongs to the current user. Tapping unfollow reports the row position to the listener set
 * with setUnFollowListener, unless Utility.isFastClick returns true for that tap. The adapter does
 * not remove the line itself; removing it and refreshing the list are up to the listener's owner.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.Utility;

import java.util.List;

public class UsersBuslineAdapter extends BaseAdapter 
{
	/**
	 * Receives the row position, not the line, so the caller maps it back to its own list.
	 */
	public static interface OnCancelFollowListener
	{
		public void onClick(int position);
	}
	
	private Context mCtx = null;
	private List<FollowedLineInfo> mListInfo = null;
	private OnCancelFollowListener mListener = null;
	/**
	 * Set once in the constructor; decides for every row whether the unfollow button appears.
	 */
	private boolean mIsSelf = false;
	
	public UsersBuslineAdapter(Context ctx, List<FollowedLineInfo> list, boolean isSelf)
	{
		mCtx = ctx;
		mListInfo = list;
		mIsSelf = isSelf;
	}
	
	public void setUnFollowListener(OnCancelFollowListener l)
	{
		mListener = l;
	}
	
	@Override
	public int getCount() 
	{
		return mListInfo == null ? 0 : mListInfo.size();
	}

	@Override
	public Object getItem(int position) 
	{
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
			v = inflater.inflate(R.layout.item_listview_usersbusline, null);
			holder = new Holder();
			holder.tvBusline = (TextView)v.findViewById(R.id.idTVBusline);
			holder.tvUnFollow = (TextView)v.findViewById(R.id.idTVUnFollow);
			v.setTag(holder);
		}
		else
		{
			holder = (Holder)v.getTag();
		}
		
		FollowedLineInfo data = (FollowedLineInfo)getItem(position);
		
		// Captured as final so each row's listener reports the position of its own bind; rebinding
		// a recycled view replaces the listener with one for the new position.
		final int pos = position;
		if(data != null)
		{
			// E.g. line "12" from "A" to "B" shows "12(A-B)".
			holder.tvBusline.setText(new StringBuilder().append(data.getLinename()).append("(").append(data.getStartstation()).append("-").append(data.getEndstation()).append(")").toString());
			
			// When the list is not the user's own, the button is hidden but any listener from an
			// earlier bind stays attached to it.
			if(!mIsSelf)
			{
				holder.tvUnFollow.setVisibility(View.GONE);
			}
			else
			{
				holder.tvUnFollow.setVisibility(View.VISIBLE);
				holder.tvUnFollow.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Taps for which Utility.isFastClick returns true are dropped.
						if(!Utility.isFastClick())
						{
							// The listener is read at tap time, so it may be set after rows are
							// bound.
							if(mListener != null)
							{
								mListener.onClick(pos);
							}
						}
					}
				});
			}
		}
		
		return v;
	}
	
	class Holder
	{
		public TextView tvBusline;
		public TextView tvUnFollow;
	}

}
