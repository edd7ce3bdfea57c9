/*
 * Stores and reads user profiles (name, role, avatar and avatar cache) in the User table of the
 * database MsgDB provides. Rows are keyed by UserId for lookup and update. Reads map columns by
 * position, so the table's column order must be UserId, PersonName, UserRole, Avatar, AvatarCache.
 */
package com.fenrevan.finaassistant.common.db.message.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenrevan.finaassistant.common.db.message.MsgDB;
import com.fenrevan.finaassistant.common.db.message.UserTable;
import com.fenrevan.finaassistant.common.db.message.model.User;

import java.util.Locale;

public class UserDao implements UserTable {

    private static final String TAG = UserDao.class.getSimpleName();
    private SQLiteDatabase mDb;

    public UserDao(Context context) {
        // If no handle is returned the error is only logged, and every later call dereferences
        // mDb.
        mDb = MsgDB.getInstance(context).getDB();
        if (mDb == null) {
            Log.e(TAG, "init SQLiteDatabase failed ");
        }
    }

    public long add(User user) {
        // Returns -1 for a null user or, from SQLiteDatabase.insert, when the insert fails.
        long rowId = -1;
        if (user != null) {
            ContentValues cv = new ContentValues();
            cv.put("UserId", user.UserId);
            cv.put("PersonName", user.PersonName);
            cv.put("UserRole", user.UserRole);
            cv.put("Avatar", user.Avatar);
            cv.put("AvatarCache", user.AvatarCache);
            rowId = mDb.insert("User", null, cv);
        }
        return rowId;
    }

    public User query(String userId) {
        String sql = String.format(Locale.US, "%s=?",
                "UserId");
        String[] args = {String.valueOf(userId)};

        Cursor cursor = null;
        User user = null;
        try {
            cursor = mDb.query("User", null, sql, args, null, null, null);
            if (cursor != null) {
                // With several rows for one UserId the last row read wins; no row gives null, as
                // does a SQLiteException.
                while (cursor.moveToNext()) {
                	user = new User();
                 	user.UserId = cursor.getString(0);
                 	user.PersonName = cursor.getString(1);
                 	user.UserRole = cursor.getInt(2);
                 	user.Avatar = cursor.getString(3);
                 	user.AvatarCache = cursor.getString(4);
                 }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * 根据用户ID修改用户信息
     * @param userId 用户ID
     * @param newUser 存储新的用户信息的用户实体
     * @return 更新成功则返回影响的条目数量
     */
    public int update(String userId, User newUser) {
        // UserId itself is not rewritten, only the four profile columns; the result is the number
        // of rows changed, 0 if the user is absent.
        String where = String.format("%s=?", "UserId");
        String[] msgIds = { String.valueOf(userId)};
        ContentValues cv = new ContentValues();

        cv.put("PersonName", newUser.PersonName);
        cv.put("UserRole", newUser.UserRole);
        cv.put("Avatar", newUser.Avatar);
        cv.put("AvatarCache", newUser.AvatarCache);
        return mDb.update("User", cv, where, msgIds);
    }
    
    public int deleteAll() {
        // A null where clause removes every user row.
        return mDb.delete("User", null, null);
    }
}
