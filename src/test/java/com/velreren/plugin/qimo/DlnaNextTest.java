package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.cast.CastDataCenter;
import app.cast.playback.FakeTimeManager;
import app.event.DlnaMessageEvent;

import com.sun.net.httpserver.HttpServer;

import hessian.Qimo;

import java.net.InetSocketAddress;
import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

/** The end of a DLNA episode pushes the next one from the player's list, not within 15 s of the last push nor after a paid preview. */
@RunWith(RobolectricTestRunner.class)
public class DlnaNextTest {
    static final String PLAYER = "com.example.nextplayer";

    static void connect(String uuid) {
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData(uuid, ""), 5000).getErrorCode());
    }

    static boolean rendererAt(String url, int state) {
        return Host.await(() -> {
            java.util.concurrent.locks.LockSupport.parkNanos(300_000_000L); // asked seldom, not to crowd out the player's own polling
            String s = Host.describe(Host.send(9057, null, 300));
            return s.contains("path=" + url + ",") && s.contains(" state=" + state + ",");
        }, 8000);
    }

    static void touch(View panel, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        panel.dispatchTouchEvent(e);
        e.recycle();
    }

    HttpServer server;
    String base;
    final List<String> asked = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPanelEvent(DlnaMessageEvent event) {
        events.add(event.getType() + ":" + event.getValue());
    }

    @Before
    public void start() throws Exception {
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The URL server: every episode lasts 1800 s, as long as the renderer plays it; tvids 9xxx are paid, with a 1-min preview.
        server.createContext("/dash", ex -> {
            String tvid = ex.getRequestURI().getRawQuery().replaceAll(".*(?:^|&)tvid=([^&]*).*", "$1");
            asked.add(tvid);
            byte[] body = ("{\"code\":\"A00000\",\"data\":{\"st\":100,\"p\":{\"bt\":0,\"et\":1800},\"boss_ts\":{\"previewType\":\"1\",\"previewTime\":1,"
                    + "\"data\":{\"prv\":\"" + (tvid.startsWith("9") ? 1 : 0) + "\"}},\"program\":{\"video\":[{\"_selected\":\"true\","
                    + "\"bid\":300,\"dr\":-1,\"duration\":1800,\"url\":\"" + base + "/v/" + tvid + ".m3u8\"}]}}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("qimo.cache.host", base);
        MessageEventBusManager.getInstance().register(this);
    }

    @After
    public void stop() {
        MessageEventBusManager.getInstance().unregister(this);
        server.stop(0);
        System.clearProperty("qimo.cache.host");
    }

    /**
     * The player's page, cast first to the dongle (so the player is in cast mode), then to the renderer: the player's
     * cast goes there without the device list. Returns the main panel's touch panel, laid out.
     */
    View castToRenderer(String aid, String tvid) {
        Host.hostPlayer(PLAYER, new Qimo.Builder(aid, tvid).videoName("Episode " + tvid).resolution(4).build());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout portrait = new FrameLayout(page), land = new FrameLayout(page);
        portrait.setVisibility(View.GONE);
        LinearLayout root = new LinearLayout(page);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        connect("sim-dongle-0001");
        Host.castFromPlayer(PLAYER);
        assertTrue(Host.await(() -> tvid.equals(Host.<QimoGetVideoData>get(8502, null).getVideo().tvId), 5000));
        connect("sim-dlna-0003");
        Host.castFromPlayer(PLAYER);
        assertTrue(rendererAt(base + "/v/" + tvid + ".m3u8", 1));
        assertTrue(Host.await(() -> CastDataCenter.getInstance().getVideoState() == 1, 5000));
        View touchPanel = land.findViewById(R.id.dlanmodule_cast_main_panel_touch_panel);
        if (touchPanel.getVisibility() != View.VISIBLE) {
            land.findViewById(R.id.dlanmodule_cast_main_panel_model_change_icon).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the panel is laid out
        return touchPanel;
    }

    /** The host's episode list in the data center (the tree has no code that fills it from the host). */
    static void episodes(String aid, String... tvids) {
        List<QimoVideoListItem> list = new ArrayList<>();
        for (String tvid : tvids) {
            QimoVideoListItem item = new QimoVideoListItem();
            item.aid = aid;
            item.tvid = tvid;
            item.title = "Episode " + tvid;
            list.add(item);
        }
        CastDataCenter.getInstance().setVideoList(list);
    }

    /** The user swipes the touch panel to the end of the video. */
    static void swipeToEnd(View touchPanel) {
        touch(touchPanel, MotionEvent.ACTION_DOWN, 10);
        touch(touchPanel, MotionEvent.ACTION_MOVE, 100);
        touch(touchPanel, MotionEvent.ACTION_MOVE, 100000);
    }

    @Test
    public void episodeEndPushesNextButNotWithin15s() {
        View touchPanel = castToRenderer("7001", "8001");
        episodes("7001", "8001", "8002", "8003");
        // Swiped to the end of the episode: the next one is pushed at once.
        swipeToEnd(touchPanel);
        assertTrue(rendererAt(base + "/v/8002.m3u8", 1));
        // The finger is lifted once the swiped time has given way to the new episode's: the release seeks to the time shown.
        assertTrue(Host.await(() -> !FakeTimeManager.getInstance().hasFakeTime(), 5000));
        touch(touchPanel, MotionEvent.ACTION_UP, 100000);
        assertTrue(Host.await(() -> !FakeTimeManager.getInstance().hasFakeTime(), 5000));

        // The episode then runs out within 15 s of its push: it is not followed, and the user is told.
        assertEquals(0, Host.send(9049, new QimoIntData(1797000), 5000).getErrorCode());
        String refused = RuntimeEnvironment.getApplication().getString(R.string.dlanmodule_cast_position_invalid);
        assertTrue(Host.await(() -> ShadowToast.showedToast(refused), 8000));
        Host.await(() -> false, 2000);
        assertTrue(rendererAt(base + "/v/8002.m3u8", 4));
        assertFalse(asked.contains("8003"));
    }

    @Test
    public void paidPreviewEndOffersVipInsteadOfNextEpisode() {
        View touchPanel = castToRenderer("9000", "9001");
        episodes("9000", "9001", "9002");
        // A paid episode's preview swiped to its end: the purchase is offered (panel event 20), the next episode is not fetched.
        swipeToEnd(touchPanel);
        assertTrue(Host.await(() -> events.contains("20:true"), 5000));
        touch(touchPanel, MotionEvent.ACTION_UP, 100000);
        assertTrue(Host.await(() -> !FakeTimeManager.getInstance().hasFakeTime(), 5000));
        assertFalse(asked.contains("9002"));
        assertTrue(rendererAt(base + "/v/9001.m3u8", 1));
    }
}
