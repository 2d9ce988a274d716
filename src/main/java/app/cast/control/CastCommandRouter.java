/*
 * Routes the player side's cast commands. Most calls read the current protocol from CastManager
 * and forward to one of two handler objects, passing the caller's listener through so that the
 * handler answers it. Calls that do not depend on the device go straight to CastServiceProxy.
 * Every caller of getInstance shares the same handlers, resolver and proxy. Order matters: until
 * connectDevice has made a device current, every routed command answers RESULT_NO_DEVICE and sends
 * nothing. Search, skip head/tail, push source and the plugin adapter can be set at any time.
 */
package app.cast.control;

import androidx.annotation.NonNull;

import app.cast.CastManager;
import cast.util.DlnaLog;

import hessian.Qimo;

import java.util.List;

import org.teldetix.video.qimo.QimoPluginEventListenerAdapter;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import qimo.qiyi.cast.processor.CastServiceProxy;

/**
 * Singleton that sends each playback command to the handler for the current device's protocol. The
 * protocol is read fresh on every call, so a device change takes effect on the next command
 * without rebuilding anything. Search, connect, skip head/tail, push source and the plugin adapter
 * go straight to the service proxy, whatever the protocol.
 */
public class CastCommandRouter implements ICastController {
    /**
     * Log tag for every debug and warning line this class writes.
     */
    private static final String TAG = "y";

    /**
     * Given to the listener when the protocol is -1 or any value other than 0 and 1. No command is
     * sent in those cases.
     */
    public static final QimoActionBaseResult RESULT_NO_DEVICE = new QimoActionBaseResult(10001);
    public static final QimoActionBaseResult RESULT_UNSUPPORTED = new QimoActionBaseResult(10008);

    // getCurrentProtocol() gives -1 without a current device, else 0 or 1
    final CastManager protocolResolver;

    /**
     * Both handlers are built together with the singleton, whichever protocol ends up current.
     */
    private final CastActionHandler primaryProtocol = new CastActionHandler();  // protocol 0
    /**
     * Receives each routed call when the protocol is 1. Like primaryProtocol, it is handed the
     * caller's listener, so for protocols 0 and 1 the router never reports a result itself.
     */
    private final CastController secondaryProtocol = new CastController();      // protocol 1
    /**
     * Captured once at construction and final, so every proxy call in this class goes to this same
     * object.
     */
    private final CastServiceProxy castProxy = CastServiceProxy.getInstance();

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private CastCommandRouter() {
        // Runs after the field initializers, so both handlers and castProxy already exist when the
        // resolver is stored.
        protocolResolver = CastManager.getInstance();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization makes that creation thread-safe without locks.
     */
    private static final class SingletonHolder {
        private static final CastCommandRouter instance = new CastCommandRouter();
    }

    public static CastCommandRouter getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void searchDevice() {
        DlnaLog.logDebug(TAG, " searchDevice # ");
        castProxy.search();
    }

    @Override
    public void connectDevice(@NonNull QimoDevicesDesc device, @NonNull IQimoResultListener listener) {
        // Only the uuid is used here. No protocol check runs, so connecting works while the
        // protocol is still -1.
        String uuid = device.uuid;
        DlnaLog.logDebug(TAG, " connectDevice # ", uuid);
        // The wrapper updates the protocol resolver before the listener runs. Commands issued from
        // inside the listener then route to the new device's protocol.
        castProxy.connectByUUID(uuid, new ConnectResultWrapper(this, listener));
    }

    @Override
    public void syncSwipeSeek(int position, @NonNull IQimoResultListener listener) {
        // The protocol is read once, and the whole switch uses this snapshot.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            // For protocol 0 or 1 the listener goes to the handler untouched, and this router
            // never calls it. Whether and when it is answered is up to that handler.
            case 0:
                primaryProtocol.syncSwipeSeek(position, listener);
                break;
            case 1:
                secondaryProtocol.syncSwipeSeek(position, listener);
                break;
            // Both -1 and unknown values answer the listener at once on the calling thread, before
            // this method returns.
            case -1:
                DlnaLog.logWarning(TAG, "syncSwipeSeek # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                // The unknown value is written into the warning; for example, protocol 2 logs a
                // warning carrying 2, then answers exactly as for -1.
                DlnaLog.logWarning(TAG, "syncSwipeSeek # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void setSkipHeadTailEnable(boolean enable) {
        // Goes to the proxy even when no device is current. By contrast, getSkipEnabled answers
        // RESULT_NO_DEVICE in that state.
        DlnaLog.logDebug(TAG, " setSkipHeadTailEnable # ");
        castProxy.setSkipHeadTailEnable(enable);
    }

    @Override
    public void castPush(@NonNull Qimo qimo, @NonNull IQimoResultListener listener) {
        // A push made before connectDevice has made a device current fails at once with
        // RESULT_NO_DEVICE. Nothing is queued for a later connection.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                // The handlers name this call pushQimo, and the Qimo object goes on as given.
                primaryProtocol.pushQimo(qimo, listener);
                break;
            case 1:
                secondaryProtocol.pushQimo(qimo, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castPush # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castPush # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void pushVideoList(@NonNull List<QimoVideoListItem> videoList, @NonNull IQimoResultListener listener) {
        // The list is handed on as is. An empty list is not checked here and reaches the handler
        // like any other.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.pushVideoList(videoList, listener);
                break;
            case 1:
                secondaryProtocol.pushVideoList(videoList, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "pushVideoList # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "pushVideoList # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void setPluginListenerAdapter(QimoPluginEventListenerAdapter pluginEventListanerAdapter) {
        // The parameter is not annotated @NonNull, and the argument, null included, is handed to
        // the proxy without a protocol check.
        castProxy.setQimoPluginListenerAdapter(pluginEventListanerAdapter);
    }

    @Override
    public void castStop(@NonNull IQimoResultListener listener) {
        // With no current device, stop does not report success: the listener receives
        // RESULT_NO_DEVICE like every other routed command.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.stop(listener);
                break;
            case 1:
                secondaryProtocol.stop(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castStop # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castStop # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void castPlay(@NonNull IQimoResultListener listener) {
        // Example: protocol 0 calls primaryProtocol.play(listener), while protocol -1 logs a
        // warning and answers RESULT_NO_DEVICE before this method returns.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.play(listener);
                break;
            case 1:
                secondaryProtocol.play(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castPlay # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castPlay # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void castPause(@NonNull IQimoResultListener listener) {
        // The handlers name this call pause. The router adds no check of whether anything is
        // playing.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.pause(listener);
                break;
            case 1:
                secondaryProtocol.pause(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castPause # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castPause # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void castSeek(int position, @NonNull IQimoResultListener listener) {
        // The position is not range-checked here. With protocol 1 and position 120,
        // secondaryProtocol.seek(120, listener) receives exactly those values.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.seek(position, listener);
                break;
            case 1:
                secondaryProtocol.seek(position, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castSeek # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castSeek # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void castGetPosition(@NonNull IQimoResultListener listener) {
        // The position itself can only arrive through the listener from the handler, since this
        // method returns nothing.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.getPosition(listener);
                break;
            case 1:
                secondaryProtocol.getPosition(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castGetPosition # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castGetPosition # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void castGetPlayState(@NonNull IQimoResultListener listener) {
        // Like castGetPosition, the state is delivered to the listener by the handler, not
        // returned.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.getPlayState(listener);
                break;
            case 1:
                secondaryProtocol.getPlayState(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "castGetPlayState # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "castGetPlayState # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changePlaySpeed(int speed, @NonNull IQimoResultListener listener) {
        // The speed is passed as the caller's int, with no mapping or bounds applied by the
        // router.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changePlaySpeed(speed, listener);
                break;
            case 1:
                secondaryProtocol.changePlaySpeed(speed, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changePlaySpeed # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changePlaySpeed # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeAudioTrack(int trackIndex, @NonNull IQimoResultListener listener) {
        // The trackIndex reaches the handler unchanged. An index the device lacks is not caught
        // here.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeAudioTrack(trackIndex, listener);
                break;
            case 1:
                secondaryProtocol.changeAudioTrack(trackIndex, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeAudioTrack # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeAudioTrack # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeDanmaku(boolean enable, @NonNull IQimoResultListener listener) {
        // The boolean goes to the handler as given, and its meaning is left to the handler.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeDanmaku(enable, listener);
                break;
            case 1:
                secondaryProtocol.changeDanmaku(enable, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeDanmaku # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeDanmaku # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeVolume(int volume, @NonNull IQimoResultListener listener) {
        // No bound is applied here, so the handler receives the raw int volume.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeVolume(volume, listener);
                break;
            case 1:
                secondaryProtocol.changeVolume(volume, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeVolume # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeVolume # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeEarphone(boolean enable, @NonNull IQimoResultListener listener) {
        // The flag is forwarded unchanged to whichever handler the protocol selects.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeEarphone(enable, listener);
                break;
            case 1:
                secondaryProtocol.changeEarphone(enable, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeEarphone # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeEarphone # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeResolution(int resolution, @NonNull IQimoResultListener listener) {
        // The resolution is forwarded as the int the caller chose, with no lookup of what the
        // device offers.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeResolution(resolution, listener);
                break;
            case 1:
                secondaryProtocol.changeResolution(resolution, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeResolution # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeResolution # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changeView(int view, @NonNull IQimoResultListener listener) {
        // The view value is forwarded unchanged.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changeView(view, listener);
                break;
            case 1:
                secondaryProtocol.changeView(view, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changeView # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changeView # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void changePosition(int position, @NonNull IQimoResultListener listener) {
        // This calls changePosition on the handler, a separate call from castSeek, syncSwipeSeek
        // and sendSeekingCommand, although all four take an int position.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.changePosition(position, listener);
                break;
            case 1:
                secondaryProtocol.changePosition(position, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "changePosition # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "changePosition # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }

    @Override
    public void getSkipEnabled(@NonNull IQimoResultListener listener) {
        // Reads back through the listener and so needs a current device. setSkipHeadTailEnable, by
        // contrast, writes through the proxy without one.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.getSkipEnabled(listener);
                break;
            case 1:
                secondaryProtocol.getSkipEnabled(listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "getSkipEnabled # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "getSkipEnabled # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }

    }

    @Override
    public void setPushSource(String pushSource) {
        DlnaLog.logDebug(TAG, "setPushSource # ");
        // Goes to the proxy with no protocol check. The string is not validated, so null or empty
        // reaches the proxy.
        castProxy.setPushSource(pushSource);
    }

    @Override
    public void sendSeekingCommand(int position, @NonNull IQimoResultListener listener) {
        // Same routing as castSeek, but calls sendSeekingCommand on the handler.
        final int protocol = protocolResolver.getCurrentProtocol();
        switch (protocol) {
            case 0:
                primaryProtocol.sendSeekingCommand(position, listener);
                break;
            case 1:
                secondaryProtocol.sendSeekingCommand(position, listener);
                break;
            case -1:
                DlnaLog.logWarning(TAG, "sendSeekingCommand # current device is null!");
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
            default:
                DlnaLog.logWarning(TAG, "sendSeekingCommand # got unknow castProtocol:", protocol);
                listener.onQimoResult(RESULT_NO_DEVICE);
                break;
        }
    }
}
