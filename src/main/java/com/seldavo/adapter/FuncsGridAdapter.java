/*
 * Fills a grid with chat function entries, each shown as an icon resource and a name taken from a
 * ChatFuncInfo list. The list is held by reference, not copied, so later changes to it show up
 * once the grid is refreshed.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.ChatFuncInfo;
import com.seldavo.qiba.R;

import java.util.ArrayList;

public class FuncsGridAdapter extends BaseAdapter {
	private Context mCtx = null;
	private ArrayList<ChatFuncInfo> mFuncList = null;

	public FuncsGridAdapter(Context ctx, ArrayList<ChatFuncInfo> emotionList) {
		mCtx = ctx;
		mFuncList = emotionList;
	}

	@Override
	public int getCount() {
		return mFuncList == null ? 0 : mFuncList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFuncList == null ? null : mFuncList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Each cell layout is inflated once and then recycled; the Holder in the tag carries
			// its looked-up views.
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_grid_chatfunc, null);
			holder = new Holder();

			holder.ivFuncIcon = (ImageView) convertView
					.findViewById(R.id.idIVFuncIcon);
			holder.tvFuncName = (TextView) convertView
					.findViewById(R.id.idTVFuncName);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ChatFuncInfo info = (ChatFuncInfo) getItem(position);
		if (info != null) {
			// getFuncIconId must be a drawable resource id, since it goes straight to
			// setImageResource.
			holder.ivFuncIcon.setImageResource(info.getFuncIconId());
			holder.tvFuncName.setText(info.getFuncName());
		}

		return convertView;
	}

	class Holder {
		ImageView ivFuncIcon;
		TextView tvFuncName;
	}
}
