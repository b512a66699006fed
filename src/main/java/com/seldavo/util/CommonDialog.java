/*
 * A Dialog that shows a layout resource in a fullscreen-flagged window of fixed width and height.
 * It uses either CommonDialogTheme or a theme passed in.
 */
package com.seldavo.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.seldavo.qiba.R;

public class CommonDialog extends Dialog {
	private int mWidth = 0;
	private int mHeight = 0;
	
	public CommonDialog(Context context, int layout, int width, int height)
	{
		super(context, R.style.CommonDialogTheme);
		// The sizes are stored before init because init applies them. They may be pixel counts or
		// LayoutParams constants such as MATCH_PARENT.
		mWidth = width;
		mHeight = height;
		init(layout);
	}
	public CommonDialog(Context context, int layout, int theme, int width, int height)
	{
		super(context, theme);
		mWidth = width;
		mHeight = height;
		init(layout);
	}
	
	protected void init(final int layout)
	{
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setContentView(layout);
		DisplayMetrics dm=new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = mWidth;  //set the width that you need
		wlp.height = mHeight;
		window.setAttributes(wlp);  
	}
}
