/*
 * Maps LoginUserInfo objects to the LOGIN_USER_INFO SQLite table for the greenDAO base class
 * AbstractDao, keyed by the String user_guid. Three numbering schemes must stay in step: the
 * Properties ordinals 0 to 22, the column order in createTable and the cursor offsets in
 * readEntity all use the same index. bindValues, by contrast, writes to 1-based statement slots,
 * so ordinal n binds at n + 1. The base class drives the flow, calling bindValues to fill insert
 * and update statements, and readKey and readEntity to turn query rows back into objects. Only the
 * key column is required; all other columns are nullable text.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOGIN_USER_INFO".
*/
public class LoginUserInfoDao extends AbstractDao<LoginUserInfo, String> {

    /**
     * Table name for this DAO; createTable and dropTable spell it out literally in their SQL, so a
     * rename must change all three places.
     */
    public static final String TABLENAME = "LOGIN_USER_INFO";

    /**
     * Properties of entity LoginUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, whether it is the primary key,
         * and the column name; only User_guid is marked as key. The ordinal is the column's
         * position in the table and in the cursor. For example, Email has ordinal 5, so readEntity
         * reads it at offset + 5 and bindValues writes it to slot 6.
         */
        public final static Property User_guid = new Property(0, String.class, "user_guid", true, "USER_GUID");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property User_role = new Property(2, String.class, "user_role", false, "USER_ROLE");
        public final static Property Getui_clientid = new Property(3, String.class, "getui_clientid", false, "GETUI_CLIENTID");
        public final static Property Phonenumber = new Property(4, String.class, "phonenumber", false, "PHONENUMBER");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property Nickname = new Property(7, String.class, "nickname", false, "NICKNAME");
        public final static Property Logo = new Property(8, String.class, "logo", false, "LOGO");
        public final static Property Sex = new Property(9, String.class, "sex", false, "SEX");
        public final static Property City = new Property(10, String.class, "city", false, "CITY");
        public final static Property Born_date = new Property(11, String.class, "born_date", false, "BORN_DATE");
        public final static Property Age = new Property(12, String.class, "age", false, "AGE");
        public final static Property Height = new Property(13, String.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(14, String.class, "weight", false, "WEIGHT");
        public final static Property Level = new Property(15, String.class, "level", false, "LEVEL");
        public final static Property Per = new Property(16, String.class, "per", false, "PER");
        public final static Property User_tags = new Property(17, String.class, "user_tags", false, "USER_TAGS");
        public final static Property User_attack = new Property(18, String.class, "user_attack", false, "USER_ATTACK");
        public final static Property User_report_url = new Property(19, String.class, "user_report_url", false, "USER_REPORT_URL");
        public final static Property Show_user_report = new Property(20, String.class, "show_user_report", false, "SHOW_USER_REPORT");
        public final static Property Auth_mobile = new Property(21, String.class, "auth_mobile", false, "AUTH_MOBILE");
        /**
         * Add_timestamp is ordinal 22, the last column, which gives the table 23 columns in all.
         */
        public final static Property Add_timestamp = new Property(22, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    /**
     * Used when no session is attached; the second constructor also hands a DaoSession to the base
     * class.
     */
    public LoginUserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public LoginUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so calling it against an
        // existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_GUID is TEXT PRIMARY KEY NOT NULL, so a plain insert of a guid already in the table
        // fails on the uniqueness rule. All other columns are plain nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'LOGIN_USER_INFO' (" +
                "'USER_GUID' TEXT PRIMARY KEY NOT NULL ," + // 0: user_guid
                "'USER_ID' TEXT," + // 1: user_id
                "'USER_ROLE' TEXT," + // 2: user_role
                "'GETUI_CLIENTID' TEXT," + // 3: getui_clientid
                "'PHONENUMBER' TEXT," + // 4: phonenumber
                "'EMAIL' TEXT," + // 5: email
                "'PASSWORD' TEXT," + // 6: password
                "'NICKNAME' TEXT," + // 7: nickname
                "'LOGO' TEXT," + // 8: logo
                "'SEX' TEXT," + // 9: sex
                "'CITY' TEXT," + // 10: city
                "'BORN_DATE' TEXT," + // 11: born_date
                "'AGE' TEXT," + // 12: age
                "'HEIGHT' TEXT," + // 13: height
                "'WEIGHT' TEXT," + // 14: weight
                "'LEVEL' TEXT," + // 15: level
                "'PER' TEXT," + // 16: per
                "'USER_TAGS' TEXT," + // 17: user_tags
                "'USER_ATTACK' TEXT," + // 18: user_attack
                "'USER_REPORT_URL' TEXT," + // 19: user_report_url
                "'SHOW_USER_REPORT' TEXT," + // 20: show_user_report
                "'AUTH_MOBILE' TEXT," + // 21: auth_mobile
                "'ADD_TIMESTAMP' TEXT);"); // 22: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; true makes it a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOGIN_USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LoginUserInfo entity) {
        // Clearing first is what turns a null field into SQL NULL when the statement object is
        // reused for another entity. Skipping a bind leaves that slot unbound, and without the
        // clear it would keep the previous entity's value.
        stmt.clearBindings();
 
        // The key is bound with no null check, and SQLiteStatement.bindString rejects null with an
        // IllegalArgumentException, so user_guid must be set before any insert or update.
        stmt.bindString(1, entity.getUser_guid());
 
        // From here each nullable field is bound only when non-null, at its property ordinal plus
        // one; for example phonenumber, ordinal 4, goes to slot 5.
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String user_role = entity.getUser_role();
        if (user_role != null) {
            stmt.bindString(3, user_role);
        }
 
        String getui_clientid = entity.getGetui_clientid();
        if (getui_clientid != null) {
            stmt.bindString(4, getui_clientid);
        }
 
        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(5, phonenumber);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(8, nickname);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(9, logo);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(10, sex);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
 
        String born_date = entity.getBorn_date();
        if (born_date != null) {
            stmt.bindString(12, born_date);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(13, age);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(14, height);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(15, weight);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(16, level);
        }
 
        String per = entity.getPer();
        if (per != null) {
            stmt.bindString(17, per);
        }
 
        String user_tags = entity.getUser_tags();
        if (user_tags != null) {
            stmt.bindString(18, user_tags);
        }
 
        String user_attack = entity.getUser_attack();
        if (user_attack != null) {
            stmt.bindString(19, user_attack);
        }
 
        String user_report_url = entity.getUser_report_url();
        if (user_report_url != null) {
            stmt.bindString(20, user_report_url);
        }
 
        String show_user_report = entity.getShow_user_report();
        if (show_user_report != null) {
            stmt.bindString(21, show_user_report);
        }
 
        String auth_mobile = entity.getAuth_mobile();
        if (auth_mobile != null) {
            stmt.bindString(22, auth_mobile);
        }
 
        // The last slot, 23, matches the 23 columns listed in createTable.
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            stmt.bindString(23, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the row, so it is read at offset +
        // 0. The offset lets the same code read an entity whose columns start later in a wider
        // row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoginUserInfo readEntity(Cursor cursor, int offset) {
        // Builds a new object through the all-arguments constructor, whose parameter order must
        // match these offsets. Column 0 is read directly because the table makes it NOT NULL;
        // every other column is checked with isNull first so an SQL NULL becomes a Java null.
        LoginUserInfo entity = new LoginUserInfo( //
            cursor.getString(offset + 0), // user_guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_role
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // getui_clientid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phonenumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nickname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // logo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // city
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // born_date
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // age
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // height
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // weight
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // level
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // per
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // user_tags
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // user_attack
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // user_report_url
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // show_user_report
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // auth_mobile
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoginUserInfo entity, int offset) {
        // Same mapping as the constructor-based readEntity, but it writes into an existing object
        // through setters and overwrites every field. Fields whose column is NULL are set to null
        // rather than left as they were.
        entity.setUser_guid(cursor.getString(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_role(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGetui_clientid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhonenumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNickname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLogo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBorn_date(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAge(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHeight(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWeight(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLevel(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPer(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUser_tags(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUser_attack(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUser_report_url(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setShow_user_report(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAuth_mobile(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAdd_timestamp(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LoginUserInfo entity, long rowId) {
        // The row id passed in is ignored because the key is the text user_guid already on the
        // entity, not the integer row id; the base class gets that guid back unchanged.
        return entity.getUser_guid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LoginUserInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUser_guid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that LoginUserInfo objects can be changed after
        // creation, so it may write into them, such as in the key step after an insert.
        return true;
    }
    
}
