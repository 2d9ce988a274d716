/*
 * Samples the playback position on each run() call for up to ten playing ticks after startCheck(),
 * and sends a pingback if the position never moved. startCheck() clears the sample set and sets
 * the counter to zero. run() must be called periodically, as CyclicalTaskScheduler does once a
 * second. A counter value of 11 means idle, so run() does nothing until startCheck() is called.
 * The positions set and the counter are shared by these calls and guarded by the set's monitor.
 */
package cast.util;

import java.util.HashSet;
import java.util.Iterator;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.pingback.CastPingback;

public class AdPositionChecker implements Runnable {
    private static final String TAG = "e";
    /**
     * Holds the distinct non-zero play times seen during the current check; the set drops
     * duplicates, so a stalled position stays at size one.
     */
    private final HashSet<Long> positions = new HashSet();
    // 11 marks the check as finished; startCheck() resets it to 0
    private int retryCount = 11;

    public static AdPositionChecker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns true only when two or more distinct positions were recorded; for example, samples
     * 5000, 5000, 6000 give size two and true. run() calls it while already holding the lock,
     * which Java monitors allow.
     */
    private boolean isPositionChanged() {
        synchronized(this.positions) {
            int positionCount = this.positions.size();
            if (positionCount > 1) {
                StringBuffer buffer = new StringBuffer("[");
                Iterator iterator = this.positions.iterator();

                while(iterator.hasNext()) {
                    buffer.append(iterator.next());
                    buffer.append(",");
                }

                buffer.append("]");
                DlnaLog.logDebug(TAG, " isPositionChanged # mPositions:", buffer.toString(), ", true!");
                return true;
            } else {
                DlnaLog.logDebug(TAG, " isPositionChanged # mPositions size:", positionCount, ", false!");
                return false;
            }
        }
    }

    public void startCheck() {
        DlnaLog.logWarning(TAG, "startCheckDlnaAddAdTask #");
        synchronized(this.positions) {
            this.positions.clear();
            this.retryCount = 0;
        }
    }

    @Override
    public void run() {
        // The check is idle or finished and stays that way until startCheck() sets the counter
        // back to 0.
        if (this.retryCount >= 11) {
            DlnaLog.logDebug(TAG, " check Dlna add AD count:", this.retryCount, ",ignore!");
        } else if (!CastManager.getInstance().isDlnaProtocol()) {
            DlnaLog.logDebug(TAG, " check Dlna add AD: is not dlna device,ignore!");
            // A non-DLNA session ends the check at once instead of waiting.
            this.retryCount = 11;
        } else if (!CastDataCenter.getInstance().isVideoPlaying()) {
            // Ticks while not playing are skipped and not counted, so all ten samples come from
            // playing time.
            DlnaLog.logDebug(TAG, " check Dlna add AD : is not playing,ignore!");
        } else {
            synchronized(this.positions) {
                ++this.retryCount;
                DlnaLog.logDebug(TAG, " check Dlna add AD:", this.retryCount);
                long currentPosition = CastDataCenter.getInstance().getPlayTime();
                // A zero play time is not recorded; if all ten samples were zero, the set is empty
                // and the check reports no change.
                if (currentPosition != 0L) {
                    this.positions.add(currentPosition);
                }

                // Only the tenth counted tick decides; both outcomes set the counter to 11, so the
                // decision happens once per startCheck().
                if (this.retryCount != 10) {
                    DlnaLog.logDebug(TAG, " check Dlna add AD Count: ", this.retryCount, ",ignore!");
                } else {
                    DlnaLog.logDebug(TAG, " check Dlna add AD Count: ", this.retryCount);
                    if (this.isPositionChanged()) {
                        DlnaLog.logDebug(TAG, " check Dlna add AD position changed!");
                        this.retryCount = 11;
                    } else {
                        DlnaLog.logDebug(TAG, " check Dlna add AD position no change!");
                        this.retryCount = 11;
                        CastPingback.sendAddAdPingback();
                    }

                }
            }
        }
    }

    private AdPositionChecker() {
    }

    private static final class Holder {
        private static final AdPositionChecker INSTANCE = new AdPositionChecker();

        private Holder() {
        }
    }
}
