/*
 * Maps CacheInfo objects to a seven-column SQLite table keyed by a text cache id, giving
 * greenDAO's AbstractDao the table-specific steps for bind and read. Four columns are NOT NULL:
 * the id, USER_GUID, ACTION_CODE and JSON. bindValues binds those four without checks and binds
 * KEY_1, KEY_2 and TIME only when present, and readEntity mirrors this by using isNull only on the
 * nullable ones. The key is a string supplied by the entity, so an insert keeps it unchanged.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CACHE_INFO".
*/
public class CacheInfoDao extends AbstractDao<CacheInfo, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHE_INFO";

    /**
     * Properties of entity CacheInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 6 fix the column order that createTable, bindValues and
         * readEntity all follow.
         */
        public final static Property Cache_id = new Property(0, String.class, "cache_id", true, "CACHE_ID");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Key_1 = new Property(2, String.class, "key_1", false, "KEY_1");
        public final static Property Key_2 = new Property(3, String.class, "key_2", false, "KEY_2");
        public final static Property Action_code = new Property(4, String.class, "action_code", false, "ACTION_CODE");
        public final static Property Json = new Property(5, String.class, "json", false, "JSON");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
    };


    public CacheInfoDao(DaoConfig config) {
        super(config);
    }
    
    public CacheInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true makes creation a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CACHE_INFO' (" +
                "'CACHE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: cache_id
                "'USER_GUID' TEXT NOT NULL ," + // 1: user_guid
                "'KEY_1' TEXT," + // 2: key_1
                "'KEY_2' TEXT," + // 3: key_2
                "'ACTION_CODE' TEXT NOT NULL ," + // 4: action_code
                "'JSON' TEXT NOT NULL ," + // 5: json
                "'TIME' TEXT);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CACHE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheInfo entity) {
        // Clears the reused statement so that an absent key_1, key_2 or time is inserted as NULL.
        stmt.clearBindings();
 
        // The NOT NULL columns are bound unchecked, so a null id or user guid fails inside
        // Android's bindString with IllegalArgumentException.
        stmt.bindString(1, entity.getCache_id());
        stmt.bindString(2, entity.getUser_guid());
 
        // Nullable columns are bound only when non-null, at parameter index column + 1, e.g. key_1
        // at position 2 binds to parameter 3.
        String key_1 = entity.getKey_1();
        if (key_1 != null) {
            stmt.bindString(3, key_1);
        }
 
        String key_2 = entity.getKey_2();
        if (key_2 != null) {
            stmt.bindString(4, key_2);
        }
        // Action code and json are required columns, so like the id they are bound unconditionally
        // at parameters 5 and 6.
        stmt.bindString(5, entity.getAction_code());
        stmt.bindString(6, entity.getJson());
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The text key sits in the first of this entity's cursor columns.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheInfo readEntity(Cursor cursor, int offset) {
        // Required columns are read directly, while key_1, key_2 and time pass through isNull so
        // NULL maps to null.
        CacheInfo entity = new CacheInfo(
            cursor.getString(offset + 0), // cache_id
            cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key_1
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key_2
            cursor.getString(offset + 4), // action_code
            cursor.getString(offset + 5), // json
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheInfo entity, int offset) {
        // Refreshes an existing instance with the same column offsets and null handling as the
        // constructor path.
        entity.setCache_id(cursor.getString(offset + 0));
        entity.setUser_guid(cursor.getString(offset + 1));
        entity.setKey_1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey_2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAction_code(cursor.getString(offset + 4));
        entity.setJson(cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CacheInfo entity, long rowId) {
        // The rowId is ignored because the caller-provided cache id is already the key.
        return entity.getCache_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CacheInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getCache_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows AbstractDao to update rows of this table.
        return true;
    }
    
}
