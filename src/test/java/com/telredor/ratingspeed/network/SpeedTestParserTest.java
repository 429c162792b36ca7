/*
 * Drives SpeedTestParser with HTML snippets and logs each callback it fires as a line of text, so
 * that a whole parse can be compared with an expected, ordered list. One test checks three things
 * about the page fields: a field is reported only when its parsed value changes, an absent or
 * unparsable value reports nothing, and reset makes every field report again. The other test
 * checks that the final result is reported once per reset.
 */
package com.telredor.ratingspeed.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestParserTest {
    /**
     * Callback log, cleared before each parse so that only that parse's calls are compared.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A single parser serves each whole test method, so what it remembers between parseHtml calls
     * is what the assertions probe.
     */
    private final SpeedTestParser parser = new SpeedTestParser(new SpeedTestCallback() {
        public void onIp(String v) { calls.add("ip " + v); }
        public void onIsp(String v) { calls.add("isp " + v); }
        public void onPing(String v) { calls.add("ping " + v); }
        public void onDownloadProgress(int v) { calls.add("down% " + v); }
        public void onDownloadSpeed(double v) { calls.add("down " + v); }
        public void onUploadProgress(int v) { calls.add("up% " + v); }
        public void onUploadSpeed(double v) { calls.add("up " + v); }
        public void onFinalResult(boolean s, double d, double u, String p) { calls.add("final " + s + " " + d + " " + u + " " + p); }
        public void onTestFinished() { calls.add("finished"); }
    });

    /**
     * Expected calls must match in both count and order; "finished" closes every parse, even of an
     * empty string.
     */
    private void assertCalls(String html, String... expected) {
        calls.clear();
        parser.parseHtml(html);
        assertEquals(Arrays.asList(expected), calls);
    }

    /**
     * The ping span "23" is expected back as "ping 23 ms", and "45 %" as the integer 45.
     */
    private static String fields(String download) {
        return "<div id='info-ip'>Your IP: 10.1.2.3 (v4)</div><div id='info-provider'>ISP <span>Acme Net</span></div>"
                + "<div id='info-ping'><span>23</span></div><div id='download-value'>" + download + "</div>"
                + "<div id='download-percent'>45 %</div><div id='upload-value'>12.5 Mbps</div><div id='upload-percent'>10 %</div>";
    }

    private static String result(String download) {
        return "<body class='modal-open'><div id='result-download'>Download " + download + " Mbps</div>"
                + "<div id='result-upload'>Upload 12.5 Mbps</div><div id='result-ping'>Ping 23 ms</div></body>";
    }

    @Test
    public void fieldsAreReportedWhenTheirTextChangesAndAllAgainAfterReset() {
        String[] all = {"ip 10.1.2.3", "isp Acme Net", "ping 23 ms", "down 48.3", "down% 45", "up 12.5", "up% 10", "finished"};
        assertCalls(fields("48.3 Mbps"), all);
        assertCalls(fields("48.3 Mbps"), "finished");
        assertCalls("", "finished");
        // "abc" as the download yields no download call at all.
        assertCalls(fields("abc"), "finished");
        // 50.1 differs from the 48.3 reported earlier, so only the download is reported again.
        assertCalls(fields("50.1 Mbps"), "down 50.1", "finished");
        parser.reset();
        // Index 3 is the download entry, which now holds 50.1.
        all[3] = "down 50.1";
        assertCalls(fields("50.1 Mbps"), all);
    }

    @Test
    public void finalResultIsReportedOnceUntilResetAndAnUnparsableSpeedIsZero() {
        // A body with class modal-open gives success true, both speeds and the ping text "23 ms"
        // taken from "Ping 23 ms".
        assertCalls(result("48.3"), "final true 48.3 12.5 23 ms", "finished");
        assertCalls(result("48.3"), "finished");
        parser.reset();
        // After reset the result is reported again, with the unparsable download speed reported as
        // 0.0.
        assertCalls(result("abc"), "final true 0.0 12.5 23 ms", "finished");
    }
}
