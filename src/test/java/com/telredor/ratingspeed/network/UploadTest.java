/*
 * Checks that ResultsUploader posts each unsent stored result as JSON and marks it sent only when
 * the server accepts it. Before each test, two unsent rows are written through a new
 * DatabaseHelper placed in the uploader's static database field, and the uploader's static URL
 * field is then pointed at a local server. The first test runs a Python script server, reads each
 * output line as one posted JSON body, and then runs the upload again to show that sent rows are
 * not posted twice and that no cursor is left open. The second test answers every post with 500
 * and expects both rows to stay unsent.
 */
package com.telredor.ratingspeed.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.data.ResultRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Script server process, destroyed after each test.
     */
    private Process server;

    @Before
    public void insertTwoUnsentResults() {
        // The uploader reads this static field, so these rows are what it uploads.
        ResultsUploader.database = new DatabaseHelper(context);
        // Row i gets date 1000·i, download 10.5·i, upload 2.25·i, ping 20·i and IP 10.0.0.i; row 1
        // is WIFI and row 2 is LTE, so the ping alone identifies a row.
        for (int i = 1; i <= 2; i++) {
            ResultRecord r = new ResultRecord();
            r.setDate(1000L * i);
            r.setDownloadMbs(10.5 * i);
            r.setUploadMbs(2.25 * i);
            r.setPingMs(20 * i);
            r.setIp("10.0.0." + i);
            r.setConnType(i == 1 ? "WIFI" : "LTE");
            r.setIsp("isp");
            ResultsUploader.database.getWritableDatabase().insert("results", null, r.toContentValues());
        }
    }

    @After
    public void stopServer() {
        if (server != null) server.destroy();
    }

    @Test
    public void uploadsUnsentResultsOnceAndMarksThemSent() throws Exception {
        int port;
        // Binding port 0 yields a free loopback port; the socket closes at the end of the try
        // block so that the script can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/results_server.py", String.valueOf(port)).start();
        List<String> lines = new CopyOnWriteArrayList<>();
        // Drains the script's output on its own thread; the list is copy-on-write because the test
        // thread reads it at the same time.
        new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(lines::add)).start();
        // A successful connect means the script is listening.
        waitFor(() -> { try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (Exception e) { return false; } });
        ResultsUploader.uploadUrl = "http://127.0.0.1:" + port + "/mobile/json.php";

        ResultsUploader.startUpload(context);
        // Both conditions are needed: flags "1,1" and exactly two received lines.
        waitFor(() -> sentFlags().equals("1,1") && lines.size() == 2);
        for (String line : lines) {
            JSONObject json = new JSONObject(line);
            // Ping 20 gives i = 1 and ping 40 gives i = 2; every other field is then checked
            // against row i.
            int i = json.getInt("ping") / 20;
            assertEquals(10.5 * i, json.getDouble("download"), 1e-9);
            assertEquals(2.25 * i, json.getDouble("upload"), 1e-9);
            assertEquals("10.0.0." + i, json.getString("ip"));
            assertEquals(i == 1 ? "WIFI" : "LTE", json.getString("network_type"));
        }
        // The first line received must be row 2, the row inserted second with the later date 2000.
        assertEquals(40, new JSONObject(lines.get(0)).getInt("ping"));

        new UploadTask(context).run(); // the second run, on this thread so its end is known
        // The pause gives any extra post time to arrive, so a count still at 2 shows that sent
        // rows were not posted again.
        Thread.sleep(300);
        assertEquals(2, lines.size());
        // ShadowCloseGuard records objects that were never closed; any whose stack trace includes
        // UploadTask fails the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String site = Arrays.toString(open.getStackTrace());
            assertFalse("cursor left open: " + site, site.contains("UploadTask"));
        }
    }

    @Test
    public void rejectedResultsStayUnsent() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the body, counts the post, then answers 500 with no body (-1).
        rejecting.createContext("/", ex -> { ex.getRequestBody().readAllBytes(); posts.incrementAndGet(); ex.sendResponseHeaders(500, -1); ex.close(); });
        rejecting.start();
        try {
            ResultsUploader.uploadUrl = "http://127.0.0.1:" + rejecting.getAddress().getPort() + "/mobile/json.php";
            ResultsUploader.startUpload(context);
            // Two posts mean both rows were tried; the pause below gives the uploader time to
            // update flags before they are checked.
            waitFor(() -> posts.get() == 2);
            Thread.sleep(300);
            assertEquals("0,0", sentFlags());
        } finally {
            rejecting.stop(0);
        }
    }

    /**
     * Joins SENT_TO_SERVER for each row in _id order, for example "1,0".
     */
    private String sentFlags() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = ResultsUploader.database.getReadableDatabase().rawQuery("SELECT SENT_TO_SERVER FROM results ORDER BY _id", null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getInt(0));
        }
        return sb.toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms intervals, about five seconds; the check after the loop
        // fails with "timed out" if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
