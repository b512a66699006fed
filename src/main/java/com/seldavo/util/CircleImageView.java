/*
 * Each constructor only forwards to the library view's constructor with the same arguments, so
 * round clipping, borders and attribute handling all come from de.hdodenhof's CircleImageView.
 */
package com.seldavo.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round head image. Hands on to the served de.hdodenhof CircleImageView, so layouts and casts keep
 * this name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
