/*
 * Defines the greenDAO schema at version 10 for four tables: latest-logined users, user info, chat
 * messages and chatters. The static helpers create or drop all four. OpenHelper creates them when
 * a database is first opened, and DevOpenHelper decides what happens on upgrade. An instance
 * registers the four DAO classes and hands out DaoSession objects that share that configuration.
 */
package com.seldavo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper as the database version, so raising it makes existing databases
	 * run onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 10;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		TBLastestLoginedDao.createTable(db, ifNotExists);
		TBUserInfoDao.createTable(db, ifNotExists);
		TBChatInfoDao.createTable(db, ifNotExists);
		TBChatterInfoDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		TBLastestLoginedDao.dropTable(db, ifExists);
		TBUserInfoDao.dropTable(db, ifExists);
		TBChatInfoDao.dropTable(db, ifExists);
		TBChatterInfoDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// onCreate runs only for a database that has no tables yet, so plain CREATE TABLE
			// statements are enough here.
			createAllTables(db, false);
		}
	}

	/** Upgrades from version 9 by adding columns; otherwise drops and recreates all tables. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Upgrading from 9 keeps the existing rows and adds the two new TBUSER_INFO columns
			// with default 0. Any other old version takes the else branch, which deletes all
			// stored data.
			if (oldVersion == 9) {
				try {
					String sql = "ALTER TABLE TBUSER_INFO ADD accounttype Long default (0)";
					db.execSQL(sql);
					sql = "ALTER TABLE TBUSER_INFO ADD status Integer default (0)";
					db.execSQL(sql);
				}
				catch (Exception e) {
					e.printStackTrace();
					// If either ALTER fails, possibly after the first one succeeded, all tables
					// are dropped and recreated, so the schema ends up consistent but empty.
					dropAllTables(db, true);
					onCreate(db);
				}
			}
			else {
				dropAllTables(db, true);
				onCreate(db);
			}
			
			
		}
	}

	/**
	 * Registers the four DAO classes in daoConfigMap, the template that each new DaoSession
	 * copies.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(TBLastestLoginedDao.class);
		registerDaoClass(TBUserInfoDao.class);
		registerDaoClass(TBChatInfoDao.class);
		registerDaoClass(TBChatterInfoDao.class);
	}

	public DaoSession newSession() {
		// The Session identity scope makes repeated loads of the same key within one session
		// return the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
