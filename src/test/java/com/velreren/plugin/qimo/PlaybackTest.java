/*
 * Robolectric tests that drive the cast plug-in through Host with numbered actions, then read the
 * simulated TV's own fields by reflection to check that seeks, position and state queries, volume
 * changes, remote keys, touch gestures and resolution changes took effect. Every test starts with
 * castTo, which waits for the device list, connects by uuid and pushes a video until the TV's
 * state field is 1. The DLNA renderer gets the video as a URL through two actions; any other uuid
 * gets it through one. Positions are compared with a tolerance of under 3 s through near, and
 * waits go through Host.await with a deadline.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import hessian.Qimo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.parameterdata.QimoActionFlyData;
import org.teldetix.video.qimo.parameterdata.QimoActionScrollData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoActionSeekData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;

/** Seek, position/state, volume, remote control and resolution through the proxy. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * PlayerPanelTest reuses DONGLE. castTo only compares against DLNA, so any uuid other than
     * DLNA takes the dongle push path.
     */
    static final String DONGLE = "sim-dongle-0001", DLNA = "sim-dlna-0003";

    /** The simulated TV's own state (position ms, volume, state, res, ...). */
    static Object tv(String uuid, String member) {
        try {
            // The TV class is loaded by name and read only through reflection. Its static NETWORK
            // field is a map from uuid to TV object, so an unknown uuid yields null and the later
            // access throws.
            Class<?> c = Class.forName("com.iqiyi.android.dlna.sdk.controlpoint.SimulatedTv");
            java.lang.reflect.Field n = c.getDeclaredField("NETWORK");
            n.setAccessible(true);
            Object tv = ((Map<?, ?>) n.get(null)).get(uuid);
            // The name "pos" is served by the TV's pos() method instead of a field. It is called
            // while holding the TV object's monitor.
            if ("pos".equals(member)) {
                java.lang.reflect.Method m = c.getDeclaredMethod("pos");
                m.setAccessible(true);
                synchronized (tv) {
                    return m.invoke(tv);
                }
            }
            // Any other name is a declared field such as "state", "volume", "res" or "tvid". It
            // comes back boxed, so callers cast to Integer, or compare with assertEquals(40, ...),
            // which boxes 40 and would fail against a Long.
            java.lang.reflect.Field f = c.getDeclaredField(member);
            f.setAccessible(true);
            return f.get(tv);
        } catch (Exception e) {
            // Any reflective failure, including an unknown uuid or member name, becomes an
            // AssertionError, so the test fails instead of erroring.
            throw new AssertionError(e);
        }
    }

    static long pos(String uuid) {
        // The cast to Long requires pos() to return a long.
        return (Long) tv(uuid, "pos");
    }

    /** Waits for the service and the devices (discovery restarts once on the first network notice), then connects. */
    static void connect(String uuid) {
        assertTrue(Host.bound());
        // At least the dongle and the renderer must be listed within 5 s.
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        // The 1 s pause leaves room for the discovery restart described above. The same check is
        // then repeated so that a list emptied by that restart is awaited again.
        pause(1000);
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        // The connect action 8451 takes the uuid and an empty string, and must answer errorCode 0
        // within 5 s.
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData(uuid, ""), 5000).getErrorCode());
    }

    /** Starts the plug-in, connects to the device and pushes a video (DLNA: by URL). */
    static void castTo(String uuid) {
        connect(uuid);
        // tvId "2002" is what positionStateAndVideo later expects action 8502 to report.
        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(4).build();
        if (DLNA.equals(uuid)) {
            // For DLNA the URL is set on the Qimo and pushed with 9225, then 9044 follows; both
            // must succeed.
            video.setM3u8Url("http://127.0.0.1:9/video.mp4");
            assertEquals(0, Host.send(9225, new QimoPushData(video), 5000).getErrorCode());
            assertEquals(0, Host.send(9044, null, 5000).getErrorCode());
        } else {
            assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
        }
        // Both paths end only once the TV's state field reads 1, so each test starts from that
        // state.
        assertTrue(Host.await(() -> (Integer) tv(uuid, "state") == 1, 5000));
    }

    static boolean near(long ms, String uuid) {
        // Polls for up to 5 s. For example, near(630000, uuid) passes for any position from 627001
        // to 632999 ms.
        return Host.await(() -> Math.abs(pos(uuid) - ms) < 3000, 5000);
    }

    static void pause(long ms) {
        // The condition is never true, so the call lasts the full ms and its result is ignored.
        Host.await(() -> false, ms);
    }

    static QimoActionSeekData seekBy(float ms, boolean forward) {
        // A float step lets the seek test pass NaN.
        return new QimoActionSeekData(ms, forward);
    }

    /** Accurate seek, step seek and synced seek on the dongle; DLNA seek on the renderer. */
    @Test
    public void seek() {
        castTo(DONGLE);
        // An absolute seek to 600000 ms answers a position result, which must lie within 1 s of
        // the target before the TV itself is checked.
        QimoActionPositionResult seek = (QimoActionPositionResult) Host.send(8484, new QimoIntData(600000), 5000);
        assertEquals(0, seek.getErrorCode());
        assertTrue(Math.abs(seek.getPosition() - 600000) < 1000);
        assertTrue(near(600000, DONGLE));
        // Step 30000 forward from about 600000 gives 630000; the next step, 60000 back, gives
        // 570000.
        Host.get(8470, seekBy(30000, true));
        assertTrue(near(630000, DONGLE));
        Host.get(8470, seekBy(60000, false));
        assertTrue(near(570000, DONGLE));
        // 9223 with an absolute value moves the dongle to 300000. Its answer is not checked; only
        // the TV's position is.
        Host.get(9223, new QimoIntData(300000));
        assertTrue(near(300000, DONGLE));
        // A NaN step cannot be written as JSON: nothing reaches the TV.
        Host.get(8470, seekBy(Float.NaN, true));
        // The 300 ms pause gives a stray command time to land. The position still being within 3 s
        // of 300000 shows that none did.
        pause(300);
        assertTrue(near(300000, DONGLE));

        // A second castTo connects the renderer and pushes by URL before the DLNA seek 9049.
        castTo(DLNA);
        assertEquals(0, Host.send(9049, new QimoIntData(600000), 5000).getErrorCode());
        assertTrue(near(600000, DLNA));
    }

    /** Position, state and current video from the dongle and the renderer. */
    @Test
    public void positionStateAndVideo() {
        castTo(DONGLE);
        Host.send(8484, new QimoIntData(400000), 5000);
        // 8483 reads the position back and is compared with the TV's own pos() within 2 s, not
        // with the 400000 target.
        QimoActionPositionResult at = (QimoActionPositionResult) Host.send(8483, null, 5000);
        assertEquals(0, at.getErrorCode());
        assertTrue(Math.abs(at.getPosition() - pos(DONGLE)) < 2000);
        QimoVideoDesc video = Host.<QimoGetVideoData>get(8502, null).getVideo();
        assertEquals("2002", video.tvId);
        assertEquals(1, video.state);
        // Paused at the very start: position 0 counts as a failed query.
        Host.get(8473, null);
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 2, 5000));
        // The seek to 0 is made after the state reaches 2, so the query that follows sees position
        // 0 in that state.
        assertEquals(0, Host.send(8484, new QimoIntData(0), 5000).getErrorCode());
        assertEquals(QimoActionBaseResult.FAIL.getErrorCode(), Host.send(8483, null, 5000).getErrorCode());

        castTo(DLNA);
        Host.send(9049, new QimoIntData(500000), 5000);
        // The renderer's own position (9056) and state (9057) queries are checked against the TV.
        // After 9045 the state reads 2.
        QimoActionPositionResult dlnaAt = (QimoActionPositionResult) Host.send(9056, null, 5000);
        assertTrue(Math.abs(dlnaAt.getPosition() - pos(DLNA)) < 2000);
        QimoActionStateResult state = (QimoActionStateResult) Host.send(9057, null, 5000);
        assertEquals(1, state.getState().state);
        assertEquals(0, Host.send(9045, null, 5000).getErrorCode());
        assertEquals(2, ((QimoActionStateResult) Host.send(9057, null, 5000)).getState().state);
        // 8502 still reports the tvId pushed by castTo after the switch to the renderer.
        assertEquals("2002", Host.<QimoGetVideoData>get(8502, null).getVideo().tvId);
    }

    /** Volume steps and absolute volume on the dongle; set and read on the renderer. */
    @Test
    public void volume() {
        castTo(DONGLE);
        // The send waits for its answer, so the new volume is read at once, without await.
        assertEquals(0, Host.send(8489, new QimoIntData(40), 5000).getErrorCode());
        assertEquals(40, tv(DONGLE, "volume"));
        // Each volume step is 5: 40 up gives 45, then down gives 40 again.
        Host.get(8471, new QimoBooleanData(true));
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "volume") == 45, 5000));
        Host.get(8471, new QimoBooleanData(false));
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "volume") == 40, 5000));

        castTo(DLNA);
        assertEquals(0, Host.send(9047, new QimoIntData(30), 5000).getErrorCode());
        assertEquals(30, tv(DLNA, "volume"));
        // Comparing through String.valueOf holds whether the result's volume field is an int or a
        // String.
        assertEquals("30", String.valueOf(volumeOf(Host.send(9048, null, 5000))));
        // Out of range: refused before it reaches the renderer.
        assertTrue(Host.send(9047, new QimoIntData(150), 5000).getErrorCode() != 0);
        assertEquals(30, tv(DLNA, "volume"));
    }

    static Object volumeOf(QimoActionBaseResult result) {
        try {
            // getDeclaredField sees only fields declared on the result's runtime class, not
            // inherited ones.
            java.lang.reflect.Field f = result.getClass().getDeclaredField("volume");
            f.setAccessible(true);
            return f.get(result);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T> T offsets(Parcelable.Creator<T> creator, int x, int y) {
        // Builds scroll or fly data as the creator reads it back from a Parcel holding x then y.
        // This relies on the creator reading exactly two ints in that order.
        Parcel p = Parcel.obtain();
        p.writeInt(x);
        p.writeInt(y);
        // Rewinds to the start so createFromParcel reads x first.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    /** Click, scroll, fling, menu, long press, zoom, home and back reach the dongle as key codes. */
    @Test
    public void remoteControl() {
        castTo(DONGLE);
        // Two 8473 sends move state 1 to 2 and back to 1 before the gestures.
        Host.get(8473, null);
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 2, 5000));
        Host.get(8473, null);
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 1, 5000));
        long at = pos(DONGLE);
        // A scroll of (100, 0) moves 10 s ahead. The fly of (400, -20) adds 30 s more, so the
        // second check is at + 40000.
        Host.get(8468, offsets(QimoActionScrollData.CREATOR, 100, 0));
        assertTrue(near(at + 10000, DONGLE));
        Host.get(8469, offsets(QimoActionFlyData.CREATOR, 400, -20));
        assertTrue(near(at + 40000, DONGLE));
        Host.get(8467, null);
        Host.get(8480, null);
        // 8482 and 8498 answer a boolean result that must be true.
        assertTrue(Host.<QimoBooleanData>get(8482, null).getResult());
        assertTrue(Host.<QimoBooleanData>get(8498, null).getResult());
        // Both 8472 and, after a fresh cast, 8466 take the TV to state 4.
        Host.get(8472, null);
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 4, 5000));

        castTo(DONGLE);
        Host.get(8466, null);
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 4, 5000));
        // Without a connected device every key is dropped.
        castTo(DONGLE);
        // 8452 is sent before the toggle key. State 2 would appear if the key got through, so
        // state 1 after 300 ms shows it was dropped.
        Host.get(8452, null);
        Host.get(8473, null);
        pause(300);
        assertEquals(1, tv(DONGLE, "state"));
    }

    /** The remote-control screen's keys, buttons and touch area reach the dongle. */
    @Test
    public void remoteControlScreen() {
        castTo(DONGLE);
        // Setting the volume to 50 first makes before = 50 hold for the key check.
        assertEquals(0, Host.send(8489, new QimoIntData(50), 5000).getErrorCode());
        QimoControllerActivity screen = Robolectric.buildActivity(QimoControllerActivity.class).setup().get();
        pause(300);
        int before = 50;
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume-up key adds 5, giving 55. The failure message shows before and the TV's current
        // volume.
        assertTrue(before + " -> " + tv(DONGLE, "volume"), Host.await(() -> (Integer) tv(DONGLE, "volume") == before + 5, 5000));
        View touch = screen.findViewById(R.id.touchArea);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap, which takes the TV to
        // state 2.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 2, 5000));
        // Menu is clicked first, then Back; the check is that the TV reaches state 4.
        screen.findViewById(R.id.controllerMenu).performClick();
        screen.findViewById(R.id.controllerBack).performClick();
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 4, 5000));
    }

    /** A quick flick after a long swipe released at rest still reaches the TV. */
    @Test
    public void flickAfterSlowLongSwipe() {
        castTo(DONGLE);
        QimoControllerActivity screen = Robolectric.buildActivity(QimoControllerActivity.class).setup().get();
        pause(300);
        View touch = screen.findViewById(R.id.touchArea);
        // A 20 ms tap first takes the TV to state 2. Gesture times are fixed values, not
        // uptimeMillis.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, 50, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 1020, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(Host.await(() -> (Integer) tv(DONGLE, "state") == 2, 5000));
        long at = pos(DONGLE);
        // Across most of the area, slowly: a fly (+30 s).
        touch.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // 210 px in 500 ms is about 420 px/s.
        touch.dispatchTouchEvent(MotionEvent.obtain(2000, 2500, MotionEvent.ACTION_MOVE, 230, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(2000, 2600, MotionEvent.ACTION_UP, 230, 100, 0));
        assertTrue(near(at + 30000, DONGLE));
        // A quick short flick: a jump (+10 s).
        touch.dispatchTouchEvent(MotionEvent.obtain(4000, 4000, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // 30 px in 30 ms is about 1000 px/s. The +10 s jump adds to the earlier +30 s, so the
        // check is at + 40000.
        touch.dispatchTouchEvent(MotionEvent.obtain(4000, 4010, MotionEvent.ACTION_MOVE, 65, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(4000, 4020, MotionEvent.ACTION_MOVE, 80, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(4000, 4030, MotionEvent.ACTION_UP, 80, 100, 0));
        assertTrue(near(at + 40000, DONGLE));
    }

    /** The dongle changes resolution; one it does not offer is refused. */
    @Test
    public void resolution() {
        castTo(DONGLE);
        // A supported resolution "5" is accepted and read back from the TV's res field as 5.
        assertEquals(0, Host.send(8465, new QimoStringData("5"), 5000).getErrorCode());
        assertEquals(5, tv(DONGLE, "res"));
        // "16" is refused with a non-zero code, and res still reads 5.
        assertTrue(Host.send(8465, new QimoStringData("16"), 5000).getErrorCode() != 0);
        assertEquals(5, tv(DONGLE, "res"));
    }
}
