package com.telredor.ratingspeed;

/**
 * Callback for navigation drawer item selection.
 */
public interface ItemSelectionListener {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onItemSelected(int position);
}
