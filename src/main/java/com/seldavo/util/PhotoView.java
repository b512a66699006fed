/*
 * After enable() the picture is drawn through its own Matrix. fitCenter resets that matrix
 * whenever the drawable or the view size changes. Pinches go to a ScaleGestureDetector, and drags
 * and double taps go to a GestureDetector. Each gesture changes the matrix from its current state,
 * then calls applyMatrix to pull the picture back over the view. mScale tracks zoom relative to
 * the fitted size and stays between 1 and MAX_SCALE.
 */
package com.seldavo.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enabled, shows its picture fitted in the centre and lets the user zoom it
 * by pinching or double tapping and move a zoomed picture by dragging.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;
	private boolean mZoomEnabled = false;
	/** 相对于适应屏幕时的缩放倍数 */
	private float mScale = 1.0f;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector = null;
	private GestureDetector mGesture = null;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At the fitted size the picture is already centred, so drags are ignored. The
				// distances are the previous position minus the current one, hence the negation,
				// so the picture follows the finger.
				if (mScale > 1.0f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: a zoomed picture goes back to the fit, and a fitted one
				// doubles around the tapped point.
				if (mScale > 1.0f) {
					fitCenter();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Turns zooming on; the picture is fitted in the centre from now on.
	 */
	public void enable() {
		mZoomEnabled = true;
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mZoomEnabled) {
			fitCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mZoomEnabled) {
			fitCenter();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mZoomEnabled) {
			return super.onTouchEvent(event);
		}
		// A zoomed picture keeps the drag, so a pager around it does not turn the page.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mScale > 1.0f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGesture.onTouchEvent(event);
		// Every event is consumed while zooming is on, so the ImageView's own click handling does
		// not run.
		return true;
	}

	protected int getBoundWidth() {
		return getWidth();
	}

	protected int getBoundHeight() {
		return getHeight();
	}

	protected void fitCenter() {
		Drawable d = getDrawable();
		int vw = getBoundWidth();
		int vh = getBoundHeight();
		mMatrix.reset();
		mScale = 1.0f;
		// The matrix stays at identity when there is no drawable, the view is not laid out yet, or
		// the drawable reports no intrinsic size.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// The smaller ratio makes the whole picture fit; e.g. a 1000x500 picture in a 400x400
			// view gives s = 0.4, a 400x200 image moved down by (400-200)/2 = 100.
			float s = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((vw - d.getIntrinsicWidth() * s) / 2, (vh - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(mMatrix);
	}

	protected void zoomBy(float factor, float x, float y) {
		// Clamps the new total scale to 1..MAX_SCALE and applies only the factor still needed;
		// e.g. at 3.0 a pinch of 2 is clamped to 4.0, so the matrix is scaled by 4/3.
		float scale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		mMatrix.postScale(factor, factor, x, y);
		applyMatrix();
	}

	/**
	 * Keeps the picture over the view: centred where it is smaller, edge to edge where larger.
	 */
	protected void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(r);
			// The drawable's bounds are mapped through the current matrix to find where they land
			// on screen, and each axis is corrected on its own.
			mMatrix.postTranslate(shift(r.left, r.right, getBoundWidth()), shift(r.top, r.bottom, getBoundHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		// With size 400, a span of 50..350 (300 wide) fits, so the shift is (400-300)/2 - 50 = 0.
		// A span of 100..900 is wider and starts inside the view, so the next branch shifts it by
		// -100.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
