/*
 * Computes the MD5 digest of a file's contents by streaming it through MessageDigest in 8 KB
 * blocks.
 */
package com.netease.nim.uikitKf.common.util.string;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 文件内容的 MD5（小写十六进制），读取失败返回 null。
     */
    public static String getStreamMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            // The 16 digest bytes become 32 hex characters; %02x prints a byte unsigned and
            // zero-padded, so -1 gives "ff" and 10 gives "0a".
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
