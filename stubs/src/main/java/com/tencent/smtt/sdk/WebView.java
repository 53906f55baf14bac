// Stand-in for the X5 browser kit's WebView: the callers use only plain WebView members, so it is the system one.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Here the class is the system WebView itself, whereas the X5 WebView is a FrameLayout that wraps
 * a system or X5 core view.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
