/*
 * Maps SafetyManagementInfo objects to the SAFETY_MANAGEMENT_INFO SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. bindValues
 * copies an entity into a prepared statement for writes, and readKey and the two readEntity
 * methods copy cursor columns back. Column order is shared by four things: the Properties
 * ordinals, the CREATE TABLE list, the 1-based bind indices and the 0-based cursor offsets. A
 * change to a column has to be made in all four.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SAFETY_MANAGEMENT_INFO".
*/
public class SafetyManagementInfoDao extends AbstractDao<SafetyManagementInfo, Long> {

    public static final String TABLENAME = "SAFETY_MANAGEMENT_INFO";

    /**
     * Properties of entity SafetyManagementInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only property with the key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Is_bind = new Property(3, String.class, "is_bind", false, "IS_BIND");
    };


    public SafetyManagementInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SafetyManagementInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running against an existing table does nothing; with false,
        // execSQL fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so an insert with a
        // null id gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "'SAFETY_MANAGEMENT_INFO' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_GUID' TEXT," + // 1: user_guid
                "'TYPE' TEXT," + // 2: type
                "'IS_BIND' TEXT);"); // 3: is_bind
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SAFETY_MANAGEMENT_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SafetyManagementInfo entity) {
        // Resets every parameter to NULL first, so a field skipped below because it is null is
        // written as NULL rather than a value left from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one: id is ordinal 0 at parameter 1, and is_bind
            // is ordinal 3 at parameter 4.
            stmt.bindLong(1, id);
        }
 
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(2, user_guid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String is_bind = entity.getIs_bind();
        if (is_bind != null) {
            stmt.bindString(4, is_bind);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so with offset 0 the key
        // is read from column 0 and with offset 4 from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SafetyManagementInfo readEntity(Cursor cursor, int offset) {
        SafetyManagementInfo entity = new SafetyManagementInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // is_bind
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SafetyManagementInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIs_bind(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SafetyManagementInfo entity, long rowId) {
        // After an entity with a null id is inserted and SQLite returns rowId 7, the entity's id
        // becomes 7 and 7 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SafetyManagementInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
