/*
 * Stores and queries message rows in a greenDAO table through a singleton reached with
 * getInstance. Messages are grouped by the guid of the logged-in user they belong to and
 * identified by message id. List queries sort by Message_time descending, so the newest comes
 * first. Empty results become null for lists and false for existence checks. The unread counter
 * returns its count as a String, "0" when nothing matches.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.greendao.NewsInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 类型：操作消息信息数据库管理类
 */
public class NewsInfoManager {

    private static NewsInfoManager instance;//当前实例
    private Context context;//当前上下文

    private NewsInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private NewsInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static NewsInfoManager getInstance(Context context) {
        // Built on the first call only; the DAO comes from the session fetched then, and later
        // context arguments are ignored.
        if (instance == null) {
            instance = new NewsInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getNewsInfoDao();
        }
        return instance;
    }

    /**
     * 增
     * @param newsInfo 消息信息实体
     */
    public void insert(NewsInfo newsInfo) {
        dao.insert(newsInfo);
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * 通过消息id删除消息
     * @param messageId 消息id
     */
    public void deleteByMessageId(String messageId) {
        // Removes every row with this message id across all login users, unlike the lookups below,
        // which also match the user guid.
        dao.queryBuilder().where(
                NewsInfoDao.Properties.Message_id.eq(messageId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid删除消息
     * @param loginUserGuid 用户guid
     */
    public void deleteByLoginUserGuid(String loginUserGuid) {
        // Clears one user's messages in a single SQL DELETE; entities loaded earlier stay attached
        // in the session's identity scope.
        dao.queryBuilder().where(
                NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取所有消息并且降序排列
     * @return  降序排列的消息
     */
    public List<NewsInfo> findAllOrderByTimeDesc(){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        qb.orderDesc(NewsInfoDao.Properties.Message_time);
        // Covers the messages of all users; an empty table gives null instead of an empty list.
        if(qb.list() == null || qb.list().size() <= 0){
            return null;
        }
        return qb.list();
    }

    /**
     * 获取当前用户最新的消息并且降序排列
     * @return  降序排列的消息
     */
    public List<NewsInfo> findByLoginUserGuid(String loginUserGuid){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        qb.where(NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid));
        qb.orderDesc(NewsInfoDao.Properties.Message_time);
        if(qb.list() == null || qb.list().size() <= 0){
            return null;
        }
        return qb.list();
    }

    /**
     * 查询当前用户是否有消息
     * @return  是否存在消息
     */
    public boolean existsByLoginUserGuid(String loginUserGuid){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        qb.where(NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid));
        qb.orderDesc(NewsInfoDao.Properties.Message_time);
        if(qb.list() == null || qb.list().size() <= 0){
            return false;
        }
        return true;
    }

    /**
     * 查询当前用户是否有指定的消息
     * @return  是否存在该消息
     */
    public boolean existsByLoginUserGuidAndMessageId(String loginUserGuid,String messageId){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        // A row must match both the user guid and the message id; the same id stored for another
        // user does not count.
        qb.where(qb.and(NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),NewsInfoDao.Properties.Message_id.eq(messageId)));
        qb.orderDesc(NewsInfoDao.Properties.Message_time);
        if(qb.list() == null || qb.list().size() <= 0){
            return false;
        }
        return true;
    }

    /**
     * 获取当前用户指定的消息返回
     * @param loginUserGuid 登录用户guid
     * @param messageId 消息id
     * @return  消息
     */
    public NewsInfo findByLoginUserGuidAndMessageId(String loginUserGuid,String messageId){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),NewsInfoDao.Properties.Message_id.eq(messageId)));
        // If one message id is stored more than once for a user, the copy with the latest
        // Message_time is returned.
        qb.orderDesc(NewsInfoDao.Properties.Message_time);
        if(qb.list() == null || qb.list().size() <= 0){
            return null;
        }
        return qb.list().get(0);
    }

    /**
     * 获取用户未读的消息数量
     * @return  消息数量
     */
    public String countUnreadByLoginUserGuid(String loginUserGuid){
        QueryBuilder<NewsInfo> qb = dao.queryBuilder();
        // Unread means Message_is_read equals the string "0"; any other stored value counts as
        // read.
        qb.where(qb.and(NewsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),NewsInfoDao.Properties.Message_is_read.eq("0")));
        if(qb.list() == null || qb.list().size() <= 0){
            return "0";
        }
        // The row count is returned as text, for example three unread rows give "3".
        return String.valueOf(qb.list().size());
    }

    /**
     * 更新
     *
     * @param newsInfo
     *            待更新实体
     */
    public void update(NewsInfo newsInfo) {
        // Rewrites the row whose primary key matches the entity, such as after changing its read
        // flag.
        dao.update(newsInfo);
    }
}
