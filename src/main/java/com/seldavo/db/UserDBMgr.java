/*
 * Stores and reads user records, the latest-logged-in list, chat messages and per-conversation
 * chatter rows in one SQLite file through greenDAO. Each public method that touches the database
 * builds its own DevOpenHelper on the path from DBNameUtil.getUserDBPath(), wraps it in a
 * DaoMaster and DaoSession, does one query or write, and closes the database before a normal
 * return, so no connection is kept between calls. Domain objects go to and from table entities
 * through DBTranslate in both directions. Across calls, only the singleton instance and the
 * application context read at construction are kept. Save methods return the insertOrReplace row
 * id, or -1 when the input or its translation is null.
 */
package com.seldavo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class UserDBMgr {
    
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static UserDBMgr sIns = null;
    /**
     * Application context passed to every DevOpenHelper; it lives as long as the process, so
     * holding it ties the manager to no activity.
     */
    private Context mCtx = null;
    
    /**
     * QiBaApplication must already be available when getInstance is first called, because the
     * context is read here.
     */
    private UserDBMgr() {
        mCtx = QiBaApplication.getApplication().getApplicationContext();
    }
    
    public static UserDBMgr getInstance() {
        if (sIns == null) {
            sIns = new UserDBMgr();
        }
        return sIns;
    }
    
    /**
     * Translates the user to a table row and writes it with insertOrReplace, so a row with the
     * same key is overwritten instead of duplicated; returns that row id, or -1 for null input or
     * a null translation.
     */
    public long saveUser(UserInfo userInfo) {
        long ret = -1;
        if (userInfo != null) {
            TBUserInfo tbUserInfo = DBTranslate.getInstance().translateUserInfoToTB(userInfo);
            if (tbUserInfo != null) {
                // In greenDAO, DevOpenHelper drops and recreates all tables when the schema
                // version rises, so stored rows do not survive such an upgrade.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                TBUserInfoDao dao = daoSession.getTBUserInfoDao();
                ret = dao.insertOrReplace(tbUserInfo);
                db.close();
            }
        }
        return ret;
    }
    /**
     * Same open, insertOrReplace and close sequence as saveUser, applied to the latest-logged-in
     * table.
     */
    public long saveLatestLogined(LastestLoginedUserInfo llUserInfo) {
        long ret = -1;
        if (llUserInfo != null) {
            TBLastestLogined tbLLUserInfo = DBTranslate.getInstance().translateLatestLoginedToTB(llUserInfo);
            if (tbLLUserInfo != null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                TBLastestLoginedDao dao = daoSession.getTBLastestLoginedDao();
                ret = dao.insertOrReplace(tbLLUserInfo);
                db.close();
            }
        }
        return ret;
    }
    /**
     * Outgoing messages land in the same TBChatInfo table as incoming ones, which is what lets
     * updateChatMsgState and getHistoryChatMsgList query both directions together.
     */
    public long saveSendChatInfo(SendChatMsgReq sendChatMsg) {
        long ret = -1;
        if (sendChatMsg != null) {
            TBChatInfo tbChatInfo = DBTranslate.getInstance().translateSendChatInfoToTB(sendChatMsg);
            if (tbChatInfo != null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                TBChatInfoDao dao = daoSession.getTBChatInfoDao();
                ret = dao.insertOrReplace(tbChatInfo);
                db.close();
            }
        }
        return ret;
    }
    /**
     * Incoming counterpart of saveSendChatInfo, writing into the shared TBChatInfo table.
     */
    public long saveReceiveChatInfo(ReceiveChatMsgRsp receiveChatMsg) {
        long ret = -1;
        if (receiveChatMsg != null) {
            TBChatInfo tbChatInfo = DBTranslate.getInstance().translateReceiveChatInfoToTB(receiveChatMsg);
            if (tbChatInfo != null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                TBChatInfoDao dao = daoSession.getTBChatInfoDao();
                ret = dao.insertOrReplace(tbChatInfo);
                db.close();
            }
        }
        return ret;
    }
    /**
     * Stores a chatter row with a message count derived from any row already stored for the same
     * uid; isReceive decides whether the count grows or resets.
     */
    public long saveChatterInfo(ChatterInfo chatterInfo, boolean isReceive) {
        long ret = -1;
        if (chatterInfo == null) {
            return ret;
        }
        
        TBChatterInfo tbChatterInfo = DBTranslate.getInstance().translateChatterInfoToTB(chatterInfo);
        if (tbChatterInfo == null) {
            return ret;
        }
        
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatterInfoDao dao = daoSession.getTBChatterInfoDao();
        // Lookup is by Uid alone, without Loginuid, and only the first match feeds the count.
        QueryBuilder<TBChatterInfo> builder = dao.queryBuilder().where(TBChatterInfoDao.Properties.Uid.eq
                (chatterInfo.getUid().getValue()));
        List<TBChatterInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            // Example: the stored row has count 3; a receive writes 4, anything else writes 0.
            tbChatterInfo.setMsgCount(isReceive?(listRet.get(0).getMsgCount()+1):0);
        } else {
            // No stored row: a receive starts the count at 1, otherwise it is 0.
            tbChatterInfo.setMsgCount(isReceive?1:0);
        }
        ret = dao.insertOrReplace(tbChatterInfo);
        db.close();
        return ret;
    }
    /**
     * Deletes every chatter row whose Uid matches, one entity at a time, whatever login user the
     * row belongs to; nothing happens when none match.
     */
    public void deleteChatter(long uid) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatterInfoDao dao = daoSession.getTBChatterInfoDao();
        QueryBuilder<TBChatterInfo> builder = dao.queryBuilder().where(TBChatterInfoDao.Properties.Uid.eq(uid));
        List<TBChatterInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            for (int i=0; i<listRet.size(); i++) {
                dao.delete(listRet.get(i));
            }
            db.close();
        } else {
            db.close();
        }
    }
    /**
     * Two modes chosen by seq. With seq below zero, every message from srcId to dstId whose state
     * equals oldState moves to newState. Otherwise only the newest message matching srcId, dstId
     * and seq is set to newState, whatever its current state. Returns 0 when at least one row
     * matched the query, -1 when none did.
     */
    public long updateChatMsgState(long srcId, long dstId, int oldState, int newState, long seq, int count) {
        long ret = -1;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatInfoDao dao = daoSession.getTBChatInfoDao();
        QueryBuilder<TBChatInfo> builder = null;
        if (seq < 0) {
            // Descending Id order puts the most recently inserted row first, which the seq branch
            // relies on.
            builder = dao.queryBuilder().where(TBChatInfoDao.Properties.Srcid.eq(srcId)
                    , TBChatInfoDao.Properties.Dstid.eq(dstId))
                    .orderDesc(TBChatInfoDao.Properties.Id);
        }
        else {
            builder = dao.queryBuilder().where(TBChatInfoDao.Properties.Srcid.eq(srcId)
                    , TBChatInfoDao.Properties.Dstid.eq(dstId)
                    , TBChatInfoDao.Properties.Seq.eq(seq))
                    .orderDesc(TBChatInfoDao.Properties.Id);
        }
        List<TBChatInfo> listRet = builder.list();
        // No matching rows: the database is closed and -1 is returned.
        if (listRet == null || listRet.size() <= 0) {
            db.close();
            return ret;
        }
        if (seq < 0) {
            // No sequence given: move every message in the old state to the new state
            for (int i=0; i<listRet.size(); i++) {
                if (listRet.get(i).getMsgstate() != oldState) {
                    continue;
                }
                listRet.get(i).setMsgstate(newState);
                dao.insertOrReplace(listRet.get(i));
            }
        } else {
            // Only the first element, the highest Id among rows sharing this seq, is updated;
            // oldState is not checked here.
            listRet.get(0).setMsgstate(newState);
            dao.insertOrReplace(listRet.get(0));
        }
        // Reported as success even if, in the seq < 0 mode, no row was in oldState and nothing
        // changed.
        ret = 0;
        db.close();
        return ret;
    }
    /**
     * Removes the whole conversation between two users in both directions; for loginUid 5 and
     * toUid 9, rows 5→9 and 9→5 are deleted.
     */
    public void deleteChatMsg(long loginUid, long toUid) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatInfoDao dao = daoSession.getTBChatInfoDao();
        // Each direction is an AND of source and destination, and the two are joined with whereOr
        // below.
        WhereCondition condition1 = dao.queryBuilder().and(TBChatInfoDao.Properties.Srcid.eq(loginUid)
                , TBChatInfoDao.Properties.Dstid.eq(toUid));
        WhereCondition condition2 = dao.queryBuilder().and(TBChatInfoDao.Properties.Srcid.eq(toUid)
                , TBChatInfoDao.Properties.Dstid.eq(loginUid));
        QueryBuilder<TBChatInfo> builder = dao.queryBuilder()
                .whereOr(condition1, condition2);
        List<TBChatInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            for (int i=0; i<listRet.size(); i++) {
                dao.delete(listRet.get(i));
            }
            db.close();
        } else {
            db.close();
        }
    }
    /**
     * Returns the first stored user row for uid translated back to UserInfo, or null when there is
     * none.
     */
    public UserInfo getUserInfo(long uid) {
        UserInfo userInfo = null;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBUserInfoDao dao = daoSession.getTBUserInfoDao();
        QueryBuilder<TBUserInfo> builder = dao.queryBuilder().where(TBUserInfoDao.Properties.Uid.eq(uid));
        List<TBUserInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            TBUserInfo uInfo = listRet.get(0);
            userInfo = DBTranslate.getInstance().translateUserInfoFromTB(uInfo);
            db.close();
        } else {
            db.close();
        }
        return userInfo;
    }
    /**
     * Returns every latest-logged-in row in the order SQLite yields, since no ordering is set;
     * null, not an empty list, when the table is empty.
     */
    public ArrayList<LastestLoginedUserInfo> getLatestLoginUserInfo() {
        ArrayList<LastestLoginedUserInfo> llList = null;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBLastestLoginedDao dao = daoSession.getTBLastestLoginedDao();
        QueryBuilder<TBLastestLogined> builder = dao.queryBuilder();
        List<TBLastestLogined> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            llList = new ArrayList<LastestLoginedUserInfo>();
            for (int i=0; i<listRet.size(); i++) {
                LastestLoginedUserInfo llUserInfo = DBTranslate.getInstance().translateLatestLoginFromTB(listRet.get(i));
                llList.add(llUserInfo);
            }
            db.close();
        } else {
            db.close();
        }
        return llList;
    }
    /**
     * Returns the chatter rows of one login user, newest MsgTime first, or null when there are
     * none.
     */
    public List<ChatterInfo> getChatterList(long uid) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatterInfoDao dao = daoSession.getTBChatterInfoDao();
        QueryBuilder<TBChatterInfo> builder = dao.queryBuilder()
                .where(TBChatterInfoDao.Properties.Loginuid.eq(uid))
                .orderDesc(TBChatterInfoDao.Properties.MsgTime);
        List<TBChatterInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            List<ChatterInfo> ciList = new ArrayList<ChatterInfo>();
            for (int i=0; i<listRet.size(); i++) {
                ChatterInfo ci = DBTranslate.getInstance().translateChatterInfoFromTB(listRet.get(i));
                ciList.add(ci);
            }
            db.close();
            return ciList;
        } else {
            db.close();
            return null;
        }
    }
    // pos and count are in/out: on return they hold the id of the oldest loaded message and the number loaded
    public List<ChatMsgEntity> getHistoryChatMsgList(long loginUid, long toUid,
            long[] pos, int[] count, int way) {
        // Pages backwards through a two-way conversation: pos[0] is an Id bound and count[0] the
        // page size on entry, and both are overwritten after a non-empty load.
        List<ChatMsgEntity> list = null;
        // Null arrays return null before any database is opened.
        if (pos == null || count == null) {
            return list;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mCtx, DBNameUtil.getUserDBPath(), null);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        TBChatInfoDao dao = daoSession.getTBChatInfoDao();
        QueryBuilder<TBChatInfo> builder = null;
        WhereCondition condition1 = null;
        WhereCondition condition2 = null;
        switch (way) {
            // Send-only and receive-only ways build no query, so they reach the null-builder check
            // and return null.
            case ChatMsgEntity.ChatMsgWay.CHATMSG_WAY_SEND:
            case ChatMsgEntity.ChatMsgWay.CHATMSG_WAY_RECEIVE:
                break;
            case ChatMsgEntity.ChatMsgWay.CHATMSG_WAY_BOTH:
                condition1 = dao.queryBuilder().and(TBChatInfoDao.Properties.Srcid.eq(loginUid)
                        , TBChatInfoDao.Properties.Dstid.eq(toUid));
                condition2 = dao.queryBuilder().and(TBChatInfoDao.Properties.Srcid.eq(toUid)
                        , TBChatInfoDao.Properties.Dstid.eq(loginUid));
                // pos[0] of 0 or less means the first page, starting from the newest message; a
                // positive pos[0] loads only rows older than that Id.
                if (pos[0] > 0) {
                    // greenDAO joins the whereOr group and the later where with AND, so the Id
                    // bound applies to both directions.
                    builder = dao.queryBuilder().whereOr(condition1, condition2)
                            .orderDesc(TBChatInfoDao.Properties.Id)
                            .where(TBChatInfoDao.Properties.Id.lt(pos[0]))
                            .limit(count[0]);
                } else {
                    builder = dao.queryBuilder().whereOr(condition1, condition2)
                            .orderDesc(TBChatInfoDao.Properties.Id)
                            .limit(count[0]);
                }
                break;
            default:
                db.close();
                return list;
        }
        // Reached with a null builder only for the send and receive ways.
        if (builder == null) {
            db.close();
            return list;
        }
        List<TBChatInfo> listRet = builder.list();
        if (listRet != null && listRet.size() > 0) {
            list = new ArrayList<ChatMsgEntity>();
            for (int i=0; i<listRet.size(); i++) {
                // Rows come newest first, so the returned list is in descending Id order.
                ChatMsgEntity chatMsgEntity = DBTranslate.getInstance().translateChatInfoFromTB(listRet.get(i), loginUid);
                list.add(chatMsgEntity);
                // Example: first call with pos[0]=0 and count[0]=20 loads Ids 120 to 101 and
                // leaves pos[0]=101 and count[0]=20; the next call loads Ids below 101, and if
                // only 7 remain count[0] becomes 7.
                if (i + 1 == listRet.size()) {
                    pos[0] = listRet.get(i).getId().intValue();
                    count[0] = listRet.size();
                }
            }
            db.close();
            return list;
        } else {
            db.close();
        }
        return list;
    }
}
