/*
 * Maps OperationHabitInfo entities to and from rows of the OPERATION_HABIT_INFO table, whose nine
 * text columns are keyed by a text id that the entity supplies. createTable and dropTable manage
 * the table itself, and bindValues fills insert and update statements from an entity. The readKey
 * and readEntity methods turn cursor rows back into keys and entities. The Properties ordinals,
 * the column order in the CREATE statement, the bind indexes and the cursor offsets all follow one
 * order, so a column that is added or moved must change in each.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "OPERATION_HABIT_INFO".
*/
public class OperationHabitInfoDao extends AbstractDao<OperationHabitInfo, String> {

    /**
     * The same table name is also quoted directly in the CREATE and DROP strings below, so a
     * rename must change those strings too.
     */
    public static final String TABLENAME = "OPERATION_HABIT_INFO";

    /**
     * Properties of entity OperationHabitInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are the ordinal, the Java type, the property name, whether it is the primary
         * key, and the column name; only this property has the key flag set.
         */
        public final static Property Operationhabit_id = new Property(0, String.class, "operationhabit_id", true, "OPERATIONHABIT_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property For_activity_name = new Property(2, String.class, "for_activity_name", false, "FOR_ACTIVITY_NAME");
        /**
         * The five key columns are plain nullable text, with no index or constraint in the table
         * definition.
         */
        public final static Property Key_1 = new Property(3, String.class, "key_1", false, "KEY_1");
        public final static Property Key_2 = new Property(4, String.class, "key_2", false, "KEY_2");
        public final static Property Key_3 = new Property(5, String.class, "key_3", false, "KEY_3");
        public final static Property Key_4 = new Property(6, String.class, "key_4", false, "KEY_4");
        public final static Property Key_5 = new Property(7, String.class, "key_5", false, "KEY_5");
        public final static Property Add_timestamp = new Property(8, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    /**
     * Builds a DAO with no owning session; DaoSession uses the other overload.
     */
    public OperationHabitInfoDao(DaoConfig config) {
        super(config);
    }
    
    public OperationHabitInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement adds IF NOT EXISTS, so calling it on a database that
        // already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OPERATION_HABIT_INFO' (" +
                "'OPERATIONHABIT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: operationhabit_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FOR_ACTIVITY_NAME' TEXT," + // 2: for_activity_name
                "'KEY_1' TEXT," + // 3: key_1
                "'KEY_2' TEXT," + // 4: key_2
                "'KEY_3' TEXT," + // 5: key_3
                "'KEY_4' TEXT," + // 6: key_4
                "'KEY_5' TEXT," + // 7: key_5
                "'ADD_TIMESTAMP' TEXT);"); // 8: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OPERATION_HABIT_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OperationHabitInfo entity) {
        // The statement is reused between entities, and a field skipped below because it is null
        // must end up NULL rather than keep the previous entity's value; clearing first ensures
        // that.
        stmt.clearBindings();
 
        // Bind indexes are one-based, one past the property ordinal, e.g. key_1 at ordinal 3 binds
        // at 4. The id is bound without a null check, so it must be set before insert, because
        // Android's bindString rejects null.
        stmt.bindString(1, entity.getOperationhabit_id());
 
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String for_activity_name = entity.getFor_activity_name();
        if (for_activity_name != null) {
            stmt.bindString(3, for_activity_name);
        }
 
        String key_1 = entity.getKey_1();
        if (key_1 != null) {
            stmt.bindString(4, key_1);
        }
 
        String key_2 = entity.getKey_2();
        if (key_2 != null) {
            stmt.bindString(5, key_2);
        }
 
        String key_3 = entity.getKey_3();
        if (key_3 != null) {
            stmt.bindString(6, key_3);
        }
 
        String key_4 = entity.getKey_4();
        if (key_4 != null) {
            stmt.bindString(7, key_4);
        }
 
        String key_5 = entity.getKey_5();
        if (key_5 != null) {
            stmt.bindString(8, key_5);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(9, add_timestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is the first of them.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OperationHabitInfo readEntity(Cursor cursor, int offset) {
        // Reads column offset+n for the property with ordinal n; every column except the key is
        // checked for SQL NULL and mapped to a Java null.
        OperationHabitInfo entity = new OperationHabitInfo(
            cursor.getString(offset + 0), // operationhabit_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // for_activity_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key_1
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // key_2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // key_3
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // key_4
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // key_5
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OperationHabitInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row, including the key, rather
        // than creating a new object.
        entity.setOperationhabit_id(cursor.getString(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFor_activity_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey_1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKey_2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKey_3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKey_4(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKey_5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdd_timestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OperationHabitInfo entity, long rowId) {
        // The key is the text id already on the entity, so the SQLite rowId goes unused and
        // nothing is written back.
        return entity.getOperationhabit_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OperationHabitInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getOperationhabit_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows for existing entities of this type.
        return true;
    }
    
}
