/*
 * Draws a coloured shape that fills the view, then a centred white letter over it, both after the
 * ImageView's own drawing. The colours are parsed once in the constructor. setLetter picks one of
 * them by the letter. Each setter invalidates the view, so the next onDraw uses the new shape,
 * radius or padding.
 */
package com.seldavo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seldavo.qiba.R;

/**
 * Shows one letter, e.g. the first character of a station name, in white on a round or
 * round-cornered shape whose colour is picked from the lettercolors array by the letter.
 */
public class LetterImageView extends ImageView {
	private char mLetter = ' ';
	private boolean mOval = false;
	private int mRadius = 0;
	private int mTextPadding = 0;
	private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Parsed from the lettercolors string array; Color.parseColor throws on a malformed entry, so
	 * a bad array fails when the view is built.
	 */
	private final int[] mColors;

	public LetterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		String[] colors = getResources().getStringArray(R.array.lettercolors);
		mColors = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			mColors[i] = Color.parseColor(colors[i]);
		}
	}

	public void setLetter(char letter) {
		mLetter = letter;
		// The char code modulo the array length gives the index, so a letter always gets the same
		// colour; e.g. 'A' (65) with 8 colours gives index 1. An empty array makes this throw
		// ArithmeticException.
		mShapePaint.setColor(mColors[letter % mColors.length]);
		invalidate();
	}

	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	public void setRadius(int radius) {
		mRadius = radius;
		invalidate();
	}

	public void setTextPadding(int padding) {
		mTextPadding = padding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0, getWidth(), getHeight());
		if (mOval) {
			canvas.drawOval(mRect, mShapePaint);
		} else {
			canvas.drawRoundRect(mRect, mRadius, mRadius, mShapePaint);
		}
		// The letter fills the shape less the padding on each side.
		mTextPaint.setTextSize(Math.max(1, getHeight() - 2 * mTextPadding) * 0.8f);
		// drawText places the baseline, and ascent is negative while descent is positive, so
		// subtracting their mean lowers the baseline until the glyph's middle sits on the centre
		// line.
		float y = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(mLetter), mRect.centerX(), y, mTextPaint);
	}
}
