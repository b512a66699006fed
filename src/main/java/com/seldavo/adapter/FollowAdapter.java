/*
 * Binds a list of users into follow-list rows showing avatar, nickname, gender icon, age,
 * self-description, a relation marker, a relative time and an account-type badge. Relation data
 * comes from a map keyed by account id that is held by reference next to the list. Gender chooses
 * both the icon and which default-head options the avatar request uses. Views are found once per
 * inflated row and kept in a Holder tag, and getView rebinds from the user at each position.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.RelationShipInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class FollowAdapter extends BaseAdapter {
	private Context mCtx = null;
	private List<SmallUserInfo> mListInfo = null;
	/**
	 * Relation records keyed by account id; the map must be non-null for any row with a user,
	 * because getView reads it without a check.
	 */
	private HashMap<String, RelationShipInfo> mMapRelationShip = null;
	/**
	 * Separate option sets built around the male and female default head drawables; getView picks
	 * one per row by gender.
	 */
	private DisplayImageOptions mOptionMale = null;
	private DisplayImageOptions mOptionFemale = null;
	private ImageLoader mImageLoader = null;

	public FollowAdapter(Context ctx, List<SmallUserInfo> list,
			HashMap<String, RelationShipInfo> mapRelationShip) {
		mCtx = ctx;
		mListInfo = list;
		mMapRelationShip = mapRelationShip;

		mOptionMale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_male);
		mOptionFemale = ImageManager
				.getDisplayImageOptions(R.drawable.default_head_female);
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
					R.layout.item_listview_follow, null);
			holder = new Holder();
			holder.ivHead = (CircleImageView) convertView
					.findViewById(R.id.idIVHead);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.idTVNickname);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.idTVAge);
			holder.tvOneselfwords = (TextView) convertView
					.findViewById(R.id.idTVOneselfwords);
			holder.tvRelation = (TextView) convertView
					.findViewById(R.id.idTVRelation);
			holder.tvTime = (TextView) convertView.findViewById(R.id.idTVTime);
			holder.tvAccountType = (TextView) convertView
					.findViewById(R.id.idTVAccountType);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SmallUserInfo info = (SmallUserInfo) getItem(position);
		if (info != null) {
			holder.tvNickname.setText(info.getNickname());
			// Gender 0 selects the female icon and options, and any other value selects the male
			// ones.
			if (info.getGender() == 0) {
				holder.ivSex.setImageDrawable(mCtx.getResources().getDrawable(
						R.drawable.topic_icon_female));
				// The avatar is requested on every bind, with no URL tag check.
				mImageLoader.displayImage(info.getHeadimage(), holder.ivHead,
						mOptionFemale);
			} else {
				holder.ivSex.setImageDrawable(mCtx.getResources().getDrawable(
						R.drawable.topic_icon_male));
				mImageLoader.displayImage(info.getHeadimage(), holder.ivHead,
						mOptionMale);
			}
			// String.valueOf keeps the age as text; an int passed to setText would be read as a
			// resource id.
			holder.tvAge.setText(String.valueOf(info.getAge()));
			holder.tvOneselfwords.setText(info.getOneselfwords());

			// With no relation record the marker is hidden. With a record, only type 3 shows the
			// marker, and the record's timestamp drives the relative time label.
			RelationShipInfo rsInfo = mMapRelationShip.get(info.getAccountid());
			if (rsInfo == null) {
				holder.tvRelation.setVisibility(View.GONE);
			} else {
				if (rsInfo.getType() == 3) {
					holder.tvRelation.setVisibility(View.VISIBLE);
				} else {
					holder.tvRelation.setVisibility(View.GONE);
				}
				holder.tvTime.setText(Utility.twoTimeDistance(
						rsInfo.getTimestamp(), Utility.getCurrentTS()));
			}
			// Business and official-assist accounts each get a one-character badge with its own
			// background selector; any other type hides the badge, which resets recycled rows.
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

	/**
	 * Child views of one row, looked up once when it is inflated.
	 */
	class Holder {
		public CircleImageView ivHead;
		public TextView tvNickname;
		public ImageView ivSex;
		public TextView tvAge;
		public TextView tvOneselfwords;
		public TextView tvRelation;
		public TextView tvTime;
		public TextView tvAccountType;
	}
}
