/*
 * Maps each entry to its directory path inside assets, read through getAssetsPath, which suits it
 * as a source path for AssetUtils.copyAssetRecursive.
 */
package com.netease.nim.uikitKf.util;

/**
 * 通话前要从 assets 复制到外部存储的资源目录：视频通话水印图片 waters/1-4.png（MeetingActivity）。
 */
public enum NEAssetsEnum {
    WATERS("waters");

    private final String assetsPath;

    NEAssetsEnum(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }
}
