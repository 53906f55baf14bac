/*
 * Mutable holder for one session row, filled by parsing or by the setters and read by the session
 * lists. Times, ids and the last message are kept as strings and interpreted by callers.
 */
package com.melriza.tcpnim.bean;

/**
 * One row of the current or history session list (also the share targets of the kit).
 * isNewChat is "true" for a pending session; timeTag is in epoch seconds; lastMsgBody is JSON text.
 */
public class DqhhChatBean {

    private String nickName;
    /**
     * Has a setter but no getter here.
     */
    private String appName;
    private String platformId;
    private String userId;
    /**
     * Ids are strings, so they keep the exact text of the reply, including any leading zeros.
     */
    private String chatId;
    private String isNewChat;
    private String kbsCustomerId;
    /**
     * For a millisecond API, multiply by 1000: "1700000000" seconds becomes 1700000000000 ms.
     */
    private String timeTag;
    private String msgType;
    private String chatType;
    private String taskId;
    /**
     * Needs parsing before use; the message content is not split into separate fields here.
     */
    private String lastMsgBody;
    /**
     * A primitive, so a reply without this field leaves it at 0.
     */
    private int newMsgCount;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getIsNewChat() {
        return isNewChat;
    }

    public void setIsNewChat(String isNewChat) {
        this.isNewChat = isNewChat;
    }

    public String getKbsCustomerId() {
        return kbsCustomerId;
    }

    public void setKbsCustomerId(String kbsCustomerId) {
        this.kbsCustomerId = kbsCustomerId;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getLastMsgBody() {
        return lastMsgBody;
    }

    public void setLastMsgBody(String lastMsgBody) {
        this.lastMsgBody = lastMsgBody;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
