/*
 * Forwards a tap on a drawer list row to the fragment's selectItem, passing the row's position;
 * the row id is ignored.
 */
package com.telredor.ratingspeed;

import android.view.View;
import android.widget.AdapterView;

class NavigationItemClickListener implements AdapterView.OnItemClickListener {

    final NavigationDrawerFragment fragment;

    NavigationItemClickListener(NavigationDrawerFragment navigationDrawerFragment) {
        this.fragment = navigationDrawerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectItem(position);
    }
}
