/*
 * Builds a write path for a file of a given storage type.
 */
package com.netease.nim.uikitKf.common.util.storage;

import java.io.File;

/**
 * 本地文件位置：应用临时目录下 uikit/<类型目录>/<文件名>。
 */
public class StorageUtil {

    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "uikit"), type.getDir());
        // Creates any missing directories on every call; its result is not checked, and the path
        // is returned either way.
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
