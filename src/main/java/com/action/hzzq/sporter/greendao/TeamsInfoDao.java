/*
 * Maps TeamsInfo objects to the TEAMS_INFO SQLite table through greenDAO's AbstractDao, keyed by
 * the String team_id rather than a generated row id. createTable and dropTable manage the schema.
 * bindValues copies an entity into a prepared statement when writing, and readKey and the two
 * readEntity methods copy a cursor row back. The sixteen columns keep one order in four places:
 * Properties ordinals 0 to 15, the CREATE TABLE column list, bind parameters 1 to 16 and cursor
 * offsets 0 to 15. Adding, removing or reordering a column means changing all four together, plus
 * the TeamsInfo constructor.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TEAMS_INFO".
*/
public class TeamsInfoDao extends AbstractDao<TeamsInfo, String> {

    /**
     * The same name is written out literally in the SQL of createTable and dropTable rather than
     * taken from this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "TEAMS_INFO";

    /**
     * Properties of entity TeamsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, entity field name, primary-key flag and
         * column name; Team_id alone carries the key flag.
         */
        public final static Property Team_id = new Property(0, String.class, "team_id", true, "TEAM_ID");
        public final static Property User_guid = new Property(1, String.class, "user_guid", false, "USER_GUID");
        public final static Property Team_name = new Property(2, String.class, "team_name", false, "TEAM_NAME");
        public final static Property Team_logo = new Property(3, String.class, "team_logo", false, "TEAM_LOGO");
        public final static Property Team_city = new Property(4, String.class, "team_city", false, "TEAM_CITY");
        public final static Property Team_creator_guid = new Property(5, String.class, "team_creator_guid", false, "TEAM_CREATOR_GUID");
        public final static Property Team_sport_name = new Property(6, String.class, "team_sport_name", false, "TEAM_SPORT_NAME");
        public final static Property Team_intro = new Property(7, String.class, "team_intro", false, "TEAM_INTRO");
        public final static Property Team_is_need2check = new Property(8, String.class, "team_is_need2check", false, "TEAM_IS_NEED2CHECK");
        public final static Property Team_members = new Property(9, String.class, "team_members", false, "TEAM_MEMBERS");
        /**
         * Declared as String and stored as TEXT, so ordering by this property compares text rather
         * than numbers.
         */
        public final static Property Team_members_count = new Property(10, String.class, "team_members_count", false, "TEAM_MEMBERS_COUNT");
        public final static Property Team_report_url = new Property(11, String.class, "team_report_url", false, "TEAM_REPORT_URL");
        public final static Property Is_creator = new Property(12, String.class, "is_creator", false, "IS_CREATOR");
        public final static Property Is_members = new Property(13, String.class, "is_members", false, "IS_MEMBERS");
        /**
         * The column name SORT_LETTERS differs from the field name sortLetters, so raw SQL must
         * use SORT_LETTERS.
         */
        public final static Property SortLetters = new Property(14, String.class, "sortLetters", false, "SORT_LETTERS");
        public final static Property Add_timestamp = new Property(15, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public TeamsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TeamsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched; with false, execSQL fails if
        // TEAMS_INFO already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEAM_ID is TEXT PRIMARY KEY NOT NULL rather than an INTEGER rowid alias, so SQLite
        // generates no key and rejects a missing or duplicate team_id on a plain insert.
        db.execSQL("CREATE TABLE " + constraint + "'TEAMS_INFO' (" +
                "'TEAM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: team_id
                "'USER_GUID' TEXT," + // 1: user_guid
                "'TEAM_NAME' TEXT," + // 2: team_name
                "'TEAM_LOGO' TEXT," + // 3: team_logo
                "'TEAM_CITY' TEXT," + // 4: team_city
                "'TEAM_CREATOR_GUID' TEXT," + // 5: team_creator_guid
                "'TEAM_SPORT_NAME' TEXT," + // 6: team_sport_name
                "'TEAM_INTRO' TEXT," + // 7: team_intro
                "'TEAM_IS_NEED2CHECK' TEXT," + // 8: team_is_need2check
                "'TEAM_MEMBERS' TEXT," + // 9: team_members
                "'TEAM_MEMBERS_COUNT' TEXT," + // 10: team_members_count
                "'TEAM_REPORT_URL' TEXT," + // 11: team_report_url
                "'IS_CREATOR' TEXT," + // 12: is_creator
                "'IS_MEMBERS' TEXT," + // 13: is_members
                "'SORT_LETTERS' TEXT," + // 14: sortLetters
                "'ADD_TIMESTAMP' TEXT);"); // 15: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEAMS_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeamsInfo entity) {
        // Clearing resets all sixteen parameters to NULL, so each optional field skipped below is
        // written as NULL rather than a value left by an earlier binding.
        stmt.clearBindings();
 
        // The key is bound unconditionally, and bindString does not accept null, so team_id must
        // be set before the entity is inserted or updated.
        stmt.bindString(1, entity.getTeam_id());
 
        // Optional fields use a parameter index of ordinal plus one: user_guid is ordinal 1 at
        // parameter 2, and sortLetters is ordinal 14 at parameter 15.
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(2, user_guid);
        }
 
        String team_name = entity.getTeam_name();
        if (team_name != null) {
            stmt.bindString(3, team_name);
        }
 
        String team_logo = entity.getTeam_logo();
        if (team_logo != null) {
            stmt.bindString(4, team_logo);
        }
 
        String team_city = entity.getTeam_city();
        if (team_city != null) {
            stmt.bindString(5, team_city);
        }
 
        String team_creator_guid = entity.getTeam_creator_guid();
        if (team_creator_guid != null) {
            stmt.bindString(6, team_creator_guid);
        }
 
        String team_sport_name = entity.getTeam_sport_name();
        if (team_sport_name != null) {
            stmt.bindString(7, team_sport_name);
        }
 
        String team_intro = entity.getTeam_intro();
        if (team_intro != null) {
            stmt.bindString(8, team_intro);
        }
 
        String team_is_need2check = entity.getTeam_is_need2check();
        if (team_is_need2check != null) {
            stmt.bindString(9, team_is_need2check);
        }
 
        String team_members = entity.getTeam_members();
        if (team_members != null) {
            stmt.bindString(10, team_members);
        }
 
        String team_members_count = entity.getTeam_members_count();
        if (team_members_count != null) {
            stmt.bindString(11, team_members_count);
        }
 
        // The URL string is stored exactly as given; no check of its form is made here.
        String team_report_url = entity.getTeam_report_url();
        if (team_report_url != null) {
            stmt.bindString(12, team_report_url);
        }
 
        String is_creator = entity.getIs_creator();
        if (is_creator != null) {
            stmt.bindString(13, is_creator);
        }
 
        String is_members = entity.getIs_members();
        if (is_members != null) {
            stmt.bindString(14, is_members);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(15, sortLetters);
        }
 
        // This is the last parameter, 16, matching ordinal 15 and the final column of the CREATE
        // TABLE list.
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(16, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset marks this entity's first column within the cursor. The key needs no isNull check
        // because TEAM_ID is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeamsInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 15 positionally; with offset 2, for example, team_name is
        // read from cursor column 4 and add_timestamp from column 17.
        TeamsInfo entity = new TeamsInfo( //
            cursor.getString(offset + 0), // team_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // team_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // team_logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // team_city
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // team_creator_guid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // team_sport_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // team_intro
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // team_is_need2check
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // team_members
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // team_members_count
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // team_report_url
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // is_creator
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // is_members
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sortLetters
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeamsInfo entity, int offset) {
        // Refreshes an existing instance in place. Every field is overwritten, and a NULL column
        // sets its field to null rather than keeping the old value.
        entity.setTeam_id(cursor.getString(offset + 0));
        entity.setUser_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeam_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeam_logo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTeam_city(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTeam_creator_guid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeam_sport_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeam_intro(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTeam_is_need2check(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeam_members(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTeam_members_count(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTeam_report_url(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIs_creator(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIs_members(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSortLetters(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Offset 15 is the last column read, so the cursor row must hold at least offset plus 16
        // columns.
        entity.setAdd_timestamp(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TeamsInfo entity, long rowId) {
        // The rowId from SQLite is ignored because the key is the caller-supplied team_id that the
        // entity already holds.
        return entity.getTeam_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TeamsInfo entity) {
        // Returns null for a null entity, and also when the entity's team_id has not been set.
        if(entity != null) {
            return entity.getTeam_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks TeamsInfo entities as updatable through this DAO.
        return true;
    }
    
}
