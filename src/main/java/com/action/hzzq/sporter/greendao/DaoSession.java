/*
 * Builds one database session that holds sixteen table DAOs for the app's greenDAO entities. The
 * constructor takes the shared per-DAO configs from the map and clones each one. It gives each
 * clone an identity scope of the requested type, builds the DAO on that clone with this session,
 * and registers the DAO under its entity class so the base session's generic entity calls can find
 * it. The config fields keep those clones so clear() can later empty every DAO's identity scope,
 * and the getters hand out the DAOs built once here.
 */
package com.action.hzzq.sporter.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the map's configs; each holds the identity scope its DAO caches
     * entities in, and clear() reaches those scopes through these fields.
     */
    private final DaoConfig loginUserInfoDaoConfig;
    private final DaoConfig cacheInfoDaoConfig;
    private final DaoConfig personalFolderInfoDaoConfig;
    private final DaoConfig safetyManagementInfoDaoConfig;
    private final DaoConfig newsInfoDaoConfig;
    private final DaoConfig friendsInfoDaoConfig;
    private final DaoConfig teamsInfoDaoConfig;
    private final DaoConfig sendForumsInfoDaoConfig;
    private final DaoConfig postInfoDaoConfig;
    private final DaoConfig circlePageInfoDaoConfig;
    private final DaoConfig activityInfoDaoConfig;
    private final DaoConfig operationHabitInfoDaoConfig;
    private final DaoConfig participantsInfoDaoConfig;
    private final DaoConfig actionMatchListInfoDaoConfig;
    private final DaoConfig actionNoticeInfoDaoConfig;
    private final DaoConfig browsingHistoryInfoDaoConfig;

    /**
     * One DAO per table, created once in the constructor and shared by every caller of the
     * matching getter, so they all see the same identity scope.
     */
    private final LoginUserInfoDao loginUserInfoDao;
    private final CacheInfoDao cacheInfoDao;
    private final PersonalFolderInfoDao personalFolderInfoDao;
    private final SafetyManagementInfoDao safetyManagementInfoDao;
    private final NewsInfoDao newsInfoDao;
    private final FriendsInfoDao friendsInfoDao;
    private final TeamsInfoDao teamsInfoDao;
    private final SendForumsInfoDao sendForumsInfoDao;
    private final PostInfoDao postInfoDao;
    private final CirclePageInfoDao circlePageInfoDao;
    private final ActivityInfoDao activityInfoDao;
    private final OperationHabitInfoDao operationHabitInfoDao;
    private final ParticipantsInfoDao participantsInfoDao;
    private final ActionMatchListInfoDao actionMatchListInfoDao;
    private final ActionNoticeInfoDao actionNoticeInfoDao;
    private final BrowsingHistoryInfoDao browsingHistoryInfoDao;

    /**
     * daoConfigMap must hold an entry for every one of the sixteen DAO classes read below; a
     * missing entry makes get return null and the following clone call throw, so construction
     * fails.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database; its transaction helpers run against it.
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next belongs to
        // this session and not to the map's entry, which other sessions may clone too.
        loginUserInfoDaoConfig = daoConfigMap.get(LoginUserInfoDao.class).clone();
        // Must run before the DAO is built on this config; the scope type chosen by the caller
        // decides whether loaded entities are cached and reused by key within this session.
        loginUserInfoDaoConfig.initIdentityScope(type);

        cacheInfoDaoConfig = daoConfigMap.get(CacheInfoDao.class).clone();
        cacheInfoDaoConfig.initIdentityScope(type);

        personalFolderInfoDaoConfig = daoConfigMap.get(PersonalFolderInfoDao.class).clone();
        personalFolderInfoDaoConfig.initIdentityScope(type);

        safetyManagementInfoDaoConfig = daoConfigMap.get(SafetyManagementInfoDao.class).clone();
        safetyManagementInfoDaoConfig.initIdentityScope(type);

        newsInfoDaoConfig = daoConfigMap.get(NewsInfoDao.class).clone();
        newsInfoDaoConfig.initIdentityScope(type);

        friendsInfoDaoConfig = daoConfigMap.get(FriendsInfoDao.class).clone();
        friendsInfoDaoConfig.initIdentityScope(type);

        teamsInfoDaoConfig = daoConfigMap.get(TeamsInfoDao.class).clone();
        teamsInfoDaoConfig.initIdentityScope(type);

        sendForumsInfoDaoConfig = daoConfigMap.get(SendForumsInfoDao.class).clone();
        sendForumsInfoDaoConfig.initIdentityScope(type);

        postInfoDaoConfig = daoConfigMap.get(PostInfoDao.class).clone();
        postInfoDaoConfig.initIdentityScope(type);

        circlePageInfoDaoConfig = daoConfigMap.get(CirclePageInfoDao.class).clone();
        circlePageInfoDaoConfig.initIdentityScope(type);

        activityInfoDaoConfig = daoConfigMap.get(ActivityInfoDao.class).clone();
        activityInfoDaoConfig.initIdentityScope(type);

        operationHabitInfoDaoConfig = daoConfigMap.get(OperationHabitInfoDao.class).clone();
        operationHabitInfoDaoConfig.initIdentityScope(type);

        participantsInfoDaoConfig = daoConfigMap.get(ParticipantsInfoDao.class).clone();
        participantsInfoDaoConfig.initIdentityScope(type);

        actionMatchListInfoDaoConfig = daoConfigMap.get(ActionMatchListInfoDao.class).clone();
        actionMatchListInfoDaoConfig.initIdentityScope(type);

        actionNoticeInfoDaoConfig = daoConfigMap.get(ActionNoticeInfoDao.class).clone();
        actionNoticeInfoDaoConfig.initIdentityScope(type);

        browsingHistoryInfoDaoConfig = daoConfigMap.get(BrowsingHistoryInfoDao.class).clone();
        browsingHistoryInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after all sixteen configs have their scopes, and each one is handed
        // this session as the session it belongs to.
        loginUserInfoDao = new LoginUserInfoDao(loginUserInfoDaoConfig, this);
        cacheInfoDao = new CacheInfoDao(cacheInfoDaoConfig, this);
        personalFolderInfoDao = new PersonalFolderInfoDao(personalFolderInfoDaoConfig, this);
        safetyManagementInfoDao = new SafetyManagementInfoDao(safetyManagementInfoDaoConfig, this);
        newsInfoDao = new NewsInfoDao(newsInfoDaoConfig, this);
        friendsInfoDao = new FriendsInfoDao(friendsInfoDaoConfig, this);
        teamsInfoDao = new TeamsInfoDao(teamsInfoDaoConfig, this);
        sendForumsInfoDao = new SendForumsInfoDao(sendForumsInfoDaoConfig, this);
        postInfoDao = new PostInfoDao(postInfoDaoConfig, this);
        circlePageInfoDao = new CirclePageInfoDao(circlePageInfoDaoConfig, this);
        activityInfoDao = new ActivityInfoDao(activityInfoDaoConfig, this);
        operationHabitInfoDao = new OperationHabitInfoDao(operationHabitInfoDaoConfig, this);
        participantsInfoDao = new ParticipantsInfoDao(participantsInfoDaoConfig, this);
        actionMatchListInfoDao = new ActionMatchListInfoDao(actionMatchListInfoDaoConfig, this);
        actionNoticeInfoDao = new ActionNoticeInfoDao(actionNoticeInfoDaoConfig, this);
        browsingHistoryInfoDao = new BrowsingHistoryInfoDao(browsingHistoryInfoDaoConfig, this);

        // Registration maps an entity class to its DAO, so base-session calls that take just an
        // entity, such as insert or delete, pick the DAO by the entity's class; an entity class
        // left out here could not go through those calls.
        registerDao(LoginUserInfo.class, loginUserInfoDao);
        registerDao(CacheInfo.class, cacheInfoDao);
        registerDao(PersonalFolderInfo.class, personalFolderInfoDao);
        registerDao(SafetyManagementInfo.class, safetyManagementInfoDao);
        registerDao(NewsInfo.class, newsInfoDao);
        registerDao(FriendsInfo.class, friendsInfoDao);
        registerDao(TeamsInfo.class, teamsInfoDao);
        registerDao(SendForumsInfo.class, sendForumsInfoDao);
        registerDao(PostInfo.class, postInfoDao);
        registerDao(CirclePageInfo.class, circlePageInfoDao);
        registerDao(ActivityInfo.class, activityInfoDao);
        registerDao(OperationHabitInfo.class, operationHabitInfoDao);
        registerDao(ParticipantsInfo.class, participantsInfoDao);
        registerDao(ActionMatchListInfo.class, actionMatchListInfoDao);
        registerDao(ActionNoticeInfo.class, actionNoticeInfoDao);
        registerDao(BrowsingHistoryInfo.class, browsingHistoryInfoDao);
    }
    
    /**
     * Empties every DAO's identity scope, so later loads in this session build fresh objects from
     * the database instead of returning cached instances; the rows on disk are untouched.
     */
    public void clear() {
        loginUserInfoDaoConfig.getIdentityScope().clear();
        cacheInfoDaoConfig.getIdentityScope().clear();
        personalFolderInfoDaoConfig.getIdentityScope().clear();
        safetyManagementInfoDaoConfig.getIdentityScope().clear();
        newsInfoDaoConfig.getIdentityScope().clear();
        friendsInfoDaoConfig.getIdentityScope().clear();
        teamsInfoDaoConfig.getIdentityScope().clear();
        sendForumsInfoDaoConfig.getIdentityScope().clear();
        postInfoDaoConfig.getIdentityScope().clear();
        circlePageInfoDaoConfig.getIdentityScope().clear();
        activityInfoDaoConfig.getIdentityScope().clear();
        operationHabitInfoDaoConfig.getIdentityScope().clear();
        participantsInfoDaoConfig.getIdentityScope().clear();
        actionMatchListInfoDaoConfig.getIdentityScope().clear();
        actionNoticeInfoDaoConfig.getIdentityScope().clear();
        browsingHistoryInfoDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the single instance built in the constructor; every getter below works the same way,
     * so repeated calls yield the same DAO.
     */
    public LoginUserInfoDao getLoginUserInfoDao() {
        return loginUserInfoDao;
    }

    public CacheInfoDao getCacheInfoDao() {
        return cacheInfoDao;
    }

    public PersonalFolderInfoDao getPersonalFolderInfoDao() {
        return personalFolderInfoDao;
    }

    public SafetyManagementInfoDao getSafetyManagementInfoDao() {
        return safetyManagementInfoDao;
    }

    public NewsInfoDao getNewsInfoDao() {
        return newsInfoDao;
    }

    public FriendsInfoDao getFriendsInfoDao() {
        return friendsInfoDao;
    }

    public TeamsInfoDao getTeamsInfoDao() {
        return teamsInfoDao;
    }

    public SendForumsInfoDao getSendForumsInfoDao() {
        return sendForumsInfoDao;
    }

    public PostInfoDao getPostInfoDao() {
        return postInfoDao;
    }

    public CirclePageInfoDao getCirclePageInfoDao() {
        return circlePageInfoDao;
    }

    public ActivityInfoDao getActivityInfoDao() {
        return activityInfoDao;
    }

    public OperationHabitInfoDao getOperationHabitInfoDao() {
        return operationHabitInfoDao;
    }

    public ParticipantsInfoDao getParticipantsInfoDao() {
        return participantsInfoDao;
    }

    public ActionMatchListInfoDao getActionMatchListInfoDao() {
        return actionMatchListInfoDao;
    }

    public ActionNoticeInfoDao getActionNoticeInfoDao() {
        return actionNoticeInfoDao;
    }

    public BrowsingHistoryInfoDao getBrowsingHistoryInfoDao() {
        return browsingHistoryInfoDao;
    }

}
