package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import hessian.Qimo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

/** From the player side: the player module's beans and the cast panels. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {
    static final String DONGLE = PlaybackTest.DONGLE, CALLER = "com.example.caller";
    static final Qimo PLAYING = new Qimo.Builder("1001", "2003").videoName("Second").resolution(4).build();

    /** The caller plug-in whose player plays PLAYING: it answers the cast module's questions. */
    static {
        Host.hostPlayer(CALLER, PLAYING);
    }

    static Activity page;
    static FrameLayout portrait, land;

    static void module(int action, String key, Object value) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, CALLER);
        Bundle b = new Bundle();
        if (value instanceof Boolean) b.putBoolean(key, (Boolean) value);
        if (value instanceof String) b.putString(key, (String) value);
        bean.setBundle(b);
        Host.proxy().sendDataToPlugin(bean, r -> { });
        Host.await(() -> false, 50);
    }

    /** Connects, hands the player page over and casts the caller's video (module 513). */
    static void castFromPlayer(String uuid) {
        castFromPlayer(uuid, false);
    }

    /** fullScreen: the player page is in landscape, so the main panel shows instead of the half panel. */
    static void castFromPlayer(String uuid, boolean fullScreen) {
        PlaybackTest.connect(uuid);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        portrait = new FrameLayout(page);
        land = new FrameLayout(page);
        (fullScreen ? portrait : land).setVisibility(View.GONE);
        page.setContentView(fullScreen ? land : portrait);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        module(513, "fromWhere", "other");
        assertTrue(Host.await(() -> "2003".equals(PlaybackTest.tv(uuid, "tvid")) && (Integer) PlaybackTest.tv(uuid, "state") == 1, 5000));
        assertEquals(0, Host.send(8489, new QimoIntData(50), 5000).getErrorCode());
    }

    static int volume() {
        return (Integer) PlaybackTest.tv(DONGLE, "volume");
    }

    /** The phone's volume keys (508) and the player's keys while casting (526). */
    @Test
    public void volumeKeys() {
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        int before = volume();
        // Not cast yet: the key is the phone's own.
        module(508, "isup", true);
        Host.await(() -> false, 300);
        assertEquals(before, volume());
        castFromPlayer(DONGLE);
        module(508, "isup", true);
        assertTrue(Host.await(() -> volume() == 55, 4000));
        module(526, "isup", false);
        assertTrue(Host.await(() -> volume() == 50, 4000));
    }

    static long seconds(String mmss) {
        String[] f = mmss.split(":");
        long s = 0;
        for (String part : f) {
            s = s * 60 + Long.parseLong(part.trim());
        }
        return s;
    }

    /** The half panel's seek bar and held seek key move the TV. */
    @Test
    public void halfPanelSeek() {
        castFromPlayer(DONGLE);
        drag(portrait.findViewById(R.id.dlanmodule_cast_half_panel_seekbar), 50);
        assertTrue(PlaybackTest.near(600000, DONGLE));
        long at = PlaybackTest.pos(DONGLE);
        press(portrait.findViewById(R.id.dlanmodule_cast_half_panel_seek_backward), 1000);
        assertTrue(Host.await(() -> PlaybackTest.pos(DONGLE) < at - 4000, 4000));
    }

    /** The main panel's seek bar, key panel and touch panel. */
    @Test
    public void mainPanelKeysAndTouch() {
        castFromPlayer(DONGLE, true);
        drag(land.findViewById(R.id.dlanmodule_cast_main_panel_seekbar), 25);
        assertTrue(PlaybackTest.near(300000, DONGLE));
        // A tap on the forward key steps 15 s (once the panel shows the new time, the keys are enabled
        // and the video is playing again: the key panel drops a press in any other state).
        View forward = land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_fast_forward);
        TextView time = land.findViewById(R.id.dlanmodule_cast_main_panel_current_time);
        assertTrue(Host.await(() -> forward.isEnabled() && seconds(time.getText().toString()) >= 300
                && app.cast.CastDataCenter.getInstance().getVideoState() == 1, 5000));
        long from = PlaybackTest.pos(DONGLE);
        press(forward, 100);
        assertTrue(PlaybackTest.near(from + 15000, DONGLE));
        int before = volume();
        press(land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_up), 1000);
        assertTrue(Host.await(() -> volume() > before + 5, 4000));
        int louder = volume();
        press(land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_down), 1000);
        assertTrue(Host.await(() -> volume() < louder, 4000));
        // Touch mode: a swipe to the right seeks ahead, a swipe up turns the volume up.
        land.findViewById(R.id.dlanmodule_cast_main_panel_model_change_icon).performClick();
        Host.await(() -> false, 500);
        View touch = land.findViewById(R.id.dlanmodule_cast_main_panel_touch_panel);
        int quieter = volume();
        swipe(touch, 0, -touch.getHeight() / 2f);
        assertTrue(Host.await(() -> volume() > quieter, 4000));
        long at = PlaybackTest.pos(DONGLE);
        swipe(touch, touch.getWidth() / 2f, 0);
        assertTrue(Host.await(() -> PlaybackTest.pos(DONGLE) > at + 20000 && PlaybackTest.pos(DONGLE) < 1200000, 4000));
    }

    /** The main panel's rate panel changes the dongle's resolution. */
    @Test
    public void ratePanel() {
        castFromPlayer(DONGLE, true);
        land.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_rl).performClick();
        Host.await(() -> false, 300);
        android.widget.PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.dlanmodule_cast_rate_panel_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (!row.getTag().equals(PlaybackTest.tv(DONGLE, "res"))) {
                list.performItemClick(row, i, i);
                assertTrue(Host.await(() -> row.getTag().equals(PlaybackTest.tv(DONGLE, "res")), 3000));
                return;
            }
        }
        throw new AssertionError("no other rate offered");
    }

    static void swipe(View panel, float dx, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80 * i, android.view.MotionEvent.ACTION_MOVE, 100 + dx * i / 10, 400 + dy * i / 10, 0));
            Host.await(() -> false, 80);
        }
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 880, android.view.MotionEvent.ACTION_UP, 100 + dx, 400 + dy, 0));
    }

    /** A finger on a key for holdMs. */
    /** A drag of the seek bar to the progress, released there. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    static void press(View key, long holdMs) {
        long t = android.os.SystemClock.uptimeMillis();
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.await(() -> false, holdMs);
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + holdMs, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
