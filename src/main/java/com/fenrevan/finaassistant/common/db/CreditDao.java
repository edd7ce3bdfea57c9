/*
 * Stores and reads photo attachment records in the SQLite table "credit". Each row is one captured
 * image, holding its file path, size, hash and location fields, an upload flag, an archive flag,
 * and the application, attachment type and class, contract, mortgage and reattach-notice ids it
 * belongs to. Writes go through add, the two update methods and the delete methods. Reads either
 * count rows, sum sizes, or map rows onto Credit, UploadPhoto or TABLEphoto objects. Every method
 * uses the one database handle taken from MyDB in the constructor, and query, queryByUser and
 * queryAttachment call delete(long) for rows whose file is gone, so reading can also shrink the
 * table.
 */
package com.fenrevan.finaassistant.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.TABLEphoto;
import com.fenrevan.finaassistant.entity.UploadPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An instance holds no cached results, so each call sees the table as it is at that moment. Every
 * reader closes its cursor in a finally block before returning.
 */
public class CreditDao implements CreditTable {
	private Context context;
	/**
	 * Shared handle returned by MyDB.getInstance(context).getDB(). No method here closes it, so
	 * its lifetime belongs to MyDB.
	 */
	private SQLiteDatabase mDb;

	public CreditDao(Context context) {
		this.mDb = MyDB.getInstance(context).getDB();
	}
	
	/**
	 * Only logs the application id, attachment class and reattach notice id of each matching row
	 * under the tag "111"; nothing is returned or changed. Both arguments bind as strings, so
	 * isupload must be passed in the text form the rows hold, such as the "0" used by
	 * queryNotUploadByte.
	 */
	public void getAllReattachNoticeId(String isupload,String CurrentuserId){
		String sql="select creditapplicationid, attachmentclass, ReattachNoticeId from credit where isupload=? and CurrentuserId=?";
		// rawQuery runs before the try, so an error in the query itself reaches the caller instead
		// of the catch below.
		Cursor cursor=mDb.rawQuery(sql,new String[]{isupload,CurrentuserId});
		try {
			if (cursor != null) {
				while(cursor.moveToNext()){
					  String ApplyProductName = cursor.getString(cursor.getColumnIndex("creditapplicationid"));
					  Log.i("111", "CREDIT_APPLY_ID = "+ApplyProductName);
					  String attachmentclass = cursor.getString(cursor.getColumnIndex("attachmentclass"));
					  Log.i("111", "ATTACHMENTCLASS = "+attachmentclass);
					  String ReattachNoticeId = cursor.getString(cursor.getColumnIndex("ReattachNoticeId"));
					  Log.i("111", "REATTACHNOTICEID = "+ReattachNoticeId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Logs how many columns the credit table has, then each column name in table order. That is
	 * the order the positional getString(n) reads in the other methods depend on.
	 */
	private void getAllCulName(){
		Cursor cursor=null;
		try {
			String sql="SELECT * FROM credit";
			cursor=mDb.rawQuery(sql, null);
			if (cursor != null) {
				String []colNames=cursor.getColumnNames();
				Log.i("111", "columnNames.length = "+colNames.length);
				for (int i = 0; i < colNames.length; i++) {
					Log.i("111", ""+colNames[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Maps the Credit fields onto their columns and inserts one row; the argument's id field is
	 * not written. The result is the row id from SQLiteDatabase.insert, which returns -1 on
	 * failure, and a null argument also yields -1, so callers can test for -1 in both cases.
	 */
	public long add(Credit photo){
		if (photo != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("creditapplicationid", photo.creditapplicationid);
			contentValues.put("attachmenttype", photo.attachmenttype);
			contentValues.put("attachmentclass", photo.attachmentclass);
			contentValues.put("ApplyProductName", photo.ApplyProductName);
			contentValues.put("PhotoName", photo.PhotoName);
			contentValues.put("filepath", photo.filePath);
			contentValues.put("Photosize", photo.Photosize);
			// The flag is stored as given. queryNotUploadByte later looks for the text "0", and
			// queryNoUploadedCount compares against the literal 0.
			contentValues.put("isupload", photo.isuploaded);
			contentValues.put("CurrentuserId", photo.CurrentuserId);
			contentValues.put("PhotoLatitude", photo.PhotoLatitude);//纬度
			contentValues.put("PhotoLongitude", photo.PhotoLongitude);//经度
			contentValues.put("PhotoRadius", photo.PhotoRadius);
			contentValues.put("PhotoAddress", photo.PhotoAddress);//gps地址
			contentValues.put("PhotoMd5Hash", photo.PhotoMd5Hash);
			contentValues.put("PhotoTime", photo.PhotoTime);
			contentValues.put("PhotoAddress", photo.PhotoAddress);
			contentValues.put("isArchives", photo.isArchives);
			contentValues.put("ContractConfigId", photo.contractConfigId);
			contentValues.put("MortgageId", photo.MortgageId);
			contentValues.put("ReattachNoticeId", photo.ReattachNoticeId);
			contentValues.put("ReattachType", photo.ReattachType);
			long row = mDb.insert("credit", null, contentValues);
			return row;
		} else {
			return -1;
		}

	}

	/**
	 * Counts rows matching application id, attachment type, class and upload flag by fetching
	 * every matching row and taking getCount; the user id is not part of this filter.
	 * String.valueOf turns a null argument into the text "null", which then matches only rows
	 * storing that text. Any exception leaves the total at 0.
	 */
	public int queryNoUploadTotal(String creditapplyid, String attachmenttype,String attachmentclass,String isupload){
		int total = 0;
		Cursor cursor = null;
		String selection = "creditapplicationid=? and attachmenttype=? and attachmentclass=?  and isupload=?";
		String[] selectionArgs = {String.valueOf(creditapplyid), String.valueOf(attachmenttype),
				String.valueOf(attachmentclass), String.valueOf(isupload)};
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				total = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}
//	查询未上传资料总数
	public int queryNoUploadedCount(String CurrentuserId){
		// Counts one user's rows whose isupload equals 0. The moveToFirst guard leaves total at 0
		// for an empty result, and an SQLiteException also returns 0.
		Cursor cursor = null;
		int total = 0;
		String sql="select * from credit where isupload= 0 and CurrentuserId=?";
		try {
			cursor=mDb.rawQuery(sql, new String[]{String.valueOf(CurrentuserId)});
			if (cursor != null && cursor.moveToFirst()) {
				total = cursor.getCount();
			}
		} catch (SQLiteException e) {
			return total;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}
	
	/**
	 * Loads every row of one application for one user as UploadPhoto objects; unlike query and
	 * queryByUser, it does not check that the file still exists. Columns are read by position from
	 * the full row and rely on this table order: 0 id, 1 application id, 2 type, 3 class, 4 file
	 * path, 5 size, 7 longitude, 8 latitude, 9 radius, 10 address, 11 time, 12 hash, 16 archive
	 * flag, 18 contract config id, 19 mortgage id, 20 notice id, 21 reattach type.
	 */
	public List<UploadPhoto> queryMaterial(String CreditApplicationId, String CurrentuserId) {
		List<UploadPhoto> photos = new ArrayList<UploadPhoto>();
		String selection = "creditapplicationid=? and CurrentuserId=?";
		String[] selectionArgs = {String.valueOf(CreditApplicationId), String.valueOf(CurrentuserId)};
		Cursor cursor = null;
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UploadPhoto photo = new UploadPhoto();
					photo.id = cursor.getInt(0);
					photo.photoPath = cursor.getString(4);
					photo.creditapplyid = cursor.getString(1);
					photo.attachmenttype = cursor.getString(2);
					photo.attachmentclass = cursor.getString(3);
					photo.PhotoTime = cursor.getString(11);
					photo.PhotoLongitude = cursor.getString(7);
					photo.PhotoLatitude = cursor.getString(8);
					photo.PhotoRadius = cursor.getString(9);
					photo.PhotoAddress = cursor.getString(10);
					// Precondition: the size column must hold a decimal integer in every returned
					// row, because Long.parseLong throws NumberFormatException on null or
					// non-numeric text, and only SQLiteException is caught here.
					photo.PhotoBytes = Long.parseLong(cursor.getString(5));
					photo.PhotoMd5Hash = cursor.getString(12);
					photo.isArchives = cursor.getString(16);
					photo.contractConfigId = cursor.getString(18);
					photo.MortgageId = cursor.getString(19);
					photo.ReattachNoticeId = cursor.getString(20);
					photo.ReattachType = cursor.getString(21);
					File f = new File(photo.photoPath);
					// RawFileName is the last path segment, for example /sdcard/pics/b.jpg gives
					// b.jpg.
					photo.RawFileName = f.getName();
					photos.add(photo);
				}
			}
		} catch (SQLiteException e) {
			// On a database error the photos collected so far are returned; the finally block
			// still closes the cursor.
			return photos;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}
	
	/**
	 * Uses the same positional mapping as queryMaterial, but filters by upload flag and user and
	 * checks each file. A row whose file is missing is deleted through delete(long) and left out
	 * of the list, so a single call both lists and prunes.
	 */
	public List<UploadPhoto> query(String isupload, String CurrentuserId) {
		List<UploadPhoto> photos = new ArrayList<UploadPhoto>();
		String selection = "isupload=? and CurrentuserId=?";
		String[] selectionArgs = {String.valueOf(isupload), String.valueOf(CurrentuserId)};
		Cursor cursor = null;
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UploadPhoto photo = new UploadPhoto();
					photo.id = cursor.getInt(0);
					photo.photoPath = cursor.getString(4);
					File f = new File(photo.photoPath);
					// Existence is tested before any other column is read, so a stale row costs
					// only the id and path reads.
					if (!f.exists()) {
						delete(photo.id);
						continue;
					}
					photo.RawFileName = f.getName();
					photo.creditapplyid = cursor.getString(1);
					photo.attachmenttype = cursor.getString(2);
					photo.attachmentclass = cursor.getString(3);
					photo.PhotoTime = cursor.getString(11);
					photo.PhotoLongitude = cursor.getString(7);
					photo.PhotoLatitude = cursor.getString(8);
					photo.PhotoRadius = cursor.getString(9);
					photo.PhotoAddress = cursor.getString(10);
					photo.PhotoBytes = Long.parseLong(cursor.getString(5));
					photo.PhotoMd5Hash = cursor.getString(12);
					photo.isArchives = cursor.getString(16);
					photo.contractConfigId = cursor.getString(18);
					photo.MortgageId = cursor.getString(19);
					photo.ReattachNoticeId = cursor.getString(20);
					photo.ReattachType = cursor.getString(21);
					photos.add(photo);
				}
			}
		} catch (SQLiteException e) {
			return photos;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}
	
	/**
	 * Same as query, except that rows are selected by application id instead of upload flag; rows
	 * with a missing file are deleted and skipped in the same way.
	 */
	public List<UploadPhoto> queryByUser(String creditId, String CurrentuserId) {
		List<UploadPhoto> photos = new ArrayList<UploadPhoto>();
		String selection = "creditapplicationid=? and CurrentuserId=?";
		String[] selectionArgs = {String.valueOf(creditId), String.valueOf(CurrentuserId)};
		Cursor cursor = null;
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UploadPhoto photo = new UploadPhoto();
					photo.id = cursor.getInt(0);
					photo.photoPath = cursor.getString(4);
					File f = new File(photo.photoPath);
					if (!f.exists()) {
						delete(photo.id);
						continue;
					}
					photo.RawFileName = f.getName();
					photo.creditapplyid = cursor.getString(1);
					photo.attachmenttype = cursor.getString(2);
					photo.attachmentclass = cursor.getString(3);
					photo.PhotoTime = cursor.getString(11);
					photo.PhotoLongitude = cursor.getString(7);
					photo.PhotoLatitude = cursor.getString(8);
					photo.PhotoRadius = cursor.getString(9);
					photo.PhotoAddress = cursor.getString(10);
					photo.PhotoBytes = Long.parseLong(cursor.getString(5));
					photo.PhotoMd5Hash = cursor.getString(12);
					photo.isArchives = cursor.getString(16);
					photo.contractConfigId = cursor.getString(18);
					photo.MortgageId = cursor.getString(19);
					photo.ReattachNoticeId = cursor.getString(20);
					photo.ReattachType = cursor.getString(21);
					photos.add(photo);
				}
			}
		} catch (SQLiteException e) {
			return photos;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}
	
	public List<UploadPhoto> query(String isupload, String CurrentuserId, int start, int limit) {
		List<UploadPhoto> photos = new ArrayList<UploadPhoto>();
		// The LIMIT clause rides inside the selection text, so the built statement ends with
		// "limit start,limit". With start 20 and limit 10 it returns matches 21 through 30, in
		// whatever order SQLite yields without an ORDER BY.
		String selection = String.format(Locale.US, "%s=? and %s=? limit %s,%s",
				"isupload", "CurrentuserId", start, limit);
		String[] selectionArgs = {String.valueOf(isupload), String.valueOf(CurrentuserId)};
		Cursor cursor = null;
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UploadPhoto photo = new UploadPhoto();
					photo.id = cursor.getInt(0);
					photo.photoPath = cursor.getString(4);
					// Unlike the two-argument query, no file check is made here, and RawFileName
					// comes from column 14 rather than from the path. The archive flag, contract
					// config id, notice id and reattach type stay unset.
					photo.RawFileName = cursor.getString(14);
					photo.creditapplyid = cursor.getString(1);
					photo.attachmenttype = cursor.getString(2);
					photo.attachmentclass = cursor.getString(3);
					photo.PhotoTime = cursor.getString(11);
					photo.PhotoLongitude = cursor.getString(7);
					photo.PhotoLatitude = cursor.getString(8);
					photo.PhotoRadius = cursor.getString(9);
					photo.PhotoAddress = cursor.getString(10);
					photo.PhotoBytes = Long.parseLong(cursor.getString(5));
					photo.PhotoMd5Hash = cursor.getString(12);
					photo.MortgageId = cursor.getString(19);
					photos.add(photo);
				}
			}
		} catch (SQLiteException e) {
			return photos;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}
	
    /**
     * Negative ids return 0 without a query; database errors are logged and also reported as 0
     * rows deleted.
     */
    public int delete(long id) {
    	int delCount = 0;
    	if (id < 0) {
    		return 0;
    	}
    	String whereClause = String.format("%s=?", "id");
    	String[] whereArgs = {String.valueOf(id)};
    	try {
    		// query, queryByUser and queryAttachment call this while their own cursor on the same
    		// table is still open, to drop rows whose file is gone.
    		delCount = mDb.delete("credit", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return delCount;
    }

	/**
	 * 删除子分类图片资料
	 */
	public int deleteChildMaterial(String userId,String creditApplicationId,String attachmenttype,String attachmentclass,String isUpload,String isArchives) {
		int delCount = 0;
		// SQLite matches column names without regard to case, so CurrentUserId here names the same
		// column as CurrentuserId elsewhere. A row is removed only when all six values match;
		// exceptions are printed and reported as 0 deleted.
		String whereClause = "CurrentUserId=? and creditapplicationid=? and attachmenttype=? and attachmentclass=? and isupload=? and isArchives=?";
		String[] whereArgs = {userId, creditApplicationId, attachmenttype,attachmentclass,isUpload,isArchives};
		try {
			delCount = mDb.delete("credit", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return delCount;
	}
    
    /**
     * Removes every row carrying the given upload flag for all users, because no user column is in
     * the filter; deleteUpload(1), for example, clears every row flagged 1 whatever its owner. A
     * negative state returns 0 without a query, and errors are silently turned into 0.
     */
    public int deleteUpload(int state) {
    	int delCount = 0;
    	if (state < 0) {
    		return 0;
    	}
    	String whereClause = String.format("%s=?", "isupload");
    	String[] whereArgs = {String.valueOf(state)};
    	try {
    		delCount = mDb.delete("credit", whereClause, whereArgs);
		} catch (Exception e) {

		}
    	return delCount;
    }

	/**
	 * Sets only the upload flag of the rows whose id equals the argument; update(5, "1"), for
	 * example, writes "1" into isupload where id is 5. The count is the number of rows changed,
	 * and it is 0 for a negative id, for no match, or when the update throws.
	 */
	public int update(long id, String isupload) {
		int updateCount = 0;
    	if (id < 0) {
    		return 0;
    	}
    	String whereClause = String.format("%s=?", "id");
    	String[] whereArgs = {String.valueOf(id)};
    	ContentValues values = new ContentValues();
    	values.put("isupload", isupload);
    	try {
    		updateCount = mDb.update("credit", values, whereClause, whereArgs);
		} catch (Exception e) {
		}
    	return updateCount;
	}
	/**
	 * Lists one user's photos for an application, type, class, upload flag and archive flag as
	 * Credit objects, deleting and skipping rows whose file is gone as query does. Only id, path,
	 * name (column 14), time, application id, coordinates, size and address are filled, and size
	 * stays text here.
	 */
	public List<Credit> queryAttachment(String creditapplicationid, String attachmenttype, String attachmentclass
			, String isuploaded, String isArchives,String CurrentUserId){
		List<Credit> creditlist = new ArrayList<Credit>();
		// This rawQuery also sits outside the try, so its own errors propagate to the caller
		// instead of being printed.
		Cursor cursor = mDb.rawQuery("select * from credit where creditapplicationid=? and attachmenttype=? and attachmentclass=? and isupload=? and isArchives=? and CurrentuserId=?",
				new String[]{creditapplicationid, attachmenttype, attachmentclass, isuploaded, isArchives,CurrentUserId});
	    	try {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(0);
						String filePath = cursor.getString(4);
						File f = new File(filePath);
						if (!f.exists()) {
							delete(id);
							continue;
						}
						Credit credit = new Credit();
						credit.id = id;
						credit.filePath = filePath;
						credit.PhotoName = cursor.getString(14);
						credit.PhotoTime = cursor.getString(11);
						credit.creditapplicationid = cursor.getString(1);
						credit.PhotoLatitude = cursor.getString(8);
						credit.PhotoLongitude = cursor.getString(7);
						credit.Photosize = cursor.getString(5);
						credit.PhotoAddress = cursor.getString(10);
						creditlist.add(credit);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor!=null) {
					cursor.close();
				}
			}
		return creditlist;
	}

	/**
	 * Rewrites path, size and hash of the row with photo.id and leaves the flags and location
	 * untouched. photo must be non-null because its id is read first. A negative id or any
	 * exception yields 0.
	 */
	public int update(Credit photo) {
		int updateCount = 0;
    	if (photo.id < 0) {
    		return 0;
    	}
    	String whereClause = String.format("%s=?", "id");
    	String[] whereArgs = {String.valueOf(photo.id)};
    	ContentValues values = new ContentValues();
    	values.put("filepath", photo.filePath);
    	values.put("Photosize", photo.Photosize);
		values.put("PhotoMd5Hash", photo.PhotoMd5Hash);
    	try {
    		updateCount = mDb.update("credit", values, whereClause, whereArgs);
		} catch (Exception e) { }

    	return updateCount;
	}

	/**
	 * count(*) always returns exactly one row, so moveToFirst followed by getInt(0) reads the
	 * count directly; no match gives 0 rather than an empty cursor.
	 */
	public int queryMaterailCount(String CurrentUserId, String creditapplicationid, String attachmenttype, String attachmentclass
			, String isupload, String isArchives) {
		int count =0;
		String SQL="select count(*) from credit where CurrentUserId=? and  creditapplicationid=? and attachmenttype=? and attachmentclass=? and isupload=? and isArchives=?";
		Cursor cursor=null;
		try {
			cursor=mDb.rawQuery(SQL,new String[]{CurrentUserId, creditapplicationid, attachmenttype, attachmentclass, isupload,isArchives});
			if (cursor != null) {
				cursor.moveToFirst();
				count=cursor.getInt(0);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * @param userID userid
	 * @param attachmentID 附件id
	 */
	public List<TABLEphoto> queryMaterail(String userID,String attachmentID,String attachmentType,String attachmentName,String isArchives) {
		// Reads columns by name, so the order of the select list does not matter. The upload flag
		// is not filtered, so sent and unsent photos both come back.
		List<TABLEphoto> datas =new ArrayList<TABLEphoto>();
		String id;
		String filepath;
		Cursor cursor=mDb.rawQuery("select id,filepath,PhotoAddress,PhotoTime," +
						"PhotoLongitude,PhotoLatitude,PhotoRadius,attachmentclass from credit where CurrentUserId=? and creditapplicationid=? and attachmenttype=? and attachmentclass=? and isArchives=?",
				new String[]{userID,attachmentID,attachmentType,attachmentName,isArchives});
		try {
			if (cursor != null) {
				while(cursor.moveToNext()){
					filepath=cursor.getString(cursor.getColumnIndex("filepath"));
					// The int id is turned into text here and parsed back by setId, which yields
					// the same value.
					id=cursor.getInt(cursor.getColumnIndex("id"))+"" ;
					TABLEphoto t= new TABLEphoto();
					t.setId(Integer.parseInt(id));
					t.setFilepath(filepath);
					t.setPhotoAddress(cursor.getString(cursor.getColumnIndex("PhotoAddress")));
					t.setPhotoTime(cursor.getString(cursor.getColumnIndex("PhotoTime")));
					t.setPhotoLongitude(cursor.getString(cursor.getColumnIndex("PhotoLongitude")));
					t.setPhotoLatitude(cursor.getString(cursor.getColumnIndex("PhotoLatitude")));
					t.setPhotoRadius(cursor.getString(cursor.getColumnIndex("PhotoRadius")));
					t.setAttachmentclass(cursor.getString(cursor.getColumnIndex("attachmentclass")));
					datas.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}
	
	
	/**
	 * Like queryMaterailCount, but keyed by contract config id and not limited to one user or
	 * archive flag.
	 */
	public int queryContractCount(String creditapplicationid, String ContractConfigId, String attachmenttype, String attachmentclass
			, String isupload) {
		int count =0;
		String SQL="select count(*) from credit where creditapplicationid=? and ContractConfigId=? and attachmenttype=? and attachmentclass=? and isupload=?";
		Cursor cursor=null;
		try {
			cursor=mDb.rawQuery(SQL,new String[]{ creditapplicationid, ContractConfigId, attachmenttype, attachmentclass, isupload});
			if (cursor != null) {
				cursor.moveToFirst();
				count=cursor.getInt(0);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Returns photos for one contract config id across all users, as Credit objects including name
	 * and size text. rawQuery runs outside the try, so a failing query propagates.
	 */
	public List<Credit> queryContract(String creditapplicationid,String ContractConfigId,String attachmenttype,String attachmentclass,String isupload) {
		List<Credit> datas =new ArrayList<Credit>();
		String id;
		String filepath;
		Cursor cursor=mDb.rawQuery("select id,filepath,PhotoAddress,PhotoTime," +
				"PhotoLongitude,PhotoLatitude,PhotoRadius,attachmentclass,Photosize,PhotoName from credit where creditapplicationid=? and ContractConfigId=? and attachmenttype=? and attachmentclass=? and isupload=?",
				new String[]{creditapplicationid,ContractConfigId,attachmenttype,attachmentclass,isupload});
		try {
			if (cursor != null) {
				while(cursor.moveToNext()){
					filepath=cursor.getString(cursor.getColumnIndex("filepath"));
					id=cursor.getInt(cursor.getColumnIndex("id"))+"" ;
					Credit t= new Credit();
					t.id = Integer.parseInt(id);
					t.filePath = filepath;
					t.PhotoName = cursor.getString(cursor.getColumnIndex("PhotoName"));
					t.PhotoAddress = cursor.getString(cursor.getColumnIndex("PhotoAddress"));
					t.PhotoTime = cursor.getString(cursor.getColumnIndex("PhotoTime"));
					t.PhotoLongitude = cursor.getString(cursor.getColumnIndex("PhotoLongitude"));
					t.PhotoLatitude = cursor.getString(cursor.getColumnIndex("PhotoLatitude"));
					t.PhotoRadius = cursor.getString(cursor.getColumnIndex("PhotoRadius"));
					t.attachmentclass = cursor.getString(cursor.getColumnIndex("attachmentclass"));
					t.Photosize = cursor.getString(cursor.getColumnIndex("Photosize"));
					datas.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}
	/**
	 * 按抵押品ID查询抵押品图片
	 */
	public List<Credit> queryMortgage(String creditapplicationid,String MortgageId,String attachmenttype,String attachmentclass,String isupload,String CurrentuserId) {
		// Same shape as queryContract, but keyed by mortgage id and user. Here rawQuery sits
		// inside the try, so a failing query is printed and yields an empty list.
		List<Credit> datas =new ArrayList<Credit>();
		String id;
		String filepath;
		Cursor cursor=null;
		try {
			cursor=mDb.rawQuery("select id,filepath,PhotoAddress,PhotoTime," +
					"PhotoLongitude,PhotoLatitude,PhotoRadius,attachmentclass,Photosize,PhotoName,MortgageId from credit where creditapplicationid=? and MortgageId=? and attachmenttype=? and attachmentclass=? and isupload=? and CurrentuserId=?",
					new String[]{creditapplicationid,MortgageId,attachmenttype,attachmentclass,isupload,CurrentuserId});
			if (cursor != null) {
				while(cursor.moveToNext()){
					filepath=cursor.getString(cursor.getColumnIndex("filepath"));
					id=cursor.getInt(cursor.getColumnIndex("id"))+"" ;
					Credit t= new Credit();
					t.id = Integer.parseInt(id);
					t.filePath = filepath;
					t.PhotoName = cursor.getString(cursor.getColumnIndex("PhotoName"));
					t.PhotoAddress = cursor.getString(cursor.getColumnIndex("PhotoAddress"));
					t.PhotoTime = cursor.getString(cursor.getColumnIndex("PhotoTime"));
					t.PhotoLongitude = cursor.getString(cursor.getColumnIndex("PhotoLongitude"));
					t.PhotoLatitude = cursor.getString(cursor.getColumnIndex("PhotoLatitude"));
					t.PhotoRadius = cursor.getString(cursor.getColumnIndex("PhotoRadius"));
					t.attachmentclass = cursor.getString(cursor.getColumnIndex("attachmentclass"));
					t.Photosize = cursor.getString(cursor.getColumnIndex("Photosize"));
					t.MortgageId = cursor.getString(cursor.getColumnIndex("MortgageId"));
					datas.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}
	
	/**
	 * Returns the row with this id for this user, or null when nothing matches or an
	 * SQLiteException occurs before a row is built. The loop reassigns photo for each row, so with
	 * several matches the last one wins. No file check is made, and RawFileName is taken from the
	 * path.
	 */
	public UploadPhoto queryPhotoById(int photoId, String CurrentuserId) {
		UploadPhoto photo = null;
		String selection = "id=? and CurrentuserId=?";
		String[] selectionArgs = {String.valueOf(photoId), String.valueOf(CurrentuserId)};
		Cursor cursor = null;
		try {
			cursor = mDb.query("credit", null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					photo = new UploadPhoto();
					photo.id = cursor.getInt(0);
					photo.photoPath = cursor.getString(4);
					File f = new File(photo.photoPath);
					photo.RawFileName = f.getName();
					photo.creditapplyid = cursor.getString(1);
					photo.attachmenttype = cursor.getString(2);
					photo.attachmentclass = cursor.getString(3);
					photo.PhotoTime = cursor.getString(11);
					photo.PhotoLongitude = cursor.getString(7);
					photo.PhotoLatitude = cursor.getString(8);
					photo.PhotoRadius = cursor.getString(9);
					photo.PhotoAddress = cursor.getString(10);
					photo.PhotoBytes = Long.parseLong(cursor.getString(5));
					photo.PhotoMd5Hash = cursor.getString(12);
					photo.isArchives = cursor.getString(16);
					photo.contractConfigId = cursor.getString(18);
					photo.MortgageId = cursor.getString(19);
					photo.ReattachNoticeId = cursor.getString(20);
					photo.ReattachType = cursor.getString(21);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return photo;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	/**
	 * Sums Photosize over the user's rows whose isupload is "0". An aggregate without GROUP BY
	 * produces a single row, so the loop assigns once, reading the aliased column "size" by name.
	 * Any exception leaves the result at 0.
	 */
	public long queryNotUploadByte(String CurrentuserId) {
		long count = 0L;
		String SQL = "select sum(Photosize) as size from credit where CurrentuserId=? and isupload=?";
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(SQL, new String[]{CurrentuserId, "0"});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getLong(cursor.getColumnIndex("size"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	/**
	 * Returns the user's rows for one upload flag, grouped so that photos of the same attachment
	 * class sit next to each other. Rows are first gathered into per-class lists in a HashMap,
	 * where a null class is a valid key, and then concatenated. Group order follows HashMap
	 * iteration, while rows inside a group keep cursor order; classes read as A, B, A give [A1,
	 * A2, B1] or [B1, A1, A2].
	 */
	public ArrayList<UploadPhoto> queryUploadPhoto(String CurrentuserId, String isupload) {
		ArrayList<UploadPhoto> photos = new ArrayList<UploadPhoto>();
		Map<String, List<UploadPhoto>> maps = new HashMap<String, List<UploadPhoto>>();
		String SQL = "select * from credit where CurrentuserId=? and isupload=?";
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(SQL, new String[]{CurrentuserId, isupload});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UploadPhoto p = new UploadPhoto();
					p.id = cursor.getInt(0);
					p.photoPath = cursor.getString(4);
					p.RawFileName = cursor.getString(14);
					p.creditapplyid = cursor.getString(1);
					p.attachmenttype = cursor.getString(2);
					p.attachmentclass = cursor.getString(3);
					p.PhotoTime = cursor.getString(11);
					p.PhotoLongitude = cursor.getString(7);
					p.PhotoLatitude = cursor.getString(8);
					p.PhotoRadius = cursor.getString(9);
					p.PhotoAddress = cursor.getString(10);
					p.PhotoBytes = Long.parseLong(cursor.getString(5));
					p.PhotoMd5Hash = cursor.getString(12);
					p.contractConfigId = cursor.getString(18);
					p.MortgageId = cursor.getString(19);
					p.ReattachNoticeId=cursor.getString(20);
					p.ReattachType=cursor.getString(21);
					p.isArchives = cursor.getString(16);
					if (!maps.containsKey(p.attachmentclass)) {
						List<UploadPhoto> ps = new ArrayList<UploadPhoto>() ;
						ps.add(p);
						maps.put(p.attachmentclass, ps);
					} else {
						maps.get(p.attachmentclass).add(p);
					}

				}
			}
			if (maps.size() > 0) {
				for (Map.Entry<String, List<UploadPhoto>> entry : maps.entrySet()) {
					List<UploadPhoto> ps = entry.getValue();
					photos.addAll(ps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}


	/**
	 * 按补件通知id查询图片
	 */
	public List<Credit> queryPatch(String creditapplicationid,String NoticeId,String attachmenttype,String attachmentclass,String isupload,String CurrentuserId) {
		// Returns the photos of one reattach notice for a user, application, type, class and
		// upload flag. Columns are read by name from select *, and each Credit also carries the
		// notice id and reattach type. rawQuery runs outside the try, so a query error propagates
		// to the caller.
		List<Credit> datas =new ArrayList<Credit>();
		String id;
		String filepath;
		Cursor cursor=mDb.rawQuery("select * from credit where creditapplicationid=? and ReattachNoticeId=? and attachmenttype=? and attachmentclass=? and isupload=? and CurrentuserId=?",
				new String[]{creditapplicationid,NoticeId,attachmenttype,attachmentclass,isupload,CurrentuserId});
		try {
			if (cursor != null) {
				while(cursor.moveToNext()){
					filepath=cursor.getString(cursor.getColumnIndex("filepath"));
					id=cursor.getInt(cursor.getColumnIndex("id"))+"" ;
					Credit t= new Credit();
					t.id = Integer.parseInt(id);
					t.filePath = filepath;
					t.PhotoName = cursor.getString(cursor.getColumnIndex("PhotoName"));
					t.PhotoAddress = cursor.getString(cursor.getColumnIndex("PhotoAddress"));
					t.PhotoTime = cursor.getString(cursor.getColumnIndex("PhotoTime"));
					t.PhotoLongitude = cursor.getString(cursor.getColumnIndex("PhotoLongitude"));
					t.PhotoLatitude = cursor.getString(cursor.getColumnIndex("PhotoLatitude"));
					t.PhotoRadius = cursor.getString(cursor.getColumnIndex("PhotoRadius"));
					t.attachmentclass = cursor.getString(cursor.getColumnIndex("attachmentclass"));
					t.Photosize = cursor.getString(cursor.getColumnIndex("Photosize"));
					t.ReattachNoticeId=cursor.getString(cursor.getColumnIndex("ReattachNoticeId"));
					t.ReattachType=cursor.getString(cursor.getColumnIndex("ReattachType"));
					datas.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}
	

}
