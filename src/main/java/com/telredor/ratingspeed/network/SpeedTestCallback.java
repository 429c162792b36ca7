/*
 * Receives values that SpeedTestParser reads from the test page: IP, ISP, ping, progress and speed
 * for each phase, the final result, and a hook called after every parse pass.
 */
package com.telredor.ratingspeed.network;

public interface SpeedTestCallback {

    void onIp(String value);

    void onIsp(String value);

    void onPing(String value);

    void onDownloadProgress(int value);

    void onDownloadSpeed(double value);

    void onUploadProgress(int value);

    void onUploadSpeed(double value);

    void onFinalResult(boolean success, double download, double upload, String ping);

    void onTestFinished();
}
