/*
 * Runs one full configuration sync from the server on its own thread and reports through
 * DataRequestListener: begin, then onSuccess, onError or onFailed, with onProgress during face
 * registration. Each data set is fetched and written into temporary tables, which replace the live
 * tables only after every fetch has succeeded. The finally block drops the temp tables on every
 * path, so a failed sync leaves the previous tables in place, although the OBS and time settings
 * refreshed earlier in the run are kept. After the swap, the face engine's local library is
 * reconciled with the stored faces and the device's config update time is stamped. Unlike the
 * BaseTask subclasses it has no stop flag and ends when run returns.
 */
package com.edu.attend.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorteto.facedetectsdk.FaceDetectManager;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.RegisterBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.DetectListener;
import com.dorteto.facedetectsdk.listener.RegisterListener;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.config.ObsConfigTool;
import com.edu.attend.config.TimeConfigTool;
import com.edu.attend.db.DbUtils;
import com.edu.attend.db.dao.BannerDao;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.db.dao.ClassInfoDao;
import com.edu.attend.db.dao.FaceInfoDao;
import com.edu.attend.db.dao.TimeConfigDao;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.Banner;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.domain.TimeConfig;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.listener.DataRequestListener;
import com.edu.attend.obs.ObsConfig;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.DataRequestUtils;
import com.edu.attend.utils.HttpUtils;
import com.edu.attend.utils.IOUtils;
import com.edu.attend.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 配置更新任务
 */
public class ConfigUpdateTask extends Thread {
    /**
     * 日志标签
     */
    private static final String TAG = ConfigUpdateTask.class.getName();

    /**
     * 广告图片本地缓存目录
     */
    private static final String BANNER_PHOTO_DIR = "banner_photo";

    /**
     * dao
     */
    private FaceInfoDao faceInfoDao;
    private CardInfoDao cardInfoDao;
    private ClassInfoDao classInfoDao;
    private TimeConfigDao timeConfigDao;
    private BannerDao bannerDao;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据更新回调
     */
    private DataRequestListener listener;

    public ConfigUpdateTask(Context context, DataRequestListener listener) {
        setName(this.getClass().getSimpleName());
        this.context = context;
        this.listener = listener;
        this.timeConfigDao = new TimeConfigDao();
        this.classInfoDao = new ClassInfoDao();
        this.cardInfoDao = new CardInfoDao();
        this.bannerDao = new BannerDao();
        this.faceInfoDao = new FaceInfoDao();
    }

    @Override
    public void run() {
        Log.e(TAG, "配置更新任务启动...");

        // 配置数据同步
        try {
            // 回调
            if (listener != null) {
                listener.begin();
            }

            // 创建数据库临时表
            DbUtils.createConfigTempTable();

            // OBS同步
            ObsConfig obsConfig = DataRequestUtils.updateObs(context);
            // Applied at once rather than staged, so this setting survives even if a later step
            // fails.
            ObsConfigTool.refreshObsConfig(context, obsConfig);

            // 上下学时间更新
            List<TimeConfig> timeConfigList = DataRequestUtils.updateTimeConfig(context);
            timeConfigDao.refreshToTempTable(timeConfigList);
            // The in-memory time configs are replaced here, ahead of the table swap.
            TimeConfigTool.refreshConfigs(timeConfigList);

            // 班级更新
            List<ClassInfo> classInfoList = DataRequestUtils.updateClass(context);
            classInfoDao.refreshToTempTable(classInfoList);

            // 卡信息更新
            List<CardInfo> cardInfoList = DataRequestUtils.updateCard(context, classInfoList);
            cardInfoDao.refreshToTempTable(cardInfoList);

            // 广告图片更新
            List<Banner> bannerList = DataRequestUtils.updateBanner(context);
            // Downloads run before the banners are stored, so the local paths set during download
            // are saved with them. A banner whose download failed is still stored, without a local
            // path.
            downloadBanners(bannerList);
            bannerDao.refreshToTempTable(bannerList);

            // 人脸信息更新
            List<FaceInfo> faceInfos = DataRequestUtils.updateFace(context, classInfoList);
            faceInfoDao.refreshToTempTable(faceInfos);

            // 数据更新完成，将数据库临时表保存
            DbUtils.renameConfigTempTable();

            // 处理本地人脸库
            if (CollectionUtils.isNullOrEmpty(faceInfos)) {
                // The server returned no faces, so the entire local face library is cleared.
                FaceDetectManager.deleteAll();
            } else {
                // Runs after the rename, so processFace reads the newly swapped face table.
                processFace();
            }

            // 更新配置更新时间
            refreshConfigUpdateTime();

            // 回调
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (DataUpdateException ue) {
            // A refusal with its code reaches onError; a failed request, or any other failure of
            // the sync, reaches onFailed.
            if (listener != null) {
                listener.onError(ue);
            }
        } catch (HttpRequestException he) {
            if (listener != null) {
                listener.onFailed(he);
            }
        } catch (RuntimeException re) {
            // Any other runtime failure is logged and wrapped in HttpRequestException, so the
            // listener still receives a single failure callback.
            Log.e(TAG, re.getMessage(), re);
            if (listener != null) {
                listener.onFailed(new HttpRequestException(re.getMessage(), re));
            }
        } finally {
            // Runs after success and failure alike.
            DbUtils.dropConfigTempTable();
        }
        Log.e(TAG, "配置更新任务结束...");
    }

    /**
     * 下载广告图片到本地目录，已存在的图片直接使用
     * @param banners 广告图片集合
     */
    private void downloadBanners(List<Banner> banners) {
        // Null or empty lists download nothing.
        if (CollectionUtils.isNullOrEmpty(banners)) {
            return;
        }

        // 创建本地目录
        File localDirectory = AppUtils.getLocalDirectory(context, BANNER_PHOTO_DIR);
        for (Banner banner : banners) {
            downloadBanner(localDirectory, banner);
        }
    }

    private void downloadBanner(File localDirectory, Banner banner) {
        String url = banner.getUrl();
        // The name keeps its leading slash and resolves inside the directory. For example, a URL
        // ending in /img/a.png gives localDirectory/a.png. A URL with no slash makes substring
        // throw, which run reports as onFailed.
        File destFile = new File(localDirectory, url.substring(url.lastIndexOf("/")));
        // A file already present under that name is reused without downloading it again.
        if (destFile.exists()) {
            banner.setLocalPath(destFile.getAbsolutePath());
            return;
        }

        // 下载广告图片
        if (AppUtils.downloadFile(url, destFile)) {
            banner.setLocalPath(destFile.getAbsolutePath());
        }
    }

    /**
     * 更新配置更新时间
     */
    private void refreshConfigUpdateTime() {
        // 更新配置表的更新时间
        AttendDevice device = DeviceConfigTool.getDevice(context);
        // Stamped only after the sync and face processing have succeeded, because any failure
        // skips this call.
        device.setConfigUpdateTime(System.currentTimeMillis());
        DeviceConfigTool.refreshDeviceInfo(context, device);
    }

    /**
     * 处理人脸信息，取faceId作为唯一码
     */
    private void processFace() {
        // 获取数据库人脸信息，key:faceId, value:faceUrl
        Map<String, String> map = faceInfoDao.queryFaceMap();

        // 获取本地人脸库中的人脸信息
        List<UserBean> userBeanList = FaceDetectManager.queryAll();

        // With no stored faces, the library is cleared. The list above was queried before the
        // clear, so the loop below still walks those entries.
        if (map.isEmpty()) {
            // 数据库人脸信息为空，待同步的人脸数据为0
            FaceDetectManager.deleteAll();
        }

        if (!CollectionUtils.isNullOrEmpty(userBeanList)) {
            // 删除人脸库中无效人脸
            for (UserBean userBean : userBeanList) {
                // map.remove both tests membership and marks the faceId as handled. A blank name,
                // or one not in the map, deletes the library entry. For example, table {A,B} and
                // library {A,C}: A is kept, C is deleted and B is left for registration.
                if (!StringUtils.isBlank(userBean.name) && map.remove(userBean.name) != null) {
                    continue;
                }
                FaceDetectManager.deleteByUserInfo(userBean);
            }
        }

        // Whatever remains in the map is stored in the table but absent from the library.
        if (!CollectionUtils.isNullOrEmpty(map)) {
            // 注册人脸库中的人脸
            registerNewFace(map);
        }
    }

    /**
     * 是否已注册过
     * @param name 唯一码
     * @return 已注册：true, 未注册false
     */
    private boolean isFaceRegistered(String name) {
        // Looks up the library by faceId; any match counts as registered.
        List<UserBean> userBeanList = FaceDetectManager.queryByName(name);
        return !CollectionUtils.isNullOrEmpty(userBeanList);
    }

    /**
     * 注册全新的人脸
     * @param faceUrls 全部人脸url项
     */
    private void registerNewFace(Map<String, String> faceUrls) {
        // Progress is reported as, for example, 2/5. Each entry's exception is only logged, so one
        // bad image does not stop the remaining registrations.
        int size = faceUrls.size();
        int cursor = 0;
        for (Map.Entry<String, String> entry : faceUrls.entrySet()) {
            try {
                // 数据更新进度
                if (listener != null) {
                    listener.onProgress("正在注册人脸：" + (++cursor) + "/" + size);
                }

                // 注册新的人脸
                registerNewFace(entry.getKey(), entry.getValue());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * 注册新的人脸
     * @param name    人脸唯一码
     * @param faceUrl 人脸图片地址
     */
    private void registerNewFace(String name, String faceUrl) throws Exception {
        // An entry without a URL is skipped silently and stays unregistered until a later sync.
        if (StringUtils.isBlank(faceUrl)) {
            return;
        }

        InputStream inputStream = null;
        try {
            // 获取人脸图片流对象
            inputStream = HttpUtils.getFile(faceUrl);
            // The whole image is decoded here; the stream itself is closed in the finally block.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // 获取人脸信息
            FaceDetectManager.detectFace(bitmap, new DetectListener() {
                @Override
                public void onSuccess(List<DetectBean> list) {
                    if (CollectionUtils.isNullOrEmpty(list)) {
                        Log.e(TAG, "未找到有效人脸：" + faceUrl);
                        return;
                    }

                    // 寻找面积最大的人脸
                    DetectBean faceBean = findMaxFace(list);

                    // 人脸校验
                    Status status = FaceDetectManager.checkFace(bitmap, faceBean);
                    // Only Status.Ok goes on to registration; every other status is logged and the
                    // face is skipped.
                    if (status != Status.Ok) {
                        Log.e(TAG, "人脸校验失败：" + status.toString() + ", " + faceUrl);
                        return;
                    }

                    // 人脸注册
                    RegisterBean registerBean = new RegisterBean(name);
                    // Registers the face crop from detection under the faceId. Success, similarity
                    // and error outcomes are only logged, with no retry in this run.
                    FaceDetectManager.registerUser(faceBean.faceBitmap, faceBean, registerBean, new RegisterListener() {
                        @Override
                        public void onSuccess(UserBean userBean) {
                            Log.i(TAG, "人脸注册成功：" + faceUrl);
                        }

                        @Override
                        public void onSimilarity(UserBean userBean) {
                            Log.e(TAG, "Similarity：" + faceUrl);
                        }

                        @Override
                        public void onError(Status status) {
                            Log.e(TAG, "人脸注册失败：" + status.toString() + ", " + faceUrl);
                        }
                    });
                }

                @Override
                public void onError(Status status, String err) {
                    Log.e(TAG, "人脸注册失败：" + err + ", " + faceUrl);
                }
            });
        } catch (Exception e) {
            throw e;
        } finally {
            IOUtils.closeResource(inputStream);
        }
    }

    /**
     * 寻找面积最大的人脸
     * @param faceList 检测到的人脸集合
     * @return 面积最大的人脸
     */
    private DetectBean findMaxFace(List<DetectBean> faceList) {
        // Area is width times height of the box. For example, boxes of 10x20 (200) and 15x15 (225)
        // select the second. If every area is 0, null is returned.
        DetectBean result = null;
        float maxImageSize = 0;
        float imageSize;
        for (DetectBean face : faceList) {
            imageSize = Math.abs(face.x0 - face.x1) * Math.abs(face.y0 - face.y1);
            if (imageSize > maxImageSize) {
                maxImageSize = imageSize;
                result = face;
            }
        }
        return result;
    }

    /**
     * 删除人脸库中以faceUrls的值注册过的人脸
     * @param faceUrls 人脸url项
     */
    private void removeInvalidFace(Map<String, String> faceUrls) {
        // For each entry, deletes the faces registered under the entry's value. Progress counts
        // only the entries that had matches, so the shown total can exceed the final count.
        int size = faceUrls.size();
        int cursor = 0;
        for (Map.Entry<String, String> entry : faceUrls.entrySet()) {
            List<UserBean> userBeans = FaceDetectManager.queryByName(entry.getValue());
            if (CollectionUtils.isNullOrEmpty(userBeans)) {
                // 未注册过，不处理
                continue;
            }

            // 删除已注册的人脸
            if (listener != null) {
                listener.onProgress("正在删除人脸：" + (++cursor) + "/" + size);
            }
            FaceDetectManager.deleteByUserInfo(userBeans);
        }
    }
}
