/*
 * Supplies grid cells for an emotion picker: each cell shows a drawable found by the emotion's
 * name among the app's drawable resources. The icon is padded to sit in a cell an eighth of the
 * screen wide. The view's tag keeps a drawable-scheme path, so a recycled cell that already shows
 * the same icon is not set again.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldavo.bean.EmotionInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class EmotionGridAdapter extends BaseAdapter {
	private Context mCtx = null;
	private ArrayList<EmotionInfo> mEmotionList = null;

	public EmotionGridAdapter(Context ctx, ArrayList<EmotionInfo> emotionList) {
		mCtx = ctx;
		mEmotionList = emotionList;
	}

	@Override
	public int getCount() {
		return mEmotionList == null ? 0 : mEmotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmotionList == null ? null : mEmotionList.get(position);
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
					R.layout.item_grid_emotion, null);
			holder = new Holder();
			holder.ivEmotion = (ImageView) convertView
					.findViewById(R.id.idIVEmotion);

			// center the emotion icon in an eighth of the screen width
			int emoWH = 30;
			// On a 360 dp wide screen a cell is 45 dp, so each side gets (45 - 30) / 2 = 7 dp by
			// integer division, converted to pixels; at 240 dp or less no padding is set.
			if (Utility.getScreenWithInDp() / 8 > emoWH) {
				int padding = Utility.dp2Pix((Utility.getScreenWithInDp() / 8 - emoWH) / 2);
				holder.ivEmotion.setPadding(padding, padding, padding, padding);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every call binds, since a later call may pass a new or recycled view.
		String name = mEmotionList.get(position).getName();
		// A null or empty name skips binding for that cell.
		if (name != null && !name.isEmpty()) {
			// getIdentifier returns 0 when no drawable has that name.
			int drawableId = mCtx.getResources().getIdentifier(name,
					"drawable", mCtx.getPackageName());
			// The id is wrapped in the image loader's drawable scheme only to form a tag key; the
			// drawable itself is set directly and not loaded through ImageLoader.
			String path = ImageDownloader.Scheme.DRAWABLE.wrap("" + drawableId);
			String tag = (String) holder.ivEmotion.getTag();
			if (tag == null || !tag.equals(path)) {
				holder.ivEmotion.setImageDrawable(mCtx.getResources()
						.getDrawable(drawableId));
				holder.ivEmotion.setTag(path);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView ivEmotion;
	}

}
