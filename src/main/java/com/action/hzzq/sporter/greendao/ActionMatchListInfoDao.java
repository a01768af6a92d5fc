/*
 * Maps ActionMatchListInfo objects to rows of a five-column SQLite table keyed by a text id,
 * giving greenDAO's AbstractDao the table-specific steps for insert, load and update. createTable
 * and dropTable manage the schema. bindValues writes an entity's fields into a prepared statement
 * in the same column order that both readEntity methods read them back from a cursor, and the
 * Properties ordinals follow that same order. The key is a string the entity already carries, so
 * an insert never replaces it with SQLite's row id.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACTION_MATCH_LIST_INFO".
*/
public class ActionMatchListInfoDao extends AbstractDao<ActionMatchListInfo, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ACTION_MATCH_LIST_INFO";

    /**
     * Properties of entity ActionMatchListInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by bindValues (as position + 1) and by
         * readEntity (as offset + position), and true marks the primary key, so reordering these
         * means changing the DDL, bindValues and readEntity together.
         */
        public final static Property ActionMatchList_id = new Property(0, String.class, "actionMatchList_id", true, "ACTION_MATCH_LIST_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property From_activity_id = new Property(2, String.class, "from_activity_id", false, "FROM_ACTIVITY_ID");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        public final static Property Add_timestamp = new Property(4, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public ActionMatchListInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ActionMatchListInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When true, creation does nothing if the table already exists;
        // DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTION_MATCH_LIST_INFO' (" +
                "'ACTION_MATCH_LIST_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: actionMatchList_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FROM_ACTIVITY_ID' TEXT," + // 2: from_activity_id
                "'JSON' TEXT," + // 3: json
                "'ADD_TIMESTAMP' TEXT);"); // 4: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTION_MATCH_LIST_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActionMatchListInfo entity) {
        // The statement is reused across entities, so this reset makes a skipped null field bind
        // as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Bound with no null check because the column is NOT NULL; Android's bindString rejects a
        // null argument with IllegalArgumentException.
        stmt.bindString(1, entity.getActionMatchList_id());
 
        // Nullable columns are bound only when present, at 1-based parameter index column + 1,
        // e.g. login_user_guid at position 1 binds to parameter 2.
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String from_activity_id = entity.getFrom_activity_id();
        if (from_activity_id != null) {
            stmt.bindString(3, from_activity_id);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(5, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key sits in its
        // first column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActionMatchListInfo readEntity(Cursor cursor, int offset) {
        // isNull is tested before getString so stored NULLs come back as null, while the NOT NULL
        // id is read directly.
        ActionMatchListInfo entity = new ActionMatchListInfo(
            cursor.getString(offset + 0), // actionMatchList_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from_activity_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // json
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActionMatchListInfo entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same column
        // layout as the constructor path above.
        entity.setActionMatchList_id(cursor.getString(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom_activity_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdd_timestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ActionMatchListInfo entity, long rowId) {
        // The row id is ignored because the key is the caller-supplied string, which the insert
        // leaves unchanged.
        return entity.getActionMatchList_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ActionMatchListInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getActionMatchList_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao issue updates for this table.
        return true;
    }
    
}
