/*
 * Configures and tears down WebView instances: configureWebView installs clients that keep
 * navigation inside the same view and report page titles to an optional TitleCallback, then
 * enables JavaScript, DOM storage, database and app cache settings, while destroyWebView clears
 * and detaches a view before destroying it.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web View
 */
public class WebViewUtils {

    public static void destroyWebView(WebView webView){
        if (webView == null){
            return;
        }
        // Loading an empty page and clearing history first stops the current content before
        // teardown.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        // The view is removed from its parent before destroy is called, and a null parent is
        // skipped.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }


    // Init WebView
    public static void initWebView(WebView webView) {
        // Same setup without a title callback.
        configureWebView(webView, null);
    }

    // Init WebView
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView, final TitleCallback callback) {
        webView.requestFocusFromTouch();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Titles can arrive from both this hook and onReceivedTitle, so the callback may
                // fire more than once per page; both pass view.getTitle().
                if (callback != null && view != null) {
                    callback.onTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (CommonUtils.instance.isUrl(url)) {
                    view.loadUrl(request.getUrl().toString());
                }
                // Always returns true, so the WebView never navigates by itself; URLs accepted by
                // CommonUtils.instance.isUrl are loaded in this same view and all others are
                // dropped.
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null && view != null) {
                    callback.onTitle(view.getTitle());
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Mixed content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // App cache files go under the application's cache directory.
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());

        webSettings.setAllowContentAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }


    public interface TitleCallback {
        /**
         * Receives the page title from view.getTitle().
         */
        void onTitle(String title);
    }

}
