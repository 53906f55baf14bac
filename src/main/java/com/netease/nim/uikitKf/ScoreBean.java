/*
 * All fields are strings and only flag has a setter, so marking the chosen option is the only
 * change possible after the object is filled.
 */
package com.netease.nim.uikitKf;

/**
 * One option of the rating dialog. iconIndex is "1" to "5"; flag is "1" on the chosen option;
 * forceRemark is "true" when the option asks for a remark.
 */
public class ScoreBean {

    private String option;
    private String iconIndex;
    private String score;
    private String forceRemark;
    private String flag;

    public String getOption() {
        return option;
    }

    public String getIconIndex() {
        return iconIndex;
    }

    public String getScore() {
        return score;
    }

    public String getForceRemark() {
        return forceRemark;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
