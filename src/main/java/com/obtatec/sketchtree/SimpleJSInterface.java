package com.obtatec.sketchtree;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Object that SimpleWebViewActivity adds to its page as "eyesir_js". The pages it shows call no
 * method of it, so it offers none and keeps nothing of what it is made with.
 */
public class SimpleJSInterface {

    public SimpleJSInterface(Activity activity, WebView webView) {
    }
}
