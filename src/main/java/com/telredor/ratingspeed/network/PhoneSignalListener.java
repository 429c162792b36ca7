package com.telredor.ratingspeed.network;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * The single listener for signal strength changes. Each reading is kept in dBm in
 * NetworkUtils.gsmSignalDbm, or -1 while the strength is unknown.
 */
public class PhoneSignalListener extends PhoneStateListener {

    private static PhoneSignalListener instance;

    public static synchronized PhoneSignalListener get() {
        if (instance == null) {
            instance = new PhoneSignalListener();
        }
        return instance;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // GSM reports the strength in ASU from 0 to 31, with 99 for unknown.
        int asu = signalStrength.getGsmSignalStrength();
        NetworkUtils.gsmSignalDbm = asu == 99 ? -1 : 2 * asu - 113;
    }
}
