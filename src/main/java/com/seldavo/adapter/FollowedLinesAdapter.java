/*
 * Shows followed bus lines, each with its followed station, both end stations, a search-status
 * label and a collapsible panel of extra actions. setSelect marks one row as searching in a
 * position-keyed map that getView reads. The panel's open state lives on the row view itself. Its
 * two buttons close the panel and pass the row's line object to the OnMoreCallBack supplied by the
 * caller.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.qiba.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class FollowedLinesAdapter extends BaseAdapter{
	
	private Context mCtx = null;
	private List<FollowedLineInfo> mListInfo = null;
	/**
	 * Position string to 1 for the row being searched, 0 otherwise; setSelect leaves at most one
	 * entry at 1.
	 */
	private HashMap<String, Integer> mMapSel = null;
	private OnMoreCallBack mCallBack = null;
	
	/**
	 * Implemented by the caller; both methods receive the line of the row whose button was tapped.
	 */
	public static interface OnMoreCallBack {
		public void onClickSameLineUsers(FollowedLineInfo linfo);
		public void onClickDeleteLine(FollowedLineInfo linfo);
	}

	public FollowedLinesAdapter(Context ctx, List<FollowedLineInfo> list, OnMoreCallBack callback){
		mCtx = ctx;
		mListInfo = list;
		mCallBack = callback;
		mMapSel = new HashMap<String, Integer>();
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
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_listview_followlines, null);
			holder = new Holder();
			
			holder.tvFollowedLine = (TextView) convertView.findViewById(R.id.idTVFollowedLine);
			holder.tvFollowedStation = (TextView) convertView.findViewById(R.id.idTVFollowedStation);
			holder.tvStartStation = (TextView) convertView.findViewById(R.id.idTVStartStation);
			holder.tvEndStation = (TextView) convertView.findViewById(R.id.idTVEndStation);
			holder.tvIsSearching = (TextView) convertView.findViewById(R.id.idTVIsSearching);
			holder.tvMore = (TextView) convertView.findViewById(R.id.idTVMore);
			holder.llMore = (LinearLayout) convertView.findViewById(R.id.idLLMore);
			holder.tvSameline = (TextView) convertView.findViewById(R.id.idTVSameline);
			holder.tvDeleteLine = (TextView) convertView.findViewById(R.id.idTVDeleleLine);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final FollowedLineInfo info = (FollowedLineInfo) getItem(position);
		if(info != null) {
			holder.tvFollowedLine.setText(info.getLinename());
			holder.tvFollowedStation.setText(info.getFollowstation());
			holder.tvStartStation.setText(info.getStartstation());
			holder.tvEndStation.setText(info.getEndstation());
			// A missing entry or 0 shows the "click to search" text; only 1 shows the "searching"
			// text.
			Integer isSearching = mMapSel.get(String.valueOf(position));
			
			if(isSearching != null && isSearching == 1){
				holder.tvIsSearching.setText(mCtx.getResources().getString(R.string.realTimeIsSearching));
			} else {
				holder.tvIsSearching.setText(mCtx.getResources().getString(R.string.realTimeClickToSearch));
			}
			// llMore visibility is not reset here, so a reused view keeps whatever open state it
			// had; the label is matched to that state so text and panel agree.
			if(holder.llMore.getVisibility() == View.VISIBLE) {
				holder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeHideMore));
			} else {
				holder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeMore));
			}
			
			// Final copy so the click listeners can reach this row's views; the listeners are
			// reassigned on every bind, so they act on the line now shown and not the one the view
			// held before.
			final Holder tempHolder = holder;
			holder.tvMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tempHolder.llMore.getVisibility() == View.VISIBLE) {
						tempHolder.llMore.setVisibility(View.GONE);
						tempHolder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeMore));
					} else {
						tempHolder.llMore.setVisibility(View.VISIBLE);
						tempHolder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeHideMore));
					}
				}
			});
			
			holder.tvSameline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no callback the tap does nothing, not even closing the panel.
					if(mCallBack != null) {
						tempHolder.llMore.setVisibility(View.GONE);
						tempHolder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeMore));
						mCallBack.onClickSameLineUsers(info);
					}
				}
			});
			
			holder.tvDeleteLine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallBack != null) {
						tempHolder.llMore.setVisibility(View.GONE);
						tempHolder.tvMore.setText(mCtx.getResources().getString(R.string.realTimeMore));
						mCallBack.onClickDeleteLine(info);
					}
				}
			});
		}

		return convertView;
	}	
	
	/**
	 * Sets every existing entry to 0, then sets the given position to 1; e.g. setSelect(2) then
	 * setSelect(5) leaves "2" at 0 and "5" at 1. The map keeps one key for each position ever
	 * selected.
	 */
	public void setSelect(int position) {
		Iterator<Map.Entry<String, Integer>> iter = mMapSel.entrySet().iterator();  
        while (iter.hasNext())  
        {  
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();  
            entry.setValue(0);
        }
		mMapSel.put(String.valueOf(position), new Integer(1));
	}
	
	class Holder {
		public TextView tvFollowedLine;
		public TextView tvFollowedStation;
		public TextView tvStartStation;
		public TextView tvEndStation;
		public TextView tvIsSearching;
		public TextView tvMore;
		public LinearLayout llMore;
		public TextView tvSameline;
		public TextView tvDeleteLine;
	}	
}
