/*
 * Copies an asset tree to the file system. A path with children is recursed into, and a path with
 * none is streamed out as a file. The first failure stops the walk with -1 and leaves files
 * already copied in place.
 */
package com.netease.nim.uikitKf.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

    /**
     * 把 assets 中的目录（或单个文件）递归复制到 dstPath；overwrite 为 false 时跳过已有文件。成功返回 0，失败返回 -1。
     */
    public static int copyAssetRecursive(AssetManager assetManager, String srcPath, String dstPath, boolean overwrite) {
        try {
            String[] children = assetManager.list(srcPath);
            if (children == null || children.length == 0) {
                copyAssetFile(assetManager, srcPath, new File(dstPath), overwrite);
                return 0;
            }
            new File(dstPath).mkdirs();
            for (String child : children) {
                // Asset paths always join with "/", while the destination uses the platform
                // separator. For example, waters with child 1.png copies waters/1.png to
                // dstPath/1.png.
                int ret = copyAssetRecursive(assetManager, srcPath + "/" + child, dstPath + File.separator + child, overwrite);
                if (ret != 0) {
                    return ret;
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void copyAssetFile(AssetManager assetManager, String srcPath, File dst, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            return;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // When overwrite is true an existing file is truncated. The streams close even on failure,
        // which can leave a partial file.
        try (InputStream in = assetManager.open(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
