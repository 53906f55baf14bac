package com.netease.nim.uikitKf.api.model.robot;

/**
 * 机器人信息提供者（由 NimUIKit 保存）。
 */
public interface RobotInfoProvider {
}
