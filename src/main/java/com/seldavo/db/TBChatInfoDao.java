/*
 * Maps TBChatInfo entities to the TBCHAT_INFO SQLite table on top of greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity's fields into a
 * prepared statement, and the readEntity overloads rebuild or refill an entity from a cursor.
 * readKey, getKey and updateKeyAfterInsert handle the Long primary key. Column positions must
 * agree in the Properties ordinals, the CREATE statement, the bind indexes (ordinal + 1) and the
 * cursor offsets.
 */
package com.seldavo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TBCHAT_INFO".
*/
public class TBChatInfoDao extends AbstractDao<TBChatInfo, Long> {

    public static final String TABLENAME = "TBCHAT_INFO";

    /**
     * Properties of entity TBChatInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for cursor offsets; the fourth marks the
         * primary key, which is mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Seq = new Property(1, long.class, "seq", false, "SEQ");
        public final static Property Srcid = new Property(2, long.class, "srcid", false, "SRCID");
        public final static Property Dstid = new Property(3, long.class, "dstid", false, "DSTID");
        public final static Property Headimage = new Property(4, String.class, "headimage", false, "HEADIMAGE");
        public final static Property Msgcontent = new Property(5, String.class, "msgcontent", false, "MSGCONTENT");
        public final static Property Msgtime = new Property(6, Long.class, "msgtime", false, "MSGTIME");
        public final static Property Msgstate = new Property(7, Integer.class, "msgstate", false, "MSGSTATE");
        public final static Property Msgtype = new Property(8, Integer.class, "msgtype", false, "MSGTYPE");
    };


    public TBChatInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TBChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the CREATE statement becomes a no-op when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so SQLite assigns the row id itself when no id is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "'TBCHAT_INFO' (" +
                "'_id' INTEGER PRIMARY KEY ASC ," + // 0: id
                "'SEQ' INTEGER NOT NULL ," + // 1: seq
                "'SRCID' INTEGER NOT NULL ," + // 2: srcid
                "'DSTID' INTEGER NOT NULL ," + // 3: dstid
                "'HEADIMAGE' TEXT," + // 4: headimage
                "'MSGCONTENT' TEXT," + // 5: msgcontent
                "'MSGTIME' INTEGER," + // 6: msgtime
                "'MSGSTATE' INTEGER," + // 7: msgstate
                "'MSGTYPE' INTEGER);"); // 8: msgtype
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TBCHAT_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TBChatInfo entity) {
        // Clears values bound for a previous entity, so fields that are null now stay unbound and
        // are stored as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each column's index is its Properties ordinal plus one.
            // For example, Seq has ordinal 1 and is bound at index 2.
            stmt.bindLong(1, id);
        }
        // No null check is needed here, because these three getters return primitives.
        stmt.bindLong(2, entity.getSeq());
        stmt.bindLong(3, entity.getSrcid());
        stmt.bindLong(4, entity.getDstid());
 
        String headimage = entity.getHeadimage();
        if (headimage != null) {
            stmt.bindString(5, headimage);
        }
 
        String msgcontent = entity.getMsgcontent();
        if (msgcontent != null) {
            stmt.bindString(6, msgcontent);
        }
 
        Long msgtime = entity.getMsgtime();
        if (msgtime != null) {
            stmt.bindLong(7, msgtime);
        }
 
        Integer msgstate = entity.getMsgstate();
        if (msgstate != null) {
            stmt.bindLong(8, msgstate);
        }
 
        Integer msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindLong(9, msgtype);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this table's first column, so the key is read at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TBChatInfo readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getLong and getInt would
        // return 0 for a NULL. The NOT NULL columns 1 to 3 are read directly.
        TBChatInfo entity = new TBChatInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // seq
            cursor.getLong(offset + 2), // srcid
            cursor.getLong(offset + 3), // dstid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headimage
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgcontent
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // msgtime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // msgstate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // msgtype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TBChatInfo entity, int offset) {
        // Overwrites every field of the given entity in place, using the same offsets and null
        // handling as the overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSeq(cursor.getLong(offset + 1));
        entity.setSrcid(cursor.getLong(offset + 2));
        entity.setDstid(cursor.getLong(offset + 3));
        entity.setHeadimage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgcontent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgtime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMsgstate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMsgtype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TBChatInfo entity, long rowId) {
        // Copies the row id that SQLite generated back into the entity, so later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TBChatInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true means entities of this type can be updated after they are inserted.
        return true;
    }

}
