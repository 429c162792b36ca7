/*
 * Exercises the speed test screen through its WebView callbacks instead of a real page. The setup
 * starts connected on Wi-Fi and checks that the page loads with a dialog showing and the start
 * disk disabled, then reports the page finished and checks that the dialog hides and the disk is
 * enabled. snapshot sends page HTML as a prefixed console message, which is how the screen reads
 * the page's state. The tests cover a full run to a stored row, a reset by a second touch, ends by
 * a page error and by losing the network, and the crash handler's filter on thread names.
 */
package com.telredor.ratingspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.network.ResultsUploader;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private static final String PAGE = "https://m.nettester.example/";
    private static final String FINAL = "<div class='modal-open'><p id='result-download'>Download 48.3 Mbps</p>"
            + "<p id='result-upload'>Upload 12.5 Mbps</p><p id='result-ping'>Ping 23 ms</p></div>";
    private SpeedTesterActivity activity;
    private SpeedTestFragment screen;
    private ShadowWebView page;
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void startConnected() {
        // Installed before the activity starts, so the handler found in place later can pass
        // crashes on to this list; the ad worker test counts what arrives here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Uploads go to the loopback address.
        ResultsUploader.uploadUrl = "http://127.0.0.1:9/mobile/json.php";
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity = Robolectric.buildActivity(SpeedTesterActivity.class).setup().get();
        // One second of looper time lets the startup load run before the first page assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen = (SpeedTestFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        page = shadowOf(screen.webView);
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.vBtStart).isEnabled());
        // Reporting the page as finished ends the loading state.
        page.getWebViewClient().onPageFinished(screen.webView, PAGE);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.vBtStart).isEnabled());
    }

    @Test
    public void aTestRunsFromTheDiskToAStoredResult() {
        touchDisk();
        // A touch on the disk starts the test by running this script in the page.
        assertEquals("automaticTest();", page.getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewContainer).getVisibility());

        // Worked values: "telnet" shows as "TELNET" but is stored lower case, ping 23 shows as "23
        // ms", and "45 %" gives the text "45" and progress 45.
        snapshot("<div id='info-ip'>IP 10.1.2.3</div><div id='info-provider'><span>telnet</span></div><div id='info-ping'><span>23</span></div>"
                + "<div id='download-value'>48.3</div><div id='download-percent'>45 %</div>");
        assertEquals("10.1.2.3", text(R.id.tvIp));
        assertEquals("TELNET", text(R.id.tvIsp));
        assertEquals("23 ms", text(R.id.tvPing));
        assertEquals("48.3", text(R.id.tvCurrentSpeed));
        assertEquals("45", text(R.id.tvDSpeed));
        assertEquals(45, ((ProgressBar) activity.findViewById(R.id.pbTestProgress)).getProgress());
        // An upload percent written without the percent sign gives "30" too.
        snapshot("<div id='upload-value'>12.5</div><div id='upload-percent'>30</div>");
        assertEquals("12.5", text(R.id.tvCurrentSpeed));
        assertEquals("30", text(R.id.tvUSpeed));

        // A locale that writes decimal commas doesn't change the stored coordinates.
        Locale.setDefault(Locale.GERMANY);
        // The fix is given before the final snapshot, so it is known when the result is stored.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.229676);
        fix.setLongitude(21.012229);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The open modal with the three result paragraphs ends the test: final values go to the
        // fields, the dialog shows speeds with two decimals, and one row is stored.
        snapshot(FINAL);
        assertEquals("48.3", text(R.id.tvDSpeed));
        assertEquals("12.5", text(R.id.tvUSpeed));
        assertEquals("23 ms", text(R.id.tvPing));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("48.30") && message.contains("12.50") && message.contains("23 ms"));
        try (Cursor row = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT DOWNLOAD_MBS, UPLOAD_MBS, PING_MS, IP, ISP, CONN_TYPE, GPS_LOCATION FROM results", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(48.3, row.getDouble(0), 0);
            assertEquals(12.5, row.getDouble(1), 0);
            assertEquals(23, row.getInt(2));
            assertEquals("10.1.2.3", row.getString(3));
            assertEquals("telnet", row.getString(4));
            assertEquals("WiFi", row.getString(5));
            // Stored with dots and a semicolon even though the default locale writes decimal
            // commas.
            assertEquals("52.229676;21.012229", row.getString(6));
        }
    }

    @Test
    public void aTouchDuringATestResetsItAndThePageErrorOrTheLossEndIt() {
        touchDisk();
        // A second touch while running resets the test: the page loads again and testRunning goes
        // false.
        touchDisk();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertFalse(screen.testRunning);
        // The reloaded page starting, under the address the WebView reports, disables the disk until it has finished.
        page.getWebViewClient().onPageStarted(screen.webView, PAGE, null);
        assertFalse(activity.findViewById(R.id.vBtStart).isEnabled());
        page.getWebViewClient().onPageFinished(screen.webView, PAGE);
        // With no new touch after the reload, even a finished result stores no row.
        snapshot(FINAL);
        assertEquals(0, rows());

        touchDisk();
        // A load error while a test runs stops it and enables the disk again.
        screen.webView.getWebViewClient().onReceivedError(screen.webView, -2, "lost", PAGE);
        assertFalse(screen.testRunning);
        assertTrue(activity.findViewById(R.id.vBtStart).isEnabled());

        touchDisk();
        setNetwork(null);
        // Five seconds of looper time let the screen notice the lost network, end the test and
        // show the no-internet text.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(screen.testRunning);
        assertEquals(activity.getString(R.string.info_test_no_internet), text(R.id.tvTestName));
        assertFalse(activity.findViewById(R.id.vBtStart).isEnabled());
        // Stopping the load finishes the page, which enables the disk: a touch then can't reach the test page.
        page.getWebViewClient().onPageFinished(screen.webView, PAGE);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Touching the disk with no network shows a new alert instead of starting a test.
        touchDisk();
        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(before, noNetwork);
        assertEquals(activity.getString(R.string.dialog_no_network_message), shadowOf(noNetwork).getMessage());
    }

    @Test
    public void adWorkerCrashesAreSwallowedAndOthersPassedOn() {
        // A crash on a thread named like an ad worker is dropped; one on any other name reaches
        // the handler installed in the setup.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("AdWorker-7"), new IllegalStateException());
        assertTrue(crashes.isEmpty());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("loader"), new IllegalStateException());
        assertEquals(1, crashes.size());
    }

    /**
     * Sends a down and an up event at (1, 1) with the same time, as a tap, then idles the looper
     * so the reaction is done before the caller asserts.
     */
    private void touchDisk() {
        View disk = activity.findViewById(R.id.vBtStart);
        long now = SystemClock.uptimeMillis();
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wraps the body in a minimal head and body and sends it as a LOG console message starting
     * with the prefix the screen's WebChromeClient looks for.
     */
    private void snapshot(String body) {
        String html = "<head></head><body>" + body + "</body>";
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW" + html, "", 0, ConsoleMessage.MessageLevel.LOG));
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int rows() {
        // Counts all stored results.
        try (Cursor c = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT _id FROM results", null)) {
            return c.getCount();
        }
    }

    /**
     * A null NetworkInfo means there is no active network.
     */
    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
