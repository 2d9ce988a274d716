/*
 * Sends the first-device-found pingback at most once per day, as judged by
 * TimeUtils.isSameDayOfMillis. It reads the last send time from the QimoConfig preferences and
 * stops if that time falls on the same day as now. Otherwise it reports the first device in the
 * cast service's list and stores the current time.
 */
package app.cast.control;

import com.velreren.baselib.utils.calc.TimeUtils;

import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

import cast.pingback.PingbackManager;
import cast.util.DlnaLog;

class DevicePingbackTask implements Runnable {

    DevicePingbackTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // When nothing has been stored yet, the read returns 0L.
        long lastTime = SharedPreferencesFactory.get(QyContext.getAppContext(),
                "DEVICE_PINGBACK_TIME", 0L, "QimoConfig");
        if (TimeUtils.isSameDayOfMillis(currentTime, lastTime)) {
            DlnaLog.logWarning(DlnaCastController.TAG, "checkSendDevicePingback # same day, igonre!");
            return;
        }

        List<QimoDevicesDesc> deviceList = controller.castService.getDeviceList();
        // Returning here leaves the stored time unchanged, so a later run on the same day can
        // still send.
        if (deviceList == null || deviceList.isEmpty()) {
            DlnaLog.logWarning(DlnaCastController.TAG, "checkSendDevicePingback # no device!");
            return;
        }

        QimoDevicesDesc first = deviceList.get(0);
        PingbackManager.sendFirstDeviceFoundPingback(first);
        // The time is stored only after the send, so runs that were skipped do not use up the day.
        SharedPreferencesFactory.set(QyContext.getAppContext(), "DEVICE_PINGBACK_TIME", currentTime, "QimoConfig", true);
    }
}
