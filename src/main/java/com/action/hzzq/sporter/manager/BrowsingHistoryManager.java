/*
 * Stores browsing history rows in the local greenDAO database behind a single shared manager.
 * getInstance creates it once and attaches the BrowsingHistoryInfo DAO from the application's
 * DaoSession. Every lookup and delete filters on the same three values (login user guid, source
 * command and browsing history id), so an entry is identified by that triple.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfoDao;
import com.action.hzzq.sporter.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

public class BrowsingHistoryManager {

    private Context context;

    private static BrowsingHistoryManager instance;

    private BrowsingHistoryInfoDao dao;

    /**
     * Only the first call's context is kept. The DAO is assigned here rather than in the
     * constructor, so the instance works only as returned by this method.
     */
    public static BrowsingHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrowsingHistoryManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getBrowsingHistoryInfoDao();
        }
        return instance;
    }

    private BrowsingHistoryManager(Context context) {
        this.context = context;
    }

    public void insertInfo(BrowsingHistoryInfo info) {
        dao.insert(info);
    }

    public void clearAll() {
        dao.deleteAll();
    }

    public void updateInfo(BrowsingHistoryInfo info) {
        dao.update(info);
    }

    /**
     * True when any row matches all three values; no ordering is applied because only presence is
     * tested.
     */
    public boolean existsByUserCommandAndId(String loginUserGuid, String fromCommand, String browsingHistoryId) {
        QueryBuilder<BrowsingHistoryInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        BrowsingHistoryInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        BrowsingHistoryInfoDao.Properties.From_command.eq(fromCommand),
                        BrowsingHistoryInfoDao.Properties.Browsing_history_id.eq(browsingHistoryId))
        );
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When several rows share the same triple, sorting by add timestamp descending returns the
     * most recent one; returns null when none match.
     */
    public BrowsingHistoryInfo getLatestByUserCommandAndId(String loginUserGuid, String fromCommand, String browsingHistoryId) {
        BrowsingHistoryInfo history;
        QueryBuilder<BrowsingHistoryInfo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(queryBuilder.and(
                        BrowsingHistoryInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                        BrowsingHistoryInfoDao.Properties.From_command.eq(fromCommand),
                        BrowsingHistoryInfoDao.Properties.Browsing_history_id.eq(browsingHistoryId)));
        queryBuilder.orderDesc(BrowsingHistoryInfoDao.Properties.Add_timestamp);
        if (queryBuilder.list() == null || queryBuilder.list().size() <= 0) {
            history = null;
        } else {
            history = queryBuilder.list().get(0);
        }
        return history;

    }

    /**
     * Passing several conditions straight to where joins them with AND, the same as the explicit
     * and() used in the other methods. The delete runs in SQL without detaching loaded entities.
     */
    public void deleteByUserCommandAndId(String loginUserGuid, String fromCommand, String browsingHistoryId) {
        dao.queryBuilder().where(
                BrowsingHistoryInfoDao.Properties.Login_user_guid.eq(loginUserGuid),
                BrowsingHistoryInfoDao.Properties.From_command.eq(fromCommand),
                BrowsingHistoryInfoDao.Properties.Browsing_history_id.eq(browsingHistoryId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
