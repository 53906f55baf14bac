/*
 * Holds an article's title, creation time and content id as text, with getters only.
 */
package com.melriza.tcpnim.bean;

/**
 * One article of the essay list reply ("data" items); Gson fills it by field name.
 */
public class EssayBean {

    private String pureTitle;
    /**
     * Kept as the reply's text; no date parsing happens here.
     */
    private String createtime;
    private String contentid;

    public String getPureTitle() {
        return pureTitle;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getContentid() {
        return contentid;
    }
}
