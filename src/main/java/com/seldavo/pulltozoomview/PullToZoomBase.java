/*
 * The constructor builds the root view through createRootView and adds it to fill the layout.
 * onInterceptTouchEvent watches downs and moves and takes the gesture once it is pulled down past
 * the slop while at the top. onTouchEvent then turns the distance into newScrollValue for
 * pullHeaderToZoom and the listener. On up or cancel it calls smoothScrollToTop and reports the
 * end. The subclass decides how the header grows and springs back, and when the top is reached.
 */
package com.seldavo.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrollable root view; pulling it down while it is at its top stretches (zooms) the
 * header instead, and letting go springs the header back. Listeners hear the pull as a value that
 * is negative while pulling down, then the end of the pull.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout implements IPullToZoom<T> {
	/** 手指移动距离与头部拉伸距离之比 */
	private static final float FRICTION = 2.0f;

	public interface OnPullZoomListener {
		public void onPullZooming(int newScrollValue);

		public void onPullZoomEnd();
	}

	protected T mRootView;
	protected View mHeaderView;
	protected View mZoomView;
	private OnPullZoomListener mListener;
	private boolean mZooming;
	private boolean mBeingDragged;
	/**
	 * The minimum pull in pixels before a move counts as a drag.
	 */
	private int mTouchSlop;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionY;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Called from this constructor, before any subclass constructor body runs, so
		// createRootView can rely only on its arguments and on what it sets itself.
		mRootView = createRootView(context, attrs);
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRootView(Context context, AttributeSet attrs);

	/** 按拉动值拉伸头部，值为负表示向下拉 */
	protected abstract void pullHeaderToZoom(int newScrollValue);

	protected abstract void smoothScrollToTop();

	protected abstract boolean isReadyForPullStart();

	public abstract void setHeaderView(View headerView);

	public abstract void setZoomView(View zoomView);

	public void setOnPullZoomListener(OnPullZoomListener listener) {
		mListener = listener;
	}

	/**
	 * The views are set in code by the callers; no XML attributes are read.
	 */
	@Override
	public void handleStyledAttributes(TypedArray typedArray) {
	}

	@Override
	public boolean isParallax() {
		return false;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return true;
	}

	@Override
	public boolean isZooming() {
		return mZooming;
	}

	@Override
	public boolean isHideHeader() {
		return false;
	}

	@Override
	public View getZoomView() {
		return mZoomView;
	}

	@Override
	public View getHeaderView() {
		return mHeaderView;
	}

	@Override
	public T getPullRootView() {
		return mRootView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Each new touch clears the drag; the start point is recorded only when the root is at its
		// top.
		if (action == MotionEvent.ACTION_DOWN) {
			mBeingDragged = false;
			if (isReadyForPullStart()) {
				mInitialMotionX = event.getX();
				mInitialMotionY = mLastMotionY = event.getY();
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!mBeingDragged && isReadyForPullStart()) {
				float dy = event.getY() - mLastMotionY;
				float dx = event.getX() - mInitialMotionX;
				// Only a downward pull that is mostly vertical starts zooming.
				if (dy > mTouchSlop && dy > Math.abs(dx)) {
					mLastMotionY = event.getY();
					mBeingDragged = true;
				}
			}
		} else {
			// Up, cancel and any other action end the drag.
			mBeingDragged = false;
		}
		// Returning true takes the gesture from the root view, and the rest of its events come to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isReadyForPullStart()) {
				mInitialMotionX = event.getX();
				mInitialMotionY = mLastMotionY = event.getY();
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mBeingDragged) {
				mLastMotionY = event.getY();
				// Measured from the down point, so the slop counts too. E.g. down at 100 and now
				// at 300 gives min(-200, 0) / 2 = -100; a finger back above 100 gives 0.
				int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				pullHeaderToZoom(newScrollValue);
				mZooming = true;
				if (mListener != null) {
					mListener.onPullZooming(newScrollValue);
				}
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mBeingDragged) {
				mBeingDragged = false;
				// The header is restored only if a move actually zoomed it after the drag began.
				if (mZooming) {
					smoothScrollToTop();
					mZooming = false;
					if (mListener != null) {
						mListener.onPullZoomEnd();
					}
				}
				return true;
			}
		}
		// A down while not at the top returns false, so this view gets no more of that gesture.
		return false;
	}
}
