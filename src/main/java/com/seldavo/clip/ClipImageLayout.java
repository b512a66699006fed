/*
 * Keeps one matrix that maps picture pixels to view pixels. reset runs whenever the bitmap, the
 * rate or the view size changes: it sizes the frame and sets the matrix to the smallest scale that
 * covers the frame, centred on it. Scroll and pinch gestures post translations and scales onto
 * that matrix, each followed by keepCovered. clip inverts the matrix to map the frame back into
 * picture pixels.
 */
package com.seldavo.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * Cropping area: the picture under a frame of the chosen width:height rate, with the outside
 * dimmed. The user moves and pinches the picture, which always covers the frame; clip() cuts out
 * what lies in the frame as a new bitmap of exactly that rate.
 */
public class ClipImageLayout extends RelativeLayout {
	/** 裁剪框与边缘的距离(dp) */
	private static final int FRAME_PADDING_DP = 20;
	/**
	 * Pinch zoom stops at four times the covering scale.
	 */
	private static final float MAX_SCALE = 4.0f;
	private int mRateW = 1;
	private int mRateH = 1;
	private Bitmap mBitmap = null;
	/** 图片到视图的变换 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Smallest scale at which the picture still covers the frame; pinching never goes below it.
	 */
	private float mMinScale = 1.0f;
	private RectF mFrame = new RectF();
	private Paint mShadePaint = new Paint();
	private Paint mFramePaint = new Paint();
	private ScaleGestureDetector mScaleDetector = null;
	private GestureDetector mGesture = null;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; this makes onDraw run.
		setWillNotDraw(false);
		mShadePaint.setColor(Color.argb(0x99, 0, 0, 0));
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// The new scale is clamped between mMinScale and 4 × mMinScale. For example, with
				// a minimum of 0.5, a current scale of 1.8 and a factor of 1.5, 2.7 clamps to 2.0,
				// so the matrix scales by 2.0 / 1.8 around the fingers.
				float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE, scale * detector.getScaleFactor()));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				// Scaling around the fingers can open a gap at a frame edge, which this closes.
				keepCovered();
				return true;
			}
		});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old position minus the new one, so negating it moves the
				// picture with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				keepCovered();
				return true;
			}
		});
	}

	/**
	 * Sets the frame's width:height rate, e.g. 4, 3.
	 */
	public void setClipWHRate(int w, int h) {
		// Both values should be positive, since reset divides by each of them.
		mRateW = w;
		mRateH = h;
		// Refits the frame and discards any zoom or pan the user made.
		reset();
	}

	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
		reset();
	}

	/**
	 * Turns the picture by the EXIF angle in degrees (0, 90, 180, 270), so it shows upright.
	 */
	public void rotateImage(int degree) {
		// Multiples of 360 change nothing and skip the copy.
		if (mBitmap != null && degree % 360 != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			// The rotated copy replaces mBitmap and reset fits it anew; 90 or 270 degrees swap
			// width and height.
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
			reset();
		}
	}

	/**
	 * Returns the part of the picture inside the frame as a new bitmap, in the picture's own
	 * resolution and exactly of the frame's rate, or null without a picture.
	 */
	public Bitmap clip() {
		if (mBitmap == null) {
			return null;
		}
		Matrix inverse = new Matrix();
		// Inverting maps view coordinates back to picture pixels, so src becomes the frame
		// measured in the picture.
		mMatrix.invert(inverse);
		RectF src = new RectF(mFrame);
		inverse.mapRect(src);
		// Width in whole multiples of the rate, so the height follows it exactly.
		int units = Math.max(1, Math.round(src.width() / mRateW));
		// For example, a 4:3 rate with the frame spanning 802.4 picture pixels: units =
		// round(200.6) = 201, so the output is 804 × 603.
		Bitmap out = Bitmap.createBitmap(units * mRateW, units * mRateH, Bitmap.Config.ARGB_8888);
		// Rounded source edges can differ from the output size by a pixel; drawBitmap stretches
		// the source to the output, so the exact rate holds and the filter smooths that small
		// rescale.
		Rect srcRect = new Rect(Math.round(src.left), Math.round(src.top), Math.round(src.right), Math.round(src.bottom));
		new Canvas(out).drawBitmap(mBitmap, srcRect, new Rect(0, 0, out.getWidth(), out.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/**
	 * Places the frame in the middle, as wide as the view allows, and fits the picture to cover
	 * it. Before layout the picture's own size stands for the view.
	 */
	protected void reset() {
		if (mBitmap == null) {
			return;
		}
		float vw = getWidth() > 0 ? getWidth() : mBitmap.getWidth();
		float vh = getHeight() > 0 ? getHeight() : mBitmap.getHeight();
		// Padding applies only after layout; before layout the frame may span the whole picture
		// size.
		float pad = getWidth() > 0 ? FRAME_PADDING_DP * getResources().getDisplayMetrics().density : 0;
		float fw = vw - 2 * pad;
		float fh = fw * mRateH / mRateW;
		// For example, a 1080 × 1500 view at density 3 gives a pad of 60. At a 4:3 rate, fw = 960
		// and fh = 720, which fits within 1380. At a 1:2 rate, fh = 1920 is too tall, so fh = 1380
		// and fw = 690.
		if (fh > vh - 2 * pad) {
			fh = vh - 2 * pad;
			fw = fh * mRateW / mRateH;
		}
		mFrame.set((vw - fw) / 2, (vh - fh) / 2, (vw + fw) / 2, (vh + fh) / 2);
		// The larger ratio covers the frame on both axes. For example, a 2000 × 1000 picture in a
		// 960 × 720 frame gives max(0.48, 0.72) = 0.72 and is drawn at 1440 × 720.
		mMinScale = Math.max(fw / mBitmap.getWidth(), fh / mBitmap.getHeight());
		mMatrix.setScale(mMinScale, mMinScale);
		// Centres the scaled picture on the frame.
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2,
				mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2);
		invalidate();
	}

	private float currentScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		// Every scale posted here is the same on both axes and nothing rotates the matrix, so
		// MSCALE_X is the whole scale.
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture back so no part of the frame is left uncovered.
	 */
	private void keepCovered() {
		// mBitmap is set here because gestures reach this method only when onTouchEvent has a
		// picture.
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		// A gap on the left is closed by moving left, otherwise a gap on the right by moving
		// right. At a scale of at least mMinScale the picture is never narrower than the frame, so
		// both gaps cannot open at once; the same holds vertically.
		float dx = r.left > mFrame.left ? mFrame.left - r.left : (r.right < mFrame.right ? mFrame.right - r.right : 0);
		float dy = r.top > mFrame.top ? mFrame.top - r.top : (r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0);
		mMatrix.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap != null) {
			mScaleDetector.onTouchEvent(event);
			mGesture.onTouchEvent(event);
		}
		// Returning true claims the touch stream from its down event, so later moves keep arriving
		// for the detectors.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, null);
		// Four bands dim everything outside the frame without covering it: above, below, then left
		// and right over the frame's height.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}
}
