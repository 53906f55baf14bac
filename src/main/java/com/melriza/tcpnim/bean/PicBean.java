/*
 * Groups search hits by sender: the nickname and the IMessage rows found for it, set by the search
 * code and read by the results list.
 */
package com.melriza.tcpnim.bean;

import com.netease.nim.uikitKf.roomdao.IMessage;

import java.util.List;

/**
 * One group of the local search results: a sender's nickname and that sender's stored messages.
 */
public class PicBean {

    private String nickName;
    /**
     * Stored as given, not copied.
     */
    private List<IMessage> messageList;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<IMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<IMessage> messageList) {
        this.messageList = messageList;
    }
}
