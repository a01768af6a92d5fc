/*
 * Maps PersonalFolderInfo objects to a five-column SQLite table keyed by the text column IMG_ID.
 * It supplies the hooks AbstractDao needs for writing, reading and keying rows. Property ordinals,
 * CREATE TABLE order, bind indexes and cursor offsets all follow the same column order, so they
 * change together.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PERSONAL_FOLDER_INFO".
*/
public class PersonalFolderInfoDao extends AbstractDao<PersonalFolderInfo, String> {

    public static final String TABLENAME = "PERSONAL_FOLDER_INFO";

    /**
     * Properties of entity PersonalFolderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. It binds at statement index 1 and is read at
         * offset + 0.
         */
        public final static Property Img_id = new Property(0, String.class, "img_id", true, "IMG_ID");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Img_url = new Property(2, String.class, "img_url", false, "IMG_URL");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Add_timestamp = new Property(4, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public PersonalFolderInfoDao(DaoConfig config) {
        super(config);
    }
    
    public PersonalFolderInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IMG_ID is NOT NULL, so the other four columns accept NULL, which readEntity turns
        // back into Java null.
        db.execSQL("CREATE TABLE " + constraint + "'PERSONAL_FOLDER_INFO' (" +
                "'IMG_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: img_id
                "'USER_GUID' TEXT," + // 1: user_guid
                "'IMG_URL' TEXT," + // 2: img_url
                "'TYPE' TEXT," + // 3: type
                "'ADD_TIMESTAMP' TEXT);"); // 4: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PERSONAL_FOLDER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PersonalFolderInfo entity) {
        // Clears earlier bindings so that any field skipped below because it is null is stored as
        // NULL rather than as a value left from a previous entity.
        stmt.clearBindings();
 
        // Android's bindString throws on null, so an entity with no img_id fails here before
        // anything is written.
        stmt.bindString(1, entity.getImg_id());
 
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(2, user_guid);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(3, img_url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            // The last placeholder, index 5, matches ordinal 4, since bind indexes start at 1.
            stmt.bindString(5, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PersonalFolderInfo readEntity(Cursor cursor, int offset) {
        // Rebuilds the object through the positional constructor. With offset 0, user_guid comes
        // from column 1 and add_timestamp from column 4.
        PersonalFolderInfo entity = new PersonalFolderInfo( //
            cursor.getString(offset + 0), // img_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // img_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PersonalFolderInfo entity, int offset) {
        // Fills an existing instance in place, resetting to null any field whose column is NULL.
        entity.setImg_id(cursor.getString(offset + 0));
        entity.setUser_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImg_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdd_timestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PersonalFolderInfo entity, long rowId) {
        // The key is the stored IMG_ID text, not the SQLite rowid, so rowId plays no part.
        return entity.getImg_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PersonalFolderInfo entity) {
        if(entity != null) {
            return entity.getImg_id();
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
