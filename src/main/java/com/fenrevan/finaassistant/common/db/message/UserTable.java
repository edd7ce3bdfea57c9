/*
 * Defines the User table schema as constants, pairing column names with INDEX_ positions in
 * SQL_TABLE_CREATE, from UserId at 0 to AvatarCache at 4.
 */
package com.fenrevan.finaassistant.common.db.message;

/**
 * 用户Table
 */
public interface UserTable {
    public static final String TABLE_NAME = "User";

    public static final String USERID      = "UserId";
    public static final int    INDEX_USERID = 0;

    // 姓名
    public static final String PERSONNAME          = "PersonName";
    /**
     * INDEX_USERNAME is the position of the PersonName column.
     */
    public static final int    INDEX_USERNAME      = 1;

    // 用户角色
    public static final String USERROLE          = "UserRole";
    public static final int    INDEX_USERROLE      = 2;

    // 头像
    public static final String AVATAR          = "Avatar";
    public static final int    INDEX_AVATAR    = 3;

    // 头像Local
    public static final String AVATARCACHE          = "AvatarCache";
    public static final int    INDEX_AVATARCACHE    = 4;


    /**
     * UserId is a VARCHAR primary key, so each id has at most one row and a plain insert of an
     * existing id fails the constraint; UserRole is the only INTEGER column.
     */
    public static final String SQL_TABLE_CREATE = new StringBuffer()
        .append("CREATE TABLE IF NOT EXISTS ")
        .append(TABLE_NAME)
        .append("(")
        .append(USERID).append(" VARCHAR PRIMARY KEY,")
        .append(PERSONNAME).append(" VARCHAR,")
        .append(USERROLE).append(" INTEGER,")
        .append(AVATAR).append(" VARCHAR,")
        .append(AVATARCACHE).append(" VARCHAR")
        .append(");")
        .toString();
}
