// Stand-in for UniWebView's com.onevcat.uniwebview.UniWebViewDialog: a named web view, registered
// with the manager, into which load(url) loads the url.
package com.onevcat.uniwebview;

import android.content.Context;
import android.webkit.WebView;

public class UniWebViewDialog {
    private final WebView webView;

    public UniWebViewDialog(Context context, String name) {
        webView = new WebView(context);
        UniWebViewManager.Instance().setUniWebViewDialog(name, this);
    }

    public WebView getWebView() {
        return webView;
    }

    public void load(String url) {
        webView.loadUrl(url);
    }
}
