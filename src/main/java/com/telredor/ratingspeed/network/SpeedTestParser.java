/*
 * Turns HTML snapshots of a speed test page into callback events, using Jsoup to read elements by
 * id. For each field it keeps the last raw text it accepted, so a value is forwarded only when it
 * changes. When an element with class modal-open appears, it reads the result elements and sends
 * onFinalResult once, and finalSent then blocks repeats until reset is called. Call reset between
 * test runs so the first values of the next run are forwarded again.
 */
package com.telredor.ratingspeed.network;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SpeedTestParser {

    private SpeedTestCallback listener;

    /**
     * Set after the first onFinalResult. While the results dialog stays open, later passes would
     * otherwise send it again.
     */
    private boolean finalSent;
    /**
     * Each of these holds the last raw text that was forwarded without error. After reset they are
     * empty, so empty page text never fires a callback.
     */
    private String ip;
    private String isp;
    private String ping;
    private String downloadSpeed;
    private String uploadSpeed;
    private String downloadProgress;
    private String uploadProgress;

    private Pattern ipPattern;
    private Matcher ipMatcher;

    public SpeedTestParser(SpeedTestCallback callback) {
        super();
        listener = callback;
        reset();
        // matches an IPv4 address
        ipPattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
    }

    /**
     * Clears every stored value and the final-result guard.
     */
    public void reset() {
        ip = "";
        isp = "";
        ping = "";
        downloadSpeed = "";
        uploadSpeed = "";
        downloadProgress = "";
        uploadProgress = "";
        finalSent = false;
    }

    /**
     * Each field has its own try, so a missing element only skips that field: getElementById
     * returns null and the call on it throws.
     */
    public void parseHtml(String html) {
        final Document doc = Jsoup.parse(html);

        try {
            updateIp(doc.getElementById("info-ip").text());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process info-ip");
        }
        try {
            updateIsp(doc.getElementById("info-provider").getElementsByTag("span").html());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process info-provider");
        }
        try {
            updatePing(doc.getElementById("info-ping").getElementsByTag("span").html());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process info-ping");
        }

        try {
            updateDownloadSpeed(doc.getElementById("download-value").text());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process download-value");
        }
        try {
            updateDownloadProgress(doc.getElementById("download-percent").text());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process download-percent");
        }
        try {
            updateUploadSpeed(doc.getElementById("upload-value").text());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process upload-value");
        }
        try {
            updateUploadProgress(doc.getElementById("upload-percent").text());
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not process upload-percent");
        }


        // the results dialog is open once the test has completed
        Elements elements = doc.getElementsByClass("modal-open");
        if (elements != null && elements.size() != 0) {

            // These three lookups sit outside any try. Whenever modal-open is present they must
            // exist; otherwise the exception leaves this method and onTestFinished is not called
            // for that pass.
            String downloadRes = parseDownloadResult(doc.getElementById("result-download").text());
            String uploadRes = parseUploadResult(doc.getElementById("result-upload").text());
            String ping = parsePingResult(doc.getElementById("result-ping").text());
            double downloadSpeed = 0;
            double uploadSpeed = 0;
            try {
                // The result text keeps tokens two and three. "Download 12.5 Mbps" becomes "12.5
                // Mbps", which parses to 12.5. A failed parse leaves the speed at 0.
                downloadSpeed = Double.parseDouble(downloadRes.split(" ")[0]);
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse final test values", e);
            }
            try {
                uploadSpeed = Double.parseDouble(uploadRes.split(" ")[0]);
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse final test values", e);
            }

            if (!finalSent) {
                // success is always true here, and ping is passed as its two-token text.
                listener.onFinalResult(true, downloadSpeed, uploadSpeed, ping);
                finalSent = true;
            }
        }

        listener.onTestFinished();
    }

    private String extractIp(String value) {
        String ip = "0.0.0.0";
        ipMatcher = ipPattern.matcher(value);
        if (ipMatcher.find()) {
            ip = ipMatcher.group();
        }
        return ip;
    }

    /**
     * The callback gets the extracted address, but the stored value is the raw text. If the
     * callback throws, the stored value is not updated, so the same text is tried again on the
     * next pass.
     */
    private void updateIp(String value) {
        if (!ip.equals(value)) {
            try {
                listener.onIp(extractIp(value));

                ip = value;
                Log.d("JavaScriptInterface", "IP = " + ip);
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse IP address from value: " + value, e);
            }
        }
    }

    /**
     * There is no try here, so a callback exception is caught and logged by parseHtml.
     */
    private void updateIsp(String value) {
        if (!isp.equals(value)) {
            listener.onIsp(value);

            isp = value;
            Log.d("JavaScriptInterface", "ISP = " + isp);
        }
    }

    /**
     * Only the first token is kept and " ms" is added, so "23" and "23 ms" both give "23 ms".
     */
    private void updatePing(String value) {
        if (!ping.equals(value)) {
            try {
                String[] values = value.split(" ");
                listener.onPing(values[0] + " ms");

                ping = value;
                Log.d("JavaScriptInterface", "PING = " + ping);
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse ping from value: " + value, e);
            }
        }
    }

    /**
     * The first token must parse as a double, as in "45.2 Mbps" giving 45.2. If it does not, the
     * stored value stays unchanged and parsing is retried and logged on every pass.
     */
    private void updateDownloadSpeed(String value) {
        if (!downloadSpeed.equals(value)) {
            try {
                double downloadSpeed = Double.parseDouble(value.split(" ")[0]);
                Log.d("JavaScriptInterface", "DOWNLOAD SPEED = " + String.valueOf(downloadSpeed));
                listener.onDownloadSpeed(downloadSpeed);

                this.downloadSpeed = value;
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse download speed from value: " + value, e);
            }
        }
    }

    private void updateUploadSpeed(String value) {
        if (!uploadSpeed.equals(value)) {
            try {
                double uploadSpeed = Double.parseDouble(value.split(" ")[0]);
                Log.d("JavaScriptInterface", "UPLOAD SPEED = " + String.valueOf(uploadSpeed));
                listener.onUploadSpeed(uploadSpeed);

                this.uploadSpeed = value;
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse upload speed from value: " + value, e);
            }
        }
    }

    /**
     * The first token must be an integer. "37 %" gives 37, but "37%" or "37.5" throw and are
     * logged.
     */
    private void updateDownloadProgress(String value) {
        if (!downloadProgress.equals(value)) {
            try {
                int downloadProgress = Integer.parseInt(value.split(" ")[0]);
                Log.d("JavaScriptInterface", "DOWNLOAD PROGRESS = " + downloadProgress);
                listener.onDownloadProgress(downloadProgress);

                this.downloadProgress = value;
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse download progress from value: " + value, e);
            }
        }
    }

    private void updateUploadProgress(String value) {
        if (!uploadProgress.equals(value)) {
            try {
                int uploadProgress = Integer.parseInt(value.split(" ")[0]);
                Log.d("JavaScriptInterface", "UPLOAD PROGRESS = " + uploadProgress);
                listener.onUploadProgress(uploadProgress);

                this.uploadProgress = value;
            } catch (Exception e) {
                Log.e("JavaScriptInterface", "Could not parse upload progress from value: " + value, e);
            }
        }
    }


    /**
     * Text with fewer than three space-separated tokens throws here, and "" is returned. Tokens
     * after the third are dropped.
     */
    private String parseUploadResult(String value) {
        String result = "";
        try {
            String[] values = value.split(" ");
            result = values[1] + " " + values[2];
            Log.d("JavaScriptInterface", "UPLOAD SPEED RESULT = " + result);
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not parse upload result from value: " + value, e);
        }
        return result;
    }

    private String parseDownloadResult(String value) {
        String result = "";
        try {
            String[] values = value.split(" ");
            result = values[1] + " " + values[2];
            Log.d("JavaScriptInterface", "DOWNLOAD SPEED RESULT = " + result);
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not parse download result from value: " + value, e);
        }
        return result;
    }

    private String parsePingResult(String value) {
        String result = "";
        try {
            String[] values = value.split(" ");
            result = values[1] + " " + values[2];
            Log.d("JavaScriptInterface", "PING RESULT = " + result);
        } catch (Exception e) {
            Log.e("JavaScriptInterface", "Could not parse ping result from value: " + value, e);
        }
        return result;
    }
}
