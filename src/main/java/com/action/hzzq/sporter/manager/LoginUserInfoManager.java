/*
 * Keeps the stored login-user records in a greenDAO table behind a singleton obtained with
 * getInstance. replace clears the table before inserting, so while all writes go through it the
 * table holds at most one row. The read methods still sort by Add_timestamp descending and take
 * the first row as the latest login. hasAnyLogin only asks whether any row exists, while
 * hasValidLogin also requires a non-empty user guid on the newest row.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 类型：操作当前登录用户信息数据库表管理类
 */
public class LoginUserInfoManager {

    private static LoginUserInfoManager instance;//当前实例
    private Context context;//当前上下文

    private LoginUserInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private LoginUserInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static LoginUserInfoManager getInstance(Context context) {
        // Created on the first call only; later calls reuse it and ignore their context argument.
        if (instance == null) {
            instance = new LoginUserInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getLoginUserInfoDao();
        }
        return instance;
    }

    /**
     * 删除并新增
     * @param loginUserInfo 待新增的登录用户实体
     */
    public void replace(LoginUserInfo loginUserInfo){
        // Clearing first is what keeps a single current login; swapping the two calls would delete
        // the row just inserted.
        deleteAll();
        dao.insert(loginUserInfo);
    }

    /**
     * 删除所有数据
     */
    public void deleteAll(){
        dao.deleteAll();
    }

    /**
     * 获取是否有登录的用户
     * @return  是否有登录的用户
     */
    public boolean hasValidLogin(){
        QueryBuilder<LoginUserInfo> qb = dao.queryBuilder().orderDesc(LoginUserInfoDao.Properties.Add_timestamp);
        if(qb == null || qb.list().size() <= 0){
            return false;
        }
        LoginUserInfo info = qb.list().get(0);
        // A newest row with a null or empty user guid counts as no valid login, although
        // hasAnyLogin still reports it.
        if(!TextUtils.isEmpty(info.getUser_guid())){
            return true;
        }
        return false;
    }

    /**
     * 获取是否有登录的用户
     * @return  是否有登录的用户
     */
    public boolean hasAnyLogin(){
        QueryBuilder<LoginUserInfo> qb = dao.queryBuilder();
        if(qb == null || qb.list().size() <= 0){
            return false;
        }
        return true;
    }

    /**
     * 取得最新的登录用户信息
     * @return 登录用户信息
     */
    public LoginUserInfo getLatestLogin(){
        QueryBuilder<LoginUserInfo> qb = dao.queryBuilder();
        // Descending order makes index 0 the row with the greatest Add_timestamp; an empty table
        // gives null.
        qb.orderDesc(LoginUserInfoDao.Properties.Add_timestamp);
        if(qb == null || qb.list().size() <= 0){
            return null;
        }
        return qb.list().get(0);
    }

    /**
     * 更新
     *
     * @param loginUserInfo
     *            待更新实体
     */
    public void update(LoginUserInfo loginUserInfo) {
        dao.update(loginUserInfo);
    }
}
