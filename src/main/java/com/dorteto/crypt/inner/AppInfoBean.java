/*
 * Carries device and app attributes as strings, one field per attribute, each with a getter and a
 * setter. getItem maps a key string to a field so that AppCheckItem.check can compare stored pairs
 * by name, and DeviceInfoBean reads the getters to build its JSON. Every field starts as the empty
 * string, so a bean that has only been constructed returns "" for each of the 36 keys getItem
 * knows. A null appears only after a setter stores one. Fields are package-private, so classes in
 * this package can also read them directly.
 */
package com.dorteto.crypt.inner;

public class AppInfoBean {

    /**
     * imsi
     */
    String imsi = "";

    /**
     * imei
     */
    String imei = "";

    /**
     * Like every other field, this defaults to "" rather than null, so an unset field still
     * matches a stored empty value in AppCheckItem.check.
     */
    String src = "";

    String clnt = "";

    /**
     * 应用版本号
     */
    String versioncode = "";

    /**
     * This is a separate field with its own getItem key, distinct from versioncode, so the two are
     * checked independently.
     */
    String appVersion = "";

    /**
     * androidId
     */
    String androidid = "";

    /**
     * 平台型号
     */
    String platform = "";

    /**
     * 设备唯一标识
     */

    String udid = "";

    /**
     * 设备标识符
     */
    String deviceId = "";

    /**
     * 设备品牌型号
     */
    String vender = "";

    /**
     * 设备型号
     */
    String model = "";

    /**
     * 系统版本
     */
    String osVersion = "";

    /**
     * wifi Mac地址
     */
    String mac = "";

    /**
     * 运营商
     */
    String operator = "";

    /**
     * 网络类型
     */
    String network = "";

    /**
     * 路径
     */
    String path = "";

    /**
     * Root状态
     */
    String isRoot = "";

    String ctime = "";

    String czone = "";

    String gp = "";

    /**
     * gaid
     */
    String gaid = "";

    /**
     * 网络制式
     */
    String ntype = "";

    /**
     * 语言系统
     */

    String lang = "";

    String rom = "";

    /**
     * 应用pkg
     */
    String apppkg = "";


    String libver = "";

    String inma = "";


    String sdkver = "";

    String osv = "";


    String chipid = "";

    String chipname = "";

    String emmcid = "";

    String sp = "";

    String sd = "";

    String bluetooth = "";

    /**
     * Leaves every field at ""; callers fill the bean through the setters.
     */
    public AppInfoBean(){

    }

    public String getImei() {
        return imei;
    }

    /**
     * Setters store their argument as given, including null. A null makes getItem return null for
     * that key, which check treats as a failure.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getClnt() {
        return clnt;
    }

    public void setClnt(String clnt) {
        this.clnt = clnt;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The accessors are spelled getVendor and setVendor, but both the field and the getItem key
     * are vender, which is also the JSON key DeviceInfoBean writes.
     */
    public String getVendor() {
        return vender;
    }

    public void setVendor(String vender) {
        this.vender = vender;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * This holds a string rather than a boolean, so getItem can return it and check compares it as
     * text like any other field.
     */
    public String getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCzone() {
        return czone;
    }

    public void setCzone(String czone) {
        this.czone = czone;
    }

    public String getGp() {
        return gp;
    }

    public void setGp(String gp) {
        this.gp = gp;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getNtype() {
        return ntype;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getApppkg() {
        return apppkg;
    }

    public void setApppkg(String apppkg) {
        this.apppkg = apppkg;
    }

    public String getLibver() {
        return libver;
    }

    public void setLibver(String libver) {
        this.libver = libver;
    }

    public String getInma() {
        return inma;
    }

    public void setInma(String inma) {
        this.inma = inma;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getChipid() {
        return chipid;
    }

    public void setChipid(String chipid) {
        this.chipid = chipid;
    }

    public String getChipname() {
        return chipname;
    }

    public void setChipname(String chipname) {
        this.chipname = chipname;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    /**
     * Tests the key in turn against 36 field names, using an exact, case-sensitive match, and
     * returns the value of the first field that matches. For example, "model" returns model, while
     * "Model" falls through to null, as does a null key. A new field has to be added here as well
     * before check can compare it.
     */
    public String getItem(String key) {
        if(key == null){
            return null;
        }
        // contentEquals compares the whole character sequence, so for a String argument this is
        // ordinary equality.
        if(key.contentEquals("imsi")){
            return imsi;
        }else if(key.contentEquals("imei")){
            return imei;
        }else if(key.contentEquals("src")){
            return src;
        }else if(key.contentEquals("clnt")){
            return clnt;
        }else if(key.contentEquals("versioncode")){
            return versioncode;
        }else if(key.contentEquals("appVersion")){
            return appVersion;
        }else if(key.contentEquals("androidid")){
            return androidid;
        }else if(key.contentEquals("platform")){
            return platform;
        }else if(key.contentEquals("udid")){
            return udid;
        }else if(key.contentEquals("deviceId")){
            return deviceId;
        }else if(key.contentEquals("vender")){
            return vender;
        }else if(key.contentEquals("model")){
            return model;
        }else if(key.contentEquals("osVersion")){
            return osVersion;
        }else if(key.contentEquals("mac")){
            return mac;
        }else if(key.contentEquals("operator")){
            return operator;
        }else if(key.contentEquals("network")){
            return network;
        }else if(key.contentEquals("path")){
            return path;
        }else if(key.contentEquals("isRoot")){
            return isRoot;
        }else if(key.contentEquals("ctime")){
            return ctime;
        }else if(key.contentEquals("czone")){
            return czone;
        }else if(key.contentEquals("gp")){
            return gp;
        }else if(key.contentEquals("gaid")){
            return gaid;
        }else if(key.contentEquals("ntype")){
            return ntype;
        }else if(key.contentEquals("lang")){
            return lang;
        }else if(key.contentEquals("apppkg")){
            return apppkg;
        }else if(key.contentEquals("libver")){
            return libver;
        }else if(key.contentEquals("rom")){
            return rom;
        }else if(key.contentEquals("inma")){
            return inma;
        }else if(key.contentEquals("sdkver")){
            return sdkver;
        }else if(key.contentEquals("osv")){
            return osv;
        }else if(key.contentEquals("chipid")){
            return chipid;
        }else if(key.contentEquals("chipname")){
            return chipname;
        }else if(key.contentEquals("emmcid")){
            return emmcid;
        }else if(key.contentEquals("sp")){
            return sp;
        }else if(key.contentEquals("sd")){
            return sd;
        }else if(key.contentEquals("bluetooth")){
            return bluetooth;
        }
        // Reached for any unrecognised key. Callers cannot tell this result apart from a known
        // field that a setter set to null.
        return null;
    }

    /**
     * The emmcid accessors sit after getItem, but the field is still covered by getItem, toString
     * and DeviceInfoBean's JSON.
     */
    public String getEmmcid() {
        return emmcid;
    }

    public void setEmmcid(String emmcid) {
        this.emmcid = emmcid;
    }

    /**
     * The imsi accessors also sit here, while imsi is the first key that getItem tests and the
     * first entry that toString writes.
     */
    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Lists all 36 fields in declaration order, each in single quotes. Null fields appear as the
     * word null, and identifiers are printed exactly as stored.
     */
    @Override
    public String toString() {
        return "AppInfoBean{" +
                "imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", src='" + src + '\'' +
                ", clnt='" + clnt + '\'' +
                ", versioncode='" + versioncode + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", androidid='" + androidid + '\'' +
                ", platform='" + platform + '\'' +
                ", udid='" + udid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", vender='" + vender + '\'' +
                ", model='" + model + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", mac='" + mac + '\'' +
                ", operator='" + operator + '\'' +
                ", network='" + network + '\'' +
                ", path='" + path + '\'' +
                ", isRoot='" + isRoot + '\'' +
                ", ctime='" + ctime + '\'' +
                ", czone='" + czone + '\'' +
                ", gp='" + gp + '\'' +
                ", gaid='" + gaid + '\'' +
                ", ntype='" + ntype + '\'' +
                ", lang='" + lang + '\'' +
                ", rom='" + rom + '\'' +
                ", apppkg='" + apppkg + '\'' +
                ", libver='" + libver + '\'' +
                ", inma='" + inma + '\'' +
                ", sdkver='" + sdkver + '\'' +
                ", osv='" + osv + '\'' +
                ", chipid='" + chipid + '\'' +
                ", chipname='" + chipname + '\'' +
                ", emmcid='" + emmcid + '\'' +
                ", sp='" + sp + '\'' +
                ", sd='" + sd + '\'' +
                ", bluetooth='" + bluetooth + '\'' +
                '}';
    }

}
