/*
 * Binds a LinkedHashMap of NearUserInfo entries to rows inflated from item_listview_nearuser,
 * showing nickname, gender icon and avatar, age, location-precision tag, distance, radar state,
 * update time, own words and an account-type badge. getItem walks the map in insertion order, so
 * row order follows the order in which entries were added. getView reuses recycled rows through a
 * Holder kept in the view tag. The showDistance flag given to the constructor decides, for every
 * row alike, whether the distance view is shown.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.NearUserInfo;
import com.seldavo.bean.SelfInfo;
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

public class NearUserAdapter extends BaseAdapter {
	/**
	 * Child views of one row, cached at inflation and reused while the row view is recycled.
	 */
	class Holder {
		public CircleImageView ivHead;
		public ImageView ivSex;
		public TextView tvNickname;
		public TextView tvAge;
		public TextView tvLocateType;
		public TextView tvRadar;
		public TextView tvTime;
		public TextView tvDistance;
		public TextView tvOneselfwords;

		/**
		 * Badge marking business and official-assist accounts; hidden for other account types.
		 */
		public TextView tvAccountType;
	}

	/**
	 * The caller's map reference is stored as given, so entries the caller later adds or removes
	 * change what the list reports.
	 */
	private LinkedHashMap<String, NearUserInfo> mMapSimpleInfo = null;
	private Context mCtx = null;
	private DisplayImageOptions mOptionMale = null;
	private DisplayImageOptions mOptionFemale = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Fixed at construction; when false, every row hides its distance view even though the
	 * distance string is still built.
	 */
	private boolean mShowDistance = true;

	public NearUserAdapter(Context ctx,
			LinkedHashMap<String, NearUserInfo> mapSimpleInfo, boolean bShowDis) {
		mCtx = ctx;
		mMapSimpleInfo = mapSimpleInfo;
		mShowDistance = bShowDis;
		mOptionMale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_male);
		mOptionFemale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_female);
		mImageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return mMapSimpleInfo == null ? 0 : mMapSimpleInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty map; otherwise counts entries from 0 until the count
		// equals position, so position 3 visits four entries, and a position past the end returns
		// the still-null info.
		if (mMapSimpleInfo == null || mMapSimpleInfo.size() <= 0) {
			return null;
		} else {
			Iterator<Map.Entry<String, NearUserInfo>> iter = mMapSimpleInfo
					.entrySet().iterator();
			int index = 0;
			NearUserInfo info = null;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (index == position) {
					return (NearUserInfo) entry.getValue();
				}
				++index;
			}
			return info;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not derived from the map key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_listview_nearuser, null);
			holder = new Holder();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.idIVHead);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.idTVNickname);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.idTVAge);
			holder.tvLocateType = (TextView) convertView
					.findViewById(R.id.idTVLocateType);
			holder.tvRadar = (TextView) convertView.findViewById(R.id.idTVRadar);

			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVTime);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.idTVDistance);
			holder.tvOneselfwords = (TextView) convertView
					.findViewById(R.id.idTVOneselfwords);
			holder.tvAccountType = (TextView) convertView
					.findViewById(R.id.idTVAccountType);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A null item skips binding, leaving a recycled row showing its previous content.
		NearUserInfo info = (NearUserInfo) getItem(position);
		if (info != null) {
			holder.tvNickname.setText(info.getNickname());
			// Gender 0 selects the female icon and default avatar; every other value takes the
			// male branch.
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
			// Locatetype 1 shows the high-precision tag; any other value clears it so recycled
			// rows don't keep it.
			if (info.getLocatetype() == 1) {
				holder.tvLocateType.setText("(高精度)");
			} else {
				holder.tvLocateType.setText("");
			}
			// Distances of 1000 or more become kilometres with two decimals, e.g. 3456 gives
			// "3.46km"; smaller values get "m", e.g. 75 gives "75m". No prefix is added here.
			String strDis = "";
			if (info.getDistance() >= 1000) {
				float fDis = 1.0f * info.getDistance() / 1000;

				DecimalFormat decimalFormat = new DecimalFormat(".00");// 保留两位小数
				strDis += decimalFormat.format(fDis);
				strDis += "km";

			} else {
				strDis += info.getDistance();
				strDis += "m";
			}
			// Visibility is set in both branches, so a row recycled from another adapter state
			// always matches mShowDistance.
			if (!mShowDistance) {
				holder.tvDistance.setVisibility(View.GONE);
			} else {
				holder.tvDistance.setVisibility(View.VISIBLE);
				holder.tvDistance.setText(strDis);
			}

			// Radar 1 shows the radar-on text; any other value clears it.
			if (info.getRadar() == 1) {
				holder.tvRadar.setText("雷达已开启");
			} else {
				holder.tvRadar.setText("");
			}

			// Relative time text from Utility.twoTimeDistance, given the update time and the
			// current timestamp.
			holder.tvTime.setText(Utility.twoTimeDistance(info.getUpdatetime(),
					Utility.getCurrentTS()));
			holder.tvOneselfwords.setText(info.getOneselfwords());
			// Business accounts get the "商" badge with the business selector and official-assist
			// accounts get "官" with the official selector; all other types hide the badge, so a
			// recycled row never keeps an earlier badge.
			if (info.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {

				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("商");
				holder.tvAccountType
						.setBackgroundResource(R.drawable.business_type_selector);
			} else if (info.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {

				holder.tvAccountType.setVisibility(View.VISIBLE);
				holder.tvAccountType.setText("官");
				holder.tvAccountType
						.setBackgroundResource(R.drawable.official_type_selector);
			} else {
				holder.tvAccountType.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
