/*
 * Robolectric tests of the game activity from outside: the URL it loads, how its WebViewClient
 * handles links, bundled assets and load errors, cache clearing, the seconds timestamp and the
 * network type. Each test takes the GameWebView and client of a freshly set-up activity. Analytics
 * events are read back from the Analytics log tag.
 */
package com.sytavel.zhanji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sytavel.zhanji.gameweb.GameWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private GameWebView view;
    private WebViewClient client;
    private String gameUrl;

    @Before
    public void launch() {
        // setup runs onCreate, so the game has already been loaded when each test starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = (GameWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(view).getWebViewClient();
        gameUrl = activity.getString(R.string.game_url);
    }

    /**
     * Collects the messages logged under the Analytics tag, where AnalyticsController writes each
     * event.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsController.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * A main-frame GET for url with no headers, enough for the client callbacks driven here.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void launchLoadsGameWithVersionChannelAndLanguage() {
        String url = shadowOf(view).getLastLoadedUrl();
        // Expected shape: game_url, then &v= with a seconds timestamp, then channel official and
        // the default language, e.g. ...&v=1700000000&channel=official&lang=en.
        Matcher m = Pattern.compile(Pattern.quote(gameUrl + "&v=") + "(\\d+)"
                + Pattern.quote("&channel=official&lang=" + Locale.getDefault().getLanguage())).matcher(url);
        assertTrue(url, m.matches());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(m.group(1))) < 60);
        assertTrue(events().contains("load_index_html"));
    }

    @Test
    public void navigationStaysInGameView() {
        // true means the client handled the link by loading it in this same view, as the next
        // check shows.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/next.html"));
        assertEquals("http://127.0.0.1:8080/next.html", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "http://127.0.0.1:8080/next.html");
        assertTrue(events().contains("load_done_index_html"));
    }

    @Test
    public void bundledAssetReplacesNetworkResource() throws Exception {
        // The ?v=3 query is ignored, so this maps to js/main.min.js, which must equal the file
        // under src/test/assets byte for byte.
        WebResourceResponse res = client.shouldInterceptRequest(view, request("http://127.0.0.1:8080/js/main.min.js?v=3"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/js/main.min.js")), res.getData().readAllBytes());
        assertEquals("text/javascript", res.getMimeType());
        assertTrue(events().contains("load_main_code"));

        // A path with no bundled asset gives null, leaving the fetch to the WebView.
        assertNull(client.shouldInterceptRequest(view, request("http://127.0.0.1:8080/js/other.js")));
    }

    @Test
    public void failedLoadOfGameOrMainCodeAsksToRetry() {
        // An error on an image raises no dialog.
        client.onReceivedError(view, request("http://127.0.0.1:8080/img/a.png"), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A main.min.js failure logs an event and shows the retry dialog, but no toast while a
        // network is present.
        client.onReceivedError(view, request("http://127.0.0.1:8080/js/main.min.js"), null);
        assertTrue(events().contains("load_fail_main_code"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // With no active network, an error on the game URL also shows the app_net_fail_text toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(view, request(shadowOf(view).getLastLoadedUrl()), null);
        assertTrue(events().contains("load_fail_index_html"));
        assertEquals(activity.getString(R.string.app_net_fail_text), ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_net_fail_text2), shadowOf(dialog).getMessage());
        // Loading about:blank first proves that OK reloads the game URL instead of leaving the
        // last one in place.
        view.loadUrl("about:blank");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(gameUrl + "&v="));
    }

    @Test
    public void clearWebViewCacheRemovesCacheFolders() throws Exception {
        // Creates webcache under files and webviewCache under cache, each holding a file so
        // non-empty folders must be removed too.
        File webcache = new File(activity.getFilesDir(), "webcache");
        File cacheDir = activity.getCacheDir();
        File webviewCache = new File(cacheDir, "webviewCache");
        assertTrue(webcache.mkdirs() && webviewCache.mkdirs());
        assertTrue(new File(webcache, "a").createNewFile() && new File(webviewCache, "b").createNewFile());
        // A stray file in the cache dir shows the whole cache dir is deleted, not only
        // webviewCache.
        assertTrue(new File(cacheDir, "other").createNewFile());

        view.clearWebViewCache();
        assertFalse(webcache.exists());
        assertFalse(webviewCache.exists());
        assertFalse(cacheDir.exists());
    }

    @Test
    public void secondTimestampDropsMilliseconds() {
        // Null gives 0, 999 ms gives 0 and 1700000000123 ms gives 1700000000, so milliseconds are
        // dropped, not rounded.
        assertEquals(0, GameWebView.getSecondTimestamp(null));
        assertEquals(0, GameWebView.getSecondTimestamp(new Date(999)));
        assertEquals(1700000000, GameWebView.getSecondTimestamp(new Date(1700000000123L)));
    }

    @Test
    public void netWorkTypeIsZeroOnlyWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // A connected entry of type TYPE_WIFI, subtype 0, marked available, drives the Wi-Fi
        // branch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkUtils.getNetWorkType(activity));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetWorkType(activity));
    }
}
