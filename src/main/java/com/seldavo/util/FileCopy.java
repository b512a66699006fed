/*
 * Copies one file to another path on a background thread and reports the outcome through a single
 * listener method. The instance is a lazily created singleton, and copyFile stores the given
 * listener in an instance field that finishCopy later reads, so the result goes to the listener of
 * the most recent copyFile call. Bad input, a missing source and the already-exists shortcut
 * report at once on the calling thread; an actual copy reports from the worker thread.
 */
package com.seldavo.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopy {
	// 构造函数私有 
	private FileCopy(){
		
	}
	
	private static FileCopy sIns = null;
	/**
	 * Creation happens under the class lock, so concurrent first calls share one instance.
	 */
	public static FileCopy getInstance(){
		synchronized(FileCopy.class){
            if (sIns == null){
            	sIns = new FileCopy();
            }
        }
        return sIns;
	}
	
    private OnCopyListener mCallback = null;
	private Logger	 mLogger = Logger.getLogger(FileCopy.class);
    public interface OnCopyListener{
    	public void onCopyFinish(boolean bSucceed);
    }
    
	public void copyFile(Context ctx, String srcPath, String dstPath, boolean bForce, OnCopyListener callback){	 
		mCallback = callback;
		if (srcPath == null || srcPath.isEmpty()){
			 finishCopy(false);
			 return;
		 } 
		 
    	 if (dstPath == null || dstPath.isEmpty()){
    		 mLogger.i("dst file is empty or null...");
    		 finishCopy(false);
    		 return;
    	 }
    	 
         final String fromPath = srcPath;
         final File fromFile = new File(fromPath);
         // A missing source reports false synchronously and starts no thread.
         if (!fromFile.exists()) {
        	 finishCopy(false);
         }else{
        	 final String toPath = dstPath;
        	 
        	 boolean bExist = new File(toPath).exists();
        	 // When the destination exists and bForce is false, nothing is copied yet success is
        	 // reported, so the caller cannot tell a skip from a fresh copy.
        	 if(bExist && !bForce){
        		 mLogger.i("dst file is exist...");
        		 finishCopy(true);
        	 }else{
        		 new Thread(new Runnable() {
        			 
            		 @Override
            		 public void run() { 
            			 try {
            				 mLogger.i("begin copy file...");
            				 int bytesum = 0;
            				 int byteread = 0;
            				 InputStream inStream = new FileInputStream(fromPath);
            				 // Opening this stream replaces any existing content at toPath, which
            				 // is how bForce overwrites.
            				 FileOutputStream fs = new FileOutputStream(toPath);
            				 // For example, a 3000-byte file typically takes reads of 1024, 1024
            				 // and 952 bytes, logging totals 1024, 2048 and 3000.
            				 byte[] buffer = new byte[1024];
            				 while ( (byteread = inStream.read(buffer)) != -1) {
            					 bytesum += byteread;
            					 mLogger.i("copy: %d bytes...", bytesum);
            					 fs.write(buffer, 0, byteread);
            				 }
            				 fs.close();
            				 inStream.close();
            			 }catch (IOException e) {
            				 mLogger.i("copy file failed...");
            				 e.printStackTrace();
            				 finishCopy(false);
            				 return;
            			 }
            			 mLogger.i("end copy file...");
           				 finishCopy(true);
            		 }
        		 }).start();
        	 }
         }
	} 
	
	private void finishCopy(boolean bSucceed){
		if (mCallback != null)
			mCallback.onCopyFinish(bSucceed);
	}
}
