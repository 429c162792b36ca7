/*
 * Checks the Results screen against rows written straight into the results table: order newest
 * first, each row's icon, date, speeds and ping, the details dialog of a clicked row, and an empty
 * list for an empty table. Each test opens the screen through the drawer, as the user does, and
 * waits for ResultsLoader's adapter on the main looper.
 */
package com.telredor.ratingspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.data.ResultRecord;
import com.telredor.ratingspeed.network.ResultsUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Before
    public void noUpload() {
        // Points ResultsUploader at the loopback address before each test.
        ResultsUploader.uploadUrl = "http://127.0.0.1:9/";
    }

    /**
     * Each call opens and closes its own DatabaseHelper; the ISP is "ISP " plus the connection
     * type, so "WiFi" gives "ISP WiFi", and every row is marked as sent.
     */
    private static void store(long date, String conn, double up, double down, int ping, String ip) {
        ResultRecord r = new ResultRecord();
        r.setDate(date); r.setConnType(conn); r.setUploadMbs(up); r.setDownloadMbs(down);
        r.setPingMs(ping); r.setIp(ip); r.setIsp("ISP " + conn); r.setSentToServer(true);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().insert("results", null, r.toContentValues());
        db.close();
    }

    // Opens the Results screen from the drawer, as the user does, and waits for the list to be bound.
    private static ListView openResults(SpeedTesterActivity activity) throws Exception {
        // Finishes the startup work so the drawer fragment and its view exist.
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lvResults);
        // The loader runs on its own thread, so this polls up to 50 times, 100 ms apart (5 s), for
        // the adapter.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(list.getAdapter());
        // Measuring and laying out at 480 × 800 makes the ListView create its child rows; without
        // it getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void checkRow(View row, int icon, long date, String up, String down, String ping) {
        Context c = row.getContext();
        ImageView iv = (ImageView) row.findViewById(R.id.ivConnType);
        // Identifies the icon by the resource its drawable was created from.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        // The expected text is the context's date format, a space, then its time format, both
        // applied to the same timestamp.
        assertEquals(DateFormat.getDateFormat(c).format(date) + " " + DateFormat.getTimeFormat(c).format(date),
                ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(up, ((TextView) row.findViewById(R.id.tvUpload)).getText().toString());
        assertEquals(down, ((TextView) row.findViewById(R.id.tvDownload)).getText().toString());
        assertEquals(ping, ((TextView) row.findViewById(R.id.tvPing)).getText().toString());
    }

    @Test
    public void listsStoredResultsNewestFirstAndShowsDetails() throws Exception {
        // newer is three days after older: 3 × 86,400,000 ms = 259,200,000 ms later.
        long older = 1_600_000_000_000L, newer = older + 86_400_000L * 3;
        store(older, "WiFi", 8.5, 42.25, 17, "10.0.0.1");
        store(newer, "LTE", 3.75, 12.5, 45, "10.0.0.2");
        SpeedTesterActivity activity = Robolectric.buildActivity(SpeedTesterActivity.class).setup().get();
        ListView list = openResults(activity);
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_2_results), activity.getActionBar().getTitle().toString());

        // newer was stored second but must be listed first; LTE shows the cell phone icon and WiFi
        // the Wi-Fi one.
        assertEquals(2, list.getCount());
        // Row speeds keep the stored digits: 3.75 gives "3.75 Mbps" and 12.5 gives "12.5 Mbps".
        checkRow(list.getChildAt(0), R.drawable.cell_phone, newer, "3.75 Mbps", "12.5 Mbps", "45 ms");
        checkRow(list.getChildAt(1), R.drawable.wifi, older, "8.5 Mbps", "42.25 Mbps", "17 ms");

        // Row 1 is the older WiFi result; in the dialog its upload of 8.5 is expected as "8.50",
        // two decimals, unlike the list.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String msg = shadowOf(dialog).getMessage().toString();
        for (String part : new String[]{"Connection: WiFi", "Download: 42.25 Mbps", "Upload: 8.50 Mbps", "Ping: 17 ms", "IP: 10.0.0.1", "ISP: ISP WiFi"}) {
            assertTrue(msg, msg.contains(part));
        }
    }

    @Test
    public void emptyTableShowsEmptyList() throws Exception {
        SpeedTesterActivity activity = Robolectric.buildActivity(SpeedTesterActivity.class).setup().get();
        ListView list = openResults(activity);
        assertEquals(0, list.getCount());
        // An empty adapter leaves the laid-out list with no child views.
        assertEquals(0, list.getChildCount());

        // A load that runs after the screen was left ends quietly.
        ResultsFragment screen = (ResultsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        activity.onItemSelected(0);
        ShadowLooper.idleMainLooper();
        // Runs a loader on the test thread after the screen was left; the test passes if it throws
        // nothing.
        new ResultsLoader(screen).run();
    }
}
