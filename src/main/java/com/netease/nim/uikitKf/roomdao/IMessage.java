/*
 * Room entity for one row of the IMessage table. Every column is text, so the queries compare
 * category and type with quoted literals such as '1'. IMessageDao_Impl binds and reads the columns
 * in declaration order, id first.
 */
package com.netease.nim.uikitKf.roomdao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored chat message. hisChatId is the IM account followed by the customer's id; category "1" is a
 * chat message and "0" a notice; type is the message type ("0" text, "1" image, "6" file ...);
 * msgContent holds the plain text of text messages; sendtime is in epoch seconds.
 */
@Entity
public class IMessage {

    /**
     * An id of 0 is bound through nullif(?, 0) on insert, so SQLite assigns a fresh row id. Any
     * other value is inserted as given, and the insert aborts if that id is already taken.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String body;
    private String category;
    private String from;
    private String nickName;
    private String sessionNickName;
    private String paltformId;
    private String sendtime;
    /**
     * The schema does not make this unique, so queryImgMsgid returns one entry per row, repeats
     * and nulls included.
     */
    private String msgid;
    private String type;
    /**
     * Keyword searches use SQLite instr, which is case-sensitive, and a null here never matches.
     */
    private String msgContent;
    private String nanoSecond;
    /**
     * Every session-scoped query and deleteImg match this exactly. A message whose hisChatId is
     * null is found only by the unscoped message and nickname queries.
     */
    private String hisChatId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSessionNickName() {
        return sessionNickName;
    }

    public void setSessionNickName(String sessionNickName) {
        this.sessionNickName = sessionNickName;
    }

    public String getPaltformId() {
        return paltformId;
    }

    public void setPaltformId(String paltformId) {
        this.paltformId = paltformId;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getNanoSecond() {
        return nanoSecond;
    }

    public void setNanoSecond(String nanoSecond) {
        this.nanoSecond = nanoSecond;
    }

    public String getHisChatId() {
        return hisChatId;
    }

    public void setHisChatId(String hisChatId) {
        this.hisChatId = hisChatId;
    }
}
