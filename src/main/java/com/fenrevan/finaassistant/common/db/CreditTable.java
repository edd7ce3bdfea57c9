/*
 * Defines the credit table's schema as constants. Each column name is paired with an INDEX_
 * constant equal to that column's position in SQL_TABLE_CREATE, counting the id key as 0 and
 * ReattachType as 21. SQL_TABLE_CREATE builds the full current schema. MyDB's upgrade path adds
 * the columns from isArchives onward, one by one, to older databases, so both paths use the same
 * name constants.
 */
package com.fenrevan.finaassistant.common.db;

public interface CreditTable {
    public static final String TABLE_NAME = "credit";

    // cid
    String ID = "id";
    public static final int INDEX_ID = 0;

    // creditid
    public static final String CREDIT_APPLY_ID = "creditapplicationid";
    public static final int INDEX_CREDIT_ID = 1;

    // attachment type
    public static final String ATTACHMENTTYPE = "attachmenttype";
    public static final int INDEX_ATTACHMENTTYPE = 2;

    // attachment class 存在这里
    public static final String ATTACHMENTCLASS = "attachmentclass";
    public static final int INDEX_ATTACHMENTCLASS = 3;

    // photo file path
    public static final String FILEPATH = "filepath";
    public static final int INDEX_FILEPATH = 4;

    // size
    public static final String PHOTOSIZE = "Photosize";
    public static final int INDEX_PHOTOSIZE = 5;

    // isupload
    public static final String ISUPLOAD = "isupload";
    public static final int INDEX_ISUPLOAD = 6;

    // location
    public static final String PHOTOLONGITUDE = "PhotoLongitude";
    public static final int INDEX_PHOTOLONGITUDE = 7;

    public static final String PHOTOLATITUDE = "PhotoLatitude";
    public static final int INDEX_PHOTOLATITUDE = 8;

    public static final String PHOTORADIUS = "PhotoRadius";
    public static final int INDEX_PHOTORADIUS = 9;

    public static final String PHOTOADDRESS = "PhotoAddress";
    public static final int INDEX_PHOTOADDRESS = 10;

    public static final String PHOTOTIME = "PhotoTime";
    public static final int INDEX_PHOTOTIME = 11;

    // file md5
    public static final String PHOTOMD5HASH = "PhotoMd5Hash";
    public static final int INDEX_PHOTOMD5HASH = 12;

    public static final String CURRENTID = "CurrentuserId";
    public static final int INDEX_CURRENTID = 13;

    public static final String PHOTONAME = "PhotoName";
    public static final int INDEX_PHOTONAME = 14;

    public static final String APPLYPRODUCTNAME = "ApplyProductName";
    public static final int INDEX_APPLYPRODUCTNAME = 15;

    /**
     * Added to older databases during the upgrade from version 1, where existing rows are
     * backfilled with the string "false".
     */
    public static final String ISARCHIVES = "isArchives";
    public static final int INDEX_ISARCHIVES = 16;
    public static final String MESSAGE = "message";
    public static final int INDEX_MESSAGE = 17;

    /**
     * Added when upgrading from version 2 or earlier.
     */
    public static final String CONTRACTCONFIGID = "ContractConfigId";
    public static final int INDEX_CONTRACTCONFIGID = 18;

    /**
     * Added when upgrading from version 3 or earlier.
     */
    public static final String MORTGAGEID = "MortgageId";
    public static final int INDEX_MORTGAGEID = 19;

    /**
     * This column and ReattachType are added when upgrading from version 4 or earlier, which makes
     * them the last two columns.
     */
    public static final String REATTACHNOTICEID = "ReattachNoticeId";
    public static final int INDEX_REATTACHNOTICEID = 20;

    public static final String REATTACHTYPE = "ReattachType";
    public static final int INDEX_REATTACHTYPE = 21;

    /**
     * Drops the table with all its rows; IF EXISTS keeps the statement from failing when the table
     * is absent.
     */
    public static final String SQL_TABLE_DROP = String.format(
            "DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * Builds the version-5 schema in index order. Every column except id is TEXT, so flags such as
     * isupload and isArchives hold strings. IF NOT EXISTS makes running it against an existing
     * table a no-op that leaves older columns unchanged.
     */
    public static final String SQL_TABLE_CREATE = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
            .append("(").append(ID).append(" integer primary key autoincrement,").append(CREDIT_APPLY_ID)
            .append(" TEXT,").append(ATTACHMENTTYPE).append(" TEXT,")
            .append(ATTACHMENTCLASS).append(" TEXT,").append(FILEPATH)
            .append(" TEXT,").append(PHOTOSIZE).append(" TEXT,")
            .append(ISUPLOAD).append(" TEXT,").append(PHOTOLONGITUDE)
            .append(" TEXT,").append(PHOTOLATITUDE).append(" TEXT,")
            .append(PHOTORADIUS).append(" TEXT,").append(PHOTOADDRESS)
            .append(" TEXT,").append(PHOTOTIME).append(" TEXT,")
            .append(PHOTOMD5HASH).append(" TEXT,").append(CURRENTID)
            .append(" TEXT,").append(PHOTONAME).append(" TEXT,")
            .append(APPLYPRODUCTNAME).append(" TEXT,").append(ISARCHIVES)
            .append(" TEXT,").append(MESSAGE).append(" TEXT,")
            .append(CONTRACTCONFIGID).append(" TEXT,").append(MORTGAGEID)
            .append(" TEXT,").append(REATTACHNOTICEID).append(" TEXT,")
            .append(REATTACHTYPE).append(" TEXT").append(");")
            .toString();

}
