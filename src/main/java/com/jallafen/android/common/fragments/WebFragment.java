/*
 * Shows a web page in a WebView and decides where each link goes. Pages under the web base URL
 * load inline with the signed-in user's token header, other http links open in an external
 * browser, resource links are downloaded and handed to a viewer app, and the rest go to
 * NavigationMediator. setupWebView configures the view and does the first load, AppWebViewClient
 * chooses per link, and AppWebChromeClient with onActivityResult carries file-upload requests
 * through a system picker. In RunKeeper mode the callback is caught, and getAccessToken then
 * authorizeUser run on background threads to get a token and user ID, store them in the settings
 * screen and close this screen.
 */
package com.jallafen.android.common.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.BuildConfig;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.resources.HttpResourceDownloader;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.utils.NavigationMediator;
import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.util.FZLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Lifecycle and back handling drive the single WebView field, which onDestroy nulls, so the other
 * methods expect to run before destruction.
 */
public class WebFragment extends AppFragment {
    public static final int REQUEST_SELECT_FILE = 100;
    private static final String TAG = "WebFragment";

    /**
     * Page loaded first by setupWebView; loadUrl needs it non-null, since it calls startsWith on
     * it.
     */
    @PIArg(argName = "Url")
    private String url;
    /**
     * Turns on interception of the RunKeeper callback URL in shouldOverrideUrlLoading.
     */
    @PIArg(argName = "RunKeeper")
    private boolean isRunKeeper = false;
    /**
     * Set only after the RunKeeper user lookup succeeds; from then on onBackPressed stops stepping
     * back through web history.
     */
    private boolean gotRunkeeperAuthToken = false;
    /**
     * Pending upload callback from onShowFileChooser, cleared once a result is delivered or the
     * picker cannot start.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @PIView
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the flag is already set when the base class's onCreate
        // runs.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mLayout = R.layout.fragment_web;
    }

    /**
     * The WebView callback must be answered once per request; parseResult yields null on cancel,
     * which tells the page nothing was picked, and clearing the field keeps a later result from
     * reaching an old request.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (filePathCallback == null) return;
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @PIMethod
    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // Third-party cookies are allowed per view on API 21 and later; older versions only offer
        // the global accept switch.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        cookieSyncManager.sync();

        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());

        // The spinner stays up until onPageFinished or a navigation handler hides it.
        setShowLoad(true);
        loadUrl(url);
    }

    /**
     * The API-TOKEN header goes only to pages under the web base URL and only while a user is
     * signed in. With base B, B + "plans" gets the token, while any other host gets an empty
     * header map.
     */
    public void loadUrl(String url) {
        boolean isFP2Url = url.startsWith(Settings.webBaseUrl());

        User user = User.currentUser();
        Map<String, String> extraHeaders = new HashMap<>();

        if (isFP2Url && user != null) {
            extraHeaders.put("API-TOKEN", user.getAuthToken());
        }

        webView.loadUrl(url, extraHeaders);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Cookie handover runs through FuzzyCookieMonster.webviewToAsync here and asyncToWebview in
     * onResume, so both cookie stores see the session's changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        FuzzyCookieMonster.webviewToAsync();
    }

    @Override
    public void onResume() {
        // The WebView resumes before super.onResume. The screen then hides the bottom bar and
        // records a screen view in the Tag Manager data layer and a Crashlytics log line.
        webView.onResume();
        getMainActivity().hideBottomBar();
        FuzzyCookieMonster.asyncToWebview();
        super.onResume();
        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onDestroy() {
        // The null check keeps a second onDestroy from destroying the view twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true when the back press was used to go back in web history. After RunKeeper
     * authorization it returns false, so the activity's own back handling, which authorizeUser
     * triggers, closes this screen instead.
     */
    @Override
    public boolean onBackPressed() {
        if (!gotRunkeeperAuthToken && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Checks run in this order: RunKeeper callback, resource download, external browser, in-app
     * navigation. Returning true stops the WebView from loading the URL itself.
     */
    private class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
            String baseUrl = Settings.webBaseUrl();

            if (isRunKeeper) {
                // Catching the redirect keeps the callback page from loading and passes its "code"
                // query value on; a URL without it passes null, which String.format writes as
                // "null".
                if (strUrl.startsWith(getString(R.string.RUNKEEPER_CALLBACK_URL))) {
                    Uri uri = Uri.parse(strUrl);
                    String code = uri.getQueryParameter("code");
                    getAccessToken(code);
                    return true;
                }
            }

            // The last path segment becomes the local file name for the download.
            if (strUrl.startsWith(getString(R.string.url_resource_base))) {

                final Uri uri = Uri.parse(strUrl);
                final String path = uri.getLastPathSegment();

                new HttpResourceDownloader().download(getMainActivity(), strUrl, path, new HttpResourceDownloader.Listener() {
                    @Override
                    public void onStartDownloading() {
                        setShowLoad(true);
                    }

                    @Override
                    public void onReceived(String filepath) {
                        setShowLoad(false);
                        // The download finishes asynchronously, so the fragment may already be
                        // detached. getContext, startActivity and getString need it attached.
                        if (getActivity() == null || !WebFragment.this.isAdded()) {
                            return;
                        }
                        File file = new File(filepath);
                        // The authority, FLAVOR plus ".provider", must match a FileProvider
                        // declared for the app or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(getContext(), BuildConfig.FLAVOR + ".provider", file);
                        // Lowercasing is needed because MimeTypeMap lookups are case-sensitive:
                        // "guide.PDF" gives "pdf", which maps to "application/pdf". A URL with no
                        // extension gives "", which has no type, so the PDF default is used.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(strUrl).toLowerCase();
                        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (mimeTypeFromExtension == null) {
                            mimeTypeFromExtension = "application/pdf";
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(contentUri, mimeTypeFromExtension);
                        // The read grant lets the chosen viewer open the content URI, and
                        // NO_HISTORY keeps that viewer out of the back stack.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(Intent.createChooser(intent, getString(R.string.pick_resource_application)));
                    }

                    @Override
                    public void onErrorReceived(Throwable throwable) {
                        setShowLoad(false);
                        // As in onReceived, the toast needs an attached fragment, and a null
                        // throwable shows nothing.
                        if (getActivity() != null && WebFragment.this.isAdded()) {
                            if (throwable != null) {
                                Toast.makeText(getMainActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                return true;
            }


            // "http" also matches "https". Any web link outside the base URL, such as a partner
            // site, leaves the app for the external browser.
            if (strUrl.startsWith("http") && !strUrl.startsWith(baseUrl)) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                startActivity(browser);
                return true;
            }

            // Reached only for base-URL pages and non-http schemes. If the mediator declines, the
            // WebView loads the URL itself.
            if (NavigationMediator.navigate((MainActivity) getActivity(), strUrl, false)) {
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setShowLoad(false);
            view.invalidate();
        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored for onActivityResult, which answers it when the picker returns.
            WebFragment.this.filePathCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            String[] mimeTypes = fileChooserParams.getAcceptTypes();
            if (mimeTypes.length > 1) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
                return true;
            } catch (ActivityNotFoundException e) {
                WebFragment.this.filePathCallback = null;
                return false;
            }
        }
    }

    /**
     * The authorization code, client ID, client secret and redirect URI all travel as query
     * parameters of a POST to the token endpoint.
     */
    private void getAccessToken(final String code) {
        final String accessTokenPostRequest =
                String.format("https://runkeeper.com/apps/token?grant_type=authorization_code&code=%s&client_id=%s&client_secret=%s&redirect_uri=%s",
                        code,
                        getString(R.string.RUNKEEPER_CLIENT_ID),
                        getString(R.string.RUNKEEPER_CLIENT_SECRET),
                        getString(R.string.RUNKEEPER_CALLBACK_URL));

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpResponse response;
                String entityBody;
                JSONObject json;

                try {
                    setShowLoad(true);

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost req = new HttpPost(accessTokenPostRequest);
                    response = httpClient.execute(req);
                    entityBody = EntityUtils.toString(response.getEntity());

                    json = JSON.parseObject(entityBody);
                    String accessToken = json.getString("access_token");

                    // If the settings screen is not found by its tag, the token is not stored
                    // there, but the user lookup still goes ahead.
                    SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(getString(R.string.tag_settings));
                    if (settingsFragment != null) {
                        settingsFragment.setRKAccessToken(accessToken);
                    }

                    authorizeUser(accessToken);

                } catch (Exception e) {
                    FZLog.e(TAG, e.getMessage());

                    // The dialog must be built on the main thread, so it is posted through
                    // handler, and only while an activity is still attached.
                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                getMainActivity().getDialogModule().makeDialog(
                                        getString(R.string.alert_runkeeper_error),
                                        getString(R.string.alert_generic_error_title),
                                        null);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the bearer token with a vendor-specific Accept header, reads "userID" from the JSON
     * reply and stores it in the settings screen when found.
     */
    private void authorizeUser(final String accessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet req = new HttpGet(Application.getResourceString(R.string.url_runkeeper_user));

                    req.addHeader("Accept", "application/vnd.com.runkeeper.user+json");
                    req.addHeader("Authorization", "Bearer " + accessToken);
                    HttpResponse response = httpClient.execute(req);
                    String entityBody = EntityUtils.toString(response.getEntity());

                    JSONObject json = JSON.parseObject(entityBody);

                    Integer rkId = json.getInteger("userID");
                    SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(getString(R.string.tag_settings));
                    if (settingsFragment != null) {
                        settingsFragment.setRKId(rkId);
                    }

                    // Set before the back press is posted so onBackPressed skips web history and
                    // the activity closes this screen.
                    gotRunkeeperAuthToken = true;

                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                getMainActivity().onBackPressed();
                            }
                        });
                    }

                } catch (Exception e) {
                    FZLog.e(TAG, e.getMessage());

                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                getMainActivity().getDialogModule().makeDialog(
                                        getString(R.string.alert_runkeeper_error),
                                        getString(R.string.alert_generic_error_title),
                                        null);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
