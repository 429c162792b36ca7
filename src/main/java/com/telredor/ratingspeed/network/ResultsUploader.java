/*
 * Sends stored speed test results to the server. startUpload runs an UploadTask on a new thread.
 * That task reads unsent rows and calls uploadResult for each one, then calls markAsSent when the
 * upload succeeds. initDatabase creates the shared DatabaseHelper on first use, and this class and
 * UploadTask both use it afterwards.
 */
package com.telredor.ratingspeed.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.data.ResultRecord;

public class ResultsUploader {

    static String TAG = "ResultsUploader";
    /**
     * UploadTask selects rows whose SENT_TO_SERVER differs from this value.
     */
    static String sentValue = "1";
    static DatabaseHelper database;
    /** The results server's upload address; a run or a test may point it elsewhere. */
    public static String uploadUrl = "https://results.example/mobile/json.php";
    /**
     * The value written into each record's sent flag before its row is rewritten.
     */
    private static boolean sentFlag = true;

    public static void startUpload(Context context) {
        Thread thread = new Thread(new UploadTask(context));
        thread.start();
    }

    /**
     * Posts one record as a URL-encoded form field named "json". It returns true only for HTTP
     * 200. Other statuses return false, and network errors propagate to the caller.
     */
    protected static boolean uploadResult(ResultRecord result) throws Exception {
        Log.i(TAG, "Uploading result from date: " + result.getDate());
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(uploadUrl);
        String json = result.toJsonString();
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(1);
        nameValuePairList.add(new BasicNameValuePair("json", json));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

        try {
            HttpResponse response = httpClient.execute(httpPost);
            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
        } finally {
            // Each call has its own client: shutting it down releases its connection.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Rewrites every column in the record's ContentValues into the row with the given _id, so the
     * record must carry the row's full current data.
     */
    protected static void markAsSent(ResultRecord result, long id, Context context) {
        Log.i(TAG, "Marking result (_id=" + id + ") from date: " + result.getDate() + " as sent");
        result.setSentToServer(sentFlag);

        initDatabase(context);

        SQLiteDatabase db = database.getWritableDatabase();
        String whereClause = "_id=" + id;
        db.update("results", result.toContentValues(), whereClause, null);
    }

    /**
     * Builds the helper only the first time and reuses it afterwards.
     */
    static void initDatabase(Context context) {
        if(database == null) {
            database = new DatabaseHelper(context);
        }
    }
}
