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

    static final String PLAYER = "com.example.hostplayer";
    final List<Object> actions = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onAction(org.teldetix.video.qimo.eventdata.CastActionEvent event) {
        actions.add(Host.describe(event));
    }

    /** The host's player plug-in: answers the cast module's queries about the video it plays. */
    static void hostPlayer(Qimo playing) {
        new org.velreren.android.plugin.ipc.AbstractPluginEnterProxy() {
            @Override
            public org.velreren.video.module.plugin.exbean.PluginExBean getDataFromPlugin(org.velreren.video.module.plugin.exbean.PluginExBean bean) {
                android.os.Bundle answer = new android.os.Bundle();
                if (bean.getAction() == 3804) {
                    answer.putSerializable("result", playing);
                } else if (bean.getAction() == 3801) {
                    answer.putSerializable("result", 1200000);
                }
                org.velreren.video.module.plugin.exbean.PluginExBean result = new org.velreren.video.module.plugin.exbean.PluginExBean(bean.getAction(), PLAYER);
                result.setBundle(answer);
                return result;
            }

            @Override
            public void sendDataToPlugin(org.velreren.video.module.plugin.exbean.PluginExBean bean, org.velreren.android.plugin.ipc.AidlPlugCallback callback) {
            }
        }.registerPluginEnterProxy(PLAYER);
    }

    @Test
    public void castHostPlayerVideo() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        org.velreren.basecore.eventbus.MessageEventBusManager.getInstance().register(this);
        hostPlayer(new Qimo.Builder("a15", "t15").videoName("Host video").resolution(4).build());
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout portrait = new android.widget.FrameLayout(page), land = new android.widget.FrameLayout(page);
        portrait.setVisibility(android.view.View.GONE);
        land.setVisibility(android.view.View.GONE);
        android.widget.LinearLayout root = new android.widget.LinearLayout(page);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        org.velreren.basecore.eventbus.MessageEventBusManager.getInstance().post(new org.teldetix.video.qimo.eventdata.DlanModuleEvent(100, 16, page, portrait, land));
        assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dongle-11", "")));
        org.teldetix.video.qimo.businessdata.CastPluginExBean bean = new org.teldetix.video.qimo.businessdata.CastPluginExBean(513, Host.PKG, PLAYER);
        android.os.Bundle b = new android.os.Bundle();
        b.putString("fromWhere", "video");
        bean.setBundle(b);
        Host.proxy().sendDataToPlugin(bean, null);
        Host.await(() -> false, 3000);
        System.out.println("ACTIONS " + actions);
        System.out.println("8502 " + Host.describe(Host.<QimoGetVideoData>get(8502, null).getVideo()));
        System.out.println("PANEL " + qimo.qiyi.cast.ui.view.CastPanelManager.getInstance().isMainPanelShowing() + " " + qimo.qiyi.cast.ui.view.CastPanelManager.getInstance().isLandViewVisible()+ " " + qimo.qiyi.cast.ui.view.CastPanelManager.getInstance().isPortraitViewVisible());
        org.velreren.basecore.eventbus.MessageEventBusManager.getInstance().unregister(this);
    }

    /** Sends the player module's 513 as the host player does. */
    static void castFromPlayer() {
        org.teldetix.video.qimo.businessdata.CastPluginExBean bean = new org.teldetix.video.qimo.businessdata.CastPluginExBean(513, Host.PKG, PLAYER);
        android.os.Bundle b = new android.os.Bundle();
        b.putString("fromWhere", "video");
        bean.setBundle(b);
        Host.proxy().sendDataToPlugin(bean, null);
    }

    static android.app.Activity playerPage() {
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout portrait = new android.widget.FrameLayout(page), land = new android.widget.FrameLayout(page);
        portrait.setVisibility(android.view.View.GONE);
        land.setVisibility(android.view.View.GONE);
        android.widget.LinearLayout root = new android.widget.LinearLayout(page);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        org.velreren.basecore.eventbus.MessageEventBusManager.getInstance().post(new org.teldetix.video.qimo.eventdata.DlanModuleEvent(100, 16, page, portrait, land));
        return page;
    }

    @Test
    public void playerFetchesUrlForRenderer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> asked = new CopyOnWriteArrayList<>();
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            asked.add(ex.getRequestURI().getPath() + "?" + q);
            String id = q.replaceAll(".*(?:^|&)(?:tvid|lp)=([^&]*).*", "$1");
            String body = ex.getRequestURI().getPath().equals("/dash")
                    ? "{\"code\":\"A00000\",\"data\":{\"st\":100,\"p\":{\"bt\":0,\"et\":60},\"program\":{\"video\":[{\"_selected\":\"true\",\"bid\":300,\"dr\":-1,\"duration\":60,\"url\":\"" + base + "/v/" + id + ".m3u8\"}]}}}"
                    : "{\"code\":\"A00000\",\"data\":{\"boss\":0,\"streams\":[{\"bid\":4,\"url\":\"" + base + "/live/" + id + ".m3u8\"}]}}";
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("qimo.cache.host", base);
        System.setProperty("qimo.live.host", base);
        try {
            hostPlayer(new Qimo.Builder("a16", "t16").videoName("On demand").resolution(4).build());
            playerPage();
            assertEquals(0, code(8451, new QimoConnectByUUIDData("push-dongle-11", "")));
            castFromPlayer();
            assertTrue(Host.await(() -> Host.describe(Host.<QimoGetVideoData>get(8502, null).getVideo()).contains("tvId=t16 "), 5000));
            for (String name : new String[]{"Renderer C", "Renderer D"}) {
                org.velreren.basecore.eventbus.MessageEventBusManager.getInstance().post(new dlan.cast.core.event.PlayControlEvent(1, true));
                android.view.View list = field(field(qimo.qiyi.cast.ui.view.CastPanelManager.getInstance(), "devicesListPanel"), "rootView");
                assertTrue(Host.await(() -> row(list, name) != null, 5000));
                row(list, name).performClick();
                assertTrue(plays(base + "/v/t16.m3u8"));
            }
            System.out.println("ASKED " + asked);
        } finally {
            server.stop(0);
            System.clearProperty("qimo.cache.host");
            System.clearProperty("qimo.live.host");
        }
    }

    /** The clickable row of the device-list panel that shows the name. */
    static android.view.View row(android.view.View v, String name) {
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = row(g.getChildAt(i), name);
                if (found != null) {
                    return found.isClickable() || !v.isClickable() ? found : v;
                }
            }
            return null;
        }
        return v instanceof android.widget.TextView && name.contentEquals(((android.widget.TextView) v).getText()) ? v : null;
    }

    static void dump(android.view.View v, String indent) {
        System.out.println("VIEW " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " click=" + v.isClickable() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
