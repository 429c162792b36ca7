/*
 * Drawer toggle that rebuilds the options menu each time the drawer opens or closes. On the first
 * open it also records in default shared preferences that the user has learned the drawer, under
 * the key navigation_drawer_learned.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerToggleId, int openDrawerContentDescId, int closeDrawerContentDescId) {
        super(activity, drawerLayout, drawerToggleId, openDrawerContentDescId, closeDrawerContentDescId);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // isAdded guards getActivity, which can return null once the fragment is detached.
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        if (fragment.isAdded()) {
            // The in-memory flag keeps later opens from writing the preference again; apply saves
            // it asynchronously.
            if (!fragment.userLearnedDrawer) {
                fragment.userLearnedDrawer = true;
                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).
                        edit().putBoolean("navigation_drawer_learned", true).apply();
            }
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
