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
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import static com.velreren.plugin.qimo.PlayerPanelTest.*;

/** Position on the player side, in a JVM of its own: the one-second polling puts the TV's time on the half panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelTimeTest {
    /** The one-second polling brings the TV's position to the half panel's time. */
    @Test
    public void pollingUpdatesPanelTime() {
        castFromPlayer(DONGLE);
        Host.send(8484, new QimoIntData(600000), 5000);
        TextView time = portrait.findViewById(R.id.dlanmodule_cast_half_panel_current_time);
        assertTrue(time.getText() + " at " + PlaybackTest.pos(DONGLE), Host.await(() -> Math.abs(seconds(time.getText().toString()) - PlaybackTest.pos(DONGLE) / 1000) <= 3
                && PlaybackTest.pos(DONGLE) >= 600000, 8000));
    }
}
