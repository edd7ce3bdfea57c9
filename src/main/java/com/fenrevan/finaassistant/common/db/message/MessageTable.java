/*
 * Defines the Message table schema as constants, pairing each column name with an INDEX_ constant
 * equal to its position in SQL_TABLE_CREATE, from UserMessageId at 0 to Status at 9.
 */
package com.fenrevan.finaassistant.common.db.message;

/**
 * 消息记录Table
 */
public interface MessageTable {

    public static final String TABLE_NAME          = "Message";

    public static final String USERMESSAGEID      = "UserMessageId";
    public static final int    INDEX_USERMESSAGEID = 0;

    // 用户id
    public static final String USERID          = "UserId";
    public static final int    INDEX_USERID      = 1;

    // 消息发送人
    public static final String FROMID          = "fromId";
    public static final int    INDEX_FROMID    = 2;

    // 消息Id
    public static final String MESSAGEID       = "MessageId";
    public static final int    INDEX_MESSAGEID = 3;

    // 所属组ID
    public static final String GROUPID          = "GroupId";
    public static final int    INDEX_GROUPID    = 4;

    // 消息内容
    public static final String MSGCONTENT        = "MsgContent";
    public static final int    INDEX_MSGCONTENT = 5;

    // 消息创建时间
    public static final String CREATETIME        = "CreateTime";
    public static final int    INDEX_CREATETIME  = 6;

    // 消息的ClientMsgID
    public static final String CLIENTMSGID          = "ClientMsgId";
    public static final int    INDEX_CLIENTMSGID    = 7;

    // 是否为系统数据
    public static final String TYPE = "Type";
    public static final int INDEX_TYPE = 8;

    // 消息状态
    public static final String STATUS = "Status";
    public static final int INDEX_STATUS = 9;


    /**
     * UserMessageId is an autoincrement key. Type and Status are INTEGER, while the rest,
     * including CreateTime, are VARCHAR, so times sort and compare as text. Nothing here makes
     * MessageId or ClientMsgId unique, so duplicates are accepted.
     */
    public static final String SQL_TABLE_CREATE = new StringBuffer()
    .append("CREATE TABLE IF NOT EXISTS ")
    .append(TABLE_NAME)
    .append("(")
    .append(USERMESSAGEID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
    .append(USERID).append(" VARCHAR,")
    .append(FROMID).append(" VARCHAR,")
    .append(MESSAGEID).append(" VARCHAR,")
    .append(GROUPID).append(" VARCHAR,")
    .append(MSGCONTENT).append(" VARCHAR,")
    .append(CREATETIME).append(" VARCHAR,")
    .append(CLIENTMSGID).append(" VARCHAR,")
    .append(TYPE).append(" INTEGER,")
    .append(STATUS).append(" INTEGER")
    .append(");")
    .toString();
}
