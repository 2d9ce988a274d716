/*
 * Bridges a host's plugin requests to a bound QimoService and to the DLNA module.
 * getDataFromPlugin answers synchronously with a PluginExBean, or null. sendDataToPlugin starts
 * asynchronous commands and reports each outcome later through an AidlPlugCallback. Requests whose
 * bean is a CastPluginExBean go to DlanCommunication; every other request is dispatched on its
 * action id to qimoService. That field is filled and cleared by the ServiceConnection, which also
 * registers or unregisters the broadcast and event-bus receivers and answers listeners queued by
 * the bind and unbind actions. Replies are new beans that copy the request's action and package
 * name and carry the payload under "data" or "result".
 */
package com.velreren.plugin.qimo;

import cast.util.DlnaLog;
import app.cast.CastDataCenter;
import app.cast.playback.QimoCastController;

import app.cast.dlan.DlanCommunication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.velreren.plugin.qimo.filelogger.LogController;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;

import java.io.Serializable;
import java.util.Vector;

import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.DlnaLelinkUidsData;
import org.teldetix.video.qimo.parameterdata.DlnaPushUrlData;
import org.teldetix.video.qimo.parameterdata.QimoActionFlyData;
import org.teldetix.video.qimo.parameterdata.QimoActionScrollData;
import org.teldetix.video.qimo.parameterdata.QimoActionSeekData;
import org.teldetix.video.qimo.parameterdata.QimoBooleanData;
import org.teldetix.video.qimo.parameterdata.QimoConnectByUUIDData;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.teldetix.video.qimo.parameterdata.QimoGetConnectedDeviceData;
import org.teldetix.video.qimo.parameterdata.QimoGetDevicesData;
import org.teldetix.video.qimo.parameterdata.QimoGetVideoData;
import org.teldetix.video.qimo.parameterdata.QimoIntData;
import org.teldetix.video.qimo.parameterdata.QimoParcelable;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.teldetix.video.qimo.parameterdata.QimoPushVideoListData;
import org.teldetix.video.qimo.parameterdata.QimoSkipBegingEndingData;
import org.teldetix.video.qimo.parameterdata.QimoStringData;
import org.teldetix.video.qimo.parameterdata.QimoVariablesData1;
import org.teldetix.video.qimo.parameterdata.QimoVariablesData2;
import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.plugin.exbean.PluginExBean;

/**
 * Holds one binding to QimoService per instance; most actions are refused while that binding is
 * absent.
 */
public class QimoPluginEntryProxy extends AbstractPluginEnterProxy {
    private static final String TAG = "QimoPluginEntryProxy";
    /**
     * Null until onServiceConnected sets it, and set back to null on disconnect or when unbinding
     * fails. The null checks in both dispatch methods read this field to decide whether an action
     * may run.
     */
    private QimoService qimoService = null;
    /**
     * Shared DLNA module instance that takes every CastPluginExBean request, and whose event bus
     * is registered and unregistered in step with the service binding.
     */
    private final DlanCommunication mDlanModule;
    /**
     * Shared icon processor; it is handed the current service, or null, and its broadcast receiver
     * follows the binding state.
     */
    private final CastIconProcessor mCastIconProcessor;
    /**
     * Listeners from bind requests that arrived while unbound. Each is answered with SUCCESS and
     * then removed when onServiceConnected runs.
     */
    private final Vector<IQimoResultListener> mBindListeners;
    /**
     * Listeners from unbind requests. They are added just before unbindService and answered with
     * SUCCESS when the disconnect handler runs.
     */
    private final Vector<IQimoResultListener> mUnbindListeners;
    /**
     * Context used for every bindService and unbindService call; the bind and unbind actions check
     * it for null before using it.
     */
    private final Context mApplicationContext;

    /**
     * Android delivers these callbacks on the main thread; the bind and unbind actions also call
     * the disconnect handler directly.
     */
    private ServiceConnection mQimoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the in-process QimoBinder type, so the service object is
            // reached directly rather than through IPC.
            QimoService.QimoBinder binder = (QimoService.QimoBinder) service;
            qimoService = binder.getService();
            DlnaLog.logErrorMessage(TAG, "Got QimoService # is null? " + (qimoService == null));
            if (qimoService != null) {
                // Caller package changes are routed to the service only when it is present; a null
                // service skips both this and the icon processor update.
                CastDataCenter.getInstance().setCallerListener(qimoService.getCallerPackageNameChangedListener());
                mCastIconProcessor.setQimoService(qimoService);
            } else {
                DlnaLog.logError(TAG, "Got QimoService # null!");
            }
            // The three receivers are registered even when the service came back null, so
            // registration always matches a completed connection callback.
            mCastIconProcessor.registerBroadcastEventRecevier();
            mDlanModule.registerEventBus();
            QimoCastController.getInstance().registerBroadcastEventReceiver();
            // The loop runs under the Vector's own lock, so an add from the bind action cannot
            // interleave with iteration and clearing.
            synchronized (mBindListeners) {
                if (!mBindListeners.isEmpty()) {
                    for (IQimoResultListener iQimoResultListener : mBindListeners) {
                        // Every queued bind listener gets SUCCESS, including when getService
                        // returned null above.
                        iQimoResultListener.onQimoResult(QimoActionBaseResult.SUCCESS);
                    }
                    // Clearing ensures each waiting listener is answered exactly once; a later
                    // bind request starts with an empty queue.
                    mBindListeners.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DlnaLog.logErrorMessage(TAG, "onQimoServiceDisconnected #");
            // Clearing the reference first makes later requests take the not-bound path, which
            // fails fast instead of calling a stale service.
            qimoService = null;
            mDlanModule.unregisterEventBus();
            mCastIconProcessor.unregisterBroadcastEventRecevier();
            QimoCastController.getInstance().unregisterBroadcastEventReceiver();
            // The icon processor drops its service reference so it stops using the service after
            // the disconnect.
            mCastIconProcessor.setQimoService(null);
            synchronized (mUnbindListeners) {
                if (!mUnbindListeners.isEmpty()) {
                    for (IQimoResultListener iQimoResultListener : mUnbindListeners) {
                        // Unbind listeners are answered with SUCCESS after teardown, then cleared
                        // so none is answered twice.
                        iQimoResultListener.onQimoResult(QimoActionBaseResult.SUCCESS);
                    }
                    mUnbindListeners.clear();
                }
            }
        }
    };

    /**
     * Binds to QimoService at once, so the connection callback may fill qimoService soon after
     * construction. Until then, only the actions on the allowed lists in the dispatch methods can
     * run.
     */
    public QimoPluginEntryProxy(Context context) {
        DlnaLog.logDebug(TAG, "QimoPluginEntryProxy()");
        this.mBindListeners = new Vector<>();
        this.mUnbindListeners = new Vector<>();
        this.mApplicationContext = context;
        this.mDlanModule = DlanCommunication.getInstance();
        this.mCastIconProcessor = CastIconProcessor.getInstance();
        // The flag value 1 equals Context.BIND_AUTO_CREATE, so the bind creates the service if it
        // is not already running.
        this.mApplicationContext.bindService(new Intent(this.mApplicationContext, QimoService.class), this.mQimoConnection, 1);
    }

    /**
     * Builds the reply for an asynchronous action. The result is stored as a Parcelable under
     * "result" in a new bean with the request's action and package name. It returns null when the
     * request bean is null.
     */
    private PluginExBean buildCallbackPluginExBean(PluginExBean pluginBundle, QimoActionBaseResult result) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "Got Empty PluginExBean: pluginBundle # ");
            return null;
        }
        PluginExBean resultBundle = new PluginExBean(pluginBundle.getAction(), pluginBundle.getPackageName());
        resultBundle.setResult(true, null);
        Bundle bundle = resultBundle.getBundle();
        // A freshly built bean may have no Bundle yet; one is created and attached so the put
        // below has a target.
        if (bundle == null) {
            bundle = new Bundle();
            resultBundle.setBundle(bundle);
        }
        bundle.putParcelable("result", result);
        return resultBundle;
    }

    /**
     * Builds the reply for a synchronous query. The payload is stored under "data", the same key
     * getDataFromPluginExBean reads from requests. It returns null for a null request.
     */
    private PluginExBean buildResultPluginExBeanByData(PluginExBean pluginBundle, QimoParcelable data) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "Got Empty PluginExBean: pluginBundle # ");
            return null;
        }
        PluginExBean resultBundle = new PluginExBean(pluginBundle.getAction(), pluginBundle.getPackageName());
        Bundle bundle = resultBundle.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
            resultBundle.setBundle(bundle);
        }
        bundle.putParcelable("data", data);
        resultBundle.setResult(true, null);
        return resultBundle;
    }

    /**
     * Wraps the untyped object returned by the DLNA module under "result". A value that is not
     * Serializable is stored as null, so the key is present but carries nothing. For example, a
     * String return is kept as is.
     */
    private PluginExBean buildResultPluginExBeanBySerializableObject(PluginExBean pluginBundle, Object data) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "Got Empty PluginExBean: pluginBundle # ");
            return null;
        }
        PluginExBean resultBundle = new PluginExBean(pluginBundle.getAction(), pluginBundle.getPackageName());
        Bundle bundle = resultBundle.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
            resultBundle.setBundle(bundle);
        }
        // The instanceof check keeps putSerializable from receiving a non-Serializable object;
        // such a value is replaced by null instead of failing.
        bundle.putSerializable("result", (data instanceof Serializable) ? (Serializable) data : null);
        resultBundle.setResult(true, null);
        return resultBundle;
    }

    /**
     * Delivers an asynchronous result to the host. If the request bean, the callback or the result
     * is null, the problem is only logged and the callback is never invoked, so the host gets no
     * reply.
     */
    private void callbackActionResult(final PluginExBean pluginBundle, AidlPlugCallback pluginCallback, QimoActionBaseResult result) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "Got Empty PluginExBean: pluginBundle #");
        } else if (pluginCallback == null) {
            DlnaLog.logError(TAG, "Got Empty pluginCallback # ");
        } else if (result == null) {
            DlnaLog.logError(TAG, "Got Empty result # ");
        } else {
            AidlPlugCallback finalCallback = pluginCallback;
            PluginExBean callbackBean = buildCallbackPluginExBean(pluginBundle, result);
            // Any Throwable from the callback is logged and swallowed, such as a RemoteException
            // when the host process is gone. The service or module that fired the listener
            // therefore never sees the failure.
            try {
                finalCallback.callbackFromPlugin(callbackBean);
            } catch (Throwable e) {
                DlnaLog.logThrowable(TAG, e);
            }
        }
    }

    /**
     * Reads the request payload stored under "data". It returns null for a null bean, a bean
     * without a Bundle, or a payload that is not a QimoParcelable. Callers cast the result to the
     * subclass they expect; a wrong subclass throws ClassCastException, and the dispatch try
     * blocks catch it.
     */
    private QimoParcelable getDataFromPluginExBean(PluginExBean pluginBundle) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "Got Empty PluginExBean # ");
            return null;
        }
        Bundle bundle = pluginBundle.getBundle();
        if (bundle == null) {
            DlnaLog.logError(TAG, "Got Empty bundle from PluginExBean # ");
            return null;
        }
        Parcelable data = bundle.getParcelable("data");
        if (data instanceof QimoParcelable) {
            return (QimoParcelable) data;
        }
        DlnaLog.logError(TAG, "Got Data type unknow # ");
        return null;
    }

    /**
     * Synchronous entry point. It returns a reply bean for query actions and null for command
     * actions, unknown ids, refused requests and failures. The caller therefore cannot tell a
     * finished command from an error by the return value alone.
     */
    public PluginExBean getDataFromPlugin(PluginExBean pluginBundle) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "getDataFromPlugin #  pluginBundle == null");
            return null;
        } else if (pluginBundle instanceof CastPluginExBean) {
            DlnaLog.logDebug(TAG, "getDataFromPlugin # call DlanModule.getDataFromModule()!");
            // DLNA module requests bypass the service check entirely, so they are answered even
            // while qimoService is null.
            return buildResultPluginExBeanBySerializableObject(pluginBundle, this.mDlanModule.getDataFromModule((CastPluginExBean) pluginBundle));
        }
        int id = pluginBundle.getAction();
        // only these actions may be handled while the service is not bound
        if (this.qimoService == null && id != 9031 && id != 9013 && id != 9094 && id != 9093
                && id != 9224 && id != 9109 && id != 9110 && id != 9111) {
            DlnaLog.logError(TAG, "getDataFromPlugin # ID:" + id + " qimoService == null");
            return null;
        }
        DlnaLog.logDebug(TAG, "getDataFromPlugin # ID:" + id + " QimoService #" + this.qimoService);
        // Any exception inside the switch is printed and the method returns null. Command cases
        // that break out of the switch also end at the final return null.
        try {
            switch (id) {
                case 9095: {
                    String pushId = this.qimoService.getPluginIdConfig();
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # getPluginIdConfig, pushId=" + pushId);
                    // The reply is the service's plugin id configuration as a QimoStringData.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoStringData(pushId));
                }
                case 9096: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  isYunosDevice");
                    QimoVariablesData2 data = (QimoVariablesData2) getDataFromPluginExBean(pluginBundle);
                    // A string is read from the request's QimoVariablesData2 payload and passed to
                    // isYunosDevice; the answer goes back wrapped in a new QimoVariablesData2.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoVariablesData2(this.qimoService.isYunosDevice(data.getStringResult())));
                }
                // This id and the next one only log, then fall out of the switch and return null.
                // They are on the allowed list, so they never touch the service.
                case 9109:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # start Debug");
                    break;
                case 9110:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # close Debug");
                    break;
                case 9217: {
                    // The int in the QimoVariablesData1 payload selects the device category passed
                    // to the service. The JSON device list it returns is parsed into
                    // QimoGetDevicesData for the reply.
                    QimoVariablesData1 data = (QimoVariablesData1) getDataFromPluginExBean(pluginBundle);
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # getDevicesByCategory:" + data.getIntResult());
                    String devices = this.qimoService.getDeviceListJsonSerialized(data.getIntResult());
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGetDevicesData().parseData(devices));
                }
                case 9218: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # delCloudDevices");
                    // the cast rejects payloads of the wrong type
                    DlnaLelinkUidsData uidsData = (DlnaLelinkUidsData) getDataFromPluginExBean(pluginBundle);
                    return buildResultPluginExBeanByData(pluginBundle, new QimoBooleanData(true));
                }
                case 8345:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # getDevicesJsonSerialized");
                    // Same reply shape as the category query above, but the category is fixed to
                    // QimoService.DEVICE_CATEGORY_LOCAL and the request carries no payload.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGetDevicesData().parseData(this.qimoService.getDeviceListJsonSerialized(QimoService.DEVICE_CATEGORY_LOCAL)));
                case 8450: {
                    // The connected device comes back from the service as JSON and is parsed into
                    // QimoGetConnectedDeviceData before being wrapped.
                    String connectedDeviceInfo = this.qimoService.getConnectedDeviceJsonSerialized();
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  getConnectedDeviceJsonSerialized: " + connectedDeviceInfo);
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGetConnectedDeviceData().parseDeviceJson(connectedDeviceInfo));
                }
                case 8452:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  disconnect");
                    // Fire-and-forget disconnect; the method then returns null.
                    this.qimoService.disconnect();
                    break;
                case 8498:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  zoomOut");
                    return buildResultPluginExBeanByData(pluginBundle, new QimoBooleanData(this.qimoService.zoomOut()));
                case 8513: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # setSkipEnable");
                    // A bean without a QimoParcelable payload returns null here, before the
                    // service is touched.
                    QimoBooleanData data = (QimoBooleanData) getDataFromPluginExBean(pluginBundle);
                    if (data == null) {
                        DlnaLog.logWarning(TAG, "handlerToPluginMessage #  setSkipEnable but null");
                        return null;
                    }
                    final boolean enable = data.getResult();
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  setSkipEnable enable:" + enable);
                    // Chained calls: the skip setting is applied first, and only after its result
                    // arrives is the skip state queried. The method itself breaks out at once and
                    // returns null; both results are only logged and never reach the host.
                    this.qimoService.skipBeginingEnding_V2(enable, new IQimoResultListener() {
                        @Override
                        public void onQimoResult(QimoActionBaseResult result) {
                            // A null result counts as not ok, so the later log line still prints
                            // without failing.
                            final boolean ok = result != null && result.isSuccess();
                            QimoPluginEntryProxy.this.qimoService.skipQuery_V2(new IQimoResultListener() {
                                @Override
                                public void onQimoResult(QimoActionBaseResult queryResult) {
                                    boolean success = queryResult != null && queryResult.isSuccess();
                                    // skip is true only when the query answers with a
                                    // QimoActionSkipResult whose isSkip is true; any other result
                                    // type reads as false.
                                    boolean skip = queryResult instanceof QimoActionSkipResult && ((QimoActionSkipResult) queryResult).isSkip();
                                    DlnaLog.logDebug(QimoPluginEntryProxy.TAG, "handlerToPluginMessage #  setSkipEnable queryBack ok " + ok + " success " + success + " skip " + skip);
                                }
                            });
                        }
                    });
                    break;
                }
                case 8544: {
                    // The version comes from a static QimoService method. The action still needs a
                    // bound service because its id is not on the allowed list above.
                    int pluginVersion = QimoService.pluginVersion();
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # pluginVersion, " + pluginVersion);
                    return buildResultPluginExBeanByData(pluginBundle, new QimoIntData(pluginVersion));
                }
                case 9013:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # isServiceRunning");
                    // This id is on the allowed list, so it answers false while unbound instead of
                    // returning null.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoBooleanData(this.qimoService != null));
                case 9031:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # isPluginReady");
                    // Answers true whenever it is reached, whatever the binding state, because
                    // this id is also on the allowed list.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoBooleanData(true));
                case 9081:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # earphoneForceSync");
                    // This case and the next are commands with no payload; they return null after
                    // calling the service.
                    this.qimoService.earphoneForceSync();
                    break;
                case 9088:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # earphoneRequestAudio");
                    this.qimoService.earphoneRequestAudio();
                    break;
                case 9090: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  can earphone");
                    // The boolean is sent as text in a single "result" pair. For example, when the
                    // device supports it, the reply is QimoGeneralData holding ("result", "true").
                    Pair<String, String> pair = new Pair<>("result", String.valueOf(this.qimoService.currentDeviceCanEarphone()));
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGeneralData(new Pair[]{pair}));
                }
                case 9104: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # getYunosApkUploadPercent");
                    float result = this.qimoService.getYunosApkUploadPercent();
                    // The float upload percentage is carried in a QimoActionSeekData as its value,
                    // with the direction flag fixed to false.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoActionSeekData(result, false));
                }
                case 9107: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  canPlaySpeed");
                    Pair<String, String> pair = new Pair<>("result", String.valueOf(this.qimoService.currentDeviceCanPlaySpeed()));
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGeneralData(new Pair[]{pair}));
                }
                case 9112: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  setPushSource");
                    // The string payload is stored in QimoPingbackManager's static push source;
                    // the service is not called. A missing payload causes a NullPointerException,
                    // which the catch below turns into a null return.
                    String pushFrom = ((QimoStringData) getDataFromPluginExBean(pluginBundle)).getResult();
                    QimoPingbackManager.setPushSource(pushFrom);
                    break;
                }
                case 9236: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  can change danmaku config");
                    // Uses the same single-pair "result" reply as the other capability queries.
                    Pair<String, String> pair = new Pair<>("result", String.valueOf(this.qimoService.currentDeviceCanChangeDanmakuConfig()));
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGeneralData(new Pair[]{pair}));
                }
                case 9238:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # get info from plugin");
                    return buildResultPluginExBeanByData(pluginBundle, new QimoStringData(this.qimoService.getInfoFromPlugin()));
                case 12290:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # miShare get state");
                    // The state request is passed a null listener, so no result is returned to the
                    // host; the method returns null.
                    this.qimoService.dlnaGetState(null);
                    break;
                case 8466:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  goBack");
                    // The cases from here through the seeking calls forward remote-control style
                    // commands to the service and return null. Payload-bearing cases cast the
                    // payload without a null check, so a missing payload ends in the catch below.
                    this.qimoService.goBack();
                    break;
                case 8467:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  callMenu");
                    this.qimoService.callMenu();
                    break;
                case 8468: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionScroll");
                    QimoActionScrollData data = (QimoActionScrollData) getDataFromPluginExBean(pluginBundle);
                    // The scroll offsets from the QimoActionScrollData payload are passed on
                    // unchanged.
                    this.qimoService.actionScroll(data.getOffsetX(), data.getOffsetY());
                    break;
                }
                case 8469: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionFly");
                    QimoActionFlyData data = (QimoActionFlyData) getDataFromPluginExBean(pluginBundle);
                    this.qimoService.actionFly(data.getOffsetX(), data.getOffsetY());
                    break;
                }
                case 8470: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionSeek");
                    QimoActionSeekData data = (QimoActionSeekData) getDataFromPluginExBean(pluginBundle);
                    // The seek amount and the forward flag come straight from the payload.
                    this.qimoService.actionSeek(data.getValue(), data.isForward());
                    break;
                }
                case 8471: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionVolume");
                    QimoBooleanData data = (QimoBooleanData) getDataFromPluginExBean(pluginBundle);
                    // The boolean payload is passed to actionVolume as its only argument.
                    this.qimoService.actionVolume(data.getResult());
                    break;
                }
                // Both ids run the same home screen call.
                case 8472:
                case 8501:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  showHomeScreen");
                    this.qimoService.actionShowHomeScreen();
                    break;
                case 8473:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionClick");
                    this.qimoService.actionClick();
                    break;
                case 8480:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  actionLongPress");
                    this.qimoService.actionLongPress();
                    break;
                case 8481:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  search");
                    this.qimoService.search();
                    break;
                case 8482:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  zoomIn");
                    // Returns the service's boolean answer wrapped in QimoBooleanData, the same
                    // shape as the zoomOut reply.
                    return buildResultPluginExBeanByData(pluginBundle, new QimoBooleanData(this.qimoService.zoomIn()));
                case 8502: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  getVideo");
                    // The service returns JSON describing device videos, which is parsed into
                    // QimoGetVideoData for the reply.
                    String videos = this.qimoService.getVideoOfDevicesJsonSerialized();
                    return buildResultPluginExBeanByData(pluginBundle, new QimoGetVideoData().parseVideoJson(videos));
                }
                case 8503:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # stopPlayingForNewTV");
                    this.qimoService.stopPlayingForNewTV();
                    break;
                case 9220:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # seeking Forward");
                    this.qimoService.seekingForward();
                    break;
                case 9221:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # seeking Backward");
                    this.qimoService.seekingBackward();
                    break;
                case 9222:
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # seeking Finish");
                    this.qimoService.seekingFinish();
                    break;
                case 9223: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage #  setPushSource");
                    QimoIntData data = (QimoIntData) getDataFromPluginExBean(pluginBundle);
                    // The int payload is passed to syncSeeking.
                    this.qimoService.syncSeeking(data.getResult());
                    break;
                }
                case 9224: {
                    DlnaLog.logDebug(TAG, "handlerToPluginMessage # getCastProtocol");
                    // The service's protocol value is returned as QimoIntData.
                    int protocol = this.qimoService.getCastProtocol();
                    return buildResultPluginExBeanByData(pluginBundle, new QimoIntData(protocol));
                }
                // Unknown ids return null at once, so for example an id on the allowed list but
                // absent from this switch simply yields null.
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous entry point that returns nothing; each outcome reaches the host only through
     * callbackActionResult. The host may receive no reply at all: when the callback is missing,
     * the action id is unknown, or the action passes no listener to the service.
     */
    public void sendDataToPlugin(final PluginExBean pluginBundle, final AidlPlugCallback pluginCallback) {
        if (pluginBundle == null) {
            DlnaLog.logError(TAG, "sendDataToPlugin #  pluginBundle == null");
        } else if (pluginBundle instanceof CastPluginExBean) {
            DlnaLog.logDebug(TAG, "sendDataToPlugin # call DlanModule.sendDataToModule()!");
            // The module answers through a Callback, and both success and failure results are
            // routed to the same host callback.
            this.mDlanModule.sendDataToModule((CastPluginExBean) pluginBundle, new Callback<QimoActionBaseResult>() {
                @Override
                public void onSuccess(QimoActionBaseResult result) {
                    QimoPluginEntryProxy.this.callbackActionResult(pluginBundle, pluginCallback, result);
                }

                @Override
                public void onFail(Object errMsg) {
                    // Failures are forwarded only when they carry a QimoActionBaseResult. Any
                    // other failure object is just logged, and the host never hears back.
                    if (errMsg instanceof QimoActionBaseResult) {
                        QimoPluginEntryProxy.this.callbackActionResult(pluginBundle, pluginCallback, (QimoActionBaseResult) errMsg);
                    } else {
                        DlnaLog.logError(QimoPluginEntryProxy.TAG, "Callback onFail Object:", String.valueOf(errMsg));
                    }
                }
            });
        } else {
            final int id = pluginBundle.getAction();
            // Without a callback the action is not run at all, not even ones with side effects
            // such as play or stop.
            if (pluginCallback == null) {
                DlnaLog.logError(TAG, "Call AsyncAction:" + id + " without callback,Exit!");
                return;
            }
            // One listener per request, handed to the service, so whatever result the service
            // reports is forwarded to this request's callback.
            final IQimoResultListener listener = new IQimoResultListener() {
                @Override
                public void onQimoResult(QimoActionBaseResult result) {
                    QimoPluginEntryProxy.this.callbackActionResult(pluginBundle, pluginCallback, result);
                }
            };
            // While unbound, only the bind and unbind actions proceed. Every other id is answered
            // with FAIL at once through the listener, so the host still receives a reply.
            if (this.qimoService == null && pluginBundle.getAction() != 9014 && pluginBundle.getAction() != 9015) {
                DlnaLog.logError(TAG, "sendDataToPlugin #  ID:" + id + " qimoService == null");
                listener.onQimoResult(QimoActionBaseResult.FAIL);
                return;
            }
            DlnaLog.logDebug(TAG, "sendDataToPlugin # ID:" + id + " QimoService #" + this.qimoService);
            try {
                switch (id) {
                    case 8464: {
                        // The push payload decides the path below, together with the currently
                        // connected device.
                        QimoPushData pushData = (QimoPushData) getDataFromPluginExBean(pluginBundle);
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  push");
                        QimoDevicesDescInPlugin connectedDevice = this.qimoService.getConnectedDevice();
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  push empty:" + TextUtils.isEmpty(pushData.getLocalVideoPath()) + " null ? " + (connectedDevice == null) + " can't ? " + (connectedDevice != null ? Boolean.valueOf(!connectedDevice.canPushOffline()) : "null"));
                        // A local push is used only when all three hold: a non-empty local path, a
                        // connected device, and that device reporting it can push offline. For
                        // example, an empty path always takes pushv4.
                        if (!TextUtils.isEmpty(pushData.getLocalVideoPath()) && connectedDevice != null && connectedDevice.canPushOffline()) {
                            this.qimoService.pushLocalVideo(pushData, listener);
                        } else {
                            this.qimoService.pushv4(pushData, listener);
                        }
                        break;
                    }
                    case 8465:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  changeResolution");
                        // The QimoStringData payload is passed to the service together with the
                        // listener.
                        this.qimoService.changeResolutoin(((QimoStringData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9014:
                        // SDK debug logging starts before the bind is attempted, whatever the
                        // outcome.
                        LogController.getInstance().startSdkDebug();
                        DlnaLog.logErrorMessage(TAG, "handlerToPluginMessage #  bindService && qimoService is null?" + (this.qimoService == null));
                        if (this.qimoService != null) {
                            DlnaLog.logErrorMessage(TAG, "qimoService is running,fast result.");
                            // Already bound, so SUCCESS is sent at once and no new bind is issued.
                            listener.onQimoResult(QimoActionBaseResult.SUCCESS);
                        } else if (this.mApplicationContext != null) {
                            // The listener is queued before bindService so it is already waiting
                            // when onServiceConnected answers it.
                            this.mBindListeners.add(listener);
                            DlnaLog.logErrorMessage(TAG, "do bindService");
                            this.mApplicationContext.bindService(new Intent(this.mApplicationContext, QimoService.class), this.mQimoConnection, 1);
                        } else {
                            DlnaLog.logErrorMessage(TAG, "can not bindService");
                            // With no context a bind cannot be attempted, so the listener gets
                            // FAIL right away.
                            listener.onQimoResult(QimoActionBaseResult.FAIL);
                        }
                        break;
                    case 9015:
                        DlnaLog.logErrorMessage(TAG, "handlerToPluginMessage #  unbindService && qimoService is null?" + (this.qimoService == null));
                        // Without a context the reference is still cleared, so later requests
                        // behave as unbound, and the listener gets FAIL.
                        if (this.mApplicationContext == null) {
                            DlnaLog.logErrorMessage(TAG, "can not unbindService");
                            this.qimoService = null;
                            listener.onQimoResult(QimoActionBaseResult.FAIL);
                        } else {
                            DlnaLog.logErrorMessage(TAG, "do unbindService");
                            try {
                                // The listener is queued before unbindService so it is already
                                // waiting when the disconnect runs. If unbindService
                                // throws (for example, when the connection is not registered), the
                                // service reference is dropped and FAIL is sent here instead.
                                this.mUnbindListeners.add(listener);
                                this.mApplicationContext.unbindService(this.mQimoConnection);
                                // Android calls onServiceDisconnected only when the service dies,
                                // not on unbind, so the disconnect is run here.
                                this.mQimoConnection.onServiceDisconnected(null);
                            } catch (Throwable t) {
                                DlnaLog.logThrowable(TAG, t);
                                // The listener is taken off the queue so a later disconnect cannot
                                // answer it a second time after this FAIL.
                                this.mUnbindListeners.remove(listener);
                                this.qimoService = null;
                                listener.onQimoResult(QimoActionBaseResult.FAIL);
                            }
                        }
                        // SDK debug logging stops after every unbind attempt, including failed
                        // ones.
                        LogController.getInstance().stopSdkDebug();
                        break;
                    case 9056:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaGetPosition");
                        // The cases from here on pass the listener to the service, which reports
                        // its result asynchronously. Payload values are read just before the call,
                        // and a wrong or missing payload lands in the catch below.
                        this.qimoService.dlnaGetPosition(listener);
                        break;
                    case 9057:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaGetState");
                        this.qimoService.dlnaGetState(listener);
                        break;
                    case 9079:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  earphoneStart");
                        this.qimoService.earphoneStart(listener);
                        break;
                    case 9080:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  earphoneStop");
                        this.qimoService.earphoneStop(listener);
                        break;
                    case 9105:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  Qimo setDanmaku");
                        // The boolean in QimoBooleanData is passed to setDanmaku with the
                        // listener.
                        this.qimoService.setDanmaku(((QimoBooleanData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9106:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  changePlaySpeed");
                        // The QimoIntData value is passed to changePlaySpeed with the listener.
                        this.qimoService.changePlaySpeed(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 8342:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  pushVideoListJsonSerialized");
                        // The video list payload is converted to JSON before it is handed to the
                        // service.
                        this.qimoService.pushVideoListJsonSerialized(((QimoPushVideoListData) getDataFromPluginExBean(pluginBundle)).toJson(), listener);
                        break;
                    case 8451: {
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  connectByUUID");
                        String uuid = ((QimoConnectByUUIDData) getDataFromPluginExBean(pluginBundle)).getUuid();
                        // Only the uuid from the payload is used for the connection.
                        this.qimoService.connectByUUID4Host(uuid, listener);
                        break;
                    }
                    case 8489:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  Qimo SetVolume");
                        this.qimoService.setVolume(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 8512:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  offlineQuery");
                        this.qimoService.queryOfflineDetail(listener);
                        break;
                    case 9097: {
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaYunosUploadApk");
                        QimoConnectByUUIDData uploadData = (QimoConnectByUUIDData) getDataFromPluginExBean(pluginBundle);
                        // Both the uuid and the fromId of the payload are sent; the cancel case
                        // below reads the same two fields.
                        this.qimoService.uploadApkToYunos(uploadData.getUuid(), uploadData.getFromId(), listener);
                        break;
                    }
                    case 9108: {
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaYunosUploadCancel");
                        QimoConnectByUUIDData cancelData = (QimoConnectByUUIDData) getDataFromPluginExBean(pluginBundle);
                        this.qimoService.cancelUploadApkToYunos(cancelData.getUuid(), cancelData.getFromId(), listener);
                        break;
                    }
                    case 9219:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  changeAudioTrack");
                        this.qimoService.changeAudioTrack(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9225:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaPush");
                        // The QimoPushData payload is passed on without a null check, unlike the
                        // push case above, which checks the connected device first.
                        this.qimoService.dlnaPush((QimoPushData) getDataFromPluginExBean(pluginBundle), listener);
                        break;
                    case 9237:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  qimo ChangeView");
                        this.qimoService.changeView(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 12289:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  miShare changeResolution");
                        this.qimoService.miShareDeviceChangeRate(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 12291:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  notify miShare device is in player page");
                        // No listener is passed, so this action never triggers the host callback.
                        this.qimoService.notifyMiShareDeviceIsInPlayerPage(((QimoBooleanData) getDataFromPluginExBean(pluginBundle)).getResult());
                        break;
                    case 8483:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  getPositionV2");
                        this.qimoService.getPosition_V2(listener);
                        break;
                    case 8484:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  seekAccurateV2");
                        // The int payload is passed to seekAccurate_V2.
                        this.qimoService.seekAccurate_V2(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 8485:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  renameV2");
                        // The string in QimoVariablesData2 is passed to rename_V2.
                        this.qimoService.rename_V2(((QimoVariablesData2) getDataFromPluginExBean(pluginBundle)).getStringResult(), listener);
                        break;
                    case 8486:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  skipSetV2");
                        // The isYes flag of the payload sets the skip behavior; the result comes
                        // back through the listener.
                        this.qimoService.skipBeginingEnding_V2(((QimoSkipBegingEndingData) getDataFromPluginExBean(pluginBundle)).isYes(), listener);
                        break;
                    case 8487:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  skipGetV2");
                        this.qimoService.skipQuery_V2(listener);
                        break;
                    case 9043: {
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaPushUrl");
                        DlnaPushUrlData dlnaPushUrlData = (DlnaPushUrlData) getDataFromPluginExBean(pluginBundle);
                        // Five fields of DlnaPushUrlData are forwarded in order: tvid, aid, path,
                        // title and quality.
                        this.qimoService.dlnaPushUrl(dlnaPushUrlData.getTvid(), dlnaPushUrlData.getAid(), dlnaPushUrlData.getPath(), dlnaPushUrlData.getTitle(), dlnaPushUrlData.getQuality(), listener);
                        break;
                    }
                    case 9044:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaPlay");
                        this.qimoService.dlnaPlay(listener);
                        break;
                    case 9045:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaPause");
                        this.qimoService.dlnaPause(listener);
                        break;
                    case 9046:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaStop");
                        this.qimoService.dlnaStop(listener);
                        break;
                    case 9047:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaSetVolume");
                        // The QimoIntData value is passed as the volume.
                        this.qimoService.dlnaSetVolume(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9048:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaGetVolume");
                        this.qimoService.dlnaGetVolume(listener);
                        break;
                    case 9049:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  dlnaSeek");
                        // The QimoIntData value is passed as the seek target.
                        this.qimoService.dlnaSeek(((QimoIntData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9233:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  Qimo changeDanmakuConfig");
                        // The danmaku config arrives as a string and is forwarded unchanged.
                        this.qimoService.changeDanmakuConfig(((QimoStringData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    case 9234:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  getDanmakuConfig");
                        this.qimoService.getDanmakuConfig(listener);
                        break;
                    case 9235:
                        DlnaLog.logDebug(TAG, "handlerToPluginMessage #  Qimo sendDanmakuMsg");
                        // The message text comes from the QimoStringData payload.
                        this.qimoService.sendDanmakuMsg(((QimoStringData) getDataFromPluginExBean(pluginBundle)).getResult(), listener);
                        break;
                    // Unknown ids do nothing, so the host callback is never invoked for them.
                    default:
                        break;
                }
            } catch (Exception e) {
                DlnaLog.logThrowable(TAG, e);
                // Exceptions such as a bad payload cast are reported to the host as a
                // QimoActionStringResult with code 999999 and the exception message, rather than
                // leaving the request unanswered.
                listener.onQimoResult(new QimoActionStringResult(999999, e.getMessage()));
            }
        }
    }
}
