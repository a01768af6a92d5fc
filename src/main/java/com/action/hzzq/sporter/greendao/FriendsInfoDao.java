/*
 * Maps FriendsInfo objects to and from rows of the FRIENDS_INFO SQLite table for greenDAO's
 * AbstractDao, keyed by the long friends_id. createTable and dropTable manage the schema, and
 * bindValues copies an entity into a statement. readKey and both readEntity methods rebuild keys
 * and entities from cursor rows, and after an insert, updateKeyAfterInsert stores the new row id
 * back into the entity. The SQL, the Properties ordinals, the 1-based bind indexes and the read
 * offsets all follow one column order, friends_id at 0 through add_timestamp at 16, and must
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
 * DAO for table "FRIENDS_INFO".
*/
public class FriendsInfoDao extends AbstractDao<FriendsInfo, Long> {

    /**
     * createTable and dropTable write the table name out as a literal, so a rename must change it
     * there too.
     */
    public static final String TABLENAME = "FRIENDS_INFO";

    /**
     * Properties of entity FriendsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; its long type matches the
         * INTEGER column.
         */
        public final static Property Friends_id = new Property(0, long.class, "friends_id", true, "FRIENDS_ID");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Friends_user_guid = new Property(2, String.class, "friends_user_guid", false, "FRIENDS_USER_GUID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Logo = new Property(4, String.class, "logo", false, "LOGO");
        public final static Property Friends_city = new Property(5, String.class, "friends_city", false, "FRIENDS_CITY");
        public final static Property Friends_sex = new Property(6, String.class, "friends_sex", false, "FRIENDS_SEX");
        public final static Property Friends_age = new Property(7, String.class, "friends_age", false, "FRIENDS_AGE");
        public final static Property Friends_height = new Property(8, String.class, "friends_height", false, "FRIENDS_HEIGHT");
        public final static Property Friends_weight = new Property(9, String.class, "friends_weight", false, "FRIENDS_WEIGHT");
        public final static Property Friends_tags = new Property(10, String.class, "friends_tags", false, "FRIENDS_TAGS");
        public final static Property Friends_level = new Property(11, String.class, "friends_level", false, "FRIENDS_LEVEL");
        public final static Property Friends_attack = new Property(12, String.class, "friends_attack", false, "FRIENDS_ATTACK");
        public final static Property Friends_type = new Property(13, String.class, "friends_type", false, "FRIENDS_TYPE");
        public final static Property Friends_status = new Property(14, String.class, "friends_status", false, "FRIENDS_STATUS");
        public final static Property List_type = new Property(15, String.class, "list_type", false, "LIST_TYPE");
        /**
         * Ordinal 16, the last column; bindValues uses index 17 for it.
         */
        public final static Property Add_timestamp = new Property(16, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    /**
     * Builds the DAO from configuration alone.
     */
    public FriendsInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes a DaoSession on to AbstractDao.
     */
    public FriendsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FRIENDS_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id itself,
        // so the value an insert returns is this column's value.
        db.execSQL("CREATE TABLE " + constraint + "'FRIENDS_INFO' (" +
                "'FRIENDS_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: friends_id
                "'USER_GUID' TEXT," + // 1: user_guid
                "'FRIENDS_USER_GUID' TEXT," + // 2: friends_user_guid
                "'NICKNAME' TEXT," + // 3: nickname
                "'LOGO' TEXT," + // 4: logo
                "'FRIENDS_CITY' TEXT," + // 5: friends_city
                "'FRIENDS_SEX' TEXT," + // 6: friends_sex
                "'FRIENDS_AGE' TEXT," + // 7: friends_age
                "'FRIENDS_HEIGHT' TEXT," + // 8: friends_height
                "'FRIENDS_WEIGHT' TEXT," + // 9: friends_weight
                "'FRIENDS_TAGS' TEXT," + // 10: friends_tags
                "'FRIENDS_LEVEL' TEXT," + // 11: friends_level
                "'FRIENDS_ATTACK' TEXT," + // 12: friends_attack
                "'FRIENDS_TYPE' TEXT," + // 13: friends_type
                "'FRIENDS_STATUS' TEXT," + // 14: friends_status
                "'LIST_TYPE' TEXT," + // 15: list_type
                "'ADD_TIMESTAMP' TEXT);"); // 16: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that isn't there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIENDS_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendsInfo entity) {
        // Clears earlier bindings so that any nullable field skipped below is written as NULL, not
        // as a value left over from a previous bind on this statement.
        stmt.clearBindings();
 
        // The statement index is the ordinal plus 1: friends_id goes to index 1 and add_timestamp
        // to index 17. friends_id is a primitive and always bound, so an entity holding 0 is
        // inserted with row id 0 rather than one chosen by SQLite.
        stmt.bindLong(1, entity.getFriends_id());
 
        // Every String column from here on is bound only when it is non-null.
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(2, user_guid);
        }
 
        String friends_user_guid = entity.getFriends_user_guid();
        if (friends_user_guid != null) {
            stmt.bindString(3, friends_user_guid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
 
        String friends_city = entity.getFriends_city();
        if (friends_city != null) {
            stmt.bindString(6, friends_city);
        }
 
        String friends_sex = entity.getFriends_sex();
        if (friends_sex != null) {
            stmt.bindString(7, friends_sex);
        }
 
        String friends_age = entity.getFriends_age();
        if (friends_age != null) {
            stmt.bindString(8, friends_age);
        }
 
        String friends_height = entity.getFriends_height();
        if (friends_height != null) {
            stmt.bindString(9, friends_height);
        }
 
        String friends_weight = entity.getFriends_weight();
        if (friends_weight != null) {
            stmt.bindString(10, friends_weight);
        }
 
        String friends_tags = entity.getFriends_tags();
        if (friends_tags != null) {
            stmt.bindString(11, friends_tags);
        }
 
        String friends_level = entity.getFriends_level();
        if (friends_level != null) {
            stmt.bindString(12, friends_level);
        }
 
        String friends_attack = entity.getFriends_attack();
        if (friends_attack != null) {
            stmt.bindString(13, friends_attack);
        }
 
        String friends_type = entity.getFriends_type();
        if (friends_type != null) {
            stmt.bindString(14, friends_type);
        }
 
        String friends_status = entity.getFriends_status();
        if (friends_status != null) {
            stmt.bindString(15, friends_status);
        }
 
        String list_type = entity.getList_type();
        if (list_type != null) {
            stmt.bindString(16, list_type);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(17, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key as a long from the first column of the entity's block, which starts at
        // offset in the cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendsInfo readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read from offset + i: with offset 0, add_timestamp is column
        // 16; with offset 3, it is column 19. Nullable columns go through isNull so that SQL NULL
        // becomes Java null. friends_id is read directly because the primary key can't be NULL.
        FriendsInfo entity = new FriendsInfo( //
            cursor.getLong(offset + 0), // friends_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friends_user_guid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // friends_city
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // friends_sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // friends_age
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // friends_height
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // friends_weight
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // friends_tags
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // friends_level
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // friends_attack
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // friends_type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // friends_status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // list_type
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendsInfo entity, int offset) {
        // Overwrites every field of the given instance using the same offsets, setting nullable
        // fields back to null when their columns are NULL.
        entity.setFriends_id(cursor.getLong(offset + 0));
        entity.setUser_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriends_user_guid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFriends_city(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFriends_sex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFriends_age(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFriends_height(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFriends_weight(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFriends_tags(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFriends_level(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFriends_attack(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFriends_type(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFriends_status(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setList_type(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAdd_timestamp(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FriendsInfo entity, long rowId) {
        // Because FRIENDS_ID is the SQLite row id, the insert's rowId is the key. Writing it back
        // keeps the entity in step with its row, and the same value is returned as the key.
        entity.setFriends_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FriendsInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getFriends_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, telling AbstractDao that entities of this type may be changed in place.
        return true;
    }
    
}
