/*
 * Runs the plug-in inside a Robolectric application that poses as a phone with the MiPlay client
 * installed, a devices file that adds one MiShare TV, and a bound MiPlay cast service whose
 * callbacks are captured in static fields. The first test calls the captured callback to play the
 * TV's part for NFC, voice and TV notices, and checks the broadcasts that a host event subscriber
 * records. The second test pushes a video to the TV and checks the messages the service was asked
 * to send. The static lists and fields are written by the application, the service and the
 * subscriber and read by the tests, so they are volatile or copy-on-write. After each test the
 * devices property is pointed back at the sample file and MiCast is uninitialised.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.xiaomi.misdk.CastDevInfo;
import com.xiaomi.misdk.IMiplayCastServiceCallback;
import com.xiaomi.misdk.MiCast;
import com.xiaomi.misdk.PhoneDevInfo;
import com.xiaomi.misdk.SimulatedMiplayCastService;
import com.xiaomi.misdk.TDevReturnInfo;

import hessian.Qimo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetConnectedDeviceData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoVariablesData1;
import org.velreren.video.module.v2.ModuleManager;

/** Xiaomi MiShare on a Xiaomi phone: the stand-in MiPlay service's TV is found, NFC and voice connect and ask to push, TV notices reach the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiShareTest.XiaomiPhone.class)
public class MiShareTest {
    /** The Xiaomi TV of the devices file below, as the MiPlay service announces it (its id is the TV's uuid). */
    static final CastDevInfo MI_TV = new CastDevInfo("sim-mitv-0004", "127.0.0.1", "Mi TV");
    /**
     * Callback the plug-in registered with the MiPlay service; tests call it to act as the TV. It
     * stays null until registration, which is why the first test waits for it before using it.
     */
    static volatile IMiplayCastServiceCallback tvSide;
    /**
     * Last value the plug-in passed to onCurrentPlayerState. It is boxed so that "never called"
     * (null) differs from false.
     */
    static volatile Boolean playerPage;
    /**
     * Each host broadcast as "type:content". It is filled from the event-bus side and read by the
     * test thread.
     */
    static final List<String> BROADCASTS = new CopyOnWriteArrayList<>();
    /**
     * Payload of every sendMsgToTV call, recorded in the order the service received them.
     */
    static final List<String> TO_TV = new CopyOnWriteArrayList<>();
    /**
     * Absolute path of the sample devices file, resolved against the working directory; the After
     * method restores the qimo.devices property to this value.
     */
    static final String SAMPLE = new File("stubs/devices.sample").getAbsolutePath();

    /** The phone: made by Xiaomi, with the MiPlay packages installed and the MiShare switch on. */
    public static class XiaomiPhone extends QimoApplication {
        @Override
        public void onCreate() {
            // Every setting below has to be in place before super.onCreate, which ends this
            // method: manufacturer, installed packages, switch file, devices property, service
            // binding and subscriber.
            ShadowBuild.setManufacturer("Xiaomi");
            // Only the package name and version code 17 are set; the package has no components.
            shadowOf(getPackageManager()).installPackage(app("com.xiaomi.mi_connect_service", 17));
            PackageInfo miplay = app("com.xiaomi.miplay_client", 500);
            // The MiPlay client requests fine location, and the matching flag marks that
            // permission as granted.
            miplay.requestedPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            miplay.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
            shadowOf(getPackageManager()).installPackage(miplay);
            Host.describe(null);
            // Both files are written to the app's files directory. The switch file sets the
            // MiShare cast key to 1, and the devices file is read through the qimo.devices
            // property set below.
            File devices = new File(getFilesDir(), "devices.txt");
            try (FileWriter switches = new FileWriter(new File(getFilesDir(), "switch_center.properties"));
                 FileWriter lan = new FileWriter(devices)) {
                switches.write("resource.cast_mp4.cast_mishare=1\n");
                // The sample file's content is copied unchanged, decoded as UTF-8, and one MiShare
                // entry is appended after it.
                lan.write(new String(Files.readAllBytes(Paths.get(SAMPLE)), "UTF-8"));
                // The uuid matches MI_TV's id, so a device the service announces and this list
                // entry are the same TV. The second test expects a video duration of 2400000,
                // which is 1000 times this value.
                lan.write("uuid=sim-mitv-0004; kind=mishare; name=Mi TV; ip=127.0.0.4; manufacturer=Xiaomi; duration=2400\n");
            } catch (IOException e) {
                // A file failure aborts start-up instead of letting the tests run against a
                // half-written setup.
                throw new IllegalStateException(e);
            }
            // Points the plug-in at the extended devices file; this stays in force until the After
            // method resets it.
            System.setProperty("qimo.devices", devices.getAbsolutePath());
            // Subclasses the simulated service only to record what the plug-in does. Each override
            // also calls super, so the simulation's own behaviour is kept.
            SimulatedMiplayCastService miplayService = new SimulatedMiplayCastService(MI_TV) {
                @Override
                public void registerCallback(IMiplayCastServiceCallback callback) {
                    super.registerCallback(callback);
                    // Kept after super has registered the callback, so tests can call it as the
                    // TV.
                    tvSide = callback;
                }

                @Override
                public void onCurrentPlayerState(boolean state) {
                    super.onCurrentPlayerState(state);
                    playerPage = state;
                }

                @Override
                public boolean sendMsgToTV(PhoneDevInfo info) {
                    // Recorded before super, so a message is kept even when the send returns
                    // false.
                    TO_TV.add(info.getPhoneDevInfo());
                    return super.sendMsgToTV(info);
                }
            };
            // Any bindService call for this action and package is answered with miplayService, so
            // the plug-in's binding reaches the overridden methods above.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.xiaomi.misdk.IMiplayCastService").setPackage("com.xiaomi.miplay_client"),
                    new ComponentName("com.xiaomi.miplay_client", "MiplayCastService"), miplayService);
            // Registered before super.onCreate, so broadcasts posted during start-up also reach
            // it.
            ModuleManager.registerEventSubscriber(new HostListener());
            super.onCreate();
        }

        /**
         * Minimal PackageInfo whose applicationInfo carries the same package name; nothing else is
         * filled in.
         */
        private static PackageInfo app(String name, int versionCode) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = versionCode;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            return info;
        }
    }

    /**
     * Event-bus subscriber that records each QimoBroadcastData as type, colon, content. For
     * example, type 4 with content mi_nfc becomes "4:mi_nfc", and type 5 with empty content
     * becomes "5:".
     */
    public static class HostListener {
        @Subscribe
        public void onBroadcast(QimoBroadcastData data) {
            BROADCASTS.add(data.getType() + ":" + data.getContent());
        }
    }

    @After
    public void backToTheSampleDevices() throws Exception {
        // Resets the devices property and uninitialises MiCast, so this class's extra TV does not
        // remain configured after the test.
        System.setProperty("qimo.devices", SAMPLE);
        MiCast.getInstance().unInit();
    }

    /**
     * Returns the uuids from the QimoGetDevicesData answer to action 9217, given a
     * QimoVariablesData1 read from a parcel that holds the single int 3.
     */
    private static List<String> miShareDevices() {
        Parcel category = Parcel.obtain();
        category.writeInt(3);
        // Rewinds the parcel so CREATOR reads the 3 just written; without this, the read would
        // start past the data.
        category.setDataPosition(0);
        List<String> uuids = new java.util.ArrayList<>();
        for (QimoDevicesDesc d : Host.<QimoGetDevicesData>get(9217, QimoVariablesData1.CREATOR.createFromParcel(category)).getDevices()) {
            uuids.add(d.uuid);
        }
        return uuids;
    }

    private static String connected() {
        // Null when the connected-device answer holds no device, so callers can compare the result
        // with an expected uuid directly.
        QimoDevicesDesc device = Host.<QimoGetConnectedDeviceData>get(8450, null).getDevice();
        return device == null ? null : device.uuid;
    }

    @Test
    public void nfcAndVoiceConnectAndAskToPushAndTvNoticesReachTheHost() throws Exception {
        // Waits up to 5 s for binding and for the plug-in to register its callback, because tvSide
        // is dereferenced directly below.
        assertTrue(Host.bound() && Host.await(() -> tvSide != null, 5000));
        assertTrue(Host.await(() -> miShareDevices().contains("sim-mitv-0004"), 5000));
        // A touch while the phone shows no player page is ignored.
        tvSide.onNfcDeviceFound(MI_TV);
        // The condition never holds, so this is a fixed 300 ms wait; a broadcast from the touch
        // would have had time to arrive before the check.
        Host.await(() -> false, 300);
        assertFalse(BROADCASTS.contains("4:mi_nfc"));

        // Action 12291 with true. The next assert expects the service to have received
        // onCurrentPlayerState(true) by the time this call returns.
        Host.proxy().sendDataToPlugin(Host.bean(12291, new QimoBooleanData(true)), answer -> { });
        assertEquals(Boolean.TRUE, playerPage);
        // With the player-page state set, the same touch now produces "4:mi_nfc" and leaves the
        // TV's uuid as the connected device.
        tvSide.onNfcDeviceFound(MI_TV);
        assertTrue(Host.await(() -> BROADCASTS.contains("4:mi_nfc"), 3000));
        assertEquals("sim-mitv-0004", connected());
        tvSide.onXiaoAiDeviceFound(MI_TV);
        assertTrue(Host.await(() -> BROADCASTS.contains("4:mi_voice"), 3000));

        // A TV notice whose JSON carries "sync" data for this TV's uuid. It is expected to produce
        // a type-5 broadcast with empty content.
        tvSide.onNotifyFromTV(new TDevReturnInfo("{\"type\":\"sync\",\"value\":{\"device_id\":\"sim-mitv-0004\",\"aid\":\"1001\","
                + "\"tvid\":\"3101\",\"res\":\"4\",\"res_list\":\"[2,4,5]\",\"title\":\"Example video\",\"play_state\":1}}", "tv", "1"));
        assertTrue(Host.await(() -> BROADCASTS.contains("5:"), 3000));
    }

    /** A video pushed to the Mi TV plays there; rate change and state query reach it and its notices tell its video; a rate change with a Qimo dongle connected is ignored. */
    @Test
    public void rateChangeAndStateQueryGoToTheConnectedMiTv() {
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> miShareDevices().contains("sim-mitv-0004"), 5000));
        // Connects first to sim-dongle-0001, a device other than the TV, so the resolution change
        // below has no MiShare target.
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
        // Cleared so that only messages sent from here on are checked.
        TO_TV.clear();
        // The exact control message the TV must receive for resolution 5.
        String changeRes = "{\"source\":\"iqiyi\",\"version\":\"1.0\",\"type\":\"control\",\"control\":\"changeres\",\"value\":{\"res\":5}}";
        // With the dongle connected, action 12289 with 5 gets no answer within 500 ms and sends
        // nothing to the TV.
        assertEquals(null, Host.send(12289, new QimoIntData(5), 500));
        assertFalse(TO_TV.contains(changeRes));

        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-mitv-0004", ""), 5000).getErrorCode());
        // Pushed over the renderer ("pushvideo" in the URI): the TV plays it, from 10 s on.
        Qimo video = new Qimo.Builder("1001", "3101").videoName("Mi video").resolution(16).build();
        // Seek point of 10000 ms; the first position read below must be at least that.
        video.setSeekTime(10000);
        assertEquals(0, Host.send(9225, new QimoPushData(video), 5000).getErrorCode());
        // Polls PlaybackTest's view of the TV until it shows tvid 3101 in state 1.
        assertTrue(Host.await(() -> "3101".equals(PlaybackTest.tv("sim-mitv-0004", "tvid")) && (Integer) PlaybackTest.tv("sim-mitv-0004", "state") == 1, 3000));
        long at = ((QimoActionPositionResult) Host.send(9056, null, 3000)).getPosition();
        assertTrue(at + " ms", at >= 10000);
        // A later position must exceed the first one, which shows playback advancing from the seek
        // point.
        assertTrue(Host.await(() -> ((QimoActionPositionResult) Host.send(9056, null, 3000)).getPosition() > at, 3000));
        // After switching to the TV, the same action is answered with error code 0, sends
        // changeRes, and the reported video resolution becomes 5.
        assertEquals(0, Host.send(12289, new QimoIntData(5), 3000).getErrorCode());
        assertTrue(TO_TV.toString(), TO_TV.contains(changeRes));
        assertTrue(Host.await(() -> Host.<QimoGetVideoData>get(8502, null).getVideo().resolution == 5, 3000));

        BROADCASTS.clear();
        TO_TV.clear();
        // Action 12290 has no answer value. It sends a bare "sync" message to the TV, and the
        // type-5 broadcast follows.
        assertEquals(null, Host.get(12290, null));
        assertTrue(Host.await(() -> BROADCASTS.contains("5:"), 3000));
        assertTrue(TO_TV.contains("{\"source\":\"iqiyi\",\"version\":\"1.0\",\"type\":\"sync\"}"));
        QimoVideoDesc onTv = Host.<QimoGetVideoData>get(8502, null).getVideo();
        assertEquals("3101", onTv.tvId);
        assertEquals("Mi video", onTv.name);
        assertEquals(5, onTv.resolution);
        assertEquals(1, onTv.state);
        // The devices file's 2400, in milliseconds.
        assertEquals(2400000, onTv.duration);
        // The rates the TV offers: its own and the one the video came with.
        assertEquals(java.util.Arrays.asList(2, 4, 5, 16), onTv.allResolution);
    }
}
