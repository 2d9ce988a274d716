package com.velreren.plugin.qimo;

import android.app.Activity;

import hessian.Qimo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGetConnectedDeviceData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.basecore.eventbus.MessageEventBusManager;

/**
 * The host app's part, in one short run: Robolectric creates QimoApplication from the manifest,
 * the host takes the proxy the plug-in registered, waits for the service, lists the simulated TVs
 * (stubs/devices.sample), connects to one, pushes a video and reads back its position and state;
 * then it hands its player page to the plug-in's player module so the cast panels can show.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Host.bound();
        System.out.println("9031 plug-in ready: " + Host.<QimoBooleanData>get(9031, null).getResult());
        System.out.println("9013 service bound: " + Host.<QimoBooleanData>get(9013, null).getResult());

        Host.await(() -> Host.<QimoGetDevicesData>get(8345, null).getDevices().size() >= 2, 5000);
        for (QimoDevicesDesc device : Host.<QimoGetDevicesData>get(8345, null).getDevices()) {
            System.out.println("8345 device: " + device.uuid + " \"" + device.name + "\" type " + device.type);
        }
        System.out.println("8451 connect sim-dongle-0001: " + Host.describe(Host.send(8451, new QimoConnectByUUIDData("sim-dongle-0001", ""), 5000)));
        QimoDevicesDesc connected = Host.<QimoGetConnectedDeviceData>get(8450, null).getDevice();
        System.out.println("8450 connected: " + (connected == null ? null : connected.name));

        Qimo video = new Qimo.Builder("1001", "2002").videoName("Example video").resolution(16).build();
        System.out.println("8464 push: " + Host.describe(Host.send(8464, new QimoPushData(video), 5000)));
        Host.await(() -> false, 1500);
        System.out.println("8483 position: " + Host.describe(Host.send(8483, null, 5000)));
        System.out.println("8502 video on the TV: " + Host.describe(Host.<QimoGetVideoData>get(8502, null).getVideo()));

        Activity playerPage = Robolectric.buildActivity(Activity.class).setup().get();
        MessageEventBusManager.getInstance().post(new DlanModuleEvent(100, 16, playerPage, null, null));
        Host.await(() -> false, 500);
        System.out.println("player page handed to the player module: " + playerPage);
    }
}
