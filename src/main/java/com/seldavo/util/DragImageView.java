/*
 * The setters store a screen width and height that replace PhotoView's bounds in getBoundWidth and
 * getBoundHeight whenever they are positive; at 0, the default, or below, PhotoView's own values
 * are used.
 */
package com.seldavo.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PhotoView whose picture is fitted and moved within the screen area given to it, instead of its
 * own size.
 */
public class DragImageView extends PhotoView {
	private int mScreenW = 0;
	private int mScreenH = 0;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreen_W(int screenW) {
		mScreenW = screenW;
	}

	public void setScreen_H(int screenH) {
		mScreenH = screenH;
	}

	@Override
	protected int getBoundWidth() {
		return mScreenW > 0 ? mScreenW : super.getBoundWidth();
	}

	@Override
	protected int getBoundHeight() {
		return mScreenH > 0 ? mScreenH : super.getBoundHeight();
	}
}
