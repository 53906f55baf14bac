/*
 * Fallback viewer that downloads any file and only offers to open it in another app.
 */
package com.netease.nim.uikitKf.detail;

import android.os.Bundle;

import com.netease.nim.uikitKf.R;

import java.io.File;

/**
 * A file the app cannot show (extras url, ext, fileName): it is downloaded, then its name, size
 * and an open-with button are shown.
 */
public class WatchFileActivity extends WatchBaseActivity {

    /**
     * Kept for the MIME lookup in showOpenWith.
     */
    private String ext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.kit_watch_file);
        ext = getIntent().getStringExtra("ext");
        // getName drops any directories from the extra; a missing extra becomes the name "null".
        String fileName = new File(String.valueOf(getIntent().getStringExtra("fileName"))).getName();
        setFileName(fileName);
        download(fileName);
    }

    @Override
    protected void onFileReady(File file) {
        showOpenWith(file, ext);
    }
}
