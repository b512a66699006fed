/*
 * Binds a LinkedHashMap of StationUserInfo entries to list rows inflated from item_listview_near.
 * Each row shows the user's nickname, gender icon and avatar, age, location-precision tag,
 * distance from the station, radar state, followed-busline count, update time and own words.
 * getCount and getItem both read the same map, and getItem walks it in insertion order, so row
 * order is the order the entries were put into the map. getView inflates a row only when no
 * recycled view is offered, caches its child views in a Holder stored as the view's tag, then
 * fills them from getItem(position).
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.StationUserInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NearPeopleAdapter extends BaseAdapter {
	/**
	 * Child views of one row, looked up once when the row is inflated and reused for as long as
	 * that row view is recycled, so findViewById runs once per row view rather than once per bind.
	 */
	class Holder {
		public CircleImageView ivHead;
		public ImageView ivSex;
		public TextView tvNickname;
		public TextView tvAge;
		public TextView tvLocateType;
		public TextView tvRadar;
		public TextView tvFollowBuslineCount;
		public ImageView ivFollowBusline;
		public TextView tvTime;
		public TextView tvDistance;
		public TextView tvOneselfwords;

	}

	/**
	 * The constructor stores the caller's map reference, so entries the caller later adds or
	 * removes change what getCount and getItem return.
	 */
	private LinkedHashMap<String, StationUserInfo> mMapSimpleInfo = null;
	private Context mCtx = null;
	/**
	 * Image options built with the male and female default head drawables; getView picks one per
	 * row by gender.
	 */
	private DisplayImageOptions mOptionMale = null;
	private DisplayImageOptions mOptionFemale = null;
	private ImageLoader mImageLoader = null;

	public NearPeopleAdapter(Context ctx,
			LinkedHashMap<String, StationUserInfo> mapSimpleInfo) {
		mCtx = ctx;
		mMapSimpleInfo = mapSimpleInfo;
		mOptionMale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_male);
		mOptionFemale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_female);
		mImageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// A null map is treated as an empty list.
		return mMapSimpleInfo == null ? 0 : mMapSimpleInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty map; otherwise counts entries from 0 until the count
		// equals position, so cost grows with position (position 5 visits six entries), and a
		// position past the last entry falls out of the loop and returns the still-null info.
		if (mMapSimpleInfo == null || mMapSimpleInfo.size() <= 0) {
			return null;
		} else {
			Iterator<Map.Entry<String, StationUserInfo>> iter = mMapSimpleInfo
					.entrySet().iterator();
			int index = 0;
			StationUserInfo info = null;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (index == position) {
					return (StationUserInfo) entry.getValue();
				}
				++index;
			}
			return info;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, not anything derived from the map key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_listview_near, null);
			holder = new Holder();
			holder.ivHead= (CircleImageView) convertView.findViewById(R.id.idIVHead);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.idTVNickname);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.idTVAge);
			holder.tvLocateType = (TextView) convertView
					.findViewById(R.id.idTVLocateType);
			holder.tvRadar = (TextView) convertView.findViewById(R.id.idTVRadar);
			holder.tvFollowBuslineCount = (TextView) convertView
					.findViewById(R.id.idTVFollowBuslineCount);
			holder.ivFollowBusline= (ImageView)convertView.findViewById(R.id.idIVFollowBuslineIcon);
			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVTime);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.idTVDistance);
			holder.tvOneselfwords = (TextView) convertView
					.findViewById(R.id.idTVOneselfwords);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A null item skips all binding, so a recycled view keeps showing whatever it was last
		// bound to.
		StationUserInfo info = (StationUserInfo) getItem(position);
		if (info != null) {
			holder.tvNickname.setText(info.getNickname());
			// Gender 0 selects the female icon and female default avatar; every other value,
			// including unexpected ones, takes the male branch.
			if (info.getGender() == 0) {
				holder.ivSex.setImageDrawable(mCtx.getResources().getDrawable(
						R.drawable.topic_icon_female));
				mImageLoader.displayImage(info.getHeadimage(), holder.ivHead,
						mOptionFemale);
			} else {
				holder.ivSex.setImageDrawable(mCtx.getResources().getDrawable(
						R.drawable.topic_icon_male));
				mImageLoader.displayImage(info.getHeadimage(), holder.ivHead,
						mOptionMale);
			}
			holder.tvAge.setText(String.valueOf(info.getAge()));
			// Locatetype 1 shows the high-precision tag; any other value clears it, so a recycled
			// row does not carry the tag over.
			if (info.getLocatetype() == 1) {
				holder.tvLocateType.setText("(高精度)");
			} else {
				holder.tvLocateType.setText("");
			}
			// Distances of 1000 or more are divided by 1000 and shown with two decimals and "km",
			// e.g. 1234 gives 1.234f and "1.23km"; smaller values are appended unchanged with "m",
			// e.g. 850 gives "850m". The ".00" pattern requires no integer digit, but this branch
			// only sees values of at least 1, so a leading digit always appears.
			String strDis = "距此站";
			if (info.getDistance() >= 1000) {
				float fDis = 1.0f * info.getDistance() / 1000;

				DecimalFormat decimalFormat = new DecimalFormat(".00");// 保留两位小数
				strDis += decimalFormat.format(fDis);
				strDis += "km";

			} else {
				strDis += info.getDistance();
				strDis += "m";
			}
			holder.tvDistance.setText(strDis);
			if (info.getRadar() == 1) {
				holder.tvRadar.setText("雷达已开启");
			} else {
				holder.tvRadar.setText("");
			}
			// The count text and its icon are shown together for a positive count and hidden
			// together for zero or less; setting visibility in both branches stops a recycled row
			// from keeping the previous state.
			if (info.getFollowbuslinecount() > 0) {
				holder.tvFollowBuslineCount.setVisibility(View.VISIBLE);
				holder.ivFollowBusline.setVisibility(View.VISIBLE);
				holder.tvFollowBuslineCount.setText(""
						+ info.getFollowbuslinecount());
			} else {
				holder.tvFollowBuslineCount.setVisibility(View.GONE);
				holder.ivFollowBusline.setVisibility(View.GONE);
			}
			// Relative time text comes from Utility.twoTimeDistance, given the user's update time
			// and the current timestamp.
			holder.tvTime.setText(Utility.twoTimeDistance(info.getUpdatetime(),
					Utility.getCurrentTS()));
			holder.tvOneselfwords.setText(info.getOneselfwords());
		}

		return convertView;
	}

}
