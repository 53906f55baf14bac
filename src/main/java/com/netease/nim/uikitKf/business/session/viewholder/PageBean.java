/*
 * Plain holder of two strings, a name and a page, each read and written through a getter and
 * setter; both start null.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

/**
 * One link line of a robot reply: the shown name and the page it opens.
 */
public class PageBean {

    private String name;
    private String page;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
