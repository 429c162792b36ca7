/*
 * Lists saved speed test results. newView inflates one row layout per item, and bindView turns the
 * cursor's current row into a ResultRecord and fills in the row's connection icon, date and time,
 * upload, download and ping. Each row keeps its record as its tag, so a click listener can read
 * the record back without touching the cursor.
 */
package com.telredor.ratingspeed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.ratingspeed.data.ResultRecord;

public class ResultsAdapter extends CursorAdapter {

    /**
     * Kept from construction and passed to ResultRecord.fromCursor; the row text uses the row's
     * own context instead.
     */
    private Context context;

    public ResultsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        populateRow(view, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // the attaching to the list.
        return inflater.inflate(R.layout.results_list_item_row, parent, false);
    }

    private void populateRow(View row, Cursor cursor) {
        ResultRecord rec = ResultRecord.fromCursor(cursor, this.context);
        ImageView wifiIcon = (ImageView) row.findViewById(R.id.ivConnType);
        // Any record that is not Wi-Fi gets the cell phone icon.
        if (rec.isWifi()) {
            wifiIcon.setImageResource(R.drawable.wifi);
        } else {
            wifiIcon.setImageResource(R.drawable.cell_phone);
        }
        TextView date = (TextView) row.findViewById(R.id.tvDate);
        // Date and time follow the device's locale and 12/24-hour setting and are joined with a
        // space.
        date.setText(DateFormat.getDateFormat(row.getContext()).format(rec.getDate()) + " " + DateFormat.getTimeFormat(row.getContext()).format(rec.getDate()));
        TextView upload = (TextView) row.findViewById(R.id.tvUpload);
        upload.setText(String.valueOf(rec.getUploadMbs()) + " " + row.getContext().getString(R.string.info_speed_unit));
        TextView download = (TextView) row.findViewById(R.id.tvDownload);
        download.setText(String.valueOf(rec.getDownloadMbs()) + " " + row.getContext().getString(R.string.info_speed_unit));
        TextView ping = (TextView) row.findViewById(R.id.tvPing);
        ping.setText(String.valueOf(rec.getPingMs()) + " " + row.getContext().getString(R.string.results_ping_unit));
        // ResultsItemClickListener reads this tag to show the record's details.
        row.setTag(rec);

    }
}
