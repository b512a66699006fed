/*
 * Maps TBChatterInfo objects to rows of the SQLite table TBCHATTER_INFO for greenDAO's
 * AbstractDao, keyed by a Long UID. The Properties ordinals 0 to 7 give one column order that is
 * shared by the CREATE TABLE statement, by the 1-based bind indexes in bindValues (ordinal plus
 * one) and by the cursor offsets in both readEntity methods, so all four must change together.
 * bindValues writes an entity into a prepared statement. readKey and readEntity rebuild values
 * from a cursor. updateKeyAfterInsert copies the new row id back into the entity. createTable and
 * dropTable are static, so schema setup needs no DAO instance.
 */
package com.seldavo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TBChatterInfoDao extends AbstractDao<TBChatterInfo, Long> {
    /**
     * The same name is repeated literally inside createTable and dropTable instead of using this
     * constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "TBCHATTER_INFO";

    /**
     * Each Property holds ordinal, Java type, field name, primary-key flag and column name; Uid is
     * the only one flagged as key, and the ordinal fixes the column position.
     */
    public static class Properties {
        public static final Property Uid = new Property(0, Long.class, "uid", true, "UID");
        public static final Property Headimage = new Property(1, String.class, "headimage", false, "HEADIMAGE");
        public static final Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public static final Property MsgTip = new Property(3, String.class, "msgTip", false, "MSG_TIP");
        public static final Property MsgTime = new Property(4, Long.class, "msgTime", false, "MSG_TIME");
        public static final Property MsgCount = new Property(5, Integer.class, "msgCount", false, "MSG_COUNT");
        public static final Property Msgtype = new Property(6, Integer.class, "msgtype", false, "MSGTYPE");
        public static final Property Loginuid = new Property(7, Long.class, "loginuid", false, "LOGINUID");
    }

    public TBChatterInfoDao(DaoConfig config) {
        super(config);
    }

    public TBChatterInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, running this on an existing table does nothing instead of failing;
     * UID declared INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a NULL UID
     * receives an automatically assigned id.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'TBCHATTER_INFO' ('UID' INTEGER PRIMARY KEY ,'HEADIMAGE' TEXT,'NICKNAME' TEXT,'MSG_TIP' TEXT,'MSG_TIME' INTEGER,'MSG_COUNT' INTEGER,'MSGTYPE' INTEGER,'LOGINUID' INTEGER);");
    }

    /**
     * With ifExists true a missing table is not an error; with false the statement fails if the
     * table is absent.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TBCHATTER_INFO'"));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected void bindValues(SQLiteStatement stmt, TBChatterInfo entity) {
        // Null fields below are skipped rather than bound, so clearing first makes their
        // parameters NULL; without it a value left from a previously bound entity would be written
        // at that index.
        stmt.clearBindings();
        Long uid = entity.getUid();
        // A null uid leaves parameter 1 NULL, which lets SQLite pick the rowid on insert.
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }
        String headimage = entity.getHeadimage();
        if (headimage != null) {
            stmt.bindString(2, headimage);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        String msgTip = entity.getMsgTip();
        if (msgTip != null) {
            stmt.bindString(4, msgTip);
        }
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(5, msgTime.longValue());
        }
        Integer msgCount = entity.getMsgCount();
        if (msgCount != null) {
            // Integer values are widened into bindLong because SQLite keeps a single INTEGER
            // storage class for both.
            stmt.bindLong(6, msgCount.intValue());
        }
        Integer msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindLong(7, msgtype.intValue());
        }
        Long loginuid = entity.getLoginuid();
        if (loginuid != null) {
            stmt.bindLong(8, loginuid.longValue());
        }
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the UID is
        // read from column 3.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override // de.greenrobot.dao.AbstractDao
    public TBChatterInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because Cursor.getLong and getInt return 0 for
        // NULL, which would turn a missing value into a real 0; the argument order must follow the
        // Properties ordinals.
        TBChatterInfo entity = new TBChatterInfo(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : Long.valueOf(cursor.getLong(offset + 4)), cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)), cursor.isNull(offset + 6) ? null : Integer.valueOf(cursor.getInt(offset + 6)), cursor.isNull(offset + 7) ? null : Long.valueOf(cursor.getLong(offset + 7)));
        return entity;
    }

    @Override // de.greenrobot.dao.AbstractDao
    public void readEntity(Cursor cursor, TBChatterInfo entity, int offset) {
        // Fills an existing instance in place with the same column-to-field mapping as the
        // constructor call above.
        entity.setUid(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setHeadimage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgTip(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgTime(cursor.isNull(offset + 4) ? null : Long.valueOf(cursor.getLong(offset + 4)));
        entity.setMsgCount(cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)));
        entity.setMsgtype(cursor.isNull(offset + 6) ? null : Integer.valueOf(cursor.getInt(offset + 6)));
        entity.setLoginuid(cursor.isNull(offset + 7) ? null : Long.valueOf(cursor.getLong(offset + 7)));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected Long updateKeyAfterInsert(TBChatterInfo entity, long rowId) {
        // rowId equals UID because UID aliases the rowid; for example, inserting an entity with
        // null uid that gets row 5 leaves getUid() returning 5.
        entity.setUid(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long getKey(TBChatterInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getUid();
        }
        return null;
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on rows of this table.
        return true;
    }
}
