/*
 * In-app browser. Static starters put a title and a URL into intent extras; onCreate reads them,
 * sets up the toolbar and the WebView, and loads the URL. Back navigation first walks the WebView
 * history and only clears the page and finishes when there is nothing left to go back to.
 * File-upload requests from pages go through CustomWebChromClient, which opens the system content
 * picker and passes the chosen Uri back once the activity forwards onActivityResult. onCreate and
 * onDestroy are final and hand work to the overridable onCreateTask and onDestroyTask hooks.
 */
package com.obtatec.sketchtree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zy.gpunodeslib.ResourcesUtils;

public class SimpleWebViewActivity extends AppCompatActivity {

    /**
     * Extra keys shared by the starters and initData.
     */
    private static final String    INTENT_EXTRA_TITLE         = "TITLE";
    private static final String    INTENT_EXTRA_URL           = "URL";
    private Toolbar mTitleBar;
    private WebView                mWebView;

    private String                 mTitle;
    private String                 mUrl;

    /**
     * Java picks this overload whenever the argument's static type is Activity, so no NEW_TASK
     * flag is added and the page opens in the caller's task.
     */
    public static void startActivity(Activity context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleWebViewActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        intent.putExtra(INTENT_EXTRA_URL, url);

        context.startActivity(intent);
    }

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleWebViewActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        intent.putExtra(INTENT_EXTRA_URL, url);
        // A Context that is not an Activity needs NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No title extra is set, so the toolbar takes its title from the page through
     * CustomWebChromClient.onReceivedTitle.
     */
    public static void startActivityWithToken(Activity context, String url, String token){
        String resultUrl = generateUrl(url,token);
        Intent intent = new Intent();
        intent.setClass(context, SimpleWebViewActivity.class);
        intent.putExtra(INTENT_EXTRA_URL, resultUrl);
        context.startActivity(intent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateTask(savedInstanceState);
    }

    @Override
    protected final void onDestroy() {
        // mWebView is still null if initUI never ran, hence the check below.
        super.onDestroy();
        onDestroyTask();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Routes every plain setContentView(int) call through the three-argument version, which
        // clears the translucent status flag and leaves the status bar color unchanged.
        setContentView(layoutResID, false);
    }

    public void setContentView(@LayoutRes int layoutResID, boolean isTrans) {
        setContentView(layoutResID, isTrans, 0);
    }

    public void setContentView(@LayoutRes int layoutResID, boolean isTrans, int colorResId) {
        super.setContentView(layoutResID);
        setTranslucentStatusBar(isTrans);
        // A colorResId of 0 means the status bar color is left unchanged.
        if (colorResId != 0) {
            setStatusBarColor(getResources().getColor(colorResId));
        }
    }

    private void setTranslucentStatusBar(boolean isTrans) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // Both branches use the same flag: true sets it and false clears it, then the attributes
        // are written back to the window.
        int bits;
        if (true == isTrans) {
            // 透明状态栏
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        } else {
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    private void setStatusBarColor(final int color) {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Example: "h/p" with token "t" becomes "h/p?token=t", and "h/p?a=1" becomes
     * "h/p?a=1&token=t". A null or empty url is returned unchanged.
     */
    private static String generateUrl(String url, String token){
        if(!TextUtils.isEmpty(url)){
            if (url.contains("?")){
                url = url + "&token=" + token;
            }else {
                url = url + "?token=" + token;
            }
        }
        return url;
    }

    protected void onCreateTask(Bundle savedInstanceState) {
        // Order matters: initData fills mTitle and mUrl before initUI uses them, and initListener
        // needs the mTitleBar that initUI binds.
        initData();
        initUI();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        // Each field is null when its extra is absent.
        mTitle = intent.getStringExtra(INTENT_EXTRA_TITLE);
        mUrl = intent.getStringExtra(INTENT_EXTRA_URL);
    }

    private void initUI() {
        // Opaque status bar colored with com_color_blue.
        setContentView(R.layout.activity_simple_webview, false, R.color.com_color_blue);

        mTitleBar = findViewById(R.id.title_bar);
        mWebView = findViewById(R.id.webview);
        mTitleBar.setTitleTextColor(ResourcesUtils.getColor(R.color.com_color_white));
        setSupportActionBar(mTitleBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ResourcesUtils.getDrawable(R.color.com_color_blue));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Tints the up arrow white so it matches the title text on the blue bar.
            Drawable leftArrow = mTitleBar.getNavigationIcon();
            if (leftArrow != null) {
                leftArrow.setColorFilter(ResourcesUtils.getColor(R.color.com_color_white), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // A title passed in the extras wins; without one, CustomWebChromClient fills it from the
        // page title.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleBar.setTitle(mTitle);
        }

        initWebView();

        if (mUrl != null) {
            if (!mUrl.startsWith("file") && !mUrl.startsWith("http")) {
                mUrl = "http://" + mUrl;
            }
            mWebView.loadUrl(mUrl);
        }
    }

    private void initListener() {
        mTitleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        doback();
    }

    /**
     * Shared by the toolbar arrow and the back key.
     */
    private void doback() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Detaching the clients and blanking the page before finishing keeps later page
            // callbacks from reaching this closing activity.
            releaseWebContent();
            finish();
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);

        // 设置WebView
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.requestFocus();
        // Returns false so the WebView still processes the touch after taking focus.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                v.requestFocus();
                return false;
            }
        });
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        // The custom client handles the file chooser and the page titles.
        mWebView.setWebChromeClient(mCustomWebChromClient);

        // 添加JS交互接口
        mWebView.addJavascriptInterface(new SimpleJSInterface(this, mWebView), "eyesir_js");
        // 添加下载侦听
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an external app; if no app resolves the intent, nothing
                // happens.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    private void refreshTitle(String title) {
        // Ignores empty titles and calls made before the toolbar is bound.
        if (!TextUtils.isEmpty(title) && mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    private void releaseWebContent() {
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        // Replaces the page with an empty document and drops mUrl before the activity finishes.
        mWebView.loadData("<html></html>", "text/html", "utf-8");
        mUrl = null;
    }

    private void reloadCurUrl() {
        // Posting to the main looper makes it possible to call this from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    /**
     * Having a WebViewClient set keeps link navigation inside this WebView; both callbacks only
     * keep the default behavior.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            refreshTitle(title);
        }
    };

    private CustomWebChromClient mCustomWebChromClient = new CustomWebChromClient();

    /**
     * One instance per activity; it keeps the pending upload callback between onShowFileChooser
     * and the forwarded activity result.
     */
    class CustomWebChromClient extends WebChromeClient {
        private final static int FILECHOOSER_RESULTCODE = 1;
        /**
         * At most one pending callback; a new chooser request overwrites it.
         */
        ValueCallback<Uri[]> uploadMessages;

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer filePathCallback itself.
            uploadMessages = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(generateType(fileChooserParams.getAcceptTypes()));
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            return true;
        }

        private String generateType(String[] acceptTypes) {
            String type = "";
            StringBuilder s = new StringBuilder("");
            if (acceptTypes != null && acceptTypes.length > 0) {
                for (int i = 0; i < acceptTypes.length; i++) {
                    if (i > 0) {
                        s.append(",");
                    }
                    s.append(acceptTypes[i]);
                }
                type = s.toString();
            }
            if (TextUtils.isEmpty(type)) {
                type = "*/*";
            }
            return type;
        }

        /**
         * Not a WebChromeClient override; it is called from the activity's onActivityResult. A
         * cancel or a missing intent still answers the page, with null. Only intent.getData() is
         * read, so at most one Uri is returned.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (uploadMessages != null) {
                    if (result == null) {
                        uploadMessages.onReceiveValue(null);
                    } else {
                        uploadMessages.onReceiveValue(new Uri[]{result});
                    }

                    // Cleared so that a later result cannot answer the same callback twice.
                    uploadMessages = null;
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Uses the page title only when no title came in the extras.
            if (TextUtils.isEmpty(mTitle)) {
                refreshTitle(title);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result; the client itself filters on its request code.
        mCustomWebChromClient.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Empty hook for subclasses, called from the final onDestroy before the WebView is destroyed.
     */
    protected void onDestroyTask() {
    }
}
