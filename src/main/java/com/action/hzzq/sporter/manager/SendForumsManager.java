/*
 * Keeps unsent post drafts in the local greenDAO database behind a singleton whose DAO is fetched
 * from the application's DaoSession on the first getInstance call. A draft is found either by its
 * own draft id or by user, forum type and target. Which column holds the target depends on the
 * forum type.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

// 发帖草稿数据接口类
public class SendForumsManager {

    private Context context;
    private SendForumsInfoDao sendForumsInfoDao;
    private static SendForumsManager instance;

    //构造函数
    private SendForumsManager(Context context) {
        this.context = context;
    }

    // 单例模式获得草稿数据库操作对象
    public static SendForumsManager getInstance(Context context) {
        // Later calls return the existing instance, and their context is not used.
        if(instance == null) {
            instance = new SendForumsManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.sendForumsInfoDao = daoSession.getSendForumsInfoDao();
        }
        return instance;
    }

    // 插入草稿信息到本地数据库
    public void insert(SendForumsInfo sendFormsInfo) {
        sendForumsInfoDao.insert(sendFormsInfo);
    }

    // 删除所有草稿信息
    public void deleteAll() {
        sendForumsInfoDao.deleteAll();
    }

    // 按草稿编号查找草稿数据
    public SendForumsInfo findBySendForumsId(String sendForumsId) {
        QueryBuilder<SendForumsInfo> qb = sendForumsInfoDao.queryBuilder();
        qb.where(SendForumsInfoDao.Properties.Send_forums_id.eq(sendForumsId));
        // Returns the first matching draft or null; no sort order is applied.
        return qb.list()!=null&&qb.list().size()>0? qb.list().get(0):null;
    }

    // 更新草稿信息到本地数据库
    public void update(SendForumsInfo sendFormsInfo) {
        sendForumsInfoDao.update(sendFormsInfo);
    }

    // 查找某一特定草稿数据
    public SendForumsInfo findByUserTypeTarget(final String userGuid, final String forumType, final String targetId) {
        if (forumType.equals("team")) {
            QueryBuilder<SendForumsInfo> qb = sendForumsInfoDao.queryBuilder();
            qb.where(qb.and(SendForumsInfoDao.Properties.User_guid.eq(userGuid),
                    SendForumsInfoDao.Properties.Forum_type.eq(forumType),
                    SendForumsInfoDao.Properties.Team_id.eq(targetId)));
            qb.orderDesc(SendForumsInfoDao.Properties.Add_timestamp);
            return qb.list() != null && qb.list().size() > 0 ? qb.list().get(0) : null;
        } else if (forumType.equals("activity")) {
            QueryBuilder<SendForumsInfo> qb = sendForumsInfoDao.queryBuilder();
            qb.where(qb.and(SendForumsInfoDao.Properties.User_guid.eq(userGuid),
                    SendForumsInfoDao.Properties.Forum_type.eq(forumType),
                    SendForumsInfoDao.Properties.Activity_id.eq(targetId)));
            qb.orderDesc(SendForumsInfoDao.Properties.Add_timestamp);
            return qb.list() != null && qb.list().size() > 0 ? qb.list().get(0) : null;
        } else {
            return null;
        }
    }

}
