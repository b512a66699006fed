/*
 * Converts TBLastestLogined objects to and from rows of one SQLite table for greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey and readEntity when loading. Four
 * places describe the same nine columns in the same order: the Properties ordinals, the CREATE
 * TABLE text, the bind indexes in bindValues and the cursor offsets in both readEntity methods. A
 * column that is added or moved must change in all of them together. Every column may hold NULL,
 * and each method carries NULL through as a Java null rather than a default number.
 */
package com.seldavo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps TBLastestLogined rows to the TBLASTEST_LOGINED table, keyed by the Long uid.
 */
public class TBLastestLoginedDao extends AbstractDao<TBLastestLogined, Long> {
    public static final String TABLENAME = "TBLASTEST_LOGINED";

    /**
     * A Property's first argument is its column position: ordinal n is read at cursor offset+n and
     * bound at statement index n+1, so Uid (0) is bound at 1 and Logintime (8) at 9. Only Uid is
     * flagged as the primary key.
     */
    public static class Properties {
        public static final Property Uid = new Property(0, Long.class, "uid", true, "UID");
        public static final Property Accountid = new Property(1, String.class, "accountid", false, "ACCOUNTID");
        public static final Property Accountname = new Property(2, String.class, "accountname", false, "ACCOUNTNAME");
        public static final Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public static final Property Headaddr = new Property(4, String.class, "headaddr", false, "HEADADDR");
        public static final Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        public static final Property Infoversion = new Property(6, Integer.class, "infoversion", false, "INFOVERSION");
        public static final Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public static final Property Logintime = new Property(8, String.class, "logintime", false, "LOGINTIME");
    }

    public TBLastestLoginedDao(DaoConfig config) {
        super(config);
    }

    public TBLastestLoginedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
     * database that already has the table does nothing instead of failing. 'UID' INTEGER PRIMARY
     * KEY makes uid SQLite's row id.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'TBLASTEST_LOGINED' ('UID' INTEGER PRIMARY KEY ,'ACCOUNTID' TEXT,'ACCOUNTNAME' TEXT,'NICKNAME' TEXT,'HEADADDR' TEXT,'SEX' INTEGER,'INFOVERSION' INTEGER,'PASSWORD' TEXT,'LOGINTIME' TEXT);");
    }

    /**
     * ifExists adds IF EXISTS, so dropping an absent table does not throw.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TBLASTEST_LOGINED'"));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected void bindValues(SQLiteStatement stmt, TBLastestLogined entity) {
        // Bindings stay on a statement between uses, so clearing first makes every field skipped
        // below as null go in as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long uid = entity.getUid();
        // A null uid is left unbound, so SQLite picks the next row id on insert and
        // updateKeyAfterInsert copies it back.
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }
        String accountid = entity.getAccountid();
        if (accountid != null) {
            stmt.bindString(2, accountid);
        }
        String accountname = entity.getAccountname();
        if (accountname != null) {
            stmt.bindString(3, accountname);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
        String headaddr = entity.getHeadaddr();
        if (headaddr != null) {
            stmt.bindString(5, headaddr);
        }
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex.intValue());
        }
        Integer infoversion = entity.getInfoversion();
        if (infoversion != null) {
            stmt.bindLong(7, infoversion.intValue());
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        String logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindString(9, logintime);
        }
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor: 0 for a plain query,
        // larger when other columns come first.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override // de.greenrobot.dao.AbstractDao
    public TBLastestLogined readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL comes back as null and
        // not as whatever getInt or getLong returns for it. The argument order must match the
        // TBLastestLogined constructor.
        TBLastestLogined entity = new TBLastestLogined(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)), cursor.isNull(offset + 6) ? null : Integer.valueOf(cursor.getInt(offset + 6)), cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        return entity;
    }

    @Override // de.greenrobot.dao.AbstractDao
    public void readEntity(Cursor cursor, TBLastestLogined entity, int offset) {
        // Refills an existing instance in place with the same column-to-field mapping as the other
        // readEntity, so any change to one must be made in the other.
        entity.setUid(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setAccountid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadaddr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)));
        entity.setInfoversion(cursor.isNull(offset + 6) ? null : Integer.valueOf(cursor.getInt(offset + 6)));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLogintime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected Long updateKeyAfterInsert(TBLastestLogined entity, long rowId) {
        // Example: an insert that got row id 7 sets uid to 7 on the passed entity and returns 7,
        // keeping object and row in step.
        entity.setUid(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long getKey(TBLastestLogined entity) {
        if (entity != null) {
            return entity.getUid();
        }
        return null;
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected boolean isEntityUpdateable() {
        return true;
    }
}
