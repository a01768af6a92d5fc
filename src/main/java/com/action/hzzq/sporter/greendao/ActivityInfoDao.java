/*
 * Maps ActivityInfo objects to rows of the SQLite table ACTIVITY_INFO for greenDAO's AbstractDao,
 * keyed by activity_id. createTable and dropTable manage the table. bindValues writes an entity
 * into a prepared statement, and the two readEntity methods and readKey read it back from a
 * cursor. All of them share the column positions: the Properties ordinals, the CREATE TABLE column
 * order, the cursor offsets and the bind indexes minus one must stay in step, so adding or moving
 * a field means changing each place together.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACTIVITY_INFO".
*/
public class ActivityInfoDao extends AbstractDao<ActivityInfo, Long> {

    /**
     * The same name is written out as a literal in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "ACTIVITY_INFO";

    /**
     * Properties of entity ActivityInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; only Activity_id is marked as the key.
         */
        public final static Property Activity_id = new Property(0, long.class, "activity_id", true, "ACTIVITY_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property Activity_type = new Property(2, String.class, "activity_type", false, "ACTIVITY_TYPE");
        /**
         * Declared with int.class and mapped to an INTEGER NOT NULL column, matching the primitive
         * field.
         */
        public final static Property Sortid = new Property(3, int.class, "sortid", false, "SORTID");
        public final static Property Activity_name = new Property(4, String.class, "activity_name", false, "ACTIVITY_NAME");
        public final static Property Activity_logo = new Property(5, String.class, "activity_logo", false, "ACTIVITY_LOGO");
        public final static Property Activity_address = new Property(6, String.class, "activity_address", false, "ACTIVITY_ADDRESS");
        public final static Property Activity_dtime = new Property(7, String.class, "activity_dtime", false, "ACTIVITY_DTIME");
        public final static Property Activity_fav_num = new Property(8, String.class, "activity_fav_num", false, "ACTIVITY_FAV_NUM");
        public final static Property Activity_offical = new Property(9, String.class, "activity_offical", false, "ACTIVITY_OFFICAL");
        public final static Property Activity_status = new Property(10, String.class, "activity_status", false, "ACTIVITY_STATUS");
        public final static Property Activity_user_guid = new Property(11, String.class, "activity_user_guid", false, "ACTIVITY_USER_GUID");
        public final static Property Activity_user_logo = new Property(12, String.class, "activity_user_logo", false, "ACTIVITY_USER_LOGO");
        public final static Property Sport_name = new Property(13, String.class, "sport_name", false, "SPORT_NAME");
        public final static Property Add_timestamp = new Property(14, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public ActivityInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only pass their arguments on to AbstractDao; this one also hands over the
     * DaoSession.
     */
    public ActivityInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVITY_ID is declared INTEGER PRIMARY KEY, so in SQLite it is the row id itself;
        // SORTID is the only other NOT NULL column, and every text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITY_INFO' (" +
                "'ACTIVITY_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: activity_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'ACTIVITY_TYPE' TEXT," + // 2: activity_type
                "'SORTID' INTEGER NOT NULL ," + // 3: sortid
                "'ACTIVITY_NAME' TEXT," + // 4: activity_name
                "'ACTIVITY_LOGO' TEXT," + // 5: activity_logo
                "'ACTIVITY_ADDRESS' TEXT," + // 6: activity_address
                "'ACTIVITY_DTIME' TEXT," + // 7: activity_dtime
                "'ACTIVITY_FAV_NUM' TEXT," + // 8: activity_fav_num
                "'ACTIVITY_OFFICAL' TEXT," + // 9: activity_offical
                "'ACTIVITY_STATUS' TEXT," + // 10: activity_status
                "'ACTIVITY_USER_GUID' TEXT," + // 11: activity_user_guid
                "'ACTIVITY_USER_LOGO' TEXT," + // 12: activity_user_logo
                "'SPORT_NAME' TEXT," + // 13: sport_name
                "'ADD_TIMESTAMP' TEXT);"); // 14: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITY_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActivityInfo entity) {
        // Statements are reused, and a parameter left unbound is NULL, so clearing first keeps a
        // value from the previous entity out of a column this entity leaves null.
        stmt.clearBindings();
 
        // Bind indexes start at 1, so each column binds at its property ordinal plus one; the
        // primitive key is always bound, and an entity whose id was never set is written with key
        // 0.
        stmt.bindLong(1, entity.getActivity_id());
 
        String login_user_guid = entity.getLogin_user_guid();
        // A null field is simply not bound, so its column gets NULL; for example an entity with a
        // null login_user_guid writes NULL at index 2, and readEntity later sees isNull at offset
        // + 1 and restores null.
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String activity_type = entity.getActivity_type();
        if (activity_type != null) {
            stmt.bindString(3, activity_type);
        }
 
        // sortid is a primitive int and is always bound, which satisfies the NOT NULL constraint
        // on SORTID.
        stmt.bindLong(4, entity.getSortid());
 
        String activity_name = entity.getActivity_name();
        if (activity_name != null) {
            stmt.bindString(5, activity_name);
        }
 
        String activity_logo = entity.getActivity_logo();
        if (activity_logo != null) {
            stmt.bindString(6, activity_logo);
        }
 
        String activity_address = entity.getActivity_address();
        if (activity_address != null) {
            stmt.bindString(7, activity_address);
        }
 
        String activity_dtime = entity.getActivity_dtime();
        if (activity_dtime != null) {
            stmt.bindString(8, activity_dtime);
        }
 
        String activity_fav_num = entity.getActivity_fav_num();
        if (activity_fav_num != null) {
            stmt.bindString(9, activity_fav_num);
        }
 
        String activity_offical = entity.getActivity_offical();
        if (activity_offical != null) {
            stmt.bindString(10, activity_offical);
        }
 
        String activity_status = entity.getActivity_status();
        if (activity_status != null) {
            stmt.bindString(11, activity_status);
        }
 
        String activity_user_guid = entity.getActivity_user_guid();
        if (activity_user_guid != null) {
            stmt.bindString(12, activity_user_guid);
        }
 
        String activity_user_logo = entity.getActivity_user_logo();
        if (activity_user_logo != null) {
            stmt.bindString(13, activity_user_logo);
        }
 
        String sport_name = entity.getSport_name();
        if (sport_name != null) {
            stmt.bindString(14, sport_name);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            // Index 15 is the last of the fifteen columns, matching Add_timestamp's ordinal 14.
            stmt.bindString(15, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start; the key sits at the first
        // of them.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActivityInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, reading column n at offset + n; each
        // text column is checked with isNull first so SQL NULL comes back as Java null.
        ActivityInfo entity = new ActivityInfo( //
            cursor.getLong(offset + 0), // activity_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // activity_type
            cursor.getInt(offset + 3), // sortid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // activity_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // activity_logo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // activity_address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // activity_dtime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // activity_fav_num
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // activity_offical
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // activity_status
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // activity_user_guid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // activity_user_logo
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sport_name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActivityInfo entity, int offset) {
        // Refills an existing instance in place with the same offsets and null handling as the
        // constructor form, overwriting every field including the key.
        entity.setActivity_id(cursor.getLong(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActivity_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read without an isNull check since SORTID is NOT NULL.
        entity.setSortid(cursor.getInt(offset + 3));
        entity.setActivity_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActivity_logo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActivity_address(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setActivity_dtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActivity_fav_num(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setActivity_offical(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setActivity_status(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setActivity_user_guid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setActivity_user_logo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSport_name(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAdd_timestamp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActivityInfo entity, long rowId) {
        // rowId is the SQLite row id of the new row, which is also ACTIVITY_ID because that column
        // aliases the row id; copying it back keeps the object's key equal to the stored one.
        entity.setActivity_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActivityInfo entity) {
        // A null entity has no key and yields null; otherwise the primitive id is boxed into a
        // Long.
        if(entity != null) {
            return entity.getActivity_id();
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
