/*
 * Hosts the app's four screens. A navigation drawer picks a position, and onItemSelected swaps
 * fragments in the container while keeping the test fragment as the lowest back stack entry.
 * onCreate starts location updates, the results upload and signal listening. The action bar title
 * is kept in currentTitle and applied by updateActionBarTitle. Back from another screen returns to
 * the test screen, while back on the test screen finishes the activity.
 */
package com.telredor.ratingspeed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.telredor.ratingspeed.location.LocationTracker;
import com.telredor.ratingspeed.network.NetworkUtils;
import com.telredor.ratingspeed.network.ResultsUploader;

public class SpeedTesterActivity extends Activity implements ItemSelectionListener {

    /**
     * Registered for both providers in startLocationUpdates and removed in onDestroy;
     * SpeedTestFragment gets it through getLocationListener.
     */
    private LocationTracker locationListener;

    /**
     * Set only on the first selection of position 0; later selections of that position pop back to
     * it instead.
     */
    private Fragment currentFragment;
    /**
     * Decides what onBackPressed does: finish the activity, or pop back to the test screen.
     */
    private boolean testScreenShown;
    /**
     * Set by the show*Title methods, which do not refresh the bar; updateActionBarTitle applies
     * it.
     */
    private CharSequence currentTitle;
    private NavigationDrawerFragment navigationDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_tester_activity);

        // The drawer fragment comes from the layout, so setContentView must run first.
        navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        currentTitle = getTitle();

        // Set up the drawer.
        navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));


        // The tracker has to exist before the test fragment's onActivityCreated reads it.
        startLocationUpdates();

        ResultsUploader.startUpload(this);

        NetworkUtils.startSignalListening(this);
    }

    @Override
    public void onItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction;
        switch (position) {
            case 0:
                // The first time, the test fragment is added under a back stack name equal to its
                // class name. Later pops can then return to that entry.
                if (currentFragment == null) {
                    // select correct fragment
                    currentFragment = SpeedTestFragment.newInstance();
                    // switch screens
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.add(R.id.container, currentFragment);
                    transaction.addToBackStack(SpeedTestFragment.class.getSimpleName());
                    transaction.commit();
                    testScreenShown = true;
                } else {
                    // Popping by name with flags 0 removes every entry above the test entry but
                    // keeps the entry itself. The title is set here because onAttach does not run
                    // again.
                    fragmentManager.popBackStack(SpeedTestFragment.class.getSimpleName(), 0);
                    currentTitle = getString(R.string.title_1_test_speed);
                    testScreenShown = true;
                }
                break;
            case 1:
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The pop and the new commit are both queued, the pop first. As a result the back
                // stack holds at most the test screen and one other screen; positions 2 and 3
                // follow the same pattern.
                fragmentManager.popBackStack(SpeedTestFragment.class.getSimpleName(), 0);
                transaction.add(R.id.container, ResultsFragment.newInstance());
                transaction.addToBackStack(ResultsFragment.class.getSimpleName());
                transaction.commit();
                testScreenShown = false;
                break;
            case 2:
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentManager.popBackStack(SpeedTestFragment.class.getSimpleName(), 0);
                transaction.add(R.id.container, NetworkInfoFragment.newInstance());
                transaction.addToBackStack(NetworkInfoFragment.class.getSimpleName());
                transaction.commit();
                testScreenShown = false;
                break;
            case 3:
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentManager.popBackStack(SpeedTestFragment.class.getSimpleName(), 0);
                transaction.add(R.id.container, AboutFragment.newInstance());
                transaction.addToBackStack(AboutFragment.class.getSimpleName());
                transaction.commit();
                testScreenShown = false;
                break;
        }
    }

    /**
     * These title setters only store text. The bar changes on the next updateActionBarTitle call.
     */
    public void showTestTitle() {
        currentTitle = getString(R.string.title_1_test_speed);
    }

    public void showResultsTitle() {
        currentTitle = getString(R.string.title_2_results);
    }

    public void showNetworkInfoTitle() {
        currentTitle = getString(R.string.title_3_network_info);
    }

    public void showAboutTitle() {
        currentTitle = getString(R.string.title_4_about);
    }

    public void updateActionBarTitle() {
        ActionBar actionBar = getActionBar();
        // Standard navigation mode and title display are set before the title, so the title is
        // visible.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(currentTitle);
    }

    @Override
    public void onBackPressed() {
        // On another screen, back pops it, so the test screen returns and the title and drawer
        // selection are reset. On the test screen, back finishes the activity instead of popping
        // its back stack entry.
        if (!testScreenShown) {
            super.onBackPressed();
            testScreenShown = true;
            currentTitle = getString(R.string.title_1_test_speed);
            updateActionBarTitle();
            navigationDrawer.resetSelection();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        updateActionBarTitle();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The location updates started in onCreate end with the activity.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    public LocationTracker getLocationListener() {
        return locationListener;
    }

    private void startLocationUpdates() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            locationListener = new LocationTracker();

            // Both providers report at most every 5000 ms or 5 m. A failure here is logged and the
            // activity continues without location updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, locationListener);
        } catch (Exception e) {
            Log.e("SpeedTesterActivity", "Error while setting up GPS listener", e);
        }
    }
}
