/*
 * Holds the image entries of a user's personal album in a greenDAO table behind a singleton from
 * getInstance. Rows carry an owner user guid, an image id and a type. Deletes and lookups work by
 * image id, by owner, by owner and image, or by owner and type. No query sets an order, so lists
 * and single picks follow whatever order the database returns, and empty results become null or
 * false.
 */
package com.action.hzzq.sporter.manager;

import android.content.Context;

import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.action.hzzq.sporter.greendao.PersonalFolderInfo;
import com.action.hzzq.sporter.greendao.PersonalFolderInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 类型：操作个人资料中的图片库的图片信息数据库管理类
 */
public class PersonalFolderInfoManager {

    private static PersonalFolderInfoManager instance;//当前实例
    private Context context;//当前上下文

    /**
     * Assigned in getInstance right after construction, so the manager has to be obtained through
     * getInstance before any call.
     */
    private PersonalFolderInfoDao dao;//当前操作的数据库表对应的dao

    /**
     * 构造方法
     * @param context 界面上下文
     */
    private PersonalFolderInfoManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例对象
     * @param context 界面上下文
     * @return 当前单例对象
     */
    public static PersonalFolderInfoManager getInstance(Context context) {
        // Created on the first call only; later calls reuse it and ignore their context argument.
        if (instance == null) {
            instance = new PersonalFolderInfoManager(context);
            DaoSession daoSession = BaseApplication.getDaoSession(context);
            instance.dao = daoSession.getPersonalFolderInfoDao();
        }
        return instance;
    }

    /**
     * 增
     * @param folderInfo 图片信息实体
     */
    public void insert(PersonalFolderInfo folderInfo) {
        // Inserted as a new row with no check for an existing image id.
        dao.insert(folderInfo);
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * 通过图片id删除
     * @param imgId 图片id
     */
    public void deleteByImgId(String imgId) {
        // Deletes by image id across all owners; deleteByUserGuidAndImgId limits this to one
        // owner.
        dao.queryBuilder().where(
                PersonalFolderInfoDao.Properties.Img_id.eq(imgId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid删除
     * @param userGuid 用户guid
     */
    public void deleteByUserGuid(String userGuid) {
        dao.queryBuilder().where(
                PersonalFolderInfoDao.Properties.User_guid.eq(userGuid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid和图片id删除
     *
     * @param userGuid 用户guid
     * @param imgId 图片id
     */
    public void deleteByUserGuidAndImgId(String userGuid,String imgId) {
        QueryBuilder<PersonalFolderInfo> qb = dao.queryBuilder();
        // Both the owner and the image id must match, so the same image id under another owner
        // stays.
        qb.where(qb.and(PersonalFolderInfoDao.Properties.User_guid.eq(userGuid),
                PersonalFolderInfoDao.Properties.Img_id.eq(imgId)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过用户guid查图片是否存在
     *
     * @param userGuid 用户guid
     * @return 当前数据库中该用户的图片是否存在
     */
    public boolean existsByUserGuid(String userGuid){
        QueryBuilder<PersonalFolderInfo> qb = dao.queryBuilder();
        qb.where(PersonalFolderInfoDao.Properties.User_guid.eq(userGuid));
        // True when the owner has at least one image row of any type.
        if(qb.list() != null && qb.list().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 根据用户guid和类型查询图片信息
     *
     * @param userGuid 用户guid
     * @param type 类型
     * @return 该图片信息
     */
    public List<PersonalFolderInfo> findByUserGuidAndType(String userGuid,String type){
        QueryBuilder<PersonalFolderInfo> qb = dao.queryBuilder();
        qb.where(qb.and(PersonalFolderInfoDao.Properties.User_guid.eq(userGuid),PersonalFolderInfoDao.Properties.Type.eq(type)));
        // Returns null, not an empty list, when the user has no image of that type.
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list();
        }
        return null;
    }

    /**
     * 根据用户guid查询信息
     *
     * @param userGuid 用户guid
     * @return 该图片信息
     */
    public List<PersonalFolderInfo> findByUserGuid(String userGuid){
        QueryBuilder<PersonalFolderInfo> qb = dao.queryBuilder();
        qb.where(PersonalFolderInfoDao.Properties.User_guid.eq(userGuid));
        // Returns every image row of the owner regardless of type, or null when there is none.
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list();
        }
        return null;
    }

    /**
     * 根据图片id查询信息
     *
     * @param imgId 图片id
     * @return 该图片信息
     */
    public PersonalFolderInfo findByImgId(String imgId){
        QueryBuilder<PersonalFolderInfo> qb = dao.queryBuilder();
        qb.where(PersonalFolderInfoDao.Properties.Img_id.eq(imgId));
        // If the same image id was stored more than once, for example under two owners, only the
        // first row is returned.
        if(qb.list() != null && qb.list().size() > 0){
            return qb.list().get(0);
        }
        return null;
    }
}
