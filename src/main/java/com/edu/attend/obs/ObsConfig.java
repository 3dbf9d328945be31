/*
 * OBS connection settings returned by DataRequestUtils.updateObs; Gson fills them by field name,
 * so ak, sk, endPoint, bucket and domain must match the keys the server sends, and a field that
 * matches no key is left null.
 */
package com.edu.attend.obs;

/**
 * 华为OBS配置
 */
public class ObsConfig {

    /** 访问密钥ID*/
    private String ak;

    /** 访问密钥*/
    private String sk;

    /** 服务地址*/
    private String endPoint;

    /** 桶名称*/
    private String bucket;

    /** 文件访问域名*/
    private String domain;

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
