/*
 * Ties the shown DAO classes together under schema version 63. createAllTables and dropAllTables
 * call each DAO's static DDL method in one fixed list, and the constructor registers the same
 * classes so that AbstractDaoMaster holds a config for each in daoConfigMap, which newSession
 * passes into every DaoSession. OpenHelper hooks table creation into SQLiteOpenHelper.
 * DevOpenHelper handles any version change by dropping every table and recreating it, which
 * discards all stored rows. Adding a table means adding its DAO to all three lists.
 */
package com.action.hzzq.sporter.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 63): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; when it changes, an existing
     * database goes through onUpgrade, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 63;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        LoginUserInfoDao.createTable(db, ifNotExists);
        CacheInfoDao.createTable(db, ifNotExists);
        PersonalFolderInfoDao.createTable(db, ifNotExists);
        SafetyManagementInfoDao.createTable(db, ifNotExists);
        NewsInfoDao.createTable(db, ifNotExists);
        FriendsInfoDao.createTable(db, ifNotExists);
        TeamsInfoDao.createTable(db, ifNotExists);
        SendForumsInfoDao.createTable(db, ifNotExists);
        PostInfoDao.createTable(db, ifNotExists);
        CirclePageInfoDao.createTable(db, ifNotExists);
        ActivityInfoDao.createTable(db, ifNotExists);
        OperationHabitInfoDao.createTable(db, ifNotExists);
        ParticipantsInfoDao.createTable(db, ifNotExists);
        ActionMatchListInfoDao.createTable(db, ifNotExists);
        ActionNoticeInfoDao.createTable(db, ifNotExists);
        BrowsingHistoryInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        LoginUserInfoDao.dropTable(db, ifExists);
        CacheInfoDao.dropTable(db, ifExists);
        PersonalFolderInfoDao.dropTable(db, ifExists);
        SafetyManagementInfoDao.dropTable(db, ifExists);
        NewsInfoDao.dropTable(db, ifExists);
        FriendsInfoDao.dropTable(db, ifExists);
        TeamsInfoDao.dropTable(db, ifExists);
        SendForumsInfoDao.dropTable(db, ifExists);
        PostInfoDao.dropTable(db, ifExists);
        CirclePageInfoDao.dropTable(db, ifExists);
        ActivityInfoDao.dropTable(db, ifExists);
        OperationHabitInfoDao.dropTable(db, ifExists);
        ParticipantsInfoDao.dropTable(db, ifExists);
        ActionMatchListInfoDao.dropTable(db, ifExists);
        ActionNoticeInfoDao.dropTable(db, ifExists);
        BrowsingHistoryInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses and supplies only table creation at SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the database file to
            // choose between onCreate and onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because SQLiteOpenHelper calls onCreate only for a newly created
            // database, where none of these tables exists yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The old and new versions only reach the log; the same drop-and-recreate runs for any
            // pair of versions.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true tolerates tables that the older schema never had, so the drop does not fail
            // partway through.
            dropAllTables(db, true);
            // Rebuilds every table empty at the current schema.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass call below adds that DAO's config to daoConfigMap, and a DAO left
        // out here is not configured for sessions from newSession.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LoginUserInfoDao.class);
        registerDaoClass(CacheInfoDao.class);
        registerDaoClass(PersonalFolderInfoDao.class);
        registerDaoClass(SafetyManagementInfoDao.class);
        registerDaoClass(NewsInfoDao.class);
        registerDaoClass(FriendsInfoDao.class);
        registerDaoClass(TeamsInfoDao.class);
        registerDaoClass(SendForumsInfoDao.class);
        registerDaoClass(PostInfoDao.class);
        registerDaoClass(CirclePageInfoDao.class);
        registerDaoClass(ActivityInfoDao.class);
        registerDaoClass(OperationHabitInfoDao.class);
        registerDaoClass(ParticipantsInfoDao.class);
        registerDaoClass(ActionMatchListInfoDao.class);
        registerDaoClass(ActionNoticeInfoDao.class);
        registerDaoClass(BrowsingHistoryInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope by default.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, e.g. IdentityScopeType.None, while sharing the
        // same database and DAO configs.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
