/*
 * Runs on the UI thread with the cursor that ResultsLoader queried. It wraps the cursor in a
 * ResultsAdapter with auto-requery off, sets the adapter on the results list and installs the row
 * click listener.
 */
package com.telredor.ratingspeed;

import android.database.Cursor;

class ResultsListBinder implements Runnable {

    final ResultsLoader loader;
    private final Cursor cursor;

    ResultsListBinder(ResultsLoader resultsLoader, Cursor cursor) {
        this.loader = resultsLoader;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        ResultsAdapter adapter = new ResultsAdapter(loader.fragment.getActivity(), cursor, false);
        loader.fragment.resultsList.setAdapter(adapter);
        loader.fragment.resultsList.setOnItemClickListener(new ResultsItemClickListener(this));
    }
}
