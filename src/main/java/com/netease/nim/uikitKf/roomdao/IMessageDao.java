package com.netease.nim.uikitKf.roomdao;

import java.util.List;

public interface IMessageDao {
    void addImg(IMessage message);
    void updateImg(IMessage message);
    void deleteImg(String hisChatId);
    List<IMessage> queryImg(String hisChatId);
    List<IMessage> queryNormalImg(String hisChatId);
    List<IMessage> queryPicImg(String type,String hisChatId);
    List<IMessage> queryPicImg(String type);
    List<IMessage> queryTextImg(String keyword, String hisChatId);
    List<IMessage> queryTextImg(String keyword);

    List<String> queryImgNickName(String type,String hisChatId);
    List<String> queryImgNickName(String type);
    List<String> queryImgMsgid();
    List<String> queryTextImgNickName(String keyword, String hisChatId);
    List<String> queryTextImgNickName(String keyword);
    /**
     * This one-argument form takes the keyword, like the other single-argument text queries, and
     * returns the hisChatIds of the sessions it was found in.
     */
    List<String> queryTextImgHisChatId(String keyword);

    List<String> queryTextImgHisChatId(String keyword, String hisChatId);
}
