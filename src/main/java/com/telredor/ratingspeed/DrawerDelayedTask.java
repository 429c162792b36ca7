/*
 * Runnable that, when posted, brings the drawer toggle's indicator in line with the drawer's
 * current open or closed state.
 */
package com.telredor.ratingspeed;

class DrawerDelayedTask implements Runnable {

    final NavigationDrawerFragment fragment;

    DrawerDelayedTask(NavigationDrawerFragment navigationDrawerFragment) {
        this.fragment = navigationDrawerFragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
