package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.control.DlnaCastController;

import hessian.Qimo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.DlnaPushUrlData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.playrecord.exbean.RC;

import qimo.cast.action.ObserverRegistry;
import qimo.qiyi.cast.ui.view.CastPanelManager;

/** The player module (CastPluginExBean through the proxy) and the cast panels on the simulated TVs. */
@RunWith(RobolectricTestRunner.class)
public class CastFlowTest {
    /** The host plug-in that calls the player module; it answers 3804 with the video its player shows. */
    static final String CALLER = "com.example.player";
    static volatile Qimo playing;
    static final List<Object[]> HOST_EVENTS = new CopyOnWriteArrayList<>();

    Activity page;
    FrameLayout portrait;
    FrameLayout land;

    static {
        new AbstractPluginEnterProxy() {
            @Override
            public PluginExBean getDataFromPlugin(PluginExBean bean) {
                if (bean.getAction() != 3804 || playing == null) {
                    return null;
                }
                PluginExBean answer = new PluginExBean(3804, CALLER);
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", playing);
                answer.setBundle(bundle);
                return answer;
            }

            @Override
            public void sendDataToPlugin(PluginExBean bean, AidlPlugCallback callback) {
            }
        }.registerPluginEnterProxy(CALLER);
        ObserverRegistry.register((event, value) -> HOST_EVENTS.add(new Object[]{event, value}));
    }

    static Qimo video(String aid, String tvid, String name) {
        return new Qimo.Builder(aid, tvid).videoName(name).resolution(16).build();
    }

    static void module(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, CALLER);
        bean.setBundle(bundle);
        Host.proxy().sendDataToPlugin(bean, null);
        Host.await(() -> true, 0);
    }

    static Object moduleGet(int action) {
        PluginExBean answer = Host.proxy().getDataFromPlugin(new CastPluginExBean(action, Host.PKG, CALLER));
        return answer.getBundle().getSerializable("result");
    }

    static QimoVideoDesc tv() {
        return Host.<QimoGetVideoData>get(8502, null).getVideo();
    }

    static void connect(String uuid) {
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData(uuid, ""), 5000).getErrorCode());
    }

    /** Connects the dongle and stops what an earlier test left playing, so its late stop notice cannot land on the next cast. */
    static void connectIdleDongle() {
        connect("sim-dongle-0001");
        if (tv().state == 1) {
            Host.get(8503, null);
            assertTrue(Host.await(() -> tv().state != 1, 3000));
        }
        Host.await(() -> false, 500);
    }

    /** The player's "push to TV": 513 pushes the caller's video; waits until the TV plays it. */
    static void castFromPlayer(Qimo v) {
        castFromPlayer(v, "");
    }

    /** iconPosition: where the player's cast icon is, "x#y"; the quit buttons animate back to it. */
    static void castFromPlayer(Qimo v, String iconPosition) {
        playing = v;
        Bundle bundle = new Bundle();
        bundle.putString("fromWhere", "player");
        bundle.putString("qimoPosition", iconPosition);
        module(513, bundle);
        assertTrue(Host.await(() -> v.getTv_id().equals(tv().tvId) && tv().state == 1
                && Integer.valueOf(2).equals(moduleGet(531)), 5000));
    }

    /** 514, then waits until the TV has stopped and its notices are in. */
    static void leave() {
        module(514, null);
        assertTrue(Host.await(() -> tv().state != 1, 3000));
        Host.await(() -> false, 1000);
    }

    static Object lastHostEvent(int event) {
        Object found = null;
        for (Object[] e : HOST_EVENTS) {
            if ((int) e[0] == event) {
                found = e[1];
            }
        }
        return found;
    }

    @Before
    public void start() {
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        page = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(page);
        portrait = new FrameLayout(page);
        land = new FrameLayout(page);
        land.setVisibility(View.GONE);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        HOST_EVENTS.clear();
    }

    @Test
    public void playerMetadataReachesDataCenterPushAndPanels() {
        connectIdleDongle();
        Bundle current = new Bundle();
        current.putSerializable("qimo", video("3001", "4001", "Film A"));
        module(102, current);
        assertEquals("4001", moduleGet(504));
        assertEquals("3001", moduleGet(503));
        module(102, new Bundle());  // no "qimo": the stored video stays
        assertEquals("4001", moduleGet(504));

        Bundle record = new Bundle();
        record.putString("mTvYear", "2024");
        record.putInt("mVideoOrder", 7);
        record.putString("mNextTvId", "4002");
        module(107, record);
        Bundle subtitle = new Bundle();
        subtitle.putBoolean("isExist", true);
        module(530, subtitle);
        assertTrue(CastDataCenter.getInstance().hasSubtitle());

        castFromPlayer(video("3001", "4001", "Film A"));
        Bundle live = new Bundle();
        live.putString("liveState", "Live");
        live.putString("popularity", "12k");
        module(505, live);
        assertEquals("Live", ((TextView) portrait.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_state)).getText().toString());
        assertEquals("12k", ((TextView) portrait.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_popularity)).getText().toString());

        // The play record of the cast carries the player's 107 data.
        assertTrue(Host.await(() -> CastDataCenter.getInstance().getPlayTime() > 0, 10000));
        RC rc = DlnaCastController.getInstance().createPlayRecord();
        assertEquals("2024", rc.tvYear);
        assertEquals("7", rc.videoOrder);
        assertEquals("4002", rc.nextTvid);

        // 535 reaches the main panel while a sub-panel is open over it.
        Bundle full = new Bundle();
        full.putBoolean("showDlan", true);
        module(506, full);
        assertEquals(View.VISIBLE, land.getVisibility());
        land.findViewById(R.id.dlanmodule_cast_main_panel_change_device).performClick();
        View episodes = land.findViewById(R.id.dlanmodule_cast_main_panel_qimo_episode_rl);
        for (boolean ready : new boolean[]{true, false}) {
            Bundle episode = new Bundle();
            episode.putBoolean("isEpisodeReady", ready);
            module(535, episode);
            assertEquals(ready ? View.VISIBLE : View.GONE, episodes.getVisibility());
        }
        assertEquals(true, moduleGet(507));  // back closes the sub-panel
        leave();
    }

    /** A view of the device-list panel, by its field name. */
    static View panelView(String field) throws ReflectiveOperationException {
        Field panel = CastPanelManager.class.getDeclaredField("devicesListPanel");
        panel.setAccessible(true);
        Object devicesList = panel.get(CastPanelManager.getInstance());
        Field view = devicesList.getClass().getDeclaredField(field);
        view.setAccessible(true);
        return (View) view.get(devicesList);
    }

    /** Clicks the device-list panel's row that shows the device name. */
    static void clickDeviceRow(String name) throws ReflectiveOperationException {
        View list = panelView("deviceList");
        assertTrue(Host.await(() -> row(list, name) != null, 3000));
        row(list, name).performClick();
    }

    static View row(View view, String name) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view.getId() == R.id.dlanmodule_devices_list_item_rl) {
            TextView text = view.findViewById(R.id.dlanmodule_devices_list_item_name);
            return text != null && name.contentEquals(text.getText()) ? view : null;
        }
        return null;
    }

    static int rendererState() {
        return ((QimoActionStateResult) Host.send(9057, null, 3000)).getState().state;
    }

    @Test
    public void switchTvFromDeviceListPanel() throws ReflectiveOperationException {
        connect("sim-dlna-0003");
        assertEquals(0, Host.send(9043, new DlnaPushUrlData("6000", "5001", "http://127.0.0.1/v/6000.mp4", "Trailer", 2), 5000).getErrorCode());
        assertEquals(0, Host.send(9044, null, 5000).getErrorCode());
        assertTrue(Host.await(() -> rendererState() == 1, 3000));

        // The player's push with the renderer connected shows the device list; the countdown to
        // the renderer starts, and the user cancels it: nothing is pushed.
        portrait.setVisibility(View.GONE);
        playing = video("5001", "6001", "Film B");
        Bundle bundle = new Bundle();
        bundle.putString("fromWhere", "player");
        module(513, bundle);
        assertTrue(Host.await(CastPanelManager.getInstance()::isDevicesListPanelShowing, 3000));
        View tip = panelView("autoPushDeviceTip");
        assertTrue(Host.await(() -> tip.getVisibility() == View.VISIBLE, 3000));
        assertTrue(((TextView) panelView("connectTipView")).getText().toString().contains("Kitchen TV"));
        panelView("cancelConnectView").performClick();
        assertEquals(View.GONE, tip.getVisibility());
        Host.await(() -> false, 3500);
        assertEquals("", CastDataCenter.getInstance().getVideoTitle());

        // The host reports a device change (523): the list is refreshed. A row click then stops
        // the renderer and pushes the player's video to the dongle.
        module(523, null);
        clickDeviceRow("Living room dongle");
        assertTrue(Host.await(() -> "6001".equals(tv().tvId) && tv().state == 1, 5000));
        connect("sim-dlna-0003");
        assertTrue(rendererState() != 1);
    }

    @Test
    public void autoPushToLastDeviceAfterCountdown() throws ReflectiveOperationException {
        connectIdleDongle();  // the dongle becomes the last-used device
        Host.get(8452, null);
        assertTrue(Host.await(() -> CastManager.getInstance().getConnectedDevice() == null, 3000));

        // Nothing connected: the player's push shows the device list. The host then connects
        // the remembered dongle and reports the change (523); its row rebinds, but no countdown
        // starts while the half panel is visible.
        playing = video("5002", "6002", "Film C");
        Bundle bundle = new Bundle();
        bundle.putString("fromWhere", "player");
        module(513, bundle);
        assertTrue(Host.await(CastPanelManager.getInstance()::isDevicesListPanelShowing, 3000));
        connect("sim-dongle-0001");
        module(523, null);
        View tip = panelView("autoPushDeviceTip");
        Host.await(() -> false, 1500);
        assertEquals(View.GONE, tip.getVisibility());

        // Without the half panel the next rebind starts the countdown; when it runs out the
        // list closes and the dongle plays the player's video.
        portrait.setVisibility(View.GONE);
        module(523, null);
        assertTrue(Host.await(() -> tip.getVisibility() == View.VISIBLE, 3000));
        assertTrue(((TextView) panelView("connectTipView")).getText().toString().contains("Living room dong"));  // the name cut to width 17
        assertTrue(tv().state != 1);
        assertTrue(Host.await(() -> "6002".equals(tv().tvId) && tv().state == 1, 6000));
        assertFalse(CastPanelManager.getInstance().isDevicesListPanelShowing());
        leave();
    }

    /** The host's episode list in the data center (the tree has no code that fills it from the host). */
    static void episodes(String... tvids) {
        List<QimoVideoListItem> list = new ArrayList<>();
        for (String tvid : tvids) {
            QimoVideoListItem item = new QimoVideoListItem();
            item.aid = "7001";
            item.tvid = tvid;
            item.title = "Episode " + tvid;
            list.add(item);
        }
        CastDataCenter.getInstance().setVideoList(list);
    }

    @Test
    public void playNextFromMainPanel() {
        connectIdleDongle();
        portrait.setVisibility(View.GONE);
        castFromPlayer(video("7001", "8001", "Episode 8001"));
        assertEquals(View.VISIBLE, land.getVisibility());
        // The episode reaches its end on the TV (1200 s), then the user asks for the next one.
        assertEquals(0, Host.send(8484, new QimoIntData(1199000), 5000).getErrorCode());
        assertTrue(Host.await(() -> tv().state != 1 && CastDataCenter.getInstance().getVideoState() != 1, 5000));
        Host.await(() -> false, 500);
        episodes("8001", "8002", "8003");
        View next = land.findViewById(R.id.dlanmodule_cast_main_panel_play_next);
        next.performClick();
        assertTrue(Host.await(() -> "8002".equals(tv().tvId) && tv().state == 1, 5000));
        // The last episode has no next one: nothing is pushed.
        episodes("8001", "8002");
        next.performClick();
        Host.await(() -> false, 1000);
        assertEquals("8002", tv().tvId);
        assertEquals(1, tv().state);
        leave();
    }

    @Test
    public void leaveCastModeByQuitButtons514And8503() {
        connectIdleDongle();
        castFromPlayer(video("1001", "2002", "Episode 1"));
        assertEquals(View.VISIBLE, portrait.getVisibility());
        // The 1-s polling brings the TV's position; a late cast-icon notice of the old video can stop it.
        Host.await(() -> CastDataCenter.getInstance().getPlayTime() > 0, 5000);
        long position = CastDataCenter.getInstance().getPlayTime();

        // The half panel's quit button, with no icon position: it quits without the animation.
        portrait.findViewById(R.id.dlanmodule_cast_half_panel_quit).performClick();
        assertTrue(Host.await(() -> tv().state != 1, 3000));
        assertEquals(View.GONE, portrait.getVisibility());
        Qimo handedBack = (Qimo) lastHostEvent(ObserverRegistry.EVENT_START_PLAYBACK);
        assertEquals("2002", handedBack.getTv_id());
        assertEquals(position, handedBack.getSeekTime());
        assertEquals(false, moduleGet(502));

        // With the half panel's anchor gone, the next cast shows the main panel; 514 leaves it.
        castFromPlayer(video("1001", "2003", "Episode 2"));
        assertEquals(View.VISIBLE, land.getVisibility());
        module(514, null);
        assertTrue(Host.await(() -> tv().state != 1, 3000));
        assertEquals(View.GONE, land.getVisibility());
        assertEquals("2003", ((Qimo) lastHostEvent(ObserverRegistry.EVENT_START_PLAYBACK)).getTv_id());

        // The main panel's quit button, animated back to the player's cast icon.
        castFromPlayer(video("1001", "2004", "Episode 3"), "120.5#48");
        land.findViewById(R.id.dlanmodule_cast_main_panel_quit).performClick();
        assertTrue(Host.await(() -> tv().state != 1, 3000));
        assertEquals(View.GONE, land.getVisibility());
        assertEquals("2004", ((Qimo) lastHostEvent(ObserverRegistry.EVENT_START_PLAYBACK)).getTv_id());

        // 8503: the back action stops the TV.
        assertEquals(0, Host.send(8464, new QimoPushData(video("1001", "2005", "Episode 4")), 5000).getErrorCode());
        assertTrue(Host.await(() -> "2005".equals(tv().tvId), 3000));
        Host.get(8503, null);
        assertTrue(Host.await(() -> tv().state != 1, 3000));
    }
}
