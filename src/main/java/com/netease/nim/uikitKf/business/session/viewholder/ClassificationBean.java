/*
 * Plain holder for one block of a robot reply. Every field starts as null and is set only through
 * its setter, with no checks, so anything reading it must expect null lists and strings.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import java.util.List;

/**
 * One block of a robot reply in a text bubble: a title, an optional subtitle and the lines under it
 * (listId holds the group ids of a forward choice).
 */
public class ClassificationBean {

    private String title;
    private String subTitle;
    /**
     * These are the lines shown under the title.
     */
    private List<String> subList;
    private List<String> listId;
    private String msgType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<String> getSubList() {
        return subList;
    }

    public void setSubList(List<String> subList) {
        this.subList = subList;
    }

    public void setListId(List<String> listId) {
        this.listId = listId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
