/*
 * Caches activity participant rows in a greenDAO table behind a singleton from getInstance. Each
 * row holds the logged-in user's guid, the activity id it came from, and the participant's own id
 * and guid. Lookups match login user and activity together, return participants in ascending
 * Add_timestamp order and give null when there are none. Deletes can target a whole activity for
 * one login user, one participant id, or one participant guid within an activity.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.greendao.ParticipantsInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 类型：操作参与者信息数据库管理类
 */
public class ParticipantsInfoManager {

    private static ParticipantsInfoManager instance;//当前实例
    private Context context;//当前上下文

    private ParticipantsInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private ParticipantsInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static ParticipantsInfoManager getInstance(Context context) {
        // Built on the first call only; the DAO is bound to the session fetched then, and later
        // context arguments are ignored.
        if (instance == null) {
            instance = new ParticipantsInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getParticipantsInfoDao();
        }
        return instance;
    }

    /**
     * 增
     * @param participantsInfo 参与者信息
     */
    public void insert(ParticipantsInfo participantsInfo) {
        // No duplicate check is made, so the same participant can be stored twice under one
        // activity.
        dao.insert(participantsInfo);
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
     * @param participantsInfo
     *            待更新实体
     */
    public void update(ParticipantsInfo participantsInfo) {
        dao.update(participantsInfo);
    }

    /**
     * 通过用户guid和活动id查询参与用户
     * @param loginUserGuid 用户guid
     * @param fromActivityId 活动id
     * @return 所查询到的参与用户
     */
    public List<ParticipantsInfo> findByLoginUserGuidAndActivityId(String loginUserGuid,String fromActivityId){
        QueryBuilder<ParticipantsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(ParticipantsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),ParticipantsInfoDao.Properties.From_activity_id.eq(fromActivityId)));
        // Ascending order puts the earliest added participant first; rows added at times 5, 2 and
        // 9 come back as 2, 5, 9.
        qb.orderAsc(ParticipantsInfoDao.Properties.Add_timestamp);
        // No matching rows gives null rather than an empty list.
        if(qb.list() == null || qb.list().size() <= 0){
            return null;
        }else{
            return qb.list();
        }
    }

    /**
     * 查询用户（登录的用户）和其所在某个活动的参与情况
     * @param loginUserGuid 用户guid
     * @param fromActivityId 活动id
     * @return 是否在活动中
     */
    public boolean existsByLoginUserGuidAndActivityId(String loginUserGuid,String fromActivityId){
        QueryBuilder<ParticipantsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(ParticipantsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),ParticipantsInfoDao.Properties.From_activity_id.eq(fromActivityId)));
        qb.orderDesc(ParticipantsInfoDao.Properties.Add_timestamp);
        // True as soon as at least one participant row is cached for this login user and activity.
        if(qb.list() == null || qb.list().size() <= 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 根据用户guid和活动id删除参与用户
     * @param loginUserGuid 用户guid
     * @param fromActivityId 活动id
     */
    public void deleteByLoginUserGuidAndActivityId(String loginUserGuid,String fromActivityId){
        QueryBuilder<ParticipantsInfo> qb = dao.queryBuilder();
        qb.where(qb.and(ParticipantsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),ParticipantsInfoDao.Properties.From_activity_id.eq(fromActivityId)));
        // Removes the whole participant list of one activity for this login user in a single SQL
        // DELETE.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据参加者id删除参加者记录
     * @param participantsId 参加者id
     */
    public void deleteByParticipantsId(String participantsId){
        // Matches on participant id alone, so the row is removed whatever login user or activity
        // it is stored under.
        dao.queryBuilder().where(
                ParticipantsInfoDao.Properties.Participants_id.eq(participantsId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据登录用户guid和用户guid和活动id删除参加者记录
     * @param loginUserGuid 登录用户guid
     * @param participantsGuid 用户guid
     * @param fromActivityId 活动id
     */
    public void deleteByLoginUserGuidParticipantsGuidAndActivityId(String loginUserGuid,String participantsGuid,String fromActivityId){
        QueryBuilder<ParticipantsInfo> qb = dao.queryBuilder();
        // All three conditions must match, so the same participant stays in other activities and
        // under other login users.
        qb.where(qb.and(ParticipantsInfoDao.Properties.Login_user_guid.eq(loginUserGuid),ParticipantsInfoDao.Properties.Participants_guid.eq(participantsGuid),ParticipantsInfoDao.Properties.From_activity_id.eq(fromActivityId)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
