package dlan.cast.module.ui.listener;

import android.view.View;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

/**
 * Clicks in the device list: a device row, the dongle ad icon (onDismiss) and the other ad icon
 * (onNext).
 */
public interface ItemActionListener {
    void onDeviceClick(View itemView, QimoDevicesDesc device);

    void onDismiss();

    void onNext();
}
