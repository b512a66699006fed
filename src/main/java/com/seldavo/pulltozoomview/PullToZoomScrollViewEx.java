/*
 * Builds a ScrollView holding a vertical LinearLayout that holds the header container, a
 * FrameLayout, followed by an optional content view. setHeaderViewSize sets the resting height,
 * kept in mHeaderHeight. pullHeaderToZoom grows the container above that height by the size of the
 * pull, and smoothScrollToTop animates it back. The header setters rebuild the container's
 * children each time.
 */
package com.seldavo.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-to-zoom over a ScrollView whose content is a header (the zoom view with the header view
 * over it) followed by the scroll content view.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {
	private static final int RESTORE_DURATION = 200;
	// Set while the base constructor creates the root view, so they carry no initializers.
	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mContentView;
	/**
	 * The resting header height; it is 0 until setHeaderViewSize, so a pull before then sizes the
	 * header by the pull alone.
	 */
	private int mHeaderHeight;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRootView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(mRootContainer, new ScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	@Override
	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		updateHeaderView();
	}

	@Override
	public void setZoomView(View zoomView) {
		mZoomView = zoomView;
		updateHeaderView();
	}

	public void setScrollContentView(View contentView) {
		// The old content is removed first, so there is at most one content view and it always
		// follows the header.
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		mRootContainer.addView(mContentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Size of the header when not pulled, in pixels (or a LayoutParams constant for the width).
	 */
	public void setHeaderViewSize(int width, int height) {
		// The params exist because createRootView added the container with its own params.
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		mHeaderHeight = height;
	}

	/** 缩放图在下，头部视图在上 */
	private void updateHeaderView() {
		// Both children are removed and added again on every setter call, so changing one keeps
		// the stacking order.
		mHeaderContainer.removeAllViews();
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mHeaderView != null) {
			mHeaderContainer.addView(mHeaderView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// E.g. a resting height of 300 and a value of -100 give 400.
		lp.height = mHeaderHeight + Math.abs(newScrollValue);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	protected void smoothScrollToTop() {
		// Animates from the height the pull left down to the resting height, setting the params on
		// each frame.
		ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getLayoutParams().height, mHeaderHeight);
		animator.setDuration(RESTORE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
				lp.height = (Integer) animation.getAnimatedValue();
				mHeaderContainer.setLayoutParams(lp);
			}
		});
		animator.start();
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull can start only when the scroll view is at its very top.
		return mRootView.getScrollY() == 0;
	}
}
