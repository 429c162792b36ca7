/*
 * Opens an info dialog for a tapped result row. It reads the ResultRecord stored as the row's tag
 * and formats it with the results fragment's formatResultInfo.
 */
package com.telredor.ratingspeed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.telredor.ratingspeed.data.ResultRecord;

class ResultsItemClickListener implements AdapterView.OnItemClickListener {

    final ResultsListBinder binder;

    ResultsItemClickListener(ResultsListBinder resultsListBinder) {
        this.binder = resultsListBinder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultRecord rec = (ResultRecord) view.getTag();
        // Rows without a tag are ignored, and no dialog opens.
        if (rec != null) {
            String resultInfo = binder.loader.fragment.formatResultInfo(rec);
            // The only button is OK with no listener, so tapping it just closes the dialog.
            AlertDialog alert = new AlertDialog.Builder(binder.loader.fragment.getActivity())
                    .setTitle(R.string.dialog_info_title)
                    .setMessage(resultInfo)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            alert.show();
        }
    }
}
