/*
 * Static bitmap helpers: they decode an image from a URI scaled toward screen size, read its EXIF
 * rotation, save a bitmap as JPEG and measure a bitmap's memory. Each method works on its own and
 * reports failure by returning null, 0 or false rather than throwing.
 */
package com.seldavo.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.seldavo.qiba.QiBaApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
	/*
     * 从uri中获取Bitmap
     */
    public static Bitmap GetBitmap(Uri bmpUri)
	{
    	Context ctx = QiBaApplication.getApplication();
    	Bitmap bmp = null;
    	
		ContentResolver resolver = ctx.getContentResolver();
		
		try {
			// The first pass decodes bounds only, so it fills outWidth and outHeight and returns
			// no bitmap. The stream is then closed and opened again, because that pass has already
			// read it.
			InputStream inputStream = resolver.openInputStream(Uri.parse(bmpUri.toString()));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; //only get bound information
			
	       
			bmp = BitmapFactory.decodeStream(inputStream, null, options);
			if (inputStream != null) inputStream.close();
			int imageHeight = options.outHeight;
			int imageWidth  = options.outWidth;
			// The longer side is divided by the matching screen side using integer division. For
			// example, a 4000x3000 image on a 1080-wide screen gives 4000/1080 = 3, and an image
			// within the screen keeps 1. Square images take the width branch.
			int rate = 1;//sample size
			int screenHeight = Utility.getScreenHeightInPix();
			int screenWidth = Utility.getScreenWithInPix();
			
			//portrait
			if(imageHeight > imageWidth)
			{
				if(imageHeight > screenHeight)
				{
					rate = imageHeight / screenHeight;
				}
			}
			else//landscape
			{
				if(imageWidth > screenWidth)
				{
					rate = imageWidth / screenWidth;
				}
			}
			
			options.inSampleSize = rate;
			// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves
			// memory but drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;  
			options.inInputShareable = true;
			inputStream = resolver.openInputStream(Uri.parse(bmpUri.toString()));
			bmp = BitmapFactory.decodeStream(inputStream, null, options);
			if (inputStream != null) inputStream.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
    
    public static int getExifOrientation(Uri bmpUri)
    {
    	int degree = 0;
    	// The URI path is used as a file path, so when the constructor cannot read that file the
    	// method returns 0. A missing tag, or any value other than the three rotations, also gives
    	// 0.
    	String path = bmpUri.getPath();
    	ExifInterface exif;
		try {
			exif = new ExifInterface(path);
		} catch (IOException ex) {
			ex.printStackTrace();
			return degree;
		}
		
        if(exif != null){  
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);   
            if(orientation != -1){  
                switch(orientation){  
                    case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;  
                    case ExifInterface.ORIENTATION_ROTATE_180: degree = 180;break;  
                    case ExifInterface.ORIENTATION_ROTATE_270: degree = 270;break;  
                 }  
            }  
        }
        return degree;
    }
    
	 public static boolean saveBitmap(Bitmap bitmap, String filePath)
	 {
		 boolean ret = false;
		 File file = new File(filePath);//将要保存图片的路径  
		 
		 try {
			 file.createNewFile();
			 OutputStream outStream = new FileOutputStream(file);
			 // The bitmap is written as JPEG at quality 60, and an existing file is truncated. The
			 // result is true only when compress, flush and close all finish without an
			 // IOException.
			 bitmap.compress(Bitmap.CompressFormat.JPEG , 60, outStream);
			 outStream.flush();  
			 outStream.close();
			 ret = true;
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 
		 return ret;
	 }
	 
	 
	 @SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {  
	        /*
	         * Bitmap.getByteCount() 这个方法需要在API12之后才有 
	         */  
	        
	            if (bitmap == null) {
	            	return 0;
	            }
	            
	            // The newest API is tried first. The allocation size can exceed the pixel data
	            // when a larger buffer is reused. The last fallback multiplies row bytes by
	            // height, so a 100x50 ARGB_8888 bitmap gives 400 × 50 = 20000.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            	return bitmap.getAllocationByteCount();
	            }
	            
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {  
	                return bitmap.getByteCount();
	            } 
	             
	            return bitmap.getRowBytes() * bitmap.getHeight();  
	        
	    } 
	 
	 
}
