package com.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads external images from MediaStore. Every method catches exceptions, returns empty or partly
 * filled results, and closes its cursor.
 */
public class ImageResourcesTools {

	private ContentResolver cr;

	public ImageResourcesTools(Context context) {
		this.context = context;
		cr = context.getContentResolver();
	}

	private Context context;

	/**
	 * 获取图片路径
	 */
	public List<ChoicePicturesFolder> getImages() {

		List<ChoicePicturesFolder> list = new ArrayList<ChoicePicturesFolder>();

		HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
		
		Cursor cs = null;
		try {
			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA };

			// No sort order is given, so each folder's first image follows provider order. HashMap
			// iteration also leaves the folder order unspecified.
			cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);

			if (null != cs) {
				while (cs.moveToNext()) {

					// 获取图片的路径
					String path = cs.getString(cs
							.getColumnIndex(MediaStore.Images.Media.DATA));
					
					// 获取该图片的父路径名
					String dirPath = "";

					// Rows with a null DATA are skipped. An exception on any other row skips the
					// grouping below, and an empty list is returned.
					if (path == null) {
						continue;
					}
					File file = new File(path);
					File parentFile = file.getParentFile();

					if (parentFile != null) {
						dirPath = parentFile.getName();

						if (parentFile.getParentFile() != null) {
							// The key is the grandparent name plus the full parent path. For
							// example, /storage/emulated/0/DCIM/Camera/a.jpg gives
							// "DCIM/storage/emulated/0/DCIM/Camera". Each directory therefore gets
							// its own key, and this becomes FolderName.
							dirPath = parentFile.getParentFile().getName()
									+ parentFile;
						}
					} else {
						dirPath = file.getName();
					}

					// 利用一个HashMap来分类
					if (!mGruopMap.containsKey(dirPath)) {

						List<String> chileList = new ArrayList<String>();

						chileList.add(path);

						mGruopMap.put(dirPath, chileList);

					} else {

						mGruopMap.get(dirPath).add(path);
					}
				}
			}
			
			if (mGruopMap.size() > 0) {
				Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, List<String>> entry = it.next();
					ChoicePicturesFolder pf = new ChoicePicturesFolder();
					String key = entry.getKey();
					List<String> value = entry.getValue();
					pf.FolderName = key;
					// Never empty, because each list is created holding one path.
					pf.ImagePath = value.get(0);//保存每个文件夹集合图片列表中的第一张图地址
					pf.ImageCount = value.size();
					list.add(pf);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		
		return list;
	}

	/**
	 * 获取照片集合
	 *
	 */

	public List<ChoicePicture> getImages(String FolderPath) {
		List<ChoicePicture> list = new ArrayList<ChoicePicture>();
		Cursor cs = null;

		try {

			// This is a substring LIKE. Any path containing FolderPath matches, including
			// subdirectories, and '%' or '_' in FolderPath act as wildcards.
			String where = MediaStore.Images.Media.DATA + " like ?";
			String[] whereArgs = { "%" + FolderPath + "%" };

			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA };

			cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, where, whereArgs, null);

			if (null != cs) {
				while (cs.moveToNext()) {

					String path = cs.getString(cs
							.getColumnIndex(MediaStore.Images.Media.DATA));

					String name = cs
							.getString(cs
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

					ChoicePicture p = new ChoicePicture();
					p.filepath = path;
					p.filename = name;
					list.add(p);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return list;
	}

	public ChoicePicture getFirstImages(){
		ChoicePicture p = new ChoicePicture();
		Cursor cs = null;
		
		try {
			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA };
			
			// The highest _ID comes first, so only that row is read.
			cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media._ID+" DESC");
			
			if (null != cs && cs.moveToNext()) {
				String path = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA));
				String name = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				p.filepath = path;
				p.filename = name;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		
		// With no rows or an error, this returns a ChoicePicture with null fields, never null.
		return p;
	}
}
