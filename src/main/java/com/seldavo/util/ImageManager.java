/*
 * Builds display settings for the image loading library so image views share one placeholder,
 * decoding and caching policy.
 */
package com.seldavo.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageManager {
	/**
	 * UIL获取图片options
	 * @param nDefault 加载时默认图片，若URL失败也加载此图
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions(int nDefault){
		// One resource serves as both loading and empty-URI image; RGB_565 halves bitmap memory,
		// and loading waits 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(nDefault)// 设置图片下载期间显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
		.considerExifParams(true)// 设置图片可以EXIF参数
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(nDefault)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.delayBeforeLoading(100)
		.build();// 构建完成

		return options;
	}
}
