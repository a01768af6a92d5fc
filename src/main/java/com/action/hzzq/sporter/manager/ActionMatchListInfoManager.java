/*
 * Stores match list rows for a login user and source activity in the local greenDAO database,
 * behind one shared instance. The first getInstance call creates that instance and takes its DAO
 * from the application's DaoSession, and every other method goes through that DAO. Rows are found
 * and deleted by the pair of login user guid and source activity id, and the newest row is picked
 * by add timestamp.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.ActionMatchListInfo;
import com.action.hzzq.sporter.greendao.ActionMatchListInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

public class ActionMatchListInfoManager {

    private Context context;

    private static ActionMatchListInfoManager instance;

    private ActionMatchListInfoDao dao;

    /**
     * Only the first call uses its context; later calls return the stored instance and ignore the
     * argument.
     */
    public static ActionMatchListInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActionMatchListInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getActionMatchListInfoDao();
        }
        return instance;
    }

    private ActionMatchListInfoManager(Context context) {
        this.context = context;
    }

    public void insertInfo(ActionMatchListInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    public void updateInfo(ActionMatchListInfo info) {
        dao.update(info);
    }

    /**
     * Both conditions must match. The delete runs as one SQL statement and does not detach
     * entities already loaded into the session.
     */
    public void deleteByUserAndActivity(String loginUserGuid, String activityTypeId) {
        QueryBuilder<ActionMatchListInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        ActionMatchListInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        ActionMatchListInfoDao.Properties.From_activity_id.eq(activityTypeId))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public ActionMatchListInfo getLatestByUserAndActivity(String loginUserGuid, String activityTypeId) {
        ActionMatchListInfo matchlist;
        QueryBuilder<ActionMatchListInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        ActionMatchListInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        ActionMatchListInfoDao.Properties.From_activity_id.eq(activityTypeId)));
        // Sorting newest first makes get(0) below the row with the largest add timestamp; with no
        // match the method returns null.
        queryBuilder.orderDesc(ActionMatchListInfoDao.Properties.Add_timestamp);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            matchlist = null;
        } else {
            matchlist = queryBuilder.list().get(0);
        }
        return matchlist;
    }

}
