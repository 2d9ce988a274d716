package qimo.cast.action;

import hessian.Qimo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cast.util.DlnaLog;

/**
 * Holds the host-side observers of the cast session (the player side registers them) and forwards
 * each state change or request to them, on the calling thread, as an event id and value.
 */
public final class ObserverRegistry {
    private static final String TAG = "ObserverRegistry";

    public static final int EVENT_MODE = 1;
    public static final int EVENT_ACTIVE_PANEL = 2;
    public static final int EVENT_PANEL_SHOWING = 3;
    public static final int EVENT_PANEL_STATE = 4;
    public static final int EVENT_DLAN_ACTIVE = 5;
    public static final int EVENT_DLAN_STATUS = 6;
    public static final int EVENT_PAUSE_OR_PLAY = 7;
    public static final int EVENT_PUSH = 8;
    public static final int EVENT_START_PLAYBACK = 9;
    public static final int EVENT_PUSHED = 10;
    public static final int EVENT_DEVICE_FOUND = 11;
    public static final int EVENT_REFRESH = 12;
    public static final int EVENT_VIEW_CHANGED = 13;
    public static final int EVENT_VIP_PANEL = 14;
    public static final int EVENT_PLAYER_BOUND = 15;

    public interface Observer {
        void onCastEvent(int event, Object value);
    }

    private static final List<Observer> OBSERVERS = new CopyOnWriteArrayList<>();

    private ObserverRegistry() {
    }

    public static void register(Observer observer) {
        if (observer != null && !OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public static void clearObservers() {
        OBSERVERS.clear();
    }

    private static void dispatch(int event, Object value) {
        DlnaLog.logDebug(TAG, "dispatch # event:", event, ",value:", value, ",observers:", OBSERVERS.size());
        for (Observer observer : OBSERVERS) {
            observer.onCastEvent(event, value);
        }
    }

    /** 1: player panel shown. */
    public static void setMode(int mode) {
        dispatch(EVENT_MODE, mode);
    }

    /** 2: control panel shown. */
    public static void setActivePanel(int panel) {
        dispatch(EVENT_ACTIVE_PANEL, panel);
    }

    public static void setPanelShowing(boolean showing) {
        dispatch(EVENT_PANEL_SHOWING, showing);
    }

    /** Cast window state: 3 device list, 2 main panel, 1 half panel, 0 none; also sent to the caller. */
    public static void reportPanelState(int state) {
        dispatch(EVENT_PANEL_STATE, state);
        CastActionSender.sendAction2814(state);
    }

    public static void setDlanActive(boolean active) {
        dispatch(EVENT_DLAN_ACTIVE, active);
    }

    public static void setDlanStatus(int status) {
        dispatch(EVENT_DLAN_STATUS, status);
    }

    /** Resume (true) or pause (false) the local player. */
    public static void doPauseOrPlayPlayer(boolean isPlay) {
        dispatch(EVENT_PAUSE_OR_PLAY, isPlay);
    }

    public static void push(Qimo video) {
        dispatch(EVENT_PUSH, video);
    }

    /** Start local playback of the video after casting stops. */
    public static void startPlayback(Qimo video) {
        dispatch(EVENT_START_PLAYBACK, video);
    }

    public static void notifyPushed() {
        dispatch(EVENT_PUSHED, null);
    }

    public static void notifyDeviceFound() {
        dispatch(EVENT_DEVICE_FOUND, null);
    }

    public static void notifyRefresh() {
        dispatch(EVENT_REFRESH, null);
    }

    public static void notifyViewChanged(int viewId) {
        dispatch(EVENT_VIEW_CHANGED, viewId);
    }

    public static void notifyVipPanel() {
        dispatch(EVENT_VIP_PANEL, null);
    }

    /** The local player is handed to (true) or back from (false) the cast session. */
    public static void setPlayerBound(boolean bound) {
        dispatch(EVENT_PLAYER_BOUND, bound);
    }
}
