// Stand-in for the NetEase IM SDK's RevokeMsgNotification: a message taken back by its sender.
package com.netease.nimlib.sdk.msg.model;

public class RevokeMsgNotification {
    private final IMMessage message;
    private final int notificationType;

    public RevokeMsgNotification(IMMessage message, int notificationType) {
        this.message = message;
        this.notificationType = notificationType;
    }

    public IMMessage getMessage() {
        return message;
    }

    public int getNotificationType() {
        return notificationType;
    }
}
