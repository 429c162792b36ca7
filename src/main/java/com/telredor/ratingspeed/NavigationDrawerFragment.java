/*
 * Builds the drawer as a single-choice ListView of four screen titles and keeps which row is
 * selected. selectItem records the position, checks the row when the list exists, closes the
 * drawer when setUp has run, and tells the activity, as ItemSelectionListener, which screen to
 * show. onCreate already selects row 0 before any view or drawer layout exists, which is why both
 * null checks are needed. The activity must call setUp after this view and the DrawerLayout exist:
 * it wires the action bar home button, the drawer toggle and a delayed task posted to the layout.
 */
package com.telredor.ratingspeed;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: a list of the four screens. Selecting one calls the activity as its
 * ItemSelectionListener.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Created in setUp and used by onOptionsItemSelected, so setUp must run before menu items
     * reach this fragment; package-visible so tests can call its close callback.
     */
    NavigationDrawerToggle drawerToggle;
    /**
     * False when the preference has never been written.
     */
    boolean userLearnedDrawer;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View fragmentContainerView;
    /**
     * Row index into the four titles: 0 speed test, 1 results, 2 network info, 3 about.
     */
    private int currentSelectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        setHasOptionsMenu(true);
        // The speed test screen shows first.
        selectItem(currentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerList = new ListView(getActivity());
        drawerList.setBackgroundColor(Color.WHITE);
        // The order of these titles fixes the positions passed to onItemSelected; the activated
        // row layout shows the single checked row.
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.title_1_test_speed), getString(R.string.title_2_results),
                        getString(R.string.title_3_network_info), getString(R.string.title_4_about)}));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Restores the check for the position selectItem stored in onCreate, before this list
        // existed.
        drawerList.setItemChecked(currentSelectedPosition, true);
        drawerList.setOnItemClickListener(new NavigationItemClickListener(this));
        return drawerList;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // DrawerDelayedTask runs from the layout's queue, after setUp has returned.
        drawerLayout.post(new DrawerDelayedTask(this));
        drawerLayout.setDrawerListener(drawerToggle);
    }

    void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            // fragmentContainerView is set in setUp, the same call that sets drawerLayout, so it
            // is never read here before it exists.
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        ((ItemSelectionListener) getActivity()).onItemSelected(position);
    }

    /**
     * Only moves the check mark back to row 0: it neither closes the drawer nor notifies the
     * activity, and it needs onCreateView to have run, as drawerList is used without a null check.
     */
    public void resetSelection() {
        currentSelectedPosition = 0;
        drawerList.setItemChecked(currentSelectedPosition, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first, so the home button opens or closes the drawer before
        // other handlers are asked.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
