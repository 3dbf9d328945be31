/*
 * Plain bean for one home-screen carousel item, holding a remote image address, a local copy path,
 * a title and a display order.
 */
package com.edu.attend.domain;

/**
 * 首页轮播广告
 */
public class Banner {

    /** 图片地址*/
    private String url;

    /** 本地图片路径*/
    private String localPath;

    /** 标题*/
    private String title;

    /** 显示顺序*/
    private Float showOrder;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * showOrder is a nullable Float, so sorting by it has to handle null as well as fractional
     * values.
     */
    public Float getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Float showOrder) {
        this.showOrder = showOrder;
    }
}
