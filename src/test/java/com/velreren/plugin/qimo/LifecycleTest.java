/*
 * Plays the host's player page through a whole life by sending player-module actions from a
 * "player" package: create, pause, stop, resume, visibility, foreground, device change, protocol
 * and destroy. It checks the cast panels, the saved play record, the pingbacks and the shared cast
 * state. Pingbacks go to a local HTTP server whose address is put in pingback.host. The steps
 * depend on their order: the TV must be playing before pause can save a play time, and destroy
 * comes last because it clears the state the earlier checks read.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import hessian.Qimo;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.playrecord.exbean.PlayRecordExBean;
import org.velreren.video.module.playrecord.exbean.RC;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.playback.QimoCastController;
import app.event.DlnaMessageEvent;
import qimo.qiyi.cast.ui.view.CastPanelManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Collects the type of each DlnaMessageEvent delivered while it is registered. The
     * copy-on-write list can be read from the test thread while a delivery thread writes to it.
     */
    public static class PanelListener {
        final List<Integer> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DlnaMessageEvent event) {
            types.add(event.getType());
        }
    }

    /**
     * Runs the main looper for 500 ms, since the condition is never true, so work queued by the
     * test has time to run before the next test starts.
     */
    @After
    public void settle() {
        Host.await(() -> false, 500);
    }

    /**
     * Sends a player-module action as the "player" package, with an optional bundle. The callback
     * ignores the answer, and nothing waits for it.
     */
    static void module(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, "player");
        bean.setBundle(bundle);
        Host.proxy().sendDataToPlugin(bean, answer -> { });
    }

    /**
     * Asks the host's play-record module with a query built by obtain(0) and an RC that holds only
     * the tvId. The answer is cast to RC, and it is null while no record exists.
     */
    static RC playRecord(String tvId) {
        PlayRecordExBean query = PlayRecordExBean.obtain(0);
        query.mRc = new RC();
        query.mRc.tvId = tvId;
        return (RC) ModuleManager.getInstance().getPlayRecordModule().getDataFromModule(query);
    }

    @Test
    public void hostLifecycleDrivesPanelsAndPlayRecord() throws Exception {
        List<String> pingbacks = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stores each request's decoded query string. The answer of 200 with length -1 has no
            // body.
            pingbacks.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Points pingbacks at the local server for this test only; the finally block clears it.
        System.setProperty("pingback.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
        Host.bound();
            Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000);
            StatusTest.mainThreadDelivery();
            module(512, null); // an earlier player page is gone
            // A plug-in casts to the dongle; its player page shows the main panel and the TV plays.
            Host.proxy().sendDataToPlugin(new CastPluginExBean(513, Host.PKG, "org.velreren.plugin.game"), answer -> { });
            assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
            Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build();
            assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            // Hands the player page and two empty containers to the player module.
            MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, new FrameLayout(page), new FrameLayout(page)));
            Bundle show = new Bundle();
            show.putBoolean("showDlan", true);
            module(506, show);
            CastDataCenter data = CastDataCenter.getInstance();
            // Waits for the TV to report playback with a play time above zero, because the pause
            // below saves that time and the record check expects it to be positive.
            PingbackTest.untilTvReports(() -> data.isVideoPlaying() && data.getPlayTime() > 0);

            // Pause saves the play record in the host's play-record module.
            module(510, null);
            // Polled, because the record shows up in the module only after the pause is handled.
            assertTrue(Host.await(() -> playRecord("2002") != null, 3000));
            RC rc = playRecord("2002");
            assertEquals("1001", rc.albumId);
            assertEquals("Example video", rc.videoName);
            assertEquals(1200, rc.videoDuration);
            assertTrue(rc.videoPlayTime > 0);

            // Stopped ends the panels' show time, resume starts it again: both report it.
            pingbacks.clear();
            module(511, null);
            assertTrue(Host.await(() -> pingbacks.stream().anyMatch(q -> q.contains("t=30") && q.contains("rpage=cast_f_control")), 3000));
            module(509, null);
            assertTrue(Host.await(() -> pingbacks.stream().anyMatch(q -> q.contains("t=22") && q.contains("rpage=cast_f_control")), 3000));

            // Hidden while casting: the push list is enabled; a visibility change without its bundle is ignored.
            Bundle hidden = new Bundle();
            hidden.putBoolean("isVisiable", false);
            module(543, hidden);
            assertTrue(data.isPushListEnabled());
            // Without the bundle the change is ignored, so the push list stays enabled.
            module(543, null);
            assertTrue(data.isPushListEnabled());

            Intent foreground = new Intent("org.velreren.video.action.ENTER_FOREGROUND");
            if (!shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(foreground)) {
                // The controller is a process-wide singleton that registered its receiver on the Application of
                // an earlier test (Robolectric makes one per test): register it on this one as it did then.
                Method register = QimoCastController.class.getDeclaredMethod("registerForegroundReceiver");
                register.setAccessible(true);
                register.invoke(QimoCastController.getInstance());
            }
            // The foreground broadcast must switch the shared cast state to live.
            RuntimeEnvironment.getApplication().sendBroadcast(foreground);
            assertTrue(Host.await(data::isLive, 3000));
            // Devices changed refreshes the panels; the protocol is taken from the connected device.
            PanelListener panelListener = new PanelListener();
            // The listener is registered only around 523, so only the events delivered during that
            // call are counted, and type 1 must be among them.
            MessageEventBusManager.getInstance().register(panelListener);
            module(523, null);
            MessageEventBusManager.getInstance().unregister(panelListener);
            assertTrue(panelListener.types.contains(1));
            // With the dongle connected, 536 must leave the cast manager on the Qimo protocol.
            module(536, null);
            assertTrue(CastManager.getInstance().isQimoProtocol());

            // Destroy releases the panels and the cast state.
            module(512, null);
            assertNull(CastPanelManager.getInstance().getCastMainPanel());
            assertFalse(data.isCastModel());
            assertFalse(data.isPendingLoad());
        } finally {
            // Always removes the pingback host and stops the server, even after a failed
            // assertion.
            System.clearProperty("pingback.host");
            server.stop(0);
        }
    }
}
