package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hessian.Qimo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.eventdata.QimoNotifyData;
import org.teldetix.video.qimo.parameterdata.DlnaPushUrlData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.video.module.v2.ModuleManager;

/** Jobs J11-J15: pushing videos and playlists to the simulated TVs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String DEVICES = "uuid=push-dongle-11; kind=dongle; name=Dongle A; ip=127.0.0.1\n"
            + "uuid=push-box-12; kind=box; name=Box B; ip=127.0.0.2; features=65536\n"
            + "uuid=push-dlna-13; kind=dlna; name=Renderer C; ip=127.0.0.3\n"
            + "uuid=push-dlna-14; kind=dlna; name=Renderer D; ip=127.0.0.4\n";
    final List<Object> events = new CopyOnWriteArrayList<>();
    String oldDevices;

    @Subscribe
    public void onBroadcast(QimoBroadcastData data) {
        events.add(data);
    }

    @Subscribe
    public void onNotify(QimoNotifyData data) {
        events.add(data);
    }

    @Before
    public void start() throws Exception {
        Host.proxy();
        oldDevices = System.getProperty("qimo.devices");
        File f = File.createTempFile("push-devices", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), DEVICES.getBytes("UTF-8"));
        System.setProperty("qimo.devices", f.getAbsolutePath());
        ModuleManager.registerEventSubscriber(this);
        assertTrue(Host.await(() -> Host.<QimoBooleanData>get(9013, null).getResult(), 5000));
        Host.get(8481, null);
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() == 4, 5000));
    }

    @After
    public void stop() {
        ModuleManager.unregisterEventSubscriber(this);
        System.setProperty("qimo.devices", oldDevices);
    }

    static int code(int action, android.os.Parcelable data) {
        return Host.send(action, data, 5000).getErrorCode();
    }

    @Test
    public void pushOnlineVideo() {
        for (String uuid : new String[]{"push-dongle-11", "push-box-12"}) {
            assertEquals(0, code(8451, new QimoConnectByUUIDData(uuid, "")));
            events.clear();
            String tvid = "tv-" + uuid;
            Qimo video = new Qimo.Builder("a-" + uuid, tvid).videoName("Video " + uuid).resolution(4).build();
            assertEquals(0, code(8464, new QimoPushData(video)));
            assertTrue(Host.await(() -> events.stream().anyMatch(e -> e instanceof QimoNotifyData && Host.describe(e).contains("\"tvId\":\"" + tvid + "\",") && Host.describe(e).contains("\"state\":1,")), 5000));
            String onTv = Host.describe(Host.<QimoGetVideoData>get(8502, null).getVideo());
            assertTrue(onTv, onTv.contains("tvId=" + tvid + " name=Video " + uuid) && onTv.contains(" state=1 "));
        }
        // A connect to a TV that is not there leaves the SDK with no device: the push finds none at send time.
        assertEquals(999999, code(8451, new QimoConnectByUUIDData("no-such-tv", "")));
        assertEquals(200000, code(8464, new QimoPushData(new Qimo.Builder("1", "2").build())));
    }

    /** Polls the renderer's state (9057) until it plays the url. */
    static boolean plays(String url) {
        return Host.await(() -> {
            String state = Host.describe(Host.send(9057, null, 300));
            return state.contains("path=" + url + ",") && state.contains(" state=1,");
        }, 5000);
    }

    @Test
    public void pushUrlToDlnaRenderer() {
        Qimo first = new Qimo.Builder("a13", "t13").videoName("Clip C").build();
        first.setM3u8Url("http://127.0.0.1:1/c.mp4");
        assertEquals(999999, code(9225, new QimoPushData(first)));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-13", "")));
        assertEquals(0, code(9225, new QimoPushData(first)));
        assertTrue(plays("http://127.0.0.1:1/c.mp4"));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dlna-14", "")));
        assertEquals(0, code(9043, new DlnaPushUrlData("t14", "a14", "http://127.0.0.1:1/d.mp4", "Clip D", 4)));
        assertTrue(plays("http://127.0.0.1:1/d.mp4"));
    }
}
