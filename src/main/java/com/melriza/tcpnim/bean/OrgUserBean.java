/*
 * Holds a transfer group and its agents; LeftAdapter shows the group names, and each OrgUsersBean
 * gives an agent's id and nickname.
 */
package com.melriza.tcpnim.bean;

import java.util.List;

/**
 * One group of the transfer targets reply (Gson): the group and the agents in it.
 */
public class OrgUserBean {

    private String groupId;
    private String groupName;
    /**
     * Gson leaves this null when the reply has no orgUsers field.
     */
    private List<OrgUsersBean> orgUsers;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<OrgUsersBean> getOrgUsers() {
        return orgUsers;
    }

    /**
     * Static, so Gson can create it without an OrgUserBean instance.
     */
    public static class OrgUsersBean {

        private String userId;
        private String userNickName;

        public String getUserId() {
            return userId;
        }

        public String getUserNickName() {
            return userNickName;
        }
    }
}
