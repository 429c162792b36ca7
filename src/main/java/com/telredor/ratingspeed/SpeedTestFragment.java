/*
 * Runs the speed test screen around a WebView that loads the test page. The web interface and the
 * chrome client report values through the SpeedTestCallback methods. These store the values in the
 * current ResultRecord and post small Runnables that update text, progress and the gauge needle on
 * the UI thread. startTest, called from the start disk or the location trigger, creates a fresh
 * record and sets testRunning. onFinalResult clears the flags and asks the trigger to schedule the
 * next run. Helper classes read and write the package-private fields directly, so those fields are
 * the state shared across the screen.
 */
package com.telredor.ratingspeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telredor.ratingspeed.data.DatabaseHelper;
import com.telredor.ratingspeed.data.ResultRecord;
import com.telredor.ratingspeed.location.SpeedTestTrigger;
import com.telredor.ratingspeed.location.TriggerListener;
import com.telredor.ratingspeed.network.NetworkUtils;
import com.telredor.ratingspeed.network.SpeedTestCallback;
import com.telredor.ratingspeed.network.SpeedTestParser;

public class SpeedTestFragment extends Fragment implements TriggerListener, SpeedTestCallback {

    private Handler handler = new ConnectivityCheckHandler(this);

    /** Object that provides callbacks to WebView */
    SpeedTestParser webInterface = new SpeedTestParser(this);

    /**
     * True between onResume and onPause.
     */
    boolean resumed;
    TextView statusView, ispView, ipView, pingView, downloadView, downloadUnitView, uploadView, uploadUnitView, currentSpeedView;
    private TextView ispLabelView, ipLabelView, pingLabelView, currentSpeedUnitView;
    WebView webView;
    ProgressBar progressBar;
    private ImageView needleView;
    ImageView diskView;
    /**
     * Shown by onConnected while the test page loads; SpeedTestWebViewClient dismisses it in
     * onPageFinished.
     */
    ProgressDialog connectDialog;
    /**
     * When true, showResultDialog still builds the dialog but does not show it.
     */
    boolean dialogsSuppressed;
    /**
     * Angle in degrees the needle was last sent to. Each animation starts here, so the needle
     * moves on from where it stopped. onUploadSpeed resets it to 0 on the first upload sample.
     */
    private float needleAngle;
    private View startButton;
    private ToggleButton autoTestToggle;
    private FrameLayout adContainer;

    private AdView adView;
    /**
     * startTest loads an ad only while this is false; this class only reads it.
     */
    boolean adRequested;

    private DatabaseHelper dbHelper;

    /** Flag indicating whether test is currently running */
    boolean testRunning;
    /**
     * startTest, onFinalResult and onTestFinished check this flag, and SpeedTestWebViewClient
     * stops page loads while it is false. This class never assigns it.
     */
    boolean connected;
    /**
     * Record of the running test. startTest creates it and onPageFinished sets it to null, so
     * every callback checks it for null before storing a value.
     */
    ResultRecord testResult;

    /** Flag indicating whether upload test have started */
    boolean uploadStarted;

    /**
     * Created in onActivityCreated, so onFinalResult and onTestReset rely on that having run
     * first.
     */
    private SpeedTestTrigger testController;

    public static SpeedTestFragment newInstance() {
        return new SpeedTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed into the new one. A new handler is installed each
        // time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new AdWorkerExceptionHandler(this, defaultHandler));
        View view = inflater.inflate(R.layout.speed_test_fragment, container, false);

        adContainer = (FrameLayout)view.findViewById(R.id.adViewContainer);
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);
        // The ad container and the ad view both start invisible; showAds makes both visible again.
        adContainer.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.INVISIBLE);

        adView.setAdListener(new AdLoadedListener(this));

        autoTestToggle = (ToggleButton)view.findViewById(R.id.btStartAutoTesting);
        // The auto-test toggle is hidden, and this class never shows it again.
        autoTestToggle.setVisibility(View.INVISIBLE);

        webView = (WebView) view.findViewById(R.id.webView);
        // The WebView is set up before any page is loaded; onConnected loads the test page later.
        configureWebView(webView);
        statusView = (TextView) view.findViewById(R.id.tvTestName);
        ispView = (TextView) view.findViewById(R.id.tvIsp);
        ispLabelView = (TextView) view.findViewById(R.id.tvIspLabel);
        ipView = (TextView) view.findViewById(R.id.tvIp);
        ipLabelView = (TextView) view.findViewById(R.id.tvIpLabel);
        pingView = (TextView) view.findViewById(R.id.tvPing);
        pingLabelView = (TextView) view.findViewById(R.id.tvPingLabel);
        downloadView = (TextView) view.findViewById(R.id.tvDSpeed);
        downloadUnitView = (TextView) view.findViewById(R.id.tvDSpeedUnit);
        uploadView = (TextView) view.findViewById(R.id.tvUSpeed);
        uploadUnitView = (TextView) view.findViewById(R.id.tvUSpeedUnit);
        progressBar = (ProgressBar) view.findViewById(R.id.pbTestProgress);
        needleView = (ImageView)view.findViewById(R.id.ivIndicator);
        diskView = (ImageView)view.findViewById(R.id.ivDisk);
        currentSpeedView = (TextView) view.findViewById(R.id.tvCurrentSpeed);
        currentSpeedUnitView = (TextView) view.findViewById(R.id.tvCurrentSpeedUnit);

        // This call must follow the findViewById calls, because applyTypefaces reads the view
        // fields they fill.
        applyTypefaces();

        startButton = view.findViewById(R.id.vBtStart);
        startButton.setOnTouchListener(new DiskTouchListener(this));
        // The disk starts disabled with the pressed image. SpeedTestWebViewClient enables it when
        // a page finishes loading.
        setTestButtonState(false);
        // Message 1 is sent here and again from onActivityCreated.
        handler.sendEmptyMessage(1);

        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            statusView.setText(R.string.info_test_no_internet);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // enable callbacks for html loading events
        webView.setWebViewClient(new SpeedTestWebViewClient(this));
        webView.setWebChromeClient(new SpeedTestChromeClient(this));

        WebSettings settings = webView.getSettings();
        // we need javascript for the test and for the javascript interface to work
        settings.setJavaScriptEnabled(true);

        // enable callbacks from javascript for live updates of test values
        webView.addJavascriptInterface(webInterface, "HTMLOUT");

        // enable database and DOM storage
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Web database files go under the app's private "database" directory.
        String databasePath = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((SpeedTesterActivity) activity).showTestTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The trigger needs the activity's location tracker, which the activity creates in its own
        // onCreate.
        testController = new SpeedTestTrigger(this, getActivity(), ((SpeedTesterActivity)getActivity()).getLocationListener());
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The WebView's history and page state are saved with the fragment's state.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onIp(String newValue) {
        // Between tests the record may be null; the value is then only shown.
        if (testResult != null) {
            testResult.setIp(newValue);
        }
        getActivity().runOnUiThread(new IpTextUpdater(this, newValue));
    }

    @Override
    public void onIsp(String newValue) {
        if (testResult != null) {
            testResult.setIsp(newValue);
        }
        getActivity().runOnUiThread(new IspTextUpdater(this, newValue));
    }

    @Override
    public void onPing(String newValue) {
        if (testResult != null) {
            try {
                // Stores the number before the first space, so "23 ms" becomes 23. Text that does
                // not start with an integer is logged and not stored, but it is still displayed.
                testResult.setPingMs(Integer.parseInt(newValue.split(" ")[0]));
            } catch (Exception e) {
                Log.e("SpeedTestFragment", "onPingChanged could not store newValue = " + newValue, e);
            }
        }
        getActivity().runOnUiThread(new PingTextUpdater(this, newValue));
    }

    @Override
    public void onDownloadSpeed(double newValue) {
        // Speed samples that arrive after the test has ended are dropped, both from the record and
        // from the display.
        if (testRunning) {
            if (testResult != null) {
                testResult.setDownloadMbs(newValue);
            }
            getActivity().runOnUiThread(new DownloadSpeedUpdater(this, newValue));
        }
    }

    @Override
    public void onUploadSpeed(double newValue) {
        if (testRunning) {
            if (testResult != null) {
                testResult.setUploadMbs(newValue);
            }

            // On the first upload sample the needle's start angle is reset to 0. This makes the
            // upload animation rise from zero instead of from the last download angle.
            if (!uploadStarted) {
                needleAngle = 0;
                uploadStarted = true;
            }

            getActivity().runOnUiThread(new UploadSpeedUpdater(this, newValue));
        }
    }

    @Override
    public void onDownloadProgress(int newValue) {
        if (testRunning) {
            getActivity().runOnUiThread(new PrimaryProgressUpdate(this, newValue));
        }
    }

    @Override
    public void onUploadProgress(int newValue) {
        if (testRunning) {
            getActivity().runOnUiThread(new SecondaryProgressUpdate(this, newValue));
        }
    }

    /**
     * @param success whether the test finished successfully. If false, the following parameters have no meaning.
     * @param download download speed
     * @param upload upload speed
     * @param ping ping text
     */
    @Override
    public void onFinalResult(boolean success, double download, double upload, String ping) {
        // The flags are cleared before the outcome is reported, so any late speed or progress
        // callbacks are ignored from here on.
        webInterface.reset();
        testRunning = false;
        uploadStarted = false;
        // Success with a connection posts the completion task to the UI thread. A lost connection
        // shows the no-network dialog and keeps the disk disabled. Any other failure is logged and
        // the disk is re-enabled. In every case the trigger then schedules its next run.
        if (success && connected) {
            getActivity().runOnUiThread(new TestCompletedTask(this, download, upload, ping));
        } else {
            if (!connected) {
                showNoNetworkDialog();
                setTestButtonState(false);
            } else {
                Log.w("SpeedTestFragment", "Test finished with errors!");
                setTestButtonState(true);
            }
        }
        testController.scheduleNextTrigger();
    }

    /**
     * Called by startTest while a test runs. It clears the displays and posts a reset task to the
     * web view; testRunning is left as it is.
     */
    private void restartTest() {
        resetDisplays();
        webView.post(new TestResetTask(this));
    }

    @Override
    public void onTestFinished() {
        if (testRunning && connected) {
            // Only a running, connected test gets this task, which is posted to run 250 ms later.
            webView.postDelayed(new ConditionalHtmlDumpTask(this), 250);
        }
    }

    /**
     * Function that converts test speed to angle on the half-donut gauge with labels on it.
     * @param value speed
     * @return angle in degrees
     */
    private static float speedToAngle(double value) {
        // Examples: -1 gives 0°, and 200 gives 180°. 1 Mbps gives 22.5° and 2 gives 45°. 8 gives
        // 22.5*3+22.5 = 90°, and 128 gives 22.5*7+22.5 = 180°. The two pieces therefore meet at
        // 45° for 2 Mbps.
        if (value < 0) return 0;
        if (value > 128) return 180;
        if (value <= 2) return (float) (22.5 * value); // speed less than 2 mbps modeled as linear function
        /* speed above 2 mbps is modeled as log2(value) where 1*22.5 is log2(2), 2*22.5 is log2(4), 3*22.5 is log2(8), 4*22.5 is log2(16) and so on */
        return (float) (22.5 * log2(value)) + 22.5f;
    }

    private static double log2(double value) {
        // Change of base: ln(value)/ln(2), so 8 gives 3.
        return Math.log(value) / Math.log(2);
    }

    final void rotateNeedle(double speed) {
        float angle = speedToAngle(speed);
        // pivot axis at the center of the image
        RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, angle, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
        needleView.startAnimation(rotateAnimation);
        needleAngle = angle;
    }

    private void applyTypefaces() {
        // All four fonts are loaded from assets each time the view is created.
        Typeface roboto_blackitalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-BlackItalic.ttf");
        Typeface roboto_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface roboto_italic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Italic.ttf");
        Typeface roboto_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        pingLabelView.setTypeface(roboto_light);
        ispLabelView.setTypeface(roboto_light);
        ipLabelView.setTypeface(roboto_light);

        pingView.setTypeface(roboto_bold);
        ispView.setTypeface(roboto_bold);
        ipView.setTypeface(roboto_bold);

        downloadView.setTypeface(roboto_blackitalic);
        downloadUnitView.setTypeface(roboto_blackitalic);
        uploadView.setTypeface(roboto_blackitalic);
        uploadUnitView.setTypeface(roboto_blackitalic);
        statusView.setTypeface(roboto_italic);
        currentSpeedView.setTypeface(roboto_blackitalic);
        currentSpeedUnitView.setTypeface(roboto_blackitalic);
    }

    /**
     * Stops any page load. A running test is ended as a failure through onFinalResult, which picks
     * its branch from connected at that moment. The no-internet status is then shown and the disk
     * disabled.
     */
    final void onDisconnected() {
        Log.w("SpeedTestFragment", "onConnectionDisconnected");
        webView.stopLoading();
        if (testRunning){
            onFinalResult(false, 0d, 0d, "");
        }
        statusView.setText(R.string.info_test_no_internet);
        setTestButtonState(false);
    }

    /**
     * Disables the disk and loads the test page. The progress dialog is indeterminate and cannot
     * be cancelled; it stays until onPageFinished dismisses it.
     */
    final void onConnected() {
        Log.w("SpeedTestFragment", "onConnectionConnected");
        setTestButtonState(false);
        webView.loadUrl("https://m.nettester.example/");
        resetDisplays();
        connectDialog = ProgressDialog.show(getActivity(), null, getString(R.string.dialog_establishing_connection), true, false);
        connectDialog.setOnDismissListener(new DialogDismissListener(this));
    }

    /**
     * Clears the result texts and progress and animates the needle back to 0°. The IP and provider
     * fields are left unchanged.
     */
    final void resetDisplays() {
        statusView.setText("");
        progressBar.setProgress(0);
        downloadView.setText("");
        downloadUnitView.setText("");
        uploadView.setText("");
        uploadUnitView.setText("");
        pingView.setText("");
        currentSpeedView.setText("");
        rotateNeedle(0);
    }

    /**
     * Enabled shows the stop image while a test runs and the plain image otherwise. Disabled
     * always shows the pressed image.
     */
    void setTestButtonState(boolean enabled) {
        if (enabled) {
            startButton.setEnabled(true);
            if (testRunning){
                diskView.setImageResource(R.drawable.main_disk_stop);
            } else {
                diskView.setImageResource(R.drawable.main_disk);
            }
        } else {
            startButton.setEnabled(false);
            diskView.setImageResource(R.drawable.main_disk_pressed);
        }
    }

    /**
     * A stopped fragment keeps the start disk disabled, as while disconnected.
     */
    void setStopped(boolean stopped) {
        setTestButtonState(!stopped);
    }

    /**
     * Ends a reset test as onFinalResult ends one without a result: the trigger resumes.
     */
    void onTestReset() {
        testController.scheduleNextTrigger();
    }

    final void showResultDialog(double download, double upload, String ping) {
        // Message arguments are download, upload and ping, in that order, as the string resource
        // expects them.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_finished_title)
                .setMessage(getActivity().getString(R.string.dialog_finished_message, download, upload, ping))
                .setPositiveButton(android.R.string.ok, new DialogCancelListener(this))
                .create();

        alertDialog.setOnShowListener(new DialogShowListener(this));
        if (!dialogsSuppressed) {
            alertDialog.show();
        }
    }

    private void showNoNetworkDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_no_network_title)
                .setMessage(getActivity().getString(R.string.dialog_no_network_message))
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * Three cases. Without a connection, only the no-network dialog appears. While a test runs,
     * the test is restarted. Otherwise a fresh record and testRunning are set, the old results are
     * cleared, and the two starter tasks are posted; they run in posting order, AutoTestStarter
     * first.
     */
    final void startTest() {
        if (connected) {
            if (!testRunning) {
                testResult = new ResultRecord();
                testRunning = true;
                webInterface.reset();
                progressBar.setProgress(0);
                downloadView.setText("");
                uploadView.setText("");
                downloadUnitView.setText("");
                uploadUnitView.setText("");
                webView.stopLoading();
                webView.post(new AutoTestStarter(this));
                webView.post(new PingTestStarter(this));
                statusView.setText(R.string.info_download_test);
                if (!adRequested) {
                    // An ad is requested on each test start until adRequested becomes true.
                    adView.loadAd(buildAdRequest());
                }
            } else {
                restartTest();
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Opens the database helper lazily on first use. A null result is only logged and nothing is
     * written.
     */
    void storeResult(ResultRecord result) {
        Log.i("SpeedTestFragment", "Storing values to DB");
        if (result == null) {
            Log.w("SpeedTestFragment", "Trying to store null result!!!");
        } else {
            // data should be loaded to database
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(getActivity());
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            long result_id = database.insert("results", null, result.toContentValues());
            // SQLiteDatabase.insert returns -1 when the row could not be written; that case is
            // logged only.
            if (result_id == -1) {
                Log.w("SpeedTestFragment", "Could not store values to DB!");
            }
        }
    }

    @Override
    public void onTrigger() {
        Log.i("SpeedTestFragment", "Auto test triggered");
        // A short toast tells the user that the test was started automatically rather than by a
        // touch.
        Toast.makeText(getActivity(), "Automatic test", Toast.LENGTH_SHORT).show();
        startTest();
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().b("BBD5AAAC71572B00289A71D7E46DE6F6").build();
    }

    /**
     * Reveals both the container and the ad view, which onCreateView hid.
     */
    final void showAds() {
        adContainer.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
    }
}
