/*
 * Verifies the SDK license and polls the server for the device's disable state. verify reads the
 * stored license state through VLogic and, when it fails for channel type 0 or 2, starts
 * applyLicense on a background thread. applyLicense throttles requests by the stored gap time,
 * then getAddress picks a service host and dispatches to gotoApply, gotoGetClnt or
 * gotoApplyDisableState according to the state code it was given. Retries go through AlarmClock, a
 * main-looper Handler that keeps at most one pending message of each kind. The listeners and the
 * getingAddress and APPLYING flags are static and shared across threads, and initCheckDisableState
 * and gotoApplyDisableState call each other to keep the disable-state checks running.
 */
package com.dorteto.adv.library.verifylicense;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorteto.adv.library.AdSdkManager;
import com.dorteto.adv.library.SettingManager;
import com.dorteto.adv.library.common.utils.AdLog;
import com.dorteto.adv.library.common.utils.DateUtils2;
import com.dorteto.adv.library.common.utils.IAppUtil;
import com.dorteto.adv.library.common.utils.IFileUtil;
import com.dorteto.adv.library.common.utils.IJsonUtil;
import com.dorteto.adv.library.common.utils.INetworkUtils;
import com.dorteto.adv.library.logic.cache.UUIDManager;
import com.dorteto.adv.library.logic.service.BaseService;
import com.dorteto.crypt.AWUUID;
import com.dorteto.crypt.LicenseOnline;
import com.dorteto.crypt.inner.AppInfoBean;
import com.dorteto.crypt.inner.DeviceInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 验证方案<br>
 * 验证接口<br>
 * 选择通道<br>
 */
public class VLUtils extends BaseVLUtils {
    /**
     * Message kinds for the shared Handler; AlarmClock drops a request when a message of the same
     * kind is already pending, so each kind has at most one scheduled run.
     */
    private static final int RE_VERIFY = 1001;
    private static final int APPLY_DISABLE_STATE = 1002;

    /**
     * 无网络时重新申请License的延时<br>单位分钟<br>
     *
     */
    private static int RE_APPLYLICENSE_TIME_NO_NET = 5;
    /**
     * 定时重新申请License的时间<br>单位分钟<br>
     *
     */
    private static int RE_APPLYLICENSE_TIME = 480;
    /**
     * 地址获取中时，重新检查设备状态的间隔，单位分钟<br>
     *
     */
    private static int NET_ADD_TIME = 2;

    /**
     * Milliseconds since the last recorded license apply, written by checkTimeOut; applyLicense
     * reuses it as the base of its retry delay when the request is refused as too early.
     */
    private static long gap;

    /**
     * Last "status" value read from the server's disable-state reply; it is only handed to
     * VLogic.reCheckDisable.
     */
    private static int DISABLE_STATE;
    /**
     * Minutes between normal disable-state checks; reloaded from storage in initCheckDisableState
     * and replaced by "interval_time" from each successful server reply.
     */
    private static int NEXT_CHECK_DISABLE_STATE_TIME_MIN = 720;
    /**
     * Shorter interval in minutes that is used while VLogic reports the device as disabled, for up
     * to URGENT_CHECK_DISABLE_STATE_TIMES consecutive checks.
     */
    private static int URGENT_CHECK_DISABLE_STATE_TIME_MIN = 180;
    private static int URGENT_CHECK_DISABLE_STATE_TIMES = 12;

    /**
     * State codes passed to getAddress; after a host is chosen they decide whether a license
     * apply, a clnt fetch or a disable-state check runs.
     */
    private static final int HAD_ADDRESS_APPLY_LICESE = 1;
    private static final int HAD_ADDRESS_APPLY_CLNT = 2;
    private static final int HAD_ADDRESS_APPLY_DISABLE = 3;

    /**
     * Held statically so the worker threads can report back; every applyLicense or applyClnt call
     * overwrites the previous listener, so only the latest caller gets later results.
     */
    private static VListener vListener;
    private static VLCListener vlcListener;
    /**
     * Created lazily on the main looper the first time AlarmClock runs, then reused for every
     * scheduled message.
     */
    private static Handler mHandler;

    /**
     * APPLYING is true while an apply thread runs and makes a second apply() return at once;
     * getingAddress is true only while getAddress is still choosing a host.
     */
    private static boolean APPLYING;
    static boolean getingAddress;

    /**
     * 验证方案，返回验证结果<br>
     *
     * @return boolean    true 为成功，false为失败
     */
    public static boolean verify() {
        // Without a context no license state can be read, so verification fails and no apply is
        // started.
        Context c = AdSdkManager.getContext();

        if (c == null) {
            AdLog.e("VLUtils", "[verify] not init");
            return false;
        }

        // Any exception from VLogic counts as unverified, so the apply path below still runs.
        boolean k = false;
        try {
            k = VLogic.getLicenseState();
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e("VLUtils", "[verify] verifyLicense exception " + e.toString());
        }

        // The return value is the state read before the background apply, so a successful apply
        // only shows up in a later verify call.
        if (!k) {
            if (VLogic.getChannelType() == 2 || VLogic.getChannelType() == 0) {
                // 异步申请License
                callApply();
            }
        }

        return k;
    }

    /**
     * Runs applyLicense on its own thread with a listener that ignores both outcomes; because
     * vListener is static, this replaces a listener set by an earlier applyLicense caller.
     */
    private static void callApply() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyLicense(new VListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            }
        }).start();
    }

    /**
     * 遍历本地保存的渠道目录，逐个进行验证<br>
     *
     */
    public static boolean verifyLocal() {
        try {
            Context c = AdSdkManager.getContext();

            if (c == null) {
                AdLog.w("VLUtils", "[verifyLocal] not init");
                return false;
            }


            // Only subdirectories of "dorteto" under the SD card path whose names
            // getChannelTypeString maps to 1 are tried.
            List<File> mFiles = IFileUtil.listFilesInDir(IFileUtil.getSDCardPath() + "dorteto");

            // Collects the names of matching subdirectories; plain files and empty names are
            // skipped.
            List<String> mClntDirs = new ArrayList<>();
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);

                if (IFileUtil.isDir(file)) {
                    if (!TextUtils.isEmpty(file.getName())) {
                        if (VLogic.getChannelTypeString(file.getName()) == 1) {
                            AdLog.i("VLUtils", "[verifyLocal] has " + file.getName());
                            mClntDirs.add(file.getName());
                        }
                    }
                }
            }

            // With no candidate directory the channel settings are left untouched and verification
            // fails.
            if (mClntDirs.size() <= 0) {
                return false;
            }

            // Snapshots the channel settings because AdSdkManager.setChannel changes the active
            // channel before each verify. A failed candidate gets them restored, and on success
            // the matching channel stays active. For example, with directories A and B, A fails
            // and the settings are restored, then B verifies and the method returns true with B as
            // the channel.
            boolean k1 = SettingManager.SELF_CHANNEL;
            String k2 = SettingManager.ADV_CHANNEL_STRING;
            // 遍历文件夹获取标识码
            for (int i = 0; i < mClntDirs.size(); i++) {
                AdSdkManager.setChannel(mClntDirs.get(i));
                boolean verifyLocalResult = verify();
                AdLog.i("VLUtils", "[verifyLocal] verify " + mClntDirs.get(i) + " result is " + verifyLocalResult);
                if (verifyLocalResult) {
                    return true;
                }
                SettingManager.SELF_CHANNEL = k1;
                SettingManager.ADV_CHANNEL_STRING = k2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过芯片状态判断当前是否可用<br>
     *
     */
    public static boolean verifyByChip() {
        // Answers from the chip check alone, without touching the license state or scheduling
        // anything.
        return VLogic.checkChipState();
    }

    /**
     * 申请Clnt<br>
     * <br>
     * 首先将Host地址进行定位到新的地址，再进行申请获取<br>
     *
     * @param l
     */
    public static void applyClnt(VLCListener l) {
        try {
            // The listener is stored before the context check so that the init failure reaches it.
            // If an address lookup is already running, getAddress returns false, that result is
            // ignored here, and this listener gets no callback.
            vlcListener = l;

            Context c = AdSdkManager.getContext();

            if (c == null) {
                vlcListener.onFail(VLConstants.INT_INIT_FAIL, "Verify License Init Fail");
                AdLog.w("VLUtils", "[applyClnt] not init");
                return;
            }

            getAddress(HAD_ADDRESS_APPLY_CLNT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对License的获取<br>
     * <br>
     * 在获取的过程中，需要判断获取License的时间差，不能进行过于频繁的申请<br>
     *
     */
    public static void applyLicense(VListener l) {
        try {
            // Steps run in order: the VLogic.checkLicense gate, the context, the network, then the
            // time throttle. The gate returns without calling the listener.
            vListener = l;

            if (!VLogic.checkLicense()) {
                AdLog.i("VLUtils", "[applyLicense] not use");
                return;
            }

            Context c = AdSdkManager.getContext();

            if (c == null) {
                vListener.onFail(VLConstants.INT_INIT_FAIL, "Verify License Init Fail");

                AdLog.w("VLUtils", "[applyLicense] not init");
                return;
            }

            // Without a network the listener is not called; a re-verify is scheduled after
            // RE_APPLYLICENSE_TIME_NO_NET minutes (5 by default), and it reaches applyLicense
            // again through verify.
            if (!INetworkUtils.isNetworkAvailable()) {
                // 没有网络可用的情况下，延时
                AdLog.w("VLUtils", "[applyLicense] network is available");
                AlarmClock(RE_VERIFY, getInterval(RE_APPLYLICENSE_TIME_NO_NET));
                return;
            }

            // 计算时间差，判断是否能够进行申请
            if (checkTimeOut()) {
                // The apply proceeds only once the stored gap has elapsed. Otherwise a retry is
                // scheduled and TIME_IS_SHORT is reported; for example, if the last apply was two
                // hours ago, the retry delay is two hours plus 10 seconds.
                getAddress(HAD_ADDRESS_APPLY_LICESE);
            } else {
                AlarmClock(RE_VERIFY, gap + 10 * 1000);
                vListener.onFail(VLConstants.TIME_IS_SHORT, "Verify License Time is Short");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without doing anything when a lookup is already running; true only means the
     * lookup thread was started, not that a host was found.
     */
    private static boolean getAddress(final int state) {
        AdLog.w("VLUtils", "[applyLicense] get address: " + state);

        if (getingAddress) {
            return false;
        }
        getingAddress = true;

        // 定位地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needFindAddress = false;

                // When COMPILE_EXTERNAL_NETWORK is set, each candidate is pinged once in list
                // order and the first to answer becomes the host. The all-fail flag is set first
                // and cleared only on a hit, so VLFindAddress sees it true when the lookup falls
                // back to it.
                if (SettingManager.COMPILE_EXTERNAL_NETWORK) {
                    needFindAddress = true;
                    VLFindAddress.PING_SERVICE_ADDRESS_ALL_FAIL = true;

                    /**
                     * 依次ping候选地址，全部失败时再查找地址
                     */

                    for (String serviceAddress : VLFindAddress.URL_VERIFY_LICENSE_ADDRESS_LIST) {
                        AdLog.w("VLUtils", "[applyLicense] ping serviceAddress: " + serviceAddress);
                        if (INetworkUtils.ping(serviceAddress, 1)) {
                            needFindAddress = false;
                            VLFindAddress.URL_VERIFY_LICENSE_ADDRESS = serviceAddress;

                            VLFindAddress.PING_SERVICE_ADDRESS_ALL_FAIL = false;
                            break;
                        }
                    }
                } else {
                    // 第一的是默认地址
                    VLFindAddress.URL_VERIFY_LICENSE_ADDRESS = VLFindAddress.URL_VERIFY_LICENSE_ADDRESS_LIST[0];
                }

                // Cleared before dispatch so that the step it starts, or a rescheduled disable
                // check, can call getAddress again; the direct dispatch runs on this same worker
                // thread.
                getingAddress = false;

                if (needFindAddress) {
                    AdLog.w("VLUtils", "[applyLicense] getAddress need find address");
                    // Fallback lookup when no candidate answered a ping. On failure only the
                    // license and clnt listeners are notified; a disable-state request gets no
                    // callback from here.
                    VLFindAddress.getInstance().findHttpAddress(new VListener() {
                        @Override
                        public void onComplete() {
                            if (state == HAD_ADDRESS_APPLY_LICESE) {
                                gotoApply();
                            } else if (state == HAD_ADDRESS_APPLY_CLNT) {
                                gotoGetClnt();
                            } else if (state == HAD_ADDRESS_APPLY_DISABLE) {
                                gotoApplyDisableState();
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            if (state == HAD_ADDRESS_APPLY_LICESE) {
                                vListener.onFail(VLConstants.FIND_ADDRESS_FAIL, "Find Address fail");
                            } else if (state == HAD_ADDRESS_APPLY_CLNT) {
                                vlcListener.onFail(VLConstants.FIND_ADDRESS_FAIL, "Find Address fail");
                            }
                        }
                    });
                } else {
                    if (state == HAD_ADDRESS_APPLY_LICESE) {
                        gotoApply();
                    } else if (state == HAD_ADDRESS_APPLY_CLNT) {
                        gotoGetClnt();
                    } else if (state == HAD_ADDRESS_APPLY_DISABLE) {
                        gotoApplyDisableState();
                    }
                }
            }
        }).start();

        return true;
    }

    private static void gotoGetClnt() {
        // Points LicenseOnline at the chosen host first, because the clnt request is sent to
        // whatever host is set there. The fetch runs on the calling worker thread.
        AdLog.w("VLUtils", "[applyClnt] host url : " + VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
        LicenseOnline.setHostUrl(VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
        String clnt = VLogic.getClntFromServer();
        AdLog.d("VLUtils", "[applyClnt] clnt is " + clnt);
        // The fetched clnt is passed to the listener unchanged, without any check of its value.
        if (vlcListener != null) {
            vlcListener.onComplete(clnt);
        }
    }

    private static void gotoApply() {
        // Any exception from setting the host or from starting the apply thread is logged here and
        // nothing is rescheduled.
        try {
            AdLog.w("VLUtils", "[applyLicense] host url : " + VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
            LicenseOnline.setHostUrl(VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
            apply();
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e("VLUtils", "[applyLicense] apply exception " + e.toString());
        }
    }

    private static void apply() {
        AdLog.i("VLUtils", "[applyLicense] apply");

        // Only one apply runs at a time; a concurrent call returns without notifying its listener.
        if (APPLYING) {
            AdLog.i("VLUtils", "[applyLicense] applying");
            return;
        }
        APPLYING = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean applySuccess = false;
                try {
                    // The result codes are handled as the branches show: 99 and 98 are reported as
                    // an info check failure, 97 reads a retry interval and error code from
                    // LicenseOnline, and 100 is the only success. Any other value notifies no one.
                    int ret = VLogic.applyLicense();
                    if (ret == 99) {
                        /**
                         * 校验信息失败
                         */
                        if (vListener != null) {
                            vListener.onFail(VLConstants.INT_CHECK_APMSG_FAIL, "Verify License check info msg fail");
                        }
                    } else if (ret == 98) {
                        /**
                         * 校验信息失败
                         */

                        if (vListener != null) {
                            vListener.onFail(VLConstants.INT_CHECK_APMSG_FAIL, "Verify License check info msg fail");
                        }
                    } else if (ret == 97) {
                        /**
                         * 获取信息失败，需要隔一段时间进行重新获取的
                         */
                        int time = LicenseOnline.getTimeInterval();

                        // A server interval replaces the retry minutes only when it is positive;
                        // for example, 0 keeps the current value (480 by default).
                        RE_APPLYLICENSE_TIME = time <= 0 ? RE_APPLYLICENSE_TIME : time;
                        AdLog.i("VLUtils", "[applyLicense] re applyLicense time " + time + " final time " + RE_APPLYLICENSE_TIME);

                        LicenseOnline.ErrorCode errorCode = LicenseOnline.getErrorCode();
                        // Falls back to INT_CRYPT_APPLY_FAIL when LicenseOnline has no error code;
                        // that value goes to VLogic.reCheckApply before the listener hears of it.
                        int errorState = VLConstants.INT_CRYPT_APPLY_FAIL;
                        if (errorCode != null) {
                            errorState = errorCode.code;
                        }
                        VLogic.reCheckApply(errorState);

                        if (errorCode != null) {
                            if (vListener != null) {
                                vListener.onFail(errorCode.code, errorCode.msg);
                            }
                        } else {
                            if (vListener != null) {
                                vListener.onFail(VLConstants.INT_CRYPT_APPLY_FAIL, "Crypt Apply fail");
                            }
                        }
                    } else if (ret == 100) {
                        applySuccess = true;
                        AdLog.i("VLUtils", "[applyLicense] applyLicense success");
                        if (vListener != null) {
                            vListener.onComplete();
                        }
                    }

                    // Saved for every result code, successes included, so the next checkTimeOut
                    // measures RE_APPLYLICENSE_TIME minutes from this attempt. An exception above
                    // skips both saves.
                    BaseVLUtils.saveGapTime(RE_APPLYLICENSE_TIME);

                    BaseVLUtils.saveLastApplyLicenseTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only channel type 2 re-arms itself after a failed apply; AlarmClock would ignore
                // a RE_VERIFY request for types 1 and 3 anyway.
                if (VLogic.getChannelType() == 2) {
                    // 申请失败时定时重新申请
                    if (!applySuccess) {
                        AdLog.w("VLUtils", "[applyLicense] need Re-apply");
                        AlarmClock(RE_VERIFY, getInterval(RE_APPLYLICENSE_TIME));
                    }
                }

                // Runs after the try/catch, so the flag is cleared even when the apply threw and
                // the next apply is not blocked.
                APPLYING = false;
            }
        }).start();
    }

    /**
     * 针对设备状态进行的判断的
     *
     */
    public static void initCheckDisableState() {

        // With CHECK_DEVICE off, no disable check is ever scheduled, and gotoApplyDisableState
        // refuses to run as well.
        if(!SettingManager.CHECK_DEVICE) {
            // 未启用对设备的封杀管控的
            return;
        }

        // A stored earlier check means the intervals and the urgent limit are reloaded from
        // storage, so the last server values survive a restart.
        boolean check = hasBeenCheckedDisableState();

        if (check) {
            NEXT_CHECK_DISABLE_STATE_TIME_MIN = readNextCheckDisableStateTime();
            URGENT_CHECK_DISABLE_STATE_TIMES = readUrgentCheckDisableStateTimes();
            URGENT_CHECK_DISABLE_STATE_TIME_MIN = readUrgentCheckDisableStateTime();

            long lastTime = readLastCheckDisableStateTime();
            int count = readHadUrgentCheckDisableStateTimes();

            AdLog.i("VLUtils", "[disableState] had checked " + count + " / " + URGENT_CHECK_DISABLE_STATE_TIMES);

            long alarmTime = 0;
            // Urgent mode needs both a disabled state from VLogic and the urgent counter within
            // its limit. Once the interval has already passed, the check fires after 30 seconds;
            // otherwise it fires after the remaining time. For example, with a three-hour urgent
            // interval and one hour since the last check, the alarm is set two hours out.
            if (VLogic.getDisableState() && count <= URGENT_CHECK_DISABLE_STATE_TIMES) {
                if ((System.currentTimeMillis() - lastTime) >= getInterval(URGENT_CHECK_DISABLE_STATE_TIME_MIN)) {
                    alarmTime = 30 * 1000;
                } else {
                    AdLog.d("VLUtils", "disable state use urgent time calculate");
                    long time = getInterval(URGENT_CHECK_DISABLE_STATE_TIME_MIN) - (System.currentTimeMillis() - lastTime);
                    if (time > 0) {
                        alarmTime = time;
                    }
                }
            } else {
                // Leaving urgent mode resets the counter to 0. A counter that has gone past the
                // limit while the device is still disabled gets one normal-interval check this
                // way, and then urgent counting starts over.
                if (count != 0) {
                    BaseVLUtils.saveHadUrgentCheckDisableStateTimes(0);
                }

                if ((System.currentTimeMillis() - lastTime) >= getInterval(NEXT_CHECK_DISABLE_STATE_TIME_MIN)) {
                    alarmTime = 30 * 1000;
                } else {
                    AdLog.d("VLUtils", "disable state use normal time calculate");
                    long time = getInterval(NEXT_CHECK_DISABLE_STATE_TIME_MIN) - (System.currentTimeMillis() - lastTime);
                    if (time > 0) {
                        alarmTime = time;
                    }
                }
            }
            // alarmTime stays 0 only if neither branch sets it, which gives an immediate message;
            // a pending APPLY_DISABLE_STATE message makes this request a no-op.
            AlarmClock(APPLY_DISABLE_STATE, alarmTime);
        } else {
            AdLog.i("VLUtils", "[disableState] never checked");

            // 正在获取地址时，稍后重试
            if(!getAddress(HAD_ADDRESS_APPLY_DISABLE)) {
                AlarmClock(APPLY_DISABLE_STATE, getInterval(NET_ADD_TIME));
            }
        }
    }

    private static void gotoApplyDisableState() {

        if(!SettingManager.CHECK_DEVICE) {
            // 未启用对设备的封杀管控的
            return;
        }

        // The request runs on its own thread because LicenseOnline.getStatus is called
        // synchronously, and this method is also entered from the main-looper Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Uses the host chosen by the last getAddress run; checks triggered by the
                    // Handler do not look it up again.
                    LicenseOnline.setHostUrl(VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);

                    // Without a network a retry is scheduled after 5 minutes, and the code still
                    // falls through to the bookkeeping below; the rescheduling there is then
                    // dropped, because that message is already pending.
                    if (!INetworkUtils.isNetworkAvailable()) {
                        AdLog.w("VLUtils", "apply disable state net is wrong");
                        AlarmClock(
                                APPLY_DISABLE_STATE,
                                getInterval(RE_APPLYLICENSE_TIME_NO_NET));
                    } else {
                        // Passing true makes channel types 1 and 2 report the VLogic UUID as udid,
                        // the same value that is sent as the device id.
                        AppInfoBean appInfoBean = getAppInfoBean(true);

                        if (appInfoBean == null) {
                            AdLog.w("VLUtils", "apply disable state app info bean is null");
                        } else {
                            DeviceInfoBean infoBean = new DeviceInfoBean(appInfoBean, appInfoBean.getUdid());

                            AdLog.d("VLUtils", "apply disable state cmd " + infoBean.toJsonString());

                            String result = LicenseOnline.getStatus(infoBean.toJsonString());
                            // The reply is parsed only when it is non-empty and LicenseOnline
                            // reports error code 0. "status" and "interval_time" are required, and
                            // if either is missing getInt throws and the rest of the parsing is
                            // skipped, while the two urgent values keep their previous settings
                            // when absent.
                            if (result != null && !TextUtils.isEmpty(result)) {
                                LicenseOnline.ErrorCode errorMode = LicenseOnline.getErrorCode();

                                AdLog.d("VLUtils", "apply disable code " + (errorMode != null ? String.valueOf(errorMode.code) : "null"));

                                if (errorMode != null && errorMode.code == 0) {
                                    JSONObject object = new JSONObject(result);
                                    DISABLE_STATE = object.getInt("status");
                                    NEXT_CHECK_DISABLE_STATE_TIME_MIN = object.getInt("interval_time");

                                    if (object.has("disable_interval_count")) {
                                        URGENT_CHECK_DISABLE_STATE_TIMES = object.getInt("disable_interval_count");
                                    } else {
                                        AdLog.d("VLUtils", "disable state no ur times");
                                    }

                                    if (object.has("disable_interval_time")) {
                                        URGENT_CHECK_DISABLE_STATE_TIME_MIN = object.getInt("disable_interval_time");
                                    } else {
                                        AdLog.d("VLUtils", "disable state no ur min");
                                    }

                                    // 99 and 100 reset the urgent counter, and 100 also schedules
                                    // a license re-verify in 30 seconds. 98 increments the counter
                                    // while it is within the limit; with a limit of 12 it can
                                    // reach 13, and 13 then fails the urgent test in
                                    // initCheckDisableState.
                                    int state = VLogic.reCheckDisable(DISABLE_STATE);

                                    if (state == 99) {
                                        BaseVLUtils.saveHadUrgentCheckDisableStateTimes(0);
                                    } else if (state == 100) {
                                        AlarmClock(RE_VERIFY, 30 * 1000);

                                        BaseVLUtils.saveHadUrgentCheckDisableStateTimes(0);
                                    } else if (state == 98) {
                                        int count = BaseVLUtils.readHadUrgentCheckDisableStateTimes();
                                        if (count <= URGENT_CHECK_DISABLE_STATE_TIMES) {
                                            // 可以继续
                                            BaseVLUtils.saveHadUrgentCheckDisableStateTimes(++count);
                                        }
                                    }

                                    // Persisted so that initCheckDisableState can reload them
                                    // after a restart.
                                    BaseVLUtils.saveNextCheckDisableStateTime(NEXT_CHECK_DISABLE_STATE_TIME_MIN);
                                    BaseVLUtils.saveUrgentCheckDisableStateTimes(URGENT_CHECK_DISABLE_STATE_TIMES);
                                    BaseVLUtils.saveUrgentCheckDisableStateTime(URGENT_CHECK_DISABLE_STATE_TIME_MIN);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLog.d("VLUtils", "apply disable state exception " + e.toString());
                }

                // 记录当前时间戳
                BaseVLUtils.saveLastCheckDisableStateTime(System.currentTimeMillis());
                // Marked as checked even after a failure, so later calls take the scheduling path
                // instead of starting a new address lookup. Calling initCheckDisableState
                // afterwards keeps the check loop going for as long as CHECK_DEVICE stays on.
                BaseVLUtils.alreadyCheckDisableState();

                // 再次重新执行
                initCheckDisableState();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("handlerleak")
    private static void AlarmClock(int what, long delayTime) {
        try {

            // A delay of 0 posts the message for the next main-looper turn; the delay is measured
            // in milliseconds by sendEmptyMessageDelayed.
            AdLog.i("VLUtils", "deal AlarmClock " + what + " delayed " + delayTime);

            // Re-verify requests are dropped for channel types 1 and 3, so those channels never
            // retry by timer.
            if (what == RE_VERIFY) {
                if (VLogic.getChannelType() == 1 || VLogic.getChannelType() == 3) {
                    AdLog.i("VLUtils", "deal AlarmClock channel not match");
                    return;
                }
            }

            // Runs on the main thread. A failed re-verify re-arms itself after
            // RE_APPLYLICENSE_TIME minutes, while verify itself may also start a background apply.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {

                        switch (msg.what) {
                            case RE_VERIFY:
                                AdLog.i("VLUtils", "case re verify");
                                if (!verify()) {
                                    // 重新申请
                                    AlarmClock(RE_VERIFY, getInterval(RE_APPLYLICENSE_TIME));
                                }
                                break;

                            case APPLY_DISABLE_STATE:
                                gotoApplyDisableState();
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
            }

            // Deduplicates by message kind only: a new request with a shorter delay is dropped
            // while an older one is still pending.
            if (!mHandler.hasMessages(what)) {
                mHandler.sendEmptyMessageDelayed(what, delayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e("VLUtils", "deal re verify exception " + e.toString());
        }
    }

    private static boolean checkTimeOut() {
        // 是否应该进行重新申请判断
        long now = System.currentTimeMillis();
        // The gap minutes come from the last saveGapTime in apply, so a positive server interval
        // from the 97 result also stretches this throttle.
        long last = readLastApplyLicenseTime();
        int min = readGapTime();
        long gapTime = getInterval(min);
        // Computed before the channel test so that applyLicense always has a current gap for its
        // retry delay.
        gap = now - last;

        // Channel types 1 and 3 skip the throttle entirely.
        if (VLogic.getChannelType() == 1 || VLogic.getChannelType() == 3) {
            // 该渠道类型无需判断时间间隔
            AdLog.w("VLUtils", "[checkTimeOut] no need for checkTimeOut");
            return true;
        }

        // For example, with 480 gap minutes and a last apply three hours ago, the gap is shorter
        // than the interval, so the method returns false and the apply waits.
        if (gap > gapTime) {
            // 超过最小申请间隔
            AdLog.w("VLUtils", "[checkTimeOut] checkTimeOut gap is " + gap + " gapTime is " + gapTime + " timeout go on ...");
            return true;
        } else {
            AdLog.w("VLUtils", "[checkTimeOut] checkTimeOut gap is " + gap + " gapTime is " + gapTime + " time is less than expect ...");
            return false;
        }
    }

    private static String getExUID() {
        AdLog.d("VLUtils", "[getExUID] mc is " + SettingManager.EX_MC);

        // An externally set EX_MC takes precedence; the VLogic UUID is used only when it is empty.
        // The result serves as both udid and device id for channel type 3.
        String f = SettingManager.EX_MC;

        if (TextUtils.isEmpty(f)) {
            f = VLogic.getAwUuid();
        }
        AdLog.d("VLUtils", "[getExUID] f is " + f);
        return f;
    }

    public static String getClnt() {
        return VLogic.getClntFromLocal();
    }

    public static String getUUID() {
        return VLogic.getAwUuid();
    }

    public static void clearLicense(String clnt) {
        // Removes the directory named by clnt under the license directory, then the shared server
        // clnt file, then asks LicenseOnline to clear a bean that carries only this clnt.
        // Exceptions are swallowed, so earlier deletions are kept when a later step fails.
        try {
            // 清空保存的文件
            IFileUtil.deleteDirectory(IFileUtil.getSDCardPath() + "dorteto" + File.separator + clnt);
            IFileUtil.deleteFile(IFileUtil.getSDCardPath() + "dorteto" + File.separator + "SERVER_CLNT");

            AppInfoBean appInfoBean = new AppInfoBean();
            appInfoBean.setClnt(clnt);
            LicenseOnline.clearLicense(appInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllLicense() {
        try {
            // Only directories whose name contains a fixed marker are cleared, which is a
            // different test from the one verifyLocal uses to pick directories.
            List<File> mFiles = IFileUtil.listFilesInDir(IFileUtil.getSDCardPath() + "dorteto");
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);

                if (IFileUtil.isDir(file)) {
                    String fileName = file.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        if (fileName.contains("ZXJH")) {
                            AdLog.i("VLUtils", "[verifyLocal] has " + file.getName());
                            clearLicense(fileName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getErrorCode() {
        return VLogic.getApplyLicenseCode();
    }

    /*
     * 检查传入AppInfoBean参数是否完整
     *
     * @param appInfoBean 传入的AppInfoBean相关信息
     * @return 是否为合规的AppInfoBean类
     */
    private static boolean checkAppInfo(AppInfoBean appInfoBean) {
        // An exception from the check counts as an incomplete bean.
        boolean r = false;

        try {
            r = LicenseOnline.checkAppInfoBean(appInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e("VLUtils", "[checkAppInfo] exception is " + e.toString());
        }
        return r;
    }

    /*
     * 生成AppInfoBean类
     *
     * @return AppInfoBean类
     */
    public static AppInfoBean getAppInfoBean(boolean isShowLog) {
        // 将APPInfoBean进行赋值
        AppInfoBean appInfoBean = new AppInfoBean();
        // A missing context is reported to the current license listener, and no bean is built.
        Context context = AdSdkManager.getContext();

        if (context == null) {
            AdLog.d("VLUtils", "[getAppInfoBean] context is null");

            if (vListener != null) {
                vListener.onFail(VLConstants.INT_INIT_FAIL, "Verify License Init Fail");
            }

            return null;
        }

        try {
            appInfoBean.setImsi(IAppUtil.getSubscriberId(context));
            appInfoBean.setImei(IAppUtil.getDeviceId(context));
            appInfoBean.setSrc(IAppUtil.getSrc(context));
            appInfoBean.setClnt(IAppUtil.getAppChannel(context));
            appInfoBean.setVersioncode(IAppUtil.getVersionCode(context));
            appInfoBean.setAppVersion(IAppUtil.getVersionName(context));

            appInfoBean.setAndroidid(IAppUtil.getAndroidId(context));

            appInfoBean.setPlatform("android");

            // How the udid is chosen depends on the channel type. For types 1 and 2 the flag picks
            // between the VLogic UUID and the generated device id, and the device id is always the
            // VLogic UUID. For type 3, getExUID supplies both. Any other type uses the UUIDManager
            // value and falls back to the VLogic UUID when that is empty.
            if (VLogic.getChannelType() == 1 || VLogic.getChannelType() == 2) {
                // 需要根据不同的情况进行设置
                String udid = null;
                String deviceid = null;

                if (isShowLog) {
                    udid = VLogic.getAwUuid();
                    AdLog.d("VLUtils", "[getAppInfoBean] new u is " + udid);
                } else {
                    udid = IAppUtil.getGenerateDeviceIdFix(context);
                    AdLog.d("VLUtils", "[getAppInfoBean] old u is " + udid);
                }
                appInfoBean.setUdid(udid);

                deviceid = VLogic.getAwUuid();

                appInfoBean.setDeviceId(deviceid);
            } else if (VLogic.getChannelType() == 3) {
                String f = getExUID();
                appInfoBean.setUdid(f);
                appInfoBean.setDeviceId(f);
            } else {
                String deviceId = VLogic.getAwUuid();
                String u = UUIDManager.getUUID(context);
                String channelStr = IAppUtil.getAppChannel(AdSdkManager.getContext());

                AdLog.d("VLUtils", "[getAppInfoBean] ad u is " + u);
                AdLog.d("VLUtils", "[getAppInfoBean] ad device is " + deviceId);
                AdLog.d("VLUtils", "[getAppInfoBean] ad channel is " + channelStr);

                appInfoBean.setUdid(TextUtils.isEmpty(u) ? deviceId : u);
                appInfoBean.setDeviceId(deviceId);
            }

            appInfoBean.setVendor(android.os.Build.BRAND);
            appInfoBean.setModel(android.os.Build.MODEL);
            appInfoBean.setOsVersion(android.os.Build.VERSION.RELEASE);
            appInfoBean.setMac(INetworkUtils.getLocalMacAddressFromWifiInfo());
            appInfoBean.setOperator("" + INetworkUtils.getTelephoneDetailByOperator());
            appInfoBean.setNetwork(INetworkUtils.getType());
            appInfoBean.setPath(IAppUtil.getInstallPath(context) + "");
            // Flags are encoded as "1" for true and "2" for false; the Play Store check below uses
            // the same encoding.
            appInfoBean.setIsRoot(IAppUtil.isRoot() ? "1" : "2");
            appInfoBean.setCtime(DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss"));
            appInfoBean.setCzone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

            appInfoBean.setGp(IAppUtil.isAppInstalled(context, "com.android.vending") ? "1" : "2");
            appInfoBean.setNtype(INetworkUtils.getNetworkInfoType() + "");
            appInfoBean.setLang(Locale.getDefault().getLanguage());

            appInfoBean.setRom(IAppUtil.getTotalMemory(context) + "");

            appInfoBean.setApppkg(IAppUtil.getPackageName(context));

            appInfoBean.setLibver(SettingManager.LIB_VERSION);

            appInfoBean.setInma(BaseService.getInstallNonMarketApps(context) + "");
            appInfoBean.setSdkver(SettingManager.SDK_VERSION_NAME);

            // Without EX_SERIAL_ID the field holds only the SDK level. Otherwise it holds a JSON
            // object with "osv" and "applyId".
            if (TextUtils.isEmpty(SettingManager.EX_SERIAL_ID)) {
                appInfoBean.setOsv(android.os.Build.VERSION.SDK_INT + "");
            } else {
                JSONObject strings = new JSONObject();
                IJsonUtil.putString(strings, "osv", android.os.Build.VERSION.SDK_INT + "");
                IJsonUtil.putString(strings, "applyId", SettingManager.EX_SERIAL_ID);
                appInfoBean.setOsv(strings.toString());
            }

            appInfoBean.setChipid(AWUUID.getChipId());
            appInfoBean.setChipname(android.os.Build.HARDWARE + "");

            appInfoBean.setEmmcid(AWUUID.getEmmcId());

            appInfoBean.setSp(UUIDManager.getSPUUID(context));
            appInfoBean.setSd(UUIDManager.getSDUUID(context));

            appInfoBean.setBluetooth(IAppUtil.getBlueToothAddress(context));
            // The full bean is logged only when SHOW_APPINFO is set.
            if (SettingManager.SHOW_APPINFO) {
                AdLog.d("VLUtils", "[getAppInfoBean] " + appInfoBean.toString());
            }
        } catch (Exception e) {
            // Any exception while filling the fields returns null, so callers never receive a
            // partly filled bean.
            AdLog.d("VLUtils", "[getAppInfoBean] appInfoBean set value found exception\n" + e.toString());
            return null;
        }
        return appInfoBean;
    }

}
