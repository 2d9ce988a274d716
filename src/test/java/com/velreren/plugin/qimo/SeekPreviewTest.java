/*
 * Checks the seek preview pop-up on the cast main panel from two sources: thumbnails fetched from
 * a local HTTP server named in the video info, and thumbnails read from a download folder when no
 * video info can be fetched. Both tests cast a video to the dongle through the player page, drag
 * the panel's seek bar to 26% by calling its listener directly, then read the pop-up's private
 * fields by reflection. A 10x10 rule gives 100 cells per sprite, each worth interval seconds,
 * which sets which sprite and cell a position maps to. System properties point the plug-in at the
 * server and are cleared in finally blocks.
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
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.download.exbean.DownloadObject;
import org.velreren.video.module.v2.ModuleManager;
import qimo.qiyi.cast.ui.view.CastPanelManager;
import static com.velreren.plugin.qimo.PanelsTest.*;

/** In a JVM of its own: while seeking, the preview pop-up shows the thumbnail for the position. */
@RunWith(RobolectricTestRunner.class)
public class SeekPreviewTest {
    @Test
    public void seekPreviewShowsTheThumbnail() throws Exception {
        // Thread-safe because the server's handler thread adds paths while the test thread reads
        // the count.
        java.util.List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; base carries the one picked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Paths starting with /vplay get video info: 1200 s long, 10x10 sprites at 1 s per cell;
        // any other path gets the sprite whose number is the digits in its path.
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().getPath());
            byte[] body = x.getRequestURI().getPath().startsWith("/vplay")
                    ? ("{\"video\":{\"id\":\"2002\",\"title\":\"Example video\",\"duration\":1200,\"pre_img\":{\"url\":\"" + base + "/pre.jpg\",\"rule\":\"10x10\",\"interval\":1}}}").getBytes()
                    : sprite(Integer.parseInt(x.getRequestURI().getPath().replaceAll("\\D", "")));
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        System.setProperty("qimo.vplay.url", base + "/vplay");
        try {
            // A leftover preview folder from another video sits in the cache; the test expects it
            // deleted once this video's previews load.
            java.io.File stale = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "app/player/preImg/pre_old/pre_old_1.jpg");
            stale.getParentFile().mkdirs();
            stale.createNewFile();
            castToTheDongle("2002", "Example video");
            // 13 requests: one for video info plus 1200 s / 100 s per sprite = 12 sprites, all
            // fetched before any seek.
            assertTrue(Host.await(() -> asked.size() == 13, 5000));
            assertTrue(Host.await(() -> !stale.exists(), 5000));
            android.widget.SeekBar bar = land.findViewById(R.id.dlanmodule_cast_main_panel_seekbar);
            // The seek bar's listener is private, so it is read by reflection and called by hand.
            android.widget.SeekBar.OnSeekBarChangeListener seek = field(bar, "mOnSeekBarChangeListener");
            android.widget.PopupWindow preview = seekTo26(bar, seek);
            assertTrue(preview.isShowing());
            // 26% of 1200 s = 312 s: sprite 4 (100 s each, downloaded), cropped to the cell after small index 12: column 3, row 1.
            assertEquals(View.VISIBLE, PanelsTest.<View>field(preview, "coverView").getVisibility());
            assertEquals(View.GONE, PanelsTest.<View>field(preview, "loadingView").getVisibility());
            Object crop = field(preview, "cornerProcessor");
            assertEquals(0.3f, (float) field(crop, "ratioLeft"), 1e-6);
            assertEquals(0.1f, (float) field(crop, "ratioTop"), 1e-6);
            assertEquals(0.1f, (float) field(crop, "ratioWidth"), 1e-6);
            org.teldetix.video.mode.PreviewImage sprites = field(preview, "previewImage");
            assertTrue(new java.io.File(sprites.getSaveImgPath(4)).length() > 0);
            // Ending the seek and showing the panel again must reuse the saved sprites: after a
            // half-second wait the request count is still 13.
            seek.onStopTrackingTouch(bar);
            Bundle show = new Bundle();
            show.putBoolean("showDlan", true);
            module(506, show);
            Host.await(() -> false, 500);
            assertEquals(13, asked.size());
        } finally {
            System.clearProperty("qimo.vplay.url");
            server.stop(0);
        }
    }

    /** For a video the host downloaded, with no video info to be had: the thumbnail comes from its download folder, by its own rule and interval. */
    @Test
    public void downloadedVideoPreviewComesFromItsFolder() throws Exception {
        System.setProperty("qimo.vplay.url", "http://127.0.0.1:9/vplay"); // nothing answers
        // The module registry is a private static map; its download entry is swapped for a stub
        // and restored in finally.
        java.util.Map<String, Object> modules = field(new ModuleManager(), "MODULES");
        Object downloads = modules.get("download");
        try {
            java.io.File dir = java.nio.file.Files.createTempDirectory("downloaded").toFile();
            DownloadObject record = new DownloadObject();
            record.preImgUrl = "http://127.0.0.1:9/pre.jpg";
            record.preImgRule = "10x10";
            record.preImgInterval = 2;
            record.videoDuration = 1200;
            record.downloadFileDir = dir.getPath();
            // 26% of 1200 s = 312 s: sprite 2 (200 s each), the cell after small index 56: column 7, row 5.
            java.nio.file.Files.write(new java.io.File(dir, "preImg_2.jpg").toPath(), sprite(2));
            // The stub returns the record only for key 1001~2102, the album and tv ids of the cast
            // video joined by a tilde, and null for any other key.
            modules.put("download", (IDownloadApi) (type, key) -> "1001~2102".equals(key) ? record : null);
            module(512, null); // the host's earlier player page is gone: its preview with it
            castToTheDongle("2102", "Downloaded video");
            android.widget.SeekBar bar = land.findViewById(R.id.dlanmodule_cast_main_panel_seekbar);
            android.widget.SeekBar.OnSeekBarChangeListener seek = field(bar, "mOnSeekBarChangeListener");
            android.widget.PopupWindow preview = seekTo26(bar, seek);
            // The sprite is read from disk asynchronously, so the test polls until the pop-up is
            // showing with its cover visible.
            assertTrue(Host.await(() -> preview.isShowing() && PanelsTest.<View>field(preview, "coverView").getVisibility() == View.VISIBLE, 3000));
            Object crop = field(preview, "cornerProcessor");
            assertEquals(0.7f, (float) field(crop, "ratioLeft"), 1e-6);
            assertEquals(0.5f, (float) field(crop, "ratioTop"), 1e-6);
            seek.onStopTrackingTouch(bar);
        } finally {
            // Action 512 again drops this page's preview so it does not carry into other tests.
            module(512, null);
            modules.put("download", downloads);
            System.clearProperty("qimo.vplay.url");
        }
    }

    /** The player casts its video to the dongle and shows the main panel, once the panel knows the duration (the seek reads it). */
    private static void castToTheDongle(String tvid, String name) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app, com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(app).build());
        playerPage();
        // Waits for at least two devices so the Living room dongle row can be in the device
        // pop-up.
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        Bundle q = new Bundle();
        q.putSerializable("qimo", new Qimo.Builder("1001", tvid).videoName(name).build());
        // Action 102 hands the player's video to the plug-in, post(1, true) opens the device
        // pop-up, and clicking the dongle row casts until the TV reports state 1.
        module(102, q);
        post(1, true);
        View list = popup();
        assertNotNull(list);
        row(list, "Living room dongle").performClick();
        assertTrue(Host.await(() -> tvState() == 1, 8000));
        Bundle show = new Bundle();
        show.putBoolean("showDlan", true);
        module(506, show);
        assertTrue(Host.await(() -> CastDataCenter.getInstance().getDuration() > 0, 5000));
    }

    /** Drags the main panel's seek bar to 26%; returns the preview pop-up. */
    private static android.widget.PopupWindow seekTo26(android.widget.SeekBar bar, android.widget.SeekBar.OnSeekBarChangeListener seek) {
        // Mirrors a real drag: start tracking, move the bar, then report the change with fromUser
        // true.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(26);
        seek.onProgressChanged(bar, 26, true);
        // The pop-up is held by the PreviewImageManager singleton and read by reflection.
        return field(qimo.cast.action.PreviewImageManager.getInstance(), "popupWindow");
    }
}
