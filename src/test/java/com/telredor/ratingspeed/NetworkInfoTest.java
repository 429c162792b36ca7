/*
 * Gives the shadowed system services a connected Wi-Fi network, an operator, a GSM cell and a
 * Wi-Fi connection, opens the network info screen and waits for its fields. Cell signal and
 * location start as the unknown text; the test then supplies a GSM signal strength and a GPS fix,
 * waits for the next refresh and checks both. Last, it runs the update task after the screen was
 * left to show it returns without throwing.
 */
package com.telredor.ratingspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.*;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.telredor.ratingspeed.network.NetworkUtils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time, because
     * the fields are filled by work that can finish off the main thread; the final assert shows
     * the last text on failure.
     */
    private static void await(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.contentEquals(view.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void showsDeviceDetailsSignalAndLocation() throws Exception {
        // gsmSignalDbm is static and can keep a reading from another test, so it is reset by
        // reflection to -1, the value for an unknown strength.
        Field cached = NetworkUtils.class.getDeclaredField("gsmSignalDbm");
        cached.setAccessible(true);
        cached.setInt(null, -1);
        SpeedTesterActivity activity = Robolectric.buildActivity(SpeedTesterActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("TelOp");
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 7, CID 4242; the cell ID field must show only the CID.
        cell.setLacAndCid(7, 4242);
        shadowOf(tm).setCellLocation(cell);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setRssi(-60);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        activity.onItemSelected(2);
        ShadowLooper.idleMainLooper();
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_3_network_info), activity.getActionBar().getTitle());
        NetworkInfoFragment fragment = (NetworkInfoFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        String unknown = activity.getString(R.string.net_info_unknown);

        await(fragment.networkTypeText, "WiFi");
        assertEquals("TelOp", fragment.operatorText.getText().toString());
        assertEquals("4242", fragment.cellIdText.getText().toString());
        assertEquals("\"HomeNet\"", fragment.wifiNameText.getText().toString());
        assertEquals("-60", fragment.wifiSignalText.getText().toString());
        // No signal reading or location fix has been given yet, so both show the unknown text.
        assertEquals(unknown, fragment.cellSignalText.getText().toString());
        assertEquals(unknown, fragment.locationText.getText().toString());

        // A GSM RSSI of -85 dBm reads back as ASU 14, and PhoneSignalListener turns that into 2 ×
        // 14 − 113 = −85, the text awaited below.
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-85, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.229676);
        fix.setLongitude(21.012229);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits up to 5 s for message 1 to be queued again, then advances the looper 5 s so the
        // queued refresh runs.
        for (int i = 0; i < 100 && !fragment.handler.hasMessages(1); i++) Thread.sleep(50);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(fragment.cellSignalText, "-85");
        // Formatted in the default locale, the same way the screen writes it, so the decimal
        // separator matches.
        assertEquals(String.format("%.6f; %.6f", 52.229676, 21.012229), fragment.locationText.getText().toString());

        // A refresh that runs after the screen was left ends quietly.
        activity.onItemSelected(0);
        ShadowLooper.idleMainLooper();
        // Runs the task on the test thread after the fragment has left the screen; the test passes
        // if it throws nothing.
        fragment.updateTask.run();
    }
}
