/*
 * Binds a List of NearStationInfo to rows inflated from item_listview_nearstation, showing a
 * letter badge taken from the station name, the same-name station count, the followed-busline
 * count, the line count and the distance. getView reuses recycled rows through a Holder kept in
 * the view tag and fills them from getItem(position), which indexes the list directly.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavo.bean.NearStationInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.LetterImageView;
import com.seldavo.util.Utility;

import java.text.DecimalFormat;
import java.util.List;

public class NearStationAdapter extends BaseAdapter {
	/**
	 * Child views of one row, cached at inflation so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class Holder{
		public LetterImageView ivStation;
		public TextView tvStationName;
		public TextView tvCollect;
		public TextView tvLine;
		public TextView tvDistance;
		public TextView tvSamenameStation;
	}
	private Context mCtx=null;
	private List<NearStationInfo> mListStation=null;
	public NearStationAdapter(Context ctx,List<NearStationInfo> listStation){
		mCtx=ctx;
		mListStation=listStation;
	}
	@Override
	public int getCount() {
		return  mListStation==null?0:mListStation.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; otherwise List.get is used, which throws for a position outside
		// the list.
		return mListStation==null?null:mListStation.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mCtx).inflate(R.layout.item_listview_nearstation, null);
			holder=new Holder();
			holder.ivStation=(LetterImageView)convertView.findViewById(R.id.idIVStation);
			holder.tvCollect=(TextView)convertView.findViewById(R.id.idTVCollect);
			holder.tvDistance=(TextView)convertView.findViewById(R.id.idTVDistance);
			holder.tvLine=(TextView)convertView.findViewById(R.id.idTVLineCount);
			holder.tvStationName=(TextView)convertView.findViewById(R.id.idTVStationname);
			holder.tvSamenameStation=(TextView)convertView.findViewById(R.id.idTVSamenameCount);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		NearStationInfo stInfo=(NearStationInfo)getItem(position);
		if(stInfo!=null){
			// Badge shape, radius and padding are reapplied on every bind, with 35 and 8 passed
			// through Utility.dp2Pix.
			holder.ivStation.setOval(true);
			holder.ivStation.setRadius(Utility.dp2Pix(35));
			holder.ivStation.setTextPadding(Utility.dp2Pix(8));
			// Only the name's first character is drawn, e.g. a name starting with 'A' gives the
			// letter 'A'.
			holder.ivStation.setLetter(stInfo.getStationname().charAt(0));
			holder.tvSamenameStation.setText("("+stInfo.getSamenamecount()+"个同名站点)");
			holder.tvStationName.setText(stInfo.getStationname());
			holder.tvCollect.setText(""+stInfo.getFollowbuslinecount());
			
			String strDis="距此站";
			// Distances of 1000 or more become kilometres with two decimals, e.g. 2500 gives 2.5f
			// and "2.50km"; smaller values are shown as-is with "m", e.g. 420 gives "420m".
			if(stInfo.getDistance()>=1000){
				float fDis=1.0f*stInfo.getDistance()/1000;
				
				DecimalFormat decimalFormat=new DecimalFormat(".00");//保留两位小数
				strDis+=decimalFormat.format(fDis);
				strDis+="km";
				
			}else{
				strDis+=stInfo.getDistance();
				strDis+="m";
			}
			holder.tvDistance.setText(strDis);
			holder.tvLine.setText("有"+stInfo.getBuslinecount()+"条线路");
		}
		
		return convertView;
	}

}
