/*
 * Reuses the topic pager logic unchanged, passing no context, which the parent never keeps.
 */
package com.seldavo.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the picture browser, one prebuilt image view each.
 */
public class PicturePagerAdapter extends TopicPagerAdapter
{
	public PicturePagerAdapter(List<View> views)
	{
		super(null, views);
	}
}
