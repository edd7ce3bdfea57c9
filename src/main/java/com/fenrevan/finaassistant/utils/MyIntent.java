/*
 * Creates a fresh photo output file as a file Uri, using the application instance as the Context.
 * Also formats the current time as a taken-at string.
 */
package com.fenrevan.finaassistant.utils;

import android.net.Uri;

import com.fenrevan.jinduoduo100.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 头像照片的输出文件与拍摄时间
 */
public class MyIntent {

	/**
	 * 新建头像裁剪的输出文件
	 */
	public static Uri createImageFile() throws IOException {
		File file = FileUtils.CreateImageFile(MyApplication.getInstance());
		// Unlike FileUtils.createImageFile, this creates the empty file on disk first and throws
		// IOException if it cannot.
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("无法创建文件 " + file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * 拍摄时间（当前时间，yyyy-MM-dd HH:mm:ss）
	 */
	public static String getDataTaken() {
		// The time is read when this method is called, not from any photo.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
