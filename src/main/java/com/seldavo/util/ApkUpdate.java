/*
 * Runs the in-app upgrade: it compares the installed version code with the version info held by
 * ApkManager, asks the user, downloads the package on a worker thread, then offers to install it.
 * checkUpdate must run first, because every later dialog reads the context and callback it stores
 * in the single shared instance, and finishUpdate clears them. Download results reach mHandler as
 * messages, with arg1 as 0 for success and 1 for failure. When getVersionNecessary() is 1, every
 * cancel exits the application instead of finishing.
 */
package com.seldavo.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.bean.ApkInfo;
import com.seldavo.config.ApkManager;
import com.seldavo.oss.OSS;
import com.seldavo.processbar.NumberProgressBar;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.R;

import java.io.File;
import java.io.IOException;

public class ApkUpdate {
	
	/**
	 * Both ids come from Utility.getMsgId, and handleMessage tells them apart only by value. The
	 * ING message carries a 0-100 percent in arg1 and the END message carries the result.
	 */
	private static final int MSG_DOWNLOAD_APK_ING = Utility.getMsgId();
	private static final int MSG_DOWNLOAD_APK_END = Utility.getMsgId();
	
	private static ApkUpdate sIns = null;
	private Context mCtx = null;
	
	public interface OnApkUpdateCallBack
	{
		public void onFinish();
	}
	private OnApkUpdateCallBack mCallBack = null;
	
	private AlertDialog mDownloadDlg = null;
	private NumberProgressBar mDownloadProcessbar = null;
	private Logger mLogger = Logger.getLogger(ApkUpdate.class);
	
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that first builds
	 * the instance. Worker-thread callbacks post here, so the dialogs and the progress bar are
	 * touched only on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_DOWNLOAD_APK_END)
			{
				// The progress dialog closes before the next dialog opens, whatever the result.
				if(mDownloadDlg != null)
				{
					mDownloadDlg.dismiss();
					mDownloadDlg = null;
				}
				
				if(msg.arg1 == 0)
				{
					showInstallTip();
				}
				else
				{
					downloadFailed();
				}
			}
			else if(msg.what == MSG_DOWNLOAD_APK_ING)
			{
				if(mDownloadProcessbar != null)
				{
					int cur = msg.arg1;
					mDownloadProcessbar.setProgress(cur);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	private ApkUpdate()
	{
		
	}
	/**
	 * The shared instance is created lazily on the first call.
	 */
	public static ApkUpdate getInstance()
	{
		if(sIns == null)
		{
			sIns = new ApkUpdate();
		}
		return sIns;
	}
	
	public void checkUpdate(Context ctx, OnApkUpdateCallBack callback)
	{
		mCallBack = callback;
		mCtx = ctx;
		
		// A missing version record, or a local code at or above the server's, ends the flow at
		// once. For example, local 12 with server 12 finishes, and local 11 with server 12 shows
		// the tip.
		ApkInfo verInfo = ApkManager.getInstance().getVersionInfo();
		if(verInfo == null)
		{
			finishUpdate();
		}
		else
		{
			int localVer = Utility.getLocalVersionCode();
			if(localVer >= verInfo.getVersionCode())
			{
				finishUpdate();
			}
			else
			{
				showUpdateTip();
			}
		}
	}
	
	protected void showUpdateTip()
	{		
		//when new version is available, then prompt update tip
		final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
		
		DialogUtil.updateTipDialog(mCtx, mCtx.getResources().getString(R.string.updateTitle), 
							updateInfo.getVersionDescription(), new DialogUtil.DialogListenner() {
			
			@Override
			public void confirm() {
				showDownload();			
			}
			
			@Override
			public void cancel() {
				//if needs updates, we must exit the program
				if(updateInfo.getVersionNecessary() == 1)
				{
					QiBaApplication.getApplication().exit(true);
				}
				else
				{
					finishUpdate();
				}
			}
		});
	}
	
	protected void showDownload()
	{
		// The dialog is built and configured on every call but shown only when a download really
		// starts, because the checks below may go straight to another dialog.
		mDownloadDlg = DialogUtil.progressDialog(mCtx);
		TextView tvTitle = (TextView) mDownloadDlg.findViewById(R.id.idTVTipTitle);
		mDownloadProcessbar = (NumberProgressBar) mDownloadDlg.findViewById(R.id.idProcessBar);
		tvTitle.setText(mCtx.getResources().getString(R.string.downloadTitle));
		mDownloadDlg.setCanceledOnTouchOutside(false);
		mDownloadDlg.setCancelable(false);
		mDownloadProcessbar.setProgress(0);
		final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
		String fileName = updateInfo.getApkName();
		// A name that would resolve outside the version directory gives null, which is handled
		// like a failed download.
		File file = resolveInDir(PathManager.getVersionDir(), fileName);
		if(file == null)
		{
			downloadFailed();
		}
		//if apk file has existed in version directory, then we need not download it from server
		else if(file.exists())
		{
			showInstallTip();
		}
		else
		{
			mDownloadDlg.show();	
			downloadApk();
		}
		
	}
	
	protected void downloadApk()
	{
		// The OSS callbacks only send messages and leave all UI work to mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
				final String fileName = updateInfo.getApkName();
				
				OSS.getInstance().downloadFile(fileName, 1, new GetBytesCallback() {
					
					@Override
					public void onSuccess(String key, byte[] data) {
						mLogger.i("[onSuccess] - " + key + " length: " +data.length);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_APK_END;
						// The bytes are written only if the name resolves inside the new-apk
						// directory. Otherwise the result is reported as arg1 = 1 and the data is
						// dropped.
						if(resolveInDir(PathManager.getNewApkDir(), fileName) == null)
						{
							msg.arg1 = 1;
						}
						else
						{
							Utility.writeDataToFile(PathManager.getNewApkDir() + fileName, data, false);
							msg.arg1 = 0;
						}
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onProgress(String key, int currentSize, int totalSize) {
						mLogger.i("[onProgress] - current download: " + key + " bytes:" + currentSize + " in total:" + totalSize);
						// This turns bytes into a whole percent, so 512 of 2048 bytes gives 0.25
						// and then 25.
						float percent = (float)(currentSize * 1.0 / totalSize);
						int cur = (int)(percent * 100);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_APK_ING;
						msg.arg1 = cur;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(String key, OSSException error) {
						mLogger.e("[onFailure] - download " + key + " failed!\n" + error.toString());
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_APK_END;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}

	protected void showInstallTip()
	{
		//prompt user install the apk file
		final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
		DialogUtil.customDialog(mCtx, mCtx.getResources().getString(R.string.installTip), new DialogUtil.DialogListenner() {
			
			@Override
			public void confirm() {
				// install
				doInstall();
			}
			
			@Override
			public void cancel() {
				if(updateInfo.getVersionNecessary() == 1)
				{
					QiBaApplication.getApplication().exit(true);
				}
				else
				{
					finishUpdate();
				}
			}
		});
	}
	
	protected void doInstall()
	{
		final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
		String fileName = updateInfo.getApkName();
		File file = resolveInDir(PathManager.getVersionDir(), fileName);
		if(file == null)
		{
			downloadFailed();
			return;
		}
		// The file goes to the system installer through ACTION_VIEW with the package-archive MIME
		// type. FLAG_ACTIVITY_NEW_TASK lets mCtx start it even when it is not an Activity. The app
		// exits right after the installer starts, whatever the update type.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCtx.startActivity(intent);
		QiBaApplication.getApplication().exit(true);
	}
	
	protected void downloadFailed()
	{
		final ApkInfo updateInfo = ApkManager.getInstance().getVersionInfo();
		DialogUtil.customDialog(mCtx, mCtx.getResources().getString(R.string.apkDownloadFailed), new DialogUtil.DialogListenner() {
			
			// A retry goes back through showDownload, so it checks again for a file already on
			// disk before downloading.
			@Override
			public void confirm() {
				//download again
				showDownload();
			}
			
			@Override
			public void cancel() {
				if(updateInfo.getVersionNecessary() == 1)
				{
					QiBaApplication.getApplication().exit(true);
				}
				else
				{
					finishUpdate();
				}
			}
		});
	}
	
	/**
	 * The method takes the canonical form of both the directory and dir + name, and accepts the
	 * file only if its path starts with the directory plus a trailing separator. For example, dir
	 * /data/v/ with name ../x.apk becomes /data/x.apk, which lacks the /data/v/ prefix, so null is
	 * returned. The separator keeps a sibling such as /data/v2/ from matching, and an IOException
	 * also gives null.
	 */
	private static File resolveInDir(String dir, String name)
	{
		try {
			String basePath = new File(dir).getCanonicalPath();
			if(!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			File file = new File(dir + name).getCanonicalFile();
			if(file.getPath().startsWith(basePath))
			{
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void finishUpdate()
	{
		// The callback fires at most once per checkUpdate because it is cleared after use. The
		// context is dropped at the same time.
		if(mCallBack != null)
		{
			mCallBack.onFinish();
			mCallBack = null;
		}
		mCtx = null;
	}
}
