/*
 * Keeps one process-wide pushed (fake) play time that overrides the real play time held in
 * CastDataCenter until it is released. updateFakeTimeAndProtect sets and locks it,
 * markFakeTimeOverridable unlocks it, and the next updatePlayTime then discards it. While a fake
 * time is set, getShowTime returns it. The fake time and its lock flag are guarded by one lock
 * object.
 */
package app.cast.playback;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import app.event.DlnaMessageEvent;

import org.velreren.basecore.eventbus.MessageEventBusManager;

public class FakeTimeManager
{
    private static final String TAG = "l";
    /**
     * 锁
     */
    private final Object lock = new Object();
    /**
     * 推送的时间
     */
    private int fakeTime = -65535;
    
    /**
     * 推送的时间是否可以被覆盖,
     */
    private boolean timeOverridable = true;

    private final CastDataCenter playerState = CastDataCenter.getInstance();
    
    private static final class Holder 
    {
        private static final FakeTimeManager instance = new FakeTimeManager();
    }

    public static FakeTimeManager getInstance() 
    {
        return Holder.instance;
    }

    private FakeTimeManager() 
    {
    }
    
    public int getShowDuration() 
    {
        DlnaLog.logDebug(TAG, " getShowDuration #");
        return playerState.getDuration();
    }

    public int getShowTime() 
    {
        synchronized (lock) {
            DlnaLog.logDebug(TAG, " getShowTime # current Fake time:", String.valueOf(fakeTime));
            // -65535 is the no-fake-time sentinel; any other value, including 0, takes precedence
            // over the real play time.
            if (fakeTime != -65535) {
                return fakeTime;
            }
            return playerState.getPlayTime();
        }
    }

    public boolean hasFakeTime()
    {
        return fakeTime != -65535;
    }

    public void markFakeTimeOverridable() 
    {
        DlnaLog.logDebug(TAG, " markFakeTimeOverridable # ");
        synchronized (lock) {
            timeOverridable = true;
        }
    }

    /**
     * 更新推送的时间,限制在0到总时长之间,并禁止被覆盖
     */
    public void updateFakeTimeAndProtect(int newFakeTime) 
    {
        synchronized (lock) {
            DlnaLog.logDebug(TAG, " updateFakeTimeAndProtect # fakeTime: ", String.valueOf(newFakeTime));
            int totalTime = getShowDuration();
            // Clamps into range: with duration 60000, -5 becomes 0 and 70000 becomes 60000; when
            // the duration is 0 or less only the lower bound applies.
            if (newFakeTime < 0) {
                DlnaLog.logWarning(TAG, " updateFakeTimeAndProtect # newFakeTime:", newFakeTime, " < 0 ");
                newFakeTime = 0;
            } 
            else  if ((newFakeTime > totalTime) && (totalTime > 0)) {
                DlnaLog.logWarning(TAG, " updateFakeTimeAndProtect # newFakeTime:", newFakeTime, " > duration: ", totalTime);
                newFakeTime = totalTime;
            }
            fakeTime = newFakeTime;
            // Protects the value so the next updatePlayTime keeps it until markFakeTimeOverridable
            // is called.
            timeOverridable = false;
            MessageEventBusManager.getInstance().post( new DlnaMessageEvent(3));
        }
    }

    /**
     * 更新视频播放时间
     */
    public void updatePlayTime(int newPlayTime)
    {
        synchronized (lock) {
            DlnaLog.logDebug(TAG, " updatePlayTime # fakeTime: ", String.valueOf(newPlayTime));
            // A fake time is dropped only once it has been marked overridable; the real play time
            // is stored either way.
            if (timeOverridable && (fakeTime != -65535)) 
            {
                fakeTime = -65535;
            }
            playerState.setPlayTime(newPlayTime);

            // 播放时间超过总时长时,用播放时间作为总时长
            if (playerState.isGameLivePlugin() && !playerState.isBuffering()
                    && DeviceUtils.isDongleType(CastManager.getInstance().getConnectedDevice())
                    && (newPlayTime > playerState.getDuration())) 
            {
                // Grows the duration to match, e.g. play time 125000 over duration 120000 sets the
                // duration to 125000.
                playerState.setDuration(newPlayTime);
            }
        }
    }
}
