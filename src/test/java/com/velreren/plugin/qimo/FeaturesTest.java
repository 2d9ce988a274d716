/*
 * Robolectric tests that drive the cast plugin against a simulated dongle and check both the panel
 * views and the device's reported state. Each test except the rate one starts from castOnDongle,
 * which waits for at least two devices, connects, gives the player module its copy of the video,
 * posts the page views, asks for the cast panel and pushes the video. It then polls through
 * refreshedUntil until the data center shows that video playing. Tests act through panel popups
 * picked from Robolectric's latest popup window, or through numbered sends to the plugin, and read
 * results back by polling with Host.await. The static boss field is read by video(), and the
 * actions list fills only while paidPreviewEndOffersThePurchase has the instance registered on the
 * event bus.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hessian.Qimo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.eventdata.CastActionEvent;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoSkipBegingEndingData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

import app.cast.CastDataCenter;
import cast.util.DlnaUtils;

/** Playback features on the simulated dongle: speed, audio track, multi-view, danmaku, skip, earphone. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    /**
     * Queries the connected device's video description with a fresh synchronous get (8502) on each
     * call, which is why tests poll it inside Host.await instead of reading it once.
     */
    private static QimoVideoDesc tv() {
        return Host.<QimoGetVideoData>get(8502, null).getVideo();
    }

    /**
     * The bundle may be null, as moduleGet and several fire-and-forget module calls pass.
     */
    private static CastPluginExBean moduleBean(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, "host");
        bean.setBundle(bundle);
        return bean;
    }

    /** A player-module send; waits for its callback when one comes. */
    private static QimoActionBaseResult module(int action, Bundle bundle, long timeoutMs) {
        AtomicReference<QimoActionBaseResult> result = new AtomicReference<>();
        // The callback stores the parcelable "result" from its reply bundle; if no callback comes
        // within the timeout, null is returned, and callers passing 0 ignore the value.
        Host.proxy().sendDataToPlugin(moduleBean(action, bundle), a -> result.set(a.getBundle().getParcelable("result")));
        Host.await(() -> result.get() != null, timeoutMs);
        return result.get();
    }

    private static Object moduleGet(int action) {
        // Unlike module, this is a synchronous get whose answer is the serializable "result" of
        // the returned bundle, e.g. the JSON view list for 546 or the current view id string for
        // 547.
        return Host.proxy().getDataFromPlugin(moduleBean(action, null)).getBundle().getSerializable("result");
    }

    /** Connects the dongle, pushes the video, hands the player page over and shows the main panel; returns its land view. */
    private static View castOnDongle(String tvId, String ctype) {
        // Two separate Qimo objects are built from the same inputs: this one is pushed, the second
        // is handed to the player module, so the two paths share no instance.
        Qimo video = video(tvId, ctype);
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        QimoActionBaseResult connect = Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000);
        // The connect result's description is the assertion message, so a failed connect shows
        // what came back.
        assertEquals(Host.describe(connect), 0, connect.getErrorCode());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The portrait container is child 0 of root; the rate test relies on that order to find
        // the half panel's container.
        FrameLayout root = new FrameLayout(page), portrait = new FrameLayout(page), land = new FrameLayout(page);
        root.addView(portrait);
        root.addView(land);
        page.setContentView(root);
        Bundle qimo = new Bundle();
        qimo.putSerializable("qimo", video(tvId, ctype)); // the player's own copy
        module(102, qimo, 0);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        Bundle show = new Bundle();
        show.putBoolean("showDlan", true);
        module(506, show, 0);
        // The push waits until the data center reports a pending load, i.e. until the panel
        // request (506) has taken effect.
        assertTrue(Host.await(() -> CastDataCenter.getInstance().isPendingLoad(), 3000));
        assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
        // Pushed and shown video must agree on tv id and pay code, with a null boss compared as
        // "0", and the video state must be 1; e.g. with boss "1" the shown Qimo must report "1".
        assertTrue(refreshedUntil(() -> {
            Qimo shown = CastDataCenter.getInstance().getQimo();
            return video.getTv_id().equals(shown.getTv_id()) && (boss == null ? "0" : boss).equals(shown.getBoss()) && CastDataCenter.getInstance().getVideoState() == 1;
        }));
        // The main panel is expected in the land container, which is returned for the panel
        // lookups.
        assertEquals(View.VISIBLE, land.getVisibility());
        return land;
    }

    /**
     * The module drops the TV's notice while an earlier refresh still runs; the host's
     * devices-changed call (523) makes it read the TV's video again.
     */
    private static boolean refreshedUntil(BooleanSupplier condition) {
        // A one-element array holds the next refresh deadline because the lambda cannot reassign a
        // captured local; the first 523 call goes out after 500 ms.
        long[] next = {System.currentTimeMillis() + 500};
        return Host.await(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline advances by 500 ms per call, not from the current time, so if polls are
            // slower than 500 ms it falls behind and 523 goes out on consecutive polls until it
            // catches up.
            if (System.currentTimeMillis() > next[0]) {
                next[0] += 500;
                module(523, null, 0);
            }
            return false;
        }, 5000);
    }

    /** The pay code of the videos cast: "1" for a paid video, null (free) otherwise. */
    private static String boss;

    /**
     * boss is read when the video is built, so a test must set it before castOnDongle for both
     * copies to carry it.
     */
    private static Qimo video(String tvId, String ctype) {
        Qimo video = new Qimo.Builder("1001", tvId).videoName("Example video").resolution(4).build();
        video.setCtype(ctype);
        video.setBoss(boss);
        return video;
    }

    /**
     * Host.await with a condition that is never true is used as a 100 ms pause so the click's
     * popup can show before it is read.
     */
    private static ListView openPanel(View land, int buttonId, int listId) {
        land.findViewById(buttonId).performClick();
        Host.await(() -> false, 100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(listId);
    }

    private static void pick(ListView list, int position) {
        // A fresh row view is built through the adapter and its position is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void speedPanelChangesTheTvSpeedAndTheLabel() {
        View land = castOnDongle("2501", null);
        TextView label = land.findViewById(R.id.dlanmodule_cast_main_panel_speed_text);
        // The label is polled because it updates only after the device reports its rate.
        assertTrue(Host.await(() -> "1.0x".equals(label.getText().toString()), 3000));
        ListView speeds = openPanel(land, R.id.dlanmodule_cast_main_panel_speed_rl, R.id.dlanmodule_cast_speed_panel_list);
        // Position 2 of the speed list must give 1.5x on both the label and the device's
        // player_rate.
        pick(speeds, 2);
        assertTrue(Host.await(() -> "1.5x".equals(label.getText().toString()), 3000));
        assertEquals(1.5, tv().player_rate, 0.001);
        // Picking the speed already playing sends nothing and leaves the panel open.
        speeds = openPanel(land, R.id.dlanmodule_cast_main_panel_speed_rl, R.id.dlanmodule_cast_speed_panel_list);
        pick(speeds, 2);
        // The pause gives a wrongly sent change time to take effect before the popup is checked; a
        // popup still showing means the repeat pick was ignored.
        Host.await(() -> false, 300);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void audioTrackPanelChangesTheTvTrackAndTheLabel() {
        View land = castOnDongle("2601", null);
        ListView tracks = openPanel(land, R.id.dlanmodule_cast_main_panel_language_rl, R.id.dlanmodule_cast_audio_track_panel_list);
        // The audio panel lists exactly two tracks; row 1 is English, which the device reports as
        // track 2.
        assertEquals(2, tracks.getAdapter().getCount());
        pick(tracks, 1);
        TextView label = land.findViewById(R.id.dlanmodule_cast_main_panel_language_text);
        assertTrue(Host.await(() -> "English".equals(label.getText().toString()), 3000));
        assertEquals(2, tv().audio_track);
        // A track the TV does not offer is refused and leaves the one playing.
        assertFalse(Host.send(9219, new QimoIntData(7), 3000).isSuccess());
        // The refusal is checked on the simulated device's own state, not only on the reply.
        assertEquals(2, PlaybackTest.tv("sim-dongle-0001", "audioTrack"));
        // The panel marks the track now playing; picking it again is ignored and leaves the panel open.
        tracks = openPanel(land, R.id.dlanmodule_cast_main_panel_language_rl, R.id.dlanmodule_cast_audio_track_panel_list);
        TextView english = tracks.getAdapter().getView(1, null, tracks).findViewById(R.id.dlanmodule_cast_audio_track_panel_item);
        assertEquals("English", english.getText().toString());
        assertTrue(english.isSelected());
        pick(tracks, 1);
        Host.await(() -> false, 300);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void multiViewFromModuleAndPanelChangesTheTvView() {
        // Content type "3" is what makes the data center report multiple views, which is polled
        // before any multi-view call.
        View land = castOnDongle("2701", "3");
        assertTrue(refreshedUntil(() -> CastDataCenter.getInstance().hasMultipleViews()));
        module(549, null, 0);
        // After 549 the view list comes back as JSON with two views, ids 1 and 2.
        assertEquals("[{\"id\":1,\"name\":\"Main view\"},{\"id\":2,\"name\":\"Side view\"}]", moduleGet(546));
        Bundle view = new Bundle();
        view.putInt("viewId", 1);
        assertTrue(module(548, view, 3000).isSuccess());
        assertTrue(Host.await(() -> tv().mViewId == 1 && "1".equals(moduleGet(547)), 3000));
        ListView views = openPanel(land, R.id.dlanmodule_cast_main_panel_multi_view_rl, R.id.dlanmodule_cast_multi_view_panel_list);
        pick(views, 1);
        // Row 1 of the panel is the side view, id 2; the toast names it before the device
        // confirms.
        assertEquals("Switching to Side view", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.await(() -> tv().mViewId == 2 && "2".equals(moduleGet(547)), 3000));
        // A second change within the countdown is refused with a toast and never reaches the TV.
        views = openPanel(land, R.id.dlanmodule_cast_main_panel_multi_view_rl, R.id.dlanmodule_cast_multi_view_panel_list);
        // This pick follows the previous one within the countdown, so it is refused and the device
        // stays on view 2.
        pick(views, 0);
        assertEquals("You are switching too often, please wait a moment", ShadowToast.getTextOfLatestToast());
        Host.await(() -> false, 300);
        assertEquals(2, tv().mViewId);
    }

    @Test
    public void multiViewTipShowsForAVideoWhoseIdEndsAnIdShownBefore() {
        // The stored id "12702" ends with the cast id "2702", yet the tip must still show, so the
        // stored ids are not matched by suffix.
        DlnaUtils.setTvIdsShowedMultiViewTip("12702|");
        castOnDongle("2702", "3");
        assertTrue(Host.await(() -> {
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return tip != null && tip.isShowing() && "You can now switch between views".equals(((TextView) tip.getContentView()).getText().toString());
        }, 3000));
    }

    @Test
    public void danmakuSwitchConfigAndMessages() {
        View land = castOnDongle("2801", null);
        // The barrage click toggles the state, so the check is against the starting value rather
        // than a fixed one.
        boolean wasOn = tv().danmaku_state == 1;
        land.findViewById(R.id.dlanmodule_cast_main_panel_barrage_rl).performClick();
        assertTrue(Host.await(() -> (tv().danmaku_state == 1) != wasOn, 3000));
        QimoActionBaseResult on = Host.send(9105, new QimoBooleanData(true), 3000);
        // Turning danmaku on answers with a skip result, not a plain base result.
        assertTrue(on instanceof QimoActionSkipResult && on.isSuccess());
        assertTrue(Host.await(() -> tv().danmaku_state == 1, 3000));
        assertTrue(Host.send(9233, new QimoStringData("{\"font_size\":3}"), 3000).isSuccess());
        // The config set by 9233 is read back through 9234 as a string result.
        String config = ((QimoActionStringResult) Host.send(9234, null, 3000)).getResultString();
        assertTrue(config, config.contains("\"font_size\":3"));
        assertTrue(Host.send(9235, new QimoStringData("{\"content\":\"hello\"}"), 3000).isSuccess());
        // A config that is not a JSON object is refused.
        assertFalse(Host.send(9233, new QimoStringData("font_size=3"), 3000).isSuccess());
    }

    /**
     * With danmaku on the dongle asks before a 4K rate: in the half panel's rate list, then in the main panel's, one
     * 4K rate is cancelled and another confirmed, and the TV switches to the one confirmed.
     */
    @Test
    public void rateConfirmedAfterACancelledOneIsTheOneSwitchedTo() {
        assertTrue(Host.bound());
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        assertEquals(0, Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000).getErrorCode());
        // The same tv id is pushed at resolutions 10 and then 19 before the video under test is
        // cast.
        for (int res : new int[]{10, 19}) {
            assertEquals(0, Host.send(8464, new QimoPushData(new Qimo.Builder("1001", "3201").resolution(res).build()), 5000).getErrorCode());
        }
        View land = castOnDongle("3202", null);
        View portrait = ((android.view.ViewGroup) land.getParent()).getChildAt(0);
        Host.send(9105, new QimoBooleanData(true), 3000);
        assertTrue(refreshedUntil(() -> CastDataCenter.getInstance().getDanmaState() == 1));
        // Each pair is cancel-then-confirm: {19, 10} runs on the half panel with land hidden and
        // ends on rate 10; {10, 19} runs on the main panel and ends on 19.
        for (int[] cancelThenConfirm : new int[][]{{19, 10}, {10, 19}}) {
            boolean half = cancelThenConfirm[0] == 19;
            land.setVisibility(half ? View.GONE : View.VISIBLE);
            ListView rates = openPanel(half ? portrait : land, half ? R.id.dlanmodule_cast_half_panel_change_rate
                    : R.id.dlanmodule_cast_main_panel_qimo_rate_rl, R.id.dlanmodule_cast_rate_panel_list);
            for (int res : cancelThenConfirm) {
                // No break follows a match, so every row tagged with the rate is picked.
                for (int i = 0; i < rates.getAdapter().getCount(); i++) {
                    if (Integer.valueOf(res).equals(rates.getAdapter().getView(i, null, rates).getTag())) {
                        pick(rates, i);
                    }
                }
                // Each pick opens a confirm dialog; the first rate of the pair is cancelled and
                // the second confirmed.
                PanelsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication()
                        .getString(res == cancelThenConfirm[0] ? R.string.rate_danma_switch_cancel : R.string.rate_switch_sure)).performClick();
            }
            assertTrue(Host.await(() -> PlaybackTest.tv("sim-dongle-0001", "res").equals(cancelThenConfirm[1]), 3000));
        }
    }

    private static QimoSkipBegingEndingData skip(boolean yes) {
        // The payload is built from a parcel holding one int, 1 or 0, read back through the type's
        // CREATOR.
        Parcel p = Parcel.obtain();
        p.writeInt(yes ? 1 : 0);
        p.setDataPosition(0);
        return QimoSkipBegingEndingData.CREATOR.createFromParcel(p);
    }

    @Test
    public void skipOpeningAndEnding() {
        castOnDongle("2901", null);
        QimoActionSkipResult set = (QimoActionSkipResult) Host.send(8486, skip(true), 3000);
        assertTrue(set.isSuccess() && set.isSkip());
        assertTrue(((QimoActionSkipResult) Host.send(8487, null, 3000)).isSkip());
        // 8513 with a false payload answers nothing, but the skip flag turns off afterwards, so
        // the read-back is polled.
        assertNull(Host.get(8513, new QimoBooleanData(false)));
        assertTrue(Host.await(() -> !((QimoActionSkipResult) Host.send(8487, null, 3000)).isSkip(), 3000));
        // 8513 without its payload changes nothing.
        Host.send(8486, skip(true), 3000);
        // With a null payload the flag must still be on after a 300 ms pause.
        assertNull(Host.get(8513, null));
        Host.await(() -> false, 300);
        assertTrue(((QimoActionSkipResult) Host.send(8487, null, 3000)).isSkip());
    }

    /**
     * Written by event-bus deliveries while the test thread reads it, hence a copy-on-write list.
     */
    final List<String> actions = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onAction(CastActionEvent event) {
        actions.add(Host.describe(event));
    }

    /** A paid video plays as a preview (the host has no VIP user); at its end the panel asks the host for the purchase (2803). */
    @Test
    public void paidPreviewEndOffersThePurchase() {
        // Set only around castOnDongle and reset right after it, so video() builds free videos
        // again for later casts.
        boss = "1";
        castOnDongle("3101", null);
        boss = null;
        assertTrue(tv().needPurchase);
        MessageEventBusManager.getInstance().register(this);
        assertEquals(0, Host.send(8484, new QimoIntData(1198000), 5000).getErrorCode());
        // The TV reports the preview over (6): the panel offers the purchase (its buy button) and asks the host (2803).
        BooleanSupplier asked = () -> actions.stream().anyMatch(a -> a.contains("actionId=2803 "));
        // The purchase may go to the host at once (2803) or first through a dialog; either ends
        // the wait.
        assertTrue(Host.await(() -> asked.getAsBoolean() || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 8000));
        // Only in the dialog case is its buy button clicked, after which 2803 must still arrive.
        if (!asked.getAsBoolean()) {
            PanelsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    RuntimeEnvironment.getApplication().getString(R.string.dlanmodule_cast_main_panel_vip_dialog_buy_btn)).performClick();
        }
        assertTrue(actions.toString(), Host.await(asked, 5000));
        MessageEventBusManager.getInstance().unregister(this);
        module(514, null, 0); // the host leaves cast mode for its purchase page
        // After 514 the device's state must reach 4.
        assertTrue(Host.await(() -> (Integer) PlaybackTest.tv("sim-dongle-0001", "state") == 4, 5000));
    }

    private static boolean isGray(AtomicReference<android.content.Intent> found, android.content.Intent service) {
        // getNextStartedService and getNextStoppedService consume one intent per call, so a match
        // is kept in found across polls; a null intent, when none is queued, just leaves found as
        // it was.
        if (service != null && cast.util.GrayService.class.getName().equals(service.getComponent().getClassName())) {
            found.set(service);
        }
        return found.get() != null;
    }

    @Test
    public void earphoneModeKeepsTheGrayServiceInTheForeground() {
        View land = castOnDongle("3001", null);
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        land.findViewById(R.id.dlanmodule_cast_main_panel_earphone_rl).performClick();
        // Earphone mode sets the re-push flag and starts GrayService; both are awaited.
        assertTrue(Host.await(() -> CastDataCenter.getInstance().isNeedRePush(), 3000));
        AtomicReference<android.content.Intent> started = new AtomicReference<>();
        assertTrue(Host.await(() -> isGray(started, app.getNextStartedService()), 3000));
        // The service is built from the very intent that was started and run through one start
        // command, after which it must be in the foreground with id 1111.
        cast.util.GrayService gray = Robolectric.buildService(cast.util.GrayService.class, started.get()).create().startCommand(0, 1).get();
        assertEquals(1111, shadowOf(gray).getLastForegroundNotificationId());
        assertTrue(shadowOf(gray).getLastForegroundNotification() != null);
        // In earphone mode the volume keys move the phone's volume, not the TV's.
        Object tvVolume = PlaybackTest.tv("sim-dongle-0001", "volume");
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        int phoneVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Host.get(8471, new QimoBooleanData(true));
        // The call must raise the phone's music volume by exactly 2 while the device's volume
        // stays as captured.
        assertTrue(Host.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == phoneVolume + 2, 3000));
        assertEquals(tvVolume, PlaybackTest.tv("sim-dongle-0001", "volume"));
        // The sync and audio-focus requests only fire; they answer nothing.
        assertNull(Host.proxy().getDataFromPlugin(Host.bean(9081, null)));
        assertNull(Host.proxy().getDataFromPlugin(Host.bean(9088, null)));
        assertTrue(Host.send(9080, null, 3000).isSuccess());
        // 9080 clears the re-push flag and stops GrayService.
        assertTrue(Host.await(() -> !CastDataCenter.getInstance().isNeedRePush(), 3000));
        // A fresh reference per poll means only a GrayService stop seen in that poll counts.
        assertTrue(Host.await(() -> isGray(new AtomicReference<>(), app.getNextStoppedService()), 3000));
    }
}
