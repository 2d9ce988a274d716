package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cast.CastDataCenter;

import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;

import hessian.Qimo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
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
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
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

    @After
    public void settle() {
        // Lets events queued for the main thread run before Robolectric resets the looper.
        Host.await(() -> false, 500);
    }

    /** Connects the dongle, pushes a video and shows the main panel on a player page; returns its container. */
    FrameLayout castAndShowPanel() {
        ModuleManager.registerEventSubscriber(new HostListener());
        Host.await(() -> Host.<QimoBooleanData>get(9013, null).getResult(), 5000);
        Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000);
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build();
        assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout land = new FrameLayout(page);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, new FrameLayout(page), land));
        Bundle show = new Bundle();
        show.putBoolean("showDlan", true);
        module(506, show);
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
        assertTrue(Host.await(() -> !notifies.isEmpty() && data.getVideoState() == 2, 5000));
        assertEquals(2, notifies.get(0).state);
        assertTrue(broadcasts.contains(2));
        assertTrue(Host.await(() -> "Example video".equals(title.getText().toString()), 3000));

        // A notify with a new title, resolutions, speed and danmaku.
        listenerTheServiceSet().onReceiveMessage(notify("\"title\":\"Next episode\",\"play_state\":1,"
                + "\"play_duration\":600000,\"res\":\"8\",\"res_list\":[4,8],\"player_rate\":1.5,\"danmaku_state\":1"));
        assertTrue(Host.await(() -> "Next episode".equals(title.getText().toString()), 5000));
        assertEquals(150, data.getPlaySpeed());
        assertEquals(1, data.getDanmaState());
        assertEquals(600000, data.getDuration());
        assertEquals(8, data.getSelectedRate());
        assertEquals("2003", data.getQimo().getTv_id());
        assertEquals("Next episode", notifies.get(notifies.size() - 1).name);
        assertEquals(java.util.Arrays.asList(4, 8), notifies.get(notifies.size() - 1).allResolution);

        // A malformed notify is ignored.
        int before = notifies.size();
        listenerTheServiceSet().onReceiveMessage(notify("\"title\":\"Broken\",\"res_list\":\"none\""));
        Host.await(() -> false, 300);
        assertEquals(before, notifies.size());
    }

    @Test
    public void notifySessionKeyAndTypeRules() throws Exception {
        castAndShowPanel();
        NotifyMessageListener tv = listenerTheServiceSet();
        notifies.clear();
        tv.onReceiveMessage(notify("\"title\":\"Other phone\",\"play_state\":1,\"session\":\"another-session\""));
        tv.onReceiveMessage("");
        tv.onReceiveMessage("{\"type\":\"result\",\"value\":{\"result\":true}}");
        tv.onReceiveMessage("not json");
        Host.await(() -> false, 300);
        assertTrue(notifies.isEmpty());
        // Another session with a key that is not this phone's is let through, marked state 100.
        tv.onReceiveMessage(notify("\"title\":\"Other phone\",\"play_state\":1,\"session\":\"another-session\",\"key\":\"another-key\""));
        assertTrue(Host.await(() -> notifies.size() == 1, 3000));
        assertEquals(100, notifies.get(0).state);
    }
}
