/*
 * Drives the drawer the way a user does: opens About and returns to the speed test, then checks
 * that Back from About restores the test screen, its title and drawer row 0, that a second Back
 * finishes the activity, and that destroying it leaves no location listener registered. select
 * clicks a row and reports the drawer's close by hand. PlatformBack makes Back pop the fragment
 * back stack as the platform does.
 */
package com.telredor.ratingspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationTest.PlatformBack.class)
public class NavigationTest {

    @Test
    public void drawerItemsShowTheirScreensAndBackReturnsToTheTest() {
        ActivityController<SpeedTesterActivity> controller = Robolectric.buildActivity(SpeedTesterActivity.class).setup();
        SpeedTesterActivity activity = controller.get();
        // Advances the main looper by one second so tasks posted with a short delay at startup run
        // before the title is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Speed test", activity.getActionBar().getTitle());
        assertTrue(screen(activity) instanceof SpeedTestFragment);

        select(activity, 3);
        assertEquals("About", activity.getActionBar().getTitle());
        // The About screen's root view is its WebView; a last loaded address shows
        // PrivacyPolicyLoader has run.
        assertEquals("http://nettester.example/privacy-policy-android", shadowOf((WebView) screen(activity).getView()).getLastLoadedUrl());
        select(activity, 0);
        assertEquals("Speed test", activity.getActionBar().getTitle());
        assertTrue(screen(activity) instanceof SpeedTestFragment);

        select(activity, 3);
        // With About on top, Back pops it; the assertions that follow expect title, screen and the
        // drawer's checked row all back at the test.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("Speed test", activity.getActionBar().getTitle());
        assertTrue(screen(activity) instanceof SpeedTestFragment);
        assertEquals(0, ((ListView) activity.findViewById(R.id.navigation_drawer)).getCheckedItemPosition());
        // With nothing left to pop, the platform's Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the activity must unregister every LocationListener it gave the
        // LocationManager.
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    private static void select(SpeedTesterActivity activity, int item) {
        ListView items = (ListView) activity.findViewById(R.id.navigation_drawer);
        // A null view and an id equal to the position are enough to reach the list's item click
        // listener.
        items.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(item, items.getCheckedItemPosition());
        // Robolectric doesn't draw the drawer's closing slide: its listener is told as the drawer would.
        ((NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer)).drawerToggle.onDrawerClosed(items);
        // Runs whatever the close callback posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment screen(SpeedTesterActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Robolectric's Activity.onBackPressed only finishes; this one runs the platform's, which pops the fragments first. */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @RealObject private Activity activity;

        @Implementation
        protected void onBackPressed() {
            // @Direct calls Activity's own onBackPressed instead of this shadow method, so it
            // doesn't recurse.
            reflector(Back.class, activity).onBackPressed();
        }

        @ForType(Activity.class)
        interface Back {
            @Direct
            void onBackPressed();
        }
    }
}
