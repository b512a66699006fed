/*
 * Every adapter item becomes one child in adapter order, so a child's index equals its adapter
 * position; rebuild does this on setAdapter and on every data change, with no view reuse.
 * onMeasure sums child widths plus dividers. onLayout places children left to right, shifted by
 * mOffsetX, and derives mMaxOffsetX. The gesture listener moves mOffsetX within 0..mMaxOffsetX and
 * asks for a new layout. Every touch goes to the GestureDetector, so taps reach items only as item
 * clicks.
 */
package com.seldavo.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right, as the photo walls use it: all items are built from the
 * adapter, a horizontal drag scrolls them, a tap or a long press reports the item under it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	private int mDividerWidth = 0;
	/** 向左滚动的距离 */
	private int mOffsetX = 0;
	/**
	 * The largest allowed mOffsetX, set by onLayout; 0 when everything fits.
	 */
	private int mMaxOffsetX = 0;
	private GestureDetector mGesture = null;

	/**
	 * A change and an invalidation both rebuild all children; the scroll offset is kept, and
	 * onLayout clamps it.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to the left end.
		mOffsetX = 0;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		// This list keeps no selected item.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	protected void rebuild() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convertView, so each item view is created anew on every rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Items without params get their own width and the list's full height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Each add skips its own layout request; the single requestLayout below covers
				// them all.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// For example, three 100 px items with a 10 px divider give 320 px; resolveSize then
			// fits that to the spec.
			width += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Every child moves left by mOffsetX, so at offset 50 the first item starts 50 px left
			// of the padding.
			child.layout(x - mOffsetX, getPaddingTop(), x - mOffsetX + w, getPaddingTop() + child.getMeasuredHeight());
			x += w + mDividerWidth;
		}
		// The last item may end at the right edge, not further left.
		int content = x - mDividerWidth + getPaddingRight();
		// For example, 320 px of content in a 200 px wide view gives 120; content narrower than
		// the view gives 0.
		mMaxOffsetX = Math.max(0, content - (right - left));
		if (mOffsetX > mMaxOffsetX) {
			mOffsetX = mMaxOffsetX;
			// A shorter list or a wider view can leave the offset past the end, so it is clamped
			// and laid out once more; the second pass stops because the offset now fits.
			onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		// Takes every event and never passes it on to the children.
		return true;
	}

	protected int positionAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds already include the scroll shift, so touch coordinates map straight to
			// the visible item.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// A sideways drag belongs to this list, not to a scrolling parent.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which scrolls further right;
			// offset 280, max 300 and distanceX 50 clamp to 300.
			mOffsetX = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + (int) distanceX));
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int pos = positionAt(e.getX(), e.getY());
			if (pos != INVALID_POSITION) {
				// A valid position means children exist, so the adapter isn't null;
				// performItemClick reaches any OnItemClickListener.
				performItemClick(getChildAt(pos), pos, mAdapter.getItemId(pos));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int pos = positionAt(e.getX(), e.getY());
			if (pos != INVALID_POSITION && getOnItemLongClickListener() != null) {
				getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(pos), pos,
						mAdapter.getItemId(pos));
			}
		}
	};
}
