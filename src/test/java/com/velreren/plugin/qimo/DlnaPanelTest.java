package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.cast.control.DlnaCastController;

import com.sun.net.httpserver.HttpServer;

import hessian.Qimo;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

/** Seek, volume and rates from the player's cast panels on the DLNA renderer. */
@RunWith(RobolectricTestRunner.class)
public class DlnaPanelTest {
    static final String PLAYER = "com.example.dlnaplayer", DONGLE = PlaybackTest.DONGLE, DLNA = PlaybackTest.DLNA;
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer server;
    String base, tvid;
    static int runs;
    FrameLayout land;

    /** The URL server answers 480p (free; asked first), 720p (free) and 1080p (VIP only: s and vut set); the asked bid is the one selected. */
    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            asked.add(ex.getRequestURI().getPath() + "?" + q);
            String bid = ex.getRequestURI().getPath().equals("/dash") ? q.replaceAll(".*(?:^|&)bid=([^&]*).*", "$1") : "";
            byte[] body = ("{\"code\":\"A00000\",\"data\":{\"st\":100,\"p\":{\"bt\":0,\"et\":1800},\"program\":{\"video\":["
                    + rate(bid, 300, "") + "," + rate(bid, 500, "") + "," + rate(bid, 600, ",\"s\":0,\"vut\":[1]") + "]}}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("qimo.cache.host", base);
        System.setProperty("pingback.host", base);
        tvid = "t" + (70 + ++runs); // a new video each run: the dongle still shows the last one
        Qimo playing = new Qimo.Builder("a71", tvid).videoName("Film").resolution(4).build();
        Host.hostPlayer(PLAYER, playing);
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
    }

    String rate(String asked, int bid, String vip) {
        return "{\"_selected\":\"" + (asked.equals(String.valueOf(bid))) + "\",\"bid\":" + bid + ",\"dr\":-1,\"duration\":1800,\"url\":\"" + base + "/v/" + tvid + "-" + bid + ".m3u8\"" + vip + "}";
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("qimo.cache.host");
        System.clearProperty("pingback.host");
    }

    /** The player page (full screen) casts to the dongle, then, in cast mode, to the renderer, which gets the fetched URL. */
    void castToRenderer() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout portrait = new FrameLayout(page);
        land = new FrameLayout(page);
        portrait.setVisibility(View.GONE);
        page.setContentView(land);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData(DONGLE, ""), 5000).getErrorCode());
        Host.castFromPlayer(PLAYER);
        assertTrue(Host.await(() -> tvid.equals(PlaybackTest.tv(DONGLE, "tvid")) && (Integer) PlaybackTest.tv(DONGLE, "state") == 1, 5000));
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData(DLNA, ""), 5000).getErrorCode());
        Host.castFromPlayer(PLAYER);
        boolean plays = PushTest.plays(base + "/v/" + tvid + "-300.m3u8");
        assertTrue(asked.stream().filter(a -> a.startsWith("/dash")).count() + " asked, renderer: " + Host.describe(Host.send(9057, null, 300)), plays);
    }

    /** Clicks the rate panel's row for the rate code. */
    void chooseRate(int code) {
        land.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_rl).performClick();
        Host.await(() -> false, 300);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.dlanmodule_cast_rate_panel_list);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            offered.append(row.getTag()).append(' ');
            if (Integer.valueOf(code).equals(row.getTag())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("rate " + code + " not offered: " + offered);
    }

    /** The current rate is ignored; a VIP rate opens the purchase path (the stand-in user is not VIP) and stays pending; a free rate is fetched and pushed again. */
    @Test
    public void ratePanel() {
        castToRenderer();
        String firstVf = vf("bid=300&");
        asked.clear();
        chooseRate(2); // the current rate: ignored
        chooseRate(5);
        assertTrue(Host.await(() -> asked.stream().anyMatch(a -> a.contains("rseat=cast_qxd_1080p_buy")), 3000));
        assertTrue(DlnaCastController.getInstance().isRateChangePending());
        Host.await(() -> false, 500);
        assertFalse(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("/dash")));
        assertTrue(PushTest.plays(base + "/v/" + tvid + "-300.m3u8"));
        chooseRate(4);
        assertTrue(PushTest.plays(base + "/v/" + tvid + "-500.m3u8"));
        assertTrue(asked.stream().anyMatch(a -> a.startsWith("/dash?tvid=" + tvid + "&bid=500&")));
        // Each request is signed over its own query.
        assertTrue(firstVf, firstVf.matches("[0-9a-f]{32}") && vf("bid=500&").matches("[0-9a-f]{32}") && !firstVf.equals(vf("bid=500&")));
    }

    /** The signature (vf) of the URL server request with the part. */
    String vf(String part) {
        return asked.stream().filter(a -> a.startsWith("/dash?") && a.contains(part)).findFirst().orElse("").replaceAll(".*&vf=", "");
    }

    static int volume() {
        return (Integer) PlaybackTest.tv(DLNA, "volume");
    }

    /** On the renderer (the DLNA branches): seek bar, seek keys, the panel's volume keys and the phone's (508). */
    @Test
    public void mainPanelSeekAndVolume() {
        castToRenderer();
        PlayerPanelTest.drag(land.findViewById(R.id.dlanmodule_cast_main_panel_seekbar), 25);
        assertTrue(PlaybackTest.near(450000, DLNA));
        View forward = land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_fast_forward);
        TextView time = land.findViewById(R.id.dlanmodule_cast_main_panel_current_time);
        // The keys step from the time the panel shows: wait for the renderer's (past 07:30) and the keys to be enabled.
        assertTrue(Host.await(() -> forward.isEnabled() && PlayerPanelTest.seconds(time.getText().toString()) > 450, 5000));
        long at = PlaybackTest.pos(DLNA);
        // Held: the preview moves, the renderer seeks on release. Then a tap steps back 15 s.
        PlayerPanelTest.press(forward, 1500);
        assertTrue(Host.await(() -> PlaybackTest.pos(DLNA) > at + 20000, 4000));
        long ahead = PlaybackTest.pos(DLNA);
        PlayerPanelTest.press(land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_fast_backward), 100);
        assertTrue(Host.await(() -> PlaybackTest.pos(DLNA) < ahead - 10000, 4000));
        // The panel steps the level it keeps; the renderer is set to it.
        assertEquals(0, Host.send(9047, new QimoIntData(0), 5000).getErrorCode());
        PlayerPanelTest.press(land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_up), 100);
        assertTrue(Host.await(() -> volume() > 0, 4000));
        int level = volume();
        PlayerPanelTest.press(land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_down), 100);
        assertTrue(Host.await(() -> volume() == level - 5, 4000));
        module(508, true);
        assertTrue(Host.await(() -> volume() == level, 4000));
    }

    static void module(int action, boolean isUp) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, PLAYER);
        Bundle b = new Bundle();
        b.putBoolean("isup", isUp);
        bean.setBundle(b);
        Host.proxy().sendDataToPlugin(bean, null);
    }
}
