/*
 * Stores and reads cached forum posts in the local greenDAO database through one singleton that
 * wraps the PostInfo DAO taken from the application's DaoSession. Most lookups filter by the
 * logged-in user's guid, a forum type, and either a target id or a forum id. They sort the results
 * newest first by Forum_dtime. Query methods return null rather than an empty list when nothing
 * matches, so callers must check for null.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.greendao.PostInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PostInfoManager {
    private Context context;
    private PostInfoDao postInfoDao;
    private static PostInfoManager instance;

    private PostInfoManager(Context context){
        this.context = context;
    }

    /**
     * The first call builds the instance and binds the DAO using that call's context; later calls
     * return the same object and ignore their context argument.
     */
    public static PostInfoManager getInstance(Context context){
        if(instance == null){
            instance = new PostInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.postInfoDao = daoSession.getPostInfoDao();
        }
        return instance;
    }

    public void insert(PostInfo postInfo){
        postInfoDao.insert(postInfo);
    }

    public void deleteAll(){
        postInfoDao.deleteAll();
    }

    public void update(PostInfo postInfo){
        postInfoDao.update(postInfo);
    }

    /**
     * True when at least one post is stored for this user, forum type and target.
     */
    public boolean exists(String login_user_guid,String forum_type,String forum_target_id){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_target_id.eq(forum_target_id)));
        qb.orderDesc(PostInfoDao.Properties.Forum_dtime);
        return qb.list()!=null&&qb.list().size()>0;
    }

    /**
     * Returns the matching posts, newest first, or null when there are none.
     */
    public List<PostInfo> findPosts(String login_user_guid,String forum_type,String forum_target_id){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_target_id.eq(forum_target_id)));
        qb.orderDesc(PostInfoDao.Properties.Forum_dtime);
        return qb.list()!=null&&qb.list().size()>0?qb.list():null;
    }

    /**
     * Returns the slice [from_index, to_index) of the newest-first list and caps to_index at the
     * list size. For example, with 25 rows, from 20 and to 30 yield rows 20 to 24. A from_index
     * above the row count makes subList throw IndexOutOfBoundsException, and no matching rows
     * gives null.
     */
    public List<PostInfo> findPostsPage(String login_user_guid,String forum_type,String forum_target_id,int from_index,int to_index){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_target_id.eq(forum_target_id)));
        qb.orderDesc(PostInfoDao.Properties.Forum_dtime);
        return qb.list()!=null&&qb.list().size()>0?to_index>qb.list().size()?qb.list().subList(from_index,qb.list().size()):qb.list().subList(from_index,to_index):null;
    }

    /**
     * Deletes through a SQL delete query, so entities already loaded into the session's identity
     * scope are not detached from it.
     */
    public void deleteByTarget(String login_user_guid,String forum_type,String forum_target_id){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_target_id.eq(forum_target_id))).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByForumId(String login_user_guid,String forum_type,String forum_id){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_id.eq(forum_id))).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns the newest post with this forum id for the user and forum type, or null.
     */
    public PostInfo findByForumId(String login_user_guid,String forum_type,String forum_id){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(login_user_guid),PostInfoDao.Properties.Forum_type.eq(forum_type),PostInfoDao.Properties.Forum_id.eq(forum_id)));
        qb.orderDesc(PostInfoDao.Properties.Forum_dtime);
        return qb.list()!=null&&qb.list().size()>0?qb.list().get(0):null;
    }

    /**
     * Works like findByForumId but ignores forum type, so it picks the newest match across all
     * types.
     */
    public PostInfo findLatestByForumId(String loginUserGuid,String forumId){
        QueryBuilder<PostInfo> qb = postInfoDao.queryBuilder();
        qb.where(qb.and(PostInfoDao.Properties.Login_user_guid.eq(loginUserGuid),PostInfoDao.Properties.Forum_id.eq(forumId)));
        qb.orderDesc(PostInfoDao.Properties.Forum_dtime);
        return qb.list()!=null&&qb.list().size()>0?qb.list().get(0):null;
    }
}
