package cast.devicelist.callbacks;

import app.cast.CastDataCenter;
import app.cast.CastManager;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

/**
 * Cast session queries of the player panel: connected device, cast state, cast model.
 */
final class DismissTask {
    private DismissTask() {
    }

    static QimoDevicesDesc getCurrentDevice() {
        return CastManager.getInstance().getConnectedDevice();
    }

    static int getCastStateCode() {
        return CastDataCenter.getInstance().getCastState();
    }

    static boolean isCastSessionActive() {
        return CastDataCenter.getInstance().isCastModel();
    }
}
