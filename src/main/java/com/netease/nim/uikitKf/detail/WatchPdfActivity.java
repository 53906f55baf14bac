/*
 * Reuses WatchFileActivity's extras and download, and changes only what happens once the file is
 * on disk.
 */
package com.netease.nim.uikitKf.detail;

import java.io.File;

/**
 * A document (extras url, ext, fileName): downloaded, then drawn page by page by FileReaderView.
 * A file it cannot draw gets the open-with button instead.
 */
public class WatchPdfActivity extends WatchFileActivity {

    private FileReaderView readerView;

    @Override
    protected void onFileReady(File file) {
        readerView = new FileReaderView(this);
        if (readerView.show(file.getPath())) {
            showContent(readerView);
        } else {
            super.onFileReady(file);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the page bitmaps; readerView is null if the download never finished.
        if (readerView != null) {
            readerView.stop();
        }
    }
}
