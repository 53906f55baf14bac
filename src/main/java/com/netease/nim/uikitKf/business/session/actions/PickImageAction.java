/*
 * Input-bar action that opens ImagePicker limited to pictures and turns the returned MediaFile
 * list into one onPicked call per file. The start call and the result check share
 * PICK_IMAGE_REQUEST; InputPanel removes the position from the code and runs ImagePicker.putResult
 * on the intent before this class reads it.
 */
package com.netease.nim.uikitKf.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikitKf.imagepicker.GlideLoader;
import com.netease.nim.uikitKf.imagepicker.ImagePicker;
import com.netease.nim.uikitKf.imagepicker.bean.MediaFile;

import java.io.File;
import java.util.List;

/**
 * Opens the picker for pictures only and hands each picked file to onPicked.
 */
public abstract class PickImageAction extends BaseAction {

    private static final int PICK_IMAGE_REQUEST = 1;

    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        ImagePicker.getInstance()
                .setTitle("相册")
                .showImage(true)
                .showVideo(false)
                .setMaxCount(multiSelect ? 9 : 1)
                .setImageLoader(new GlideLoader(getActivity()))
                .start(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This comparison works because InputPanel passes only the low 8 bits, so 769 arrives here
        // as 1.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The list is null when the extra is missing, and then nothing is picked.
        List<MediaFile> files = (List<MediaFile>) data.getSerializableExtra(ImagePicker.EXTRA_SELECT_ITEMS);
        if (files == null) {
            return;
        }
        // An empty list leads to no onPicked calls.
        for (MediaFile mediaFile : files) {
            onPicked(new File(mediaFile.getPath()));
        }
    }
}
