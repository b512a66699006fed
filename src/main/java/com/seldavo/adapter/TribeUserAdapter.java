/*
 * Lists tribe members, where each row's look depends on a state record that callers store per
 * position through setUserState, kept apart from the user list. getView takes the user from the
 * list and the state from the map by the same position. State 0 shows the empty-slot panel and the
 * state name, state 1 shows the user card without the state line, and states 2 to 4 show the card
 * with the state name. A row with no state record is returned unbound and gets no click listener,
 * so a position's state must be set before its row is expected to render. Tapping a card passes
 * that row's user to the registered listener.
 */
package com.seldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.TribeUserInfo;
import com.seldavo.bean.TribeUserStateInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class TribeUserAdapter extends BaseAdapter 
{
	/**
	 * Receives the user bound to the tapped card.
	 */
	public interface OnClickTribeUserListener
	{
		public void onClickTribeUser(TribeUserInfo userInfo);
	}
	
	private Context 	mCtx    = null;
	private DisplayImageOptions mOption = null;
	private ImageLoader mImageLoader    = null;
	
	private List<TribeUserInfo> mUserList = null; 
	
	/**
	 * Keyed by row position, not by user; this class only adds or replaces entries, so a state
	 * stays tied to its position if the user list changes.
	 */
	private HashMap<Integer, TribeUserStateInfo> mMapUserState = null;
	
	private OnClickTribeUserListener mClickTribeUserInfoListener = null;
	
	
	/**
	 * Lint's UseSparseArrays suggestion for the Integer-keyed HashMap is suppressed here.
	 */
	@SuppressLint("UseSparseArrays")
	public TribeUserAdapter(Context ctx, List<TribeUserInfo> userlist)
	{
		mCtx 	   = ctx;
		mUserList  = userlist;
		
		mOption = ImageManager.getDisplayImageOptions(R.drawable.default_head);
		mImageLoader = ImageLoader.getInstance();
		mMapUserState = new HashMap<Integer, TribeUserStateInfo>();
		
	}
	
	public void setOnClickTribeUserListener(OnClickTribeUserListener listener)
	{
		mClickTribeUserInfoListener = listener;
	}
	
	@Override
	public int getCount() 
	{
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// An empty or null list gives null even for position 0; a non-empty list with an
		// out-of-range position throws from List.get.
		if(mUserList == null || mUserList.isEmpty())
		{
			return null;
		}
		else
		{
			return mUserList.get(position);
		}
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) 
	{
		Holder holder = null;
		if(v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mCtx);
			v = inflater.inflate(R.layout.item_listview_tribeuser, null);
			holder = new Holder();
			holder.rlUser  	   = (RelativeLayout)v.findViewById(R.id.idRLContent);
			holder.ivHead      = (CircleImageView)v.findViewById(R.id.idIVHead);
			holder.tvNickname  = (TextView)v.findViewById(R.id.idTVNickname);
			holder.ivSex  	   = (ImageView)v.findViewById(R.id.idIVSex);
			holder.tvAge       = (TextView)v.findViewById(R.id.idTVAge);
			holder.tvTime  	   = (TextView)v.findViewById(R.id.idTVTime);
			holder.tvOneselfwords   = (TextView)v.findViewById(R.id.idTVOneselfwords);
			holder.tvAccountType	= (TextView)v.findViewById(R.id.idTVAccountType);
			holder.llNoPeople  	    = (LinearLayout)v.findViewById(R.id.idLLNoPeople);
			holder.tvNoPeople       = (TextView)v.findViewById(R.id.idTVNoPeople);
			
			v.setTag(holder);
		}
		else
		{
			holder = (Holder)v.getTag();
		}
		
		final TribeUserInfo userinfo = (TribeUserInfo)getItem(position);
		
		TribeUserStateInfo stateInfo = this.mMapUserState.get(position);
		
		// Without a state record nothing is bound, so the row shows whatever a recycled view held
		// or the inflated layout's defaults.
		if(stateInfo != null)
		{
			int state = stateInfo.getState();
			
			// A state outside 0 to 4 matches no case: visibility and fields are left as they were,
			// but the click listener below is still attached.
			switch(state)
			{
			case 0:
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(stateInfo.getStateName());
				
				holder.llNoPeople.setVisibility(View.VISIBLE);
				holder.rlUser.setVisibility(View.GONE);
				break;
				
			case 1:
				holder.tvTime.setVisibility(View.GONE);
				
				holder.llNoPeople.setVisibility(View.GONE);
				holder.rlUser.setVisibility(View.VISIBLE);
				
				// A null user leaves the card's fields from the view's previous use.
				if(userinfo != null)
				{
					mImageLoader.displayImage(userinfo.getHeadimage(), holder.ivHead, mOption);
					// Gender 0 selects the female icon; any other value selects the male one.
					if(userinfo.getGender() == 0)
					{
						holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.topic_icon_female));
					}
					else
					{
						holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.topic_icon_male));
					}
					
					holder.tvAge.setText(new StringBuilder().append(userinfo.getAge()).toString());
					holder.tvNickname.setText(userinfo.getNickname());
					holder.tvOneselfwords.setText(userinfo.getOneselfwords());
					
					// Business and official accounts get a one-character badge with their own
					// background; other types hide it, so a recycled row does not keep an old
					// badge.
					if(userinfo.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS)
					{
						holder.tvAccountType.setVisibility(View.VISIBLE);
						holder.tvAccountType.setText("商");
						holder.tvAccountType.setBackgroundResource(R.drawable.business_type_selector);
					}
					else if(userinfo.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST)
					{
						holder.tvAccountType.setVisibility(View.VISIBLE);
						holder.tvAccountType.setText("官");
						holder.tvAccountType.setBackgroundResource(R.drawable.official_type_selector);
					}
					else
					{
						holder.tvAccountType.setVisibility(View.GONE);
					}
				}
				
				break;
				
			// States 2, 3 and 4 bind the card exactly as state 1 does, but also show the state
			// name.
			case 2:
			case 3:
			case 4:
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(stateInfo.getStateName());
				
				
				holder.llNoPeople.setVisibility(View.GONE);
				holder.rlUser.setVisibility(View.VISIBLE);
				
				if(userinfo != null)
				{
					mImageLoader.displayImage(userinfo.getHeadimage(), holder.ivHead, mOption);
					if(userinfo.getGender() == 0)
					{
						holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.topic_icon_female));
					}
					else
					{
						holder.ivSex.setImageDrawable(this.mCtx.getResources().getDrawable(R.drawable.topic_icon_male));
					}
					
					holder.tvAge.setText(new StringBuilder().append(userinfo.getAge()).toString());
					holder.tvNickname.setText(userinfo.getNickname());
					holder.tvOneselfwords.setText(userinfo.getOneselfwords());
					
					if(userinfo.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS)
					{
						holder.tvAccountType.setVisibility(View.VISIBLE);
						holder.tvAccountType.setText("商");
						holder.tvAccountType.setBackgroundResource(R.drawable.business_type_selector);
					}
					else if(userinfo.getAccounttype() == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST)
					{
						holder.tvAccountType.setVisibility(View.VISIBLE);
						holder.tvAccountType.setText("官");
						holder.tvAccountType.setBackgroundResource(R.drawable.official_type_selector);
					}
					else
					{
						holder.tvAccountType.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			
			// A new listener replaces the old one on each bind; it captures the user bound now and
			// reads the listener field at tap time, so setOnClickTribeUserListener may be called
			// after rows are drawn.
			holder.rlUser.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					if(mClickTribeUserInfoListener != null && userinfo != null)
					{
						mClickTribeUserInfoListener.onClickTribeUser(userinfo);
					}
				}
			});
		}
		
		return v;
	}

	/**
	 * Replaces any earlier state for that position; this method does not refresh the list, so the
	 * row changes only when it is next bound.
	 */
	public void setUserState(int pos, TribeUserStateInfo stateInfo)
	{
		this.mMapUserState.put(pos, stateInfo);
	}
	
	/**
	 * Holds both the user card and the empty-slot panel, since one row view can show either
	 * depending on state.
	 */
	class Holder
	{
		public RelativeLayout rlUser;
		
		public CircleImageView ivHead;
		public TextView tvNickname;
		public ImageView ivSex;
		public TextView tvAge;
		public TextView tvTime;
		public TextView tvOneselfwords;
		public TextView tvAccountType;
		
		public LinearLayout llNoPeople;
		public TextView tvNoPeople;
	}

}
