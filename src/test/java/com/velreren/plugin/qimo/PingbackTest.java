/*
 * Captures the statistics requests the plug-in sends. A local HTTP server, started before each
 * test on a free port and announced through the pingback.host property, decodes each request's
 * path and query into a map kept in received. await polls that list for a request matching a path
 * and key/value pairs. The test connects and pushes to a dongle, lets a player page play for a
 * while, and sends a series of module actions. It checks the push, block, used-time and event
 * requests they produce, then checks that repeating the actions sends no further block or
 * used-time reports.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import hessian.Qimo;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

import app.cast.CastDataCenter;

@RunWith(RobolectricTestRunner.class)
public class PingbackTest {
    /** Path and decoded query of every request that reached the local server. */
    final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /**
     * Created fresh before each test and stopped after it.
     */
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the property below carries the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> q = new HashMap<>();
            q.put("path", exchange.getRequestURI().getPath());
            String raw = exchange.getRequestURI().getRawQuery();
            // A missing query gives no parameters, and a pair without '=' maps its decoded key to
            // "". For example, "t=21&x" gives t to 21 and x to "". A repeated key keeps its last
            // value.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            received.add(q);
            // Replies 200 with no body, since -1 declares a zero-length response.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("pingback.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Waits 300 ms before clearing the property and stopping the server, so requests still
        // being sent by the test's last actions can reach it.
        Host.await(() -> false, 300);
        System.clearProperty("pingback.host");
        server.stop(0);
    }

    static void module(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, "player");
        bean.setBundle(bundle);
        // Unlike PanelsTest.module, an empty callback is passed here.
        Host.proxy().sendDataToPlugin(bean, answer -> { });
    }

    /**
     * Has the TV re-report its state (a resolution change) until the condition holds: a notify arriving while an
     * update job runs is dropped (one job in flight).
     */
    static void untilTvReports(BooleanSupplier condition) {
        // At most five rounds, each sending action 8465 with "4" and waiting up to 1 s. The final
        // assert fails if the condition still does not hold after them.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            Host.send(8465, new QimoStringData("4"), 3000);
            Host.await(condition, 1000);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a request to path whose parameters include all the given key/value pairs. */
    Map<String, String> await(String path, String... pairs) {
        // One-element holder, because the lambda can only assign through an effectively final
        // reference. It stays null if nothing matches within 5 s.
        Map<String, String>[] found = new Map[1];
        Host.await(() -> {
            for (Map<String, String> q : received) {
                boolean match = path.equals(q.get("path"));
                // pairs alternates key and value, so it must have an even length. Every pair must
                // match, and a key absent from the request never matches.
                for (int i = 0; match && i < pairs.length; i += 2) {
                    match = pairs[i + 1].equals(q.get(pairs[i]));
                }
                if (match) {
                    found[0] = q;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    @Test
    public void pushSourceAndModulePingbacksReachTheSender() throws Exception {
        Host.bound();
        Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000);
        StatusTest.mainThreadDelivery();
        module(512, null); // an earlier player page is gone
        // A plug-in starts casting: the caller is recorded (which clears the push source), then it tags its pushes.
        Host.proxy().sendDataToPlugin(new CastPluginExBean(513, Host.PKG, "org.velreren.plugin.game"), answer -> { });
        // Action 9112 with "voice" sets the push source that the push report below carries as
        // pushsource.
        Host.get(9112, new QimoStringData("voice"));
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build();
        assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
        // The push report is a request to /v5/mbd/sjzs with t 2ndscreen_050909 and result 0. Its
        // fields echo the video (aid, qpid, stream) and the dongle's name.
        Map<String, String> push = await("/v5/mbd/sjzs", "t", "2ndscreen_050909", "result", "0");
        assertNotNull(push);
        assertEquals("voice", push.get("pushsource"));
        assertEquals("1001", push.get("aid"));
        assertEquals("2002", push.get("qpid"));
        assertEquals("Living room dongle", push.get("na"));
        assertEquals("16", push.get("stream"));

        // The player page casts and plays for a while, so the used time is counted.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The DlanModuleEvent gives the plug-in a player page, and action 506 with showDlan true
        // shows its cast view.
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, new FrameLayout(page), new FrameLayout(page)));
        Bundle show = new Bundle();
        show.putBoolean("showDlan", true);
        module(506, show);
        untilTvReports(() -> CastDataCenter.getInstance().isVideoPlaying());
        // Actions 509 and 510 are sent 300 ms apart, while the video is playing; the used-time
        // reports below must have tm2 above 0.
        module(509, null);
        Host.await(() -> false, 300);
        module(510, null);

        // Actions 538 and 549 each lead to a t=21 request, with the block and rpage values
        // checked.
        module(538, null);
        assertNotNull(await("/v5/alt/act", "t", "21", "block", "srcDevice", "rpage", "5"));
        module(549, null);
        assertNotNull(await("/v5/alt/act", "t", "21", "block", "cast_multiview", "rpage", "cast_h_control"));
        // Action 544 leads to a cast_time report with pushsource 1. The synchronous action 1546
        // then leads to a cast_time report with pushsource 0 and the video's qpid, and to an /evt
        // request with t 53.
        module(544, null);
        Map<String, String> appStart = await("/v5/mbd/sjzs", "t", "cast_time", "pushsource", "1");
        assertNotNull(appStart);
        assertTrue(Long.parseLong(appStart.get("tm2")) > 0);
        Host.proxy().getDataFromPlugin(new CastPluginExBean(1546, Host.PKG, "player"));
        Map<String, String> used = await("/v5/mbd/sjzs", "t", "cast_time", "pushsource", "0");
        assertNotNull(used);
        assertTrue(Long.parseLong(used.get("tm2")) > 0);
        assertEquals("2002", used.get("qpid"));
        assertNotNull(await("/evt", "t", "53"));

        // Once a day only, and nothing is left to report after finishing.
        received.clear();
        // After received is cleared, the same actions are repeated and given 1 s. Neither a
        // srcDevice block report nor any cast_time report may arrive.
        module(538, null);
        module(544, null);
        Host.proxy().getDataFromPlugin(new CastPluginExBean(1546, Host.PKG, "player"));
        Host.await(() -> false, 1000);
        assertTrue(received.toString(), received.stream().noneMatch(q -> "srcDevice".equals(q.get("block")) || "cast_time".equals(q.get("t"))));
    }
}
