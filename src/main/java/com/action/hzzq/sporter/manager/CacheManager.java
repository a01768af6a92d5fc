/*
 * Stores CacheInfo rows in the local greenDAO database, reached through one shared instance built
 * on the first getInstance call. Entries are grouped by action code and can be narrowed by user
 * guid and a first key, and reads pick the newest entry by its time column. Deletes work at three
 * scopes: all rows for an action code, an action code with a key, or a user with an action code.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.CacheInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CacheManager {

    private Context context;

    private static CacheManager instance;

    private CacheInfoDao dao;

    /**
     * Later calls ignore their context and return the instance already built with its DAO.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getCacheInfoDao();
        }
        return instance;
    }

    private CacheManager(Context context) {
        this.context = context;
    }

    public void insertInfo(CacheInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    /**
     * Removes the action code's rows for every user and every key in one SQL delete.
     */
    public void deleteByActionCode(String actionCode) {
        dao.queryBuilder().where(CacheInfoDao.Properties.Action_code.eq(actionCode)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Unlike the lookups, this filter has no user guid, so matching rows of all users are removed.
     */
    public void deleteByActionCodeAndKey(String actionCode, String key1) {
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CacheInfoDao.Properties.Action_code.eq(actionCode),
                        CacheInfoDao.Properties.Key_1.eq(key1))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByUserAndActionCode(String loginUserGuid, String actionCode) {
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CacheInfoDao.Properties.Action_code.eq(actionCode),
                        CacheInfoDao.Properties.User_guid.eq(loginUserGuid))
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Ordering by time descending returns the newest row for the user and action code across all
     * key values; returns null when none match.
     */
    public CacheInfo getLatestByUserAndActionCode(String loginUserGuid, String actionCode) {
        CacheInfo cacheInfo;
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CacheInfoDao.Properties.User_guid.eq(loginUserGuid),
                        CacheInfoDao.Properties.Action_code.eq(actionCode))
        );
        queryBuilder.orderDesc(CacheInfoDao.Properties.Time);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            cacheInfo = null;
        } else {
            cacheInfo = queryBuilder.list().get(0);
        }
        return cacheInfo;
    }

    public boolean existsByUserAndActionCode(String loginUserGuid, String actionCode) {
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                CacheInfoDao.Properties.User_guid.eq(loginUserGuid),
                CacheInfoDao.Properties.Action_code.eq(actionCode)));
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns every cached row, newest time first, or null instead of an empty list when the table
     * has no rows.
     */
    public List<CacheInfo> listAll() {
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.orderDesc(CacheInfoDao.Properties.Time);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return null;
        } else {
            return queryBuilder.list();
        }
    }

    public void updateInfo(CacheInfo info) {
        dao.update(info);
    }

    /**
     * Narrowest read: user guid, action code and key must all match, and the row with the newest
     * time wins; returns null when nothing matches.
     */
    public CacheInfo getLatestByUserActionAndKey(String loginUserGuid, String actionCode, String key1) {
        QueryBuilder<CacheInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        CacheInfoDao.Properties.User_guid.eq(loginUserGuid),
                        CacheInfoDao.Properties.Action_code.eq(actionCode),
                        CacheInfoDao.Properties.Key_1.eq(key1))
        );
        queryBuilder.orderDesc(CacheInfoDao.Properties.Time);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return null;
        } else {
            return queryBuilder.list().get(0);
        }
    }
}
