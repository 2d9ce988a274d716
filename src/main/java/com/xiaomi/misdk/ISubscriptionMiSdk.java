// Stand-in for the MiPlay SDK's ISubscriptionMiSdk: the app-side listener for MiPlay events, forwarded by MiCastController.
package com.xiaomi.misdk;

public interface ISubscriptionMiSdk {
    void onDeviceFound(CastDevInfo info);

    void onDeviceLost(CastDevInfo info);

    void onNfcDeviceFound(CastDevInfo info);

    void onNotifyCurrentCastMirror();

    void onNotifyFromTV(TDevReturnInfo info);

    void onXiaoAiDeviceFound(CastDevInfo info);
}
