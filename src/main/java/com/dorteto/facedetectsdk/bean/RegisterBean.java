/*
 * Carries a registration name; the only constructor sets the name, so userId starts as null.
 */
package com.dorteto.facedetectsdk.bean;

/**
 * 注册信息：用户名；userId 只在 ConfigLib.dbUserIDUseDefault 为 false 时使用。
 */
public class RegisterBean {
    private String name;
    private String userId;

    public RegisterBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
