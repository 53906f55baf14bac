// Stand-in for the JsBridge library's BridgeWebView: the callers use only plain WebView members, so it is one.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * These constructors set up no bridge WebViewClient, unlike the library's.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
