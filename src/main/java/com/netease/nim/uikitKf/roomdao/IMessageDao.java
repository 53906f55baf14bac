package com.netease.nim.uikitKf.roomdao;

import java.util.List;

public interface IMessageDao {
    void addImg(IMessage message);
    void updateImg(IMessage message);
    void deleteImg(String msgid);
    List<IMessage> queryImg(String msgid);
    List<IMessage> queryNormalImg(String userId);
    List<IMessage> queryPicImg(String userId,String orgUserId);
    List<IMessage> queryPicImg(String userId);
    List<IMessage> queryTextImg(String userId, String orgUserId);
    List<IMessage> queryTextImg(String userId);

    List<String> queryImgNickName(String userId,String orgUserId);
    List<String> queryImgNickName(String userId);
    List<String> queryImgMsgid();
    List<String> queryTextImgNickName(String userId, String orgUserId);
    List<String> queryTextImgNickName(String userId);
    /**
     * This one-argument form takes orgUserId, not userId like the other single-argument queries.
     * Both are Strings, so passing the wrong one still compiles.
     */
    List<String> queryTextImgHisChatId(String orgUserId);

    List<String> queryTextImgHisChatId(String userId, String orgUserId);
}
