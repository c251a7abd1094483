/*
 * Copies cookies for the web base URL between the WebView CookieManager and a java.net
 * CookieManager. That store accepts all cookies and becomes the default handler when the class
 * loads. webviewToAsync parses the WebView's "name=value; name=value" string into HttpCookies.
 * asyncToWebview writes each stored cookie back as name=value and flushes.
 */
package com.jallafen.android.common.utils;

import com.jallafen.android.common.services.Settings;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/** Keeps the WebView's cookies and those of the default CookieHandler in step. */
public class FuzzyCookieMonster {
    private static final CookieManager httpCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static {
        // Runs once, on first use of the class, so HttpURLConnection requests made after that use
        // this store.
        CookieHandler.setDefault(httpCookies);
    }

    public static void webviewToAsync() {
        String baseUrl = Settings.webBaseUrl();
        String cookies = android.webkit.CookieManager.getInstance().getCookie(baseUrl);
        if (cookies == null) {
            return;
        }
        URI baseUri = URI.create(baseUrl);
        // Splits each part at its first '=', so "a=1; b=x=y" gives a=1 and b=x=y. Parts with no
        // name before an '=', or with no '=' at all, are skipped.
        for (String cookie : cookies.split(";\\s*")) {
            int equals = cookie.indexOf('=');
            if (equals > 0) {
                HttpCookie httpCookie = new HttpCookie(cookie.substring(0, equals), cookie.substring(equals + 1));
                httpCookie.setVersion(0);
                // Path "/" lets the cookie match every path under the base URL's host.
                httpCookie.setPath("/");
                httpCookies.getCookieStore().add(baseUri, httpCookie);
            }
        }
    }

    public static void asyncToWebview() {
        String baseUrl = Settings.webBaseUrl();
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (HttpCookie cookie : httpCookies.getCookieStore().get(URI.create(baseUrl))) {
            webCookies.setCookie(baseUrl, cookie.getName() + "=" + cookie.getValue());
        }
        // flush writes the WebView cookies to storage now rather than later.
        webCookies.flush();
    }
}
