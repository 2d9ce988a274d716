/*
 * Lazily created singleton that passes cast playback state changes on to registered
 * ProgressListener subscribers. Each notify method logs its input and may drop the event when
 * isChanged is false or cast mode is off. It then calls one callback on a snapshot of the
 * subscribers. Several events reach only ExtendedProgressListener instances. Some notifications
 * also have side effects outside the subscribers: a usage-time pingback, the preview seek view,
 * FakeTimeManager, and CastActionSender actions. Subscribers are kept in registration order, and
 * adding the same listener twice has no effect.
 */
package app.cast.playback;

import cast.devicelist.callbacks.DevicesListPanelViewModel;
import cast.devicelist.callbacks.PreviewSeekController;

import androidx.annotation.NonNull;

import app.cast.CastDataCenter;

import cast.pingback.UsedTimePingback;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import hessian.Qimo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import qimo.cast.action.CastActionSender;

/**
 * 将投屏播放状态的变化分发给已注册的订阅者
 */
public class PlayerEventDispatcher {
    /**
     * A synchronized LinkedHashSet ignores duplicate adds and keeps insertion order, so callbacks
     * run in the order listeners registered. Iterating it directly would need the set's own lock,
     * which subscriberIterator takes.
     */
    private final Set<ProgressListener> subscribers = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final String TAG = "b";

    private PlayerEventDispatcher() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures one instance without explicit locking.
     */
    private static class InstanceHolder {
        static PlayerEventDispatcher INSTANCE = new PlayerEventDispatcher();
    }

    public static PlayerEventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addSubscriber(@NonNull ProgressListener callBack) {
        DlnaLog.logWarning(TAG, " addSubscriber ");
        this.subscribers.add(callBack);
    }

    public void removeSubscriber(@NonNull ProgressListener callBack) {
        this.subscribers.remove(callBack);
    }

    /**
     * Iterates over a copy, so listeners may be added or removed while a notification runs.
     */
    private Iterator<ProgressListener> subscriberIterator() {
        // The set's lock is held only while copying, so no callback runs under it, and a slow
        // listener cannot block addSubscriber or removeSubscriber.
        synchronized (this.subscribers) {
            return new ArrayList<>(this.subscribers).iterator();
        }
    }

    public void notifyDurationChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onDurationGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // A report with an unchanged duration reaches no listener.
        if (!isChanged) {
            return;
        }
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            it.next().onDurationChanged(oldValue, newValue);
        }
    }

    public void notifyResolutionChanged() {
        DlnaLog.logDebug(TAG, " onResolutionGot ");
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onStop();
            }
        }
    }

    public void notifyPlayStateChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onPlayStateGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // Outside cast mode this returns before both the pingback and the listeners, so neither
        // sees the state.
        if (!CastDataCenter.getInstance().isCastModel()) {
            return;
        }
        // The usage-time pingback counts only real transitions, while listeners below may also
        // receive repeated values.
        if (isChanged) {
            UsedTimePingback.getInstance().onPlayStateChanged(oldValue, newValue);
        }
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            // Every listener other than the device list panel receives each report, including ones
            // where isChanged is false.
            if (!(next instanceof DevicesListPanelViewModel)) {
                next.onProgressUpdated(oldValue, newValue);
            } else if (isChanged) {
                // 设备列表面板只接收发生变化的播放状态
                next.onProgressUpdated(oldValue, newValue);
            }
        }
    }

    public void notifyPositionChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onPositionGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // Only changed positions are forwarded, and each subscriber receives them through
        // onVolumeChanged.
        if (!isChanged) {
            return;
        }
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            it.next().onVolumeChanged(oldValue, newValue);
        }
    }

    public void notifyCastStateChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onCastStateGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // There is no isChanged filter here, so every report reaches each subscriber through
        // onPositionChanged.
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            it.next().onPositionChanged(oldValue, newValue);
        }
    }

    public void notifyMultiViewListChanged() {
        DlnaLog.logDebug(TAG, " onMultiViewListGot ");
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onReset();
            }
        }
    }

    public void notifyPlaySpeedChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onPlaySpeedGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // Every report is forwarded, but only ExtendedProgressListener subscribers receive it,
        // through onPlayTimeChanged.
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onPlayTimeChanged(oldValue, newValue);
            }
        }
    }

    /**
     * Steps run in a fixed order. Extended listeners get onError first, then the preview seek view
     * is refreshed. When the tvId differs, fake time is marked overridable and extended listeners
     * get onCompleted. Last, a viewId change sends action 2813.
     */
    public void notifyCurrentVideoChanged(Qimo oldValue, Qimo newValue) {
        DlnaLog.logDebug(TAG, " onCurrentVideoGot ");
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onError();
            }
        }
        PreviewSeekController.getInstance().updatePreviewSeekViewByVideoData();
        if (DlnaUtils.isTvIdChanged(oldValue, newValue)) {
            // The mark is set before onCompleted is delivered, so listeners handling onCompleted
            // already see fake time as overridable.
            FakeTimeManager.getInstance().markFakeTimeOverridable();
            Iterator<ProgressListener> listeners = subscriberIterator();
            while (listeners.hasNext()) {
                ProgressListener listener = listeners.next();
                if (listener instanceof ExtendedProgressListener) {
                    ((ExtendedProgressListener) listener).onCompleted();
                }
            }
        }
        if (DlnaUtils.isViewIdChanged(oldValue, newValue)) {
            // When the new video is null, -1 is sent in place of a view id.
            CastActionSender.sendAction2813(newValue == null ? -1 : newValue.getViewId());
        }
    }

    public void notifyDanmakuStateChanged(boolean isChanged, int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onDanmakuStateGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onRangeChanged(oldValue, newValue);
            }
        }
    }

    public void notifyNetworkStateChanged(boolean isChanged, boolean oldValue, boolean newValue) {
        DlnaLog.logDebug(TAG, " onNetworkStateGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // When cast mode is off, no subscriber learns of the network change.
        if (!CastDataCenter.getInstance().isCastModel()) {
            return;
        }
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            it.next().onFlagsChanged(oldValue, newValue);
        }
    }

    public void notifyDeviceListChanged() {
        DlnaLog.logDebug(TAG, " onAudioTrackListGot ");
        // Only ExtendedProgressListener subscribers are told, through onPrepared. Plain listeners
        // get nothing.
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onPrepared();
            }
        }
    }

    public void notifyEarphoneStateChanged(boolean isChanged, boolean oldValue, boolean newValue) {
        DlnaLog.logDebug(TAG, " onEarphoneStateGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            ProgressListener next = it.next();
            if (next instanceof ExtendedProgressListener) {
                ((ExtendedProgressListener) next).onBooleanChanged(oldValue, newValue);
            }
        }
    }

    public void notifyDlanModelChanged(boolean isChanged, boolean oldValue, boolean newValue) {
        DlnaLog.logDebug(TAG, " onDlanModelGot oldValue is : ", oldValue, " newValue is : ", newValue, " isChanged is : ", isChanged);
        // Action 2808 is sent before any listener runs, and it is sent even when isChanged is
        // false.
        CastActionSender.sendAction2808(newValue);
        Iterator<ProgressListener> it = subscriberIterator();
        while (it.hasNext()) {
            it.next().onStateUpdated(oldValue, newValue);
        }
    }
}
