/*
 * Robolectric tests that push content to four simulated TVs listed in a temporary device file.
 * They cover online videos and local files on a dongle and a box, URLs on two DLNA renderers,
 * playlists, and the host player's current video cast through the player module. Before each test
 * the qimo.devices property points at that file, and the test object subscribes to both event
 * buses so every notify and cast action is recorded as text in events. Setup then sends 8481 and
 * waits until exactly four devices are listed; @After restores the property and unsubscribes.
 * Cast-from-player tests register a fake player plug-in and hand an Activity with two panel
 * anchors to the module. Two tests also run a local HttpServer whose address goes into system
 * properties, so that stream URLs are fetched from it.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import dlan.cast.core.event.PlayControlEvent;

import hessian.Qimo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.eventdata.CastActionEvent;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.eventdata.QimoNotifyData;
import org.teldetix.video.qimo.parameterdata.DlnaPushUrlData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoPushVideoListData;
import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.v2.ModuleManager;

import qimo.qiyi.cast.ui.view.CastPanelManager;

/** Pushing videos, files, URLs and playlists to the simulated TVs, and casting the host player's video. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The fake player registers under this name. It is also the caller in Host.castFromPlayer and
     * the sender of the 533 notice.
     */
    static final String PLAYER = "com.example.hostplayer";
    /**
     * One device per line as semicolon-separated key=value pairs. The two dlna lines carry no
     * features entry, and setup waits for exactly these four.
     */
    static final String DEVICES = "uuid=push-dongle-11; kind=dongle; name=Dongle A; ip=127.0.0.1; features=65536\n"
            + "uuid=push-box-12; kind=box; name=Box B; ip=127.0.0.2; features=65536\n"
            + "uuid=push-dlna-13; kind=dlna; name=Renderer C; ip=127.0.0.3\n"
            + "uuid=push-dlna-14; kind=dlna; name=Renderer D; ip=127.0.0.4\n";
    /**
     * Iteration works on a snapshot, so a stream inside an await does not throw
     * ConcurrentModificationException while a subscriber appends.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Saved in start and written back in stop.
     */
    String oldDevices;

    @Subscribe
    public void onNotify(QimoNotifyData data) {
        // Host.describe turns the event into text. Tests match substrings of that text, such as
        // "\"tvId\":\"...\"," or "actionId=2801 ".
        events.add(Host.describe(data));
    }

    @Subscribe
    public void onAction(CastActionEvent event) {
        events.add(Host.describe(event));
    }

    @Before
    public void start() throws Exception {
        Host.proxy();
        oldDevices = System.getProperty("qimo.devices");
        // The device file is written as UTF-8 and deleted when the JVM exits.
        File f = File.createTempFile("push-devices", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), DEVICES.getBytes("UTF-8"));
        System.setProperty("qimo.devices", f.getAbsolutePath());
        // Subscribing before any action means no notification raised during the test is missed.
        ModuleManager.registerEventSubscriber(this);
        MessageEventBusManager.getInstance().register(this);
        cast.util.DlnaUtils.setConfigCurrentDevice(""); // no TV remembered from an earlier test
        assertTrue(Host.bound());
        // Discovery must list all four devices from the file within 5 s before any test body runs.
        Host.get(8481, null);
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() == 4, 5000));
    }

    @After
    public void stop() {
        ModuleManager.unregisterEventSubscriber(this);
        MessageEventBusManager.getInstance().unregister(this);
        System.setProperty("qimo.devices", oldDevices);
    }

    static int code(int action, Parcelable data) {
        // Each send waits up to 5 s; only the error code is kept.
        return Host.send(action, data, 5000).getErrorCode();
    }

    static String onTv() {
        // Tests match "tvId=X " with a trailing space, so "tvId=t1 " does not match a description
        // holding t15.
        return Host.describe(Host.<QimoGetVideoData>get(8502, null).getVideo());
    }

    @Test
    public void pushOnlineVideo() {
        for (String uuid : new String[]{"push-dongle-11", "push-box-12"}) {
            assertEquals(0, code(8451, new QimoConnectByUUIDData(uuid, "")));
            // Cleared after the connect, so only events raised by the push are searched.
            events.clear();
            String tvid = "tv-" + uuid;
            assertEquals(0, code(8464, new QimoPushData(new Qimo.Builder("a-" + uuid, tvid).videoName("Video " + uuid).resolution(4).build())));
            // The comma after each value pins it exactly; "\"state\":1," cannot match a state of
            // 10 or 12.
            assertTrue(Host.await(() -> events.stream().anyMatch(e -> e.contains("\"tvId\":\"" + tvid + "\",") && e.contains("\"state\":1,")), 5000));
            // The description is the failure message, so a mismatch shows what the TV reports.
            assertTrue(onTv(), onTv().contains("tvId=" + tvid + " name=Video " + uuid) && onTv().contains(" state=1 "));
        }
        // A connect to a TV that is not there leaves the SDK with no device: the push finds none at send time.
        assertEquals(999999, code(8451, new QimoConnectByUUIDData("no-such-tv", "")));
        // After the failed connect, the push answers 200000.
        assertEquals(200000, code(8464, new QimoPushData(new Qimo.Builder("1", "2").build())));
        // The cache query gets no readable answer from it either, and says it failed.
        assertEquals(999999, code(8512, null));
    }

    @Test
    public void pushLocalFile() throws Exception {
        File dir = Files.createTempDirectory("push-local").toFile();
        for (String uuid : new String[]{"push-dongle-11", "push-box-12"}) {
            File file = new File(dir, uuid + ".mp4");
            // 1 << 20 gives 1048576 zero bytes per file.
            Files.write(file.toPath(), new byte[1 << 20]);
            file.deleteOnExit();
            assertEquals(0, code(8451, new QimoConnectByUUIDData(uuid, "")));
            Qimo video = new Qimo.Builder("la", "lt-" + uuid).videoName("Download").build();
            video.setLocalPath(file.getAbsolutePath());
            // The TV takes the file only when the phone's web server answers for it.
            assertEquals(0, code(8464, new QimoPushData(video)));
            assertTrue(Host.await(() -> onTv().contains("tvId=lt-" + uuid + " ") && onTv().contains("offlineState=1 "), 5000));
            // The TV caches the file as it fetches it: part of it first, then all of it.
            String[] cache = {""};
            // cacheRemain must be at least 1, with no leading zero, and cachePercent 1 to 99
            // ("[1-9]\\d?").
            assertTrue(cache[0], Host.await(() -> (cache[0] = Host.describe(Host.send(8512, null, 5000)))
                    .matches("QimoActionOfflineQueryResult cacheState=1 cacheRemain=[1-9]\\d* cachePercent=[1-9]\\d? .*errorCode=0"), 5000));
            // The final answer must show cacheState 2 with both remain and percent at 0.
            assertTrue(cache[0], Host.await(() -> (cache[0] = Host.describe(Host.send(8512, null, 5000)))
                    .startsWith("QimoActionOfflineQueryResult cacheState=2 cacheRemain=0 cachePercent=0 "), 5000));
        }
        // A path without a directory gets no file address: the TV refuses it.
        Qimo bare = new Qimo.Builder("la", "lt-bare").build();
        bare.setLocalPath("bare.mp4");
        // The bare path is refused with code 6.
        assertEquals(6, code(8464, new QimoPushData(bare)));
        dir.delete();
    }

    /** Polls the renderer's state (9057) until it plays the url. */
    static boolean plays(String url) {
        // Each state query waits at most 300 ms, and polling continues for up to 5 s. The trailing
        // "," after the url and after "state=1" pin exact values.
        return Host.await(() -> {
            String state = Host.describe(Host.send(9057, null, 300));
            return state.contains("path=" + url + ",") && state.contains(" state=1,");
        }, 5000);
    }

    @Test
    public void pushUrlToDlnaRenderer() {
        Qimo first = new Qimo.Builder("a13", "t13").videoName("Clip C").build();
        first.setM3u8Url("http://127.0.0.1:1/c.mp4");
        // Before any connect in this test, the URL push answers 999999. Setup cleared the
        // remembered device.
        assertEquals(999999, code(9225, new QimoPushData(first)));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-13", "")));
        assertEquals(0, code(9225, new QimoPushData(first)));
        assertTrue(plays("http://127.0.0.1:1/c.mp4"));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-14", "")));
        // 9043 takes the tvid, album id, URL, name and resolution directly instead of a Qimo.
        assertEquals(0, code(9043, new DlnaPushUrlData("t14", "a14", "http://127.0.0.1:1/d.mp4", "Clip D", 4)));
        assertTrue(plays("http://127.0.0.1:1/d.mp4"));
    }

    static QimoPushVideoListData playlist(String... tvids) {
        // Every item shares album id "album" and differs only by tvid.
        List<QimoVideoListItem> items = new ArrayList<>();
        for (String tvid : tvids) {
            QimoVideoListItem item = new QimoVideoListItem();
            item.aid = "album";
            item.tvid = tvid;
            items.add(item);
        }
        return new QimoPushVideoListData(items);
    }

    @Test
    public void pushPlaylist() {
        int fail = QimoActionBaseResult.FAIL.getErrorCode();
        // The first playlist push, made before any connect in this test, must answer FAIL.
        assertEquals(fail, code(8342, playlist("e1", "e2")));
        // Clearing the log first means only the two later pushes can match.
        ShadowLog.clear();
        for (String uuid : new String[]{"push-dongle-11", "push-box-12"}) {
            assertEquals(0, code(8451, new QimoConnectByUUIDData(uuid, "")));
            assertEquals(0, code(8342, playlist("e1", "e2", "e3")));
        }
        // Exactly two received lists with count 3, one for each device.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("sdk.video_list, receive: ") && l.msg.contains("\"count\":3")).count());
    }

    /** The host plays the video on its player page, connects the TV and casts; the TV plays it. */
    static void castHostVideo(String uuid, String albumId, String tvId, String name) {
        // Order matters: the player must answer and the page must be handed over before the
        // connect and the cast.
        hostPlayer(new Qimo.Builder(albumId, tvId).videoName(name).resolution(4).build());
        playerPage();
        assertEquals(0, code(8451, new QimoConnectByUUIDData(uuid, "")));
        Host.castFromPlayer(PLAYER);
        // Waits until the TV reports the host's tvId.
        assertTrue(Host.await(() -> onTv().contains("tvId=" + tvId + " "), 5000));
    }

    /** The host's player plug-in: answers the cast module's queries about the video it plays. */
    static void hostPlayer(Qimo playing) {
        // Tests call this again to change the video the player reports between casts.
        new AbstractPluginEnterProxy() {
            @Override
            public PluginExBean getDataFromPlugin(PluginExBean bean) {
                Bundle answer = new Bundle();
                // 3804 answers the Qimo and 3801 answers 1200000 as a boxed Integer. Any other
                // action gets an empty bundle.
                if (bean.getAction() == 3804) {
                    answer.putSerializable("result", playing);
                } else if (bean.getAction() == 3801) {
                    answer.putSerializable("result", 1200000);
                }
                // The answer carries the same action number, with PLAYER as its sender.
                PluginExBean result = new PluginExBean(bean.getAction(), PLAYER);
                result.setBundle(answer);
                return result;
            }

            @Override
            public void sendDataToPlugin(PluginExBean bean, AidlPlugCallback callback) {
            }
        }.registerPluginEnterProxy(PLAYER);
    }

    /** The host's player page with its two panel anchors, handed to the player module (DlanModuleEvent 100). */
    static FrameLayout playerPage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout portrait = new FrameLayout(page), land = new FrameLayout(page);
        // Both anchors start hidden. castHostPlayerVideo later expects land to become visible.
        portrait.setVisibility(View.GONE);
        land.setVisibility(View.GONE);
        LinearLayout root = new LinearLayout(page);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        // The page and both anchors go to the player module in a DlanModuleEvent with 100 and 16.
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        return land;
    }

    @Test
    public void castHostPlayerVideo() {
        hostPlayer(new Qimo.Builder("a15", "t15").videoName("Host video").resolution(4).build());
        FrameLayout land = playerPage();
        CastPanelManager panels = CastPanelManager.getInstance();
        // No TV connected: the device list shows instead, nothing is pushed, the host keeps playing.
        Host.castFromPlayer(PLAYER);
        assertTrue(Host.await(panels::isDevicesListPanelShowing, 5000));
        // The trailing space in "actionId=2801 " keeps longer ids from matching.
        assertFalse(events.stream().anyMatch(e -> e.contains("actionId=2801 ")));
        assertFalse(onTv().contains("tvId=t15 "));
        // Posted before the connect, so the next cast starts with a TV connected.
        MessageEventBusManager.getInstance().post(new PlayControlEvent(1, false));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dongle-11", "")));
        Host.castFromPlayer(PLAYER);
        assertTrue(Host.await(() -> onTv().contains("tvId=t15 name=Host video") && onTv().contains(" state=1 "), 5000));
        assertTrue(Host.await(() -> events.stream().anyMatch(e -> e.contains("actionId=2801 ")), 5000));
        // The cast ends with the landscape anchor shown and the main panel showing.
        assertTrue(Host.await(() -> land.getVisibility() == View.VISIBLE && panels.getCastMainPanel().isShowing(), 5000));
    }

    /** A cast while the service is unbound waits for it: the host's "service connected" (533) sends it. */
    @Test
    public void castWaitsForServiceToBind() {
        castHostVideo("push-box-12", "a19", "t19", "First");
        hostPlayer(new Qimo.Builder("a20", "t20").videoName("Second").resolution(4).build());
        // 9015 must succeed. The cast that follows reaches the TV only after the 533 notice from
        // PLAYER.
        assertEquals(0, code(9015, null));
        Host.castFromPlayer(PLAYER);
        assertTrue(Host.bound());
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-box-12", "")));
        // A null callback is passed, so no answer is awaited.
        Host.proxy().sendDataToPlugin(new CastPluginExBean(533, Host.PKG, PLAYER), null);
        assertTrue(onTv(), Host.await(() -> onTv().contains("tvId=t20 "), 5000));
    }

    @Test
    public void playerFetchesUrlForRenderer() throws Exception {
        // Port 0 takes a free port, and base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> asked = new CopyOnWriteArrayList<>();
        // The video service's URL server: answers a stream address made from the requested tvid.
        server.createContext("/dash", ex -> {
            // Pulls the tvid value out of the raw query; for example "a=1&tvid=t16&b=2" gives
            // "t16". A query without tvid is left whole.
            String tvid = ex.getRequestURI().getRawQuery().replaceAll(".*(?:^|&)tvid=([^&]*).*", "$1");
            asked.add(tvid);
            // A tvid ending in "01" gets a different code and no video. Every other tvid gets one
            // selected video whose url is base + "/v/" + tvid + ".m3u8".
            byte[] body = (tvid.endsWith("01") ? "{\"code\":\"A00006\"}" : "{\"code\":\"A00000\",\"data\":{\"st\":100,\"p\":{\"bt\":0,\"et\":60},\"program\":{\"video\":[{\"_selected\":\"true\","
                    + "\"bid\":300,\"dr\":-1,\"duration\":60,\"url\":\"" + base + "/v/" + tvid + ".m3u8\"}]}}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/live", ex -> {
            // The lp parameter is answered with a single stream at base + "/live/" + lp + ".m3u8".
            String lp = ex.getRequestURI().getRawQuery().replaceAll(".*(?:^|&)lp=([^&]*).*", "$1");
            asked.add(lp);
            byte[] body = ("{\"code\":\"A00000\",\"data\":{\"boss\":0,\"streams\":[{\"bid\":4,\"url\":\"" + base + "/live/" + lp + ".m3u8\"}]}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/vplay", ex -> {
            String aid = ex.getRequestURI().getRawQuery().replaceAll(".*(?:^|&)album_id=([^&]*).*", "$1");
            asked.add("vplay " + aid);
            // Answers video id album_id + "v". An album_id of c01 gives c01v, which /dash then
            // resolves to /v/c01v.m3u8.
            byte[] body = ("{\"album\":{\"id\":\"" + aid + "\"},\"video\":{\"id\":\"" + aid + "v\",\"title\":\"Found\"}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The plug-in reads these properties for the vplay, on-demand and live hosts, so all three
        // lookups reach this server.
        System.setProperty("qimo.vplay.url", base + "/vplay");
        System.setProperty("qimo.cache.host", base);
        System.setProperty("qimo.live.host", base);
        try {
            castHostVideo("push-dongle-11", "a16", "t16", "On demand");
            // Back on the player page in cast mode, the host connects a renderer and casts again: the URL is fetched first.
            assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-13", "")));
            Host.castFromPlayer(PLAYER);
            assertTrue(plays(base + "/v/t16.m3u8"));
            // The host player moves on to a live channel, cast to another renderer: the live stream's address is fetched.
            Qimo live = new Qimo.Builder("a17", "l17").videoName("Live").resolution(4).build();
            // Ctype "3" sends the lookup to /live instead of /dash.
            live.setCtype("3");
            hostPlayer(live);
            assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-14", "")));
            Host.castFromPlayer(PLAYER);
            assertTrue(plays(base + "/live/l17.m3u8"));
            // An id the URL server does not know as on-demand is looked up through vplay first.
            hostPlayer(new Qimo.Builder("a18", "c01").videoName("Channel").resolution(4).build());
            Host.castFromPlayer(PLAYER);
            assertTrue(plays(base + "/v/c01v.m3u8"));
            assertTrue(asked.contains("vplay c01"));
            asked.removeIf(a -> a.startsWith("vplay "));
            // With the vplay entries removed, the order must be exactly t16, l17, c01, c01v, so
            // each of these ids was looked up once.
            assertEquals(java.util.Arrays.asList("t16", "l17", "c01", "c01v"), asked);
        } finally {
            // Runs even when an assertion fails, so the next test does not see this server's
            // properties.
            server.stop(0);
            System.clearProperty("qimo.cache.host");
            System.clearProperty("qimo.live.host");
            System.clearProperty("qimo.vplay.url");
        }
    }

    /** A renderer that plays only MP4 (switch rule) also has its rates fetched; an answer without rates is no crash. */
    @Test
    public void mp4RendererAnswerWithoutRates() throws Exception {
        File rules = File.createTempFile("switches", ".properties");
        rules.deleteOnExit();
        // The rule names Renderer C, which is push-dlna-13 in the device file.
        Files.write(rules.toPath(), "switch.m_qiyi_android_tech.kQYCastOnlyMp4Support=.*;Renderer C\n".getBytes("UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> asked = new CopyOnWriteArrayList<>();
        server.createContext("/dash", ex -> {
            // Only requests carrying "&k_ft7=" get a video with an mp4Url; all others get an empty
            // program, which has no rates.
            boolean url = ex.getRequestURI().getRawQuery().contains("&k_ft7=");
            byte[] body = ("{\"code\":\"A00000\",\"data\":{\"st\":100,\"p\":{\"bt\":0,\"et\":60},\"program\":{" + (url ? "\"video\":[{\"_selected\":\"true\","
                    + "\"bid\":300,\"dr\":-1,\"duration\":60,\"mp4Url\":\"" + base + "/v/t21.mp4\"}]" : "") + "}}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Recorded after the response is closed, which is why the check below awaits it.
            asked.add(url ? "url" : "rates");
        });
        server.start();
        System.setProperty("switcher.file", rules.getAbsolutePath());
        System.setProperty("qimo.cache.host", base);
        try {
            castHostVideo("push-dongle-11", "a21", "t21", "Mp4 only");
            assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-13", "")));
            Host.castFromPlayer(PLAYER);
            assertTrue(plays(base + "/v/t21.mp4"));
            assertTrue(asked.toString(), Host.await(() -> asked.contains("rates"), 5000));
            // Waits 500 ms more, so handling of the empty answer runs before the server stops.
            Host.await(() -> false, 500);
        } finally {
            server.stop(0);
            System.clearProperty("switcher.file");
            System.clearProperty("qimo.cache.host");
        }
    }
}
