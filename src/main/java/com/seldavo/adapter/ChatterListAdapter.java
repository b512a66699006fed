/*
 * Binds a list of chat partners to a ListView, one reused row layout per partner, showing avatar,
 * nickname, latest message preview, relative time and an unread-count badge. getView inflates the
 * row only for a fresh view and keeps its child views in a Holder. It refills every field on each
 * call from the ChatterInfo at that position.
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

import com.seldavo.bean.ChatterInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatterListAdapter extends BaseAdapter {

	private Context mCtx = null;
	private List<ChatterInfo> mListChatter = null;
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;
	
	/**
	 * Keeps the list by reference, so the owner changes it and then calls notifyDataSetChanged.
	 */
	public ChatterListAdapter(Context ctx, List<ChatterInfo> chatters) {
		mCtx = ctx;
		mListChatter = chatters;
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head);
		mImageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return mListChatter == null ? 0 : mListChatter.size();
	}

	@Override
	public Object getItem(int position) {
		return mListChatter == null ? null : mListChatter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_listview_chatter, null);
			
			holder = new Holder();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.idIVHead);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.idTVNickname);
			holder.tvMsgTip = (TextView) convertView.findViewById(R.id.idTVMsgTip);
			holder.tvMsgTime = (TextView) convertView.findViewById(R.id.idTVMsgTime);
			holder.tvMsgCount = (TextView) convertView.findViewById(R.id.idTVMsgCount);
			holder.ivSP = (ImageView) convertView.findViewById(R.id.idIVSP);
			
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		// A null entry leaves the recycled row showing its previous content.
		ChatterInfo info = (ChatterInfo) getItem(position);
		if(info != null) {
			// The tag holds the last requested avatar address, so the image loads again only when
			// the address changes.
			String headTag = (String) holder.ivHead.getTag();
			if(headTag == null 
					|| !headTag.equals(info.getHeadImageAddr())) {
				mImageLoader.displayImage(info.getHeadImageAddr(), holder.ivHead, mOptions);
				holder.ivHead.setTag(info.getHeadImageAddr());
			}
			holder.tvNickname.setText(info.getNickname());
			
			// The preview is converted for emoticons on every bind, and the time is shown relative
			// to the current timestamp.
			SpannableString spannableString = EmotionUtil.getInstance().getExpressionString(mCtx, info.getMsgTip());
			holder.tvMsgTip.setText(spannableString);
			holder.tvMsgTime.setText(Utility.twoTimeDistance(info.getMsgTime(), Utility.getCurrentTS()));
			
			// The badge appears only for a positive count; zero or negative hides it and clears
			// its text.
			if(info.getMsgCount() > 0) {
				holder.tvMsgCount.setVisibility(View.VISIBLE);
				holder.tvMsgCount.setText(info.getMsgCount() + "");
			}
			else {
				holder.tvMsgCount.setText("");
				holder.tvMsgCount.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views of one partner row.
	 */
	class Holder {
		public CircleImageView ivHead;
		public TextView tvNickname;
		public TextView tvMsgTip;
		public TextView tvMsgTime;
		public TextView tvMsgCount;
		public ImageView ivSP;
	}

}
