/*
 * Room entity for one row of the HisChat table. Each field is a column, and Room reads and writes
 * it through the getters and setters. HisChatDao selects rows by userId, by the literal text of
 * isHistory and by orgUserId.
 */
package com.netease.nim.uikitKf.roomdao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One customer session of the logged-in agent (orgUserId). userId is the agent's user id followed by
 * the customer's id; isHistory is "true" once the session has ended.
 */
@Entity
public class HisChat {

    /**
     * With autoGenerate, an id of 0 on a new object lets SQLite assign the next row id on insert,
     * and updateChat finds the row to change by this id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String nickName;
    private String platformId;
    private String userId;
    private String isHistory;
    private String orgUserId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public String getOrgUserId() {
        return orgUserId;
    }

    public void setOrgUserId(String orgUserId) {
        this.orgUserId = orgUserId;
    }
}
