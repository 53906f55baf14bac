/*
 * Holds two int style values for robot message links, a background and a text colour. Both stay 0
 * until their setters are called.
 */
package com.netease.nim.uikitKf.business.session.viewholder.robot;

/**
 * 机器人消息连接样式
 */
public class RobotLinkViewStyle {
    private int background;
    private int robotTextColor;

    public int getBackground() {
        return background;
    }

    public int getRobotTextColor() {
        return robotTextColor;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setRobotTextColor(int robotTextColor) {
        this.robotTextColor = robotTextColor;
    }
}
