package com.obtatec.sketchtree;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Object that SimpleWebViewActivity adds to its page as "eyesir_js". The pages it shows call no
 * method of it, so it offers none.
 */
public class SimpleJSInterface {

    private final Activity mActivity;
    private final WebView mWebView;

    public SimpleJSInterface(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }
}
