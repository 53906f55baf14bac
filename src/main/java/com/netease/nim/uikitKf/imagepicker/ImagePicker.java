/*
 * One shared picker, set up through chained setters and then used in two steps. start opens the
 * system chooser for GET_CONTENT, with a MIME filter built from showImage and showVideo. putResult
 * takes the Intent the chooser returns and resolves each returned uri to a file in the app cache,
 * using toLocalPath for each uri. Both steps read the same instance's settings, so the maxCount in
 * force when putResult runs caps the result, and settings left by one caller stay in place for the
 * next.
 */
package com.netease.nim.uikitKf.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.netease.nim.uikitKf.imagepicker.bean.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks pictures and/or videos through the system picker. The system hands back content uris;
 * putResult copies them into the cache and puts them into the result intent as the serializable
 * list "selectItems" of MediaFile, which is what the actions read.
 */
public class ImagePicker {

    public static final String EXTRA_SELECT_ITEMS = "selectItems";

    /**
     * Built eagerly as the only instance. Every setter changes it, so the configuration is global
     * and is not reset between start calls.
     */
    private static final ImagePicker instance = new ImagePicker();

    private String title;
    private boolean showImage = true;
    private boolean showVideo = true;
    private int maxCount = 1;
    // The system picker draws its own thumbnails; the loader is only kept.
    private GlideLoader imageLoader;

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(GlideLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (showImage && showVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(showVideo ? "video/*" : "image/*");
        }
        // Multiple selection is offered only when maxCount is above 1. The count itself is never
        // passed to the picker, so the cap is applied in putResult.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        // The result comes back to the activity's onActivityResult under requestCode, and title
        // heads the chooser.
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    /**
     * Turns the picker's uris (data or clip data, at most maxCount) into local files listed under
     * "selectItems". A result that already carries the list, or carries no uri, is left alone.
     */
    public void putResult(Context context, Intent data) {
        // This check makes a second call on the same Intent a no-op, so the copying never runs
        // twice for one result.
        if (data == null || data.hasExtra(EXTRA_SELECT_ITEMS)) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multi-select pick carries its uris in clip data, and getData is then ignored. A single
        // pick may arrive only through getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            return;
        }
        ArrayList<MediaFile> files = new ArrayList<>();
        for (Uri uri : uris) {
            // The cap counts successful copies, not uris. With maxCount 3 and five uris where the
            // second fails to copy, uris one, three and four are kept.
            if (files.size() >= maxCount) {
                break;
            }
            String path = toLocalPath(context, uri);
            if (path != null) {
                files.add(new MediaFile(path));
            }
        }
        // The extra is added even when every copy failed, and then holds an empty list.
        data.putExtra(EXTRA_SELECT_ITEMS, files);
    }

    /**
     * A file-scheme uri's path is returned as is, with no copy. Any other uri is copied into
     * cache/picker under its display name, and null means the copy failed.
     */
    private static String toLocalPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // Exceptions from the query are only printed, and a missing name falls through to the
        // fallback below.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            // Without a display name, the file is named from the uri's last path segment plus an
            // extension taken from its MIME type. For example, segment 42 of type image/png
            // becomes 42.png.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = uri.getLastPathSegment() + (ext == null ? "" : "." + ext);
        }
        File dir = new File(context.getCacheDir(), "picker");
        dir.mkdirs();
        // getName keeps only the last component of the display name, so a name like a/b.jpg is
        // written as picker/b.jpg. Picks with equal names share one path, and the later copy
        // replaces the earlier one.
        File dest = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
