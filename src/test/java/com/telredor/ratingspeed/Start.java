/*
 * Runs the app headlessly rather than checking it: builds the activity, lets startup tasks run for
 * one second, prints the action bar title and the text of every visible TextView, including those
 * of a showing dialog, and draws the window into target/screenshot.png. The ratingspeed.uploadUrl
 * system property, when set, replaces the upload address. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.telredor.ratingspeed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.ratingspeed.network.ResultsUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's start command: mvn -q test -Dtest=Start [-Dratingspeed.uploadUrl=http://127.0.0.1:PORT/mobile/json.php] */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("ratingspeed.uploadUrl");
        if (url != null) ResultsUploader.uploadUrl = url;
        SpeedTesterActivity activity = Robolectric.buildActivity(SpeedTesterActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Title: " + activity.getActionBar().getTitle());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView());
        // The bitmap takes the laid-out size of the window's decor view; createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first; a view that isn't shown is skipped along with its whole
     * subtree, and empty texts are not printed.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
