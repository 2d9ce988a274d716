/*
 * Checks what the plug-in reports about itself and about the connected device, then SDK log
 * forwarding and the debug log session. Before each test, start waits for the bound service and
 * the two sample devices, and after it, restore puts back the device-file property. The first test
 * grows the simulated network to four devices, reads the info with nothing connected, then
 * connects each device in turn. The second toggles log forwarding, then drives the debug button
 * through a start, a refused stop off Wi-Fi and an upload to a local HTTP receiver.
 */
package com.velreren.plugin.qimo;

import static com.velreren.plugin.qimo.DevicesTest.DLNA;
import static com.velreren.plugin.qimo.DevicesTest.DONGLE;
import static com.velreren.plugin.qimo.DevicesTest.SAMPLE_DLNA;
import static com.velreren.plugin.qimo.DevicesTest.SAMPLE_DONGLE;
import static com.velreren.plugin.qimo.DevicesTest.connect;
import static com.velreren.plugin.qimo.DevicesTest.network;
import static com.velreren.plugin.qimo.DevicesTest.uuids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.util.Debug;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;

/** Plug-in info and device capabilities, SDK log forwarding and the debug log session. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * The qimo.devices path as it was at start. Host's static block sets it when Host.bound()
     * first loads that class, so the property is already set when it is read here.
     */
    private String sampleFile;

    @Before
    public void start() {
        // The device list from 8345 must hold exactly two uuids, the two entries of the sample
        // file, before any test runs.
        assertTrue(Host.bound() && Host.await(() -> uuids(8345, null).size() == 2, 5000));
        sampleFile = System.getProperty("qimo.devices");
    }

    @After
    public void restore() {
        // Writes back the path saved in start, so the next test begins with the sample device file
        // again.
        System.setProperty("qimo.devices", sampleFile);
    }

    /**
     * Asks actions 9090, 9107 and 9236 in that order and joins each "result" boolean with a space,
     * using false when the flag is absent. For example, "true true false" means only 9236 answered
     * false. The trim drops the trailing space.
     */
    static String capabilities() {
        StringBuilder text = new StringBuilder();
        for (int action : new int[]{9090, 9107, 9236}) {
            text.append(Host.<QimoGeneralData>get(action, null).getBool("result", false)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void infoAndCapabilitiesOfTheConnectedDevice() throws Exception {
        // Four devices: the two sample lines, a box with features 1<<7 | 1<<19 = 128 + 524288 =
        // 524416, and a TV with 1<<28 = 268435456.
        network(SAMPLE_DONGLE, SAMPLE_DLNA,
                "uuid=sim-box-0004; kind=box; name=Hall box; ip=127.0.0.4; features=" + ((1 << 7) | (1 << 19)),
                "uuid=sim-tv-0005; kind=tv; name=Den TV; ip=127.0.0.5; features=" + (1 << 28));
        // Waits until all four devices from the new network are listed.
        assertTrue(Host.await(() -> uuids(8345, null).size() == 4, 3000));
        // Only the effect of 8452 matters here; its answer is dropped, and the checks below expect
        // no connected device.
        Host.get(8452, null);
        int version = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(Host.PKG, 0).versionCode;
        // 8544 must equal the versionCode that the package manager holds for the plug-in package.
        assertEquals(version, Host.<QimoIntData>get(8544, null).getResult());
        assertNull(Host.<QimoStringData>get(9095, null).getResult());
        // No device: protocol -1, no capability, no device version in the info.
        assertEquals(-1, Host.<QimoIntData>get(9224, null).getResult());
        assertEquals("false false false", capabilities());
        // With no device, the info string holds an empty "redv" string. Once the dongle is
        // connected (below), it holds the number 3.
        assertTrue(Host.<QimoStringData>get(9238, null).getResult().contains("\"redv\":\"\""));

        assertEquals(0, connect("sim-box-0004"));
        assertEquals(0, Host.<QimoIntData>get(9224, null).getResult());
        // The flags follow the device connected now: the box turns on the first two, and switching
        // to the TV turns them off again and turns on only the third.
        assertEquals("true true false", capabilities());
        assertEquals(0, connect("sim-tv-0005"));
        assertEquals("false false true", capabilities());
        assertEquals(0, connect(DONGLE));
        assertTrue(Host.<QimoStringData>get(9238, null).getResult().contains("\"redv\":3"));
        assertEquals(0, connect(DLNA));
        assertEquals(1, Host.<QimoIntData>get(9224, null).getResult());
    }

    static boolean forwarded(String line) {
        // True when any line logged under the tag "DLNA" contains the text. ShadowLog keeps every
        // line of the test, so each check uses text that was not logged before.
        return ShadowLog.getLogsForTag("DLNA").stream().anyMatch(l -> l.msg.contains(line));
    }

    @Test
    public void sdkLogForwardingAndDebugLogSession() throws Exception {
        // 9014 turns forwarding on and 9015 turns it off, as the next lines check. The second 9014
        // turns it back on before the log session.
        assertEquals(0, Host.send(9014, null, 5000).getErrorCode());
        Debug.i("SimSdk", "first line");
        assertTrue(forwarded("first line"));
        assertEquals(0, Host.send(9015, null, 5000).getErrorCode());
        Debug.i("SimSdk", "second line");
        assertFalse(forwarded("second line"));
        assertEquals(0, Host.send(9014, null, 5000).getErrorCode());

        QimoActivity activity = DevicesTest.pushVideoScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Button debug = activity.findViewById(R.id.qimo_debug);
        // Eleven taps on the title make the hidden debug button show.
        for (int i = 0; i < 11; i++) {
            activity.findViewById(R.id.title).performClick();
        }
        assertEquals(View.VISIBLE, debug.getVisibility());
        // The first press starts a session: qimo.log appears in the cache dir and the label
        // switches to the stop text.
        debug.performClick();
        File log = new File(activity.getCacheDir(), "qimo.log");
        assertTrue(Host.await(() -> log.exists() && "Stop and upload log".contentEquals(debug.getText()), 3000));
        // Not on Wi-Fi: the session goes on and a dialog asks for Wi-Fi.
        DevicesTest.connectivity(ConnectivityManager.TYPE_MOBILE);
        debug.performClick();
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null, 2000));
        assertEquals("Stop and upload log", debug.getText().toString());
        // On Wi-Fi the log is stopped and sent to the feedback host (a local receiver): a ticket, then the post.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is then read back for the feedback host
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records "path body" for each request and answers "t1", 2 bytes. The first answer becomes
        // the ticket sent with the second request.
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("t1".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        System.setProperty("qimo.feedback.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            DevicesTest.connectivity(ConnectivityManager.TYPE_WIFI);
            // Clears earlier toasts, so the wait below only matches the toast from this upload.
            ShadowToast.reset();
            debug.performClick();
            assertTrue(Host.await(() -> "Log uploaded".equals(ShadowToast.getTextOfLatestToast()), 15000));
            assertEquals("/f/b/p.html ", received.get(0));
            assertTrue(received.get(1), received.get(1).startsWith("/f/b/s.html ") && received.get(1).contains("ticket=t1") && received.get(1).contains("fb_applog="));
            // After the upload the label goes back to the start text and the log file is deleted.
            assertTrue(Host.await(() -> "Start log".contentEquals(debug.getText()) && !log.exists(), 3000));
        } finally {
            // Runs even when an assertion fails, so later tests neither post to a stopped server
            // nor keep its address.
            System.clearProperty("qimo.feedback.host");
            server.stop(0);
        }
    }
}
