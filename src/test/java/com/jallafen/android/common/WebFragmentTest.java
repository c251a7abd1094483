/*
 * Robolectric tests of the in-app web screen: API-token headers, where links lead, the file-picker
 * round trip, back navigation, cookie syncing on pause and resume, the resource downloader, and
 * the RunKeeper callback. Tests that wait for a toast, dialog or download result poll with
 * MainActivityTest.await.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.MainActivityTest.await;
import static com.jallafen.android.common.MainActivityTest.shown;
import static com.jallafen.android.common.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.resources.HttpResourceDownloader;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.StaticPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * Field initialisers run once per test instance, so every test starts its own MainActivity on
     * the settings screen.
     */
    private final ActivityController<MainActivity> controller = start();
    private final MainActivity activity = controller.get();
    private final String base = Settings.webBaseUrl();

    /**
     * Shows the page with false as showWebPage's second argument and returns the shown fragment's
     * root view, which these tests treat as the WebView.
     */
    private WebView open(String url) {
        activity.showWebPage(url, false);
        return (WebView) shown(activity).getView();
    }

    @Test
    public void sendsApiTokenOnlyUnderBaseUrlWhenSignedIn() {
        WebView webView = open(base + "plans");
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("API-TOKEN"));

        // Storing a current user whose JSON has an authToken is enough for the next load under the
        // base URL to send that token.
        StaticPrefs.putString(User.CURRENT_USER, "{\"authToken\":\"secret\"}");
        ((WebFragment) shown(activity)).loadUrl(base + "plans");
        assertEquals("secret", shadowOf(webView).getLastAdditionalHttpHeaders().get("API-TOKEN"));
        ((WebFragment) shown(activity)).loadUrl("https://other.example/");
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("API-TOKEN"));
    }

    @Test
    public void linksOpenBrowserAppScreenOrStayInWebView() throws Exception {
        WebView webView = open(base);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the WebView does not load the URL itself. A foreign host goes
        // instead to an ACTION_VIEW intent carrying that URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "plans"));

        // This download fails and shows a toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.url_resource_base) + "plan.pdf"));
        // The toast appears only after the download attempt has failed, so the test polls for it
        // instead of checking at once.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("app.example"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "jallafen://debug"));
        assertTrue(shown(activity) instanceof DebugFragment);
    }

    @Test
    public void fileChooserHandsPickedFilesOrCancelToThePage() throws Exception {
        // The device's WebView provider parses the picker's result; here a proxy stands in for it.
        ClassLoader loader = WebViewFactory.class.getClassLoader();
        // FileChooserParams.parseResult goes through WebViewFactory's provider to its statics.
        // This proxy answers that call with the data of the Intent in args[1], or null when there
        // is no Intent.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (proxy, method, args) -> args[1] == null ? null : new Uri[] {((Intent) args[1]).getData()});
        // Setting the static provider field by reflection makes WebViewFactory use this proxy, and
        // every method on it returns the statics proxy above.
        Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider")},
                (proxy, method, args) -> statics));
        WebView webView = open(base);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*", "application/pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        List<Uri[]> results = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");
        // Runs two rounds: the first returns a picked file with RESULT_OK, the second no data with
        // RESULT_CANCELED. results collects what the page's callback receives each time.
        for (Intent data : new Intent[] {new Intent().setData(picked), null}) {
            assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, results::add, params));
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(WebFragment.REQUEST_SELECT_FILE, picker.requestCode);
            assertEquals("*/*", picker.intent.getType());
            // receiveResult hands the result back to the activity under the picker's request code,
            // as happens when the picker closes.
            shadowOf(activity).receiveResult(picker.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        assertEquals(picked, results.get(0)[0]);
        assertNull(results.get(1));
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        WebView webView = open(base);
        // Two history entries let the WebView go back once. The second back press finds no earlier
        // page and closes the web screen.
        shadowOf(webView).pushEntryToHistory(base);
        shadowOf(webView).pushEntryToHistory(base + "plans");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof SettingsFragment);
    }

    @Test
    public void cookiesFollowBetweenWebViewAndHttpRequests() throws Exception {
        CookieManager.getInstance().setCookie(base, "session=abc");
        open(base);
        // Pausing copies the WebView's cookies into the default java.net CookieHandler, so a
        // request to a path under the base URL carries them.
        controller.pause();
        assertEquals("session=abc", CookieHandler.getDefault().get(URI.create(base + "resources/plan.pdf"), new HashMap<>()).get("Cookie").get(0));
        // After the WebView's cookie store is emptied, resuming copies the cookie back from the
        // CookieHandler.
        CookieManager.getInstance().removeAllCookies(null);
        controller.resume();
        assertEquals("session=abc", CookieManager.getInstance().getCookie(base));
    }

    @Test
    public void downloaderWritesFileOrReportsErrorStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "plan".getBytes();
            // Only /plan.pdf answers 200. Every other path gets 404 but still receives the same
            // four-byte body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/plan.pdf") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("plan", new String(Files.readAllBytes(Paths.get((String) download(local + "plan.pdf")))));
            assertTrue(download(local + "missing.pdf") instanceof IOException);
        } finally {
            server.stop(0);
        }
    }

    private Object download(String url) throws InterruptedException {
        // A one-element array gives the anonymous listener somewhere to write. Its slot stays null
        // until the path or the error arrives, which is what await polls for.
        final Object[] result = new Object[1];
        new HttpResourceDownloader().download(activity, url, "plan.pdf", new HttpResourceDownloader.Listener() {
            public void onStartDownloading() {
            }

            public void onReceived(String filePath) {
                result[0] = filePath;
            }

            public void onErrorReceived(Throwable throwable) {
                result[0] = throwable;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void runKeeperConnectCatchesTheCallbackAndSettingsShowsTheId() throws Exception {
        // The connect button shows a web page on RunKeeper's authorize URL, built with the app's
        // client id.
        activity.findViewById(R.id.connectRunKeeper).performClick();
        WebView webView = (WebView) shown(activity).getView();
        String authorize = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorize.startsWith("https://runkeeper.com/apps/authorize?client_id=" + activity.getString(R.string.RUNKEEPER_CLIENT_ID)));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "plans"));
        // The callback URL with a code is intercepted, so the WebView never loads it and its last
        // URL stays the authorize page.
        assertTrue(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.RUNKEEPER_CALLBACK_URL) + "?code=abc"));
        assertEquals(authorize, shadowOf(webView).getLastLoadedUrl());
        // No host name resolves in tests (see pom.xml), so the token exchange fails.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Once the failure dialog is shown, the loading indicator is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // The settings fragment is still found under its tag while the web page is shown, so its
        // RunKeeper values can be set directly.
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.tag_settings));
        settings.setRKAccessToken("token");
        settings.setRKId(42);
        activity.onBackPressed();
        // shown() is called only to run the main looper, so the back navigation finishes before
        // the status text is read.
        shown(activity);
        assertEquals("RunKeeper connected (user 42)", ((TextView) activity.findViewById(R.id.runKeeperStatus)).getText().toString());
    }
}
