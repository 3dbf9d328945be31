package com.dorteto.facedetectsdk;

import android.text.TextUtils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.FileUtils;
import com.dorteto.base.module.utils.StringUtils;
import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.face_tool.FaceFeatureTool;
import com.dorteto.face_tool.FeatureInfo;
import com.dorteto.facedetectsdk.Utils.InfoUtils;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.module.attdb.DbManager;
import com.dorteto.module.attdb.bean.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * User records live in DbManager, keyed by deviceId. Face and mask vectors live in FaceFeatureTool
 * stores whose names come from Constants. The two are linked by the database row id, used as an
 * int feature id.
 */
public class FaceDbImpl implements FaceDbInterFace {


    @Override
    public long queryCount(String deviceId) {
        return DbManager.queryCount(deviceId);
    }

    @Override
    public List<UserBean> queryAll(String deviceId) {
        return InfoUtils.userList2userInfoList(DbManager.queryAll(deviceId));
    }

    @Override
    public List<UserBean> queryByUserId(String deviceId, String timeStamp, String has_no_use) {
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        queryResult.addAll(InfoUtils.userList2userInfoList(DbManager.queryByUserId(deviceId, timeStamp)));
        // Each record's vectors are read from the feature stores by its row id, cast to int. The
        // mask vector is read only while ConfigLib.isMaskMode is set.
        for (UserBean userBean : queryResult) {
            // A fresh array is used for every user, so no bean shares a buffer with another.
            float[] feature = new float[Constants.FEATURE_LENGTH];
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(timeStamp))
                    .getFeatureById((int) userBean.id, feature, null);
            userBean.features.clear();
            userBean.features.addAll(FeatureUtils.arrayToFloat(feature));
            if (ConfigLib.isMaskMode) {
                float[] featureMask = new float[Constants.MASK_FEATURE_LENGTH];
                FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(timeStamp))
                        .getFeatureById((int) userBean.id, featureMask, null);
                userBean.featuresMask.clear();
                userBean.featuresMask.addAll(FeatureUtils.arrayToFloat(featureMask));
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByName(String deviceId, String timeStamp) {
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        queryResult.addAll(InfoUtils.userList2userInfoList(DbManager.queryByName(deviceId, timeStamp)));
        for (UserBean userBean : queryResult) {
            float[] feature = new float[Constants.FEATURE_LENGTH];
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(timeStamp))
                    .getFeatureById((int) userBean.id, feature, null);
            userBean.features.clear();
            userBean.features.addAll(FeatureUtils.arrayToFloat(feature));
            if (ConfigLib.isMaskMode) {
                float[] featureMask = new float[Constants.MASK_FEATURE_LENGTH];
                FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(timeStamp))
                        .getFeatureById((int) userBean.id, featureMask, null);
                userBean.featuresMask.clear();
                userBean.featuresMask.addAll(FeatureUtils.arrayToFloat(featureMask));
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByFeatures(float[] queryFeature, String deviceId, String timeStamp) {
        return findMatchFeature(queryFeature, false, deviceId, timeStamp);
    }

    @Override
    public List<UserBean> queryByFeaturesMask(float[] maskFeature, String deviceId, String timeStamp) {
        return findMatchFeature(maskFeature, true, deviceId, timeStamp);
    }


    /**
     * 根据所给人脸或者口罩人脸特征搜索相似的特征
     *
     * @param queryFeature 人脸特征
     * @param isMaskMode   true 为口罩人脸特征
     */
    public List<UserBean> findMatchFeature(float[] queryFeature, boolean isMaskMode, String deviceId, String timeStamp) {
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        FeatureInfo bestFeatureInfo = null;
        if (isMaskMode) {
            bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                    .findBestMatchFeature(queryFeature);
        } else {
            bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                    .findBestMatchFeature(queryFeature);
        }
        // A null best match means the store found nothing, and an empty list is returned.
        if (bestFeatureInfo == null) {
            return queryResult;
        }
        // The raw similarity is mapped before comparing. The test is strict, so a score equal to
        // the threshold is not a match.
        double s = FeatureUtils.mapScoreOld(bestFeatureInfo.similarity);
        if (s > ConfigLib.featureThreshold) {
            LogUtils.d("FaceDetectManager", "query by feature : " + Status.HaveRegisteredThePerson);
            LogUtils.d("FaceDetectManager", "query by feature : " + s + " t : " + ConfigLib.featureThreshold);
            // The feature id is the database row id, so the matching record is looked up by it as
            // a string. If no row is found, the result stays empty.
            ArrayList<User> users = DbManager.queryById(String.valueOf(bestFeatureInfo.id), deviceId);
            if (users != null && users.size() > 0) {
                UserBean userBean = InfoUtils.user2userBean(users.get(0));
                // The double score is narrowed to float through its string form.
                userBean.compareScore = Float.parseFloat("" + s);
                // The feature list is emptied, so beans returned from a search carry no vector.
                userBean.features.clear();
                LogUtils.d("FaceDetectManager", "query by feature : " + userBean.userId + " " + userBean.name + " " + userBean.compareScore);
                queryResult.add(userBean);
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByFeatures(float[] queryFeature, float threshold, int topN, String deviceId, String timeStamp) {
        return findMatchFeatures(queryFeature, false, threshold, topN, deviceId, timeStamp);
    }

    @Override
    public List<UserBean> queryByFeaturesMask(float[] maskFeature, float threshold, int topN, String deviceId, String timeStamp) {
        return findMatchFeatures(maskFeature, true, threshold, topN, deviceId, timeStamp);
    }

    /**
     * 根据所给人脸或者口罩人脸特征搜索相似的特征列表
     *
     * @param queryFeature 人脸特征
     * @param isMaskMode   true 为口罩人脸特征
     * @param threshold    搜索阈值
     * @param topN         前N个
     */
    public List<UserBean> findMatchFeatures(float[] queryFeature, boolean isMaskMode, float threshold, int topN, String deviceId, String timeStamp) {
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        // Every slot is filled before the search because the loop below reads similarity from all
        // topN entries, including slots the search leaves unwritten. A topN of zero gives an empty
        // result, and a negative topN throws when the array is created.
        FeatureInfo[] resultFeaturesInfo = new FeatureInfo[topN];
        for (int i = 0; i < topN; i++) {
            resultFeaturesInfo[i] = new FeatureInfo();
        }
        if (isMaskMode) {
            // The caller's threshold is not passed to the store. Results are filtered below, on
            // the mapped score.
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                    .findFeatureArray(queryFeature, -2f, resultFeaturesInfo);
        } else {
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                    .findFeatureArray(queryFeature, -2f, resultFeaturesInfo);
        }
        for (int i = 0; i < topN; i++) {
            FeatureInfo bestFeatureInfo = resultFeaturesInfo[i];
            double s = FeatureUtils.mapScoreOld(bestFeatureInfo.similarity);
            if (s > threshold) {
                ArrayList<User> users = DbManager.queryById(String.valueOf(bestFeatureInfo.id), deviceId);
                if (users != null && users.size() > 0) {
                    UserBean userBean = InfoUtils.user2userBean(users.get(0));
                    userBean.compareScore = Float.parseFloat("" + s);
                    userBean.features.clear();
                    LogUtils.d("FaceDetectManager", "query by feature : " + userBean.userId + " " + userBean.name + " " + userBean.compareScore);
                    queryResult.add(userBean);
                }
            }
        }
        return queryResult;
    }


    @Override
    public boolean updateByUser(UserBean userBean, String deviceId) {
        User user = InfoUtils.userBean2User(userBean);
        if (DbManager.updateUser(user, deviceId) == -1) {
            return false;
        }
        // The flag is raised after every successful change. Failed paths return before touching
        // it.
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }

    @Override
    public boolean deleteByUser(UserBean userBean, String deviceId, String timeStamp) {
        String userId = userBean.userId;
        long id = userBean.id;
        User user = InfoUtils.userBean2User(userBean);

        int deleteDbResultCode = DbManager.deleteByUser(user, deviceId);
        // Only exactly one deleted row counts as success. The picture and feature entries are
        // removed only after the row is gone.
        if (deleteDbResultCode != 1) {
            LogUtils.w("FaceDetectManager", "delete db by user id fail : " + deleteDbResultCode);
            return false;
        }
        LogUtils.d("FaceDetectManager", "delete db by user path : " + user.getImagePathLocal());
        FileUtils.deleteFile(user.getImagePathLocal());
        LogUtils.d("FaceDetectManager", "delete db by user feature : " + id + " / " + userId);
        // The face feature store is named from deviceId, as for insert and search, and so is the
        // mask store below.
        FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId));
        int deleteFeatureCode = faceFeatureTool.deleteFeature((int) id);
        LogUtils.d("FaceDetectManager", "delete db by user feature code : " + deleteFeatureCode);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId)).flushFeature();

        // The mask store is cleared only when it exists for this device. Without mask mode there
        // may be nothing to delete.
        if (Constants.existsFeatureMask(deviceId) && FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId)) != null) {
            String featureMaskName = Constants.getFeatureMaskName(deviceId);
            faceFeatureTool = FeatureToolCache.getOrCreateTool(featureMaskName);
            deleteFeatureCode = faceFeatureTool.deleteFeature((int) id);
            LogUtils.d("FaceDetectManager", "delete db by user feature mask code : " + deleteFeatureCode);
            FeatureToolCache.getOrCreateTool(featureMaskName).flushFeature();
        }
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }

    @Override
    public boolean deleteByUser(List<UserBean> userBeans, String deviceId, String timeStamp) {
        // Deletion stops at the first failure. Users removed before it stay removed.
        for (UserBean userBean : userBeans) {
            boolean result = deleteByUser(userBean, deviceId, timeStamp);
            if (!result) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean deleteAll(String deviceId, String timeStamp) {
        // The count is read before deleting so it can be compared with the number of rows the
        // delete reports. On a mismatch the method returns before the feature stores and pictures
        // are touched.
        long count = DbManager.queryCount(deviceId);
        int deleteCode = DbManager.deleteDb(deviceId);
        DbManager.resetDb(deviceId);
        LogUtils.i("FaceDetectManager", "delete all db : delete db { " + deleteCode + " / " + count + " }");
        if (deleteCode != count) {
            return false;
        }
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId)).deleteAllFeature();
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId)).flushFeature();

        if (Constants.existsFeatureMask(deviceId) && FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId)) != null) {
            String featureMaskName = Constants.getFeatureMaskName(deviceId);
            FeatureToolCache.getOrCreateTool(featureMaskName).deleteAllFeature();
            FeatureToolCache.getOrCreateTool(featureMaskName).flushFeature();
        }

        // Pictures are kept in a directory per device under PATH_DORTETO_ATT_PIC.
        FileUtils.deleteAllInDir(Constants.PATH_DORTETO_ATT_PIC + File.separator + deviceId);
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }


    @Override
    public float[] queryFeatureById(long id, String deviceId, String timeStamp) {
        return loadFeatureById(id, false, deviceId, timeStamp);
    }

    @Override
    public float[] queryFeatureMaskById(long id, String deviceId, String timeStamp) {
        return loadFeatureById(id, true, deviceId, timeStamp);
    }

    /**
     * 根据id获取特征或者口罩人脸特征
     */
    public float[] loadFeatureById(long id, boolean isMaskMode, String deviceId, String timeStamp) {
        float[] feature = new float[isMaskMode ? Constants.MASK_FEATURE_LENGTH : Constants.FEATURE_LENGTH];
        // Feature stores take int ids, so larger row ids are rejected rather than cast. For
        // example, 2147483648 cast to int would become -2147483648 and read a different entry.
        if (id > Integer.MAX_VALUE) {
            LogUtils.e("FaceDetectManager", "id = " + id + " > Integer.MAX_VALUE = " + Integer.MAX_VALUE);
            return null;
        }
        if (isMaskMode) {
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                    .getFeatureById((int) id, feature, null);
            // A result of -1 means the id is absent from the store, and null is returned instead
            // of an unfilled array.
            if (r == -1) {
                return null;
            }
        } else {
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                    .getFeatureById((int) id, feature, null);
            if (r == -1) {
                return null;
            }
        }
        return feature;
    }

    @Override
    public float[] queryFeatureByUserId(String userId, String deviceId, String timeStamp) {
        return loadFeatureByUserId(userId, false, deviceId, timeStamp);
    }

    @Override
    public float[] queryFeatureMaskByUserId(String userId, String deviceId, String timeStamp) {
        return loadFeatureByUserId(userId, true, deviceId, timeStamp);
    }


    /**
     * 根据userId获取特征或者口罩人脸特征
     */
    public float[] loadFeatureByUserId(String userId, boolean isMaskMode, String deviceId, String timeStamp) {
        List<UserBean> queryResults = queryByUserId(userId, deviceId, timeStamp);
        if (queryResults.size() == 0) {
            return null;
        }
        // Only the first matching record is used. Its row id selects the vector.
        UserBean currentUserBean = queryResults.get(0);
        float[] feature = null;
        if (isMaskMode) {
            // The mask vector has its own length, so the buffer size depends on the mode.
            feature = new float[Constants.MASK_FEATURE_LENGTH];
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                    .getFeatureById((int) currentUserBean.id, feature, null);
            if (r == -1) {
                return null;
            }
        } else {
            feature = new float[Constants.FEATURE_LENGTH];
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                    .getFeatureById((int) currentUserBean.id, feature, null);
            if (r == -1) {
                return null;
            }
        }
        return feature;
    }


    @Override
    public boolean insertUserBean(UserBean indexBean, String deviceId, String timeStamp, String currentDirPath) {
        // All checks run before anything is written. A wrong vector length, an empty userId, or an
        // empty name leaves the database and stores unchanged.
        int featureSize = indexBean.features.size();
        if (featureSize != Constants.FEATURE_LENGTH) {
            LogUtils.e("FaceDetectManager", "insert user fail feature size not format : " + indexBean.userId + " db : " + deviceId);
            return false;
        }

        if (ConfigLib.isMaskMode) {
            int featureMaskSize = indexBean.featuresMask.size();
            if (featureMaskSize != Constants.MASK_FEATURE_LENGTH) {
                LogUtils.e("FaceDetectManager", "insert user fail feature mask size not format : " + indexBean.userId + " db : " + deviceId);
                return false;
            }
        }

        if (StringUtils.isEmpty(indexBean.userId) || StringUtils.isEmpty(indexBean.name)) {
            LogUtils.e("FaceDetectManager", "insert user fail user id or name is empty id : " + indexBean.userId
                    + " name : " + indexBean.name + " db : " + deviceId);
            return false;
        }
        // When the filter is on, a face that scores above featureThreshold against any enrolled
        // face is refused. In mask mode, the mask vector is also checked against
        // featureMaskThreshold.
        if (ConfigLib.similarityFilter) {
            FeatureInfo bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                    .findBestMatchFeature(FeatureUtils.arrayListToFloat(indexBean.features));
            if (bestFeatureInfo != null) {
                if (FeatureUtils.mapScoreOld(bestFeatureInfo.similarity) > ConfigLib.featureThreshold) {
                    LogUtils.w("FaceDetectManager", "insert user fail find similarity in " + Constants.getFeatureName(deviceId) + " : " + bestFeatureInfo.id);
                    return false;
                }
            }

            if (ConfigLib.isMaskMode) {
                FeatureInfo bestFeatureInfoMask = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                        .findBestMatchFeature(FeatureUtils.arrayListToFloat(indexBean.featuresMask));
                if (bestFeatureInfoMask != null) {
                    if (FeatureUtils.mapScoreOld(bestFeatureInfoMask.similarity) > ConfigLib.featureMaskThreshold) {
                        LogUtils.w("FaceDetectManager", "insert user fail find similarity in " + Constants.getFeatureMaskName(deviceId) + " : " + bestFeatureInfoMask.id);
                        return false;
                    }
                }
            }

        }

        // The database row is written first because its generated id becomes the feature id in
        // both stores. A result of -1 means nothing was written.
        long id = DbManager.insert(InfoUtils.userBean2User(indexBean), deviceId);
        if (id == -1) {
            LogUtils.e("FaceDetectManager", "insert user fail insert fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + deviceId);
            return false;
        }
        // The picture is copied into currentDirPath under its original file name. The bean then
        // points at the copy.
        if (!TextUtils.isEmpty(indexBean.localImagePath)) {
            File oldPic = new File(indexBean.localImagePath);
            String newPicPath = currentDirPath + File.separator + oldPic.getName();
            boolean copyPicResult = FileUtils.copyFile(indexBean.localImagePath, newPicPath);
            if (!copyPicResult) {
                LogUtils.e("FaceDetectManager", "insert user fail copy pic fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + deviceId);
                User inserted = InfoUtils.userBean2User(indexBean);
                inserted.setId(id);
                DbManager.deleteByUser(inserted, deviceId);
                return false;
            }
            indexBean.localImagePath = newPicPath;
        }
        // The row written at 374 lacks its own id and the copied picture path, so the bean is
        // updated and saved again.
        indexBean.id = id;
        if (DbManager.updateUser(InfoUtils.userBean2User(indexBean), deviceId) == -1) {
            LogUtils.e("FaceDetectManager", "insert user fail update id fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + deviceId);
            DbManager.deleteByUser(InfoUtils.userBean2User(indexBean), deviceId);
            return false;
        }


        // 重塑特征库
        FaceFeatureTool faceFeatureTool;
        faceFeatureTool = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId));
        // Any entry already held under this id is deleted before the insert, so the store keeps
        // one vector per id. The flush follows every change.
        faceFeatureTool.deleteFeature((int) id);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId))
                .insertFeature((int) id, FeatureUtils.arrayListToFloat(indexBean.features), indexBean.userId);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(deviceId)).flushFeature();

        if (ConfigLib.isMaskMode) {
            String featureMaskName = Constants.getFeatureMaskName(deviceId);
            faceFeatureTool = FeatureToolCache.getOrCreateTool(featureMaskName);
            faceFeatureTool.deleteFeature((int) id);
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId))
                    .insertFeature((int) id, FeatureUtils.arrayListToFloat(indexBean.featuresMask), indexBean.userId);
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(deviceId)).flushFeature();
        }
        return true;
    }

    @Override
    public boolean insertUserBean(List<UserBean> indexBeans, String deviceId, String timeStamp, String currentDirPath) {
        // Insertion stops at the first failure. Users inserted before it stay inserted.
        for (UserBean indexBean : indexBeans) {
            boolean copyPicResult = insertUserBean(indexBean, deviceId, timeStamp, currentDirPath);
            if (!copyPicResult) {
                LogUtils.e("FaceDetectManager", "insert user > s fail : " + indexBean.userId + " db : " + deviceId);
                return false;
            }
        }
        return true;
    }

}
