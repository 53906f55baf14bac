package com.netease.nim.uikitKf.util;

/**
 * 通话前要从 assets 复制到外部存储的资源目录。目前没有这样的目录：代码与 assets 都未指名任何一个。
 */
public enum NEAssetsEnum {
    ;

    private final String assetsPath;

    NEAssetsEnum(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }
}
