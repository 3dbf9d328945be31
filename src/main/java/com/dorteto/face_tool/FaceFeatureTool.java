/*
 * Wraps a native face-feature database in a Java API that stores, updates, deletes and searches
 * fixed-length float feature vectors by integer ID, each with an optional user string. One
 * instance owns at most one native manager handle. setFeatureParam and setDataBaseInSdcard
 * configure it, and one of the init overloads builds the workspace directory and creates the
 * handle. The data methods forward to native calls while the handle is non-zero, and uninit
 * destroys it. Byte-array overloads first convert their input to floats through
 * nativeDecryptFeature and then take the float path, so all argument checks live in the float
 * versions.
 */
package com.dorteto.face_tool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FaceFeatureTool {

    static {
        // Runs once when the class loads; if the library cannot be found, the class fails to load
        // with an UnsatisfiedLinkError before any method can run.
        System.loadLibrary("face_feature_tool-lib");
    }

    /**
     * Success code; every error code is negative, which lets getFeatureNumber return either a
     * count or an error in the same int.
     */
    public static final int RET_OK = 0;
    public static final int RET_ERROR_UNKNOWN = -1;

    public static final int RET_ERROR_FEATURE_NOT_EXIST = -2;

    public static final int RET_ERROR_INVALID_HANDLE = -3;

    public static final int RET_ERROR_INVALID_PARAM = -4;

    /**
     * 特征不兼容，比如512的特征项人脸管理器读320特征的人脸数据库
     */
    public static final int RET_ERROR_PARAM_INCOMPATIBLE_DATABASE = -7;
    /**
     * 加载注册表失败
     */
    public static final int RET_ERROR_LOAD_DATABASE_FAILED = -8;

    /**
     * 人脸个数超出最大值
     */
    public static final int RET_ERROR_BEYOND_MAX_NUMBER = -9;

    /**
     * 授权失败
     */
    public static final int RET_ERROR_INVALID_LICENSE = -100;

    /**
     * 未初始化
     */
    public static final int RET_ERROR_NOT_INIT = -10;

    /**
     * Native manager handle, where 0 means not initialized. init refuses to run while it is
     * non-zero, every data method returns RET_ERROR_NOT_INIT or null while it is 0, and uninit
     * sets it back to 0 after destroying it.
     */
    private long mNativeFeatureManagerObject = 0;

    /**
     * Directory name used by init(Context, String) when the caller passes a null name.
     */
    private static String DEFAULT_FEATURE_NAME = "DEFAULT_FEATURE";

    // 特征数据是否存在sd卡
    private boolean mDataBaseInSdcard = true;

    /**
     * These three are passed to nativeCreateFeatureManager only during init, while the insert and
     * update checks read their current values. They are package-visible, so code in this package
     * can set them without going through setFeatureParam's checks.
     */
    int mFeatureSize = 320;//特征值长度
    int mUserDataSize = 64;//用户数据长度
    int mMaxFeatureNumber = 300000;//人脸保存最大值

    /**
     * Ends with '/' once init(String) has run; uninit clears it.
     */
    private String mWorkspaceDir = null;

    /**
     * 功能:初始化人脸数据库
     */
    public int init(Context context, String name) {
        // A null context is rejected even in external-storage mode, where getFeatureWorkspace does
        // not use it.
        if (null == context) {
            Log.e("FaceFeatureTool", "init failed, context is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        // A second init without uninit is refused, so the existing handle is never overwritten.
        if (mNativeFeatureManagerObject != 0) {
            Log.e("FaceFeatureTool", "init failed, FaceFeatureTool is inited!");
            return RET_ERROR_UNKNOWN;
        }

        if (name == null) {
            name = DEFAULT_FEATURE_NAME;
        }

        // mDataBaseInSdcard picks the parent directory, so setDataBaseInSdcard must be called
        // before this.
        String workSpace = getFeatureWorkspace(name, mDataBaseInSdcard, context);

        return this.init(workSpace);
    }

    /**
     * 功能:初始化人脸数据库
     *
     * @param parentWorkspace:父工作目录
     * @param workspaceTag:用于区分工作目录的标记
     * @return 错误码；参数须先用setFeatureParam设置好，结束使用后需要uninit
     */
    public int init(String parentWorkspace, String workspaceTag) {

        if (mNativeFeatureManagerObject != 0) {
            Log.e("FaceFeatureTool", "init failed, FaceFeatureTool is inited!");
            return RET_ERROR_UNKNOWN;
        }

        // Joins parent and tag with exactly one slash: "/data/ws" or "/data/ws/" with "face" both
        // give "/data/ws/face", and the private init then adds the trailing slash.
        if (!parentWorkspace.endsWith("/")) {
            mWorkspaceDir = parentWorkspace + "/" + workspaceTag;
        } else {
            mWorkspaceDir = parentWorkspace + workspaceTag;
        }

        return init(mWorkspaceDir);
    }

    /**
     * 功能:初始化人脸数据库
     *
     * @param workspace:工作目录
     * @return 错误码；参数须先用setFeatureParam设置好，结束使用后需要uninit
     */
    private int init(String workspace) {
        // The native manager always receives a path ending in '/', so "/data/ws/face" becomes
        // "/data/ws/face/".
        if (!workspace.endsWith("/")) {
            mWorkspaceDir = workspace + '/';
        } else {
            mWorkspaceDir = workspace;
        }

        // create this directory
        File workspaceDir = new File(mWorkspaceDir);
        // A failed mkdirs is only logged, and creation of the native manager still goes ahead.
        if (!workspaceDir.exists()) {
            Log.i("FaceFeatureTool", "mkdir worksapce:" + mWorkspaceDir);
            boolean success = workspaceDir.mkdirs();
            if (!success) {
                Log.e("FaceFeatureTool", "mkdir failed:" + mWorkspaceDir);
            }
        } else {
            Log.i("FaceFeatureTool", "worksapce is existed:" + mWorkspaceDir);
        }

        // Repeats setFeatureParam's upper bound because the fields can also be assigned directly
        // from the package.
        if (mMaxFeatureNumber > 1000 * 1000) {
            Log.e("FaceFeatureTool", "max feature number must less than 1,000,000");
            return RET_ERROR_UNKNOWN;
        }

        mNativeFeatureManagerObject = nativeCreateFeatureManager(mWorkspaceDir,
                mFeatureSize, mUserDataSize, mMaxFeatureNumber);

        // On failure the native last error is returned. A last error of 0 is replaced by
        // RET_ERROR_UNKNOWN, so a failed create never looks like RET_OK.
        if (mNativeFeatureManagerObject == 0) {
            Log.e("FaceFeatureTool", "create feature manager failed");
            int error_code = nativeGetLastError();
            return error_code != 0 ? error_code : RET_ERROR_UNKNOWN;
        }

        getVersion();

        return RET_OK;
    }

    /**
     * 功能:设置init是否将数据存入sd卡
     *
     * @param dataBaseInSdcard:数据是否存入sd卡(true为存入，false为存入应用内部目录)
     */
    public void setDataBaseInSdcard(boolean dataBaseInSdcard) {
        // Read only by init(Context, String); it has no effect on an open manager or on the
        // path-based init overloads.
        mDataBaseInSdcard = dataBaseInSdcard;
    }

    /**
     * 功能:设置人脸数据库初始化时的设置
     * param in:featureSize:特征值长度,默认为320
     * param in:user_data_size:用户数据长度,默认为64
     * param in:max_feature_number:保存注册人脸的最大数量,默认300000
     * int ret:错误码
     */
    public int setFeatureParam(int featureSize, int userDataSize, int maxFeatureNumber) {
        // Zero sizes pass this check, and maxFeatureNumber may be anywhere from 0 to 1,000,000
        // inclusive. The values only reach the native manager if this is called before init.
        if (featureSize < 0 || userDataSize < 0 || maxFeatureNumber > 1000000 || maxFeatureNumber < 0) {
            Log.e("FaceFeatureTool", "set feature param failed, param is invalid");
            return RET_ERROR_INVALID_PARAM;
        }

        mFeatureSize = featureSize;
        mUserDataSize = userDataSize;
        mMaxFeatureNumber = maxFeatureNumber;

        return 0;
    }

    /**
     * 以某个特征项作为工作目录，可根据实际需求改写名称
     *
     * @param dirName
     */
    public static String getFeatureWorkspace(String dirName, boolean save_into_sdcard, Context ctx) {
        String parent_folder;
        if (save_into_sdcard) {
            // External mode uses the external storage root from Environment; internal mode uses
            // the app's private files directory.
            parent_folder = Environment.getExternalStorageDirectory().toString();
        } else {
            parent_folder = ctx.getFilesDir().getAbsolutePath();
        }
        // The result always ends with '/', so a files directory plus "DEFAULT_FEATURE" gives
        // ".../files/DEFAULT_FEATURE/".
        parent_folder = parent_folder + "/" + dirName + "/";
        return parent_folder;
    }

    /**
     * 功能:对人脸数据库进行反初始化
     * int ret:错误码
     */
    public int uninit() {
        // Cleared before the handle check, so even an uninit that reports RET_ERROR_NOT_INIT
        // forgets the workspace path.
        mWorkspaceDir = null;
        if (mNativeFeatureManagerObject != 0) {
            nativeDestroyFeatureManager(mNativeFeatureManagerObject);
            mNativeFeatureManagerObject = 0;
            return RET_OK;
        }
        Log.e("FaceFeatureTool", "uninit failed, FaceFeatureTool is not init!");
        return RET_ERROR_NOT_INIT;
    }

    /**
     * 功能:向人脸数据库插入特征值
     * param id:插入的ID
     * param feature:特征值
     * param userData:用户数据
     * ret:错误码
     */
    public int insertFeature(int id, byte[] feature, String userData) {
        // The bytes are turned into one float per four bytes, rounding down. With the default
        // mFeatureSize of 320, byte lengths 1280 to 1283 give 320 floats; any other length gives a
        // different count and fails the float overload's size check.
        float decrypt_feature[] = new float[feature.length / 4];

        nativeDecryptFeature(feature, feature.length, decrypt_feature);

        return insertFeature(id, decrypt_feature, userData);
    }

    public int insertFeature(int id, float[] feature, String userData) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "insertFeature failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        if (null == feature) {
            Log.e("FaceFeatureTool", "insertFeature param error,feature is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        // The vector must hold exactly mFeatureSize floats, 320 by default.
        if (feature.length != mFeatureSize) {
            Log.e("FaceFeatureTool", "insertFeature param error,feature size(" + feature.length + ") is invalid !");
            return RET_ERROR_INVALID_PARAM;
        }

        // userData may be null; otherwise it must be strictly shorter than mUserDataSize. With the
        // default of 64, at most 63 chars pass, counted as Java chars, not bytes.
        if (null != userData && userData.length() >= mUserDataSize) {
            Log.e("FaceFeatureTool", "insertFeature param error,user data length(" + userData.length()
                    + ")is more than user data size!" + mUserDataSize);
            return RET_ERROR_INVALID_PARAM;
        }

        // The native result code is returned unchanged.
        return nativeInsertFeature(mNativeFeatureManagerObject, id, feature, userData);
    }

    /**
     * 功能:根据特征值ID更新人脸数据库
     * param id:更新的ID
     * param feature:特征值
     * param userData:用户数据
     * ret:错误码
     */
    public int updateFeature(int id, byte[] feature, String userData) {
        // Same byte-to-float conversion as insertFeature(int, byte[], String).
        float decrypt_feature[] = new float[feature.length / 4];

        nativeDecryptFeature(feature, feature.length, decrypt_feature);

        return updateFeature(id, decrypt_feature, userData);
    }

    public int updateFeature(int id, float[] feature, String userData) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "updateFeature failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        if (null == feature) {
            Log.e("FaceFeatureTool", "updateFeature param error,feature is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        // Same size and userData rules as insertFeature.
        if (feature.length != mFeatureSize) {
            Log.e("FaceFeatureTool", "insertFeature param error,feature size(" + feature.length + ") is invalid !");
            return RET_ERROR_INVALID_PARAM;
        }

        if (null != userData && userData.length() >= mUserDataSize) {
            Log.e("FaceFeatureTool", "insertFeature param error,user data length(" + userData.length()
                    + ")is more than user data size!" + mUserDataSize);
            return RET_ERROR_INVALID_PARAM;
        }

        return nativeUpdateFeature(mNativeFeatureManagerObject, id, feature, userData);
    }

    /**
     * 功能:通过指定特征值ID来得到对应的人脸特征值
     * param id:指定特征值的ID
     * param feature:获取的特征值和用户数据，根据传值情况传回改变
     * param userData
     * ret:错误码
     */
    public int getFeatureById(int id, float[] feature, byte[] userData) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "getFeatureById failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        // Either output array may be null to skip that part, but not both; the native call fills
        // whichever arrays are given.
        if (null == feature && null == userData) {
            Log.e("FaceFeatureTool", "getFeatureById param error,feature & userData is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        return nativeGetFeatureById(mNativeFeatureManagerObject, id, feature, userData);
    }

    /**
     * 功能:获取指定索引的特征信息（可用于分批获取人脸库的人脸）
     * param index:指定特征值的索引
     * param feature:获取的特征值，根据传值情况传回改变
     * return:错误码
     */
    public int getFeatureByIndex(int index, float[] feature, byte[] userData) {
        // Takes a position rather than an ID; together with getFeatureNumber this lets the store
        // be read in batches.
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "getFeatureByIndex failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        if (null == feature && null == userData) {
            Log.e("FaceFeatureTool", "getFeatureByIndex param error,feature & userData is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        return nativeGetFeatureByIndex(mNativeFeatureManagerObject, index, feature, userData);
    }

    /**
     * 功能:根据索引获取ID（index和ID不一致时可以用）
     * @param index 指定特征值的索引
     * @param userId 获取的ID，根据传值情况传回改变
     * @param userData 用户数据
     * @return 错误码
     */
    public int getFeatureIdByIndex(int index, float[] userId, byte[] userData) {
        // The ID comes back through the float array userId rather than an int. As with the other
        // getters, one of the two outputs may be null.
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "getFeatureByIndex failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        if (null == userId && null == userData) {
            Log.e("FaceFeatureTool", "getFeatureByIndex param error,feature & userData is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        return nativeGetFeatureIdByIndex(mNativeFeatureManagerObject, index, userId, userData);
    }

    /**
     * 功能:删除指定特征值ID的信息
     * param id:指定特征值的ID
     * return:错误码
     */
    public int deleteFeature(int id) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "deleteFeature failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        // There is no local check on id; whether it exists is reported only by the native return
        // code.
        return nativeDeleteFeature(mNativeFeatureManagerObject, id);
    }

    /**
     * 功能:删除数据库中全部信息
     * return:错误码
     */
    public int deleteAllFeature() {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "deleteAllFeature failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        return nativeDeleteAllFeature(mNativeFeatureManagerObject);
    }

    /**
     * 功能:获取当前特征值的注册个数
     * return: >=0,特征个数; <0 错误码
     */
    public int getFeatureNumber() {
        // Returns RET_ERROR_NOT_INIT (-10) when no manager exists, so any non-negative value is a
        // count.
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "getFeatureNumber failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        return nativeGetFeatureNumber(mNativeFeatureManagerObject);
    }

    /**
     * 功能:将人脸库特征值写入到文件中
     * return:错误码
     */
    public int flushFeature() {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "flushFeature failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        // Persists through the native handle; the Java side holds no feature data of its own.
        return nativePersistenceFeature(mNativeFeatureManagerObject);
    }

    /**
     * 功能:根据特征值进行人脸对比,找到一组最匹配的特征
     * param featureIn:比对的特征值
     * param threshold:相似度阈值
     * param infoOut:返回的匹配结果
     */
    public int findFeatureArray(byte[] featureIn, float threshold, FeatureInfo[] infoOut) {
        // Same byte-to-float conversion as insertFeature before delegating to the float overload.
        float decrypt_feature[] = new float[featureIn.length / 4];
        nativeDecryptFeature(featureIn, featureIn.length, decrypt_feature);
        return findFeatureArray(decrypt_feature, threshold, infoOut);
    }

    public int findFeatureArray(float[] featureIn, float threshold, FeatureInfo[] infoOut) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "findFeatureArray failed, FaceFeatureTool is not init!");
            return RET_ERROR_NOT_INIT;
        }

        // threshold is passed to the native search without any range check.
        if (null == featureIn || null == infoOut) {
            Log.e("FaceFeatureTool", "findFeatureArray param is invalid,feature or info is null!");
            return RET_ERROR_INVALID_PARAM;
        }

        // Every slot must already hold a FeatureInfo object, and the array's length is passed to
        // the native call as infoOutNum.
        for (int i = 0; i < infoOut.length; i++) {
            if (null == infoOut[i]) {
                Log.e("FaceFeatureTool", "findFeatureArray param is invalid,info[" + i + "] is null!");
                return RET_ERROR_INVALID_PARAM;
            }
        }

        return nativeFindFeatureArray(mNativeFeatureManagerObject, featureIn, threshold, infoOut,
                infoOut.length);
    }

    /**
     * 功能:根据特征值进行人脸对比,找到最匹配的特征
     * param featureIn:比对的特征值
     * return: 最匹配的特征信息; 未找到或出错时为null
     */
    public FeatureInfo findBestMatchFeature(byte[] featureIn) {
        float decrypt_feature[] = new float[featureIn.length / 4];
        nativeDecryptFeature(featureIn, featureIn.length, decrypt_feature);
        return findBestMatchFeature(decrypt_feature);
    }

    public FeatureInfo findBestMatchFeature(float[] feature) {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "findBestMatchFeature failed, FaceFeatureTool is not init!");
            return null;
        }

        if (null == feature) {
            Log.e("FaceFeatureTool", "findFeatureArray param is invalid,feature is null!");
            return null;
        }

        // A fresh FeatureInfo is filled by the native call and returned only on RET_OK. Not
        // initialized, null input and any non-zero native result all give null, so callers cannot
        // tell a miss from an error.
        FeatureInfo info = new FeatureInfo();
        int ret = nativeFindBestMatchingFeature(mNativeFeatureManagerObject, feature, info);

        return RET_OK == ret ? info : null;
    }

    /**
     * 功能:打印人脸数据库全部特征值和ID信息
     */
    public void print() {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "print failed, FaceFeatureTool is not init!");
            return;
        }

        nativePrint(mNativeFeatureManagerObject);
    }

    /**
     * 功能:获取本地注册表的路径
     */
    public String getDatabasePath() {
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "get database path failed, FaceFeatureTool is not init!");
            return null;
        }

        // Reads the path from the native manager rather than from mWorkspaceDir.
        return nativeGetDatabasePath(mNativeFeatureManagerObject);
    }

    /**
     * 功能:获取版本信息(需初始化后调用)
     * return:返回版本信息
     */
    public String getVersion() {
        // Returns null before init, so init can only call it after the handle is set.
        if (0 == mNativeFeatureManagerObject) {
            Log.e("FaceFeatureTool", "get version failed, FaceFeatureTool is not init!");
            return null;
        }

        return nativeGetVersion(mNativeFeatureManagerObject);
    }

    /**
     * Its result is stored in mNativeFeatureManagerObject; 0 signals failure, and
     * nativeGetLastError then supplies the code.
     */
    private static native long nativeCreateFeatureManager(String database_path, int feature_size,
                                                          int user_data_size, int max_face_number);

    private static native int nativeDestroyFeatureManager(long object);

    private static native int nativeInsertFeature(long object, int user_id, float[] feature,
                                                  String user_data);

    private static native int nativeUpdateFeature(long object, int user_id, float[] feature,
                                                  String user_data);

    private static native int nativeGetFeatureById(long object, int user_id, float[] feature,
                                                   byte[] user_data);

    private static native int nativeGetFeatureByIndex(long object, int index, float[] feature,
                                                      byte[] user_data);

    private static native int nativeGetFeatureIdByIndex(long object, int index, float[] userId,
                                                        byte[] user_data);

    private static native int nativeDeleteFeature(long object, int user_id);

    private static native int nativeDeleteAllFeature(long object);

    private static native int nativeFindFeatureArray(long object, float[] feature,
                                                     float threshold, FeatureInfo[] infoOut, int infoOutNum);

    private static native int nativeFindBestMatchingFeature(long object, float[] feature,
                                                            FeatureInfo infoOut);

    private static native int nativeGetFeatureNumber(long object);

    private static native int nativePersistenceFeature(long object);

    private static native int nativePrint(long object);

    /**
     * Takes no handle, so it can still report why creation failed when no object exists.
     */
    private static native int nativeGetLastError();

    /**
     * Fills decrypt_fea, which every caller sizes to fea_len / 4.
     */
    private static native int nativeDecryptFeature(byte[] feature, int fea_len, float[] decrypt_fea);

    private static native String nativeGetDatabasePath(long object);

    private static native String nativeGetVersion(long object);

}
