/*
 * Reads and writes rows of the MsgMetadata table, where each row holds a group's details,
 * last-read and last-message markers and an unread count for one UserId and GroupId. The
 * constructor takes the shared SQLiteDatabase from MsgDB once, and every method then uses that
 * handle directly. Inserts and updates build ContentValues by column name. Every query selects all
 * columns and maps them back into MsgMetadata by position, so the table's column order must match
 * the indices 0 to 16 read here. The paged queries append ORDER BY and LIMIT to the selection text
 * and pass user and time values as bound arguments; updates and deletes match rows on UserId
 * together with GroupId or GroupType.
 */
package com.fenrevan.finaassistant.common.db.message.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenrevan.finaassistant.common.db.message.MsgDB;
import com.fenrevan.finaassistant.common.db.message.MsgMetadataTable;
import com.fenrevan.finaassistant.common.db.message.model.MsgMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MsgMetadataDao implements MsgMetadataTable {

    private static final String TAG = MsgMetadataDao.class.getSimpleName();
    /**
     * Database handle shared by every method below; it is set once in the constructor and never
     * reassigned.
     */
    private SQLiteDatabase mDb;

    public MsgMetadataDao(Context context) {
        // The handle comes from MsgDB.getInstance(context).getDB(); this class never opens or
        // closes the database itself.
        MsgDB msgDB = MsgDB.getInstance(context);
        mDb = msgDB.getDB();
        // A null handle is only logged, and the object is still created.
        if(mDb == null){
            Log.e(TAG, "init SQLiteDatabase failed ");
        }
    }

    /**
     * Inserts one row and returns the row ID from SQLiteDatabase.insert, which is -1 on failure. A
     * null metadata skips the insert and also returns -1, so both cases give the same value.
     */
    public long add(MsgMetadata metadata) {
        long id = -1;
        if(metadata != null){
            ContentValues values = new ContentValues();
            // MsgMetadataId is not put, so its value comes from the table definition rather than
            // from the model; the other 16 fields are copied by column name.
            values.put("UserId", metadata.UserId);
            values.put("GroupId", metadata.GroupId);
            values.put("GroupName", metadata.GroupName);
            values.put("Avatar", metadata.Avatar);
            values.put("AvatarCache", metadata.AvatarCache);
            values.put("GroupType", metadata.GroupType);
            values.put("CompanyName", metadata.CompanyName);
            values.put("ApproveStatus", metadata.ApproveStatus);
            values.put("LastedReadMsgId", metadata.LastedReadMsgId);
            values.put("LastedReadTime", metadata.LastedReadTime);
            values.put("LastedMsgId", metadata.LastedMsgId);
            values.put("LastedMsgSenderName", metadata.LastedMsgSenderName);
            values.put("LastedMsgTime", metadata.LastedMsgTime);
            values.put("LastedMsgContent", metadata.LastedMsgContent);
            values.put("UnReadMsgCount", metadata.UnReadMsgCount);
            values.put("CreateTime", metadata.CreateTime);
            id = mDb.insert("MsgMetadata", null, values);
        }
        return id;
    }

    /**
     * Returns the row for one user and group. It returns null when no row matches or the query
     * throws SQLiteException. If several rows match, each is mapped in turn and the last one is
     * returned.
     */
    public MsgMetadata query(String userId, String groupId) {
        MsgMetadata metadata = null;
        // Locale.US keeps the formatted text independent of the device locale; only column names
        // go into the text, and both values are bound through whereArgs.
        String whereClause = String.format(Locale.US, "%s=? and %s=?", "UserId", "GroupId");
        // String.valueOf turns a null id into the text "null", so a null argument matches rows
        // holding that text rather than SQL NULL.
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
        Cursor cursor = null;
        try {
            // A null column list selects every column, which is why the mapping below can read by
            // index.
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    metadata = new MsgMetadata();
                    // Indices follow the table's column order: 0 is the row id, 1 and 2 are UserId
                    // and GroupId, and 6, 8 and 15 are read as integers. All other columns are
                    // read as text.
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                }
            }
        } catch (SQLiteException e) {
            // After printing, control falls through and the method returns whatever metadata
            // holds, which is null if no row was mapped.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if(cursor != null){
                cursor.close();
            }
        }
        return metadata;
    }

    /**
     * Returns the GroupId of each of the user's rows with the given GroupType. The list is empty
     * when nothing matches, and null if SQLiteException is thrown before a cursor is obtained.
     */
    public List<String> queryByGroupType(String userId, int groupType) {
        List<String> groupIds = null;
        // groupType is written into the SQL as a quoted literal, so for groupType 3 the selection
        // reads UserId=? and GroupType='3'; only userId is bound.
        String whereClause = String.format(Locale.US, "%s=? and %s='%s'", "UserId", "GroupType", groupType);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                // The list is created only once a cursor exists, so an empty list means no
                // matching rows, while null means no cursor was returned.
                groupIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Only column 2, GroupId, is read from each row.
                    String groupId = cursor.getString(2);
                    groupIds.add(groupId);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return groupIds;
    }

    /**
     * Returns all of one user's rows in whatever order SQLite yields, with no ORDER BY or LIMIT.
     * The list is empty when nothing matches, and null if the query throws before a cursor exists.
     */
    public List<MsgMetadata> queryAll(String userId) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=?", "UserId");
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            // Rows are added as they are mapped, so a SQLiteException partway through returns the
            // rows read up to that point.
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Returns one page of the user's rows, newest LastedMsgTime first. For pageSize 20 and offset
     * 40, the selection becomes UserId=? ORDER BY LastedMsgTime DESC LIMIT 20 OFFSET 40, which
     * returns rows 41 to 60 of that order.
     */
    public List<MsgMetadata> queryAllByTime(String userId, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        // ordering and paging are appended to the selection itself
        String whereClause = String.format(Locale.US, "%s=? ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "LastedMsgTime", pageSize, offset);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Like the overload above, but limited to rows whose LastedMsgTime is strictly below
     * lastedmsgtime. A caller can pass the time of the last row it already holds to get the older
     * rows. Rows with exactly that time are left out, and offset is still applied after the
     * filter.
     */
    public List<MsgMetadata> queryAllByTime(String userId, String lastedmsgtime, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=? AND %s<? ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "LastedMsgTime", "LastedMsgTime", pageSize, offset);
        // The second argument binds to the second ?, the LastedMsgTime comparison, so the order of
        // whereArgs must follow the order of the placeholders.
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(lastedmsgtime)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Returns rows with UnReadMsgCount above 0, newest LastedMsgTime first, one page at a time.
     * The count test is literal SQL, and only userId is bound.
     */
    public List<MsgMetadata> queryAllByUnReadMsg(String userId, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=? AND %s>0 ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "UnReadMsgCount", "LastedMsgTime", pageSize, offset);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Combines the unread filter with the strictly-older LastedMsgTime bound. whereArgs supplies
     * userId, then lastMsgTime, in the same order as the two placeholders.
     */
    public List<MsgMetadata> queryAllByUnReadMsg(String userId, String lastMsgTime, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=? AND %s<? AND %s>0 ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "LastedMsgTime", "UnReadMsgCount", "LastedMsgTime", pageSize, offset);
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(lastMsgTime)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Counterpart of queryAllByUnReadMsg that returns rows whose UnReadMsgCount is exactly 0, with
     * the same ordering and paging. A row whose count is NULL matches neither filter.
     */
    public List<MsgMetadata> queryAllByReadMsg(String userId, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=? AND %s=0 ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "UnReadMsgCount", "LastedMsgTime", pageSize, offset);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Returns rows with a zero unread count that are older than lastMsgTime, with the same
     * ordering and paging as the overload above.
     */
    public List<MsgMetadata> queryAllByReadMsg(String userId, String lastMsgTime, int pageSize, int offset) {
        List<MsgMetadata> datas = null;
        String whereClause = String.format(Locale.US, "%s=? AND %s<? AND %s=0 ORDER BY %s DESC LIMIT %s OFFSET %s", "UserId", "LastedMsgTime", "UnReadMsgCount", "LastedMsgTime", pageSize, offset);
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(lastMsgTime)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Pages by a 1-based page number with the LIMIT offset,count form and no ORDER BY. For
     * currentPage 3 and pageSize 10, the selection ends in LIMIT 20,10 and returns rows 21 to 30
     * in SQLite's unspecified order.
     */
    public List<MsgMetadata> query(String userId, int currentPage, int pageSize) {
        List<MsgMetadata> datas = null;

        // The offset is int arithmetic: currentPage 1 gives offset 0, and each later page adds one
        // pageSize.
        String whereClause = String.format(Locale.US, "%s=? LIMIT %s,%s", "UserId", (currentPage - 1)*pageSize, pageSize);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        try {
            cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
            if(cursor != null) {
                datas = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MsgMetadata metadata = new MsgMetadata();
                    metadata.MsgMetadataId = cursor.getInt(0);
                    metadata.UserId = cursor.getString(1);
                    metadata.GroupId = cursor.getString(2);
                    metadata.GroupName = cursor.getString(3);
                    metadata.Avatar = cursor.getString(4);
                    metadata.AvatarCache = cursor.getString(5);
                    metadata.GroupType = cursor.getInt(6);
                    metadata.CompanyName = cursor.getString(7);
                    metadata.ApproveStatus = cursor.getInt(8);
                    metadata.LastedReadMsgId = cursor.getString(9);
                    metadata.LastedReadTime = cursor.getString(10);
                    metadata.LastedMsgId = cursor.getString(11);
                    metadata.LastedMsgSenderName = cursor.getString(12);
                    metadata.LastedMsgTime = cursor.getString(13);
                    metadata.LastedMsgContent = cursor.getString(14);
                    metadata.UnReadMsgCount = cursor.getInt(15);
                    metadata.CreateTime = cursor.getString(16);
                    datas.add(metadata);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Overwrites every column except MsgMetadataId, UserId and GroupId on rows matching both ids,
     * and returns the number of rows changed, 0 when none match. metadata is read field by field,
     * so it must be non-null; null string fields are written as NULL.
     */
    public int update(String userId, String groupId, MsgMetadata metadata) {
        String whereClause = String.format("%s=? and %s=?", "UserId", "GroupId");
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
        ContentValues values = new ContentValues();

        values.put("GroupName", metadata.GroupName);
        values.put("Avatar", metadata.Avatar);
        values.put("AvatarCache", metadata.AvatarCache);
        values.put("GroupType", metadata.GroupType);
        values.put("CompanyName", metadata.CompanyName);
        values.put("ApproveStatus", metadata.ApproveStatus);
        values.put("LastedReadMsgId", metadata.LastedReadMsgId);
        values.put("LastedReadTime", metadata.LastedReadTime);
        values.put("LastedMsgId", metadata.LastedMsgId);
        values.put("LastedMsgSenderName", metadata.LastedMsgSenderName);
        values.put("LastedMsgTime", metadata.LastedMsgTime);
        values.put("LastedMsgContent", metadata.LastedMsgContent);
        values.put("UnReadMsgCount", metadata.UnReadMsgCount);
        values.put("CreateTime", metadata.CreateTime);
        // SQLiteDatabase.update returns the number of rows it changed.
        int row = mDb.update("MsgMetadata", values, whereClause, whereArgs);
        return row;
    }

    /**
     * Sets only the read marker and the unread count. Passing 0 as unReadCount moves the row into
     * queryAllByReadMsg results and out of queryAllByUnReadMsg and isNewMessage.
     */
    public int updateLastReadMsg(String userId, String groupId, String lastedReadMsgId, String lastedReadTime, int unReadCount) {
        String whereClause = String.format("%s=? and %s=?", "UserId", "GroupId");
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("LastedReadMsgId", lastedReadMsgId);
        values.put("LastedReadTime", lastedReadTime);
        values.put("UnReadMsgCount", unReadCount);
        int row = mDb.update("MsgMetadata", values, whereClause, whereArgs);
        return row;
    }

    /**
     * Updates the four last-message columns. sendTime goes into LastedMsgTime, the column that
     * orders and bounds the paged time queries, so a newer value moves the row toward the first
     * page.
     */
    public int updateLastMsg(String userId, String groupId, String lastedMsgId, String senderName, String sendTime, String lastedMsgContent) {
        String whereClause = String.format("%s=? and %s=?", "UserId", "GroupId");
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("LastedMsgId", lastedMsgId);
        values.put("LastedMsgSenderName", senderName);
        values.put("LastedMsgTime", sendTime);
        values.put("LastedMsgContent", lastedMsgContent);
        int row = mDb.update("MsgMetadata", values, whereClause, whereArgs);
        return row;
    }

    /**
     * Updates only the descriptive group columns. The new groupType decides which rows
     * queryByGroupType and deleteByGroupType match afterwards.
     */
    public int updateInfo(String userId, String groupId, String createTime, String groupName, String companyName, int approveStatus, int groupType) {
        String whereClause = String.format("%s=? and %s=?", "UserId", "GroupId");
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("CreateTime", createTime);
        values.put("GroupName", groupName);
        values.put("CompanyName", companyName);
        values.put("ApproveStatus", approveStatus);
        values.put("GroupType", groupType);
        int row = mDb.update("MsgMetadata", values, whereClause, whereArgs);
        return row;
    }

    /**
     * A null groupId deletes nothing and returns 0 without touching the database. Any exception
     * from the delete is logged, and 0 is returned.
     */
    public int deleteByGroupId(String userId, String groupId) {
        int row = 0;
        if(groupId != null){
            String whereClause = String.format("%s=? and %s=?", "UserId", "GroupId");
            // userId still passes through String.valueOf, so a null userId is matched as the text
            // "null".
            String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupId)};
            try {
                row = mDb.delete("MsgMetadata", whereClause, whereArgs);
            }catch (Exception e){
                Log.e(TAG, "deleteByGroupId failed", e);
            }
        }
        return row;
    }

    /**
     * Unlike queryByGroupType, groupType is bound here as a string argument. Exceptions are
     * logged and give 0.
     */
    public int deleteByGroupType(String userId, int groupType) {
        int row = 0;
        String whereClause = String.format("%s=? and %s=?", "UserId", "GroupType");
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(groupType)};
        try {
            // Removes every group of this user that has that type in one statement, and returns
            // the count SQLiteDatabase.delete reports.
            row = mDb.delete("MsgMetadata", whereClause, whereArgs);
        }catch (Exception e){
            Log.e(TAG, "deleteByGroupType failed", e);
        }
        return row;
    }

    /**
     * Removes rows for every user because no where clause is given. Unlike the two delete methods
     * above, it lets exceptions reach the caller.
     */
    public int deleteAll() {
        return mDb.delete("MsgMetadata", null, null);
    }

    /**
     * Returns true when the user has at least one row with UnReadMsgCount above 0. The cursor is
     * stepped only once, and the count value itself is never read.
     */
    public boolean isNewMessage(String userId) {
        // Formatting 0 into the last %s yields the literal condition UnReadMsgCount>0.
        String whereClause = String.format(Locale.US, "%s=? AND %s>%s", "UserId", "UnReadMsgCount", 0);
        String[] whereArgs = new String[]{String.valueOf(userId)};
        // This query runs outside any try block, so a SQLiteException reaches the caller instead
        // of being printed as in the list queries.
        Cursor cursor = mDb.query("MsgMetadata", null, whereClause, whereArgs, null, null, null);
        boolean hasNew = cursor != null && cursor.moveToNext();
        if(cursor != null){
            cursor.close();
        }
        return hasNew;
    }
}
