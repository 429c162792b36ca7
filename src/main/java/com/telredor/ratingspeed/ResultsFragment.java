/*
 * Shows stored results in a ListView. On attach it sets the Results title through
 * SpeedTesterActivity; onCreateView inflates the layout, binds resultsList and starts a
 * ResultsLoader on a new thread, so the database is read off the main thread.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.DateFormat;

import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.data.ResultRecord;

/**
 * Lists the stored results, newest first.
 */
public class ResultsFragment extends Fragment {

    DatabaseHelper dbHelper;
    ListView resultsList;

    public static ResultsFragment newInstance() {
        return new ResultsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((SpeedTesterActivity) activity).showResultsTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.results_fragment, container, false);
        resultsList = (ListView) view.findViewById(R.id.lvResults);
        new Thread(new ResultsLoader(this)).start();
        return view;
    }

    /**
     * Fills dialog_info_message in this order: date in the default locale's date-time format,
     * connection type, download, upload, ping, IP, ISP, Wi-Fi dBm, GSM dBm; the string's
     * placeholders must follow the same order.
     */
    String formatResultInfo(ResultRecord rec) {
        return getString(R.string.dialog_info_message, DateFormat.getDateTimeInstance().format(rec.getDate()),
                rec.getConnType(), rec.getDownloadMbs(), rec.getUploadMbs(), rec.getPingMs(), rec.getIp(),
                rec.getIsp(), rec.getWifiSignalDbm(), rec.getGsmSignalDbm());
    }
}
