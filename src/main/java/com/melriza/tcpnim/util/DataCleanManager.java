/*
 * Walks the cache directories recursively with listFiles: the size adds up the length of every
 * leaf file, and clearing deletes children depth-first but keeps the cache directories themselves.
 * The external cache is left out when the platform reports none.
 */
package com.melriza.tcpnim.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's caches (the internal cache dir and the external one, if any).
 */
public class DataCleanManager {

    /** The size of both caches as text, e.g. "0KB", "12.5KB", "3.02MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            size += getFolderSize(external);
        }
        return getFormatSize(size);
    }

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            deleteContents(external);
        }
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a directory that can't be read, so that node
        // counts as its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }

    private static String getFormatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at TB, e.g. 3,170,000 bytes is 3095.7 KB, then 3.02
        // MB.
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        // Two decimals rounded half up, trailing zeros stripped, so 12.50 shows as "12.5KB" and
        // 1.00 as "1MB".
        return new BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
