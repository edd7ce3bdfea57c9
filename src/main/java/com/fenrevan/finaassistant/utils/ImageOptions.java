/*
 * Display settings for Universal Image Loader. OPTION1 is one shared preset that caches in memory
 * and on disk, scales exactly and decodes to RGB_565, which uses 2 bytes per pixel and keeps no
 * alpha. getOption is a factory whose placeholder covers the loading, empty and failed states.
 */
package com.fenrevan.finaassistant.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载（Universal Image Loader）的显示配置
 */
public class ImageOptions {
	/** 照片、聊天头像：内存与磁盘缓存，按 EXIF 摆正 */
	public static final DisplayImageOptions OPTION1 = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * 加载中、地址为空、加载失败时都显示 resId 的配置
	 */
	public static DisplayImageOptions getOption(int resId) {
		// A new options object is built on each call. Unlike OPTION1, no scale type is set here,
		// so the library's default applies.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
