/*
 * Holds the name of a single label, read only.
 */
package com.melriza.tcpnim.bean;

/**
 * A knowledge label from the labels reply ("datas" items); Gson fills it by field name.
 */
public class LabelBean {

    private String tagname;

    public String getTagname() {
        return tagname;
    }
}
