/*
 * Serves a fixed list of prebuilt views as the pages of a JazzyViewPager. Each page is added to
 * the pager when instantiated, removed when destroyed, and registered with the pager under its
 * position. The page object is the view itself, so isViewFromObject matches the view directly or,
 * when the pager has wrapped it in an OutlineContainer, the container's first child.
 */
package com.seldavo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.seldavo.viewpager.JazzyViewPager;
import com.seldavo.viewpager.OutlineContainer;

import java.util.List;

public class StationsPagerAdapter extends PagerAdapter 
{
	private List<View> mListViews = null;
	private JazzyViewPager mPager = null;
	
	public StationsPagerAdapter(JazzyViewPager jvp, List<View> views)
	{
		mPager = jvp;
		mListViews = views;
	}
	
	@Override
	public int getCount() 
	{
		return mListViews == null ? 0 : mListViews.size();
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) 
	{
		boolean is = true;
		// A wrapped page matches only if the wrapper's first child is the page object.
		if(v instanceof OutlineContainer)
		{
			if(((OutlineContainer)v).getChildAt(0) !=  obj)
		    	is = false;
		}
		else
		{
		    if(v != obj)
		    	is = false;
		}
		
		return is;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		JazzyViewPager vp = (JazzyViewPager)container;  
        vp.removeView(mListViews.get(position));  
	}
	
	@Override
	public Object instantiateItem(View container, int position) 
	{
		JazzyViewPager vp = (JazzyViewPager)container;  
        vp.addView(mListViews.get(position), 0);  
        // Registers the view with the pager under its position.
        mPager.setObjectForPosition(mListViews.get(position), position);
        return mListViews.get(position);  
	}

}
