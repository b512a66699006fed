/*
 * Creates one DAO for each of the four tables, each with its own copy of the master's
 * configuration, so cached entities are kept per session. The DAOs are registered by entity class,
 * which lets the generic session methods find the right DAO. clear empties all four caches at
 * once.
 */
package com.seldavo.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig tBLastestLoginedDaoConfig;
	private final DaoConfig tBUserInfoDaoConfig;
	private final DaoConfig tBChatInfoDaoConfig;
	private final DaoConfig tBChatterInfoDaoConfig;

	private final TBLastestLoginedDao tBLastestLoginedDao;
	private final TBUserInfoDao tBUserInfoDao;
	private final TBChatInfoDao tBChatInfoDao;
	private final TBChatterInfoDao tBChatterInfoDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);

		// The config is cloned so that initIdentityScope sets up a cache for this session only and
		// leaves the master's shared map unchanged. The lookup needs the class to be registered in
		// the DaoMaster constructor.
		tBLastestLoginedDaoConfig = daoConfigMap.get(TBLastestLoginedDao.class).clone();
		tBLastestLoginedDaoConfig.initIdentityScope (type);

		tBUserInfoDaoConfig = daoConfigMap.get(TBUserInfoDao.class).clone();
		tBUserInfoDaoConfig.initIdentityScope (type);

		tBChatInfoDaoConfig = daoConfigMap.get(TBChatInfoDao.class).clone();
		tBChatInfoDaoConfig.initIdentityScope (type);

		tBChatterInfoDaoConfig = daoConfigMap.get(TBChatterInfoDao.class).clone();
		tBChatterInfoDaoConfig.initIdentityScope (type);

		// The DAOs are built only after their configs have an identity scope, because each DAO
		// works through its config's scope.
		tBLastestLoginedDao = new TBLastestLoginedDao(tBLastestLoginedDaoConfig, this);
		tBUserInfoDao = new TBUserInfoDao(tBUserInfoDaoConfig, this);
		tBChatInfoDao = new TBChatInfoDao(tBChatInfoDaoConfig, this);
		tBChatterInfoDao = new TBChatterInfoDao(tBChatterInfoDaoConfig, this);

		// Registration maps each entity class to its DAO. Without it, the generic session calls
		// would not find the DAO for that entity.
		registerDao(TBLastestLogined.class, tBLastestLoginedDao);
		registerDao(TBUserInfo.class, tBUserInfoDao);
		registerDao(TBChatInfo.class, tBChatInfoDao);
		registerDao(TBChatterInfo.class, tBChatterInfoDao);
	}
	
	/**
	 * After clearing, later loads and queries build fresh objects from the database instead of
	 * returning cached ones.
	 */
	public void clear() {
		tBLastestLoginedDaoConfig.getIdentityScope().clear();
		tBUserInfoDaoConfig.getIdentityScope().clear();
		tBChatInfoDaoConfig.getIdentityScope().clear();
		tBChatterInfoDaoConfig.getIdentityScope().clear();
	}

	public TBLastestLoginedDao getTBLastestLoginedDao() {
		return tBLastestLoginedDao;
	}

	public TBUserInfoDao getTBUserInfoDao() {
		return tBUserInfoDao;
	}

	public TBChatInfoDao getTBChatInfoDao() {
		return tBChatInfoDao;
	}

	public TBChatterInfoDao getTBChatterInfoDao() {
		return tBChatterInfoDao;
	}

}
