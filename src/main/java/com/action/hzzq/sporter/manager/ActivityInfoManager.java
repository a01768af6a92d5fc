/*
 * Stores activity rows in the local greenDAO database behind one shared instance, whose DAO comes
 * from the application's DaoSession on the first getInstance call. Lookups by user and type accept
 * rows for the given user guid and also rows whose user guid is empty. The paging method sorts by
 * sort id, then activity id, and slices that result in memory. Single rows are checked by activity
 * id and deleted by the user guid and activity id pair.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.ActivityInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ActivityInfoManager {

    private Context context;

    private static ActivityInfoManager instance;

    private ActivityInfoDao dao;

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static ActivityInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getActivityInfoDao();
        }
        return instance;
    }

    private ActivityInfoManager(Context context) {
        this.context = context;
    }

    public void insertInfo(ActivityInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    public void updateInfo(ActivityInfo info) {
        dao.update(info);
    }

    public boolean existsByUserAndType(String loginUserGuid, String activityType) {

        QueryBuilder<ActivityInfo> queryBuilder = dao.queryBuilder();
        // The OR admits rows stored with an empty user guid as well as the given user's rows; the
        // activity type must match in both cases.
        queryBuilder.where(queryBuilder.and(
                        queryBuilder.or(
                                ActivityInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                                ActivityInfoDao.Properties.Login_user_guid.eq("")),
                        ActivityInfoDao.Properties.Activity_type.eq(activityType))
        );
        queryBuilder.orderDesc(ActivityInfoDao.Properties.Add_timestamp);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * start and end act as a half-open index range over the sorted rows, and end is clamped to the
     * row count: seven rows with start 5 and end 10 give rows 5 and 6. A start past the row count,
     * a negative start or a start greater than end makes subList throw IndexOutOfBoundsException.
     * No match returns null.
     */
    public List<ActivityInfo> listPageByUserAndType(String loginUserGuid, String activityType, int start, int end) {
        QueryBuilder<ActivityInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        queryBuilder.or(
                                ActivityInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                                ActivityInfoDao.Properties.Login_user_guid.eq("")),
                        ActivityInfoDao.Properties.Activity_type.eq(activityType))
        );
        // Ascending sort id decides the order first; rows with equal sort id fall back to the
        // highest activity id first.
        queryBuilder.orderAsc(ActivityInfoDao.Properties.Sortid).orderDesc(ActivityInfoDao.Properties.Activity_id);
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
     * Matches on activity id alone, so a row saved under any user guid counts.
     */
    public boolean existsByActivityId(long activityId) {
        QueryBuilder<ActivityInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(ActivityInfoDao.Properties.Activity_id.eq(activityId));
        queryBuilder.orderDesc(ActivityInfoDao.Properties.Add_timestamp);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public void deleteByUserAndActivityId(String loginUserGuid, long activityId) {
        QueryBuilder<ActivityInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        ActivityInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        ActivityInfoDao.Properties.Activity_id.eq(activityId))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
