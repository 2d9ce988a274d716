package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cast.CastDataCenter;
import qimo.qiyi.cast.ui.view.CastPanelManager;

import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;

import hessian.Qimo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.android.AndroidDependenciesDetector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.eventdata.QimoNotifyData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.v2.ModuleManager;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    final List<QimoVideoDesc> notifies = new CopyOnWriteArrayList<>();
    final List<Integer> broadcasts = new CopyOnWriteArrayList<>();

    public class HostListener {
        @Subscribe
        public void onNotify(QimoNotifyData data) throws Exception {
            notifies.add((QimoVideoDesc) field(data, "videoDesc"));
        }

        @Subscribe
        public void onBroadcast(QimoBroadcastData data) {
            broadcasts.add(data.getType());
        }
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void module(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, "player");
        bean.setBundle(bundle);
        Host.proxy().sendDataToPlugin(bean, answer -> { });
    }

    /**
     * Gives the host's two buses a fresh main-thread delivery, as on Android. EventBus looks for Android's main thread
     * once, and a bus built before Robolectric has a main looper (e.g. in a test's @BeforeClass) gets none and runs
     * the panels' MAIN subscribers on the posting thread; and a poster whose message Robolectric dropped with the
     * previous test's looper never delivers again.
     */
    static void mainThreadDelivery() throws Exception {
        for (Object bus : new Object[]{field(MessageEventBusManager.getInstance(), "bus"), staticField(ModuleManager.class, "GLOBAL_BUS")}) {
            MainThreadSupport support = AndroidDependenciesDetector.instantiateAndroidComponents().defaultMainThreadSupport;
            setField(bus, "mainThreadSupport", support);
            setField(bus, "mainThreadPoster", support.createPoster((EventBus) bus));
        }
    }

    static Object staticField(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @After
    public void settle() {
        // Lets events queued for the main thread run before Robolectric resets the looper.
        Host.await(() -> false, 500);
    }

    /** Connects the dongle and pushes a video from the host. */
    void castToDongle() throws Exception {
        ModuleManager.registerEventSubscriber(new HostListener());
        module(512, null); // an earlier player page is gone
        mainThreadDelivery();
        Host.bound();
        Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000);
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build();
        assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
    }

    /** Then shows the main panel on a player page; returns its container. */
    FrameLayout castAndShowPanel() throws Exception {
        castToDongle();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout land = new FrameLayout(page);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, new FrameLayout(page), land));
        Bundle show = new Bundle();
        show.putBoolean("showDlan", true);
        module(506, show);
        assertTrue(Host.await(() -> CastPanelManager.getInstance().getCastMainPanel().isShowing(), 3000));
        return land;
    }

    static NotifyMessageListener listenerTheServiceSet() throws Exception {
        return (NotifyMessageListener) field(field(field(Host.proxy(), "qimoService"), "mSDK"), "mNotifyListener");
    }

    static String notify(String value) {
        return "{\"type\":\"sync\",\"control\":\"play\",\"value\":{\"album_id\":\"1001\",\"video_id\":\"2003\"," + value + "}}";
    }

    @Test
    public void tvNotifiesReachHostDataCenterAndPanel() throws Exception {
        FrameLayout land = castAndShowPanel();
        TextView title = land.findViewById(R.id.dlanmodule_cast_main_panel_title);
        CastDataCenter data = CastDataCenter.getInstance();

        // The TV pauses on a click and notifies: host events, data center and panel title follow.
        notifies.clear();
        Host.get(8473, null);
        assertTrue(Host.await(() -> notifies.stream().anyMatch(n -> n.state == 2) && data.getVideoState() == 2, 5000));
        assertTrue(broadcasts.contains(2));
        PingbackTest.untilTvReports(() -> "Example video".equals(title.getText().toString()));

        // A notify with a new title, resolutions, speed and danmaku. While an update job runs, a notify's update is
        // dropped (one job in flight), so the TV repeats it until the panel shows it.
        String next = notify("\"title\":\"Next episode\",\"play_state\":1,"
                + "\"play_duration\":600000,\"res\":\"8\",\"res_list\":[4,8],\"player_rate\":1.5,\"danmaku_state\":1");
        for (int i = 0; i < 5 && !"Next episode".equals(title.getText().toString()); i++) {
            listenerTheServiceSet().onReceiveMessage(next);
            Host.await(() -> "Next episode".equals(title.getText().toString()), 1000);
        }
        assertEquals("Next episode", title.getText().toString());
        assertEquals(150, data.getPlaySpeed());
        assertEquals(1, data.getDanmaState());
        assertEquals(600000, data.getDuration());
        assertEquals(8, data.getSelectedRate());
        assertEquals("2003", data.getQimo().getTv_id());
        assertTrue(notifies.stream().anyMatch(n -> "Next episode".equals(n.name) && n.allResolution.equals(java.util.Arrays.asList(4, 8))));

        // A malformed notify is ignored.
        listenerTheServiceSet().onReceiveMessage(notify("\"title\":\"Broken\",\"res_list\":\"none\""));
        Host.await(() -> false, 300);
        assertTrue(notifies.stream().noneMatch(n -> "Broken".equals(n.name)));
    }

    @Test
    public void notifySessionKeyAndTypeRules() throws Exception {
        castToDongle();
        NotifyMessageListener tv = listenerTheServiceSet();
        notifies.clear();
        tv.onReceiveMessage(notify("\"title\":\"Other phone\",\"play_state\":1,\"session\":\"another-session\""));
        tv.onReceiveMessage("");
        tv.onReceiveMessage("{\"type\":\"result\",\"value\":{\"result\":true}}");
        tv.onReceiveMessage("not json");
        Host.await(() -> false, 300);
        assertTrue(notifies.stream().noneMatch(n -> "Other phone".equals(n.name)));
        // Another session with a key that is not this phone's is let through, marked state 100.
        tv.onReceiveMessage(notify("\"title\":\"Other phone\",\"play_state\":1,\"session\":\"another-session\",\"key\":\"another-key\""));
        assertTrue(Host.await(() -> notifies.stream().anyMatch(n -> "Other phone".equals(n.name) && n.state == 100), 3000));
    }
}
