/*
 * Records operation-habit rows per logged-in user and per screen name in a greenDAO table reached
 * through a singleton from getInstance. Rows are only appended by insert, so one user and screen
 * can build up several rows. findLatestByLoginUserGuidAndActivityName picks the row with the
 * greatest Add_timestamp, and deleteByLoginUserGuidAndActivityName removes all of them.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.OperationHabitInfo;
import com.action.hzzq.sporter.greendao.OperationHabitInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 类型：操作用户操作习惯数据库管理类
 */
public class OperationHabitInfoManager {

    private static OperationHabitInfoManager instance;//当前实例
    private Context context;//当前上下文

    private OperationHabitInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private OperationHabitInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static OperationHabitInfoManager getInstance(Context context) {
        // Created on the first call only; later calls return it unchanged and ignore their
        // context.
        if (instance == null) {
            instance = new OperationHabitInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getOperationHabitInfoDao();
        }
        return instance;
    }

    /**
     * 增
     * @param operationHabitInfo 操作习惯信息
     */
    public void insert(OperationHabitInfo operationHabitInfo) {
        dao.insert(operationHabitInfo);
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * 更新
     *
     * @param operationHabitInfo
     *            待更新实体
     */
    public void update(OperationHabitInfo operationHabitInfo) {
        // Matches the row by the entity's primary key, so the entity should come from a find call.
        dao.update(operationHabitInfo);
    }

    /**
     * 根据用户guid和操作的界面名称查找出该用户最新的操作习惯
     * @param loginUserGuid 用户guid
     * @param activityName 界面名称
     * @return 当前用户最新的一条记录
     */
    public OperationHabitInfo findLatestByLoginUserGuidAndActivityName(String loginUserGuid,String activityName){
        QueryBuilder<OperationHabitInfo> qb = dao.queryBuilder();
        qb.where(qb.and(OperationHabitInfoDao.Properties.Login_user_guid.eq(loginUserGuid),OperationHabitInfoDao.Properties.For_activity_name.eq(activityName)));
        // Descending order makes the first row the latest. Among rows with equal timestamps, the
        // database decides which comes first.
        qb.orderDesc(OperationHabitInfoDao.Properties.Add_timestamp);
        // A user with no row for this screen gets null.
        if(qb.list() == null || qb.list().size() <= 0){
            return null;
        }
        return qb.list().get(0);
    }

    /**
     * 根据用户guid和操作的界面名称删除其对应的操作习惯
     * @param loginUserGuid 用户guid
     * @param activityName 界面名称
     */
    public void deleteByLoginUserGuidAndActivityName(String loginUserGuid,String activityName){
        QueryBuilder<OperationHabitInfo> qb = dao.queryBuilder();
        // Both conditions must match, so the same screen's rows for other users stay.
        qb.where(qb.and(OperationHabitInfoDao.Properties.Login_user_guid.eq(loginUserGuid),OperationHabitInfoDao.Properties.For_activity_name.eq(activityName)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
