/*
 * Classifies the recent direction of position changes from a sliding window of the last three
 * steps. updatePositionChanged records +1 or -1, but only while the video state is 1. It then sets
 * state to forward or backward only when all three steps agree. reset clears the window and
 * returns to no direction.
 */
package app.cast.playback;

import app.cast.CastDataCenter;

import cast.util.DlnaLog;

import java.util.LinkedList;

/**
 * 进度变化方向计算工具
 */
public class PositionStateTracker {
    /**
     * Holds at most three +1/-1 entries. Its monitor also guards every write to state.
     */
    private final LinkedList<Integer> positions;
    /** 1：无明确方向 2：正向 3：反向 */
    private int state;
    private static final String TAG = "d";

    private PositionStateTracker() {
        this.state = 1;
        this.positions = new LinkedList<>();
    }

    private static final class InstanceHolder {
        private static final PositionStateTracker INSTANCE = new PositionStateTracker();
    }

    public static PositionStateTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isBackwardSeeking() {
        return state == 3;
    }

    public boolean isForwardSeeking() {
        return state == 2;
    }

    public void reset() {
        synchronized (this.positions) {
            this.positions.clear();
            this.state = 1;
        }
    }

    public void updatePositionChanged(boolean forward) {
        int videoState = CastDataCenter.getInstance().getVideoState();
        // In any other video state the step is dropped, and the window and state are left as they
        // were.
        if (videoState != 1) {
            DlnaLog.logWarning(TAG, " updatePositionChaged # positionChanged :", Boolean.valueOf(forward), "videoState: ", Integer.valueOf(videoState), " ignore!");
            return;
        }
        DlnaLog.logDebug(TAG, " updatePositionChaged # positionChanged :", Boolean.valueOf(forward));
        synchronized (this.positions) {
            int delta = forward ? 1 : -1;
            // Removing the oldest entry before appending keeps the window at three entries.
            if (this.positions.size() >= 3) {
                this.positions.removeFirst();
            }
            this.positions.addLast(delta);

            int sum = 0;
            for (Integer p : this.positions) {
                sum += p.intValue();
            }

            // For example, [+1,+1,+1] sums to 3 and gives state 2, while [+1,+1,-1] sums to 1 and
            // gives state 1. With fewer than three entries the sum cannot reach ±3, so state stays
            // 1.
            if (sum >= 3) {
                this.state = 2;
            } else if (sum <= -3) {
                this.state = 3;
            } else {
                this.state = 1;
            }
        }
    }
}
