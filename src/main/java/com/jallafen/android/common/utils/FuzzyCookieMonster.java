package com.jallafen.android.common.utils;

import com.jallafen.android.common.services.Settings;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Keeps the WebView's cookies for the web base address and those of the app's own HTTP requests
 * (the default CookieHandler) in step.
 */
public class FuzzyCookieMonster {
    private static final CookieManager httpCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static {
        CookieHandler.setDefault(httpCookies);
    }

    public static void webviewToAsync() {
        String cookies = android.webkit.CookieManager.getInstance().getCookie(Settings.webBaseUrl());
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";\\s*")) {
            int equals = cookie.indexOf('=');
            if (equals > 0) {
                HttpCookie httpCookie = new HttpCookie(cookie.substring(0, equals), cookie.substring(equals + 1));
                httpCookie.setVersion(0);
                httpCookie.setPath("/");
                httpCookies.getCookieStore().add(URI.create(Settings.webBaseUrl()), httpCookie);
            }
        }
    }

    public static void asyncToWebview() {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (HttpCookie cookie : httpCookies.getCookieStore().get(URI.create(Settings.webBaseUrl()))) {
            webCookies.setCookie(Settings.webBaseUrl(), cookie.getName() + "=" + cookie.getValue());
        }
        webCookies.flush();
    }
}
