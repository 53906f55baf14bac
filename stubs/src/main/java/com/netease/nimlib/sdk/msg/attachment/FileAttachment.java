// Stand-in for the NetEase IM SDK's FileAttachment: a file kept at a local path and/or a url.
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private String path;
    private long size;
    private String md5;
    private String url;
    private String displayName;
    private String extension;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** The thumbnail file if one has been saved, else null. */
    public String getThumbPath() {
        String thumb = thumbPathForSave();
        return thumb != null && new File(thumb).exists() ? thumb : null;
    }

    /** Where a download of this file is saved: the app's temp dir, named by md5 (or url) and extension. */
    public String getPathForSave() {
        return new File(storageDir("file"), key() + (TextUtils.isEmpty(extension) ? "" : "." + extension)).getPath();
    }

    String thumbPathForSave() {
        return null;
    }

    String key() {
        if (!TextUtils.isEmpty(md5)) {
            return md5;
        }
        return Integer.toHexString(String.valueOf(TextUtils.isEmpty(url) ? path : url).hashCode());
    }

    static File storageDir(String sub) {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "nim"), sub);
        dir.mkdirs();
        return dir;
    }
}
