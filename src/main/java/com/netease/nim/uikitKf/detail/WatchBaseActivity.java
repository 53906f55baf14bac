/*
 * Base for the viewer screens. onCreate reads the url extra, then a subclass either calls download
 * or hands over a local file. The subclass's onFileReady builds a view and passes it to
 * showContent, or falls back to showOpenWith. The download runs on a plain thread and posts every
 * view change to the main looper, so onFileReady runs on the main thread whether the file was
 * cached or fetched, as long as download is called from it. The cache file name depends on both
 * the url and the name, so the same pair is fetched only once.
 */
package com.netease.nim.uikitKf.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The viewers' common part: a title bar, and the download of the url into the cache with a
 * progress bar. A file downloaded before is shown at once.
 */
abstract class WatchBaseActivity extends Activity {

    /**
     * Set once in onCreate; null when the intent has no url extra.
     */
    protected String url;
    protected FrameLayout contentLayout;
    private View loadingLayout;
    private TextView nameTv;
    private TextView statusTv;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_activity_watch);
        findViewById(R.id.kit_watch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = findViewById(R.id.kit_watch_content);
        loadingLayout = findViewById(R.id.kit_watch_loading);
        nameTv = findViewById(R.id.kit_watch_name);
        statusTv = findViewById(R.id.kit_watch_status);
        progressBar = findViewById(R.id.kit_watch_progress);
        url = getIntent().getStringExtra("url");
        // A url with no "http" anywhere in it gets NimUIKit.getHisPic() put in front; a null url
        // stays null.
        if (url != null && !url.contains("http")) {
            url = NimUIKit.getHisPic() + url;
        }
    }

    protected void setTitleText(int resId) {
        ((TextView) findViewById(R.id.kit_watch_title)).setText(resId);
    }

    protected void setFileName(String name) {
        nameTv.setText(name);
    }

    /**
     * Gets the url as cache/watch/(url hash)_name and hands it to onFileReady on the main thread.
     */
    protected void download(String name) {
        // The hash is written as unsigned hex: hash 255 with name "a.pdf" gives "ff_a.pdf", and
        // hash -1 gives "ffffffff_a.pdf".
        final File dest = new File(new File(getCacheDir(), "watch"), Integer.toHexString(url.hashCode()) + "_" + name);
        // A cached file skips the thread and is handed over synchronously.
        if (dest.exists()) {
            onFileReady(dest);
            return;
        }
        dest.getParentFile().mkdirs();
        // The status shows 0 percent until the thread posts its first update.
        statusTv.setText(getString(R.string.kit_downloading, 0));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes go to a .part file that is renamed only once complete, so an interrupted
                // download is never mistaken for a cached one.
                File part = new File(dest.getPath() + ".part");
                try {
                    URLConnection conn = new URL(url).openConnection();
                    // This is -1 when the server sends no length, and in that case no progress is
                    // posted.
                    long length = conn.getContentLength();
                    long read = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            read += len;
                            if (length > 0) {
                                // Long arithmetic avoids overflow on large files; 3,000 of 12,000
                                // bytes gives 25.
                                final int percent = (int) (read * 100 / length);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(percent);
                                        statusTv.setText(getString(R.string.kit_downloading, percent));
                                    }
                                });
                            }
                        }
                    }
                    if (!part.renameTo(dest)) {
                        throw new IOException("rename failed");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips building content for a screen that is already closing.
                            if (!isFinishing()) {
                                onFileReady(dest);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partial file is removed so the next attempt starts from scratch; nothing
                    // retries on its own.
                    part.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            statusTv.setText(R.string.kit_download_failed);
                        }
                    });
                }
            }
        }).start();
    }

    protected abstract void onFileReady(File file);

    /**
     * Shows the file's view in place of the progress.
     */
    protected void showContent(View view) {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * For files the app cannot show: the name, the size and a button that hands the url to another
     * app chosen by the user.
     */
    protected void showOpenWith(File file, String ext) {
        progressBar.setVisibility(View.GONE);
        // Size is in whole kilobytes by integer division, so 1,536 bytes shows 1KB and anything
        // under 1,024 bytes shows 0KB.
        statusTv.setText(getString(R.string.kit_no_preview) + "（" + file.length() / 1024 + "KB）");
        final String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        View open = findViewById(R.id.kit_watch_open);
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The chosen app receives the remote url, not the downloaded file.
                intent.setDataAndType(Uri.parse(url), type == null ? "*/*" : type);
                startActivity(Intent.createChooser(intent, getString(R.string.kit_open_with)));
            }
        });
    }
}
