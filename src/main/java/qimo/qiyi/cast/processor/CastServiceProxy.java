/*
 * Sends every player-side request to the plug-in as a numbered action through one ActionProcessor
 * held by a lazily created singleton. Queries and plain commands go through call, which returns
 * the raw reply. Methods that need an answer go through send, which hands the reply to a listener.
 * Query methods unwrap the reply with instanceof checks, so a missing or mistyped reply gives
 * false, null or -1 instead of an exception. While an adapter is set, the proxy also subscribes
 * itself to the module event bus and relays earphone plug-state events to that adapter.
 */
package qimo.qiyi.cast.processor;

import cast.util.DlnaLog;

import hessian.Qimo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teldetix.video.qimo.QimoPluginEventListenerAdapter;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.eventdata.QimoEarphoneStateData;
import org.teldetix.video.qimo.listener.IQimoResultListener;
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
import org.teldetix.video.qimo.parameterdata.QimoStringData;
import org.velreren.video.module.v2.ModuleManager;

/**
 * The player side's only way to the plug-in's QimoService: each call is sent as the matching
 * plug-in action through ActionProcessor, synchronously for queries and fire-and-forget commands,
 * asynchronously when a listener waits for the result.
 */
public class CastServiceProxy {
    private static final String TAG = "CastServiceProxy";

    /**
     * One processor serves every call from this proxy; the "player" label names the side that
     * makes the calls.
     */
    private final ActionProcessor processor = new ActionProcessor("player");
    /**
     * Volatile so the background bus thread sees the latest adapter without taking the lock; it is
     * written only inside the synchronized setter.
     */
    private volatile QimoPluginEventListenerAdapter pluginListenerAdapter;

    private CastServiceProxy() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread safe.
     */
    private static final class InstanceHolder {
        private static final CastServiceProxy INSTANCE = new CastServiceProxy();
    }

    public static CastServiceProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the raw reply, which can be null or of any type, so every caller checks its type
     * before use.
     */
    private QimoParcelable call(int actionId, QimoParcelable data) {
        return processor.doQimoAction(actionId, data);
    }

    /**
     * Returns nothing; the outcome reaches only the listener.
     */
    private void send(int actionId, QimoParcelable data, IQimoResultListener listener) {
        processor.asyncDoQimoAction(actionId, data, listener);
    }

    // ---- queries ----

    public boolean isQimoServiceRunning() {
        // A null reply, or one of another type, fails the instanceof check and reads as not
        // running.
        QimoParcelable result = call(9013, null);
        return result instanceof QimoBooleanData && ((QimoBooleanData) result).getResult();
    }

    /** 0 Qimo, 1 DLNA; -1 when the plug-in does not answer. */
    public int getCastProtocol() {
        QimoParcelable result = call(9224, null);
        // For example, a QimoIntData reply holding 1 gives 1, and a null reply gives -1.
        return result instanceof QimoIntData ? ((QimoIntData) result).getResult() : -1;
    }

    public QimoDevicesDesc getConnectedDevice() {
        QimoParcelable result = call(8450, null);
        // Null when the plug-in replies with anything other than connected-device data.
        return result instanceof QimoGetConnectedDeviceData ? ((QimoGetConnectedDeviceData) result).getDevice() : null;
    }

    public List<QimoDevicesDesc> getDeviceList() {
        QimoParcelable result = call(8345, null);
        // A missing reply gives null, not an empty list, so callers must check for null.
        return result instanceof QimoGetDevicesData ? ((QimoGetDevicesData) result).getDevices() : null;
    }

    public QimoVideoDesc getVideoOfDevices() {
        QimoParcelable result = call(8502, null);
        return result instanceof QimoGetVideoData ? ((QimoGetVideoData) result).getVideo() : null;
    }

    public String getInfoFromPlugin() {
        QimoParcelable result = call(9238, null);
        return result instanceof QimoStringData ? ((QimoStringData) result).getResult() : null;
    }

    public boolean canEarphone() {
        return getBooleanResult(9090);
    }

    public boolean canPlaySpeed() {
        return getBooleanResult(9107);
    }

    /**
     * Reads the "result" key with a default of false, so a reply without that key means the
     * feature is not supported.
     */
    private boolean getBooleanResult(int actionId) {
        QimoParcelable result = call(actionId, null);
        return result instanceof QimoGeneralData && ((QimoGeneralData) result).getBool("result", false);
    }

    // ---- commands without a result ----

    public void search() {
        // Commands ignore whatever reply call returns.
        call(8481, null);
    }

    public void disconnect() {
        call(8452, null);
    }

    public void setPushSource(String pushSource) {
        call(9112, new QimoStringData(pushSource));
    }

    public void setSkipHeadTailEnable(boolean enable) {
        call(8513, new QimoBooleanData(enable));
    }

    public void startQimoDebug() {
        call(9109, null);
    }

    public void closeQimoDebug() {
        call(9110, null);
    }

    public void actionClick() {
        call(8473, null);
    }

    public void actionSeek(float value, boolean forward) {
        // The seek data carries both the amount and the direction in one value.
        call(8470, new QimoActionSeekData(value, forward));
    }

    public void actionVolume(boolean up) {
        call(8471, new QimoBooleanData(up));
    }

    public void goBack() {
        call(8466, null);
    }

    public void seekingForward() {
        call(9220, null);
    }

    public void seekingBackward() {
        call(9221, null);
    }

    public void seekingFinish() {
        call(9222, null);
    }

    public void syncSeeking(int position) {
        // The position is sent as a plain int inside QimoIntData.
        call(9223, new QimoIntData(position));
    }

    public void stopPlayingForNewTV() {
        call(8503, null);
    }

    public void earphoneRequestFocus() {
        call(9088, null);
    }

    // ---- commands answered through the listener ----

    public void connectByUUID(String uuid, IQimoResultListener listener) {
        // Only the uuid is filled in; the second field of the connect data is null.
        send(8451, new QimoConnectByUUIDData(uuid, null), listener);
    }

    /** The plug-in pushes it as a local file only when the video has a local path. */
    public void push_V2(Qimo qimo, IQimoResultListener listener) {
        // Uses the same action id as pushLocalVideo, but the push data carries only the video.
        send(8464, new QimoPushData(qimo), listener);
    }

    public void pushLocalVideo(Qimo qimo, String platform, String qiyiId, String egcode, int passCopyright, IQimoResultListener listener) {
        send(8464, new QimoPushData(qimo, platform, qiyiId, egcode, passCopyright), listener);
    }

    public void dlnaPush(Qimo qimo, IQimoResultListener listener) {
        // Takes the same data shape as push_V2 but sends it under the DLNA push action.
        send(9225, new QimoPushData(qimo), listener);
    }

    public void pushVideoList(List<QimoVideoListItem> videoList, IQimoResultListener listener) {
        send(8342, new QimoPushVideoListData(videoList), listener);
    }

    public void dlnaPlay(IQimoResultListener listener) {
        send(9044, null, listener);
    }

    public void dlnaPause(IQimoResultListener listener) {
        send(9045, null, listener);
    }

    public void dlnaStop(IQimoResultListener listener) {
        send(9046, null, listener);
    }

    public void dlnaSeek(int position, IQimoResultListener listener) {
        send(9049, new QimoIntData(position), listener);
    }

    public void dlnaSetVolume(int volume, IQimoResultListener listener) {
        send(9047, new QimoIntData(volume), listener);
    }

    public void dlnaGetPosition(IQimoResultListener listener) {
        send(9056, null, listener);
    }

    public void dlnaGetState(IQimoResultListener listener) {
        send(9057, null, listener);
    }

    public void getPosition_V2(IQimoResultListener listener) {
        send(8483, null, listener);
    }

    public void seekAccurate_V2(int position, IQimoResultListener listener) {
        send(8484, new QimoIntData(position), listener);
    }

    public void skipQuery_V2(IQimoResultListener listener) {
        send(8487, null, listener);
    }

    public void changePlaySpeed(int speed, IQimoResultListener listener) {
        send(9106, new QimoIntData(speed), listener);
    }

    public void changeAudioTrack(int track, IQimoResultListener listener) {
        send(9219, new QimoIntData(track), listener);
    }

    public void changeView(int viewId, IQimoResultListener listener) {
        send(9237, new QimoIntData(viewId), listener);
    }

    public void changeResolution(String resolution, IQimoResultListener listener) {
        send(8465, new QimoStringData(resolution), listener);
    }

    public void setDanmaku(boolean enable, IQimoResultListener listener) {
        send(9105, new QimoBooleanData(enable), listener);
    }

    public void earphoneStart(IQimoResultListener listener) {
        send(9079, null, listener);
    }

    public void earphoneStop(IQimoResultListener listener) {
        send(9080, null, listener);
    }

    // ---- plug-in events ----

    /** The adapter hears the plug-in's earphone state events; null stops them. */
    public synchronized void setQimoPluginListenerAdapter(QimoPluginEventListenerAdapter adapter) {
        // The method is synchronized so that storing the adapter and registering or unregistering
        // on the bus happen as one step when callers race.
        pluginListenerAdapter = adapter;
        if (adapter != null) {
            ModuleManager.registerEventSubscriber(this);
        } else {
            ModuleManager.unregisterEventSubscriber(this);
        }
    }

    /**
     * ASYNC mode delivers on a background thread, so the adapter's callback must not assume the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEarphoneStateEvent(QimoEarphoneStateData data) {
        // A local copy keeps a concurrent reset to null, between the check and the call, from
        // causing a null dereference.
        QimoPluginEventListenerAdapter adapter = pluginListenerAdapter;
        DlnaLog.logDebug(TAG, "onEarphoneStateEvent # adapter:", adapter);
        if (adapter != null && data != null) {
            adapter.onEarphoneStateChange(data.isPluggedIn());
        }
    }
}
