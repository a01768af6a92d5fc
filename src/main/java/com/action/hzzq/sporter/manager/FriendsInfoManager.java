/*
 * Wraps the greenDAO table of FriendsInfo rows in a process-wide singleton, reached through
 * getInstance, which also fetches the DAO from the application's DaoSession. Each row links an
 * owning user guid to one friend, identified by friend id or friend user guid, and carries a list
 * type and a friend type. Writes go straight to the DAO or through query-builder deletes. Reads
 * build a QueryBuilder from AND/OR conditions and turn an empty result into null or false. The
 * paged friend and follow queries apply fixed list-type and friend-type filters, sort by friend id
 * descending and slice the result in memory.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.FriendsInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 类型：操作好友信息数据库管理类
 */
public class FriendsInfoManager {

    private static FriendsInfoManager instance;//当前实例
    private Context context;//当前上下文

    /**
     * Assigned only inside getInstance after the constructor runs, so the manager must always be
     * obtained through getInstance; otherwise this is null and every method throws
     * NullPointerException.
     */
    private FriendsInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private FriendsInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static FriendsInfoManager getInstance(Context context) {
        // The instance is created only on the first call. Later calls return the same object and
        // ignore their context argument, so the DAO stays bound to the session fetched the first
        // time.
        if (instance == null) {
            instance = new FriendsInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getFriendsInfoDao();
        }
        return instance;
    }

    /**
     * 增
     * @param friendsInfo 好友信息实体
     */
    public void insert(FriendsInfo friendsInfo) {
        // The row is inserted as new with no check against existing owner and friend values, so
        // callers wanting one row per friend use the exists or delete methods first.
        dao.insert(friendsInfo);
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * 通过用户guid删除
     * @param userGuid 用户guid
     */
    public void deleteByUserGuid(String userGuid) {
        // Runs one SQL DELETE for every row of this owner, across all list types. Entities loaded
        // earlier stay attached in the session's identity scope.
        dao.queryBuilder().where(
                FriendsInfoDao.Properties.User_guid.eq(userGuid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过好友id删除
     *
     * @param friendsId 好友id
     */
    public void deleteByFriendsId(long friendsId) {
        dao.queryBuilder().where(
                FriendsInfoDao.Properties.Friends_id.eq(friendsId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid和好友id删除
     *
     * @param userGuid 用户guid
     * @param friendsId 好友id
     */
    public void deleteByUserGuidAndFriendsId(String userGuid,long friendsId) {
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        // qb.and joins the conditions, so a row must match both the owner guid and the friend id
        // to be deleted; rows for the same friend under another owner stay.
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),
                FriendsInfoDao.Properties.Friends_id.eq(friendsId)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid和好友guid删除
     * @param userGuid 用户guid
     * @param friendsUserGuid 好友userGuid
     */
    public void deleteByUserGuidAndFriendsUserGuid(String userGuid , String friendsUserGuid) {
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),
                FriendsInfoDao.Properties.Friends_user_guid.eq(friendsUserGuid)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid、好友guid和列表类型删除
     *
     * @param usrGuid         用户guid
     * @param friendsUserGuid 好友guid
     * @param listType 好友列表类型
     */
    public void deleteByUserGuidFriendsUserGuidAndListType(String usrGuid,String friendsUserGuid,String listType){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        // All three conditions must hold, so the same friend stays in the owner's other list
        // types.
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(usrGuid),
                FriendsInfoDao.Properties.Friends_user_guid.eq(friendsUserGuid),FriendsInfoDao.Properties.List_type.eq(listType)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid和列表类型删除
     * @param userGuid 用户guid
     * @param listType 列表类型
     */
    public void deleteByUserGuidAndListType(String userGuid,String listType){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),
                FriendsInfoDao.Properties.List_type.eq(listType)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid查询好友信息
     * @param userGuid 用户guid
     * @return 该用户guid的所有好友信息，没有时返回null
     */
    public List<FriendsInfo> findByUserGuid(String userGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(FriendsInfoDao.Properties.User_guid.eq(userGuid));
        // An empty result becomes null rather than an empty list, so callers must null-check
        // before iterating.
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list();
        }
        return null;
    }

    /**
     * 通过用户guid和好友guid查询好友信息
     * @param userGuid 用户guid
     * @param friendsUserGuid 好友guid
     */
    public FriendsInfo findByUserGuidAndFriendsUserGuid(String userGuid,String friendsUserGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.Friends_user_guid.eq(friendsUserGuid)));
        if(qb.list() != null && qb.list().size() > 0){
            // No ordering is set, so when several rows match, the one returned is whichever the
            // database lists first.
            return qb.list().get(0);
        }
        return null;
    }

    /**
     * 通过用户guid、好友guid和列表类型查询好友信息
     * @param userGuid 用户guid
     * @param friendsUserGuid 好友guid
     * @param listType 类型
     * @return 第一条匹配的好友信息，没有时返回null
     */
    public FriendsInfo findByUserGuidFriendsUserGuidAndListType(String userGuid,String friendsUserGuid,String listType){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.Friends_user_guid.eq(friendsUserGuid),FriendsInfoDao.Properties.List_type.eq(listType)));
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list().get(0);
        }
        return null;
    }

    /**
     * 通过用户guid和好友id查询指定好友
     *
     * @param userGuid 用户guid
     * @param friendsId 好友id
     * @return 第一条匹配的好友信息，没有时返回null
     */
    public FriendsInfo findByUserGuidAndFriendsId(String userGuid,long friendsId){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.Friends_id.eq(friendsId)));
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list().get(0);
        }
        return null;
    }

    /**
     * 通过用户guid查此用户是否存在
     *
     * @param userGuid 用户guid
     * @return 当前数据库中用户是否存在
     */
    public boolean existsByUserGuid(String userGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(FriendsInfoDao.Properties.User_guid.eq(userGuid));
        // True when at least one row of any list type has this owner guid.
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 更新
     *
     * @param friendsInfo 待更新实体
     */
    public void update(FriendsInfo friendsInfo) {
        // Writes every column of the entity back to the row with the same primary key, so the
        // entity should come from one of the find methods or carry its key.
        dao.update(friendsInfo);
    }

    /**
     * 根据用户guid和好友guid查询该用户是否存在
     *
     * @param userGuid 用户guid
     * @param friendsUserGuid 好友guid
     * @return 该用户是否存在
     */
    public boolean existsByUserGuidAndFriendsUserGuid(String userGuid,String friendsUserGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.Friends_user_guid.eq(friendsUserGuid)));
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 根据用户guid和好友id查询该用户是否存在
     *
     * @param userGuid 用户guid
     * @param friendsId 好友id
     * @return 该用户是否存在
     */
    public boolean existsByUserGuidAndFriendsId(String userGuid,String friendsId){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        // Uses the same AND match as findByUserGuidAndFriendsId but only reports whether a row
        // exists.
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.Friends_id.eq(friendsId)));
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 根据用户guid查询是否存在好友
     *
     * @param userGuid 用户guid
     * @return 是否存在
     */
    public boolean existsFriendByUserGuid(String userGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        // A row counts as a friend only when it is in list type "1" with friend type "1" or "2".
        // findFriendsPage uses the same filter, so this tells whether that page query would return
        // anything.
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.List_type.eq("1"),qb.or(FriendsInfoDao.Properties.Friends_type.eq("1"),FriendsInfoDao.Properties.Friends_type.eq("2"))));
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 根据分页返回好友
     *
     * @param userGuid 用户guid
     * @return 好友列表
     */
    public List<FriendsInfo> findFriendsPage(String userGuid,int start,int end){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.List_type.eq("1"),qb.or(FriendsInfoDao.Properties.Friends_type.eq("1"),FriendsInfoDao.Properties.Friends_type.eq("2"))));
        // Highest friend ids come first, so start 0 begins at the largest Friends_id.
        qb.orderDesc(FriendsInfoDao.Properties.Friends_id);
        if(qb.list() != null && qb.list().size() > 0){
            // end is exclusive and clamped to the row count: with 25 rows, start 20 and end 30
            // give subList(20, 25), which is five rows. start is not clamped, so start 30 with 25
            // rows makes subList throw IndexOutOfBoundsException; callers must keep start within
            // the count.
            if(end > qb.list().size()){
                return qb.list().subList(start, qb.list().size());
            }
            return qb.list().subList(start, end);
        }
        return null;
    }

    /**
     * 根据用户guid查询是否存在关注
     *
     * @param userGuid 用户guid
     * @return 是否存在
     */
    public boolean existsFollowByUserGuid(String userGuid){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        // Follow rows are list type "2" with friend type "2" or "3", the same filter
        // findFollowsPage uses.
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.List_type.eq("2"),qb.or(FriendsInfoDao.Properties.Friends_type.eq("2"),FriendsInfoDao.Properties.Friends_type.eq("3"))));
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 根据分页返回关注
     *
     * @param userGuid 用户guid
     * @return 关注列表
     */
    public List<FriendsInfo> findFollowsPage(String userGuid,int start,int end){
        QueryBuilder<FriendsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(FriendsInfoDao.Properties.User_guid.eq(userGuid),FriendsInfoDao.Properties.List_type.eq("2"),qb.or(FriendsInfoDao.Properties.Friends_type.eq("2"),FriendsInfoDao.Properties.Friends_type.eq("3"))));
        // Uses the same descending friend-id order and end clamping as findFriendsPage, with the
        // same rule that start must not exceed the row count.
        qb.orderDesc(FriendsInfoDao.Properties.Friends_id);
        if(qb.list() != null && qb.list().size() > 0){
            if(end > qb.list().size()){
                return qb.list().subList(start, qb.list().size());
            }
            return qb.list().subList(start, end);
        }
        return null;
    }
}
