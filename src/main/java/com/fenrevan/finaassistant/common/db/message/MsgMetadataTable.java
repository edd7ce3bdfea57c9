/*
 * Defines the MsgMetadata table schema as constants, pairing each column name with an INDEX_
 * constant equal to its position in SQL_TABLE_CREATE, from MsgMetadataId at 0 to CreateTime at 16.
 */
package com.fenrevan.finaassistant.common.db.message;

/**
 * 消息标题
 */
public interface MsgMetadataTable {

    public static final String TABLE_NAME          = "MsgMetadata";

    /**
     * Autoincrement row key; GroupId and UserId carry no unique constraint, so the schema allows
     * several rows for the same pair.
     */
    public static final String MSGMETADATAID        = "MsgMetadataId";
    public static final int    INDEX_MSGMETADATAID  = 0;

    // 用户id
    public static final String USERID          = "UserId";
    public static final int    INDEX_USERID      = 1;

    // 所属组ID
    public static final String GROUPID       = "GroupId";
    public static final int    INDEX_GROUPID = 2;

    // 群组名称
    public static final String GROUPNAME        = "GroupName";
    public static final int    INDEX_GROUPNAME  = 3;

    // 头像
    public static final String AVATAR          = "Avatar";
    public static final int    INDEX_AVATAR    = 4;

    // 头像Local
    public static final String AVATARCACHE          = "AvatarCache";
    public static final int    INDEX_AVATARCACHE    = 5;

    // 群组类型
    public static final String GROUPTYPE          = "GroupType";
    /**
     * GroupType, ApproveStatus and UnReadMsgCount are the only INTEGER columns besides the key.
     */
    public static final int    INDEX_GROUPTYPE    = 6;

    // 公司名称
    public static final String COMPANYNAME        = "CompanyName";
    public static final int    INDEX_COMPANYNAME  = 7;

    // 审批状态
    public static final String APPROVESTATUS          = "ApproveStatus";
    public static final int    INDEX_APPROVESTATUS    = 8;

    // 最后已读消息ID
    public static final String LASTEDREADMSGID        = "LastedReadMsgId";
    /**
     * Stored as VARCHAR like the other id and time columns, so comparisons on them are textual;
     * for example "9" sorts after "10".
     */
    public static final int    INDEX_LASTEDREADMSGID  = 9;

    // 最后已读时间
    public static final String LASTEDREADTIME          = "LastedReadTime";
    public static final int    INDEX_LASTEDREADTIME    = 10;

    // 最后消息Id
    public static final String LASTEDMSGID        = "LastedMsgId";
    public static final int    INDEX_LASTEDMSGID  = 11;

    // 最后消息发送人
    public static final String LASTEDMSGSENDERNAME        = "LastedMsgSenderName";
    public static final int    INDEX_LASTEDMSGSENDERNAME  = 12;

    // 最后消息发送时间
    public static final String LASTEDMSGTIME          = "LastedMsgTime";
    public static final int    INDEX_LASTEDMSGTIME    = 13;

    // 最后消息记录内容
    public static final String LASTEDMSGCONTENT        = "LastedMsgContent";
    public static final int    INDEX_LASTEDMSGCONTENT  = 14;

    // 未读消息总数
    public static final String UNREADMSGCOUNT          = "UnReadMsgCount";
    /**
     * INTEGER affinity, so values inserted as numeric strings are stored as integers and sort
     * numerically.
     */
    public static final int    INDEX_UNREADMSGCOUNT    = 15;

    // 创建时间
    public static final String CREATETIME        = "CreateTime";
    public static final int    INDEX_CREATETIME  = 16;


    /**
     * Column order here defines the INDEX_ values. Inserting a column in the middle shifts every
     * later index, so new columns belong at the end with matching constants.
     */
    public static final String SQL_TABLE_CREATE = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ")
            .append(TABLE_NAME)
            .append("(")
            .append(MSGMETADATAID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append(USERID).append(" VARCHAR,")
            .append(GROUPID).append(" VARCHAR,")
            .append(GROUPNAME).append(" VARCHAR,")
            .append(AVATAR).append(" VARCHAR,")
            .append(AVATARCACHE).append(" VARCHAR,")
            .append(GROUPTYPE).append(" INTEGER,")
            .append(COMPANYNAME).append(" VARCHAR,")
            .append(APPROVESTATUS).append(" INTEGER,")
            .append(LASTEDREADMSGID).append(" VARCHAR,")
            .append(LASTEDREADTIME).append(" VARCHAR,")
            .append(LASTEDMSGID).append(" VARCHAR,")
            .append(LASTEDMSGSENDERNAME).append(" VARCHAR,")
            .append(LASTEDMSGTIME).append(" VARCHAR,")
            .append(LASTEDMSGCONTENT).append(" VARCHAR,")
            .append(UNREADMSGCOUNT).append(" INTEGER,")
            .append(CREATETIME).append(" VARCHAR")
            .append(");")
            .toString();


}
