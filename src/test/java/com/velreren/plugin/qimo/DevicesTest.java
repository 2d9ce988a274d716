/*
 * Tests the plug-in's device handling by sending numbered actions through the Host helper and
 * checking the answers: the device lists, connecting and disconnecting, renaming, discovery as the
 * network and connectivity change, adding a device by IP from the settings screen, and an APK
 * upload to a YunOS TV. Which devices exist comes from the file named by the system property
 * "qimo.devices". network() rewrites that file and asks for a new search, and restore() puts the
 * original path back after each test. A listener registered once for the whole class collects
 * broadcasts and message types into static lists, which tests clear before they check them.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import app.event.DlnaMessageEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.parameterdata.QimoActionSeekData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.teldetix.video.qimo.parameterdata.QimoGetConnectedDeviceData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;
import org.teldetix.video.qimo.parameterdata.QimoVariablesData1;
import org.teldetix.video.qimo.parameterdata.QimoVariablesData2;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.v2.ModuleManager;

/** Finding, adding by IP, listing, connecting and renaming devices, YunOS upload. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * These uuids also appear in the two sample device lines below.
     */
    static final String DONGLE = "sim-dongle-0001", DLNA = "sim-dlna-0003";
    /**
     * One device per line, as "key=value" fields split by "; ". The name is what connected() and
     * the panel rows show.
     */
    static final String SAMPLE_DONGLE = "uuid=sim-dongle-0001; kind=dongle; name=Living room dongle; ip=127.0.0.1; duration=1200";
    static final String SAMPLE_DLNA = "uuid=sim-dlna-0003; kind=dlna; name=Kitchen TV; ip=127.0.0.3; manufacturer=Example Electronics; model=Renderer 1";
    /**
     * Copy-on-write, because the event buses add to these lists while the test thread reads them
     * inside await loops.
     */
    static final List<QimoBroadcastData> BROADCASTS = new CopyOnWriteArrayList<>();
    static final List<Integer> MESSAGES = new CopyOnWriteArrayList<>();
    /**
     * The device-file path in effect when each test starts, so restore() can put it back.
     */
    private String sampleFile;

    public static class HostListener {
        @Subscribe
        public void onBroadcast(QimoBroadcastData data) {
            BROADCASTS.add(data);
        }

        @Subscribe
        public void onMessage(DlnaMessageEvent event) {
            MESSAGES.add(event.getType());
        }
    }

    /**
     * Registered once for the class and never unregistered, so the lists keep filling across tests
     * and must be cleared before a check.
     */
    @BeforeClass
    public static void listen() {
        HostListener listener = new HostListener();
        ModuleManager.registerEventSubscriber(listener);
        MessageEventBusManager.getInstance().register(listener);
    }

    @Before
    public void start() {
        // Waits up to 5 s until the 8345 list holds exactly two devices. A "*" marking the
        // connected one does not change the count.
        assertTrue(Host.bound() && Host.await(() -> uuids(8345, null).size() == 2, 5000));
        sampleFile = System.getProperty("qimo.devices");
    }

    @After
    public void restore() {
        // Points discovery back at the sample file after a test that called network().
        System.setProperty("qimo.devices", sampleFile);
        // Set only by uploadApkToYunosTv.
        System.clearProperty("qimo.yunos.port");
    }

    /** Points the simulated network at these device lines and lets the plug-in search again (8481). */
    static void network(String... lines) throws Exception {
        File file = File.createTempFile("devices", ".txt");
        // Removed only when the JVM exits, so the plug-in can still read it during the test.
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        // The property is set before 8481, so the search that 8481 starts reads the new lines.
        System.setProperty("qimo.devices", file.getAbsolutePath());
        Host.get(8481, null);
    }

    /** Connectivity as the phone reports it: Wi-Fi, mobile data, or none (null). */
    static void connectivity(Integer type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null there is no active network. Otherwise a connected network of the given type,
        // such as TYPE_WIFI, is reported.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Wi-Fi is enabled for every type. The broadcast lets receivers see the change, since
        // setting the shadow alone notifies no one.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** QimoActivity, which shows FragmentPushVideo once it holds the bound service. */
    static QimoActivity pushVideoScreen() {
        // Connectivity is set to Wi-Fi before the activity is built.
        connectivity(ConnectivityManager.TYPE_WIFI);
        QimoActivity activity = Robolectric.buildActivity(QimoActivity.class).setup().get();
        // Waits up to 3 s for FragmentPushVideo to fill the qimo_settings container.
        assertTrue(Host.await(() -> activity.getFragmentManager().findFragmentById(R.id.qimo_settings) instanceof FragmentPushVideo, 3000));
        return activity;
    }

    static String toast() {
        Host.await(() -> ShadowToast.getLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Writes fields with the writer, then lets the CREATOR read them back as the real type.
     */
    static <T extends Parcelable> T parcel(Parcelable.Creator<T> creator, Consumer<Parcel> writer) {
        Parcel p = Parcel.obtain();
        writer.accept(p);
        // Rewinds to the start; without this, reading would begin after the written data.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    static QimoVariablesData2 text(String value) {
        return parcel(QimoVariablesData2.CREATOR, p -> {
            // The layout the QimoVariablesData2 creator reads: an int and then the string.
            p.writeInt(0);
            p.writeString(value);
        });
    }

    static Set<String> uuids(int action, Parcelable data) {
        Set<String> set = new HashSet<>();
        QimoGetDevicesData answer = Host.get(action, data);
        for (QimoDevicesDesc d : answer.getDevices()) {
            // The connected device gets a trailing "*", so the connected dongle appears as
            // "sim-dongle-0001*". A set ignores order and duplicates.
            set.add(d.uuid + (d.connected ? "*" : ""));
        }
        return set;
    }

    static QimoDevicesDesc connected() {
        return Host.<QimoGetConnectedDeviceData>get(8450, null).getDevice();
    }

    static boolean isConnected(String uuid) {
        QimoDevicesDesc d = connected();
        // A null uuid asks that nothing is connected. Otherwise the connected device must have
        // that uuid.
        return uuid == null ? d == null : d != null && uuid.equals(d.uuid);
    }

    static int connect(String uuid) {
        return Host.send(8451, new QimoConnectByUUIDData(uuid, ""), 5000).getErrorCode();
    }

    /** The player module's answer to a CastPluginExBean query. */
    static Object module(int action) {
        PluginExBean answer = Host.proxy().getDataFromPlugin(new CastPluginExBean(action, Host.PKG, "host"));
        // get rather than getSerializable, since these answers are Booleans read as Objects.
        return answer.getBundle().get("result");
    }

    static String capability(int action) {
        QimoGeneralData data = Host.get(action, null);
        return String.valueOf(data.getBool("result", false));
    }

    static boolean broadcast(int type, String content) {
        for (QimoBroadcastData d : BROADCASTS) {
            // A null content matches a broadcast of that type with any content.
            if (d.getType() == type && (content == null || content.equals(d.getContent()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsAnswerWithFoundAndConnectedDevices() {
        assertEquals(new HashSet<>(Arrays.asList(DONGLE, DLNA)), uuids(8345, null));
        // 9217 with category 1 answers the same set as 8345, and category 2 answers none.
        assertEquals(uuids(8345, null), uuids(9217, parcel(QimoVariablesData1.CREATOR, p -> p.writeInt(1))));
        assertEquals(new HashSet<>(), uuids(9217, parcel(QimoVariablesData1.CREATOR, p -> p.writeInt(2))));
        assertTrue(Host.<QimoBooleanData>get(9218, null).getResult());
        assertNull(connected());
        // Before any connection, only 515 answers true among these four queries.
        assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(module(515), module(518), module(521), module(522)));

        assertEquals(0, connect(DONGLE));
        assertEquals("Living room dongle", connected().name);
        assertEquals(new HashSet<>(Arrays.asList(DONGLE + "*", DLNA)), uuids(8345, null));
        assertEquals(true, module(521));
        assertEquals(0, connect(DLNA));
        assertEquals(new HashSet<>(Arrays.asList(DONGLE, DLNA + "*")), uuids(8345, null));
        assertEquals(false, module(521));

        MESSAGES.clear();
        Host.proxy().sendDataToPlugin(new CastPluginExBean(523, Host.PKG, "host"), null);
        // Sending 523 leads to a DlnaMessageEvent of type 1.
        assertTrue(Host.await(() -> MESSAGES.contains(1), 2000));
        // A category query without its payload gets no answer.
        assertNull(Host.proxy().getDataFromPlugin(Host.bean(9217, null)));
    }

    @Test
    public void connectDisconnectAndReconnectSavedDevice() throws Exception {
        assertEquals(0, connect(DONGLE));
        assertTrue(isConnected(DONGLE));
        assertEquals(0, Host.<QimoIntData>get(9224, null).getResult());
        // The renderer is driven through the controller StdDmrControllerFactory picked.
        assertEquals(0, connect(DLNA));
        assertTrue(isConnected(DLNA));
        assertEquals(1, Host.<QimoIntData>get(9224, null).getResult());
        assertTrue(Host.describe(Host.send(9048, null, 5000)).contains("volume=50"));
        Host.get(8452, null);
        assertNull(connected());
        assertEquals(new HashSet<>(Arrays.asList(DONGLE, DLNA)), uuids(8345, null));
        // An unknown uuid yields the FAIL error code.
        assertEquals(QimoActionBaseResult.FAIL.getErrorCode(), connect("no-such-device"));

        // The saved device, gone from the network and found again, is connected again by itself.
        assertEquals(0, connect(DONGLE));
        // The dongle drops out of the network. It is disconnected and one device remains, then it
        // comes back and is connected again without another 8451.
        network(SAMPLE_DLNA);
        assertTrue(Host.await(() -> isConnected(null) && uuids(8345, null).size() == 1, 3000));
        network(SAMPLE_DONGLE, SAMPLE_DLNA);
        assertTrue(Host.await(() -> isConnected(DONGLE), 3000));
    }

    @Test
    public void discoveryFollowsNetworkFileAndConnectivity() throws Exception {
        assertTrue(Host.await(() -> broadcast(1, null), 2000));
        BROADCASTS.clear();
        network(SAMPLE_DONGLE);
        assertTrue(Host.await(() -> uuids(8345, null).equals(new HashSet<>(Arrays.asList(DONGLE))) && broadcast(1, null), 3000));
        // A Xiaomi TV on the LAN of a phone without MiShare comes and goes like any other device.
        network(SAMPLE_DONGLE, "uuid=sim-mitv-0009; kind=mishare; name=Mi TV; ip=127.0.0.9");
        assertTrue(Host.await(() -> uuids(8345, null).size() == 2, 3000));
        BROADCASTS.clear();
        network(SAMPLE_DONGLE);
        // A device leaving the network is announced as a type-1 broadcast with "deviceRemoved".
        assertTrue(Host.await(() -> uuids(8345, null).size() == 1 && broadcast(1, "deviceRemoved"), 3000));

        connectivity(null);
        assertTrue(Host.await(() -> uuids(8345, null).isEmpty() && broadcast(3, "false"), 3000));
        // Searching while disabled is ignored.
        network(SAMPLE_DONGLE, SAMPLE_DLNA);
        // A predicate that is never true makes await a plain 300 ms wait before the list is
        // checked.
        Host.await(() -> false, 300);
        assertTrue(uuids(8345, null).isEmpty());

        connectivity(ConnectivityManager.TYPE_WIFI);
        assertTrue(Host.await(() -> uuids(8345, null).size() == 2 && broadcast(3, "true"), 3000));
    }

    static String addByIp(QimoActivity activity, String... ip) {
        // Clearing the toasts first makes toast() report only the result of this attempt.
        ShadowToast.reset();
        // The toggle is clicked only while the form is not visible.
        if (activity.findViewById(R.id.manual_add_device).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.manual_add_device_tv).performClick();
        }
        int[] fields = {R.id.input_ip1, R.id.input_ip2, R.id.input_ip3, R.id.input_ip4};
        // Exactly four parts are read, for example "127","0","0","2"; fewer arguments would throw.
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(ip[i]);
        }
        activity.findViewById(R.id.add_device_button).performClick();
        return toast();
    }

    @Test
    public void addDongleByIpFromPushVideoForm() {
        QimoActivity activity = pushVideoScreen();
        // The box answers only when asked by its address.
        assertEquals("Device added", addByIp(activity, "127", "0", "0", "2"));
        assertTrue(Host.await(() -> uuids(8345, null).contains("sim-box-0002"), 2000));
        assertEquals("This device is already in the list", addByIp(activity, "127", "0", "0", "2"));
        assertEquals("This device is already in the list", addByIp(activity, "127", "0", "0", "1"));
        assertEquals("Enter a valid IP address", addByIp(activity, "127", "0", "0", ""));
        // Three: the two sample devices plus the added box.
        assertEquals(3, uuids(8345, null).size());
    }

    @Test
    public void renameTheConnectedDevice() throws Exception {
        network(SAMPLE_DONGLE, SAMPLE_DLNA, "uuid=sim-box-0006; kind=box; name=Attic box; ip=127.0.0.6",
                "uuid=sim-tv-0007; kind=tv; name=Loft TV; ip=127.0.0.7");
        assertTrue(Host.await(() -> uuids(8345, null).size() == 4, 3000));
        assertEquals(0, connect("sim-box-0006"));
        assertEquals(0, Host.send(8485, text("Study box"), 5000).getErrorCode());
        assertTrue(Host.await(() -> "Study box".equals(connected().name), 2000));
        assertEquals(0, connect("sim-tv-0007"));
        assertEquals(0, Host.send(8485, text("Guest TV"), 5000).getErrorCode());
        assertTrue(Host.await(() -> "Guest TV".equals(connected().name), 2000));
        List<String> names = new ArrayList<>();
        for (QimoDevicesDesc d : Host.<QimoGetDevicesData>get(8345, null).getDevices()) {
            names.add(d.name);
        }
        assertTrue(names.containsAll(Arrays.asList("Study box", "Guest TV")));
        // An empty name is refused by the TV.
        assertFalse(Host.send(8485, text(""), 5000).isSuccess());
        assertEquals("Guest TV", connected().name);
    }

    static boolean yunos(String uuid) {
        Parcel p = Parcel.obtain();
        // Serializes the answer and reads its first int. Nonzero means the device is treated as
        // YunOS.
        Host.<QimoVariablesData2>get(9096, text(uuid)).writeToParcel(p, 0);
        p.setDataPosition(0);
        return p.readInt() != 0;
    }

    @Test
    public void uploadApkToYunosTv() throws Exception {
        // 250 × 1024 = 256,000 bytes of 'a'.
        byte[] apk = new byte[250 * 1024];
        Arrays.fill(apk, (byte) 'a');
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        String path = file.getAbsolutePath();
        AtomicInteger received = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system choose a free loopback port. The handler then blocks on the
        // latch, so the upload stays unfinished while the test sends further actions.
        HttpServer tv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tv.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.set(in.readAllBytes().length);
                // Holds the response for at most 5 s, or until the test calls countDown.
                answer.await(5, TimeUnit.SECONDS);
                byte[] body = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // When interrupted it replies 500 with no body, as -1 means no content length.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        tv.start();
        try {
            System.setProperty("qimo.yunos.port", String.valueOf(tv.getAddress().getPort()));
            network(SAMPLE_DONGLE, SAMPLE_DLNA, "uuid=sim-yunos-0008; kind=tv; name=Yun TV; ip=127.0.0.1; "
                    + "manufacturer=www.yunos.com; manufacturerurl=www.yunos.com");
            assertTrue(Host.await(() -> uuids(8345, null).size() == 3, 3000));
            assertTrue(yunos("sim-yunos-0008"));
            assertFalse(yunos(DONGLE));

            List<QimoActionBaseResult> results = new CopyOnWriteArrayList<>();
            // The asynchronous 9097 reports its final result through this callback once the server
            // answers.
            Host.proxy().sendDataToPlugin(Host.bean(9097, new QimoConnectByUUIDData("sim-yunos-0008", path)),
                    a -> results.add((QimoActionBaseResult) a.getBundle().getParcelable("result")));
            // Progress from 9104 reaches 100 while the server is still holding its reply.
            assertTrue(Host.await(() -> Host.<QimoActionSeekData>get(9104, null).getValue() == 100f, 3000));
            // A second upload while one is running answers 300011. Checking 9108 with another path
            // answers 300014, and with the same path 0.
            assertEquals(300011, Host.send(9097, new QimoConnectByUUIDData("sim-yunos-0008", path), 2000).getErrorCode());
            assertEquals(300014, Host.send(9108, new QimoConnectByUUIDData("sim-yunos-0008", path + ".other"), 2000).getErrorCode());
            assertEquals(0, Host.send(9108, new QimoConnectByUUIDData("sim-yunos-0008", path), 2000).getErrorCode());
            answer.countDown();
            assertTrue(Host.await(() -> !results.isEmpty(), 5000));
            assertEquals(0, results.get(0).getErrorCode());
            // The request body holds more bytes than the file alone.
            assertTrue(received.get() > apk.length);
            // Once the upload has finished, 9108 for the same path answers 300013.
            assertEquals(300013, Host.send(9108, new QimoConnectByUUIDData("sim-yunos-0008", path), 2000).getErrorCode());

            // A device that is not YunOS gives 300003, and an empty path gives 300001.
            assertEquals(300003, Host.send(9097, new QimoConnectByUUIDData(DONGLE, path), 2000).getErrorCode());
            assertEquals(300001, Host.send(9097, new QimoConnectByUUIDData("sim-yunos-0008", ""), 2000).getErrorCode());
        } finally {
            answer.countDown();
            tv.stop(0);
        }
    }
}
