/*
 * Drives the cast panels inside a Robolectric activity. playerPage builds a page with portrait and
 * landscape containers and hands them to the plug-in in a DlanModuleEvent. After that, module
 * sends numbered actions, post sends PlayControlEvents, and clicks on panel views are checked
 * against the TV's video state. Private fields, such as the main panel's PopupWindow, are read by
 * reflection to tell which popup is showing. One test covers panel switching and buttons, one the
 * cast icon events collected by a global subscriber, and one the device list's settings, help and
 * diagnostics entries, using a local HTTP server.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.cast.CastDataCenter;
import dlan.cast.core.event.PlayControlEvent;
import hessian.Qimo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.eventdata.CallerClientData;
import org.teldetix.video.qimo.eventdata.CastIconInfoEvent;
import org.teldetix.video.qimo.eventdata.CastIconLaunchEvent;
import org.teldetix.video.qimo.eventdata.CastIconResultEvent;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.v2.ModuleManager;

import qimo.qiyi.cast.ui.view.CastPanelManager;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Containers of the most recent page; each playerPage call replaces both.
     */
    static FrameLayout portrait, land;

    /**
     * Both containers are 400x300 inside a LinearLayout and start gone, so that any container
     * shown later was shown by the plug-in. They are passed along with 100 and 16 in a
     * DlanModuleEvent, and the 200 ms wait lets the plug-in handle the event before the caller
     * continues.
     */
    static Activity playerPage() {
        assertTrue(Host.bound());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(page);
        portrait = new FrameLayout(page);
        land = new FrameLayout(page);
        root.addView(portrait, 400, 300);
        root.addView(land, 400, 300);
        page.setContentView(root);
        portrait.setVisibility(View.GONE);
        land.setVisibility(View.GONE);
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, page, portrait, land));
        Host.await(() -> false, 200);
        return page;
    }

    /**
     * Posts a PlayControlEvent, then waits 100 ms so the panel has reacted before the caller
     * checks popup().
     */
    static void post(int type, boolean show) {
        MessageEventBusManager.getInstance().post(new PlayControlEvent(type, show));
        Host.await(() -> false, 100);
    }

    /**
     * Sends an action from the caller package "player" with the given bundle. No callback is
     * passed, so nothing of an answer is read.
     */
    static void module(int action, Bundle bundle) {
        CastPluginExBean bean = new CastPluginExBean(action, Host.PKG, "player");
        bean.setBundle(bundle);
        Host.proxy().sendDataToPlugin(bean, null);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static View popup() {
        // Follows CastPanelManager, then mainPanelController, then popupWindow. It returns the
        // content view only while the popup is showing and null otherwise, so tests can assert
        // that a panel closed.
        android.widget.PopupWindow w = field(field(CastPanelManager.getInstance(), "mainPanelController"), "popupWindow");
        return w == null || !w.isShowing() ? null : w.getContentView();
    }

    /**
     * Returns the item_rl view of the first list row whose name text equals name exactly, or null
     * when no row matches.
     */
    static View row(View panel, String name) {
        ViewGroup list = panel.findViewById(R.id.dlanmodule_devices_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView t = list.getChildAt(i).findViewById(R.id.dlanmodule_devices_list_item_name);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i).findViewById(R.id.dlanmodule_devices_list_item_rl);
        }
        return null;
    }

    /**
     * State of the video on the TV from action 8502; the test reads 1 after play starts and 2
     * after the pause click.
     */
    static int tvState() {
        return Host.<QimoGetVideoData>get(8502, null).getVideo().state;
    }

    @Test
    public void castPanelsShowSwitchAndTheirButtonsReachTheTv() {
        playerPage();
        CastPanelManager panels = CastPanelManager.getInstance();
        // Action 506 without a bundle leaves the portrait view hidden. With showDlan false it
        // shows the portrait view, and later with true the landscape view.
        module(506, null);
        assertFalse(panels.isPortraitViewVisible());
        Bundle show = new Bundle();
        show.putBoolean("showDlan", false);
        module(506, show);
        assertTrue(Host.await(panels::isPortraitViewVisible, 2000));
        // At least two devices must be listed, so that the dongle row exists before the list is
        // opened.
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        Bundle q = new Bundle();
        q.putSerializable("qimo", new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build());
        // Action 102 hands the plug-in the video stored under "qimo", which the row click then
        // casts.
        module(102, q);
        // Type 1 with true opens the device list.
        post(1, true);
        assertTrue(panels.isDevicesListPanelShowing());
        row(popup(), "Living room dongle").performClick();
        assertTrue(Host.await(() -> popup() == null, 5000)); // the row's delayed panel events have come
        assertTrue(Host.await(() -> CastDataCenter.getInstance().getVideoState() == 1 && tvState() == 1, 8000));
        // The half panel's play/pause button pauses the TV (state 2); the landscape play key below
        // resumes it (state 1).
        portrait.findViewById(R.id.dlanmodule_cast_half_panel_play_or_pause).performClick();
        assertTrue(Host.await(() -> tvState() == 2, 5000));
        show.putBoolean("showDlan", true);
        module(506, show);
        assertTrue(Host.await(panels::isLandViewVisible, 2000));
        land.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_play).performClick();
        assertTrue(Host.await(() -> tvState() == 1, 5000));
        // Back from the landscape panel must leave the portrait panel showing alone.
        land.findViewById(R.id.dlanmodule_cast_main_panel_back).performClick();
        assertTrue(Host.await(() -> panels.isPortraitViewVisible() && !panels.isLandViewVisible(), 2000));
        portrait.findViewById(R.id.dlanmodule_cast_half_panel_change_device).performClick();
        assertTrue(panels.isDevicesListPanelShowing());
        post(1, false);
        assertNull(popup());
        java.util.Set<View> shown = new java.util.HashSet<>();
        // Types 4, 5, 6 and 8 must each open a popup whose content view differs from the others',
        // because Set.add returns false on a repeat, and each must close with false.
        for (int type : new int[] {4, 5, 6, 8}) {
            post(type, true);
            assertTrue(shown.add(popup()));
            post(type, false);
            assertNull(popup());
        }
        // A type outside those handled, such as 99, opens nothing.
        post(99, true);
        assertNull(popup());
        // Quit hides the portrait panel and leaves the TV out of state 1.
        portrait.findViewById(R.id.dlanmodule_cast_half_panel_quit).performClick();
        assertTrue(Host.await(() -> !panels.isPortraitViewVisible() && tvState() != 1, 5000));
    }

    /**
     * Events collected by HOST_UI. It is cleared before the icon queries, so the size check counts
     * only their answers.
     */
    static final List<Object> GLOBAL = new CopyOnWriteArrayList<>();
    /** One subscriber for every run of a test, so that a rerun counts each event once. */
    static final HostUi HOST_UI = new HostUi();

    public static class HostUi {
        @Subscribe
        public void on(CastIconResultEvent e) {
            GLOBAL.add(e);
        }

        @Subscribe
        public void on(CastIconLaunchEvent e) {
            GLOBAL.add(e);
        }
    }

    /**
     * Asks the plug-in synchronously and returns the "result" entry of the answer bundle. The test
     * expects Booleans for actions 545 and 537.
     */
    static Object moduleGet(int action) {
        PluginExBean answer = Host.proxy().getDataFromPlugin(new CastPluginExBean(action, Host.PKG, "player"));
        return answer.getBundle().getSerializable("result");
    }

    /**
     * Waits up to 5 s for a collected event of the given type whose named field, turned into a
     * String, equals value. It returns that event, or null on timeout. String.valueOf lets a field
     * of any type be compared as text, such as a title against "Example video".
     */
    static <T> T await(Class<T> type, String field, Object value) {
        Object[] found = new Object[1];
        Host.await(() -> GLOBAL.stream().filter(e -> type.isInstance(e) && value.equals(String.valueOf(PanelsTest.<Object>field(e, field))))
                .findFirst().map(e -> found[0] = e).isPresent(), 5000);
        return type.cast(found[0]);
    }

    @Test
    public void castIconAnswersFromTheCastState() {
        ModuleManager.registerEventSubscriber(HOST_UI);
        playerPage();
        // The caller package must read "player" before casting, because the icon events below are
        // addressed to that package.
        ModuleManager.postGlobalEvent(new CallerClientData());
        assertTrue(Host.await(() -> "player".equals(CastDataCenter.getInstance().getCallerPackage()), 2000));
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        Bundle q = new Bundle();
        q.putSerializable("qimo", new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build());
        module(102, q);
        post(1, true);
        assertTrue(Host.await(() -> popup() != null, 3000));
        row(popup(), "Living room dongle").performClick();
        assertTrue(Host.await(() -> popup() == null, 5000)); // the row's delayed panel events have come
        assertTrue(Host.await(() -> tvState() == 1, 8000));
        // Both actions answer true while the video plays on the dongle.
        assertEquals(true, moduleGet(545));
        assertEquals(true, moduleGet(537));

        GLOBAL.clear();
        // Queries 103 and 101 lead to a result event carrying the video's title and icon state 1;
        // query 102 leads to a launch event holding the video with tvId 2002.
        ModuleManager.postGlobalEvent(new CastIconInfoEvent(103, "player"));
        ModuleManager.postGlobalEvent(new CastIconInfoEvent(101, "player"));
        CastIconResultEvent state = await(CastIconResultEvent.class, "title", "Example video");
        assertNotNull(state);
        assertEquals(1, state.getIconState());
        ModuleManager.postGlobalEvent(new CastIconInfoEvent(102, "player"));
        CastIconLaunchEvent launch = await(CastIconLaunchEvent.class, "callerPackageName", "player");
        assertEquals("2002", PanelsTest.<QimoVideoDesc>field(launch, "videoDesc").tvId);
        // The three queries together produce exactly two events, one of each kind.
        assertEquals(2, GLOBAL.size());

        // After action 514, action 545 must read false within 3 s.
        module(514, null);
        assertTrue(Host.await(() -> Boolean.FALSE.equals(moduleGet(545)), 3000));
    }

    /**
     * Depth-first search for a TextView with exactly this text; returns null when none exists.
     */
    static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Collects the text of every TextView in the dialog's view tree, one per line. The stack pops
     * the last-pushed child first, so siblings come out in reverse order.
     */
    static String dialogText(android.app.Dialog d) {
        StringBuilder b = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(d.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
        }
        return b.toString();
    }

    @Test
    public void deviceListExtrasOpenSettingsHelpAndDiagnostics() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            // Any path ending in .m3u8 gets a one-segment playlist pointing back at this server;
            // every other path gets 2048 zero bytes.
            byte[] body = x.getRequestURI().getPath().endsWith(".m3u8") ? ("#EXTM3U\n" + base + "/seg0.ts\n").getBytes() : new byte[2048];
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // Both host library properties point at a library file in the running JDK's lib directory.
        // They are cleared in the finally block even if an assert fails.
        String lib = new java.io.File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("syslookup")).getPath();
        System.setProperty("host.lib.PATH_QTP", lib);
        System.setProperty("host.lib.PATH_GNUSTL", lib);
        try {
            Activity page = playerPage();
            assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
            Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").build();
            Bundle q = new Bundle();
            q.putSerializable("qimo", video);
            module(102, q);
            post(1, true);
            assertTrue(Host.await(() -> popup() != null, 3000));
            View panel = popup();
            assertNotNull(row(panel, "Kitchen TV"));
            assertNotNull(row(panel, "Living room dongle"));
            // With no device-found page to show, the tip WebView loads the no-wifi error page.
            assertEquals("https://static.cast.example/cast_error/nowifi.html",
                    shadowOf((WebView) panel.findViewById(R.id.dlanmodule_devices_list_no_device_tip)).getLastLoadedUrl());

            panel.findViewById(R.id.dlanmodule_devices_panel_wifi_setting_rl).performClick();
            // Each click must start exactly one activity: Wi-Fi settings first, then a page with
            // the help URL as its "url" extra.
            assertEquals("android.settings.WIFI_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
            panel.findViewById(R.id.dlanmodule_cast_main_panel_help_icon).performClick();
            assertEquals("https://www.cast.example/mobile/screenHelp.html", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

            View search = panel.findViewById(R.id.dlanmodule_devices_panel_search_device);
            // Ten clicks on the search button. Without an m3u8 address on the video, the result is
            // a toast about the missing address.
            for (int i = 0; i < 10; i++) search.performClick();
            assertEquals(page.getString(R.string.dlanmodule_device_panel_qtp_no_url_tip), ShadowToast.getTextOfLatestToast());
            // After the video gets an m3u8 address on the local server and is sent again with
            // action 102, ten clicks open a confirmation dialog instead.
            video.setM3u8Url(base + "/play.m3u8");
            module(102, q);
            for (int i = 0; i < 10; i++) search.performClick();
            android.app.Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            find(ask.getWindow().getDecorView(), page.getString(R.string.player_cast_btn_sure)).performClick();
            assertFalse(ask.isShowing());
            assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing(), 8000));
            String info = dialogText(ShadowDialog.getLatestDialog());
            assertTrue(info, info.contains("Play address check:Server IP: 127.0.0.1") && info.contains("Download address check:Server IP: 127.0.0.1"));
        } finally {
            System.clearProperty("host.lib.PATH_QTP");
            System.clearProperty("host.lib.PATH_GNUSTL");
            server.stop(0);
        }
    }

    /** Sprite n of a 10x10 grid of 10-px thumbnails: red = column * 25, green = row * 25, blue = n * 20. */
    static byte[] sprite(int n) throws java.io.IOException {
        // Example: for n = 2, the pixel at (35, 71) lies in column 3 and row 7, so it is red 75,
        // green 175, blue 40. Blue stays within its byte only for n from 0 to 12 (12 * 20 = 240).
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) img.setRGB(x, y, (x / 10 * 25) << 16 | (y / 10 * 25) << 8 | n * 20);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

}
