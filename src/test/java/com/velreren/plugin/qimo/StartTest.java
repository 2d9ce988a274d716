/*
 * Checks the plug-in's start-up and its bind toggling, with a test application that registers a
 * host listener on the global bus before the plug-in's own onCreate runs. The listener collects
 * broadcast types into a static list; the first test expects type 100 there, and the second turns
 * action 9013's result off with 9015 and on again with 9014.
 */
package com.velreren.plugin.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.velreren.video.module.v2.ModuleManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostListeningApplication.class)
public class StartTest {
    /**
     * Static and thread-safe, since the application, not the test, creates the listener and events
     * may arrive on another thread.
     */
    static final List<Integer> BROADCASTS = new CopyOnWriteArrayList<>();

    public static class HostListener {
        @Subscribe
        public void onBroadcast(QimoBroadcastData data) {
            BROADCASTS.add(data.getType());
        }
    }

    /** The host listens on its global bus before it loads the plug-in. */
    public static class HostListeningApplication extends QimoApplication {
        @Override
        public void onCreate() {
            // Registered before super.onCreate so broadcasts sent while the plug-in starts are
            // caught.
            ModuleManager.registerEventSubscriber(new HostListener());
            super.onCreate();
        }
    }

    @Test
    public void startRegistersProxyBindsServiceAndAnnouncesReady() {
        assertNotNull(Host.proxy());
        assertTrue(Host.await(() -> Host.<QimoBooleanData>get(9013, null).getResult(), 5000));
        assertTrue(Host.await(() -> BROADCASTS.contains(100), 5000));
    }

    @Test
    public void unbindAndBindAgain() {
        assertTrue(Host.await(() -> Host.<QimoBooleanData>get(9013, null).getResult(), 5000));
        assertEquals(0, Host.send(9015, null, 5000).getErrorCode());
        assertFalse(Host.<QimoBooleanData>get(9013, null).getResult());
        assertTrue(Host.<QimoBooleanData>get(9031, null).getResult());
        // While unbound, other actions answer FAIL at once.
        assertEquals(QimoActionBaseResult.FAIL.getErrorCode(), Host.send(8483, null, 1000).getErrorCode());
        assertEquals(0, Host.send(9014, null, 5000).getErrorCode());
        assertTrue(Host.<QimoBooleanData>get(9013, null).getResult());
    }
}
