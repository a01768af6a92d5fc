/*
 * Maps SendForumsInfo objects to the SEND_FORUMS_INFO SQLite table through greenDAO's AbstractDao,
 * keyed by the String send_forums_id instead of a generated row id. createTable and dropTable
 * manage the schema. bindValues copies an entity into a prepared statement for writes, and readKey
 * and the two readEntity methods copy cursor columns back. The nine columns keep one order across
 * the Properties ordinals, the CREATE TABLE list, bind parameters 1 to 9 and cursor offsets 0 to
 * 8, so a column change must touch all of them.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SEND_FORUMS_INFO".
*/
public class SendForumsInfoDao extends AbstractDao<SendForumsInfo, String> {

    public static final String TABLENAME = "SEND_FORUMS_INFO";

    /**
     * Properties of entity SendForumsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Send_forums_id is the only property with the primary-key flag; the rest are plain text
         * columns.
         */
        public final static Property Send_forums_id = new Property(0, String.class, "send_forums_id", true, "SEND_FORUMS_ID");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Forum_type = new Property(2, String.class, "forum_type", false, "FORUM_TYPE");
        public final static Property Team_id = new Property(3, String.class, "team_id", false, "TEAM_ID");
        public final static Property Activity_id = new Property(4, String.class, "activity_id", false, "ACTIVITY_ID");
        public final static Property Forum_content = new Property(5, String.class, "forum_content", false, "FORUM_CONTENT");
        public final static Property Imgs = new Property(6, String.class, "imgs", false, "IMGS");
        public final static Property Is_ok = new Property(7, String.class, "is_ok", false, "IS_OK");
        public final static Property Add_timestamp = new Property(8, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public SendForumsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SendForumsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, execSQL fails
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is TEXT PRIMARY KEY NOT NULL, so it is not a rowid alias. SQLite never generates
        // it, and rejects a row without it or with a duplicate key.
        db.execSQL("CREATE TABLE " + constraint + "'SEND_FORUMS_INFO' (" +
                "'SEND_FORUMS_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: send_forums_id
                "'USER_GUID' TEXT," + // 1: user_guid
                "'FORUM_TYPE' TEXT," + // 2: forum_type
                "'TEAM_ID' TEXT," + // 3: team_id
                "'ACTIVITY_ID' TEXT," + // 4: activity_id
                "'FORUM_CONTENT' TEXT," + // 5: forum_content
                "'IMGS' TEXT," + // 6: imgs
                "'IS_OK' TEXT," + // 7: is_ok
                "'ADD_TIMESTAMP' TEXT);"); // 8: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEND_FORUMS_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SendForumsInfo entity) {
        // Clearing first leaves every parameter skipped below as NULL instead of a value from an
        // earlier binding.
        stmt.clearBindings();
 
        // Bound with no null check, so send_forums_id must be set before any insert or update;
        // bindString does not accept null.
        stmt.bindString(1, entity.getSend_forums_id());
 
        // Each optional field goes to parameter ordinal plus one: for example, user_guid is
        // ordinal 1 at parameter 2, and add_timestamp is ordinal 8 at parameter 9.
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(2, user_guid);
        }
 
        String forum_type = entity.getForum_type();
        if (forum_type != null) {
            stmt.bindString(3, forum_type);
        }
 
        String team_id = entity.getTeam_id();
        if (team_id != null) {
            stmt.bindString(4, team_id);
        }
 
        String activity_id = entity.getActivity_id();
        if (activity_id != null) {
            stmt.bindString(5, activity_id);
        }
 
        String forum_content = entity.getForum_content();
        if (forum_content != null) {
            stmt.bindString(6, forum_content);
        }
 
        String imgs = entity.getImgs();
        if (imgs != null) {
            stmt.bindString(7, imgs);
        }
 
        String is_ok = entity.getIs_ok();
        if (is_ok != null) {
            stmt.bindString(8, is_ok);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(9, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without an isNull check because the NOT NULL key column never holds NULL in rows of
        // this table.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SendForumsInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments are passed positionally in ordinal order; with offset 3, for
        // example, user_guid comes from cursor column 4.
        SendForumsInfo entity = new SendForumsInfo( //
            cursor.getString(offset + 0), // send_forums_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // forum_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // team_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // activity_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // forum_content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imgs
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // is_ok
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SendForumsInfo entity, int offset) {
        // Overwrites every field of the given instance, and sets a field to null when its column
        // is NULL rather than keeping the old value.
        entity.setSend_forums_id(cursor.getString(offset + 0));
        entity.setUser_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForum_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeam_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActivity_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setForum_content(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImgs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_ok(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdd_timestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SendForumsInfo entity, long rowId) {
        // The SQLite rowId is ignored because the key is the caller-supplied string, which the
        // entity already holds.
        return entity.getSend_forums_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SendForumsInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getSend_forums_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as updatable through the DAO.
        return true;
    }
    
}
