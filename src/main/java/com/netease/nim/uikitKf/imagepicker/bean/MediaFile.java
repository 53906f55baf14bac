/*
 * Serializable so that an ArrayList of them can travel as an Intent extra. The path is fixed at
 * construction.
 */
package com.netease.nim.uikitKf.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked picture or video, as a local file path.
 */
public class MediaFile implements Serializable {

    private final String path;

    public MediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
