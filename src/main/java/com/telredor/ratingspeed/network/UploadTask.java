/*
 * Runs on the thread started by ResultsUploader.startUpload. It reads every unsent result row,
 * newest first, turns each into a ResultRecord, uploads it and marks it sent when the server
 * answers 200. Any exception ends the whole pass. Rows already marked stay sent, and the rest wait
 * for the next run. The cursor is closed in every case.
 */
package com.telredor.ratingspeed.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telredor.ratingspeed.data.ResultRecord;

class UploadTask implements Runnable {
    private final Context context;

    UploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            Log.i(ResultsUploader.TAG, "Trying to upload all results to the server");

            ResultsUploader.initDatabase(context);
            SQLiteDatabase db = ResultsUploader.database.getReadableDatabase();
            // In SQLite, a NULL SENT_TO_SERVER does not satisfy "!=", so such rows are not
            // selected.
            cursor = db.query("results",
                    new String[]{"_id", "CID", "CONN_TYPE", "DATE", "DOWNLOAD_MBS", "GPS_LOCATION", "IP", "ISP",
                            "PING_MS", "SENT_TO_SERVER", "UPLOAD_MBS", "WIFI_NAME", "WIFI_SIGNAL_DBM", "GSM_SIGNAL_DBM",
                            "NETWORK_OPERATOR"},
                    "SENT_TO_SERVER != " + ResultsUploader.sentValue,
                    null,
                    null,
                    null,
                    "DATE DESC");
            if (cursor.moveToFirst()) {
                do {
                    ResultRecord result = ResultRecord.fromCursor(cursor, context);
                    // A non-200 answer leaves the row unsent and the loop moves on to the next
                    // row.
                    if (ResultsUploader.uploadResult(result)) {
                        ResultsUploader.markAsSent(result, cursor.getLong(cursor.getColumnIndex("_id")), context);
                    }
                } while (cursor.moveToNext());
            }

            Log.i(ResultsUploader.TAG, "Uploading all results to the server finished successfully");
        } catch (Exception e) {
            Log.e(ResultsUploader.TAG, "Error while uploading all results to the server", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
