/*
 * The state is mCurrentItem plus mScrollingOffset, which is kept within half an item height.
 * doScroll is the one path that changes both. It serves a drag (onScroll) and the Scroller
 * animations that computeScroll replays, both a fling and the settle that justify starts. justify
 * scrolls by minus the offset, so the settle brings the offset back to 0. onDraw places the rows
 * around the current item and shifts them by the offset.
 */
package com.seldavo.pickview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Picker wheel: shows the adapter's items in a column with the current one between two lines.
 * Dragging or flinging turns it; when it stops it settles on the nearest item, which becomes the
 * current item. Changing listeners hear every change of the current item.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height in rows; onDraw draws one more row on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int TEXT_SIZE_SP = 18;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter mAdapter = null;
	private int mCurrentItem = 0;
	/**
	 * One row in pixels: 40 dp, e.g. 120 px at density 3.
	 */
	private int mItemHeight = 0;
	/** 当前项偏离中心的距离，正值表示向上移动 */
	private int mScrollingOffset = 0;
	/**
	 * The last Scroller y already applied; computeScroll passes on only the difference, so this is
	 * reset to 0 whenever a scroll starts from 0.
	 */
	private int mLastScrollY = 0;
	private GestureDetector mGesture = null;
	private Scroller mScroller = null;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint();
	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		mTextPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.LTGRAY);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
		mGesture.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * A current item past the new adapter's end moves to its last item, e.g. day 31 to day 28.
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollingOffset = 0;
		// With an empty adapter, max(0, -1) gives item 0.
		if (mAdapter != null && mCurrentItem >= mAdapter.getItemsCount()) {
			changeCurrentItem(Math.max(0, mAdapter.getItemsCount() - 1));
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped to the list, e.g. index 15 with 12 items becomes 11.
		index = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index));
		mScrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	/**
	 * Moves the items by delta pixels; the nearest item becomes current. Returns false when an end
	 * of the list stops the move.
	 */
	private boolean doScroll(int delta) {
		int count = mAdapter.getItemsCount();
		int offset = mScrollingOffset + delta;
		// Example with rows of 100 and current item 5: offset 30 plus delta 40 is 70. round(0.7)
		// is 1 step, so pos is 6 and the offset becomes 70 - 100 = -30.
		int steps = Math.round((float) offset / mItemHeight);
		int pos = Math.max(0, Math.min(count - 1, mCurrentItem + steps));
		// At an end the clamp keeps pos. E.g. at item 0 with offset 0, delta -120 gives
		// round(-1.2) = -1, pos stays 0, and the offset stays -120.
		offset -= (pos - mCurrentItem) * mItemHeight;
		// Checked before the clamp: in the example above, -120 is beyond -50, so the call returns
		// false and the offset is held at -50.
		boolean free = Math.abs(offset) <= mItemHeight / 2;
		mScrollingOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, offset));
		changeCurrentItem(pos);
		invalidate();
		return free;
	}

	private void justify() {
		if (mScrollingOffset != 0) {
			mLastScrollY = 0;
			// The Scroller goes from 0 to minus the offset, so the deltas replayed through
			// doScroll add up to the remaining offset, e.g. offset -30 is undone by a scroll of
			// +30.
			mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mAdapter != null && mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// A fling that hits an end of the list is stopped here.
			if (!doScroll(y - mLastScrollY)) {
				mScroller.forceFinished(true);
			}
			mLastScrollY = y;
			// justify runs after each finished scroll; after a settle the offset is 0, so it does
			// nothing and the loop ends.
			if (mScroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return true;
		}
		int action = event.getActionMasked();
		// A fling is consumed by the detector and left to computeScroll; a plain release with no
		// scroll running settles here.
		if (!mGesture.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is positive when the finger moves up, which matches the sign of
			// mScrollingOffset.
			doScroll((int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			// The fling may travel the whole list in either direction; doScroll stops it at an end
			// anyway.
			int max = mAdapter.getItemsCount() * mItemHeight;
			mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
			invalidate();
			return true;
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width estimate: the longest item's length times the text size, or 4 characters when the
		// adapter gives no length.
		int len = (mAdapter != null && mAdapter.getMaximumLength() > 0) ? mAdapter.getMaximumLength() : 4;
		int width = (int) (len * mTextPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		if (mAdapter != null) {
			// With 5 visible rows, half is 3, so rows -3 to 3 are drawn; the extra row on each
			// side fills the edge while the offset shifts the column.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = mCurrentItem + i;
				String text = (index >= 0 && index < mAdapter.getItemsCount()) ? mAdapter.getItem(index) : null;
				if (text != null) {
					float y = center + i * mItemHeight - mScrollingOffset;
					mTextPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
					// Moves the baseline by half of (descent + ascent) so the text is centered on
					// y.
					canvas.drawText(text, x, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
				}
			}
		}
		canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mLinePaint);
	}
}
