/*
 * Stores ParticipantsInfo entities in the PARTICIPANTS_INFO table, which has eleven text columns
 * keyed by a text participants_id that the entity itself supplies. The static createTable and
 * dropTable run DDL on a given database, and bindValues copies an entity into a prepared insert or
 * update statement. readKey and both forms of readEntity rebuild keys and entities from a cursor
 * row starting at a given offset. Ordinal n in Properties, column n in the CREATE statement, bind
 * index n+1 and cursor column offset+n all refer to the same field, and that alignment must be
 * kept when fields change.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PARTICIPANTS_INFO".
*/
public class ParticipantsInfoDao extends AbstractDao<ParticipantsInfo, String> {

    /**
     * Matches the quoted table name used in the DDL strings below.
     */
    public static final String TABLENAME = "PARTICIPANTS_INFO";

    /**
     * Properties of entity ParticipantsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key; its values are the String keys this
         * DAO loads and deletes by.
         */
        public final static Property Participants_id = new Property(0, String.class, "participants_id", true, "PARTICIPANTS_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        /**
         * from_activity_id and participants_guid are plain text; nothing in this table's
         * definition ties them to rows elsewhere.
         */
        public final static Property From_activity_id = new Property(2, String.class, "from_activity_id", false, "FROM_ACTIVITY_ID");
        public final static Property Participants_guid = new Property(3, String.class, "participants_guid", false, "PARTICIPANTS_GUID");
        public final static Property Participants_logo = new Property(4, String.class, "participants_logo", false, "PARTICIPANTS_LOGO");
        public final static Property Participants_nickname = new Property(5, String.class, "participants_nickname", false, "PARTICIPANTS_NICKNAME");
        public final static Property Participants_role = new Property(6, String.class, "participants_role", false, "PARTICIPANTS_ROLE");
        public final static Property Activity_type = new Property(7, String.class, "activity_type", false, "ACTIVITY_TYPE");
        public final static Property Participants_loaction = new Property(8, String.class, "participants_loaction", false, "PARTICIPANTS_LOACTION");
        /**
         * Both timestamps are stored as text, so any ordering done on them in SQL compares them as
         * strings.
         */
        public final static Property Rounds_timestamp = new Property(9, String.class, "rounds_timestamp", false, "ROUNDS_TIMESTAMP");
        public final static Property Add_timestamp = new Property(10, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    /**
     * Constructor for use without a session; DaoSession uses the two-argument form.
     */
    public ParticipantsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ParticipantsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, which lets the call be repeated on a database that
        // already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PARTICIPANTS_INFO' (" +
                "'PARTICIPANTS_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: participants_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FROM_ACTIVITY_ID' TEXT," + // 2: from_activity_id
                "'PARTICIPANTS_GUID' TEXT," + // 3: participants_guid
                "'PARTICIPANTS_LOGO' TEXT," + // 4: participants_logo
                "'PARTICIPANTS_NICKNAME' TEXT," + // 5: participants_nickname
                "'PARTICIPANTS_ROLE' TEXT," + // 6: participants_role
                "'ACTIVITY_TYPE' TEXT," + // 7: activity_type
                "'PARTICIPANTS_LOACTION' TEXT," + // 8: participants_loaction
                "'ROUNDS_TIMESTAMP' TEXT," + // 9: rounds_timestamp
                "'ADD_TIMESTAMP' TEXT);"); // 10: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS; without it, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARTICIPANTS_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ParticipantsInfo entity) {
        // Clearing first matters because null fields are skipped rather than bound, so a reused
        // statement would otherwise carry the last entity's values into those columns instead of
        // NULL.
        stmt.clearBindings();
 
        // The key goes in index 1 with no null check, and Android's bindString throws on null, so
        // participants_id must be set before insert or update.
        stmt.bindString(1, entity.getParticipants_id());
 
        // Each optional field is bound at its ordinal plus one only when it is non-null, e.g.
        // participants_role, ordinal 6, binds at 7; a field left unbound is written as NULL.
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String from_activity_id = entity.getFrom_activity_id();
        if (from_activity_id != null) {
            stmt.bindString(3, from_activity_id);
        }
 
        String participants_guid = entity.getParticipants_guid();
        if (participants_guid != null) {
            stmt.bindString(4, participants_guid);
        }
 
        String participants_logo = entity.getParticipants_logo();
        if (participants_logo != null) {
            stmt.bindString(5, participants_logo);
        }
 
        String participants_nickname = entity.getParticipants_nickname();
        if (participants_nickname != null) {
            stmt.bindString(6, participants_nickname);
        }
 
        String participants_role = entity.getParticipants_role();
        if (participants_role != null) {
            stmt.bindString(7, participants_role);
        }
 
        String activity_type = entity.getActivity_type();
        if (activity_type != null) {
            stmt.bindString(8, activity_type);
        }
 
        String participants_loaction = entity.getParticipants_loaction();
        if (participants_loaction != null) {
            stmt.bindString(9, participants_loaction);
        }
 
        // The last two bind indexes are 10 for rounds_timestamp and 11 for add_timestamp, matching
        // ordinals 9 and 10.
        String rounds_timestamp = entity.getRounds_timestamp();
        if (rounds_timestamp != null) {
            stmt.bindString(10, rounds_timestamp);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(11, add_timestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is the first of this entity's columns, at offset; offset is non-zero when
        // other columns come before them in the row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ParticipantsInfo readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds constructor argument n, so the argument order must match the
        // Properties ordinals; e.g. with offset 0, participants_loaction comes from column 8. SQL
        // NULL in any non-key column becomes null.
        ParticipantsInfo entity = new ParticipantsInfo(
            cursor.getString(offset + 0), // participants_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from_activity_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // participants_guid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // participants_logo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // participants_nickname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // participants_role
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // activity_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // participants_loaction
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rounds_timestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParticipantsInfo entity, int offset) {
        // Refills an existing entity in place, key included, reading the same columns as the
        // constructor form above.
        entity.setParticipants_id(cursor.getString(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom_activity_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParticipants_guid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParticipants_logo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParticipants_nickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParticipants_role(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setActivity_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setParticipants_loaction(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRounds_timestamp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAdd_timestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ParticipantsInfo entity, long rowId) {
        // The text id on the entity is the key, so the SQLite rowId is ignored and the id the
        // entity already had is reported as its key.
        return entity.getParticipants_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ParticipantsInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getParticipants_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates on stored ParticipantsInfo rows.
        return true;
    }
    
}
