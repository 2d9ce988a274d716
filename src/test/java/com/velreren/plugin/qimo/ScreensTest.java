/*
 * Drives the plug-in's device screens end to end under Robolectric against the host's simulated
 * devices: the device list with its hidden debug switch, adding a device by IP, the controller
 * list and controller screen, and the ad screen. Each test fakes a connected Wi-Fi network and
 * checks Host.bound() before building an activity. Devices, toasts and started activities arrive
 * asynchronously, so checks poll through Host.await with a timeout.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import hessian.Qimo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Returns the name TextView, not the whole row, whose text equals name, or null when no child
     * matches, so callers can poll until a device shows up or assert that one is absent.
     */
    static View row(Activity a, String name) {
        ViewGroup list = a.findViewById(R.id.listLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (name.equals(t.getText().toString())) return t;
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Turns Wi-Fi on and makes the shadow ConnectivityManager report an active, connected Wi-Fi
     * network, so code that checks the network state sees Wi-Fi.
     */
    static void wifi() {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads the state field of the video that action 8502 returns; the controller test expects 2
     * after a tap and 4 after back.
     */
    static int tvState() {
        return Host.<QimoGetVideoData>get(8502, null).getVideo().state;
    }

    @Test
    public void helperScreenAddsByIpAndControllerScreenDrivesTheTv() {
        wifi();
        assertTrue(Host.bound());
        // Waits for at least two devices from action 8345 so both expected rows can appear on the
        // first screen.
        assertTrue(Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000));
        QimoActivity a = Robolectric.buildActivity(QimoActivity.class).setup().get();
        assertTrue(Host.await(() -> row(a, "Kitchen TV") != null && row(a, "Living room dongle") != null, 3000));
        View title = a.findViewById(R.id.title), debug = a.findViewById(R.id.debug);
        // Eleven title clicks reveal the debug view; clicking it hides it as INVISIBLE, not GONE.
        for (int i = 0; i < 11; i++) title.performClick();
        assertEquals(View.VISIBLE, debug.getVisibility());
        debug.performClick();
        assertEquals(View.INVISIBLE, debug.getVisibility());

        a.findViewById(R.id.manual_add_device_tv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.manual_add_device).getVisibility());
        EditText[] ip = {a.findViewById(R.id.input_ip1), a.findViewById(R.id.input_ip2), a.findViewById(R.id.input_ip3), a.findViewById(R.id.input_ip4)};
        // 300 lies outside an IPv4 octet's 0 to 255 range; the wrong-number toast appears as the
        // text is set, with no button press.
        ip[3].setText("300");
        assertEquals(a.getString(R.string.dongle_ip_number_wrongful), toast());
        String[] parts = {"127", "0", "0", "2"};
        for (int i = 0; i < 4; i++) ip[i].setText(parts[i]);
        a.findViewById(R.id.add_device_button).performClick();
        assertTrue(Host.await(() -> a.getString(R.string.dongle_add_result_ok).equals(toast()), 5000));

        // Switching to the controller list shows the Bedroom box row, drops the Kitchen TV row,
        // hides manual add entirely and loads the help page.
        a.onClickTvController();
        assertTrue(Host.await(() -> row(a, "Bedroom box") != null, 3000));
        assertNull(row(a, "Kitchen TV"));
        assertEquals(View.GONE, a.findViewById(R.id.manual_add_device_tv).getVisibility());
        assertEquals("https://www.cast.example/mobile/screenHelp.html", shadowOf((WebView) a.findViewById(R.id.help)).getLastLoadedUrl());
        row(a, "Bedroom box").performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        assertTrue(Host.await(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QimoControllerActivity.class.getName(), next.getComponent().getClassName());

        QimoControllerActivity c = Robolectric.buildActivity(QimoControllerActivity.class, next).setup().get();
        TextView header = c.findViewById(R.id.title);
        assertTrue(Host.await(() -> header.getText().toString().contains("Bedroom box"), 2000));
        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").build();
        assertEquals(0, Host.send(8464, new QimoPushData(video), 5000).getErrorCode());
        View touch = c.findViewById(R.id.touchArea);
        // A tap is a down and an up at the same point, 50 ms apart, sharing one down time.
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(Host.await(() -> tvState() == 2, 3000));
        c.findViewById(R.id.controllerBack).performClick();
        assertTrue(Host.await(() -> tvState() == 4, 3000));
        // After action 8452 and the update broadcast, the header falls back to the no-device
        // title.
        Host.<QimoBooleanData>get(8452, null);
        c.sendBroadcast(new Intent("org.velreren.video.QIMO_UPDATED"));
        assertTrue(Host.await(() -> header.getText().toString().equals(c.getString(R.string.panel_title_without_device)), 2000));
        c.sendBroadcast(new Intent(QimoControllerActivity.ACTION_INTENT_SHUTDOWN_CONTROLLER));
        assertTrue(Host.await(c::isFinishing, 2000));
    }

    @Test
    public void adScreenLoadsThePageTheHostGives() {
        wifi();
        // The ad info is handed over as a JSON system property; the finally block clears it so
        // later tests in this JVM see no ad.
        System.setProperty("host.adInfo", "{\"adH5Url\":\"http://127.0.0.1:1/ad.html\"}");
        try {
            assertTrue(Host.bound());
            QimoActivity a = Robolectric.buildActivity(QimoActivity.class).setup().get();
            assertTrue(Host.await(() -> a.findViewById(R.id.dongle_ad) != null, 3000));
            a.findViewById(R.id.dongle_ad).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
            AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
            WebView page = ad.findViewById(R.id.qimo_ad_webview);
            assertEquals("http://127.0.0.1:1/ad.html", shadowOf(page).getLastLoadedUrl());
            // A link no installed app opens leaves the ad screen up.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With checkActivities on, Robolectric throws when no activity resolves an intent, so
            // the market link finds no app; the client still returns true and the ad screen stays
            // up.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=x"));
            // With an empty ad object a fresh ad screen loads no URL, and its back control
            // finishes it.
            System.setProperty("host.adInfo", "{}");
            AdActivity none = Robolectric.buildActivity(AdActivity.class).setup().get();
            assertNull(shadowOf((WebView) none.findViewById(R.id.qimo_ad_webview)).getLastLoadedUrl());
            none.findViewById(R.id.back).performClick();
            assertTrue(none.isFinishing());
        } finally {
            System.clearProperty("host.adInfo");
        }
    }
}
