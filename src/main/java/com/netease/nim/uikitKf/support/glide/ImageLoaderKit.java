/*
 * Keeps the Context given at construction in a final field.
 */
package com.netease.nim.uikitKf.support.glide;

import android.content.Context;

/**
 * The kit's image loader handle, kept by NimUIKitImpl; pictures are loaded with Glide.
 */
public class ImageLoaderKit {

    private final Context context;

    public ImageLoaderKit(Context context) {
        this.context = context;
    }
}
