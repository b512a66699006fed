package com.seldavo.util;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUtil {

	private static ZipUtil sIns = null;
	private OnUnzipListener mUnzipListener = null;

	public interface OnUnzipListener {
		void onSuccess(String zipFilePath);

		void onFailed(String zipFilePath);

		void onProgress(int percent);
	}

	private ZipUtil() {

	}

	public static ZipUtil getInstance() {
		if (sIns == null) {
			sIns = new ZipUtil();
		}
		return sIns;
	}

	public void unzip(final String zipFilePath, final String dstDir,
					  final boolean isDelZipFile, OnUnzipListener listener) throws ZipException {
		// This is stored on the shared instance, so a later unzip call also replaces the listener
		// seen by an earlier call's polling thread.
		mUnzipListener = listener;
		final File file = new File(zipFilePath);
		if (!file.exists()) {
			if (mUnzipListener != null) {
				mUnzipListener.onFailed(zipFilePath);
			}
			return;
		}

		ZipFile zFile = new ZipFile(file);
		zFile.setFileNameCharset("UTF-8");
		if (!zFile.isValidZipFile()) {
			// A missing file reports onFailed and returns, but an invalid file throws without
			// calling the listener.
			throw new ZipException("Compressed files are not illegal, may be damaged.");
		}

		final ProgressMonitor processMonitor = zFile.getProgressMonitor();
		Thread unzipThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(true) {
						Thread.sleep(30);

						int percentDone = processMonitor.getPercentDone();
						// The progress is polled every 30 ms. zip4j puts the monitor back to ready
						// (and percentDone to 0) when it ends, so that is the end; onProgress is
						// never called with 100.
						if (percentDone >= 100 || processMonitor.getState() == ProgressMonitor.STATE_READY) {// 检测进度
							if (mUnzipListener != null) {
								if (processMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
									mUnzipListener.onFailed(zipFilePath);
								} else {
									mUnzipListener.onSuccess(zipFilePath);
								}
							}
							break;
						}

						if (mUnzipListener != null) {
							mUnzipListener.onProgress(percentDone);// 进度
						}

					}
				} catch (InterruptedException  e) {
					e.printStackTrace();
					if (mUnzipListener != null) {
						mUnzipListener.onFailed(zipFilePath);
					}
				} finally {
					if (isDelZipFile) {
						// Runs however polling ends, whether on success or on interrupt.
						file.delete();
					}
				}
			}
		});

		// With this set, extractAll returns at once and zip4j extracts in the background while the
		// thread above watches the monitor, which is busy by the time the thread starts.
		zFile.setRunInThread(true);
		zFile.extractAll(dstDir);
		unzipThread.start();
	}

}
