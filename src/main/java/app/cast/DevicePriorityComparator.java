/*
 * Sorts devices ascending by a score of band plus device type. The bands are VIP-valid 1000,
 * cast-capable 2000, smart box 2100 and other 2200. An Lld device under the degrade switch gets
 * 3000, and null gets 10000.
 */
package app.cast;

import cast.util.DeviceUtils;
import cast.util.DlnaUtils;

import java.util.Comparator;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

class DevicePriorityComparator implements Comparator<QimoDevicesDesc> {

    final CastManager owner;

    DevicePriorityComparator(CastManager owner) {
        this.owner = owner;
    }

    @Override
    public int compare(QimoDevicesDesc l, QimoDevicesDesc r) {
        return getPrioritySafely(l) - getPrioritySafely(r);
    }

    // Lower values sort first; null devices go last.
    private int getPrioritySafely(QimoDevicesDesc device) {
        if (device == null) {
            return 10000;
        }
        // vip
        if (device.isDeviceVipValid()) {
            return device.type + 1000;
        }
        if (DeviceUtils.isCastCapable(device)) {
            return device.type + 2000;
        }
        if (DeviceUtils.isSmartBox(device)) {
            return device.type + 2100;
        }
        if (DlnaUtils.isLlbExperienceDegradeSwitch() && DeviceUtils.isLldDevice(device)) {
            return device.type + 3000;
        }
        return device.type + 2200;
    }
}
