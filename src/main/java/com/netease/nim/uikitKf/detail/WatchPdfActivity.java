package com.netease.nim.uikitKf.detail;

import android.os.Bundle;

import com.netease.nim.uikitKf.R;

import java.io.File;

/**
 * A document (extras url, ext, fileName): downloaded, then drawn page by page by FileReaderView.
 * A file it cannot draw gets the open-with button instead.
 */
public class WatchPdfActivity extends WatchBaseActivity {

    private String ext;
    private FileReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.kit_watch_file);
        ext = getIntent().getStringExtra("ext");
        String fileName = new File(String.valueOf(getIntent().getStringExtra("fileName"))).getName();
        setFileName(fileName);
        download(fileName);
    }

    @Override
    protected void onFileReady(File file) {
        readerView = new FileReaderView(this);
        if (readerView.show(file.getPath())) {
            showContent(readerView);
        } else {
            showOpenWith(file, ext);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.stop();
        }
    }
}
