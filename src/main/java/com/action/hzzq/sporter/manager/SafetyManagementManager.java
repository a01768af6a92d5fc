/*
 * Keeps per-user safety management records in the local greenDAO database, reached through a
 * singleton that takes its DAO from the application's DaoSession on first use. Records are keyed
 * by user guid, plus a type for single lookups. Both the list lookup and the single lookup return
 * null when nothing matches.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.SafetyManagementInfo;
import com.action.hzzq.sporter.greendao.SafetyManagementInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SafetyManagementManager {
    private Context context;
    private SafetyManagementInfoDao safetyManagementInfoDao;
    private static SafetyManagementManager instance;

    private SafetyManagementManager(Context context){
        this.context = context;
    }

    /**
     * Only the first call's context is used to fetch the DAO; later calls reuse that instance.
     */
    public static SafetyManagementManager getInstance(Context context){
        if(instance == null){
            instance = new SafetyManagementManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.safetyManagementInfoDao = daoSession.getSafetyManagementInfoDao();
        }
        return instance;
    }

    public void insert(SafetyManagementInfo safetyInfo){
        safetyManagementInfoDao.insert(safetyInfo);
    }

    public void update(SafetyManagementInfo safetyInfo){
        safetyManagementInfoDao.update(safetyInfo);
    }

    public void deleteAll(){
        safetyManagementInfoDao.deleteAll();
    }

    /**
     * Removes every record for the user with one delete query, without detaching entities already
     * cached in the session.
     */
    public void deleteByUserGuid(String userGuid){
        QueryBuilder<SafetyManagementInfo> qb = safetyManagementInfoDao.queryBuilder();
        qb.where(SafetyManagementInfoDao.Properties.User_guid.eq(userGuid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<SafetyManagementInfo> findByUserGuid(String userGuid){
        QueryBuilder<SafetyManagementInfo> qb = safetyManagementInfoDao.queryBuilder();
        qb.where(SafetyManagementInfoDao.Properties.User_guid.eq(userGuid));
        return qb.list()!=null&&qb.list().size()>0?qb.list():null;
    }

    /**
     * No ordering is set, so if several rows share the same user and type, the one returned is
     * whichever the database lists first.
     */
    public SafetyManagementInfo findByUserGuidAndType(String userGuid,String type){
        QueryBuilder<SafetyManagementInfo> qb = safetyManagementInfoDao.queryBuilder();
        qb.where(qb.and(SafetyManagementInfoDao.Properties.User_guid.eq(userGuid),SafetyManagementInfoDao.Properties.Type.eq(type)));
        return qb.list()!=null&&qb.list().size()>0?qb.list().get(0):null;
    }

    /**
     * True when the user has at least one stored record.
     */
    public boolean existsByUserGuid(String userGuid){
        QueryBuilder<SafetyManagementInfo> qb = safetyManagementInfoDao.queryBuilder();
        qb.where(SafetyManagementInfoDao.Properties.User_guid.eq(userGuid));
        return qb.list()!=null&&qb.list().size()>0;
    }



}
