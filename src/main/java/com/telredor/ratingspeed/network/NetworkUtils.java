/*
 * Collects network and device details for a speed test result as plain strings: connection type,
 * cell ID, operator, Wi-Fi name and signal, GSM signal, model, Android version, phone number and
 * SIM serial. Each Context-based getter asks the matching system service. Most catch their own
 * exceptions, log them and return null, or the localized unknown text for connection type, so one
 * missing value does not stop the others. startSignalListening is the exception: it has no catch,
 * and it registers the shared PhoneSignalListener for signal-strength updates. getGsmSignal only
 * reports the package-private gsmSignalDbm field.
 */
package com.telredor.ratingspeed.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.telredor.ratingspeed.R;

public class NetworkUtils {
    /**
     * Stays -1 until assigned; getGsmSignal returns it as text.
     */
    static int gsmSignalDbm = -1;
    private static String TAG = "NetworkUtils";

    /**
     * True only when there is an active network that is connected or connecting. No active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Mobile networks return the subtype name. For Wi-Fi, the method finds the saved configuration
     * whose SSID equals the current one and appends its security label, giving for example "WiFi
     * (WPA PSK)". Null network info, network types other than mobile and Wi-Fi, and any outer
     * exception all fall through to the unknown string.
     */
    public static String getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return activeNetwork.getSubtypeName();
                    case ConnectivityManager.TYPE_WIFI:
                        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo currentWifiNetwork = wm.getConnectionInfo();
                        WifiConfiguration wifiConfiguration = null;
                        try {
                            // The SSID match is an exact string comparison. A null list from
                            // getConfiguredNetworks throws inside this try and ends with plain
                            // "WiFi".
                            for (WifiConfiguration conf : wm.getConfiguredNetworks()) {
                                if (conf.SSID.equals(currentWifiNetwork.getSSID())) {
                                    wifiConfiguration = conf;
                                    break;
                                }
                            }
                            if (wifiConfiguration != null) {
                                // If getWifiSecurity finds none of its three flags, it returns "",
                                // so the result is "WiFi " with a trailing space.
                                return "WiFi" + " " + getWifiSecurity(wifiConfiguration);
                            } else {
                                return "WiFi";
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Could not get wifi security type", e);
                        }
                        // Reached only after the inner catch.
                        return "WiFi";
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get connection type ", e);
        }

        return context.getString(R.string.net_info_unknown);
    }

    /**
     * If the cell location is not a GsmCellLocation, the cast throws and is caught, and the method
     * returns null, as it also does when there is no location.
     */
    public static String getCellId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            if (location != null) {
                return String.valueOf(location.getCid());
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get CID", e);
        }
        return null;
    }

    /**
     * Returns null only if the service lookup or the call throws.
     */
    public static String getOperatorName(Context context) {
        String name = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            name = tm.getNetworkOperatorName();
        } catch (Exception e) {
            Log.e(TAG, "Could not get network operator", e);
        }
        return name;
    }

    public static String getWifiName(Context context) {
        String value = null;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connInfo = wm.getConnectionInfo();
            value = connInfo.getSSID();
        } catch (Exception e) {
            Log.e(TAG, "Could not get wifi name", e);
        }
        return value;
    }

    /**
     * The RSSI value is turned into its decimal text, and null is returned on any exception.
     */
    public static String getWifiSignal(Context context) {
        String value = null;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connInfo = wm.getConnectionInfo();
            value = String.valueOf(connInfo.getRssi());
        } catch (Exception e) {
            Log.e(TAG, "Could not get wifi signal", e);
        }
        return value;
    }

    public static String getGsmSignal() {
        return String.valueOf(gsmSignalDbm);
    }

    /**
     * There is no try here, so a failed service lookup or registration reaches the caller.
     */
    public static void startSignalListening(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneSignalListener phoneListener = PhoneSignalListener.get();
        tm.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * The result is the manufacturer followed by the model in parentheses.
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " (" + Build.MODEL + ")";
    }

    public static String getAndroidVersion() {
        // Joins the release string and the SDK level, with no space after "API".
        return "Android " + Build.VERSION.RELEASE + " (API" + Build.VERSION.SDK_INT + ")";
    }

    public static String getPhoneNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (Exception e) {
            Log.e(TAG, "Could not get phone number", e);
        }
        return number;
    }

    /**
     * The serial is read only when the SIM state is READY. Any other state gives null.
     */
    public static String getSimSerial(Context context) {
        String serial = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                serial = tm.getSimSerialNumber();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get SIM number", e);
        }
        return serial;
    }

    /**
     * The flags are tested in the order NONE, WPA_PSK, WPA_EAP, and the first one set wins. If
     * none is set, the method returns an empty string.
     */
    private static String getWifiSecurity(WifiConfiguration wifiConf) {
        String securityMode = "";
        if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            securityMode = "(open)";
        } else if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            securityMode = "(WPA PSK)";
        } else if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            securityMode = "(WPA EAP)";
        }
        return securityMode;
    }
}
