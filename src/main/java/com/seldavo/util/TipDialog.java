/*
 * Builds a full-screen themed dialog whose content layout is picked by its type and whose window
 * is sized from the width given to setDialog. Both constructors run init, so the content view
 * exists by the time showLoadingDlg fills in the text, starts the frame animation on the root
 * layout and shows the dialog.
 */
package com.seldavo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.qiba.R;

public class TipDialog extends Dialog {

	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	public static final int WIDTH = 225;

	private int mWidth = 0;
	private int mHeight = 0;

	private EnmDialogType mDlgType = null;

	public enum EnmDialogType {
		LOADING_DIALOG,
	}

	public TipDialog(Context context, EnmDialogType type) {
		super(context, R.style.TipDialogTheme);
		mWidth = WRAP_CONTENT;
		mHeight = WRAP_CONTENT;
		mDlgType = type;
		init(mWidth, mHeight);
	}

	public TipDialog(Context context, EnmDialogType type, int width, int height) {
		super(context, R.style.TipDialogTheme);
		mDlgType = type;
		init(width, height);
	}

	protected void init(int width, int height) {
		setDialog(width, height);
	}

	protected void setDialog(int width, int height) {

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setContentView(getDialogLayout());

		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams wlp = window.getAttributes();
		// With the short constructor mWidth is WRAP_CONTENT, giving 225 density-scaled pixels
		// (density 2.0 yields 450). With the long constructor mWidth starts at 0, so it takes the
		// width argument.
		if (mWidth != WRAP_CONTENT) {
			mWidth = width;
		} else {
			mWidth = (int) (dm.density * TipDialog.WIDTH);
		}
		wlp.width = width;
		wlp.height = wlp.width;
		window.setAttributes(wlp);

	}

	protected int getDialogLayout() {
		int nRet = R.layout.dialog_loading;
		// Every type yields dialog_loading, because the default and the only branch agree.
		if (mDlgType == EnmDialogType.LOADING_DIALOG) {
			nRet = R.layout.dialog_loading;
		}
		return nRet;
	}

	public void showLoadingDlg(final String strLoading) {
		// Non-loading types skip the text and animation setup and are just shown.
		if (mDlgType != EnmDialogType.LOADING_DIALOG) {
			show();
			return;
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.idLoadingDlg);
		TextView tvLoading = (TextView) findViewById(R.id.idTVLoading);

		// A null or empty string keeps whatever text the layout already holds.
		if (strLoading != null && !strLoading.isEmpty()) {
			tvLoading.setText(strLoading);
		}

		try {
			layout.setBackgroundResource(R.drawable.loading_anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

		layout.setGravity(Gravity.CENTER);

		final AnimationDrawable drawable = (AnimationDrawable) layout
				.getBackground();
		// Posting start defers it to a later pass of the UI thread's message queue, after show
		// below has attached the window. Stopping first restarts a drawable left running by an
		// earlier call.
		if (null != drawable) {
			drawable.stop();
			layout.post(new Runnable() {
				@Override
				public void run() {
					drawable.start();
				}
			});
		}

		show();
	}

}
