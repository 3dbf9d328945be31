/*
 * Declares how user records are stored and looked up: they are inserted, deleted, updated and
 * queried by name, user id or feature vector, and stored feature arrays can be read back. Update,
 * listing, counting and name lookup take only dbName.
 */
package com.dorteto.facedetectsdk;

import com.dorteto.facedetectsdk.bean.UserBean;

import java.util.List;

/**
 * Storage of user records and their features. Every method takes the database name, and many
 * also take the feature store name.
 */
public interface FaceDbInterFace {

    /**
     * A single-record insert; the list overload below inserts a batch that shares one dbName,
     * featureName and picDirPath.
     */
    boolean insertUserBean(UserBean userBean, String dbName, String featureName, String picDirPath);

    // 批量插入
    boolean insertUserBean(List<UserBean> userBeanList, String dbName, String featureName, String picDirPath);

    boolean deleteByUser(UserBean userBean, String dbName, String featureName);

    boolean deleteByUser(List<UserBean> userBeanList, String dbName, String featureName);

    boolean deleteAll(String dbName, String featureName);

    boolean updateByUser(UserBean userBean, String dbName);

    List<UserBean> queryAll(String dbName);

    long queryCount(String dbName);

    List<UserBean> queryByName(String userName, String dbName);

    List<UserBean> queryByUserId(String userId, String dbName, String featureName);

    /**
     * Feature search with a similarity threshold and a topN cap; the shorter overload takes
     * neither, leaving both to the implementation.
     */
    List<UserBean> queryByFeatures(float[] feature, float similarity, int topN, String dbName, String featureName);

    List<UserBean> queryByFeatures(float[] feature, String dbName, String featureName);

    /**
     * The Mask searches take the same parameters as the plain feature searches above.
     */
    List<UserBean> queryByFeaturesMask(float[] feature, float similarity, int topN, String dbName, String featureName);

    List<UserBean> queryByFeaturesMask(float[] feature, String dbName, String featureName);

    /**
     * A stored feature can be fetched by the string userId or by the numeric id, and the Mask
     * forms follow the same pattern.
     */
    float[] queryFeatureByUserId(String userId, String dbName, String featureName);

    float[] queryFeatureById(long id, String dbName, String featureName);

    float[] queryFeatureMaskByUserId(String userId, String dbName, String featureName);

    float[] queryFeatureMaskById(long id, String dbName, String featureName);


}
