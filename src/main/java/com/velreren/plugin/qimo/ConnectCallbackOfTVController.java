/*
 * Handles the result of connecting to a device for remote control. It derives a pingback device
 * code from the connected device's type, then either opens the controller screen and reports
 * success, or shows a failure toast and reports failure, passing the code in both cases.
 */
package com.velreren.plugin.qimo;

import android.content.Intent;
import android.widget.Toast;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.widget.ToastUtils;

class ConnectCallbackOfTVController implements IQimoResultListener {
    QimoActivity mActivity;

    public ConnectCallbackOfTVController(QimoActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoResult) {
        boolean ok = qimoResult == null ? false : qimoResult.isSuccess();
        int devType = -1;
        // pingback device type: 1 other, 2 DLNA, 3 dongle, 4 box, 5 TV app
        int psdetp = 1;
        // Without a service or a connected device the code stays 1, and devType -1 is still passed
        // to the type checks. New device types are tested as dongle, then box, then TV app, and a
        // new type that matches none of them also stays 1.
        QimoService service = mActivity.getService();
        if (service != null) {
            QimoDevicesDescInPlugin dev = service.getConnectedDevice();
            if (dev != null) {
                devType = dev.type;
            }
            if (service.isNewDevice(devType)) {
                if (service.isDongle(devType)) {
                    psdetp = 3;
                } else if (service.isBox(devType)) {
                    psdetp = 4;
                } else if (service.isTVApp(devType)) {
                    psdetp = 5;
                }
            } else if (QimoService.isDLNADevice(devType)) {
                psdetp = 2;
            }

        }
        if (ok) {
            Intent intent = new Intent(mActivity, QimoControllerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);

            mActivity.toHostPingbackControllerSuccessful(psdetp);
        } else {
            ToastUtils.defaultToast(mActivity.getApplicationContext(),
                    R.string.controller_action_toast_failed, Toast.LENGTH_LONG);

            mActivity.toHostPingbackControllerFailed(psdetp);
        }
    }
}
