/*
 * Holds the app's working directories and prepares photos for use. init picks a storage root and
 * creates the download, voice and qrcode folders under it, putting their absolute paths in static
 * fields that stay null until init runs. CreateImageFile builds timestamped JPEG paths in the
 * pictures folder. Compress decodes a photo at reduced size, scales and rotates it by EXIF, then
 * writes it to such a path. The delete helpers remove a single file or empty a directory tree.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的文件目录与图片文件处理
 */
public class FileUtils {
	/** 下载目录（H5资源包、apk、pdf） */
	public static String DOWNLOAD;
	/** 录音目录 */
	public static String VOICE;
	/** 二维码图片目录 */
	public static String QRCODE;

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;
	/** 压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * 在应用的外部文件目录（没有时用内部文件目录）下建立各目录
	 */
	public static void init(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
		// to the internal files directory.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		DOWNLOAD = mkdirs(new File(root, "download"));
		VOICE = mkdirs(new File(root, "voice"));
		QRCODE = mkdirs(new File(root, "qrcode"));
	}

	private static String mkdirs(File dir) {
		if (!dir.exists()) {
			// The result of mkdirs is ignored, so the returned path may name a folder that could
			// not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 删除一个文件
	 */
	public static boolean deleteFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// isFile makes directories and missing paths return false without any delete attempt.
		// Empty, whitespace or "null" paths are rejected above.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteAllFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return;
		}
		// listFiles is null when the path is not a directory or cannot be read.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 新建一个以时间命名的图片文件路径（拍照、裁剪、旋转后的输出）
	 */
	public static File CreateImageFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		mkdirs(dir);
		// The name has millisecond precision, so two calls in the same millisecond get the same
		// path. Only the path is built; no file is created.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/**
	 * 同 CreateImageFile，返回文件 Uri（供相机、裁剪写入）
	 */
	public static Uri createImageFile(Context context) {
		return Uri.fromFile(CreateImageFile(context));
	}

	/**
	 * 压缩图片（拍照得到的图片，压缩后删除原图）
	 */
	public static File Compress(Context context, String path) {
		return Compress(context, path, true);
	}

	/**
	 * 按 EXIF 方向摆正图片，最长边缩到 MAX_SIDE 以内，以 JPEG 质量 QUALITY 存到新文件
	 *
	 * @param deleteSource 是否删除原图（相册里的图片不删）
	 * @return 压缩后的文件；图片读不出或写不进时返回原文件
	 */
	public static File Compress(Context context, String path, boolean deleteSource) {
		File source = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// With inJustDecodeBounds only the size is read. A non-positive size means the file could
		// not be decoded as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return source;
		}
		int sample = 1;
		// Doubles the power-of-two sample size while halving again still leaves the long side at
		// or above MAX_SIDE. For 4000x3000, 4000/2 = 2000 ≥ 1280, so sample becomes 2; then 4000/4
		// = 1000 stops the loop, and the image decodes at 2000x1500. Long sides under 2560 keep
		// sample 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return source;
		}
		Matrix matrix = new Matrix();
		// Continuing the example, 1280/2000 gives 0.64, which scales 2000x1500 to 1280x960.
		// Bitmaps already within MAX_SIDE give a scale of at least 1 and keep their size.
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		int degree = readDegree(path);
		if (degree != 0) {
			// The rotation is added after the scale, so one createBitmap call below applies both.
			matrix.postRotate(degree);
		}
		if (!matrix.isIdentity()) {
			Bitmap changed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may hand back the same object, so the original is recycled only when
			// the result is a distinct bitmap.
			if (changed != bitmap) {
				bitmap.recycle();
				bitmap = changed;
			}
		}
		File target = CreateImageFile(context);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
		} catch (IOException e) {
			e.printStackTrace();
			// finally still runs, so the bitmap is recycled on this path too, and the source file
			// is left in place.
			return source;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (deleteSource) {
			// Reached only when no IOException occurred, so a failed write never removes the
			// original.
			source.delete();
		}
		return target;
	}

	/**
	 * 图片 EXIF 中记录的旋转角度
	 */
	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to angles. Mirrored orientations and unreadable
			// EXIF both give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
