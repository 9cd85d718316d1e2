/*
 * Builds and runs one multipart POST for a loader setup, and carries cookies between the Android
 * web cookie store and the Apache client. The constructor builds the request from setup.post and
 * setup.file and sets its timeouts. It then attaches a fresh cookie store to a per-connector
 * context, creates a client that uses the WebView default user agent, and fills the store from
 * CookieManager. connect executes the request with that context, logs the response headers and
 * copies the store's cookies back into CookieManager. The caller owns the client and must call
 * close when done.
 */
package com.ZallaVio.UnityPlugin.HttpUtility.Core;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.Setup;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpConnector {

    private HttpLoaderSetup setup;
    private HttpUriRequest request;
    private AndroidHttpClient httpClient;
    private BasicHttpContext localContext;
    private BasicCookieStore cookieStore;
    private HttpResponse response;

    /**
     * Shared by all connectors; stays null until the first constructor resolves it, after which
     * later connectors reuse the cached string.
     */
    static private String _defaultUserAgent = null;

    public HttpConnector(HttpLoaderSetup setup_) throws Exception {
        setup = setup_;

        request = createRequest();
        // Order matters: setSocketTimeout reads back the params object installed here, so swapping
        // the two calls would replace the params and lose the socket timeout.
        setConnectionTimeout();
        setSocketTimeout();

        // The client uses this context during execute, so Set-Cookie headers in the response land
        // in cookieStore, where saveCookie picks them up.
        localContext = new BasicHttpContext();
        cookieStore = new BasicCookieStore();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        // On API 16 and below this can block until the UI thread has created a WebView.
        httpClient = AndroidHttpClient.newInstance(defaultUserAgent());

        // Runs after the cookie store is attached to the context, so loaded cookies go out with
        // the first execute. If it fails, the client is closed here, since no loader holds it.
        try {
            loadCookie();
        } catch (Exception e) {
            httpClient.close();
            throw e;
        }
    }

    /**
     * Adds another Range header on each call; it only affects requests sent by a later connect.
     */
    public void addRange(String value) {
        request.addHeader(new BasicHeader("Range", value));
    }

    /**
     * Becomes true once execute has returned in connect; stays false if execute throws.
     */
    public boolean isResponsed() {
        return response != null;
    }

    /**
     * Each call executes the request again with the same context and writes all stored cookies
     * back afterwards.
     */
    public HttpResponse connect() throws Exception {
        response = httpClient.execute(request, localContext);

        Logger.v("HttpConnector::connect::baseUrl", setup.baseUrl);

        Header[] headers = response.getAllHeaders();
        for (Header h: headers) {
            Logger.v("HttpConnector::connect::ResponseHeader", String.format("%s => %s", h.getName(), h.getValue()));
        }

        saveCookie();

        return response;
    }

    public void close() {
        httpClient.close();
    }

    /**
     * Each post entry becomes a text part typed application/json, and each file entry becomes a
     * binary part read from that path.
     */
    private HttpUriRequest createRequest() throws Exception {
        HttpPost postRequest = new HttpPost(setup.url());

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, String> entries : setup.post.entrySet()) {
            builder.addTextBody(entries.getKey(), entries.getValue(), ContentType.APPLICATION_JSON);
        }
        for (Map.Entry<String, String> entries : setup.file.entrySet()) {
            builder.addBinaryBody(entries.getKey(), new File(entries.getValue()));
        }
        postRequest.setEntity(builder.build());

        return postRequest;
    }

    /**
     * SDK 17 and up asks WebSettings directly; older versions read the string from a temporary
     * WebView.
     */
    private String defaultUserAgent() throws Exception {
        if (_defaultUserAgent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                _defaultUserAgent = defaultUserAgentSdk17Up();
            }
            else {
                _defaultUserAgent = defaultUserAgentSdk16Down();
            }
        }
        return _defaultUserAgent;
    }

    private String defaultUserAgentSdk17Up() throws Exception {
        // Looked up by reflection, so there is no direct reference to a method that exists only
        // from API 17.
        Method method = WebSettings.class.getMethod("getDefaultUserAgent", Context.class);
        return (String)method.invoke(null, UnityPlayer.currentActivity);
    }

    private String defaultUserAgentSdk16Down() throws Exception {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                WebView webview = new WebView(UnityPlayer.currentActivity);
                return webview.getSettings().getUserAgentString();
            }
        });

        // A WebView must be built on the UI thread; get blocks the calling thread until the task
        // has run there.
        UnityPlayer.currentActivity.runOnUiThread(task);
        return task.get();
    }

    private void setConnectionTimeout() {
        HttpParams param = new BasicHttpParams();
        // TimeoutSec is in seconds and the param is in milliseconds, so 30 becomes 30000.
        HttpConnectionParams.setConnectionTimeout(param, Setup.TimeoutSec * 1000);
        request.setParams(param);
    }

    private void setSocketTimeout() {
        // Reuse the params holding the connection timeout so it is kept
        HttpParams param = request.getParams();
        HttpConnectionParams.setSoTimeout(param, Setup.TimeoutSec * 1000);
        request.setParams(param);
    }

    private String cookieDomain() throws Exception {
        String cookieDomain = setup.parsedURL().getHost();
        return cookieDomain.substring(cookieDomain.indexOf('.'));
    }

    /**
     * CookieManager returns one string such as "a=1; b=2"; it is split on ";" and each piece is
     * parsed as its own Set-Cookie header against an origin with path "/" and secure set to false.
     */
    private void loadCookie() throws Exception {
        CookieManager manager = CookieManager.getInstance();
        if (manager != null) {
            RFC2109Spec cookieSpec = new RFC2109Spec();
            URL parsedURL = setup.parsedURL();
            String cookie = manager.getCookie(parsedURL.getHost());
            if (cookie != null) {
                // -1 means the URL names no port, so the scheme default is used, for example 443
                // for https.
                int port = parsedURL.getPort() == -1 ? parsedURL.getDefaultPort() : parsedURL.getPort();
                CookieOrigin origin = new CookieOrigin(cookieDomain(), port, "/", false);
                String[] rawCookie = cookie.split(";");
                for (String rawC : rawCookie) {
                    List<Cookie> appCookies = cookieSpec.parse(new BasicHeader("Set-Cookie", rawC), origin);
                    for (Cookie c : appCookies) {
                        cookieStore.addCookie(c);
                    }
                }
            }
        }
    }

    /**
     * Writes each cookie back under the request host as "name=value; Domain=...; Path=...", then
     * syncs; an empty store writes nothing.
     */
    private void saveCookie() throws Exception {
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies.size() >= 1) {
            CookieSyncManager syncManager = CookieSyncManager.getInstance();
            CookieManager appCookieManager = CookieManager.getInstance();
            if (appCookieManager != null) {
                for (Cookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + "; Domain=" + cookie.getDomain() + "; Path=" + cookie.getPath();
                    appCookieManager.setCookie(setup.parsedURL().getHost(), cookieString);
                }

                syncManager.sync();
            }
        }
    }

}
