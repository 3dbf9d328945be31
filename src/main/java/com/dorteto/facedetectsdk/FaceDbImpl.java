/*
 * Links a user-record database with face and mask feature stores so that each enrolled person has
 * one row plus vectors filed under that row's id. Lookups by user id or name read rows first and
 * then fill in vectors from the stores, while feature searches run the other way: they match in a
 * store and then load the row by the matched id. Inserts validate the bean, may reject
 * near-duplicates, write the row, copy its picture, save the row again with its id and only then
 * put vectors in the stores. Each store change is followed by flushFeature. Updates and deletions
 * set ConfigLib.detectionFirstInitFlag.
 */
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
 * User records live in DbManager, keyed by database name. Face and mask vectors live in FaceFeatureTool
 * stores whose names come from Constants. The two are linked by the database row id, used as an
 * int feature id.
 */
public class FaceDbImpl implements FaceDbInterFace {


    @Override
    public long queryCount(String dbName) {
        return DbManager.queryCount(dbName);
    }

    @Override
    public List<UserBean> queryAll(String dbName) {
        return InfoUtils.userList2userInfoList(DbManager.queryAll(dbName));
    }

    @Override
    public List<UserBean> queryByUserId(String userId, String dbName, String featureName) {
        // Rows matching userId are converted to beans, and each bean's features list is then
        // replaced with the vector read from the face store under its row id cast to int. For
        // example, row id 42 is read as feature id 42.
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        queryResult.addAll(InfoUtils.userList2userInfoList(DbManager.queryByUserId(userId, dbName)));
        for (UserBean userBean : queryResult) {
            float[] feature = new float[Constants.FEATURE_LENGTH];
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .getFeatureById((int) userBean.id, feature, null);
            userBean.features.clear();
            userBean.features.addAll(FeatureUtils.arrayToFloat(feature));
            // The mask vector is read only under ConfigLib.isMaskMode. Otherwise featuresMask is
            // left as the conversion produced it.
            if (ConfigLib.isMaskMode) {
                float[] featureMask = new float[Constants.MASK_FEATURE_LENGTH];
                FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                        .getFeatureById((int) userBean.id, featureMask, null);
                userBean.featuresMask.clear();
                userBean.featuresMask.addAll(FeatureUtils.arrayToFloat(featureMask));
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByName(String userName, String dbName) {
        // Follows the same steps as queryByUserId but selects rows by name, so several beans can
        // come back, each with vectors loaded from the stores.
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        queryResult.addAll(InfoUtils.userList2userInfoList(DbManager.queryByName(userName, dbName)));
        for (UserBean userBean : queryResult) {
            float[] feature = new float[Constants.FEATURE_LENGTH];
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .getFeatureById((int) userBean.id, feature, null);
            userBean.features.clear();
            userBean.features.addAll(FeatureUtils.arrayToFloat(feature));
            if (ConfigLib.isMaskMode) {
                float[] featureMask = new float[Constants.MASK_FEATURE_LENGTH];
                FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                        .getFeatureById((int) userBean.id, featureMask, null);
                userBean.featuresMask.clear();
                userBean.featuresMask.addAll(FeatureUtils.arrayToFloat(featureMask));
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByFeatures(float[] queryFeature, String dbName, String featureName) {
        // Single-best-match search on the face store. The list holds zero or one bean.
        return findMatchFeature(queryFeature, false, dbName, featureName);
    }

    @Override
    public List<UserBean> queryByFeaturesMask(float[] maskFeature, String dbName, String featureName) {
        return findMatchFeature(maskFeature, true, dbName, featureName);
    }


    /**
     * 根据所给人脸或者口罩人脸特征搜索相似的特征
     *
     * @param queryFeature 人脸特征
     * @param isMaskMode   true 为口罩人脸特征
     */
    public List<UserBean> findMatchFeature(float[] queryFeature, boolean isMaskMode, String dbName, String featureName) {
        // The result list holds at most one bean: the best match from the chosen store, and only
        // if both its score test and the row lookup succeed.
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        FeatureInfo bestFeatureInfo = null;
        if (isMaskMode) {
            bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                    .findBestMatchFeature(queryFeature);
        } else {
            bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .findBestMatchFeature(queryFeature);
        }
        // A null best match returns the empty list without touching the database.
        if (bestFeatureInfo == null) {
            return queryResult;
        }
        // The raw similarity is mapped with mapScoreOld before comparing. Face and mask searches
        // here both use ConfigLib.featureThreshold, and the test is strict, so with a threshold of
        // 0.8 a score of exactly 0.8 gives an empty list.
        double score = FeatureUtils.mapScoreOld(bestFeatureInfo.similarity);
        if (score > ConfigLib.featureThreshold) {
            LogUtils.d("FaceDetectManager", "query by feature : " + Status.HaveRegisteredThePerson);
            LogUtils.d("FaceDetectManager", "query by feature : " + score + " t : " + ConfigLib.featureThreshold);
            // The store id is the database row id, so the row is looked up by its string form. If
            // no row exists, the list stays empty even though the score passed.
            ArrayList<User> users = DbManager.queryById(String.valueOf(bestFeatureInfo.id), dbName);
            if (users != null && users.size() > 0) {
                UserBean userBean = InfoUtils.user2userBean(users.get(0));
                // The double score is narrowed to float by going through its string form.
                userBean.compareScore = Float.parseFloat("" + score);
                // Matched beans are returned with an empty features list, so callers get identity
                // and score but no vector.
                userBean.features.clear();
                LogUtils.d("FaceDetectManager", "query by feature : " + userBean.userId + " " + userBean.name + " " + userBean.compareScore);
                queryResult.add(userBean);
            }
        }
        return queryResult;
    }

    @Override
    public List<UserBean> queryByFeatures(float[] queryFeature, float threshold, int topN, String dbName, String featureName) {
        // Top-N search on the face store with a caller-supplied threshold instead of the
        // configured one.
        return findMatchFeatures(queryFeature, false, threshold, topN, dbName, featureName);
    }

    @Override
    public List<UserBean> queryByFeaturesMask(float[] maskFeature, float threshold, int topN, String dbName, String featureName) {
        return findMatchFeatures(maskFeature, true, threshold, topN, dbName, featureName);
    }

    /**
     * 根据所给人脸或者口罩人脸特征搜索相似的特征列表
     *
     * @param queryFeature 人脸特征
     * @param isMaskMode   true 为口罩人脸特征
     * @param threshold    搜索阈值
     * @param topN         前N个
     */
    public List<UserBean> findMatchFeatures(float[] queryFeature, boolean isMaskMode, float threshold, int topN, String dbName, String featureName) {
        List<UserBean> queryResult = new ArrayList<>();
        queryResult.clear();
        // One FeatureInfo is created per slot before findFeatureArray fills them. topN of 0 yields
        // an empty list, and a negative topN throws NegativeArraySizeException when the array is
        // created.
        FeatureInfo[] resultFeaturesInfo = new FeatureInfo[topN];
        for (int i = 0; i < topN; i++) {
            resultFeaturesInfo[i] = new FeatureInfo();
        }
        if (isMaskMode) {
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                    .findFeatureArray(queryFeature, -2f, resultFeaturesInfo);
        } else {
            FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .findFeatureArray(queryFeature, -2f, resultFeaturesInfo);
        }
        // Slots are walked in array order, so results follow the order findFeatureArray wrote them
        // in. Each slot is kept only if its mapped score is strictly above threshold and its row
        // exists. With topN 3, scores 0.9, 0.7 and 0.5, and threshold 0.6, two beans come back.
        for (int i = 0; i < topN; i++) {
            FeatureInfo bestFeatureInfo = resultFeaturesInfo[i];
            double score = FeatureUtils.mapScoreOld(bestFeatureInfo.similarity);
            if (score > threshold) {
                ArrayList<User> users = DbManager.queryById(String.valueOf(bestFeatureInfo.id), dbName);
                if (users != null && users.size() > 0) {
                    UserBean userBean = InfoUtils.user2userBean(users.get(0));
                    userBean.compareScore = Float.parseFloat("" + score);
                    userBean.features.clear();
                    LogUtils.d("FaceDetectManager", "query by feature : " + userBean.userId + " " + userBean.name + " " + userBean.compareScore);
                    queryResult.add(userBean);
                }
            }
        }
        return queryResult;
    }


    @Override
    public boolean updateByUser(UserBean userBean, String dbName) {
        // Only the database row is rewritten. Vectors in the bean are not written to either store,
        // so a changed feature needs a new insert. A return of -1 from updateUser means failure,
        // and the flag is set only on success.
        User user = InfoUtils.userBean2User(userBean);
        if (DbManager.updateUser(user, dbName) == -1) {
            return false;
        }
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }

    @Override
    public boolean deleteByUser(UserBean userBean, String dbName, String featureName) {
        // Deletion order: the row first, then the picture file, then the vectors. A delete code
        // other than exactly 1 returns false before any file or store is touched.
        String userId = userBean.userId;
        long id = userBean.id;
        User user = InfoUtils.userBean2User(userBean);

        int deleteDbResultCode = DbManager.deleteByUser(user, dbName);
        if (deleteDbResultCode != 1) {
            LogUtils.w("FaceDetectManager", "delete db by user id fail : " + deleteDbResultCode);
            return false;
        }
        LogUtils.d("FaceDetectManager", "delete db by user path : " + user.getImagePathLocal());
        FileUtils.deleteFile(user.getImagePathLocal());
        LogUtils.d("FaceDetectManager", "delete db by user feature : " + id + " / " + userId);
        // The face feature store is named from dbName, as for insert and search, and so is the
        // mask store below.
        FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName));
        // The feature delete code is only logged. Once the row is gone, the method returns true
        // whatever the stores report.
        int deleteFeatureCode = faceFeatureTool.deleteFeature((int) id);
        LogUtils.d("FaceDetectManager", "delete db by user feature code : " + deleteFeatureCode);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName)).flushFeature();

        // The mask store is cleared only when it exists for this database. Without mask mode there
        // may be nothing to delete.
        if (Constants.existsFeatureMask(dbName) && FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName)) != null) {
            String featureMaskName = Constants.getFeatureMaskName(dbName);
            faceFeatureTool = FeatureToolCache.getOrCreateTool(featureMaskName);
            deleteFeatureCode = faceFeatureTool.deleteFeature((int) id);
            LogUtils.d("FaceDetectManager", "delete db by user feature mask code : " + deleteFeatureCode);
            FeatureToolCache.getOrCreateTool(featureMaskName).flushFeature();
        }
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }

    @Override
    public boolean deleteByUser(List<UserBean> userBeans, String dbName, String featureName) {
        // Stops at the first failed delete. Beans already deleted stay deleted, and an empty list
        // returns true.
        for (UserBean userBean : userBeans) {
            boolean result = deleteByUser(userBean, dbName, featureName);
            if (!result) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean deleteAll(String dbName, String featureName) {
        // The count is read before deleting so it can be compared with deleteDb's return. On a
        // mismatch, for example 10 rows counted but 9 deleted, false is returned after resetDb has
        // already run but before any vectors or pictures are cleared.
        long count = DbManager.queryCount(dbName);
        int deleteCode = DbManager.deleteDb(dbName);
        DbManager.resetDb(dbName);
        LogUtils.i("FaceDetectManager", "delete all db : delete db { " + deleteCode + " / " + count + " }");
        if (deleteCode != count) {
            return false;
        }
        // Every face vector for this database is removed and then flushed. The mask store gets the
        // same treatment only when it exists.
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName)).deleteAllFeature();
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName)).flushFeature();

        if (Constants.existsFeatureMask(dbName) && FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName)) != null) {
            String featureMaskName = Constants.getFeatureMaskName(dbName);
            FeatureToolCache.getOrCreateTool(featureMaskName).deleteAllFeature();
            FeatureToolCache.getOrCreateTool(featureMaskName).flushFeature();
        }

        // Pictures are kept in a directory per database under PATH_DORTETO_ATT_PIC.
        FileUtils.deleteAllInDir(Constants.PATH_DORTETO_ATT_PIC + File.separator + dbName);
        // The flag is set only when the row counts matched and stores and pictures were cleared.
        ConfigLib.detectionFirstInitFlag = true;
        return true;
    }


    @Override
    public float[] queryFeatureById(long id, String dbName, String featureName) {
        return loadFeatureById(id, false, dbName, featureName);
    }

    @Override
    public float[] queryFeatureMaskById(long id, String dbName, String featureName) {
        return loadFeatureById(id, true, dbName, featureName);
    }

    /**
     * 根据id获取特征或者口罩人脸特征
     */
    public float[] loadFeatureById(long id, boolean isMaskMode, String dbName, String featureName) {
        // The buffer length depends on the mode: MASK_FEATURE_LENGTH for mask vectors,
        // FEATURE_LENGTH for face vectors.
        float[] feature = new float[isMaskMode ? Constants.MASK_FEATURE_LENGTH : Constants.FEATURE_LENGTH];
        // Store ids are ints, so larger ids are refused rather than cast. Casting 2147483648 to
        // int would wrap to -2147483648 and read some other entry. Negative ids are not checked.
        if (id > Integer.MAX_VALUE) {
            LogUtils.e("FaceDetectManager", "id = " + id + " > Integer.MAX_VALUE = " + Integer.MAX_VALUE);
            return null;
        }
        if (isMaskMode) {
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                    .getFeatureById((int) id, feature, null);
            // A -1 from getFeatureById is turned into null, so callers never receive the untouched
            // zero buffer for an unknown id.
            if (r == -1) {
                return null;
            }
        } else {
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .getFeatureById((int) id, feature, null);
            if (r == -1) {
                return null;
            }
        }
        return feature;
    }

    @Override
    public float[] queryFeatureByUserId(String userId, String dbName, String featureName) {
        return loadFeatureByUserId(userId, false, dbName, featureName);
    }

    @Override
    public float[] queryFeatureMaskByUserId(String userId, String dbName, String featureName) {
        return loadFeatureByUserId(userId, true, dbName, featureName);
    }


    /**
     * 根据userId获取特征或者口罩人脸特征
     */
    public float[] loadFeatureByUserId(String userId, boolean isMaskMode, String dbName, String featureName) {
        // The row is found through queryByUserId, which also loads vectors into the beans. Only
        // the first match is used, and its vector is read again here so that a -1 result can
        // become null.
        List<UserBean> queryResults = queryByUserId(userId, dbName, featureName);
        if (queryResults.size() == 0) {
            return null;
        }
        // Unlike loadFeatureById, the id is cast to int here without the Integer.MAX_VALUE check.
        UserBean currentUserBean = queryResults.get(0);
        float[] feature = null;
        if (isMaskMode) {
            feature = new float[Constants.MASK_FEATURE_LENGTH];
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                    .getFeatureById((int) currentUserBean.id, feature, null);
            if (r == -1) {
                return null;
            }
        } else {
            feature = new float[Constants.FEATURE_LENGTH];
            long r = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .getFeatureById((int) currentUserBean.id, feature, null);
            if (r == -1) {
                return null;
            }
        }
        return feature;
    }


    @Override
    public boolean insertUserBean(UserBean indexBean, String dbName, String featureName, String currentDirPath) {
        // Checks run in order (face length, mask length in mask mode, then non-empty userId and
        // name), and any failure returns false before anything is written.
        int featureSize = indexBean.features.size();
        if (featureSize != Constants.FEATURE_LENGTH) {
            LogUtils.e("FaceDetectManager", "insert user fail feature size not format : " + indexBean.userId + " db : " + dbName);
            return false;
        }

        if (ConfigLib.isMaskMode) {
            int featureMaskSize = indexBean.featuresMask.size();
            if (featureMaskSize != Constants.MASK_FEATURE_LENGTH) {
                LogUtils.e("FaceDetectManager", "insert user fail feature mask size not format : " + indexBean.userId + " db : " + dbName);
                return false;
            }
        }

        if (StringUtils.isEmpty(indexBean.userId) || StringUtils.isEmpty(indexBean.name)) {
            LogUtils.e("FaceDetectManager", "insert user fail user id or name is empty id : " + indexBean.userId
                    + " name : " + indexBean.name + " db : " + dbName);
            return false;
        }
        // With ConfigLib.similarityFilter on, a person already enrolled is refused. If the best
        // face match maps above featureThreshold, for example 0.85 against 0.8, insertion fails
        // before the row is written. The mask check uses featureMaskThreshold.
        if (ConfigLib.similarityFilter) {
            FeatureInfo bestFeatureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                    .findBestMatchFeature(FeatureUtils.arrayListToFloat(indexBean.features));
            if (bestFeatureInfo != null) {
                if (FeatureUtils.mapScoreOld(bestFeatureInfo.similarity) > ConfigLib.featureThreshold) {
                    LogUtils.w("FaceDetectManager", "insert user fail find similarity in " + Constants.getFeatureName(dbName) + " : " + bestFeatureInfo.id);
                    return false;
                }
            }

            if (ConfigLib.isMaskMode) {
                FeatureInfo bestFeatureInfoMask = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                        .findBestMatchFeature(FeatureUtils.arrayListToFloat(indexBean.featuresMask));
                if (bestFeatureInfoMask != null) {
                    if (FeatureUtils.mapScoreOld(bestFeatureInfoMask.similarity) > ConfigLib.featureMaskThreshold) {
                        LogUtils.w("FaceDetectManager", "insert user fail find similarity in " + Constants.getFeatureMaskName(dbName) + " : " + bestFeatureInfoMask.id);
                        return false;
                    }
                }
            }

        }

        // The row is inserted first because its generated id becomes the feature id in both
        // stores. -1 means the insert failed.
        long id = DbManager.insert(InfoUtils.userBean2User(indexBean), dbName);
        if (id == -1) {
            LogUtils.e("FaceDetectManager", "insert user fail insert fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + dbName);
            return false;
        }
        // The picture is copied into currentDirPath under its own file name, so /a/b/p.jpg with
        // currentDirPath /d becomes /d/p.jpg. If the copy fails, the row just inserted is removed
        // through a User carrying the new id, and false is returned before any vector is stored.
        if (!TextUtils.isEmpty(indexBean.localImagePath)) {
            File oldPic = new File(indexBean.localImagePath);
            String newPicPath = currentDirPath + File.separator + oldPic.getName();
            boolean copyPicResult = FileUtils.copyFile(indexBean.localImagePath, newPicPath);
            if (!copyPicResult) {
                LogUtils.e("FaceDetectManager", "insert user fail copy pic fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + dbName);
                User inserted = InfoUtils.userBean2User(indexBean);
                inserted.setId(id);
                DbManager.deleteByUser(inserted, dbName);
                return false;
            }
            // The bean now points at the copy, so the second save records the new path.
            indexBean.localImagePath = newPicPath;
        }
        // The row written above lacks its own id and the copied picture path, so the bean is
        // updated and saved again.
        indexBean.id = id;
        if (DbManager.updateUser(InfoUtils.userBean2User(indexBean), dbName) == -1) {
            LogUtils.e("FaceDetectManager", "insert user fail update id fail : " + indexBean.userId + " name : " + indexBean.name + " db : " + dbName);
            // If the second save fails, the row is removed and false is returned before any vector
            // is stored.
            DbManager.deleteByUser(InfoUtils.userBean2User(indexBean), dbName);
            return false;
        }


        // 重塑特征库
        FaceFeatureTool faceFeatureTool;
        // Any vector already under this id is deleted before the insert, so the store ends with
        // exactly the bean's vector for the id. Each vector is also tagged with userId. The return
        // codes of deleteFeature and insertFeature are not checked.
        faceFeatureTool = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName));
        faceFeatureTool.deleteFeature((int) id);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                .insertFeature((int) id, FeatureUtils.arrayListToFloat(indexBean.features), indexBean.userId);
        FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName)).flushFeature();

        // Mask vectors are written only in mask mode, matching the length check made at the start.
        if (ConfigLib.isMaskMode) {
            String featureMaskName = Constants.getFeatureMaskName(dbName);
            faceFeatureTool = FeatureToolCache.getOrCreateTool(featureMaskName);
            faceFeatureTool.deleteFeature((int) id);
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                    .insertFeature((int) id, FeatureUtils.arrayListToFloat(indexBean.featuresMask), indexBean.userId);
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName)).flushFeature();
        }
        return true;
    }

    @Override
    public boolean insertUserBean(List<UserBean> indexBeans, String dbName, String featureName, String currentDirPath) {
        // Inserts one bean at a time and stops at the first failure. Beans inserted earlier stay
        // in the database and stores, and an empty list returns true.
        for (UserBean indexBean : indexBeans) {
            boolean inserted = insertUserBean(indexBean, dbName, featureName, currentDirPath);
            if (!inserted) {
                LogUtils.e("FaceDetectManager", "insert user > s fail : " + indexBean.userId + " db : " + dbName);
                return false;
            }
        }
        return true;
    }

}
