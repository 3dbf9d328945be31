/*
 * Pairs an AppInfoBean with a string that a native method produces at construction, and serializes
 * both as one JSON object. toJsonString nests the bean's 36 values under "appInfo", using the same
 * key names that AppInfoBean.getItem accepts, next to "cryptInfo".
 */
package com.dorteto.crypt.inner;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBean {

    /**
     * Holds the caller's bean by reference, so setter calls made after construction show up in
     * toJsonString.
     */
    public AppInfoBean appInfo;

    public String cryptInfo;

    public DeviceInfoBean(AppInfoBean appInfoBean,String params){
        this.appInfo = appInfoBean;

        // Runs once, at construction. The library providing the native method must already be
        // loaded, or this call throws UnsatisfiedLinkError.
        this.cryptInfo = nativeGetCryptDeviceInfo(params);
    }

    /**
     * The output has the shape {"appInfo":{"imsi":...,"bluetooth":...},"cryptInfo":...}. Android's
     * org.json removes a key put with a null value, so a field set to null, or a null cryptInfo,
     * is left out rather than written as null. A null appInfo throws NullPointerException at the
     * first getter call.
     */
    public String toJsonString() throws JSONException {
        JSONObject object = new JSONObject();
        JSONObject deviceObject = new JSONObject();
        deviceObject.put("imsi",appInfo.getImsi());
        deviceObject.put("imei",appInfo.getImei());
        deviceObject.put("src",appInfo.getSrc());
        deviceObject.put("clnt",appInfo.getClnt());
        deviceObject.put("versioncode",appInfo.getVersioncode());
        deviceObject.put("appVersion",appInfo.getAppVersion());
        deviceObject.put("androidid",appInfo.getAndroidid());
        deviceObject.put("platform",appInfo.getPlatform());
        deviceObject.put("udid",appInfo.getUdid());
        deviceObject.put("deviceId",appInfo.getDeviceId());
        deviceObject.put("vender",appInfo.getVendor());
        deviceObject.put("model",appInfo.getModel());
        deviceObject.put("osVersion",appInfo.getOsVersion());
        deviceObject.put("mac",appInfo.getMac());
        deviceObject.put("operator",appInfo.getOperator());
        deviceObject.put("network",appInfo.getNetwork());
        deviceObject.put("path",appInfo.getPath());
        deviceObject.put("isRoot",appInfo.getIsRoot());
        deviceObject.put("ctime",appInfo.getCtime());
        deviceObject.put("czone",appInfo.getCzone());
        deviceObject.put("gp",appInfo.getGp());
        deviceObject.put("gaid",appInfo.getGaid());
        deviceObject.put("ntype",appInfo.getNtype());
        deviceObject.put("lang",appInfo.getLang());
        deviceObject.put("rom",appInfo.getRom());
        deviceObject.put("apppkg",appInfo.getApppkg());
        deviceObject.put("libver",appInfo.getLibver());
        deviceObject.put("inma",appInfo.getInma());
        deviceObject.put("sdkver",appInfo.getSdkver());
        deviceObject.put("osv",appInfo.getOsv());
        deviceObject.put("chipid",appInfo.getChipid());
        deviceObject.put("chipname",appInfo.getChipname());
        deviceObject.put("emmcid",appInfo.getEmmcid());
        deviceObject.put("sp",appInfo.getSp());
        deviceObject.put("sd",appInfo.getSd());
        deviceObject.put("bluetooth",appInfo.getBluetooth());
        object.put("appInfo",deviceObject);
        object.put("cryptInfo",cryptInfo);
        return object.toString();
    }

    /**
     * Implemented in native code through JNI. It receives the constructor's params string, and its
     * result is stored in cryptInfo.
     */
    public native String nativeGetCryptDeviceInfo(String params);
}
