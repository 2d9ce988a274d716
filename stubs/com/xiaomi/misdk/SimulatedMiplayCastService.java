// Stand-in for the MiPlay cast service that MiCast binds to (a device-side service): announces the TVs it was given and hands phone messages to the simulated Xiaomi TV of the same id, answering with that TV's "sync" notice.
package com.xiaomi.misdk;

import com.iqiyi.android.dlna.sdk.controlpoint.SimulatedTv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimulatedMiplayCastService extends IMiplayCastService.Stub {
    private final CastDevInfo[] mDevices;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SimulatedMiplayCastService");
        t.setDaemon(true);
        return t;
    });
    private volatile IMiplayCastServiceCallback mCallback;
    private volatile boolean mPlayerPage;

    public SimulatedMiplayCastService(CastDevInfo... devices) {
        mDevices = devices;
    }

    @Override
    public void registerCallback(IMiplayCastServiceCallback callback) {
        mCallback = callback;
        mWorker.execute(() -> {
            for (CastDevInfo d : mDevices) {
                try {
                    callback.onDeviceFound(d);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void removeCallback() {
        mCallback = null;
    }

    /** No mirror session exists here. */
    @Override
    public int switchCastToMirror() {
        return -1;
    }

    @Override
    public CastDevInfo getMirrorCastDevInfo() {
        return null;
    }

    @Override
    public void onCurrentPlayerState(boolean state) {
        mPlayerPage = state;
    }

    /**
     * Hands the phone's message to the TV it names: the Xiaomi TV of the devices file whose uuid is
     * the MiPlay device id. Every accepted message is answered with that TV's sync notice. False for
     * a TV not announced or not in the devices file, or an unreadable message.
     */
    @Override
    public synchronized boolean sendMsgToTV(PhoneDevInfo info) {
        IMiplayCastServiceCallback cb = mCallback;
        String id = info == null ? null : info.getDeviceId();
        SimulatedTv tv = null;
        for (CastDevInfo d : mDevices) {
            if (d.getmDeviceId().equals(id)) {
                tv = SimulatedTv.miShareTv(id);
            }
        }
        if (tv == null || cb == null) {
            return false;
        }
        try {
            TDevReturnInfo reply = new TDevReturnInfo(tv.onMiPlayMessage(info.getPhoneDevInfo()), info.getPlatform(), info.getVersion());
            mWorker.execute(() -> {
                try {
                    cb.onNotifyFromTV(reply);
                } catch (Exception ignored) {
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getDlnaUUID() {
        return null;
    }
}
