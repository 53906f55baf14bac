/*
 * Names a storage category and the subdirectory its files are written into.
 */
package com.netease.nim.uikitKf.common.util.storage;

public enum StorageType {
    TYPE_VIDEO("video");

    private final String dir;

    StorageType(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }
}
