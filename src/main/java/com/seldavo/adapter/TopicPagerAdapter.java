/*
 * Serves a fixed list of prebuilt views as pager pages: instantiateItem adds the view for that
 * position and returns the view itself as the page key, which is why isViewFromObject is an
 * identity test, and destroyItem removes the same view.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the topic and follow screens (and the picture browser): prebuilt views from the list,
 * added to the pager when shown and removed when destroyed.
 */
public class TopicPagerAdapter extends PagerAdapter
{
	private List<View> mListViews = null;
	
	/**
	 * ctx is not stored or used.
	 */
	public TopicPagerAdapter(Context ctx, List<View> views)
	{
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
		return v == obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(mListViews.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A view that already has a parent makes addView throw, so each view must appear in the
		// list only once.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}
}
