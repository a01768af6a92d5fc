/*
 * Maps BrowsingHistoryInfo objects to a five-column SQLite table that declares no primary key, so
 * every column, the id included, is plain nullable text. bindValues and the two readEntity methods
 * share one column order, and each field is bound or read only when it is non-null. With the key
 * type Void, readKey, getKey and updateKeyAfterInsert all return null, so at this level rows carry
 * no identity that the DAO can map back to an entity.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BROWSING_HISTORY_INFO".
*/
public class BrowsingHistoryInfoDao extends AbstractDao<BrowsingHistoryInfo, Void> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "BROWSING_HISTORY_INFO";

    /**
     * Properties of entity BrowsingHistoryInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The false flag means this id column is not a key; none of these properties is marked as
         * one.
         */
        public final static Property Browsing_history_id = new Property(0, String.class, "browsing_history_id", false, "BROWSING_HISTORY_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property From_command = new Property(2, String.class, "from_command", false, "FROM_COMMAND");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        public final static Property Add_timestamp = new Property(4, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public BrowsingHistoryInfoDao(DaoConfig config) {
        super(config);
    }
    
    public BrowsingHistoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true skips creation when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BROWSING_HISTORY_INFO' (" +
                "'BROWSING_HISTORY_ID' TEXT," + // 0: browsing_history_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FROM_COMMAND' TEXT," + // 2: from_command
                "'JSON' TEXT," + // 3: json
                "'ADD_TIMESTAMP' TEXT);"); // 4: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BROWSING_HISTORY_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BrowsingHistoryInfo entity) {
        // Resets the reused statement so null fields below end up as SQL NULL rather than values
        // from a previous entity.
        stmt.clearBindings();
 
        // Even the id is optional here, since its column has no NOT NULL constraint; indices run
        // from parameter 1 to 5 in column order.
        String browsing_history_id = entity.getBrowsing_history_id();
        if (browsing_history_id != null) {
            stmt.bindString(1, browsing_history_id);
        }
 
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String from_command = entity.getFrom_command();
        if (from_command != null) {
            stmt.bindString(3, from_command);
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
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read and null is returned.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public BrowsingHistoryInfo readEntity(Cursor cursor, int offset) {
        // All five columns are nullable, so each one is read through isNull first.
        BrowsingHistoryInfo entity = new BrowsingHistoryInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // browsing_history_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from_command
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // json
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BrowsingHistoryInfo entity, int offset) {
        // Refreshes an existing instance field by field with the same offsets as the constructor
        // path.
        entity.setBrowsing_history_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom_command(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdd_timestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(BrowsingHistoryInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(BrowsingHistoryInfo entity) {
        // Every entity reports a null key, whatever its field values.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that updates are allowed, although getKey supplies no key for them.
        return true;
    }
    
}
