package com.velreren.plugin.qimo;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.plugin.qimo.misdk.CastNotify;
import com.velreren.plugin.qimo.misdk.MiShareService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.NetworkMonitor;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.velreren.basecore.jobquequ.JobManagerUtils;

public class QimoService extends Service {

    /**
     * Static, so one lock is shared by every instance and guards reads of the device tables in
     * getDeviceList.
     */
    private static final Object SYNCLOCK = new Object();

    private static QimoVideoDesc mCurrVideo = null;

    private CastNotify mCastNotify;
    private MyDeviceChangedListener mDeviceChangedListener;
    DlnaService mDlna;
    private QimoHandler mHandler;
    MiShareService mMiShareService;
    private MyNetworkStatusListener mNetworkStatusListener;
    private MediaControlPoint mSDK;
    private MySearchDeviceFailedListener mSearchDeviceFailedListener;
    private MyVideoChangedListener mVideoChangedListener;
    private Handler mWorkHandler;
    private boolean mIsShouldDetect = false;
    private long mSdkStartTime = -1L;
    private String mWlanMacAddress = "";
    private boolean mIsMiSdkInit = false;
    private boolean mIsEnterPlayerPage = false;
    private boolean mIsFindMiShareLocalDevice = false;
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable<>();
    /**
     * Volatile because enable writes it on the job thread while callers read it from others.
     */
    private volatile boolean mEnabled = false;
    private String mCurrentDeviceUUID = null;

    /**
     * Acts only when enabled and a device is connected. The UUID is cleared first, so
     * getConnectedDevice reports no device even if one of the teardown calls below throws.
     */
    public void disconnect() {
        DlnaLog.logDebug("Qimo.Service", "disconnect # ...");
        if (mEnabled && hasConnectedDevice()) {
            this.mCurrentDeviceUUID = null;
            try {
                // The MiShare side is reset only when its SDK was initialised; DLNA and the
                // control point are always reset.
                if (mIsMiSdkInit) {
                    miShareSetCurrentDevice(null);
                }
                dlnaSetCurrentDevice(null);
                mSDK.setCurrentDevice(null, false);
            } catch (Exception e) {
                DlnaLog.logException("Qimo.Service", "disconnect # catch EXCEPTION: ", e);
            }
        }
    }

    /**
     * Cast commands go to MiShare when its SDK is initialised and the connected device is a smart
     * box, and to the DLNA proxy otherwise. A missing proxy reports FAIL to the listener; a null
     * listener is dropped without a call.
     */
    public void dlnaGetPosition(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getPosition(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetPosition(listener);
    }

    public void dlnaGetState(IQimoResultListener listener) {
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getState(listener);
            return;
        }
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetState(listener);
    }

    public void dlnaGetVolume(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getVolume(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetVolume(listener);
    }

    public void dlnaPause(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.pause(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPause(listener);
    }

    public void dlnaPlay(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.play(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPlay(listener);
    }

    /**
     * The connected device is read once and reused, so the UUID pushed to MiShare is the one of
     * the device just checked. The content type is recorded in both routes, but not when the DLNA
     * proxy is missing.
     */
    public void dlnaPush(QimoPushData qimopushdata, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        QimoDevicesDesc device = getConnectedDevice();
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(device))) {
            setCurVideoCType(qimopushdata.getCtype());
            mMiShareService.pushVideo(qimopushdata, device.uuid, listener);
            DlnaLog.logWarning("QimoService Dlna", " miShare push");
            return;
        }
        if (mDlna == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        setCurVideoCType(qimopushdata.getCtype());
        mDlna.dlnaPushVideo(qimopushdata, listener);
    }

    /**
     * Unlike the other commands, this always goes through DLNA and never routes to MiShare.
     */
    public void dlnaPushUrl(String url, String url_low, String url_high, String title, int timems,
                            IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPushUrl(url, url_low, url_high, title, timems, "", listener);
    }

    public void dlnaSeek(int position, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.seek(position, listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaSeek(position, listener);

    }

    public void dlnaSetVolume(int level, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.setVolume(level, listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "Dlna Service is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaSetVolume(level, listener);
    }

    public void dlnaStop(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.stop(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaStop(listener);
    }

    /**
     * Posted without the mEnabled check that earphoneStart and earphoneStop apply.
     */
    public void earphoneForceSync() {
        DlnaLog.logDebug("Qimo.Service", "Earphone # notifyForceSync");
        mHandler.sendEmptyMessage(33);
    }

    public void earphoneRequestAudio() {
        DlnaLog.logDebug("Qimo.Service", "Earphone # earphoneRequestAudio");
        mHandler.sendEmptyMessage(34);
    }

    /**
     * When disabled, the listener gets FAIL at once. Otherwise it travels as the message object,
     * and the result is delivered by the handler.
     */
    public void earphoneStart(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "Earphone # start");
            Message msg = Message.obtain(mHandler, 31, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    public void earphoneStop(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "Earphone # stop");
            Message msg = Message.obtain(mHandler, 32, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * The body runs as a job posted serially under the "Qimo.Service" tag, not on the caller's
     * thread. The stored UUID and the device table are cleared before the listeners are
     * registered, and the listeners before sdk.start. This way no entry from an earlier session
     * survives, and devices reported during start are caught.
     */
    public void enable() {
        DlnaLog.logDebug("Qimo.Service", "enable " + this.toString() + " # ");
        JobManagerUtils.postSerial(new Runnable() {
            public void run() {
                DlnaLog.logDebug("Qimo.Service", "enable");
                mEnabled = true;
                mIsShouldDetect = true;

                mCurrentDeviceUUID = null;
                clearDeviceTable("enable");
                // Taken before the retry loop, so the time spent on failed attempts is included.
                mSdkStartTime = System.currentTimeMillis();
                mSDK.setDeviceChangeListener(mDeviceChangedListener);
                mSDK.setReceiveNotifyMessageListener(mVideoChangedListener);
                mSDK.setAddDeviceFailedListener(mSearchDeviceFailedListener);
                NetworkMonitor.getInstance().addNetworkStatusListener(mNetworkStatusListener);
                mWlanMacAddress = NetWorkTypeUtils.getWlanMacAddress(getApplicationContext());
                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() begin");
                // At most three start attempts, with a one-second sleep after each failure. The
                // logged count is the zero-based index of the attempt that succeeded, or 3 when
                // all failed. For example, success on the second try logs 1.
                int tryCount = 0;

                // Try to start the SDK at most three times
                while (tryCount < 3) {
                    try {
                        // Cleared again on every attempt, so a failed start cannot leave a device
                        // selected.
                        mCurrentDeviceUUID = null;
                        DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() start !");
                        boolean enableDlnaPushBox =  DlnaUtils.isUserDlnaDevice();
                        DlnaLog.logDebug("Qimo.Service", "enableDlnaPushBox =" + enableDlnaPushBox);
                        mSDK.start(enableDlnaPushBox);
                        DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() complete !");
                        break;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e11) {
                            DlnaLog.logException("Qimo.Service",
                                    "handleMessage # sdk.start(), exception of sleep:",
                                    e11);
                        }
                        DlnaLog.logException("Qimo.Service",
                                "handleMessage # sdk.start(), exception of start:", e);
                    }
                    ++tryCount;
                }

                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() done, " + tryCount);

                // Queued 60000 ms (one minute) after the loop, whether or not start succeeded.
                if (mWorkHandler != null) {
                    mWorkHandler.sendEmptyMessageDelayed(1, 60000L);
                }

                // The device update broadcast is sent even when all three start attempts failed.
                sendBroadcastUpdateDevices("handleMessage # sdk.start");
            }
        }, "Qimo.Service");
    }

    /**
     * A linear scan of the SDK's device list for an exact UUID match. A null or empty id returns
     * null without scanning.
     */
    public Device find(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceList dl = mSDK.getDeviceList();
            for (int i = 0; i < dl.size(); ++i) {
                Device dev = dl.getDevice(i);
                if (deviceId.equals(dev.getUUID())) {
                    DlnaLog.logDebug("Qimo.Service", "find # get device ", deviceId);
                    return dev;
                }
            }
        }
        DlnaLog.logDebug("Qimo.Service", "find # get device null uuid is : ", deviceId);
        return null;
    }

    public ICallerPackageNameChangedListener getCallerPackageNameChangedListener() {
        return this.mCallerPackageNameChangedListener;
    }

    /**
     * Returns 0 when no device is connected and -100 when the type matches none of the three
     * families. Qimo is tested first, then DLNA, then MiShare.
     */
    public int getCastIconState() {
        QimoDevicesDesc dev = this.getConnectedDevice();
        if (dev == null) {
            DlnaLog.logWarning("Qimo.Service", " getShouldShowSmallWindow # dev is null, return DLNA_NO_SHOW_ICON");
            return 0;
        }

        if (isQimoDevice(dev.type)) {
            return getQimoCastIconState();

        } else if (isDLNADevice(dev.type)) {
            return getDlnaCastIconState();
        } else if (isMiShareDevice(dev.type)) {
            return getMiShareDeviceIconState();
        }

        return -100;
    }

    /**
     * Returns 0 for Qimo and 1 for DLNA or MiShare. Returns -1 both when nothing is connected and
     * when the type is unrecognised.
     */
    public int getCastProtocol() {
        QimoDevicesDesc currentDevicesDesc = getConnectedDevice();
        if (currentDevicesDesc == null) {
            return -1;
        }
        if (isQimoDevice(currentDevicesDesc.type)) {
            return 0;
        } else if (isDLNADevice(currentDevicesDesc.type) ||
                                                       isMiShareDevice(currentDevicesDesc.type)) {
            return 1;
        }

        return -1;
    }

    /**
     * Looks the current UUID up in the MiShare SDK list first, and only when that list lacks it
     * falls back to the full device table. A Qimo-type match counts only while it is also the
     * SDK's current Qimo device; otherwise null is returned without scanning further. Every
     * returned object has its connected flag set to true as a side effect. Returns null whenever
     * the service is disabled or no UUID is stored.
     */
    public QimoDevicesDescInPlugin getConnectedDevice() {
        DlnaLog.logError("Qimo.Service", "getConnectedDevice # enable=" + mEnabled
                                                              + ", current=" + mCurrentDeviceUUID);
        if (mEnabled && (!TextUtils.isEmpty(mCurrentDeviceUUID))) {

            if (mIsMiSdkInit && (mCastNotify != null)) {
                Hashtable<String, QimoDevicesDescInPlugin> miSDKDeviceList = mCastNotify
                        .getMiSdkDeviceList();
                if (!miSDKDeviceList.isEmpty()) {
                    if (miSDKDeviceList.containsKey(mCurrentDeviceUUID)) {
                        QimoDevicesDescInPlugin qimoDev = miSDKDeviceList
                                .get(mCurrentDeviceUUID);
                        qimoDev.connected = true;
                        DlnaLog.logError("Qimo.Service", "getConnectedDevice # ",
                                qimoDev.toString());
                        return qimoDev;
                    }
                    
                }
            } else {
                DlnaLog.logDebug("Qimo.Service", "getConnectedDevice # is not open mishare sdk");
            }
            
            for (QimoDevicesDescInPlugin qimomsg : getDeviceList(0)) {
                if (mCurrentDeviceUUID.equals(qimomsg.uuid)) {

                    if (isQimoDevice(qimomsg.type)) {
                        if (mCurrentDeviceUUID
                                .equals(getCurrentSdkQimoDeviceUuid())) {
                            qimomsg.connected = true;
                            DlnaLog.logError("Qimo.Service",
                                    "getConnectedDevice # ",
                                    qimomsg.toString());
                            return qimomsg;
                        } else {
                            DlnaLog.logError("Qimo.Service",
                                    "getConnectedDevice # SDK Qimo Device is different!");
                            return null;
                        }
                    } else {
                        qimomsg.connected = true;
                        DlnaLog.logError("Qimo.Service",
                                "getConnectedDevice # ", qimomsg.toString());
                        return qimomsg;
                    }
                }
            }

            return null;
        }
        return null;
    }

    /**
     * "{}" stands for no connected device.
     */
    public String getConnectedDeviceJsonSerialized() {
        String ret = "{}";
        QimoDevicesDescInPlugin dev = this.getConnectedDevice();
        if (dev != null) {
            ret = dev.toJsonString();
        }
        return ret;
    }

    public int getConnectedDeviceType() {
        QimoDevicesDesc dev = this.getConnectedDevice();
        if (dev == null) {
            return -1;
        }

        return dev.type;
    }

    /**
     * Returns the stored UUID even while disabled, whereas getConnectedDevice returns null then.
     */
    public String getConnectedDeviceUUID() {
        return mCurrentDeviceUUID;
    }

    /**
     * The titles JSON is keyed by tvId; optString yields "" when the current video's id is absent.
     * Empty JSON, no current video or a parse error also give "".
     */
    public String getCurrentVideoTitle() {
        String titleJson = DlnaUtils.getVideoTitlesJson();
        DlnaLog.logDebug("Qimo.Service", " getCurrentVideoTitle # titleJson:", titleJson);
        if (TextUtils.isEmpty(titleJson)) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # titleJson is empty, return empty.");
            return "";
        }
        if (mCurrVideo == null) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # mCurrVideo is null, return empty.");
            return "";
        }

        try {
            JSONObject jsObj = new JSONObject(titleJson);
            String videoTitle = jsObj.optString(mCurrVideo.tvId);
            DlnaLog.logDebug("Qimo.Service", " getCurrentVideoTitle # title:", videoTitle);
            return videoTitle;
        } catch (JSONException e) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # json Exception:", e.getMessage());
        }
        return "";
    }

    public void getDanmakuConfig(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "getDanmakuConfig # ");
            Message msg = Message.obtain(mHandler, 43, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);

            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    // kind: 0 all, 1 local, 2 cloud, 3 MiShare
    public List<QimoDevicesDescInPlugin> getDeviceList(int kind) {
        List<QimoDevicesDescInPlugin> dl = new ArrayList<QimoDevicesDescInPlugin>();

        synchronized (SYNCLOCK) {
            switch (kind) {
            case 1:
                for (QimoDevicesDescInPlugin qimo : mDeviceDescTable.values()) {
                    if (qimo.isCloudDevice()) {
                        continue;
                    }
                    dl.add(qimo);
                }
                break;

            case 2:
                for (QimoDevicesDescInPlugin qimo : mDeviceDescTable.values()) {
                    if (qimo.isCloudDevice()) {
                        dl.add(qimo);
                    }
                }
                break;

            case 0:
                dl.addAll(mDeviceDescTable.values());
                break;
            case 3:
                if (mIsMiSdkInit && mCastNotify != null && mIsFindMiShareLocalDevice) {
                    dl.addAll(mCastNotify.getMiSdkDeviceList().values());
                }
                break;

            }
        }

        // Every returned device gets its flag recomputed, which also clears a true flag that
        // getConnectedDevice left on a device no longer current.
        for (QimoDevicesDescInPlugin qimo : dl) {
            qimo.connected = mCurrentDeviceUUID != null && mCurrentDeviceUUID
                                    .equals(qimo.uuid);
        }
        return dl;
    }

    /**
     * Produces {"devicesList":[...]}, where each entry is a device's JSON text added as a string
     * value, so it is escaped rather than nested. If serialisation throws, whatever was built so
     * far is returned and may be incomplete JSON.
     */
    public String getDeviceListJsonSerialized(int kind) {
        DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # start:"+kind);
        JSONStringer devicesListJsonStr = new JSONStringer();
        try {
            devicesListJsonStr.object();
            devicesListJsonStr.key("devicesList");
            devicesListJsonStr.array();
            // get the devices
            List<QimoDevicesDescInPlugin> devices = getDeviceList(kind);
            DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # got list");
            if (devices != null) {
                for (QimoDevicesDescInPlugin device : devices) {
                    DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # toJsonString "+ device.toJsonString());
                    devicesListJsonStr.value(device.toJsonString());
                }
            }

            devicesListJsonStr.endArray();
            devicesListJsonStr.endObject();
        } catch (Exception e) {
            DlnaLog.logException("Qimo.Service", "getDeviceListJsonSerialized # catch EXCEPTION: ", e);
        }
        DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # " +
                                                          devicesListJsonStr.toString());
        return devicesListJsonStr.toString();
    }
    
    /**
     * "redv" carries the device version only for dongle-type devices and is "" otherwise. Returns
     * "" when building the JSON fails.
     */
    public String getInfoFromPlugin(){
        try {
            JSONObject jsonObj = new JSONObject();
            QimoDevicesDesc connectedDevice = getConnectedDevice();
            if(DeviceUtils.isDongleType(connectedDevice)){
                jsonObj.put("redv", connectedDevice.mDeviceVersion);
            }else{
                jsonObj.put("redv", "");
            }
            jsonObj.put("v", pluginVersion());
            jsonObj.put("play_t", getCurVideoCType());
            HashMap<String,String> map = new HashMap<String,String>(); 
            addDevicesStatisticsToPingbackMap(map, true);
            // With org.json, putting a null value removes the key, so a count missing from the map
            // is left out of the result.
            jsonObj.put("qimonum", (String)map.get("qimonum"));
            jsonObj.put("dlnanum", (String)map.get("dlnanum"));
            jsonObj.put("dlnarnum", (String)map.get("dlnarnum"));
            jsonObj.put("llbnum", (String)map.get("llbnum"));
            jsonObj.put("tm", (String)map.get("tm"));
            return jsonObj.toString();
        } catch (JSONException e) {
            DlnaLog.logThrowable("Qimo.Service", e);
        }
        
        return "";
    }

    public boolean getIsEnterPlayerPage() {
        return mIsEnterPlayerPage;
    }
}
