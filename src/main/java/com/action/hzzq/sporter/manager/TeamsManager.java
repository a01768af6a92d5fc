/*
 * Caches the teams linked to each user in the local greenDAO database through a singleton bound to
 * the TeamsInfo DAO from the application's DaoSession. Rows are keyed by user guid and team id.
 * Each row also carries the guid of the team's creator, which the creator queries compare with the
 * user's own guid. Lookups return null instead of empty results.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.greendao.TeamsInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TeamsManager {
    private Context context;
    private TeamsInfoDao teamsInfoDao;
    private static TeamsManager instance;

    private TeamsManager(Context context){
        this.context = context;
    }

    /**
     * The DAO is bound only when the first instance is made, using that call's context.
     */
    public static TeamsManager getInstance(Context context){
        if(instance == null){
            instance = new TeamsManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.teamsInfoDao = daoSession.getTeamsInfoDao();
        }
        return instance;
    }

    public void insert(TeamsInfo teamsInfo){
        teamsInfoDao.insert(teamsInfo);
    }

    public void deleteAll(){
        teamsInfoDao.deleteAll();
    }

    /**
     * Removes all of the user's team rows with a single delete query; entities cached in the
     * session are not detached.
     */
    public void deleteByUserGuid(String user_guid){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(TeamsInfoDao.Properties.User_guid.eq(user_guid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByUserAndTeam(String user_guid,String team_id){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(qb.and(TeamsInfoDao.Properties.User_guid.eq(user_guid),TeamsInfoDao.Properties.Team_id.eq(team_id))).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns all of the user's team rows, or null when there are none.
     */
    public List<TeamsInfo> findByUserGuid(String user_guid){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(TeamsInfoDao.Properties.User_guid.eq(user_guid));
        return qb.list()!=null&&qb.list().size()>0?qb.list():null;
    }

    public TeamsInfo findByUserAndTeam(String user_guid,String team_id){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(qb.and(TeamsInfoDao.Properties.User_guid.eq(user_guid),TeamsInfoDao.Properties.Team_id.eq(team_id)));
        // No ordering is set, so a duplicate user-and-team pair yields whichever row the database
        // returns first.
        return qb.list()!=null&&qb.list().size()>0?qb.list().get(0):null;
    }

    public boolean existsByUserGuid(String user_guid){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(TeamsInfoDao.Properties.User_guid.eq(user_guid));
        return qb.list()!=null&&qb.list().size()>0;
    }

    public boolean existsByUserAndTeam(String user_guid,String team_id){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(qb.and(TeamsInfoDao.Properties.User_guid.eq(user_guid),TeamsInfoDao.Properties.Team_id.eq(team_id)));
        return qb.list()!=null&&qb.list().size()>0;
    }

    public void update(TeamsInfo teamsInfo){
        teamsInfoDao.update(teamsInfo);
    }

    /**
     * A row matches only when both User_guid and Team_creator_guid equal the given guid. So this
     * is true when the user created at least one of their stored teams.
     */
    public boolean isTeamCreator(String user_guid){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(qb.and(TeamsInfoDao.Properties.User_guid.eq(user_guid),TeamsInfoDao.Properties.Team_creator_guid.eq(user_guid)));
        return qb.list()!=null&&qb.list().size()>0;
    }

    /**
     * Uses the same filter as isTeamCreator and returns those rows, or null when there are none.
     */
    public List<TeamsInfo> findCreatedTeams(String user_guid){
        QueryBuilder<TeamsInfo> qb = teamsInfoDao.queryBuilder();
        qb.where(qb.and(TeamsInfoDao.Properties.User_guid.eq(user_guid),TeamsInfoDao.Properties.Team_creator_guid.eq(user_guid)));
        return qb.list()!=null&&qb.list().size()>0?qb.list():null;
    }
}
