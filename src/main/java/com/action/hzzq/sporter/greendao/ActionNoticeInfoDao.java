/*
 * Maps ActionNoticeInfo objects to a six-column SQLite table whose key is a numeric notice id,
 * supplying the binding and reading steps that greenDAO's AbstractDao calls. bindValues fills a
 * prepared statement in column order, readEntity rebuilds or refreshes an entity from the same
 * cursor positions, and updateKeyAfterInsert copies the inserted row id back into the entity. The
 * id column is declared INTEGER PRIMARY KEY, which in SQLite is the rowid itself, so the stored id
 * and the row id returned by an insert are the same number.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACTION_NOTICE_INFO".
*/
public class ActionNoticeInfoDao extends AbstractDao<ActionNoticeInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "ACTION_NOTICE_INFO";

    /**
     * Properties of entity ActionNoticeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A primitive long key: ordinal 0 marks the key column, and the later ordinals set the
         * order that bindValues and readEntity follow.
         */
        public final static Property Notice_id = new Property(0, long.class, "notice_id", true, "NOTICE_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property From_activity_id = new Property(2, String.class, "from_activity_id", false, "FROM_ACTIVITY_ID");
        public final static Property Notice_content = new Property(3, String.class, "notice_content", false, "NOTICE_CONTENT");
        public final static Property Notice_time = new Property(4, String.class, "notice_time", false, "NOTICE_TIME");
        public final static Property Add_timestamp = new Property(5, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public ActionNoticeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ActionNoticeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes creation a no-op on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTION_NOTICE_INFO' (" +
                "'NOTICE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: notice_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FROM_ACTIVITY_ID' TEXT," + // 2: from_activity_id
                "'NOTICE_CONTENT' TEXT," + // 3: notice_content
                "'NOTICE_TIME' TEXT," + // 4: notice_time
                "'ADD_TIMESTAMP' TEXT);"); // 5: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTION_NOTICE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActionNoticeInfo entity) {
        // Clears leftovers from the last entity bound to this reused statement so unset optional
        // fields insert as NULL.
        stmt.clearBindings();
 
        // Always bound, even when zero, so every insert names its id explicitly and SQLite does
        // not pick one.
        stmt.bindLong(1, entity.getNotice_id());
 
        // Optional text columns are bound only when non-null, at parameter index column + 1.
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String from_activity_id = entity.getFrom_activity_id();
        if (from_activity_id != null) {
            stmt.bindString(3, from_activity_id);
        }
 
        String notice_content = entity.getNotice_content();
        if (notice_content != null) {
            stmt.bindString(4, notice_content);
        }
 
        String notice_time = entity.getNotice_time();
        if (notice_time != null) {
            stmt.bindString(5, notice_time);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(6, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key as a long from the first of this entity's columns.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActionNoticeInfo readEntity(Cursor cursor, int offset) {
        // Text columns go through isNull so NULL stays null; the key is read with getLong directly
        // since it is NOT NULL.
        ActionNoticeInfo entity = new ActionNoticeInfo(
            cursor.getLong(offset + 0), // notice_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from_activity_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notice_content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // notice_time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActionNoticeInfo entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor path.
        entity.setNotice_id(cursor.getLong(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom_activity_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNotice_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNotice_time(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdd_timestamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActionNoticeInfo entity, long rowId) {
        // Because NOTICE_ID aliases the rowid, rowId equals the bound id; e.g. inserting notice_id
        // 42 yields rowId 42, which is written back and returned as the key.
        entity.setNotice_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActionNoticeInfo entity) {
        // Returns null for a null entity; otherwise the id is boxed into a Long.
        if(entity != null) {
            return entity.getNotice_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao run updates on this table.
        return true;
    }
    
}
