/*
 * Decodes images at reduced resolution: it reads only the bounds first, picks a power-of-two
 * sample size from them, then decodes for real with that size. It also saves a video's first frame
 * as a JPEG thumbnail.
 */
package com.netease.nim.uikitKf.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按目标尺寸缩小采样解码图片，及截取视频首帧作缩略图。
 */
public class BitmapDecoder {

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(InputStream is, int reqWidth, int reqHeight) {
        // The stream is read fully into memory because it cannot be rewound for the second
        // decoding pass. It is not closed here, and a read error returns null.
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 取视频首帧存为 JPEG，成功返回 true。
     */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            // Takes the frame at time zero. Any failure to open the source or read a frame returns
            // false, and the retriever is released on every path.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (frame == null) {
            return false;
        }
        File parent = new File(thumbPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(thumbPath)) {
            // Writes a quality-80 JPEG and returns the compress result, or false if the file
            // cannot be opened or written.
            return frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** 不超过目标尺寸两倍以内的最大 2 的幂采样率。 */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // A missing or non-positive target size means full resolution.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles while the next halving still meets both targets; for example, a 4000x3000 image
        // with a 1000x750 target goes from 1 to 2 to 4 and stops, since 4000/8 is below 1000.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
