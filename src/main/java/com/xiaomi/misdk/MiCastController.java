/*
 * Concrete MiCast that reaches a remote cast service by binding to it through an intent action in
 * the client package. getInstance runs initData, which creates the shared monitor and the callback
 * object and resets the bind flags. init then stores the Context and starts the bind, and
 * onServiceConnected wraps the binder and registers the callback. The public operations delegate
 * to a DlnaCastMonitor that calls the remote service. The on* methods pass events to the listener
 * given through registerClient. unInit removes the callback and unbinds.
 */
package com.xiaomi.misdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class MiCastController extends MiCast {
    private static final String TAG = MiCastController.class.getSimpleName();
    /**
     * True only between onServiceConnected and either onServiceDisconnected or unbindVideoService.
     * It is static, so it is shared by every controller in the process.
     */
    private static final AtomicBoolean sIsBoundSuccess = new AtomicBoolean(false);

    /**
     * Records whether the last bindService call was accepted. unbindVideoService unbinds only when
     * it is set, which avoids unbinding a connection that was never requested.
     */
    private static final AtomicBoolean sIsBindCallSuccess = new AtomicBoolean(false);

    /**
     * Created in initData as an inner DlnaCastMonitor, so it reads the service proxy of the
     * controller that created it.
     */
    private static CastMonitor sCastMonitor;

    private IMiplayCastService mIMiplayCastService = null;
    private MiplayCastServiceCallback mCallback = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected.");
            sIsBoundSuccess.set(true);

            // Registration happens right after the proxy is created, so the remote service can
            // start sending events to mCallback.
            mIMiplayCastService = IMiplayCastService.Stub.asInterface(service);
            registerCallback();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "enter onServiceDisconnected");
            // Clearing the proxy makes every DlnaCastMonitor operation a no-op that returns null
            // or false until the service connects again.
            sIsBoundSuccess.set(false);

            mIMiplayCastService = null;
        }
    };

    /**
     * Needs init to have set mContext, or it throws. It returns early only once a connection has
     * been established, not while a bind is still pending.
     */
    private void bindVideoService() throws MiCastException {
        int bindServiceResult = 1;

        Log.d(TAG, "bindVideoService");

        if (mContext == null) {
            throw new MiCastException("context is null");
        }

        if (sIsBoundSuccess.get()) {
            Log.d(TAG, "already bound");
            return;
        }

        Intent intent = new Intent("com.xiaomi.misdk.IMiplayCastService");
        String pkgName = "com.xiaomi.miplay_client";
        intent.setPackage(pkgName);
        // A true result means only that the bind request was accepted. The connection arrives
        // later through onServiceConnected.
        boolean result = (mContext.bindService(
                intent, serviceConnection, bindServiceResult) ? true : false);
        sIsBindCallSuccess.set(result);
        if (sIsBindCallSuccess.get()) {
            Log.d(TAG, "bind miplayService success");
        } else {
            Log.e(TAG, "bind miplayService failed.");
        }
    }

    private void registerCallback() {
        try {
            Log.d(TAG, "registerCallback");
            if (mIMiplayCastService != null) {
                mIMiplayCastService.registerCallback(mCallback);
                Log.d(TAG, "register callback done.");
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "registerCallback error. " + e.toString());
            e.printStackTrace();
        }
    }

    private void removeCallback() {
        try {
            Log.d(TAG, "enter removeCallback");
            if (mIMiplayCastService != null) {
                mIMiplayCastService.removeCallback();
                Log.d(TAG, "remove callback done.");
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "removeCallback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The callback is removed before unbinding, while the proxy can still reach the service.
     * Clearing the connected flag first means a repeated call skips removal.
     */
    private void unbindVideoService() throws MiCastException {
        if (sIsBoundSuccess.get()) {
            Log.d(TAG, "To stop miplayservice.");
            sIsBoundSuccess.set(false);
            removeCallback();
        } else {
            Log.e(TAG, "sIsBoundSuccess.get():" + sIsBoundSuccess.get());
        }

        // This check comes after callback removal, so with a null context the callback is still
        // removed before the exception.
        if (mContext == null) {
            throw new MiCastException("context is null");
        }

        if (sIsBindCallSuccess.get()) {
            Log.d(TAG, "To unbind miplayservice.");
            mContext.unbindService(serviceConnection);
            Log.d(TAG, "unbind miplayservice done");
            sIsBindCallSuccess.set(false);
        } else {
            Log.w(TAG, "bind not called");
        }
    }

    public CastMonitor getCastMonitor() {
        return sCastMonitor;
    }

    public String getDlnaUUID() {
        Log.d(TAG, "getDlnaUUID");
        // sCastMonitor exists once initData has run, and getInstance always runs it right after
        // creating the controller.
        return sCastMonitor.getDlnaUUID();
    }

    public CastDevInfo getMirrorCastDevInfo() {
        Log.d(TAG, "getMirrorCastDevInfo");
        return sCastMonitor.getMirrorCastDevInfo();
    }

    /**
     * The context must be stored by super.init before binding, because bindVideoService uses
     * mContext.
     */
    public synchronized void init(Context context) throws MiCastException {
        super.init(context);
        bindVideoService();
    }

    /**
     * Gives the callback a reference back to this controller and resets both flags, so a new
     * instance starts unbound.
     */
    public void initData() {
        super.initData();

        Log.e(TAG, "initData");
        sCastMonitor = new DlnaCastMonitor();
        mCallback = new MiplayCastServiceCallback();
        mCallback.setMiCast(this);
        sIsBoundSuccess.set(false);
        sIsBindCallSuccess.set(false);
    }

    public void onCurrentPlayerState(boolean isPlay) {
        Log.d(TAG, "onCurrentPlayerState");
        sCastMonitor.onCurrentPlayerState(isPlay);
    }

    /**
     * This and the other on* relays call mISubscriptionMiSdk directly, so registerClient must be
     * called before the service can deliver events.
     */
    public void onDeviceFound(CastDevInfo info) {
        Log.d(TAG, "onDeviceFound");
        mISubscriptionMiSdk.onDeviceFound(info);
    }

    public void onDeviceLost(CastDevInfo info) {
        Log.d(TAG, "onDeviceLost");
        mISubscriptionMiSdk.onDeviceLost(info);
    }

    public void onNfcDeviceFound(CastDevInfo info) {
        Log.d(TAG, "onNfcDeviceFound");
        mISubscriptionMiSdk.onNfcDeviceFound(info);
    }

    public void onNotifyCurrentCastMirror() {
        Log.d(TAG, "onNotifyCurrentCastMirror");
        mISubscriptionMiSdk.onNotifyCurrentCastMirror();
    }

    public void onNotifyFromTV(TDevReturnInfo info) {
        Log.d(TAG, "onNotifyFromTV");
        mISubscriptionMiSdk.onNotifyFromTV(info);
    }

    public void onXiaoAiDeviceFound(CastDevInfo info) {
        Log.d(TAG, "onXiaoAiDeviceFound");
        mISubscriptionMiSdk.onXiaoAiDeviceFound(info);
    }

    public boolean sendMsgToTV(PhoneDevInfo phoneInfo) {
        Log.d(TAG, "sendMsgToTV");
        return sCastMonitor.sendMsgToTV(phoneInfo);
    }

    public void switchCastToMirror() {
        Log.d(TAG, "switchCastToMirror");
        sCastMonitor.switchCastToMirror();
    }

    /**
     * The shared instance is cleared first, then the service is unbound; an exception from
     * unbinding comes after the instance is already gone.
     */
    public synchronized void unInit() throws MiCastException {
        super.unInit();
        unbindVideoService();
    }

    /**
     * An inner class that calls the enclosing controller's service proxy. Each operation returns
     * null, false or nothing when the service is not connected or the remote call fails.
     */
    public class DlnaCastMonitor extends CastMonitor {
        public String getDlnaUUID() {
            String deviceId = null;
            Log.d(TAG, "DlnaCastMonitor=====>getDlnaUUID");

            try {
                // Copying the field to a local means a disconnect that nulls mIMiplayCastService
                // between the check and the call cannot leave a null reference to call.
                IMiplayCastService service = mIMiplayCastService;
                if (service != null) {
                    deviceId = service.getDlnaUUID();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return deviceId;
        }

        public CastDevInfo getMirrorCastDevInfo() {
            CastDevInfo castDevInfo = null;
            Log.d(TAG, "DlnaCastMonitor=====>getMirrorCastDevInfo");

            try {
                IMiplayCastService service = mIMiplayCastService;
                if (service != null) {
                    castDevInfo = service.getMirrorCastDevInfo();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return castDevInfo;
        }

        public void onCurrentPlayerState(boolean isPlay) {
            Log.d(TAG, "DlnaCastMonitor=====>onCurrentPlayerState:" + isPlay);

            try {
                IMiplayCastService service = mIMiplayCastService;
                if (service != null) {
                    service.onCurrentPlayerState(isPlay);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        public boolean sendMsgToTV(PhoneDevInfo phoneInfo) {
            boolean bRet = false;
            // phoneInfo must be non-null, because it is dereferenced for logging before the
            // service check.
            Log.d(TAG, "DlnaCastMonitor=====>sendMsgToTV:" + phoneInfo.getPhoneDevInfo());

            try {
                IMiplayCastService service = mIMiplayCastService;
                if (service != null) {
                    bRet = service.sendMsgToTV(phoneInfo);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return bRet;
        }

        public void switchCastToMirror() {
            Log.d(TAG, "DlnaCastMonitor=====>switchCastToMirror");

            try {
                IMiplayCastService service = mIMiplayCastService;
                if (service != null) {
                    service.switchCastToMirror();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

}
