/*
 * Plain bean for one enrolled user: string identifiers, a display name, a local and a remote image
 * path and a sync flag, each reached through a getter and setter with no checks.
 */
package com.dorteto.module.attdb.bean;

/**
 * 人脸用户表（LiteOrm 实体）。字段名即列名，与 DbConstants.COLUMN_* 一致；id 为自增主键，0 表示未入库。
 */
public class User {

    private long id;
    /**
     * Kept apart from the numeric id; setUserId stores it as given, null included.
     */
    private String userId;
    private String userName;
    private String imagePathLocal;
    private String imagePathUrl;
    /**
     * A new User starts with serverSync false, since nothing here sets it.
     */
    private boolean serverSync;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImagePathLocal() {
        return imagePathLocal;
    }

    public void setImagePathLocal(String imagePathLocal) {
        this.imagePathLocal = imagePathLocal;
    }

    public String getImagePathUrl() {
        return imagePathUrl;
    }

    public void setImagePathUrl(String imagePathUrl) {
        this.imagePathUrl = imagePathUrl;
    }

    public boolean isServerSync() {
        return serverSync;
    }

    public void setServerSync(boolean serverSync) {
        this.serverSync = serverSync;
    }
}
