/*
 * Converts TBUserInfo objects to and from rows of a 26-column SQLite table under greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey and readEntity when loading. Column
 * order is fixed by the Properties ordinals. It is repeated in the CREATE TABLE text, in the bind
 * indexes and in both readEntity methods, and all of these must change together when a column is
 * added, removed or reordered. Every column may be NULL, and every field maps NULL to a Java null
 * rather than to 0 or an empty string.
 */
package com.seldavo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps TBUserInfo rows to the TBUSER_INFO table, keyed by the Long uid.
 */
public class TBUserInfoDao extends AbstractDao<TBUserInfo, Long> {
    public static final String TABLENAME = "TBUSER_INFO";

    /**
     * Ordinal n means cursor position offset+n and bind index n+1; for example, Status has ordinal
     * 25, is read at offset+25 and is bound at 26. Sex sits at ordinal 3 here but at 5 in
     * TBLastestLoginedDao, so positions cannot be copied between the two mappings.
     */
    public static class Properties {
        public static final Property Uid = new Property(0, Long.class, "uid", true, "UID");
        public static final Property Accountid = new Property(1, String.class, "accountid", false, "ACCOUNTID");
        public static final Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public static final Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        public static final Property Headaddr = new Property(4, String.class, "headaddr", false, "HEADADDR");
        public static final Property Infoversion = new Property(5, Integer.class, "infoversion", false, "INFOVERSION");
        public static final Property Oneselfwords = new Property(6, String.class, "oneselfwords", false, "ONESELFWORDS");
        public static final Property School = new Property(7, String.class, "school", false, "SCHOOL");
        public static final Property Hometown = new Property(8, String.class, "hometown", false, "HOMETOWN");
        public static final Property Birthday = new Property(9, String.class, "birthday", false, "BIRTHDAY");
        public static final Property Age = new Property(10, Integer.class, "age", false, "AGE");
        public static final Property Liveplace = new Property(11, String.class, "liveplace", false, "LIVEPLACE");
        public static final Property Height = new Property(12, String.class, "height", false, "HEIGHT");
        public static final Property Weight = new Property(13, String.class, "weight", false, "WEIGHT");
        public static final Property Job = new Property(14, String.class, "job", false, "JOB");
        public static final Property CarePeopleCount = new Property(15, Integer.class, "carePeopleCount", false, "CARE_PEOPLE_COUNT");
        public static final Property FansCount = new Property(16, Integer.class, "fansCount", false, "FANS_COUNT");
        public static final Property FriendsCount = new Property(17, Integer.class, "friendsCount", false, "FRIENDS_COUNT");
        public static final Property LookmeCount = new Property(18, Integer.class, "lookmeCount", false, "LOOKME_COUNT");
        public static final Property MyTopicCount = new Property(19, Integer.class, "myTopicCount", false, "MY_TOPIC_COUNT");
        public static final Property JoinedTopicCount = new Property(20, Integer.class, "joinedTopicCount", false, "JOINED_TOPIC_COUNT");
        public static final Property Photowall = new Property(21, String.class, "photowall", false, "PHOTOWALL");
        /**
         * CreateTime and Accounttype are Long while the other numeric fields are Integer. The Long
         * ones are bound with longValue and read with getLong, and the Integer ones are read with
         * getInt.
         */
        public static final Property CreateTime = new Property(22, Long.class, "createTime", false, "CREATE_TIME");
        public static final Property Followbuscount = new Property(23, Integer.class, "followbuscount", false, "FOLLOWBUSCOUNT");
        public static final Property Accounttype = new Property(24, Long.class, "accounttype", false, "ACCOUNTTYPE");
        public static final Property Status = new Property(25, Integer.class, "status", false, "STATUS");
    }

    /**
     * The config carries the table and column metadata the base class works from; the second form
     * also ties this DAO to a DaoSession.
     */
    public TBUserInfoDao(DaoConfig config) {
        super(config);
    }

    public TBUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * IF NOT EXISTS is added only when ifNotExists is true; without it, creating a table that
     * already exists fails. 'UID' INTEGER PRIMARY KEY makes uid the SQLite row id.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'TBUSER_INFO' ('UID' INTEGER PRIMARY KEY ,'ACCOUNTID' TEXT,'NICKNAME' TEXT,'SEX' INTEGER,'HEADADDR' TEXT,'INFOVERSION' INTEGER,'ONESELFWORDS' TEXT,'SCHOOL' TEXT,'HOMETOWN' TEXT,'BIRTHDAY' TEXT,'AGE' INTEGER,'LIVEPLACE' TEXT,'HEIGHT' TEXT,'WEIGHT' TEXT,'JOB' TEXT,'CARE_PEOPLE_COUNT' INTEGER,'FANS_COUNT' INTEGER,'FRIENDS_COUNT' INTEGER,'LOOKME_COUNT' INTEGER,'MY_TOPIC_COUNT' INTEGER,'JOINED_TOPIC_COUNT' INTEGER,'PHOTOWALL' TEXT,'CREATE_TIME' INTEGER,'FOLLOWBUSCOUNT' INTEGER,'ACCOUNTTYPE' INTEGER,'STATUS' INTEGER);");
    }

    /**
     * With ifExists false, dropping an absent table throws an SQL error; with true it does
     * nothing.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TBUSER_INFO'"));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected void bindValues(SQLiteStatement stmt, TBUserInfo entity) {
        // Bindings stay on a statement between executions, so clearing first is what turns each
        // null field skipped below into NULL rather than a value left from the previous entity.
        stmt.clearBindings();
        Long uid = entity.getUid();
        // An unbound uid lets SQLite assign the row id on insert; updateKeyAfterInsert then writes
        // it back to the entity.
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }
        String accountid = entity.getAccountid();
        if (accountid != null) {
            stmt.bindString(2, accountid);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        Integer sex = entity.getSex();
        if (sex != null) {
            // Integer fields go through bindLong after intValue; an int such as sex widens to long
            // with no loss.
            stmt.bindLong(4, sex.intValue());
        }
        String headaddr = entity.getHeadaddr();
        if (headaddr != null) {
            stmt.bindString(5, headaddr);
        }
        Integer infoversion = entity.getInfoversion();
        if (infoversion != null) {
            stmt.bindLong(6, infoversion.intValue());
        }
        String oneselfwords = entity.getOneselfwords();
        if (oneselfwords != null) {
            stmt.bindString(7, oneselfwords);
        }
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(8, school);
        }
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(9, hometown);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(11, age.intValue());
        }
        String liveplace = entity.getLiveplace();
        if (liveplace != null) {
            stmt.bindString(12, liveplace);
        }
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(13, height);
        }
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(14, weight);
        }
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(15, job);
        }
        Integer carePeopleCount = entity.getCarePeopleCount();
        if (carePeopleCount != null) {
            stmt.bindLong(16, carePeopleCount.intValue());
        }
        Integer fansCount = entity.getFansCount();
        if (fansCount != null) {
            stmt.bindLong(17, fansCount.intValue());
        }
        Integer friendsCount = entity.getFriendsCount();
        if (friendsCount != null) {
            stmt.bindLong(18, friendsCount.intValue());
        }
        Integer lookmeCount = entity.getLookmeCount();
        if (lookmeCount != null) {
            stmt.bindLong(19, lookmeCount.intValue());
        }
        Integer myTopicCount = entity.getMyTopicCount();
        if (myTopicCount != null) {
            stmt.bindLong(20, myTopicCount.intValue());
        }
        Integer joinedTopicCount = entity.getJoinedTopicCount();
        if (joinedTopicCount != null) {
            stmt.bindLong(21, joinedTopicCount.intValue());
        }
        String photowall = entity.getPhotowall();
        if (photowall != null) {
            stmt.bindString(22, photowall);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime is bound as a full long, so a value above 2147483647 is stored whole.
            stmt.bindLong(23, createTime.longValue());
        }
        Integer followbuscount = entity.getFollowbuscount();
        if (followbuscount != null) {
            stmt.bindLong(24, followbuscount.intValue());
        }
        Long accounttype = entity.getAccounttype();
        if (accounttype != null) {
            // accounttype also keeps all 64 bits, unlike the Integer fields around it.
            stmt.bindLong(25, accounttype.longValue());
        }
        Integer status = entity.getStatus();
        if (status != null) {
            // Index 26 is the last placeholder, one per column; the count here must equal the
            // column count in createTable.
            stmt.bindLong(26, status.intValue());
        }
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset+0, without building the entity; a NULL UID gives
        // null.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override // de.greenrobot.dao.AbstractDao
    public TBUserInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow TBUserInfo's constructor order, which here matches column order:
        // uid, accountid, nickname, sex and on to status. Every column is checked with isNull, so
        // a NULL stays null instead of becoming the value getInt or getLong would give.
        TBUserInfo entity = new TBUserInfo(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : Integer.valueOf(cursor.getInt(offset + 3)), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), cursor.isNull(offset + 10) ? null : Integer.valueOf(cursor.getInt(offset + 10)), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), cursor.isNull(offset + 15) ? null : Integer.valueOf(cursor.getInt(offset + 15)), cursor.isNull(offset + 16) ? null : Integer.valueOf(cursor.getInt(offset + 16)), cursor.isNull(offset + 17) ? null : Integer.valueOf(cursor.getInt(offset + 17)), cursor.isNull(offset + 18) ? null : Integer.valueOf(cursor.getInt(offset + 18)), cursor.isNull(offset + 19) ? null : Integer.valueOf(cursor.getInt(offset + 19)), cursor.isNull(offset + 20) ? null : Integer.valueOf(cursor.getInt(offset + 20)), cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), cursor.isNull(offset + 22) ? null : Long.valueOf(cursor.getLong(offset + 22)), cursor.isNull(offset + 23) ? null : Integer.valueOf(cursor.getInt(offset + 23)), cursor.isNull(offset + 24) ? null : Long.valueOf(cursor.getLong(offset + 24)), cursor.isNull(offset + 25) ? null : Integer.valueOf(cursor.getInt(offset + 25)));
        return entity;
    }

    @Override // de.greenrobot.dao.AbstractDao
    public void readEntity(Cursor cursor, TBUserInfo entity, int offset) {
        // Uses the same mapping as the constructor-based readEntity but writes into an existing
        // object through setters, so the positions in both methods must match exactly.
        entity.setUid(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setAccountid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : Integer.valueOf(cursor.getInt(offset + 3)));
        entity.setHeadaddr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfoversion(cursor.isNull(offset + 5) ? null : Integer.valueOf(cursor.getInt(offset + 5)));
        entity.setOneselfwords(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSchool(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHometown(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBirthday(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAge(cursor.isNull(offset + 10) ? null : Integer.valueOf(cursor.getInt(offset + 10)));
        entity.setLiveplace(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHeight(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWeight(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setJob(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCarePeopleCount(cursor.isNull(offset + 15) ? null : Integer.valueOf(cursor.getInt(offset + 15)));
        entity.setFansCount(cursor.isNull(offset + 16) ? null : Integer.valueOf(cursor.getInt(offset + 16)));
        entity.setFriendsCount(cursor.isNull(offset + 17) ? null : Integer.valueOf(cursor.getInt(offset + 17)));
        entity.setLookmeCount(cursor.isNull(offset + 18) ? null : Integer.valueOf(cursor.getInt(offset + 18)));
        entity.setMyTopicCount(cursor.isNull(offset + 19) ? null : Integer.valueOf(cursor.getInt(offset + 19)));
        entity.setJoinedTopicCount(cursor.isNull(offset + 20) ? null : Integer.valueOf(cursor.getInt(offset + 20)));
        entity.setPhotowall(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Offsets 22 and 24 are read with getLong to match the Long fields; reading them with
        // getInt would narrow values beyond the int range.
        entity.setCreateTime(cursor.isNull(offset + 22) ? null : Long.valueOf(cursor.getLong(offset + 22)));
        entity.setFollowbuscount(cursor.isNull(offset + 23) ? null : Integer.valueOf(cursor.getInt(offset + 23)));
        entity.setAccounttype(cursor.isNull(offset + 24) ? null : Long.valueOf(cursor.getLong(offset + 24)));
        entity.setStatus(cursor.isNull(offset + 25) ? null : Integer.valueOf(cursor.getInt(offset + 25)));
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected Long updateKeyAfterInsert(TBUserInfo entity, long rowId) {
        // Example: a row inserted with id 15 gets uid 15 on the entity, and 15 is returned as the
        // key.
        entity.setUid(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override // de.greenrobot.dao.AbstractDao
    public Long getKey(TBUserInfo entity) {
        // A null entity yields null instead of throwing.
        if (entity != null) {
            return entity.getUid();
        }
        return null;
    }

    @Override // de.greenrobot.dao.AbstractDao
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that this entity's fields may be set after creation,
        // which both updateKeyAfterInsert and the setter-based readEntity do.
        return true;
    }
}
