/*
 * Feeds a list of bus lines into a list view and keeps a checked state for rows whose line is not
 * yet followed. getView draws each row from the list and the selection map, setSelect toggles a
 * row's flag, and getSelects turns the flags back into line objects. The map is keyed by row
 * position as a string, so a selection belongs to a position, not to a line object.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.BuslineData;
import com.seldavo.qiba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class FollowBuslineAdapter extends BaseAdapter{
	
	private Context mCtx = null;
	private List<BuslineData> mListInfo = null;
	/**
	 * Position string to 1 (checked) or 0 (unchecked); a missing key counts as unchecked.
	 */
	private HashMap<String, Integer> mMapSel = null;
	
	public FollowBuslineAdapter(Context ctx, List<BuslineData> list){
		mCtx = ctx;
		mListInfo = list;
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
			// A row layout is inflated only when no recycled view is offered; the Holder stored in
			// the tag saves repeated findViewById lookups.
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_listview_followbusline, null);
			holder = new Holder();
			
			holder.tvBusline = (TextView) convertView.findViewById(R.id.idTVBusline);
			holder.ivSel = (ImageView) convertView.findViewById(R.id.idIVSelect);
			holder.tvIsFollowed = (TextView) convertView.findViewById(R.id.idTVIsFollowed);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		BuslineData info = (BuslineData) getItem(position);
		if(info != null) {
			holder.tvBusline.setText(info.getBuslinename());
			// A followed line (isfollow 1) shows only the followed label and no selector, so its
			// selection flag is never displayed.
			if(info.getIsfollow() == 1){
				holder.ivSel.setVisibility(View.GONE);
				holder.tvIsFollowed.setVisibility(View.VISIBLE);				
			} else {
				holder.ivSel.setVisibility(View.VISIBLE);
				holder.tvIsFollowed.setVisibility(View.GONE);
				Integer bSel = mMapSel.get(String.valueOf(position));
				if(bSel != null && bSel == 1) {
					holder.ivSel.setImageResource(R.drawable.baseinfosetting_radio_check_icon);
				} else {
					holder.ivSel.setImageResource(R.drawable.baseinfosetting_radio_uncheck_icon);
				}
			}
		}

		return convertView;
	}	
	
	/**
	 * Flips the flag: missing or 0 becomes 1, 1 becomes 0; e.g. two calls for position 3 leave key
	 * "3" at 0. Nothing is redrawn here; the new icon shows on the row's next getView.
	 */
	public void setSelect(int position) {
		Integer bSel = mMapSel.get(String.valueOf(position));
		if(bSel != null && bSel == 1) {
			mMapSel.put(String.valueOf(position), new Integer(0));
		} else {
			mMapSel.put(String.valueOf(position), new Integer(1));
		}		
	}
	
	/**
	 * Keeps entries whose flag is 1 and parses each key back into a list index; the result follows
	 * HashMap iteration order, not list order.
	 */
	public List<BuslineData> getSelects() {
		List<BuslineData> selLines = new ArrayList<BuslineData>();
		Iterator<Map.Entry<String, Integer>> iter = mMapSel.entrySet().iterator();  
        while (iter.hasNext())  
        {  
            Map.Entry<String, Integer> entry = iter.next();  
            Integer bSel = entry.getValue();  
            int pos = Integer.valueOf(entry.getKey());
            if(bSel == 1){
            	BuslineData data = mListInfo.get(pos);
            	selLines.add(data);
            }
        }    
		return selLines;
	}
	
	class Holder {
		public TextView tvBusline;
		public ImageView ivSel;
		public TextView tvIsFollowed;
	}	
}
