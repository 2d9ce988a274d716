/*
 * Timer task for CountDownTimerHelper that passes the owner's elapsed count to its listener each
 * period and stops the owner once maxCount is reached; with maxCount 3 the listener sees 0 through
 * 3, and a negative maxCount never stops.
 */
package cast.util;

import java.util.TimerTask;

class CountDownTask extends TimerTask {
    final CountDownTimerHelper owner;

    CountDownTask(CountDownTimerHelper helper) {
        this.owner = helper;
    }

    @Override
    public void run() {
        DlnaLog.logDebug(CountDownTimerHelper.TAG, " TimerTask # Task run!");
        this.owner.listener.onCountDown(this.owner.elapsedCount);
        if (this.owner.maxCount >= 0 && this.owner.elapsedCount >= this.owner.maxCount) {
            this.owner.stop();
        }

        ++this.owner.elapsedCount;
    }
}
