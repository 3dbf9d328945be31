package com.dorteto.facedetectsdk;

import com.dorteto.facedetectsdk.bean.UserBean;

import java.util.List;

/**
 * Storage of user records and their features. Every method takes either a key string or a file
 * path, and many take both.
 */
public interface FaceDbInterFace {

    boolean insertUserBean(UserBean userBean, String key, String filePath, String fileName);

    // 批量插入
    boolean insertUserBean(List<UserBean> userBeanList, String key, String filePath, String fileName);

    boolean deleteByUser(UserBean userBean, String key, String filePath);

    boolean deleteByUser(List<UserBean> userBeanList, String key, String filePath);

    boolean deleteAll(String key, String filePath);

    boolean updateByUser(UserBean userBean, String key);

    List<UserBean> queryAll(String key);

    long queryCount(String key);

    List<UserBean> queryByName(String userName, String key);

    List<UserBean> queryByUserId(String userId, String key, String filePath);

    /**
     * This overload takes an explicit similarity threshold and result count. The two-argument form
     * leaves both to the implementation.
     */
    List<UserBean> queryByFeatures(float[] feature, float similarity, int topN, String key, String filePath);

    List<UserBean> queryByFeatures(float[] feature, String key, String filePath);

    /**
     * Same parameters as queryByFeatures, but a separate entry point for the mask feature.
     */
    List<UserBean> queryByFeaturesMask(float[] feature, float similarity, int topN, String key, String filePath);

    List<UserBean> queryByFeaturesMask(float[] feature, String key, String filePath);

    /**
     * Two lookups return a feature array: one by string userId, one by numeric record id.
     */
    float[] queryFeatureByUserId(String userId, String filePath, String fileName);

    float[] queryFeatureById(long id, String filePath, String fileName);

    float[] queryFeatureMaskByUserId(String userId, String filePath, String fileName);

    float[] queryFeatureMaskById(long id, String filePath, String fileName);


}
