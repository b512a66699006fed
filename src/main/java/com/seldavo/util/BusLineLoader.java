/*
 * Fetches and installs the bus line package for one package name. It compares the stored line
 * version with the city's current one, prompts the user, downloads <name>.zip on a worker thread,
 * unzips it into the bus line directory and reloads the line data. loadLines stores the context,
 * name and callback that every later step reads, and finishLoad clears the callback and context.
 * Progress and results reach mHandler with a percent, or a 0/1 result, in arg1. The handler chains
 * the end of the download into the unzip, and one progress dialog serves both phases.
 */
package com.seldavo.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.config.RTBusCityManager;
import com.seldavo.config.RTBusLineManager;
import com.seldavo.oss.OSS;
import com.seldavo.processbar.NumberProgressBar;
import com.seldavo.qiba.R;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public class BusLineLoader {
	private static final int MSG_DOWNLOAD_LINE_ING = Utility.getMsgId();
	private static final int MSG_DOWNLOAD_LINE_END = Utility.getMsgId();
	
	private static final int MSG_UNZIP_LINE_ING = Utility.getMsgId();
	private static final int MSG_UNZIP_LINE_END = Utility.getMsgId();
	
	private static BusLineLoader sIns = null;
	
	private Context mCtx = null;
	
	private String mPkgName = null;
	
	public interface OnBusLineLoaderCallBack
	{
		public void onFinish();
	}
	
	private OnBusLineLoaderCallBack mCallBack = null;

	
	private AlertDialog mProcessDlg = null;
	private NumberProgressBar mProcessbar = null;
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that first builds the instance.
	 * Download and unzip callbacks post here, so the dialog, toasts and callback all run on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_DOWNLOAD_LINE_ING)
			{
				if(mProcessbar != null)
				{
					int cur = msg.arg1;
					mProcessbar.setProgress(cur);
				}
			}
			else if(msg.what == MSG_DOWNLOAD_LINE_END)
			{
				// On success the dialog stays open for the unzip phase. On failure it is closed
				// before the toast.
				if(msg.arg1 == 0)
				{
					beginUnzip();
				}
				else
				{
					if(mProcessDlg != null)
					{
						mProcessDlg.dismiss();
						mProcessDlg = null;
					}
					
					Toast.makeText(mCtx, mCtx.getResources().getString(R.string.downloadLineFailedTip), Toast.LENGTH_SHORT).show();
					
					finishLoad();
				}
			}
			else if(msg.what == MSG_UNZIP_LINE_ING)
			{
				if(mProcessbar != null)
				{
					int cur = msg.arg1;
					mProcessbar.setProgress(cur);
				}
				
			}
			else if(msg.what == MSG_UNZIP_LINE_END)
			{
				if(mProcessDlg != null)
				{
					mProcessDlg.dismiss();
					mProcessDlg = null;
				}
				
				if(msg.arg1 == 0)
				{
					Toast.makeText(mCtx, mCtx.getResources().getString(R.string.unzipLineSucceedTip), Toast.LENGTH_SHORT).show();
					//reload line information
					RTBusLineManager.getInstance().reload();
					finishLoad();
				}
				else
				{
					Toast.makeText(mCtx, mCtx.getResources().getString(R.string.unzipLineFailedTip), Toast.LENGTH_SHORT).show();
					finishLoad();
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	private BusLineLoader()
	{
		
	}
	public static BusLineLoader getInstance()
	{
		if(sIns == null)
		{
			sIns = new BusLineLoader();
		}
		return sIns;
	}
	
	/**
	 * The callback runs at most once per loadLines, and the context is dropped afterwards.
	 */
	protected void finishLoad()
	{
		if(mCallBack != null)
		{
			mCallBack.onFinish();
			mCallBack = null;
		}
		mCtx = null;
	}
	
	public void loadLines(Context ctx, String pkgname, OnBusLineLoaderCallBack callback)
	{
		mCtx = ctx;
		mPkgName = pkgname;
		mCallBack = callback;
		
		RTBusLineManager.getInstance().setPkgName(pkgname);
		
		// A local version of 0 picks the needLoadLineTip text and an older version picks
		// chooseLoadLineTip, and the user can cancel either one. For example, local 3 with city 5
		// prompts, while local 5 with city 5 finishes at once.
		int localVer = RTBusLineManager.getInstance().getVersion();
		int newVer = RTBusCityManager.getInstance().getCurBusLineVersion(pkgname);
		
		if(localVer == 0)//init load
		{
			showLoadTip(true);
		}
		else if(localVer < newVer)//line information is too old
		{
			showLoadTip(false);
		}
		else//line information is up to date
		{
			finishLoad();
		}
	}
	
	protected void showLoadTip(boolean bNeed)
	{
		String tip = null;
		
		if(bNeed)
		{
			tip = mCtx.getResources().getString(R.string.needLoadLineTip);
		}
		else
		{
			tip = mCtx.getResources().getString(R.string.chooseLoadLineTip);
		}
		
		DialogUtil.customDialog(mCtx, tip, new DialogUtil.DialogListenner() {
			
			@Override
			public void confirm() {
				beginLoad();
				
			}
			
			@Override
			public void cancel() {
				finishLoad();
			}
		});
	}
	
	protected void beginLoad()
	{
		// Any zip left from an earlier run is deleted before the dialog opens and the download
		// starts.
		String pkgPath = PathManager.getBuslineDir() + mPkgName + ".zip";
		deletePkg(pkgPath);
		showProcessDlg(true);
		downloadLine();
	}
	
	protected void beginUnzip()
	{
		showProcessDlg(false);
		unzipLine();
	}
	
	protected void showProcessDlg(boolean bDownload)
	{
		// The dialog is built only when it is missing, so the unzip phase reuses the download
		// dialog and changes just its title. Progress is reset to 0 for each phase.
		if(mProcessDlg == null || mProcessbar == null)
		{
			mProcessDlg = DialogUtil.progressDialog(mCtx);
			mProcessbar = (NumberProgressBar) mProcessDlg.findViewById(R.id.idProcessBar);
			mProcessDlg.setCanceledOnTouchOutside(false);
			mProcessDlg.setCancelable(false);
		}
		
		TextView tvTitle = (TextView) mProcessDlg.findViewById(R.id.idTVTipTitle);
		if(bDownload)
		{
			tvTitle.setText(mCtx.getResources().getString(R.string.downloadLineTip));
		}
		else
		{
			tvTitle.setText(mCtx.getResources().getString(R.string.unzipLineTip));
		}
		
		mProcessbar.setProgress(0);
		mProcessDlg.show();
	}
	
	protected void downloadLine()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				// The remote key is the package name plus .zip, which matches the local file
				// written in onSuccess.
				OSS.getInstance().downloadFile(mPkgName + ".zip", 2, new GetBytesCallback() {
					
					@Override
					public void onSuccess(String key, byte[] data) {
						// The zip is written before the END message is sent, so the unzip started
						// from the handler finds it on disk.
						Utility.writeDataToFile(PathManager.getBuslineDir() + mPkgName + ".zip", data, false);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_LINE_END;
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onProgress(String key, int currentSize, int totalSize) {
						// Bytes become a whole percent, so 300 of 1200 bytes gives 25.
						float percent = (float)(currentSize * 1.0 / totalSize);
						int cur = (int)(percent * 100);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_LINE_ING;
						msg.arg1 = cur;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(String key, OSSException error) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_LINE_END;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}
	
	/**
	 * This runs on the handler's thread, because beginUnzip is called from handleMessage. The old
	 * <name>.xml is deleted first, so a failed unzip leaves no outdated xml behind.
	 */
	protected void unzipLine()
	{
		String zipPath = PathManager.getBuslineDir() + mPkgName + ".zip";
		String dstDir = PathManager.getBuslineDir();
		String fileName = mPkgName + ".xml";
		
		deletePkg(dstDir + fileName);
		
		try {
			ZipUtil.getInstance().unzip(zipPath, dstDir, true, new ZipUtil.OnUnzipListener() {
				
				@Override
				public void onSuccess(String path) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UNZIP_LINE_END;
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onProgress(int progress) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UNZIP_LINE_ING;
					msg.arg1 = progress;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onFailed(String path) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UNZIP_LINE_END;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			});
		} catch (ZipException e) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UNZIP_LINE_END;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing path is left alone, and the result of delete is ignored.
	 */
	protected void deletePkg(String path)
	{
		File file = new File(path);
		if(file.exists())
		{
			file.delete();
		}
	}
}
