/*
 * Stores CirclePageInfo rows in the local greenDAO database, reached through one shared instance
 * that gets its DAO from the application's DaoSession on the first getInstance call. Rows are
 * scoped by login user guid and then by forum target id, optionally narrowed by forum type, or
 * addressed by forum id. Full lists and single-row reads sort by forum time, newest first. The
 * paged read instead sorts by update time and slices the result in memory. The deletes match these
 * same scopes.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.CirclePageInfo;
import com.action.hzzq.sporter.greendao.CirclePageInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CirclePageManager {

    private Context context;

    private static CirclePageManager instance;

    private CirclePageInfoDao dao;

    /**
     * Only the first call's context is stored; later callers share that instance.
     */
    public static CirclePageManager getInstance(Context context) {
        if (instance == null) {
            instance = new CirclePageManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getCirclePageInfoDao();
        }
        return instance;
    }

    private CirclePageManager(Context context) {
        this.context = context;
    }

    public void insertInfo(CirclePageInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    public void updateInfo(CirclePageInfo info) {
        dao.update(info);
    }

    /**
     * True when the user has any row for the target, of any forum type.
     */
    public boolean existsByUserAndTarget(String loginUserGuid, String forumTargetId) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                CirclePageInfoDao.Properties.Forum_target_id.eq(forumTargetId)));
        queryBuilder.orderDesc(CirclePageInfoDao.Properties.Forum_dtime);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * User guid, forum type and target id must all match. The result comes newest forum time
     * first, or is null instead of an empty list.
     */
    public List<CirclePageInfo> listByUserTypeAndTarget(String loginUserGuid, String forumType, String forumTargetId) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid), CirclePageInfoDao.Properties.Forum_type.eq(forumType), CirclePageInfoDao.Properties.Forum_target_id.eq(forumTargetId)));
        queryBuilder.orderDesc(CirclePageInfoDao.Properties.Forum_dtime);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return null;
        } else {
            return queryBuilder.list();
        }
    }

    /**
     * Pages over the user's rows for the target, newest update time first, as a half-open range.
     * end is clamped to the row count, so twelve rows with start 10 and end 20 return rows 10 and
     * 11. A start above the row count or above end makes subList throw IndexOutOfBoundsException,
     * and no match returns null. The sort key here differs from the other reads, which use forum
     * time.
     */
    public List<CirclePageInfo> listPageByUserAndTarget(String loginUserGuid, String forumTargetId, int start, int end) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        CirclePageInfoDao.Properties.Forum_target_id.eq(forumTargetId))
        );
        queryBuilder.orderDesc(CirclePageInfoDao.Properties.Update_time);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return null;
        } else {
            if (end > queryBuilder.list().size()) {
                return queryBuilder.list().subList(start, queryBuilder.list().size());
            } else {
                return queryBuilder.list().subList(start, end);
            }
        }
    }

    /**
     * Removes only rows of the given forum type for the user and target; deleteByUserAndTarget
     * clears every type.
     */
    public void deleteByUserTypeAndTarget(String loginUserGuid, String forumType, String forumTargetId) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid), CirclePageInfoDao.Properties.Forum_type.eq(forumType), CirclePageInfoDao.Properties.Forum_target_id.eq(forumTargetId))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByUserAndTarget(String loginUserGuid, String forumTargetId) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                CirclePageInfoDao.Properties.Forum_target_id.eq(forumTargetId))).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes by forum id within the user's rows, whatever target or type they belong to.
     */
    public void deleteByUserAndForumId(String loginUserGuid, String forumId) {
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        CirclePageInfoDao.Properties.Forum_id.eq(forumId))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * If several rows share the forum id for this user, the one with the latest forum time is
     * returned; returns null when none match.
     */
    public CirclePageInfo getLatestByUserAndForumId(String loginUserGuid, String forumId) {
        CirclePageInfo circlePageInfo;
        QueryBuilder<CirclePageInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CirclePageInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        CirclePageInfoDao.Properties.Forum_id.eq(forumId))
        );
        queryBuilder.orderDesc(CirclePageInfoDao.Properties.Forum_dtime);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            circlePageInfo = null;
        } else {
            circlePageInfo = queryBuilder.list().get(0);
        }
        return circlePageInfo;
    }
}
