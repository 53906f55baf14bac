/*
 * Turns a PDF file into bitmaps, one per page at screen width, stacked in a scrolling column. The
 * view owns those bitmaps until stop recycles them, so every show needs a matching stop. show
 * calls stop first, which means showing another file releases the old pages before drawing new
 * ones.
 */
package com.netease.nim.uikitKf.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PDF file as a scrolling column of its pages, drawn with PdfRenderer at the screen's
 * width. A file that is not a PDF shows a line saying it cannot be previewed.
 */
public class FileReaderView extends FrameLayout {

    /**
     * Every bitmap currently on screen; only stop recycles and empties it.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    public FileReaderView(Context context) {
        super(context);
    }

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns whether the file could be drawn.
     */
    public boolean show(String filePath) {
        stop();
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed by try-with-resources before the next one opens, since
                // PdfRenderer allows only one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's aspect ratio: a 612 by 792 page at width 1080 gives
                    // 1080 * 792 / 612 = 1397 pixels. Both Math.max calls guard against zero
                    // sizes.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // A new bitmap starts transparent, so the white fill gives each page a paper
                    // background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    column.addView(imageView);
                }
            }
        } catch (Exception e) {
            // Any failure, including a file that is not a PDF, recycles the pages drawn so far and
            // leaves only the no-preview text.
            e.printStackTrace();
            stop();
            TextView textView = new TextView(getContext());
            textView.setText(R.string.kit_no_preview);
            addView(textView);
            return false;
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(column);
        addView(scrollView);
        return true;
    }

    /**
     * Drops the drawn pages.
     */
    public void stop() {
        removeAllViews();
        for (Bitmap bitmap : pages) {
            bitmap.recycle();
        }
        pages.clear();
    }
}
