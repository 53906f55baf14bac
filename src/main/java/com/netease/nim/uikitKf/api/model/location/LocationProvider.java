package com.netease.nim.uikitKf.api.model.location;

/**
 * 地理位置提供者（由 NimUIKit 保存）。
 */
public interface LocationProvider {
}
