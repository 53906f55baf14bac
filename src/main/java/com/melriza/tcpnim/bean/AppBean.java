/*
 * Holds an application's name and customer id, with getters only, so values come solely from
 * parsing.
 */
package com.melriza.tcpnim.bean;

/**
 * One knowledge application of the apps reply; Gson fills it by field name.
 */
public class AppBean {

    private String app_name;
    private String kbs_custid;

    public String getApp_name() {
        return app_name;
    }

    public String getKbs_custid() {
        return kbs_custid;
    }
}
