// Stand-in for the NetEase IM SDK's RobotAttachment: the payload of a robot message.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class RobotAttachment implements MsgAttachment {
    private final boolean robotSend;

    public RobotAttachment(boolean robotSend) {
        this.robotSend = robotSend;
    }

    /** True when the robot wrote the message, false when a person sent it to the robot. */
    public boolean isRobotSend() {
        return robotSend;
    }
}
