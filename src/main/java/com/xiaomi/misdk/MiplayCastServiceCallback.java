// Stand-in for the MiPlay SDK's MiplayCastServiceCallback: binder callback handed to the MiPlay cast service; every event goes on to the MiCastController.
package com.xiaomi.misdk;

/**
 * Each binder callback override forwards the event unchanged to the controller set through
 * setMiCast.
 */
public class MiplayCastServiceCallback extends IMiplayCastServiceCallback.Stub {
    /**
     * Null until setMiCast is called, and every forward checks it.
     */
    private MiCastController mMiCast;

    public MiplayCastServiceCallback() {
    }

    /**
     * Passing null stops forwarding; later events are then dropped.
     */
    public void setMiCast(MiCastController miCast) {
        mMiCast = miCast;
    }

    @Override
    public void onDeviceFound(CastDevInfo dev) {
        // Any event that arrives before a controller is set is dropped silently, with no queueing.
        if (mMiCast != null) {
            mMiCast.onDeviceFound(dev);
        }
    }

    @Override
    public void onDeviceLost(CastDevInfo dev) {
        if (mMiCast != null) {
            mMiCast.onDeviceLost(dev);
        }
    }

    @Override
    public void onNfcDeviceFound(CastDevInfo dev) {
        if (mMiCast != null) {
            mMiCast.onNfcDeviceFound(dev);
        }
    }

    @Override
    public void onNotifyCurrentCastMirror() {
        if (mMiCast != null) {
            mMiCast.onNotifyCurrentCastMirror();
        }
    }

    @Override
    public void onNotifyFromTV(TDevReturnInfo retInfo) {
        if (mMiCast != null) {
            mMiCast.onNotifyFromTV(retInfo);
        }
    }

    @Override
    public void onXiaoAiDeviceFound(CastDevInfo dev) {
        if (mMiCast != null) {
            mMiCast.onXiaoAiDeviceFound(dev);
        }
    }
}
