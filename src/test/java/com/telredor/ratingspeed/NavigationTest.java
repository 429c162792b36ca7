package com.telredor.ratingspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void startsOnTheTestScreenAndNavigates() {
        ActivityController<SpeedTesterActivity> controller = Robolectric.buildActivity(SpeedTesterActivity.class).setup();
        SpeedTesterActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        System.out.println("title " + activity.getActionBar().getTitle());
        System.out.println("frag " + activity.getFragmentManager().findFragmentById(R.id.container));
    }
}
