// Stand-in for the host app's PlayerJob: a player background job run by JobManagerUtils.
package org.teldetix.video.jobmanager;

import org.velreren.basecore.jobquequ.AsyncJob;

public abstract class PlayerJob extends AsyncJob<Object, Object> {
    public PlayerJob(int priority) {
        super(priority);
    }
}
