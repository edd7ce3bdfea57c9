/*
 * Queries the device's external image store through the content resolver. It returns the images
 * larger than 1024 bytes, each with its file path, display name and size.
 */
package com.fenrevan.finaassistant.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenrevan.finaassistant.ui.userimage.bean.MobileImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机资源，图片
 */
public class MobileData {
	private ContentResolver cr;
	private Context context;


	public MobileData(Context context) {
		this.context = context;
		cr = context.getContentResolver();
	}

	/**
	 * 获取手机里大于1KB的图片，读取出错时返回已读到的部分
	 */
	public List<MobileImage> getImages() {

		Cursor cursor = null;
		MobileImage bean;
		long max_size;
		List<MobileImage> lists = new ArrayList<MobileImage>();
		try {
			String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
			// No selection or sort order is passed, so the query does no filtering; the size check
			// below does it row by row.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			if (cursor != null) {
				max_size = 1024;
				while (cursor.moveToNext()) {
					bean = new MobileImage();
					try {
						bean.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						bean.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						bean.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
						// The check is strictly greater, so an image of exactly 1024 bytes is left
						// out.
						if (bean.size > max_size) {
							lists.add(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failing row stops the whole scan, but images added before it are kept
						// and returned.
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed here on every exit path, including after an exception, whether or not any
			// rows were read.
			if (cursor != null) cursor.close();
		}
		return lists;
	}
}
