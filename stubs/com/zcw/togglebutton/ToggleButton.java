/**
 * Stand-in for the com.zcw.togglebutton ToggleButton view (not served by a registry), used by
 * SettingActivity and RadarSettingActivity. A switch drawn as a rounded track, green when on and
 * grey when off, with a white spot on the active side. A click toggles it and tells the listener;
 * setToggleOn/setToggleOff only change the state.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}

	private static final int ON_COLOR = Color.parseColor("#4CD864");
	private static final int OFF_COLOR = Color.parseColor("#CCCCCC");

	private boolean mToggleOn = false;
	private OnToggleChanged mListener = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	/**
	 * The attributes go only to View. This stub reads none of the library's own colour, border or
	 * animation attributes, which the library view takes from the layout.
	 */
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	private void toggle() {
		mToggleOn = !mToggleOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(mToggleOn);
		}
	}

	public void setToggleOn() {
		mToggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mToggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		mPaint.setColor(mToggleOn ? ON_COLOR : OFF_COLOR);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mToggleOn ? w - r : r, r, r - 2, mPaint);
	}
}
