/*
 * Stores and reads chat messages in the Message table of the SQLite database that MsgDB provides,
 * turning Message objects into ContentValues for inserts and updates and cursor rows back into
 * Message objects. Rows are looked up by user plus client message id, by status, by server message
 * id or by group, and group reads come back newest first in pages. Every read maps columns by
 * position, from index 0 (UserMessageId) to index 9 (Status), so the table's column order must
 * match that mapping. Each method uses the one database handle fetched in the constructor.
 */
package com.fenrevan.finaassistant.common.db.message.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenrevan.finaassistant.common.db.message.MessageTable;
import com.fenrevan.finaassistant.common.db.message.MsgDB;
import com.fenrevan.finaassistant.common.db.message.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageDao implements MessageTable {

    /**
     * Log tag for the constructor failure and the paging queries.
     */
    private static final String TAG = MessageDao.class.getSimpleName();
    /**
     * The handle comes from the shared MsgDB instance; every method below dereferences it without
     * a null check.
     */
    private SQLiteDatabase mDb;

    public MessageDao(Context context) {
        // If getDB returns null the failure is only logged and mDb stays null, so the first later
        // call throws NullPointerException.
        mDb = MsgDB.getInstance(context).getDB();
        if (mDb == null) {
            Log.e(TAG, "init SQLiteDatabase failed ");
        }
    }

    public long add(Message msg) {
        // Returns -1 for a null message; SQLiteDatabase.insert also returns -1 when the insert
        // fails.
        long rowId = -1;
        if (msg != null) {
            ContentValues cv = new ContentValues();
            // UserMessageId is not put, so the insert leaves that column to the table; the other
            // nine fields are copied as they are.
            cv.put("UserId", msg.UserId);
            cv.put("fromId", msg.fromId);
            cv.put("MessageId", msg.MessageId);
            cv.put("GroupId", msg.GroupId);
            cv.put("MsgContent", msg.MsgContent);
            cv.put("CreateTime", msg.CreateTime);
            cv.put("ClientMsgId", msg.ClientMsgId);
            cv.put("Type", msg.Type);
            cv.put("Status", msg.Status);
            rowId = mDb.insert("Message", null, cv);
        }
        return rowId;
    }

    public Message query(String userId, String clientMessageId) {
        String sql = String.format(Locale.US, "%s=? and %s=?",
                "UserId", "ClientMsgId");
        // String.valueOf turns a null argument into the text "null", so a null id matches only
        // rows that hold that text.
        String[] args = {String.valueOf(userId), String.valueOf(clientMessageId)};

        Cursor cursor = null;
        Message msg = null;
        try {
            cursor = mDb.query("Message", null, sql, args, null, null, null);
            if (cursor != null) {
                // If several rows share this user and client id, each pass overwrites msg and the
                // last row wins; with no match the method returns null.
                while (cursor.moveToNext()) {
                    msg = new Message();
                    msg.UserMessageId = cursor.getLong(0);
                    msg.UserId = cursor.getString(1);
                    msg.fromId= cursor.getString(2);
                    msg.MessageId = cursor.getString(3);
                    msg.GroupId = cursor.getString(4);
                    msg.MsgContent = cursor.getString(5);
                    msg.CreateTime = cursor.getString(6);
                    msg.ClientMsgId = cursor.getString(7);
                    msg.Type = cursor.getInt(8);
                    msg.Status = cursor.getInt(9);
                }
            }
        } catch (SQLiteException e) {
            // A failed query is printed and yields null, the same result as no match.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msg;
    }
    
    public List<Message> queryByState(String userId, int sate) {
        String sql = String.format(Locale.US, "%s=? and %s=?",
                "UserId", "Status");
        String[] args = {String.valueOf(userId), String.valueOf(sate)};

        Cursor cursor = null;
        List<Message> data = null;
        Message msg = null;
        try {
            cursor = mDb.query("Message", null, sql, args, null, null, null);
            if (cursor != null) {
                // The list is created only once a cursor exists, so no matching rows gives an
                // empty list, while an exception thrown by the query leaves data null.
                data = new ArrayList<Message>();
                while (cursor.moveToNext()) {
                    msg = new Message();
                    msg.UserMessageId = cursor.getLong(0);
                    msg.UserId = cursor.getString(1);
                    msg.fromId= cursor.getString(2);
                    msg.MessageId = cursor.getString(3);
                    msg.GroupId = cursor.getString(4);
                    msg.MsgContent = cursor.getString(5);
                    msg.CreateTime = cursor.getString(6);
                    msg.ClientMsgId = cursor.getString(7);
                    msg.Type = cursor.getInt(8);
                    msg.Status = cursor.getInt(9);
                    data.add(msg);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
    
    public List<Message> queryLimit(String userId, String groupId, int curPage, int pageSize){
        // The ORDER BY and LIMIT text is appended to the selection, which SQLite places after
        // WHERE, so it sorts and pages the filtered rows. curPage counts from 1: curPage 3 with
        // pageSize 20 gives LIMIT 40,20, which is rows 41 to 60 by descending UserMessageId.
        String sql = String.format(Locale.US, "%s=? AND %s=? ORDER BY %s DESC LIMIT %s,%s",
                "UserId", "GroupId", 
                "UserMessageId", (curPage - 1) * pageSize, pageSize);
        String[] args = {String.valueOf(userId), String.valueOf(groupId)};

        // This query is not wrapped in try/finally, so a SQLiteException propagates to the caller
        // instead of being caught here.
        Cursor cursor = mDb.query("Message", null, sql, args, null, null, null);
        List<Message> data = null;
        Message msg = null;
        Log.i(TAG, sql);
        if(cursor != null){
        	data = new ArrayList<Message>();
            while(cursor.moveToNext()){
                msg = new Message();
                msg.UserMessageId = cursor.getLong(0);
                msg.UserId = cursor.getString(1);
                msg.fromId= cursor.getString(2);
                msg.MessageId = cursor.getString(3);
                msg.GroupId = cursor.getString(4);
                msg.MsgContent = cursor.getString(5);
                msg.CreateTime = cursor.getString(6);
                msg.ClientMsgId = cursor.getString(7);
                msg.Type = cursor.getInt(8);
                msg.Status = cursor.getInt(9);
                data.add(msg);
            }
            cursor.close();
        }
        return data;
    }
    
    public List<Message> queryLimitOffset(String userId, String groupId, int limit, 
            int offset){	
        // Sorted by CreateTime rather than by row id; limit 20 with offset 40 returns the third
        // block of 20 newest messages in the group.
        String sql = String.format(Locale.US, "%s=? AND %s=? ORDER BY %s DESC LIMIT %s OFFSET %s",
                "UserId", "GroupId", 
                "CreateTime", limit, offset);
        String[] args = {String.valueOf(userId), String.valueOf(groupId)};
        List<Message> data = null;
        Cursor cursor = mDb.query("Message", null, sql, args, null, null, null);
        Message msg = null;
        if(cursor != null){
        	data = new ArrayList<Message>();
            while(cursor.moveToNext()){
                msg = new Message();
                msg.UserMessageId = cursor.getLong(0);
                msg.UserId = cursor.getString(1);
                msg.fromId= cursor.getString(2);
                msg.MessageId = cursor.getString(3);
                msg.GroupId = cursor.getString(4);
                msg.MsgContent = cursor.getString(5);
                msg.CreateTime = cursor.getString(6);
                msg.ClientMsgId = cursor.getString(7);
                msg.Type = cursor.getInt(8);
                msg.Status = cursor.getInt(9);
                data.add(msg);
            }
            cursor.close();
        }
        return data;
    }
    
    public List<Message> queryLimitOffset(String userId, String groupId, int limit, 
            int offset, String createTime){    	
        // Only rows whose CreateTime is strictly below the given value are kept, so passing the
        // oldest time already shown loads the next older batch. Offset still applies after that
        // filter.
        String sql = String.format(Locale.US, "%s=? AND %s=? AND %s<? ORDER BY %s DESC LIMIT %s OFFSET %s",
                "UserId", "GroupId", 
                "CreateTime", "CreateTime", limit, offset);
        // The bound values are text, so CreateTime is compared with a text argument.
        String[] args = {String.valueOf(userId), String.valueOf(groupId), String.valueOf(createTime)};
        List<Message> data = null;
        Cursor cursor = mDb.query("Message", null, sql, args, null, null, null);
        Message msg = null;
        Log.i(TAG, sql);
        if(cursor != null){
        	data = new ArrayList<Message>();
            while(cursor.moveToNext()){
                msg = new Message();
                msg.UserMessageId = cursor.getLong(0);
                msg.UserId = cursor.getString(1);
                msg.fromId= cursor.getString(2);
                msg.MessageId = cursor.getString(3);
                msg.GroupId = cursor.getString(4);
                msg.MsgContent = cursor.getString(5);
                msg.CreateTime = cursor.getString(6);
                msg.ClientMsgId = cursor.getString(7);
                msg.Type = cursor.getInt(8);
                msg.Status = cursor.getInt(9);
                data.add(msg);
            }
            cursor.close();
        }
        return data;
    }

    public int updateToTime(String clientMsgId, String createTime){
        // The match is on ClientMsgId alone, so rows of every user that share this client id get
        // the new CreateTime; the return value is the number of rows changed.
        String where = String.format("%s=? ", "ClientMsgId");
        String[] clientMsgIds = { String.valueOf(clientMsgId)};
        ContentValues cv = new ContentValues();
        cv.put("CreateTime", createTime);
        return mDb.update("Message", cv, where, clientMsgIds);
    }

    public int updateToMsgIdAndStatus(String userId, String clientMsgId, String msgId, int status, String createTime){
        // Writes MessageId, Status and CreateTime onto the row found by user and client id,
        // leaving the content and other columns unchanged.
        String where = String.format("%s=? AND %s=?", "UserId", "ClientMsgId");
        String[] clientMsgIds = {String.valueOf(userId), String.valueOf(clientMsgId)};
        ContentValues cv = new ContentValues();
        cv.put("MessageId", msgId);
        cv.put("Status", status);
        cv.put("CreateTime", createTime);
        return mDb.update("Message", cv, where, clientMsgIds);
    }

    /**
     * 根据消息id修改消息实体内容
     * @param msgId 消息id
     * @param newMsg 存储新的消息内容的消息实体
     * @return 更新成功则返回影响的条目数量
     */
    public int update(String msgId, Message newMsg) {
        // Only UserId, GroupId, MsgContent, CreateTime and Status are rewritten; fromId,
        // ClientMsgId and Type keep their stored values. A null newMsg throws
        // NullPointerException.
        String where = String.format("%s=?", "MessageId");
        String[] msgIds = { String.valueOf(msgId)};
        ContentValues cv = new ContentValues();

        cv.put("UserId", newMsg.UserId);
        cv.put("GroupId", newMsg.GroupId);
        cv.put("MsgContent", newMsg.MsgContent);
        cv.put("CreateTime", newMsg.CreateTime);
        cv.put("Status", newMsg.Status);

        return mDb.update("Message", cv, where, msgIds);
    }
    
    public int update(String userId, String clientMsgId, Message msg) {
        // The row is found by the old user and client id but all nine columns are overwritten, key
        // columns included, so a different msg.ClientMsgId or msg.UserId re-keys the row.
        String where = String.format("%s=? AND %s=?", "UserId", "ClientMsgId");
        String[] clientMsgIds = {String.valueOf(userId), String.valueOf(clientMsgId)};
        ContentValues cv = new ContentValues();
        cv.put("UserId", msg.UserId);
        cv.put("fromId", msg.fromId);
        cv.put("MessageId", msg.MessageId);
        cv.put("GroupId", msg.GroupId);
        cv.put("MsgContent", msg.MsgContent);
        cv.put("CreateTime", msg.CreateTime);
        cv.put("ClientMsgId", msg.ClientMsgId);
        cv.put("Type", msg.Type);
        cv.put("Status", msg.Status);

        return mDb.update("Message", cv, where, clientMsgIds);
    }
    
    public int deleteMsgByState(String userId, int state) {
        int ret = 0;
        // A null userId skips the delete and returns 0; any exception is swallowed, so 0 also
        // covers failure.
        if (userId != null) {
            String where = String.format("%s=? AND %s=?", "UserId", "Status");
            String[] state2 = {String.valueOf(userId), String.valueOf(state)};
            try {
            	ret = mDb.delete("Message", where, state2);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 通过客户端消息id删除消息
     * @param clientMsgId:需要删除的客户端消息id
     * @return 删除成功则返回影响的条目数量
     */
    public int deleteByClientMsgId(String userId, String clientMsgId) {
        // A null clientMsgId returns 0 without touching the table, and a failing delete also
        // returns 0 because the exception is ignored.
        int ret = 0;
        if (clientMsgId != null) {
            String where = String.format("%s=? AND %s=?", "UserId", "ClientMsgId");
            String[] clientMsgIds = {String.valueOf(userId), String.valueOf(clientMsgId)};
            try {
            	ret = mDb.delete("Message", where, clientMsgIds);
            } catch (Exception e) {
            }
        }
        return ret;
    }
    /**
     * 通过本地消息行id删除消息
     * @param id:需要删除的本地消息行id
     * @return 删除成功则返回影响的条目数量
     */
    public int deleteById(String userId, long id) {
        int ret = 0;
        // The row id is bound as text and must also belong to the given user for the row to be
        // removed.
        String where = String.format("%s=? AND %s=?", "UserId", "UserMessageId");
        String[] clientMsgIds = {String.valueOf(userId), String.valueOf(id)};
        try {
            ret = mDb.delete("Message", where, clientMsgIds);
        } catch (Exception e) {
        }
        return ret;
    }
    
    public int deleteAll() {
        // A null where clause removes every row for all users.
        return mDb.delete("Message", null, null);
    }
    
    public int deleteByGroupId(String userId, String groupId) {
        int ret = 0;
        // Unlike the other deletes, a failure here is logged with its exception before 0 is
        // returned.
        if (groupId != null) {
            String where = String.format("%s=? and %s=?", "UserId", "GroupId");
            String[] groupId2 = {String.valueOf(userId), String.valueOf(groupId)};
            try {
            	ret = mDb.delete("Message", where, groupId2);
            } catch (Exception e) {
                Log.e(TAG, "deleteByGroupId failed", e);
            }
        }
        return ret;
    }
    
    public String getMaxCreateTime(String userId) {
        // Rows with an empty or NULL MessageId are left out. Because max() always returns one row,
        // no matching rows gives a SQL NULL, which getString returns as null rather than "".
        String sql = "select max(CreateTime) CreateTime from Message where UserId=? and MessageId !=''";  
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
        try {
            if (cursor != null && cursor.moveToNext()) {
            	return cursor.getString(cursor.getColumnIndex("CreateTime"));
            }
            // Reached only when there is no cursor or it has no row.
            return "";
        } finally {
            if (cursor != null) {
                // The finally block closes the cursor even after the early return inside try.
                cursor.close();
            }
        }
    }
}
