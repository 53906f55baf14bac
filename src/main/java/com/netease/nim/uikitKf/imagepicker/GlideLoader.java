/*
 * Holds one Context and sends every loadImage call through Glide.with on it, so each request
 * follows that Context's lifecycle.
 */
package com.netease.nim.uikitKf.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture (local path or url) into an ImageView with Glide.
 */
public class GlideLoader {

    private final Context context;

    public GlideLoader(Context context) {
        this.context = context;
    }

    public void loadImage(ImageView imageView, String path) {
        Glide.with(context).load(path).into(imageView);
    }
}
