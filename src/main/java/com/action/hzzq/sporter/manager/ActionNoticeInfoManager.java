/*
 * Stores notice rows for a login user and source activity in the local greenDAO database through
 * one shared manager. getInstance builds the instance once and sets its DAO from the application's
 * DaoSession, so the DAO is in place before any other method runs. Reads and bulk deletes filter
 * on the same pair of user guid and activity id, while deleteById removes notices by their id
 * alone.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.ActionNoticeInfo;
import com.action.hzzq.sporter.greendao.ActionNoticeInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ActionNoticeInfoManager {

    private Context context;

    private static ActionNoticeInfoManager instance;

    private ActionNoticeInfoDao dao;

    /**
     * The context passed on later calls is not used; the first caller's context stays in the
     * instance.
     */
    public static ActionNoticeInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActionNoticeInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getActionNoticeInfoDao();
        }
        return instance;
    }

    private ActionNoticeInfoManager(Context context) {
        this.context = context;
    }

    public void insertInfo(ActionNoticeInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    public void updateInfo(ActionNoticeInfo info) {
        dao.update(info);
    }

    /**
     * Returns notices with the highest notice id first. When nothing matches it returns null
     * rather than an empty list, so callers need a null check before iterating.
     */
    public List<ActionNoticeInfo> listByUserAndActivity(String loginUserGuid, String activityTypeId) {
        QueryBuilder<ActionNoticeInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(ActionNoticeInfoDao.Properties.Login_user_guid.eq(loginUserGuid), ActionNoticeInfoDao.Properties.From_activity_id.eq(activityTypeId)));
        queryBuilder.orderDesc(ActionNoticeInfoDao.Properties.Notice_id);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return null;
        } else {
            return queryBuilder.list();

        }
    }

    /**
     * True when at least one notice row matches both the user guid and the activity id.
     */
    public boolean existsByUserAndActivity(String loginUserGuid, String activityTypeId) {
        QueryBuilder<ActionNoticeInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        ActionNoticeInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        ActionNoticeInfoDao.Properties.From_activity_id.eq(activityTypeId))
        );
        queryBuilder.orderDesc(ActionNoticeInfoDao.Properties.Notice_id);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public void deleteByUserAndActivity(String loginUserGuid, String activityTypeId) {
        QueryBuilder<ActionNoticeInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        ActionNoticeInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        ActionNoticeInfoDao.Properties.From_activity_id.eq(activityTypeId))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes every row whose notice id equals noticeId, whatever its user, without detaching
     * entities already loaded.
     */
    public void deleteById(long noticeId) {
        QueryBuilder<ActionNoticeInfo> queryBuilder = dao.queryBuilder();
        queryBuilder
                .where(
                        ActionNoticeInfoDao.Properties.Notice_id.eq(noticeId)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
