/*
 * Binds a List of TribeInfo to rows inflated from item_listview_neartribe, each showing an image,
 * name, distance, visitor count, short description and a detail area holding the description and
 * address. getView reuses rows through a Holder kept in the view tag and, on each bind, installs
 * two click listeners. One, on the detail icon, toggles the detail area; the other, on the content
 * area, hands the row's TribeInfo to the listener given to setOnClickTribeListener. Both ignore a
 * click while Utility.isFastClick() returns true.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.bean.TribeInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class NearTribeAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is stored as given, so later changes the caller makes to it
	 * affect getCount and getItem.
	 */
	private List<TribeInfo> mTribeList = null;
	private Context mCtx = null;
	private DisplayImageOptions mOption = null;
	private ImageLoader mImageLoader = null;

	public NearTribeAdapter(Context ctx, List<TribeInfo> tribelist) {
		mCtx = ctx;
		mTribeList = tribelist;
		mOption = ImageManager.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Child views of one row, cached at inflation and reused while the row view is recycled.
	 */
	class Holder {
		public RelativeLayout rlContent;
		public ImageView ivTribe;
		public TextView tvTribeName;

		public TextView tvDistance;
		public TextView tvUserCount;
		public ImageView ivDetail;
		public TextView tvSimpleDesc;
		public TextView tvDesc;
		public TextView tvAddress;

	}

	@Override
	public int getCount() {
		return mTribeList == null ? 0 : mTribeList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list gives null; a non-empty list uses List.get, which throws for an
		// out-of-range position.
		return (mTribeList == null || mTribeList.isEmpty()) ? null : mTribeList
				.get(position);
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
					R.layout.item_listview_neartribe, null);
			holder = new Holder();
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.idRLContent);
			holder.ivTribe = (ImageView) convertView.findViewById(R.id.idIVTribe);
			holder.tvTribeName = (TextView) convertView
					.findViewById(R.id.idTVTribeName);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.idTVDistance);
			holder.tvUserCount = (TextView) convertView
					.findViewById(R.id.idTVUserCount);
			holder.ivDetail = (ImageView) convertView.findViewById(R.id.idIVDetail);
			holder.tvSimpleDesc = (TextView) convertView
					.findViewById(R.id.idTVSimpleDesc);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.idTVAddress);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.idTVDesc);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so both anonymous click listeners below can capture it.
		final TribeInfo info = (TribeInfo) getItem(position);
		if (info != null) {
			mImageLoader.displayImage(info.getTribeimage(), holder.ivTribe,
					mOption);
			holder.tvTribeName.setText(info.getTribename());
			String strDis = "";
			// Unlike the station-based adapters, no prefix is added: 1500 gives "1.50km" and 300
			// gives "300m".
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
			// The visitor count is followed by a fixed suffix, e.g. 12 gives "12人来过".
			holder.tvUserCount
					.setText(new StringBuilder(String.valueOf(info
							.getUsercount())).append("人来过").toString());

			// The summary view and the expandable description view both receive the same getDesc
			// text.
			holder.tvSimpleDesc.setText(info.getDesc());
			holder.tvAddress.setText(info.getAddress());
			holder.tvDesc.setText(info.getDesc());
			// Copied into final locals for the listener; each bind sets a new listener that
			// replaces the old one, so a recycled row's icon acts only on the views of its current
			// bind.
			final TextView tvDesc = holder.tvDesc;
			final TextView tvAddress = holder.tvAddress;
			final ImageView ivDetail = holder.ivDetail;
			holder.ivDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utility.isFastClick()) {

						// If the description is GONE, the description and address are shown and
						// the icon becomes the close-detail drawable; any other visibility hides
						// both and restores the open-detail icon.
						if (tvDesc.getVisibility() == View.GONE) {
							tvDesc.setVisibility(View.VISIBLE);
							tvAddress.setVisibility(View.VISIBLE);

							ivDetail.setImageDrawable(mCtx.getResources()
									.getDrawable(
											R.drawable.neartribe_closedetail_icon));
						} else {
							tvDesc.setVisibility(View.GONE);
							tvAddress.setVisibility(View.GONE);

							ivDetail.setImageDrawable(mCtx.getResources()
									.getDrawable(
											R.drawable.neartribe_opendetail_icon));
						}

					}
				}
			});

		}
		// Set outside the null check, so it is installed on every bind; the listener field is read
		// when the click happens, so a listener registered after binding still receives clicks.
		holder.rlContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()&&mClickTribeListener!=null){
					mClickTribeListener.onClickTribe(info);
				}
			}
		});

		return convertView;
	}

	/**
	 * Stays null until setOnClickTribeListener is called; while null, taps on a row's content do
	 * nothing.
	 */
	private OnClickTribeListener mClickTribeListener = null;

	/**
	 * Callback that receives the TribeInfo captured for the tapped row.
	 */
	public interface OnClickTribeListener {
		public void onClickTribe(TribeInfo info);
	}

	public void setOnClickTribeListener(OnClickTribeListener listener) {
		mClickTribeListener = listener;
	}

}
