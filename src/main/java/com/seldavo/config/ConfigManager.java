/*
 * Checks for newer config files on OSS and downloads them, then reloads the config managers.
 * checkUpdate snapshots the local versions and the current version_config.xml, then downloads
 * version_config.xml and compares its overall version with the local one. If it is newer, each
 * listed file whose version rose is queued and fetched one at a time. Download callbacks only post
 * messages to mHandler, so the steps processDownload, onDownLoadVersionCfg or onDownLoadOtherCfg,
 * and doUpdate all run on the handler's thread. On an empty queue or a failed version download,
 * finishUpdate clears the state, reloads four managers and calls the callback.
 */
package com.seldavo.config;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.bean.VersionInfo;
import com.seldavo.oss.OSS;
import com.seldavo.util.Logger;
import com.seldavo.util.PathManager;
import com.seldavo.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigManager {
	private static ConfigManager sIns = null;
	private OnConfigUpdateFinish mCallback = null;
	private HashMap<String, Integer> mMapLocalVersion;
	private ArrayList<String> mUpdateList;
	/**
	 * version_config.xml as it was before this check, or null if it did not exist; it is written
	 * back when a later file download fails.
	 */
	private byte[] mOldVersionCfg;
	private Logger mLogger;
	private static final int MSG_DOWNLOAD_CFG_END = Utility.getMsgId();
	
	/**
	 * Outcome codes carried in Message.arg1.
	 */
	private final static int DOWNLOAD_SUCCEED = 0;
	private final static int DOWNLOAD_FAILED = 1;
	/**
	 * A Handler built without a Looper binds to the thread that first calls getInstance, so that
	 * thread needs a Looper and receives all download results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if ( MSG_DOWNLOAD_CFG_END == msg.what )
				processDownload(msg);
			
			super.handleMessage(msg);
		}
	};
	
	private ConfigManager()
	{
		mMapLocalVersion = null;
		mUpdateList = null;
		mLogger = Logger.getLogger(ConfigManager.class);
	}
	
	public static ConfigManager getInstance()
	{
		if ( null == sIns )
			sIns = new ConfigManager();
		
		return sIns;
	}
	
	public interface OnConfigUpdateFinish{
		void onFinish();
	}
	
	/**
	 * Must run before any download result arrives, because finishUpdate and the result handlers
	 * dereference mMapLocalVersion and mUpdateList, which stay null until here; each call replaces
	 * the callback and the queue.
	 */
	public void checkUpdate(OnConfigUpdateFinish callback)
	{
		mCallback = callback;
		mUpdateList = new ArrayList<String>();
		initLocalVersion();
		downloadCfg("version_config.xml");
	}
	
	protected void initLocalVersion()
	{
		mMapLocalVersion = new HashMap<String, Integer>();
		// The snapshot is taken before the download overwrites this file, so a failed file
		// download can restore it.
		mOldVersionCfg = readFileBytes(PathManager.getVersionDir() + "version_config.xml");
		//version version_config.xml
		VersionManager.getInstance().reload();
		// reload makes VersionManager read the file still on disk, which is the old one, giving
		// the local overall version.
		int version = VersionManager.getInstance().getVersion();
		mMapLocalVersion.put("version_config.xml", version);
		
		//version list
		ArrayList<VersionInfo> infoList = VersionManager.getInstance().getVersionInfo();
		if ( infoList != null )
		{
			for ( int i = 0; i < infoList.size(); ++i )
			{
				// Maps each file name to its locally known version; a duplicate name keeps the
				// last value.
				mMapLocalVersion.put(infoList.get(i).getVersionName(), infoList.get(i).getVersionValue());
			}
		}
	}
	
	protected void downloadCfg(final String fileName)
	{
		mLogger.i("begin download config:" + fileName);
		// Both callbacks only log and post a message with the file name in obj and the outcome in
		// arg1; the real work happens later in processDownload.
		OSS.getInstance().downloadFile(fileName, 0, new GetBytesCallback(){

				@Override
				public void onProgress(String key, int currentSize,
						int totalSize) {
					mLogger.i("[onProgress] - current download: "+ key + " bytes:" + currentSize + " in total:" + totalSize);
				}

				@Override
				public void onFailure(String key, OSSException ossException) {
					mLogger.e("[onFailure] - download " + key + " failed!\n" + ossException.toString());
					Message msg = mHandler.obtainMessage();
					msg.arg1 = DOWNLOAD_FAILED;
					msg.obj = fileName;
					msg.what = MSG_DOWNLOAD_CFG_END;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(String key, byte[] value) {
					mLogger.i("[onSuccess] - " + key +" length: " + value.length);
					// The bytes are written before the message is posted, so VersionManager.reload
					// in the handler reads the new file.
					Utility.writeDataToFile(PathManager.getVersionDir() + fileName, value, false);
					
					Message msg = mHandler.obtainMessage();
					msg.arg1 = DOWNLOAD_SUCCEED;
					msg.obj = fileName;
					msg.what = MSG_DOWNLOAD_CFG_END;
					mHandler.sendMessage(msg);
				}});
	}
	
	protected void processDownload(Message msg)
	{
		String fileName = (String)msg.obj;
		// Only version_config.xml drives the comparison; every other name is a queued file.
		if ( fileName.equals("version_config.xml") )
		{
			onDownLoadVersionCfg(msg.arg1);
		}
		else
		{
			onDownLoadOtherCfg(msg.arg1, fileName);
		}
	}
	
	protected void onDownLoadVersionCfg(int succeed)
	{
		if ( succeed == DOWNLOAD_FAILED )
		{
			mLogger.e("download version config failed...");
			finishUpdate();
		}
		else
		{
			VersionManager.getInstance().reload();
			int localVer = 0;
			// A missing entry counts as version 0.
			Integer temp = mMapLocalVersion.get("version_config.xml");
			if ( temp != null )
				localVer = temp;
			
			// e.g. local 3 and downloaded 4 compares the per-file versions, while local 4 and
			// downloaded 4 finishes with no further downloads, though the downloaded file has
			// already replaced the local one.
			if ( localVer < VersionManager.getInstance().getVersion() )
			{
				ArrayList<VersionInfo> versionInfoList = VersionManager.getInstance().getVersionInfo();
				for ( int i = 0; i < versionInfoList.size(); ++i )
				{
					VersionInfo info = versionInfoList.get(i);
					int oldVer = 0;
					temp = mMapLocalVersion.get(info.getVersionName());
					if ( temp != null )
						oldVer = temp;
					mLogger.i("file: %s, old: %d, new: %d ", info.getVersionName(), oldVer, info.getVersionValue());
					// A file unknown locally has old version 0, so any positive new version queues
					// it; old 2 with new 3 is queued, old 3 with new 3 is not.
					if ( oldVer < info.getVersionValue() )
					{
						mLogger.i("file %s add to updatelist...", info.getVersionName());
						mUpdateList.add(info.getVersionName());//add the new version into the list
					}
				}
				// Starts the serial chain, or finishes at once if nothing was queued.
				doUpdate();
			}
			else//no need to update
			{
				finishUpdate();
				mLogger.i("not need to update configs...");
			}
		}
	}
	
	/**
	 * The file leaves the list either way, so it is not retried and the queue still drains; a
	 * failure restores the previous version config so the file is fetched again on the next check.
	 */
	protected void onDownLoadOtherCfg(int succeed, String fileName)
	{
		if ( succeed == DOWNLOAD_FAILED )
		{
			String path = PathManager.getVersionDir() + "version_config.xml";
			// With no earlier file to restore, the new one is deleted rather than kept.
			if ( mOldVersionCfg != null )
				Utility.writeDataToFile(path, mOldVersionCfg, false);
			else
				new File(path).delete();
		}
		removeFromUpdateList(fileName);
		doUpdate();
	}

	/**
	 * Returns the whole file, or null if it is missing or a read fails; an empty file gives an
	 * empty array.
	 */
	private static byte[] readFileBytes(String path)
	{
		File file = new File(path);
		if ( !file.exists() )
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ( (n = in.read(buf)) > 0 )
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if ( in != null )
				try { in.close(); } catch (IOException e) { }
		}
	}
	
	protected void doUpdate()
	{
		// Only the head of the queue is fetched; the next download starts after this one's message
		// removes it, so files download one after another.
		if ( mUpdateList != null && mUpdateList.size() > 0 )
		{
			downloadCfg(mUpdateList.get(0));
		}
		else
		{
			mLogger.i("doUpdate()->finishUpdate()...");
			finishUpdate();
		}
	}
	
	protected void removeFromUpdateList(String filename)
	{
		if ( null == mUpdateList || null == filename )
			return;
		
		for ( int i = 0; i < mUpdateList.size(); ++i )
		{
			// Removes only the first matching entry, so a name queued twice stays once.
			if ( filename.equals(mUpdateList.get(i)) )
			{
				mUpdateList.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Every path through the update ends here, including a failed version download.
	 */
	protected void finishUpdate()
	{
		//clear data
		mMapLocalVersion.clear();
		// Both collections are cleared, not nulled, so a late result still finds non-null state.
		mUpdateList.clear();
		//clean info and reload
		ApkManager.getInstance().reload();
		RTBusCityManager.getInstance().reload();
		ServerManager.getInstance().reload();
		TopicDefaultImgManager.getInstance().reload();
		//callback
		if ( null != mCallback )
			mCallback.onFinish();
	}
}
