/*
 * Handles an uncaught exception by stopping the app's service, logging a crash report, appending
 * it to a file, and then shutting the app and process down. The constructor fixes the report
 * file's path once, as log directory plus log name plus .log, so every crash handled by one
 * instance goes to the same file.
 */
package com.seldavo.util;

import com.seldavo.qiba.QiBaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class UEHandler implements Thread.UncaughtExceptionHandler {

	private Logger mLogger = Logger.getLogger(UEHandler.class);

	private QiBaApplication softApp = null;
	private File fileErrorLog = null;

	public UEHandler(QiBaApplication app) {
		softApp = app;
		// 初始化
		String logPath = PathManager.getLogDir();
		String logName = Utility.getLogName();

		String logFullPath = logPath + logName + ".log";
		mLogger.e("log path:" + logFullPath);
		fileErrorLog = new File(logFullPath);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// Runs before the report is built, so the service is already stopped when the slower
		// string and file steps begin.
		softApp.stopQBService();

		String info = null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			// Decodes with the platform default charset. If capture fails, info stays null and the
			// report shows the text null.
			info = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != printStream)
					printStream.close();
				if (null != baos)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		long threadId = thread.getId();
		String sLogBegin = "////////////  " + Utility.getLogBegin()
				+ "////////////\n";
		String sPhoneInfo = "phone info: \n\n" + "[" + "system version:"
				+ Utility.getPhoneOSVersion() + "]\n" + "[" + "phone model:"
				+ Utility.getPhoneModel() + "]\n" + "[" + "sdk version:"
				+ Utility.getPhoneSDK() + "]\n" + "[" + "phone manufacture:"
				+ Utility.getPhoneManufacture() + "]\n" + "[" + "cpu type:"
				+ Utility.getCpuType() + "]\n\n";
		String sThreadInfo = "thread info:\n\n" + "[thread name:"
				+ thread.getName() + "]\n" + "[thread id:" + threadId + "]\n"
				+ "[thread state:" + thread.getState() + "]\n\n";
		String sErrorInfo = "error info:\n\n" + info + "\n\n";

		mLogger.e(sPhoneInfo);
		mLogger.e(sThreadInfo);
		mLogger.e(sErrorInfo);

		// The file copy joins all four parts, including the begin banner, which is not sent to the
		// logger.
		String sErrorLog = sLogBegin + sPhoneInfo + sThreadInfo + sErrorInfo;

		write2ErrorLog(fileErrorLog, sErrorLog);

		// System.exit follows the app's own exit and ends the process with status 0.
		softApp.exit(true);

		System.exit(0);
	}

	private void write2ErrorLog(File file, String sErrorLog) {
		FileOutputStream fos = null;
		try {
			// A missing file gets its parent directories and itself created. Any failure is
			// printed and swallowed, so the shutdown steps after this call still run.
			if (file.exists()) {
				mLogger.e("exist log file...");
			} else {
				mLogger.e("not exist log file, so create it:" + file.getPath());
				File parentFile = file.getParentFile();
				parentFile.mkdirs();
				file.createNewFile();
			}

			// Append mode keeps earlier crash reports in the same file.
			fos = new FileOutputStream(file, true);
			fos.write(sErrorLog.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fos)
				try {
					fos.close();
				} catch (Exception ecc) {
					ecc.printStackTrace();
				}
		}
	}

}
