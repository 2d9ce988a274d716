/*
 * Reports cast usage time gathered by UsedTimeTracker. onPlayStateChanged maps play-state changes
 * to a used state. updateUsedStateAndRestartTimer stops the poll timer, updates the tracker, and,
 * for a non-zero state, restarts a daemon timer that runs a PingbackFlushTask every 10 seconds.
 * finish stops the timer and sends two pingbacks, one of type CAST and one device event, built
 * from the tracker's counters and the current Qimo item, then resets the tracker. The timer fields
 * and the send are guarded by the tracker's monitor.
 */
package cast.pingback;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.state.UsedTimeTracker;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import hessian.Qimo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

public class UsedTimePingback {

    private static final String TAG = "f";
    final UsedTimeTracker timeTracker = UsedTimeTracker.getInstance();


    private final CastDataCenter playerController = CastDataCenter.getInstance();
    private TimerTask pollTask;
    private Timer pollTimer;

    private void sendUsedTimePingback() {
        // Locking the tracker stops its synchronized updates from changing the counters between
        // these reads and the reset at the end.
        synchronized (timeTracker) {
            long firstUseTime = timeTracker.getFirstUseTime();
            // Without a recorded first use nothing is sent, but the tracker is still reset below.
            if (firstUseTime == 0) {
                DlnaLog.logWarning(TAG, "sendUsedTimePingback # firstPushSuccessTime <= 0, ignore!");

            } else {

                CastDataCenter castDataCenter = CastDataCenter.getInstance();

                final long tm2 = timeTracker.getForegroundUsedTime();
                final long tm3 = timeTracker.getBackgroundUsedTime();
                final long vtm = timeTracker.getSavedRemainingTime();

                QimoDevicesDesc device = CastManager.getInstance().getConnectedDevice();
                String psdetp = DeviceUtils.getDeviceTypeCode(device);
                String xytp = DeviceUtils.getTypeCategory(device);
                String ma = DeviceUtils.getManufacturer(device);
                String na = DeviceUtils.getFriendlyName(device);

                DlnaLog.logDebug(TAG, "sendUsedTimePingback # tm2:", tm2, ",tm3:", tm3, ",vtm:", vtm,
                        ",first:", firstUseTime, ",xytp:", xytp, ",psdetp:", psdetp, ",device:",
                        device);

                // Non-positive values, including the -1 initial counters, are sent as "0".
                String tm2Str = tm2 > 0 ? String.valueOf(tm2) : "0";
                String tm3Str = tm3 > 0 ? String.valueOf(tm3) : "0";
                String vtmStr = vtm > 0 ? String.valueOf(vtm) : "0";

                String ctype = "";
                String resolution = "";
                String tvId = "";
                String albumId = "";
                String channelId = "";
                Qimo qimo = castDataCenter.getQimo();
                // Without a current Qimo item, the content fields stay empty strings.
                if (qimo != null) {
                    resolution = String.valueOf(CastDataCenter.toCastCodeDefault(qimo.getResolution()));
                    ctype = qimo.getCtype();
                    albumId = qimo.getAlbum_id();
                    tvId = qimo.getTv_id();
                    channelId = qimo.getChannel_id();
                }


                //发送台子用pingback
                HashMap<String, String> map = new HashMap<>();
                map.put("xytp", xytp);
                map.put("psdetp", psdetp);
                map.put("result", "0");
                map.put("ec", "");
                map.put("ecd", "");
                map.put("errordesc", "");
                map.put("c1", channelId);
                map.put("ma", ma);
                map.put("na", na);
                map.put("type", ctype);
                map.put("aid", albumId);
                map.put("qpid", tvId);

                map.put("action", "3");
                map.put("t", "cast_time");
                map.put("pushsource", "0");
                map.put("stream", resolution);
                map.put("tm2", tm2Str);
                map.put("tm3", tm3Str);
                map.put("vtm", vtmStr);
                map.put("bzid", PingbackManager.getBizType());
                PingbackManager.sendPingback(PingbackManager.PingbackType.CAST, map);


                //发送设备端pingback
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("fatherid", albumId);
                map2.put("r", tvId);
                map2.put("c1", channelId);
                map2.put("ra", resolution);
                map2.put("tm", tm2Str);
                map2.put("bgtm", tm3Str);
                map2.put("vtm", vtmStr);
                map2.put("s2", qimo != null ? qimo.getRpage() : "");
                map2.put("s3", qimo != null ? qimo.getBlock() : "");
                map2.put("s4", qimo != null ? qimo.getRseat() : "");

                PingbackManager.sendDeviceEventPingback(device, map2);


                //清除共享数据
                DlnaUtils.clearTimeValues();

            }


            // Runs whether or not a pingback was sent, so each finish starts the next session from
            // zero.
            timeTracker.resetUsedTime();
        }


    }


    private void startUpdateUsedTime() {

        DlnaLog.logDebug(TAG, " startUpdateUsedTime #");
        synchronized (timeTracker) {
            // A running timer is left alone, so a restart needs stopUpdateUsedTime first, as
            // updateUsedStateAndRestartTimer does.
            if (pollTimer != null) {
                DlnaLog.logDebug(TAG, " startUpdateUsedTime # already Started,ignore!");
            } else {
                //每10s刷新一次
                pollTask = new PingbackFlushTask(this);
                // A daemon timer does not keep the JVM alive. A delay of 0 runs the task at once,
                // then every 10000 ms.
                pollTimer = new Timer(true);
                pollTimer.schedule(pollTask, 0, 10 * 1000);
                DlnaLog.logDebug(TAG, " startUpdateUsedTime # mTimerTask schedule!");

            }

        }


    }

    public void stopUpdateUsedTime() {

        DlnaLog.logDebug(TAG, " stopUpdateUsedTime #");

        synchronized (timeTracker) {
            // Calling again after a stop only clears the task reference.
            if (pollTimer == null) {
                pollTask = null;
                DlnaLog.logDebug(TAG, " stopUpdateUsedTime # already Stopped,ignore!");
            } else {

                // cancel discards the scheduled tasks, and purge removes cancelled ones from the
                // timer's queue before the reference is dropped.
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
                if (pollTask != null) {
                    pollTask.cancel();
                    pollTask = null;
                }


                DlnaLog.logDebug(TAG, " stopUpdateUsedTime # mDaemonTimer to null!");

            }
        }


    }

    /**
     * Stops polling before the counters are reported and reset.
     */
    public void finish() {
        stopUpdateUsedTime();
        sendUsedTimePingback();
    }

    private static final class SingletonHolder {
        private static final UsedTimePingback INSTANCE = new UsedTimePingback();
    }

    private UsedTimePingback() {
    }

    public static UsedTimePingback getInstance() {
        return SingletonHolder.INSTANCE;
    }


    // 使用状态：0 无，1 前台，2 后台
    public void onPlayStateChanged(int oldState, int newState) {
        DlnaLog.logDebug(TAG, " onPlayStateChanged # old:", oldState, ",new:", newState);
        // Only the value 1 matters. Leaving it drops the used state to 0 and stops the timer;
        // entering it starts a new interval.
        if (oldState == 1) {
            updateUsedStateAndRestartTimer(0);
        }

        // In cast model an active ad counts as background; outside cast model an enabled push list
        // does. For example, cast model with no ad gives 1.
        if (newState == 1) {
            if (playerController.isCastModel()) {
                if (playerController.isAdOn()) {
                    updateUsedStateAndRestartTimer(2);
                } else {
                    updateUsedStateAndRestartTimer(1);
                }
            } else {
                if (playerController.isPushListEnabled()) {
                    updateUsedStateAndRestartTimer(2);
                } else {
                    updateUsedStateAndRestartTimer(1);
                }
            }

        }

    }

    /**
     * Stopping first lets startUpdateUsedTime create a fresh timer, since it ignores calls while
     * one exists. The tracker charges the elapsed time to the old state before switching.
     */
    public void updateUsedStateAndRestartTimer(int usedState) {
        DlnaLog.logDebug(TAG, " updateUsedStateAndRestartTimer # UsedState:", usedState);
        stopUpdateUsedTime();
        timeTracker.setUsedState(usedState);
        if (usedState != 0) {
            startUpdateUsedTime();
        }
    }


}
