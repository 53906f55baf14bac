/*
 * Holds a navigation root's id and display name, read only.
 */
package com.melriza.tcpnim.bean;

/**
 * One knowledge navigation root ("datas" items); Gson fills it by field name.
 */
public class NavigationBean {

    private String knowledgeId;
    private String knowledgeName;

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }
}
