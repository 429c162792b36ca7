/*
 * Runs off the UI thread to open the results database and query every saved result, newest first.
 * It then hands the cursor to ResultsListBinder on the UI thread for display.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telredor.ratingspeed.data.DatabaseHelper;

class ResultsLoader implements Runnable {

    final ResultsFragment fragment;

    ResultsLoader(ResultsFragment resultsFragment) {
        this.fragment = resultsFragment;
    }

    @Override
    public void run() {
        // The screen may be left while this runs: the activity is read once, and a run that
        // starts after the fragment is detached does nothing.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The helper is stored on the fragment, so it stays reachable after this task ends.
        fragment.dbHelper = new DatabaseHelper(activity);
        SQLiteDatabase db = fragment.dbHelper.getReadableDatabase();
        // The columns include _id, which CursorAdapter requires; sorting by DATE descending puts
        // the latest test first.
        Cursor c = db.query("results",
                new String[]{"_id", "CID", "CONN_TYPE", "DATE", "DOWNLOAD_MBS", "GPS_LOCATION", "IP", "ISP", "PING_MS", "SENT_TO_SERVER", "UPLOAD_MBS", "WIFI_NAME", "WIFI_SIGNAL_DBM", "GSM_SIGNAL_DBM", "NETWORK_OPERATOR"},
                null, null,
                null, null, "DATE DESC");
        try {
            // The 300 ms pause delays binding; an interrupt is only logged, and the list is bound
            // anyway.
            Thread.sleep(300L);
        } catch (InterruptedException ie) {
            Log.e("ResultsFragment", "InterruptedException in onCreateView of results view", ie);
        }
        activity.runOnUiThread(new ResultsListBinder(this, c));
    }
}
