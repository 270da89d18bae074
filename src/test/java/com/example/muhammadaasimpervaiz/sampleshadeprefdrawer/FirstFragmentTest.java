/*
 * Robolectric tests of FirstFragment's browser screen. The WebView is driven by calling its
 * WebViewClient's onPageFinished and its key listener directly, and the download button runs
 * against a local HTTPS server that serves a player page with a JSON config. Downloads are checked
 * in the DownloadManager shadow, and completion is tested by broadcasting the download-complete
 * intent by hand.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.rey.material.widget.ProgressView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirstFragmentTest {
    static final String VIDEO_PAGE = "https://vimeo.com/123456";
    /**
     * Player config with two progressive files, of which only the first one's url is expected to
     * be downloaded.
     */
    static final String CONFIG = "{\"request\":{\"files\":{\"progressive\":["
            + "{\"url\":\"https://cdn.test/first.mp4\"},{\"url\":\"https://cdn.test/second.mp4\"}]}}}";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    HttpsServer server;
    /**
     * The server's handler runs on its own thread, so these fields are volatile. A test can change
     * status and page between two taps on one running server, and requested carries the path back.
     */
    volatile int status;
    volatile String page;
    volatile String requested;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        // Only tests that call serve start a server, and stopping it frees port 443 for the next
        // test.
        if (server != null) {
            server.stop(0);
        }
    }

    WebView web() {
        return activity.findViewById(R.id.webView1);
    }

    View fab() {
        return activity.findViewById(R.id.fab);
    }

    void finish(String url) {
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
    }

    // a real WebView hands the keys that its page leaves to the view's OnKeyListener
    boolean key(int action) {
        // The listener is read through the view's private listener holder, since View offers no
        // getter for it.
        Object listeners = ReflectionHelpers.getField(web(), "mListenerInfo");
        View.OnKeyListener onKey = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        return onKey.onKey(web(), KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browseOpensSearchPageWithJavaScriptAndStopsProgress() {
        assertEquals(FirstFragment.url, shadowOf(web()).getLastLoadedUrl());
        assertTrue(web().getSettings().getJavaScriptEnabled());
        // The spinner's background animates while the first page loads and is expected to stop
        // once onPageFinished is reported and queued work has run.
        ProgressView progress = activity.findViewById(R.id.circular_progress);
        assertTrue(((Animatable) progress.getBackground()).isRunning());
        finish(FirstFragment.url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(((Animatable) progress.getBackground()).isRunning());
    }

    @Test
    public void webViewStateComesBackWhenRecreated() {
        shadowOf(web()).pushEntryToHistory(FirstFragment.url);
        shadowOf(web()).pushEntryToHistory(VIDEO_PAGE);
        // Two history entries pushed before recreation must both survive it, with the video page
        // still current.
        controller.recreate();
        activity = controller.get();
        assertEquals(2, web().copyBackForwardList().getSize());
        assertEquals(VIDEO_PAGE, web().copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void downloadButtonShowsOnlyOnVideoPages() {
        finish(FirstFragment.url);
        // Neither the search page, a vimeo address with a shorter number, nor about:blank counts
        // as a video page, and only VIDEO_PAGE brings the button back.
        finish("https://vimeo.com/12");
        finish("about:blank");
        assertEquals(View.GONE, fab().getVisibility());
        finish(VIDEO_PAGE);
        assertEquals(View.VISIBLE, fab().getVisibility());
    }

    @Test
    public void keyEventsHideButtonAndBackStepsThroughHistory() {
        shadowOf(web()).pushEntryToHistory(FirstFragment.url);
        shadowOf(web()).pushEntryToHistory(VIDEO_PAGE);
        finish(VIDEO_PAGE);
        assertFalse(key(KeyEvent.ACTION_DOWN));
        assertEquals(View.GONE, fab().getVisibility());
        // A back key-down hides the button but is not consumed. Key-up with history to go back to
        // is consumed and moves the WebView one entry back, and once only the first entry remains,
        // key-up is left unhandled.
        assertTrue(key(KeyEvent.ACTION_UP));
        assertEquals(FirstFragment.url, web().copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(key(KeyEvent.ACTION_UP));
    }

    static String playerPage(String config) {
        // The config object sits in the second script tag as the value assigned to a.
        return "<html><head><script>var t=1;</script><script>var a=" + config + "; if (a) {}</script></head></html>";
    }

    // serves the player page over HTTPS on this machine; the hosts file maps its host name here
    void serve(int code, String body) throws Exception {
        status = code;
        page = body;
        // The trust store named by the JVM's SSL properties doubles as the server's key store, so
        // the certificate the server presents is one the client side already trusts.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Binding the default HTTPS port on loopback means an https address without an explicit
        // port reaches this server.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().getPath();
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    // taps the button on a video page and waits for the worker thread that it starts
    void tapDownload() throws InterruptedException {
        requested = null;
        finish(VIDEO_PAGE);
        // Threads present after the click but not before are taken as the ones the click started,
        // and each gets up to 20 seconds to end.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        fab().performClick();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        for (Thread thread : started) {
            thread.join(20000);
        }
        assertEquals("/video/123456", requested);
    }

    FirstFragment fragment() {
        return (FirstFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadEnqueuesFirstProgressiveFile() throws Exception {
        serve(200, playerPage(CONFIG));
        tapDownload();
        assertEquals(View.GONE, fab().getVisibility());
        assertEquals(1, downloads().getRequestCount());
        // The fragment's list holds the id returned when the request was enqueued, and that id
        // finds the request in the shadow.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(fragment().list.get(0)));
        assertEquals("https://cdn.test/first.mp4", request.getUri().toString());
        assertEquals("Downloading", request.getTitle().toString());
        assertEquals("vimeo video is Downloading", request.getDescription().toString());
        // The dd-MM-yy stamp of the current day appears twice in the file name, after VDO and
        // after the colon. The folder on public external storage must exist.
        String date = new SimpleDateFormat("dd-MM-yy").format(new Date());
        File folder = Environment.getExternalStoragePublicDirectory("VideoDownloaderDir");
        assertTrue(folder.isDirectory());
        assertEquals(new File(folder, "VDO" + date + "..Current Time : " + date + ".mp4").getPath(),
                request.getDestination().getPath());
    }

    @Test
    public void playerPageErrorsEnqueueNothing() throws Exception {
        serve(404, playerPage(CONFIG));
        tapDownload();
        // The same server answers the second tap with status 200 but a config without files, and
        // neither answer enqueues a request.
        status = 200;
        page = playerPage("{\"request\":{}}");
        tapDownload();
        assertEquals(0, downloads().getRequestCount());
    }

    void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completionOfTrackedDownloadPostsNotification() throws Exception {
        serve(200, playerPage(CONFIG));
        tapDownload();
        long id = fragment().list.get(0);
        MainActivityTest.openDownloads(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // An id the fragment did not enqueue must post nothing, and both broadcasts arrive while
        // FirstFragment is on the back stack.
        complete(id + 1);
        assertEquals(0, shadowOf(notifications).size());
        complete(id);
        // The completion notification is posted under id 455 with the launcher icon.
        Notification notification = shadowOf(notifications).getNotification(455);
        assertEquals("All Download completed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    }

    int completionReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    @Test
    public void oneCompletionReceiverLivesAsLongAsTheFragment() {
        // Leaving for Downloads and coming back must not register a second receiver, and
        // destroying the activity must unregister the only one.
        MainActivityTest.openDownloads(activity);
        activity.onBackPressed();
        MainActivityTest.shown(activity);
        assertEquals(1, completionReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, completionReceivers());
    }
}
