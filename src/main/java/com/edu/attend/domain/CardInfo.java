/*
 * Campus card record: PersonInfo's person fields plus the inner and outer codes, filled by Gson by
 * field name from each item DataRequestUtils.updateCard reads.
 */
package com.edu.attend.domain;

/**
 * 校园卡信息
 */
public class CardInfo extends PersonInfo {

    /** 卡内码*/
    private String innerCode;

    /** 卡外码*/
    private String outerCode;

    public String getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public String getOuterCode() {
        return outerCode;
    }

    public void setOuterCode(String outerCode) {
        this.outerCode = outerCode;
    }
}
