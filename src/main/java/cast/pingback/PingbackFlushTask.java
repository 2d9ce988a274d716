/*
 * Timer task that, on each run, tells its owning used-time pingback's tracker to update the
 * recorded used time.
 */
package cast.pingback;

import java.util.TimerTask;

class PingbackFlushTask extends TimerTask {

    final UsedTimePingback owner;

    PingbackFlushTask(UsedTimePingback usedTimePingback) {
        this.owner = usedTimePingback;
    }

    @Override
    public void run() {
        owner.timeTracker.updateUsedTime();
    }
}
