/*
 * Registers new face users and updates existing ones against one group's user table and its
 * feature libraries, reporting every outcome through listener callbacks rather than return values.
 * Both flows follow the same pipeline: check face quality, optionally re-detect the face on a
 * scaled copy, obtain a feature vector (extracted from the bitmap or converted from a
 * caller-supplied list), reject near-duplicates through checkSimilarUser, optionally save a
 * cropped head picture, then write the database row and the feature entries. ConfigLib flags
 * switch individual steps on or off, and mask mode adds a second vector kept in a separate mask
 * library. When a later write fails, earlier writes are undone so the row, picture file and
 * feature entries stay consistent with each other. Ownership of the incoming bitmap passes to this
 * class, which recycles it on most exits, so callers must not reuse it after the call.
 */
package com.dorteto.facedetectsdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.base.module.utils.BitmapUtils;
import com.dorteto.base.module.utils.CharUtils;
import com.dorteto.base.module.utils.FileUtils;
import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.faceSDK.FaceInfo;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.face_tool.FaceFeatureTool;
import com.dorteto.face_tool.FeatureInfo;
import com.dorteto.facedetectsdk.Utils.CheckFaceStateUtils;
import com.dorteto.facedetectsdk.Utils.FaceGeometryUtils;
import com.dorteto.facedetectsdk.Utils.InfoUtils;
import com.dorteto.facedetectsdk.Utils.ScaleBitmapUtils;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.ImageResult;
import com.dorteto.facedetectsdk.bean.RegisterBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.RegisterListener;
import com.dorteto.facedetectsdk.listener.UpdateUserListener;
import com.dorteto.module.attdb.DbManager;
import com.dorteto.module.attdb.bean.User;
import com.dorteto.module.attdb.common.AttLiteOrm;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds no state of its own besides the wrapper handle; all storage goes through DbManager,
 * AttLiteOrm and the per-name feature tools kept in FeatureToolCache.
 */
public  class FaceRegisterManager implements FaceRegistInterFace {

    /**
     * Supplies the face-detect interface used to extract feature vectors in both flows; doUpdate
     * reaches the database interface through WrapManagerHandle.getInstance() instead of this
     * field.
     */
    private final WrapManagerHandle wrapManager;

    public FaceRegisterManager(WrapManagerHandle wrapManager) {
        this.wrapManager = wrapManager;
    }

    /**
     * Passing null for both feature lists makes doRegister extract the main vector, and the mask
     * vector in mask mode, from bmp itself.
     */
    @Override
    public void registerUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, RegisterBean registerBean, RegisterListener listener) {
        doRegister(groupName, mainFeatureDbName, bmp, detectBean, registerBean, null, null, listener);
    }

    /**
     * A null list means the vector is extracted from bmp with detectBean, while a non-null list is
     * converted and used as is. The call ends with onError, which may be followed by onSimilarity
     * for a duplicate, or with onSuccess carrying the new UserBean. The feature id in every
     * library equals the new database row id.
     */
    public void doRegister(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, RegisterBean registerBean, ArrayList<Float> featureList, ArrayList<Float> featureMaskList, RegisterListener listener) {
        // The face quality gate runs before the capacity query, so a rejected image never touches
        // the database.
        final Status checkFaceStatus = CheckFaceStateUtils.checkFace(bmp, detectBean, false);
        if (Status.Ok != checkFaceStatus) {
            listener.onError(checkFaceStatus);
            return;
        }

        long userCount = AttLiteOrm.getDbCount();

        LogUtils.d("FaceDetectManager", "register user count : " + userCount + " Constants_MAX_DB:" + Constants.MAX_DB);

        // The check uses >=, so with MAX_DB at 1000 a table already holding 1000 rows is rejected
        // and the last accepted registration happens at a count of 999.
        if (userCount >= Constants.MAX_DB) {
            LogUtils.w("FaceDetectManager", "register user fail : " + Status.UpperLimitOfRegistration);
            listener.onError(Status.UpperLimitOfRegistration);
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        LogUtils.d("FaceDetectManager", "start register = " + registerBean.getName());
        /**
         * 注册图片 二次人脸检测
         */
        if (ConfigLib.Register_ReCheck_Face) {
            TimeStatistical.start("TAG_TIME_BMP_DETECT");
            ImageResult result = ScaleBitmapUtils.scaleBitmap(Bitmap.createBitmap(bmp));
            if (result != null && result.scalePic != null) {
                FaceInfo[] faces = SDKManager.getInstance().detectFaceByBitmap(result.scalePic);
                TimeStatistical.endAndPrint("TAG_TIME_BMP_DETECT");
                // No face was found on the scaled copy, so the original and both derived bitmaps
                // are released before reporting.
                if (faces == null || faces.length <= 0) {
                    LogUtils.w("FaceDetectManager", "register user recheck face fail : " + Status.RegisterRecheckNoFace);
                    listener.onError(Status.RegisterRecheckNoFace);
                    BitmapUtils.recycleBitmap(bmp);
                    BitmapUtils.recycleBitmap(result.scalePic);
                    BitmapUtils.recycleBitmap(result.image);
                    return;
                }
                // The copies are dropped here; they can be bmp itself (an immutable bitmap is not
                // copied), which is still needed below.
                if (result.scalePic != bmp) {
                    BitmapUtils.recycleBitmap(result.scalePic);
                }
                if (result.image != bmp) {
                    BitmapUtils.recycleBitmap(result.image);
                }
            }
        }
        //数据库中注册用户添加三种参数类型保存的图片路径，用户id，用户姓名
        UserBean userBean = new UserBean();
        //获取当前图片的用户特征信息
        float[] feature = null;
        // Caller-supplied features skip extraction, which lets a vector computed elsewhere be
        // registered with this bitmap.
        if (featureList == null) {
            LogUtils.d("FaceDetectManager", "start extract feature");
            feature = wrapManager.getFaceDetectInterFace().extractFeature(bmp, detectBean);
        } else {
            LogUtils.d("FaceDetectManager", "start transform feature");
            feature = FeatureUtils.arrayListToFloat(featureList);
        }
        // A null vector can come from failed extraction or from the list conversion; in both cases
        // nothing has been written yet, so no rollback is needed.
        if (feature == null) {
            LogUtils.e("FaceDetectManager", "register user fail : " + Status.FeatureIsNull);
            listener.onError(Status.FeatureIsNull);
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        float[] featureMask = null;
        // Mask mode needs a second vector for the mask library, obtained by the same rule as the
        // main vector.
        if (ConfigLib.isMaskMode) {
            if (featureMaskList == null) {
                LogUtils.d("FaceDetectManager", "start extract feature mask");
                featureMask = wrapManager.getFaceDetectInterFace().extractFeatureMask(bmp, detectBean);
            } else {
                LogUtils.d("FaceDetectManager", "start transform feature mask");
                featureMask = FeatureUtils.arrayListToFloat(featureMaskList);
            }
            if (featureMask == null) {
                LogUtils.e("FaceDetectManager", "register user fail : mask " + Status.FeatureIsNull);
                listener.onError(Status.FeatureIsNull);
                BitmapUtils.recycleBitmap(bmp);
                return;
            }
        }

        //遍历查询人脸组底库
        /**
         * 遍历整个数据库，查找相似人
         */
        if (ConfigLib.similarityFilter) {
            if (checkSimilarUser(groupName, Constants.getFeatureName(groupName), bmp, feature, ConfigLib.featureThreshold, listener, null, 0)) {
                // A true result means checkSimilarUser has already reported to the listener and
                // recycled bmp, so returning at once avoids a second callback and any use of the
                // recycled bitmap.
                return;
            }

            if (ConfigLib.isMaskMode) {
                if (checkSimilarUser(groupName, Constants.getFeatureMaskName(groupName), bmp, featureMask, ConfigLib.featureMaskThreshold, listener, null, 0)) {
                    return;
                }
            }
        }

        //判断图片是否保存至本地，有需要可以使用
        if (ConfigLib.saveHeadPic) {
            // The file name is the user name, an underscore and six random characters, so
            // registering "Ann" gives a path such as <picPath>/Ann_ab12cd.jpg. The suffix keeps
            // repeated names from sharing one file.
            String filepath = Constants.getPicPath(groupName) + File.separator + registerBean.getName() + "_" + CharUtils.getRandomString(6) + ".jpg";
            Bitmap head = FaceGeometryUtils.cropScaledFace(detectBean, bmp, ConfigLib.registerHeadPicMaxEdge);
            // When the face crop cannot be produced, a copy of the whole bitmap is saved instead.
            if (head == null) {
                LogUtils.e("FaceDetectManager", "register user save head pic fail : reset to big bitmap");
                head = Bitmap.createBitmap(bmp);
            }
            boolean saveBitmapRet = BitmapUtils.save(head, filepath, Bitmap.CompressFormat.JPEG);
            // A failed save is not an error; localImagePath simply stays unset and the row is
            // stored without a picture.
            if (saveBitmapRet) {
                LogUtils.d("FaceDetectManager", "register user save head pic success : " + filepath);
                userBean.localImagePath = filepath;
            } else {
                LogUtils.d("FaceDetectManager", "register user save head pic fail ");
            }
            BitmapUtils.recycleBitmap(head);
        }
        userBean.name = registerBean.getName();
        //用户的数据库id，默认使用的是sdk自增id，也可以使用外部id
        if (ConfigLib.dbUserIDUseDefault) {
            userBean.userId = String.valueOf(DbManager.getNextID(groupName));
        } else {
            userBean.userId = registerBean.getUserId();
        }
        //数据库Model对象
        User dataUser = new User();
        dataUser.setImagePathLocal(userBean.localImagePath);
        dataUser.setUserName(userBean.name);
        dataUser.setUserId(userBean.userId);
        long dbId = DbManager.insert(dataUser, groupName);
        // DbManager.insert signals failure with -1. Only the row and possibly the picture exist at
        // this point, and the picture is left on disk.
        if (dbId == -1) {
            LogUtils.e("FaceDetectManager", "register user db fail : " + Status.DbInsertFail);
            listener.onError(Status.DbInsertFail);
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        //将用户人脸特征信息存入对应的底库
        FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool(mainFeatureDbName);
        // Any entry already stored under the new row id is removed first, so the insert below
        // starts from an empty slot for that id.
        faceFeatureTool.deleteFeature((int) dbId);
        int errCode = FeatureToolCache.getOrCreateTool(mainFeatureDbName).insertFeature((int) dbId, feature, userBean.userId);
        // A non-zero code from insertFeature means the vector was not stored, so the row is
        // deleted by its new id and the saved picture file is removed.
        if (errCode != 0) {// 插入特征失败
            LogUtils.e("FaceDetectManager", String.format("register user feature fail : %s, code : %d", Status.FeatureInsertFail, errCode));
            dataUser.setId(dbId);
            DbManager.deleteByUser(dataUser, groupName);
            //删除本地路径中的图片
            FileUtils.deleteFile(userBean.localImagePath);
            listener.onError(Status.FeatureInsertFail);
            return;
        }
        // The main library is flushed before the mask insert. A later mask failure therefore has
        // to delete the main entry explicitly, as the branch below does.
        FeatureToolCache.getOrCreateTool(mainFeatureDbName).flushFeature();

        if (ConfigLib.isMaskMode) {
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).deleteFeature((int) dbId);
            errCode = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).insertFeature((int) dbId, featureMask, userBean.userId);
            // A failed mask insert undoes every earlier write: the database row, the picture file
            // and the main-library entry.
            if (errCode != 0) {
                LogUtils.e("FaceDetectManager", String.format("register user feature mask fail : %s, code : %d", Status.FeatureInsertFail, errCode));
                dataUser.setId(dbId);
                DbManager.deleteByUser(dataUser, groupName);
                FileUtils.deleteFile(userBean.localImagePath);
                FeatureToolCache.getOrCreateTool(mainFeatureDbName).deleteFeature((int) dbId);
                listener.onError(Status.FeatureInsertFail);
                return;
            }
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).flushFeature();
        }

        // bmp is released only here, after extraction and cropping no longer need it.
        BitmapUtils.recycleBitmap(bmp);
        LogUtils.d("FaceDetectManager", "register user success : " + dbId + " / " + userBean.userId + " / " + userBean.name);

        //返回成功信息
        listener.onSuccess(userBean);
    }

    /**
     * Searches one feature library for the closest match to feature. It returns true and recycles
     * bmp when the match scores above threshold, so the caller must return without touching bmp
     * again. When both listeners are given, listener takes precedence over updateListener. An
     * error is always reported first; onSimilarity follows only when the matched row still exists.
     * A match on ownId, the row of the user being updated (0 when registering), is no duplicate.
     */
    public boolean checkSimilarUser(String groupName, String featureName, Bitmap bmp, float[] feature, float threshold, RegisterListener listener, UpdateUserListener updateListener, long ownId) {
        // findBestMatchFeature returns the single closest entry in the library named featureName,
        // or null, for example when nothing is found.
        FeatureInfo featureInfo = FeatureToolCache.getOrCreateTool(featureName).findBestMatchFeature(feature);
        // Excluding ownId lets an update keep a photo that matches the user's own stored face.
        // During registration ownId is 0, so every match is considered.
        if (featureInfo != null && featureInfo.id != ownId) {
            // The raw similarity is mapped to a score before the comparison, and the test is
            // strict: a score exactly equal to threshold does not count as a duplicate.
            double score = FeatureUtils.mapScoreOld(featureInfo.similarity);
            if (score > threshold) {
                LogUtils.w("FaceDetectManager", "register user fail : " + Status.HaveRegisteredThePerson + " featurename : " + featureName);
                LogUtils.w("FaceDetectManager", "register user fail : " + score + " t : " + threshold);
                // The matched row is looked up by the library's feature id, which is the same
                // value as the database row id.
                ArrayList<User> users = DbManager.queryById(String.valueOf(featureInfo.id), groupName);
                if (listener != null) {
                    listener.onError(Status.HaveRegisteredThePerson);
                } else if (updateListener != null) {
                    updateListener.onFailed(Status.HaveRegisteredThePerson, "find similarity user feature in db");
                }

                // If the matched row has been deleted from the database, only the error is
                // reported and onSimilarity is not called.
                if (users != null && users.size() > 0) {
                    UserBean userBean = InfoUtils.user2userBean(users.get(0));
                    // compareScore holds the double score turned into a float through its string
                    // form, so for example 0.8712 becomes 0.8712f.
                    userBean.compareScore = Float.parseFloat(score + "");
                    userBean.features.clear();
                    // The reported features are those of the probe image, not the stored features
                    // of the matched user, and they replace whatever the bean held.
                    userBean.features.addAll(FeatureUtils.arrayToFloat(feature));
                    if (listener != null) {
                        LogUtils.w("FaceDetectManager", String.format("register user similarity in %s : %s %s %f", featureName, userBean.userId, userBean.name, userBean.compareScore));
                        listener.onSimilarity(userBean);
                    } else if (updateListener != null) {
                        LogUtils.w("FaceDetectManager", String.format("update register user similarity in %s : %s %s %f", featureName, userBean.userId, userBean.name, userBean.compareScore));
                        updateListener.onSimilarity(userBean);
                    }
                }
                BitmapUtils.recycleBitmap(bmp);
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerUser(String groupName, String mainFeatureDbName, byte[] nv21, int height, int width, DetectBean detectBean, RegisterBean registerBean, RegisterListener registerListener) {
        // The frame is turned into an ARGB_8888 bitmap rotated by ConfigLib.degree, with width and
        // height passed to the converter in the reverse order of this method's parameters.
        Bitmap bitmap = SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888, width, height, ConfigLib.degree, nv21);
        if (bitmap == null) {
            // Conversion failed, so there is no bitmap to recycle and registration never starts.
            registerListener.onError(Status.Nv21ToBitmapFail);
        } else {
            registerUser(groupName, mainFeatureDbName, bitmap, detectBean, registerBean, registerListener);
        }
    }

    @Override
    public void registerUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, RegisterBean registerBean, ArrayList<Float> feature, RegisterListener listener) {
        // Only the main vector is supplied; in mask mode the mask vector is still extracted from
        // bmp.
        doRegister(groupName, mainFeatureDbName, bmp, detectBean, registerBean, feature, null, listener);
    }

    @Override
    public void registerUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, RegisterBean registerBean, ArrayList<Float> feature, ArrayList<Float> mask_feature, RegisterListener listener) {
        doRegister(groupName, mainFeatureDbName, bmp, detectBean, registerBean, feature, mask_feature, listener);
    }

    @Override
    public void updateUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, UserBean registerBean, UpdateUserListener listener) {
        // Null feature lists make doUpdate extract fresh vectors from bmp.
        doUpdate(groupName, mainFeatureDbName, bmp, detectBean, registerBean, null, null, listener);
    }

    @Override
    public void updateUser(String groupName, String mainFeatureDbName, byte[] nv21, int height, int width, DetectBean detectBean, UserBean registerBean, UpdateUserListener listener) {
        Bitmap bitmap = SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888, width, height, ConfigLib.degree, nv21);
        if (bitmap == null) {
            // Nothing was converted, so the user is left untouched.
            listener.onFailed(Status.Nv21ToBitmapFail, "nv21 to bitmap failed");
        } else {
            updateUser(groupName, mainFeatureDbName, bitmap, detectBean, registerBean, listener);
        }
    }

    @Override
    public void updateUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, UserBean userBean, ArrayList<Float> feature, UpdateUserListener listener) {
        // The supplied main vector is used, and in mask mode the mask vector is still extracted
        // from bmp.
        doUpdate(groupName, mainFeatureDbName, bmp, detectBean, userBean, feature, null, listener);
    }

    @Override
    public void updateUser(String groupName, String mainFeatureDbName, Bitmap bmp, DetectBean detectBean, UserBean userBean, ArrayList<Float> feature, ArrayList<Float> maskFeature, UpdateUserListener listener) {
        doUpdate(groupName, mainFeatureDbName, bmp, detectBean, userBean, feature, maskFeature, listener);
    }

    /**
     * featureName is the main library name passed in by the public overloads. Every failure exit
     * recycles bmp, and when storage writes fail they are undone by writing back the old feature
     * vectors.
     */
    private void doUpdate(String groupName, String featureName, Bitmap bmp, DetectBean detectBean, UserBean userBean, ArrayList<Float> feature, ArrayList<Float> maskFeature,
                          UpdateUserListener listener) {
        // An id of 0 means the bean was not read back from the database; it is also the value
        // checkSimilarUser treats as excluding no row.
        if (userBean.id == 0) {
            LogUtils.e("FaceDetectManager", "UserBean.id = 0, please query UserBean by SDK interface and do not modify id value");
            listener.onFailed(Status.ParameterError, "id = 0, user need query by SDK interface and do not modify id value");
            BitmapUtils.recycleBitmap(bmp);
            return;
        }
        if (TextUtils.isEmpty(userBean.name) || TextUtils.isEmpty(userBean.userId)) {
            LogUtils.e("FaceDetectManager", "update register user name or userId is empty");
            listener.onFailed(Status.ParameterError, "user name or userId is empty");
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        // The existing row is needed both as the record to modify and as the source of the values
        // restored on rollback.
        ArrayList<User> users = DbManager.queryById(String.valueOf(userBean.id), groupName);
        if (users == null || users.isEmpty()) {
            LogUtils.e("FaceDetectManager", "update register user is not exists in db");
            listener.onFailed(Status.NoRegisterInDB, "user not exists in db");
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        //检查人脸是否合格
        Status checkFaceStatus = CheckFaceStateUtils.checkFace(bmp, detectBean, false);
        if (Status.Ok != checkFaceStatus) {
            LogUtils.e("FaceDetectManager", "update register failed, check face status is " + checkFaceStatus);
            listener.onFailed(checkFaceStatus, "check face status not ok");
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        LogUtils.d("FaceDetectManager", "start update register = " + userBean.name);
        //注册图片 二次人脸检测
        if (ConfigLib.Register_ReCheck_Face) {
            TimeStatistical.start("TAG_TIME_BMP_DETECT");
            ImageResult result = ScaleBitmapUtils.scaleBitmap(Bitmap.createBitmap(bmp));
            if (result != null && result.scalePic != null) {
                FaceInfo[] faces = SDKManager.getInstance().detectFaceByBitmap(result.scalePic);
                TimeStatistical.endAndPrint("TAG_TIME_BMP_DETECT");
                if (faces == null || faces.length <= 0) {
                    LogUtils.w("FaceDetectManager", "update register user recheck face fail : " + Status.RegisterRecheckNoFace);
                    listener.onFailed(Status.RegisterRecheckNoFace, "recheck detect no face");
                    BitmapUtils.recycleBitmap(bmp);
                    BitmapUtils.recycleBitmap(result.scalePic);
                    BitmapUtils.recycleBitmap(result.image);
                    return;
                }
                // As in doRegister, the scaled copies may be bmp itself, which is still needed
                // below.
                if (result.scalePic != bmp) {
                    BitmapUtils.recycleBitmap(result.scalePic);
                }
                if (result.image != bmp) {
                    BitmapUtils.recycleBitmap(result.image);
                }
            }
        }

        //获取当前图片的用户特征信息
        float[] fVector = null;
        if (feature == null) {
            LogUtils.d("FaceDetectManager", "start extract feature");
            // Extraction uses the new bitmap; the old vectors are gathered later and kept only for
            // rollback.
            fVector = wrapManager.getFaceDetectInterFace().extractFeature(bmp, detectBean);
        } else {
            LogUtils.d("FaceDetectManager", "start transform feature");
            fVector = FeatureUtils.arrayListToFloat(feature);
        }
        if (fVector == null) {
            LogUtils.e("FaceDetectManager", "update register user fail : " + Status.FeatureIsNull);
            listener.onFailed(Status.FeatureIsNull, "feature is null");
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        float[] fMaskVector = null;
        if (ConfigLib.isMaskMode) {
            if (maskFeature == null) {
                LogUtils.d("FaceDetectManager", "start extract feature mask");
                fMaskVector = wrapManager.getFaceDetectInterFace().extractFeatureMask(bmp, detectBean);
            } else {
                LogUtils.d("FaceDetectManager", "start transform feature mask");
                fMaskVector = FeatureUtils.arrayListToFloat(maskFeature);
            }
            if (fMaskVector == null) {
                LogUtils.e("FaceDetectManager", "update register user fail : mask " + Status.FeatureIsNull);
                listener.onFailed(Status.FeatureIsNull, "feature mask is null");
                BitmapUtils.recycleBitmap(bmp);
                return;
            }
        }

        //检查是否是相同人
        if (ConfigLib.similarityFilter) {
            // Passing the user's own id means a new photo that closely matches this user's stored
            // face is accepted, while a match to any other user still blocks the update.
            if (checkSimilarUser(groupName, Constants.getFeatureName(groupName), bmp, fVector, ConfigLib.featureThreshold, null, listener, userBean.id)) {
                return;
            }

            if (ConfigLib.isMaskMode) {
                if (checkSimilarUser(groupName, Constants.getFeatureMaskName(groupName), bmp, fMaskVector, ConfigLib.featureMaskThreshold, null, listener, userBean.id)) {
                    return;
                }
            }
        }

        //修改数据
        User user = users.get(0);

        // A separate copy keeps the row's current values, because user is modified before the
        // database write and these values are needed for rollback and for deleting the old
        // picture.
        User original = new User();
        original.setUserName(user.getUserName());
        original.setUserId(user.getUserId());
        original.setImagePathLocal(user.getImagePathLocal());
        original.setId(user.getId());

        float[] originalFeatureOld = null;
        // The old main vector comes from the bean when it already holds features, otherwise from
        // the library. If neither is available the update stops before anything is changed, since
        // a rollback would then be impossible.
        if (userBean.features.isEmpty()) {
            float[] original_feature = WrapManagerHandle.getInstance().getFaceDbInterFace().queryFeatureById(userBean.id, groupName, featureName);
            if (original_feature == null) {
                LogUtils.w("FaceDetectManager", "update register user original feature is null");
                listener.onFailed(Status.FeatureIsNull, "old feature is null");
                BitmapUtils.recycleBitmap(bmp);
                return;
            } else {
                originalFeatureOld = original_feature;
            }
        } else {
            originalFeatureOld = FeatureUtils.arrayListToFloat(userBean.features);
        }

        float[] originalFeatureMaskOld = null;
        if (ConfigLib.isMaskMode) {
            // The old mask vector is obtained the same way, from the bean's featuresMask or else
            // from the mask library.
            if (userBean.featuresMask.isEmpty()) {
                float[] original_feature_mask = WrapManagerHandle.getInstance().getFaceDbInterFace().queryFeatureMaskById(userBean.id, groupName, Constants.getFeatureMaskName(groupName));
                if (original_feature_mask == null) {
                    LogUtils.w("FaceDetectManager", "update register user original feature mask is null");
                    listener.onFailed(Status.FeatureIsNull, "old feature mask is null");
                    BitmapUtils.recycleBitmap(bmp);
                    return;
                } else {
                    originalFeatureMaskOld = original_feature_mask;
                }
            } else {
                originalFeatureMaskOld = FeatureUtils.arrayListToFloat(userBean.featuresMask);
            }
        }

        // Feature entries are keyed by the row id cast to int, matching how doRegister inserted
        // them.
        int errCode = FeatureToolCache.getOrCreateTool(featureName).updateFeature((int) user.getId(), fVector, userBean.userId);
        if (errCode != 0) {
            LogUtils.e("FaceDetectManager", "update register user updateFeature fail errCode = " + errCode);
            listener.onFailed(Status.FeatureUpdateFail, "updateFeature fail errCode = " + errCode);
            BitmapUtils.recycleBitmap(bmp);
            return;
        }

        FeatureToolCache.getOrCreateTool(featureName).flushFeature();

        if (ConfigLib.isMaskMode) {
            errCode = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).updateFeature((int) user.getId(), fMaskVector, userBean.userId);
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).flushFeature();
            // The mask update failed after the main library was already changed, so the main entry
            // is written back with its old vector and the row's stored userId.
            if (errCode != 0) {
                LogUtils.e("FaceDetectManager", "update register user updateFeature mask fail errCode = " + errCode);
                int err = FeatureToolCache.getOrCreateTool(featureName).updateFeature((int) user.getId(), originalFeatureOld, user.getUserId());
                if (err != 0) {
                    LogUtils.e("FaceDetectManager", "update register user callback feature err = " + err);
                }
                listener.onFailed(Status.FeatureUpdateFail, "updateFeature mask fail errCode = " + errCode);
                BitmapUtils.recycleBitmap(bmp);
                return;
            }
            FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).flushFeature();
        }

        if (ConfigLib.saveHeadPic) {
            // Produces the same name-plus-six-random-characters path as registration, so the new
            // picture never reuses the old file's name except by chance.
            String filepath = String.format("%s%s%s_%s.jpg", Constants.getPicPath(groupName), File.separator, userBean.name, CharUtils.getRandomString(6));
            Bitmap head = FaceGeometryUtils.cropScaledFace(detectBean, bmp, ConfigLib.registerHeadPicMaxEdge);
            if (head == null) {
                LogUtils.e("FaceDetectManager", "update register user save head pic fail : reset to big bitmap");
                head = Bitmap.createBitmap(bmp);
            }
            boolean saveBitmapRet = BitmapUtils.save(head, filepath, Bitmap.CompressFormat.JPEG);
            if (saveBitmapRet) {
                LogUtils.d("FaceDetectManager", "update register user save head pic success : " + filepath);
                userBean.localImagePath = filepath;
            } else {
                LogUtils.d("FaceDetectManager", "register user save head pic fail ");
            }
            BitmapUtils.recycleBitmap(head);
        }

        // The row takes the bean's values; if no new picture was saved, the bean's own
        // localImagePath is written.
        user.setImagePathLocal(userBean.localImagePath);
        user.setUserName(userBean.name);
        user.setUserId(userBean.userId);
        long dbId = DbManager.updateUser(user, groupName);
        // DbManager.updateUser reports failure with -1. Both libraries have already been changed
        // by then, so both are restored and flushed below.
        if (dbId == -1) {
            LogUtils.e("FaceDetectManager", "update register user db fail : " + Status.DbUpdateFail);

            // The file is removed only when its path differs from the original, so a bean still
            // carrying the original path cannot cause the still-referenced picture to be deleted.
            if (!TextUtils.equals(userBean.localImagePath, original.getImagePathLocal())) {
                FileUtils.deleteFile(userBean.localImagePath);
            }

            // The old vector is written back together with the original userId, undoing the
            // earlier update of both the vector and the userId stored with it.
            int err = FeatureToolCache.getOrCreateTool(featureName).updateFeature((int) user.getId(), originalFeatureOld, original.getUserId());
            FeatureToolCache.getOrCreateTool(featureName).flushFeature();
            if (err != 0) {
                LogUtils.e("FaceDetectManager", "update register user callback feature err = " + err);
            }
            if (ConfigLib.isMaskMode) {
                err = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).updateFeature((int) user.getId(), originalFeatureMaskOld, original.getUserId());
                FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(groupName)).flushFeature();
                if (err != 0) {
                    LogUtils.e("FaceDetectManager", "update register user callback feature mask err = " + err);
                }
            }

            listener.onFailed(Status.DbUpdateFail, "update user fail");
            BitmapUtils.recycleBitmap(bmp);
            return;
        } else if (!TextUtils.equals(original.getImagePathLocal(), userBean.localImagePath)) {
            FileUtils.deleteFile(original.getImagePathLocal());
        }

        // bmp is released last, after cropping and saving no longer need it.
        BitmapUtils.recycleBitmap(bmp);
        LogUtils.d("FaceDetectManager", "update register user success : " + dbId + " / " + userBean.userId + " / " + userBean.name);

        //返回成功信息
        listener.onSuccess(userBean);
    }
}
