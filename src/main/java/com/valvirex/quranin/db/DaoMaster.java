/*
 * Ties the two greenDAO DAOs to one SQLiteDatabase. The static helpers create or drop both tables,
 * and DevOpenHelper calls them from SQLiteOpenHelper's lifecycle. The constructor registers both
 * DAO classes, so each newSession builds a DaoSession from the same config map.
 */
package com.valvirex.quranin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows both DAOs and creates sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes DevOpenHelper's onUpgrade run, which drops every table with its
     * rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SurahDao.createTable(db, ifNotExists);
        ReciterDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SurahDao.dropTable(db, ifExists);
        ReciterDao.dropTable(db, ifExists);
    }

    /**
     * Creates the tables on a new database; on an upgrade it drops them all and creates them
     * again.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data. Both tables are dropped with IF EXISTS, so a missing one
            // is no error, and onCreate then builds them again empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SurahDao.class);
        registerDaoClass(ReciterDao.class);
    }

    /**
     * Uses the session identity scope, so within one session a key maps to one cached entity
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
