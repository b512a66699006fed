/*
 * Shows nearby users from an insertion-ordered map keyed by UnsignedInt, binding each SimpleInfo
 * into a recycled row with avatar, sex icon, age, self-description and distance. getView finds
 * each row's data through getItem, which walks the map's entries in insertion order, so row order
 * follows the map and each lookup costs time in proportion to the position. The adapter keeps the
 * caller's map reference rather than a copy of its entries. Avatars load through the shared
 * ImageLoader, with a placeholder chosen by sex.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.SimpleInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.UnsignedInt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StationNearAdapter extends BaseAdapter 
{
	/**
	 * Entry order defines row positions; null is allowed and gives an empty list.
	 */
	private LinkedHashMap<UnsignedInt, SimpleInfo> mMapSimpleInfo = null;
	private Context 		mCtx  			= null;
	/**
	 * Both placeholder option sets are built once in the constructor so getView does not rebuild
	 * them for every row.
	 */
	private DisplayImageOptions mOptionMale		 = null;
	private DisplayImageOptions mOptionFemale = null;
	private ImageLoader mImageLoader = null;
	
	public StationNearAdapter(Context ctx, LinkedHashMap<UnsignedInt, SimpleInfo> mapSimpleInfo)
	{
		this.mCtx 		   	= ctx;
		this.mMapSimpleInfo = mapSimpleInfo;
		
		mOptionMale = ImageManager.getDisplayImageOptions(R.drawable.default_head_male);
		mOptionFemale = ImageManager.getDisplayImageOptions(R.drawable.default_head_female);
		mImageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() 
	{
		return mMapSimpleInfo == null ? 0 : mMapSimpleInfo.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Linear walk: for position 2 the loop skips entries 0 and 1 and returns the third value.
		if(mMapSimpleInfo != null && mMapSimpleInfo.size() > 0)
		{
			Iterator<Map.Entry<UnsignedInt, SimpleInfo>> iter = this.mMapSimpleInfo.entrySet().iterator();
			
			SimpleInfo info = null;
			int i = 0;
			while(iter.hasNext())
			{
				Map.Entry<UnsignedInt, SimpleInfo> entry = iter.next();
				
				if(i == position)
				{
					info = entry.getValue();
					return info;
				}
				else
				{
					i++;
				}
			}
			
			// Reached only when the position is outside the map (negative or at least the size),
			// so info is still null here.
			return info;
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the row position, not the map's UnsignedInt key.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) 
	{
		Holder holder = null;
		// A new row view gets its child views looked up once and stored in its tag; a recycled row
		// reuses that Holder.
		if(v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mCtx);
			v = inflater.inflate(R.layout.item_listview_near, null);
			holder = new Holder();
			holder.ivHead  = (CircleImageView)v.findViewById(R.id.idIVHead);
			holder.tvNickname = (TextView)v.findViewById(R.id.idTVNickname);
			holder.ivSex = (ImageView)v.findViewById(R.id.idIVSex);
			holder.tvAge = (TextView)v.findViewById(R.id.idTVAge);
			holder.tvOneselfwords = (TextView)v.findViewById(R.id.idTVOneselfwords);
			holder.tvDistance = (TextView)v.findViewById(R.id.idTVDistance);
			
			v.setTag(holder);
		}
		else
		{
			holder = (Holder)v.getTag();
		}
		
		SimpleInfo info = (SimpleInfo)getItem(position);
		
		// When no item is found, the recycled view keeps the content of whatever row it showed
		// before.
		if(info != null)
		{
			holder.tvNickname.setText(info.getNickname());
			
			// Sex value 0 selects the female icon and placeholder; any other value selects the
			// male ones.
			if(info.getSex().getValue() == 0)
			{
				holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.buser_icon_female));
				mImageLoader.displayImage(info.getHeadImageAddr(), holder.ivHead, mOptionFemale);
			}
			else
			{
				holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.buser_icon_male));
				mImageLoader.displayImage(info.getHeadImageAddr(), holder.ivHead, mOptionMale);
			}
			
			holder.tvAge.setText(String.valueOf(info.getAge().getValue()));
			holder.tvOneselfwords.setText(info.getOneselfwords());
			// The distance is printed with an "m" suffix, e.g. 350 becomes "350m".
			holder.tvDistance.setText(new StringBuilder(String.valueOf(String.valueOf(info.getDistance()))).append("m").toString());
		}
		
		return v;
	}
	
	/**
	 * Cached child views of one row, created alongside the inflated view.
	 */
	class Holder
	{
		public CircleImageView ivHead;
		public TextView tvNickname;
		public ImageView ivSex;
		public TextView tvAge;
		public TextView tvOneselfwords;
		public TextView tvDistance;
	}

}
