/*
 * Processes recognised check-ins on one worker thread. Other threads enqueue CheckTaskInfo through
 * addTaskInfo, and run takes the entries one at a time in arrival order. For each entry it shows
 * the result through the listener, queues speech, broadcasts a gate-open intent, optionally
 * captures and stores a photo, and then writes a CheckInfo record through CheckInfoDao, the dao
 * the upload task drains. The remote photo path is computed once and shared by the local photo
 * record and the check record, so both name the same object. Stopping relies on interrupt(), which
 * ends the blocking take.
 */
package com.edu.attend.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.constant.AttendType;
import com.edu.attend.constant.Identity;
import com.edu.attend.db.dao.CheckInfoDao;
import com.edu.attend.db.dao.LocalPhotoInfoDao;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.domain.LocalPhotoInfo;
import com.edu.attend.domain.PersonInfo;
import com.edu.attend.listener.CheckTaskListener;
import com.edu.attend.obs.ObsKit;
import com.edu.attend.tts.TextToSpeechTask;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.DateUtils;
import com.edu.attend.utils.IOUtils;
import com.edu.attend.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 刷卡任务
 */
public class CheckTask extends BaseTask {
    /**
     * 日志标签
     */
    private static final String TAG = CheckTask.class.getName();

    /**
     * 开门广播标志
     */
    private static final String GATE_RELAY_BROADCAST = "com.edu.attend.GATE_RELAY";

    /**
     * 考勤照片的本地路径
     */
    private static final String ATTEND_PHOTO_DIR = "attend_photo";

    /**
     * 考勤照片的obs路径
     */
    private static final String ATTEND_PHOTO_OBS_DIRECTORY = "attend_photo";

    /**
     * 刷卡任务队列
     */
    private BlockingQueue<CheckTaskInfo> checkQueue;

    /**
     * 刷卡结果回调
     */
    private CheckTaskListener listener;

    /**
     * dao
     */
    private CheckInfoDao checkInfoDao;
    private LocalPhotoInfoDao localPhotoInfoDao;

    /**
     * 语音播放线程
     */
    private TextToSpeechTask textToSpeechTask;

    /**
     * 设备信息
     */
    private AttendDevice device;

    /**
     * 上下文
     */
    private Context context;

    public CheckTask(Context context, TextToSpeechTask textToSpeechTask, CheckTaskListener listener) {
        setName(this.getClass().getSimpleName());
        this.context = context;
        this.listener = listener;
        this.textToSpeechTask = textToSpeechTask;
        // The queue is created without a capacity, so offer in addTaskInfo returns at once and the
        // caller is never blocked.
        this.checkQueue = new LinkedBlockingQueue<>();
        this.checkInfoDao = new CheckInfoDao();
        this.localPhotoInfoDao = new LocalPhotoInfoDao();
        // The device is read once here and only decides whether photos are taken. saveCheckInfo
        // reads the device again for each record, so later config changes reach the record but not
        // the photo choice.
        this.device = DeviceConfigTool.getDevice(context);
    }

    /**
     * 添加刷卡信息
     * @param checkInfo 刷卡信息
     */
    public void addTaskInfo(CheckTaskInfo checkInfo) {
        // Safe to call from the recognition threads; entries are handled in the order they were
        // offered.
        checkQueue.offer(checkInfo);
    }

    @Override
    public void run() {
        CheckTaskInfo checkTaskInfo;
        try {
            // take blocks until an entry arrives. interrupt() both sets stop and makes take throw
            // InterruptedException, which leaves the loop through the catch below.
            while (!stop) {
                // 获取刷卡信息
                checkTaskInfo = checkQueue.take();
                if (checkTaskInfo == null) {
                    continue;
                }

                // 刷卡任务
                doCheckTask(checkTaskInfo);
            }
        } catch (InterruptedException iEx) {
        }
        // Entries still pending at shutdown are discarded unprocessed.
        checkQueue.clear();
        checkQueue = null;
        Log.i(TAG, "刷卡任务已停止...");
    }

    /**
     * 执行刷卡相关的任务
     * @param checkTaskInfo 刷卡信息
     */
    private void doCheckTask(CheckTaskInfo checkTaskInfo) {
        // 显示刷卡结果
        listener.doCheck(checkTaskInfo);

        // 语音播报
        textToSpeechTask.addSpeak(checkTaskInfo);

        // 发送开门命令
        sendGateOpenBroadcast();

        // 保存刷卡照片（未配置拍照时默认拍照）
        String obsUri = null;
        // A missing setting counts as enabled; only a value other than 1 skips the photo. For
        // example, 0 leaves obsUri null, so the record gets no picture.
        if (device.getTakePhoto() == null || device.getTakePhoto().equals(1)) {
            String fileName = takePicture();
            // takePicture returns null when capture or writing fails, and saveLocalPhotoInfo then
            // returns null as well.
            obsUri = saveLocalPhotoInfo(checkTaskInfo.getCheckTime(), fileName);
        }

        // 保存刷卡信息
        saveCheckInfo(checkTaskInfo, obsUri);
    }

    /**
     * 发送开门指令
     */
    private void sendGateOpenBroadcast() {
        Intent intent = new Intent();
        intent.setAction(GATE_RELAY_BROADCAST);
        context.sendBroadcast(intent);
    }

    /**
     * 拍照
     * @return 照片文件名称
     */
    private String takePicture() {
        // 获取拍照信息
        Bitmap bitmap = listener.takePicture();
        if (bitmap == null) {
            return null;
        }

        String uuid = StringUtils.getRandomUUID();
        // The image is written under a .tmp name and renamed to .jpg only after the stream is
        // closed. For example, uuid abc is written as abc.tmp and ends up as abc.jpg.
        String saveJpgName = uuid + ".tmp";
        File jpgFile = getAttendPhotoFile(saveJpgName);
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // 压缩图片
            byte[] jpgBytes = IOUtils.compressJpegImage(bitmap, 40);

            // 写入文件
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(jpgFile));
            bufferedOutputStream.write(jpgBytes);
        } catch (Throwable tr) {
            // On any failure the partial temp file is removed, the bitmap is recycled and the
            // stream is closed. Returning null tells the caller that no photo exists.
            try {
                jpgFile.delete();
                Log.d(TAG, "Error accessing file.");
            } finally {
                bitmap.recycle();
                IOUtils.closeResource(bufferedOutputStream);
            }
            return null;
        }

        // 回收bitmap
        bitmap.recycle();

        // 保存照片
        IOUtils.closeResource(bufferedOutputStream);
        String photoName = uuid + ".jpg";
        if (jpgFile.exists()) {
            IOUtils.rename(jpgFile, getAttendPhotoFile(photoName));
        }
        return photoName;
    }

    /**
     * 获取本地的考勤照片
     * @param fileName 照片文件名称
     * @return 照片文件
     */
    private File getAttendPhotoFile(String fileName) {
        // 获取考勤照片本地缓存目录
        File localDirectory = AppUtils.getLocalDirectory(context, ATTEND_PHOTO_DIR);
        // The .tmp and .jpg files both resolve into this same directory, so the rename stays
        // inside it.
        return new File(localDirectory, fileName);
    }

    /**
     * 保存本地照片信息
     * @param checkTime 刷卡时间
     * @param fileName  照片文件名称
     * @return obs的文件上传路径
     */
    private String saveLocalPhotoInfo(Date checkTime, String fileName) {
        // A blank name means no photo was written, so nothing is recorded.
        if (StringUtils.isBlank(fileName)) {
            return null;
        }

        // obs服务器路径
        String obsUri = buildObsUri(fileName);

        // 保存本地照片信息
        LocalPhotoInfo localPhotoInfo = new LocalPhotoInfo();
        // The record pairs the absolute local file with its remote key, and stores the check time
        // as epoch milliseconds.
        localPhotoInfo.setCheckTime(checkTime.getTime());
        localPhotoInfo.setObsUri(obsUri);
        localPhotoInfo.setPicUrl(getAttendPhotoFile(fileName).getAbsolutePath());
        localPhotoInfoDao.add(localPhotoInfo);

        return obsUri;
    }

    /**
     * 构建考勤照片的obs路径
     * @param fileName  照片文件名称
     * @return obs的文件上传路径
     */
    private String buildObsUri(String fileName) {
        // Produces attend_photo, then the date formatted with the month pattern, then the file
        // name, joined by slashes. The date is the moment the path is built, not the check time.
        StringBuilder sb = new StringBuilder();
        sb.append(ATTEND_PHOTO_OBS_DIRECTORY);
        sb.append("/");
        sb.append(DateUtils.formatWithMonthPattern(new Date()));
        sb.append("/");
        sb.append(fileName);
        return sb.toString();
    }

    /**
     * 保存刷卡信息
     * @param checkTaskInfo 刷卡信息
     * @param obsUri        照片obs的url地址
     */
    private void saveCheckInfo(CheckTaskInfo checkTaskInfo, String obsUri) {
        // 获取设备信息
        AttendDevice device = DeviceConfigTool.getDevice(context);
        // Without a serial number no check record is saved at all, although a local photo record
        // may already have been added for this check.
        if (StringUtils.isBlank(device.getSerialNo())) {
            return;
        }

        PersonInfo person = checkTaskInfo.getPerson();
        CheckInfo checkInfo = new CheckInfo();
        checkInfo.setPersonId(person.getPersonId());
        checkInfo.setPersonName(person.getPersonName());
        checkInfo.setOrganId(person.getOrganId());
        checkInfo.setOrganName(person.getOrganName());
        checkInfo.setDeviceNo(device.getSerialNo());
        checkInfo.setDeviceName(device.getName());
        checkInfo.setIdentity(person.getIdentity());

        // 考勤类型：0:人脸  1：卡
        if (person instanceof CardInfo) {
            CardInfo cardInfo = (CardInfo) person;
            checkInfo.setOuterCode(cardInfo.getOuterCode());
            checkInfo.setInnerCode(cardInfo.getInnerCode());
            checkInfo.setAttendType(AttendType.CARD);
        } else {
            FaceInfo faceInfo = (FaceInfo) person;
            checkInfo.setFaceId(faceInfo.getFaceId());
            checkInfo.setAttendType(AttendType.FACE_DETECT);
        }

        // 照片刷卡路径
        if (!StringUtils.isBlank(obsUri) && ObsKit.isInitialized()) {
            checkInfo.setPicture(ObsKit.getInstance().getObsFilePath(obsUri));
        }

        // 考勤时间
        checkInfo.setAttendTime(DateUtils.formatWithDefaultPattern(checkTaskInfo.getCheckTime()));

        // 体温
        checkInfo.setTemperature(checkTaskInfo.getTemperature());

        // 推送标志
        checkInfo.setPushFlag(getPushFlag(device.getPushType(), person.getIdentity()));

        // 学校id
        checkInfo.setSchoolId(person.getSchoolId());

        // 保存刷卡信息
        checkInfoDao.add(checkInfo);
    }

    /**
     * 根据设备推送类型和人员身份获取推送标志
     * @param pushType 设备推送类型
     * @param identity 人员身份
     * @return 推送标志：0或1
     */
    private Integer getPushFlag(Integer pushType, Integer identity) {
        // Returns 1 when the push type is null or 0, when it is 1 and the person is a student, or
        // when it is 2 and the person is a teacher. For example, push type 1 with a teacher gives
        // 0.
        if (pushType == null || pushType.equals(0) ||
                (pushType.equals(1) && identity.equals(Identity.IDENTITY_STUDENT)) ||
                (pushType.equals(2) && identity.equals(Identity.IDENTITY_TEACHER))) {
            return 1;
        }
        return 0;
    }

    public TextToSpeechTask getTextToSpeechTask() {
        return textToSpeechTask;
    }

    /**
     * 刷卡信息
     */
    public static class CheckTaskInfo {
        /**
         * 刷卡时间
         */
        private Date checkTime;

        /**
         * 人员信息
         */
        private PersonInfo person;

        /**
         * 体温
         */
        private Double temperature;

        /**
         * 欢迎词
         */
        private String welcomeText;

        /**
         * checkTime is set here, so it records when the entry was created rather than when the
         * worker processed it.
         */
        public CheckTaskInfo(PersonInfo person, Double temperature, String welcomeText) {
            this.person = person;
            this.temperature = temperature;
            this.welcomeText = welcomeText;
            this.checkTime = new Date();
        }

        public Date getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(Date checkTime) {
            this.checkTime = checkTime;
        }

        public PersonInfo getPerson() {
            return person;
        }

        public void setPerson(PersonInfo person) {
            this.person = person;
        }

        public Double getTemperature() {
            return temperature;
        }

        public void setTemperature(Double temperature) {
            this.temperature = temperature;
        }

        public String getWelcomeText() {
            return welcomeText;
        }

        public void setWelcomeText(String welcomeText) {
            this.welcomeText = welcomeText;
        }
    }
}
