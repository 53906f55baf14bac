/*
 * Decides between picture and video by trying to decode the file's bounds, not by its extension. A
 * local path skips the download entirely. Otherwise the url is cached under the name "media", and
 * the url hash in the cache name keeps different urls apart.
 */
package com.netease.nim.uikitKf.detail;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.imagepicker.GlideLoader;

import java.io.File;

/**
 * A picture or a video (extras path, url): the local file when it exists, otherwise the url
 * downloaded. A file that decodes as a picture is shown in an ImageView, anything else plays in a
 * VideoView.
 */
public class WatchPicAndVideoActivity extends WatchBaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.kit_watch_media);
        String path = getIntent().getStringExtra("path");
        if (path != null && new File(path).exists()) {
            onFileReady(new File(path));
        } else {
            download("media");
        }
    }

    @Override
    protected void onFileReady(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; outWidth stays non-positive when
        // the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth > 0) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            showContent(imageView);
            new GlideLoader(this).loadImage(imageView, file.getPath());
        } else {
            videoView = new VideoView(this);
            MediaController controller = new MediaController(this);
            // The controller is anchored to the video view so its playback controls appear over
            // it.
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            showContent(videoView);
            videoView.setVideoPath(file.getPath());
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses playback when the screen is left; videoView stays null for pictures.
            videoView.pause();
        }
    }
}
