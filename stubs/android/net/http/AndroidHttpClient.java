// Stand-in for android.net.http.AndroidHttpClient of Android's legacy Apache HTTP library, absent
// from SDK 35: hands each request on to Apache HttpClient 4.5 with the given user agent. Cookies
// follow the Netscape draft, under which a cookie of domain .example.com goes to www.example.com, as
// it does with Android's own client.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        // Redirects are followed here; Android's own client returns them to the caller.
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.NETSCAPE).build())
                .build());
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return client.execute(request, context);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
