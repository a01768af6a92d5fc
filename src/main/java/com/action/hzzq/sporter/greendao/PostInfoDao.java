/*
 * Maps PostInfo objects to a nineteen-column SQLite table keyed by the text column FORUM_ID, and
 * AbstractDao drives writes, loads and updates through the hooks here. bindValues copies an entity
 * into a prepared statement, the readEntity overloads rebuild or refill an entity from a cursor
 * row, and readKey and getKey give AbstractDao the string key. The column sequence is repeated in
 * the Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor offsets, so
 * every change must keep these four aligned.
 */
package com.action.hzzq.sporter.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "POST_INFO".
*/
public class PostInfoDao extends AbstractDao<PostInfo, String> {

    /**
     * createTable and dropTable spell 'POST_INFO' literally, so a rename must change them as well
     * as this constant.
     */
    public static final String TABLENAME = "POST_INFO";

    /**
     * Properties of entity PostInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key. Ordinal 0 means statement index 1 and cursor
         * offset + 0.
         */
        public final static Property Forum_id = new Property(0, String.class, "forum_id", true, "FORUM_ID");
        public final static Property Login_user_guid = new Property(1, String.class, "login_user_guid", false, "LOGIN_USER_GUID");
        public final static Property Forum_type = new Property(2, String.class, "forum_type", false, "FORUM_TYPE");
        public final static Property Forum_target_id = new Property(3, String.class, "forum_target_id", false, "FORUM_TARGET_ID");
        public final static Property User_guid = new Property(4, String.class, "user_guid", false, "USER_GUID");
        public final static Property Nick_name = new Property(5, String.class, "nick_name", false, "NICK_NAME");
        public final static Property User_logo = new Property(6, String.class, "user_logo", false, "USER_LOGO");
        public final static Property Forum_content = new Property(7, String.class, "forum_content", false, "FORUM_CONTENT");
        public final static Property Forum_imgs = new Property(8, String.class, "forum_imgs", false, "FORUM_IMGS");
        public final static Property Forum_dtime = new Property(9, String.class, "forum_dtime", false, "FORUM_DTIME");
        /**
         * Worked example of the numbering: ordinal 10 appears eleventh in CREATE TABLE, binds at
         * index 11 and is read at offset + 10.
         */
        public final static Property Forum_follows_num = new Property(10, String.class, "forum_follows_num", false, "FORUM_FOLLOWS_NUM");
        public final static Property Likes_num = new Property(11, String.class, "likes_num", false, "LIKES_NUM");
        public final static Property Is_liked = new Property(12, String.class, "is_liked", false, "IS_LIKED");
        public final static Property Follow_array = new Property(13, String.class, "follow_array", false, "FOLLOW_ARRAY");
        public final static Property Follow_array_all = new Property(14, String.class, "follow_array_all", false, "FOLLOW_ARRAY_ALL");
        public final static Property Like_array = new Property(15, String.class, "like_array", false, "LIKE_ARRAY");
        public final static Property Target_id = new Property(16, String.class, "target_id", false, "TARGET_ID");
        public final static Property Target_from = new Property(17, String.class, "target_from", false, "TARGET_FROM");
        public final static Property Add_timestamp = new Property(18, String.class, "add_timestamp", false, "ADD_TIMESTAMP");
    };


    public PostInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also passes the owning DaoSession to AbstractDao.
     */
    public PostInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a table that already exists is left untouched instead of causing
        // an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only FORUM_ID is NOT NULL and PRIMARY KEY, so two rows cannot share a forum_id unless a
        // replacing insert is used, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'POST_INFO' (" +
                "'FORUM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: forum_id
                "'LOGIN_USER_GUID' TEXT," + // 1: login_user_guid
                "'FORUM_TYPE' TEXT," + // 2: forum_type
                "'FORUM_TARGET_ID' TEXT," + // 3: forum_target_id
                "'USER_GUID' TEXT," + // 4: user_guid
                "'NICK_NAME' TEXT," + // 5: nick_name
                "'USER_LOGO' TEXT," + // 6: user_logo
                "'FORUM_CONTENT' TEXT," + // 7: forum_content
                "'FORUM_IMGS' TEXT," + // 8: forum_imgs
                "'FORUM_DTIME' TEXT," + // 9: forum_dtime
                "'FORUM_FOLLOWS_NUM' TEXT," + // 10: forum_follows_num
                "'LIKES_NUM' TEXT," + // 11: likes_num
                "'IS_LIKED' TEXT," + // 12: is_liked
                "'FOLLOW_ARRAY' TEXT," + // 13: follow_array
                "'FOLLOW_ARRAY_ALL' TEXT," + // 14: follow_array_all
                "'LIKE_ARRAY' TEXT," + // 15: like_array
                "'TARGET_ID' TEXT," + // 16: target_id
                "'TARGET_FROM' TEXT," + // 17: target_from
                "'ADD_TIMESTAMP' TEXT);"); // 18: add_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a table that is absent makes this throw. In both cases every stored
        // row is deleted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PostInfo entity) {
        // Resets every placeholder to NULL first, because the optional fields below are bound only
        // when non-null. Without this, a reused statement would keep a prior entity's value in any
        // slot skipped for this one.
        stmt.clearBindings();
 
        // No null check on the key: Android's bindString throws IllegalArgumentException for null,
        // so forum_id must be set before any write.
        stmt.bindString(1, entity.getForum_id());
 
        // Each optional field is bound only when non-null, and an empty string is still bound, so
        // "" and null end up as different stored values.
        String login_user_guid = entity.getLogin_user_guid();
        if (login_user_guid != null) {
            stmt.bindString(2, login_user_guid);
        }
 
        String forum_type = entity.getForum_type();
        if (forum_type != null) {
            stmt.bindString(3, forum_type);
        }
 
        String forum_target_id = entity.getForum_target_id();
        if (forum_target_id != null) {
            stmt.bindString(4, forum_target_id);
        }
 
        String user_guid = entity.getUser_guid();
        if (user_guid != null) {
            stmt.bindString(5, user_guid);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(6, nick_name);
        }
 
        String user_logo = entity.getUser_logo();
        if (user_logo != null) {
            stmt.bindString(7, user_logo);
        }
 
        String forum_content = entity.getForum_content();
        if (forum_content != null) {
            stmt.bindString(8, forum_content);
        }
 
        String forum_imgs = entity.getForum_imgs();
        if (forum_imgs != null) {
            stmt.bindString(9, forum_imgs);
        }
 
        String forum_dtime = entity.getForum_dtime();
        if (forum_dtime != null) {
            stmt.bindString(10, forum_dtime);
        }
 
        String forum_follows_num = entity.getForum_follows_num();
        if (forum_follows_num != null) {
            stmt.bindString(11, forum_follows_num);
        }
 
        String likes_num = entity.getLikes_num();
        if (likes_num != null) {
            // Bound as text, like every column here. likes_num at ordinal 11 takes index 12.
            stmt.bindString(12, likes_num);
        }
 
        String is_liked = entity.getIs_liked();
        if (is_liked != null) {
            stmt.bindString(13, is_liked);
        }
 
        String follow_array = entity.getFollow_array();
        if (follow_array != null) {
            stmt.bindString(14, follow_array);
        }
 
        String follow_array_all = entity.getFollow_array_all();
        if (follow_array_all != null) {
            stmt.bindString(15, follow_array_all);
        }
 
        String like_array = entity.getLike_array();
        if (like_array != null) {
            stmt.bindString(16, like_array);
        }
 
        String target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindString(17, target_id);
        }
 
        String target_from = entity.getTarget_from();
        if (target_from != null) {
            stmt.bindString(18, target_from);
        }
 
        String add_timestamp = entity.getAdd_timestamp();
        if (add_timestamp != null) {
            // Index 19, the final placeholder, is one above ordinal 18, matching the nineteen
            // columns.
            stmt.bindString(19, add_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the cursor. When offset is 5, for
        // example, FORUM_ID is read from column 5.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostInfo readEntity(Cursor cursor, int offset) {
        // The key column is read without isNull because the schema forbids NULL there, while the
        // other eighteen map SQL NULL to Java null. The argument order must match the PostInfo
        // constructor.
        PostInfo entity = new PostInfo( //
            cursor.getString(offset + 0), // forum_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // login_user_guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // forum_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // forum_target_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_guid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nick_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_logo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // forum_content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // forum_imgs
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // forum_dtime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // forum_follows_num
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // likes_num
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // is_liked
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // follow_array
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // follow_array_all
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // like_array
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // target_id
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // target_from
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // add_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PostInfo entity, int offset) {
        // Refills an existing PostInfo in place instead of allocating one, as when a loaded object
        // is refreshed. Fields whose column is NULL are set back to null, so no stale value
        // survives.
        entity.setForum_id(cursor.getString(offset + 0));
        entity.setLogin_user_guid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForum_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setForum_target_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_guid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNick_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_logo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setForum_content(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setForum_imgs(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setForum_dtime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setForum_follows_num(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLikes_num(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIs_liked(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFollow_array(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFollow_array_all(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLike_array(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTarget_id(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTarget_from(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAdd_timestamp(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PostInfo entity, long rowId) {
        // The key is the caller's forum_id text, not the SQLite rowid, so rowId is ignored and the
        // entity keeps its own key.
        return entity.getForum_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PostInfo entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getForum_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to issue UPDATE statements and refreshes for PostInfo
        // rows.
        return true;
    }
    
}
