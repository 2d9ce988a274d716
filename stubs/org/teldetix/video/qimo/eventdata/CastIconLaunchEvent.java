// Stand-in for the host app's CastIconLaunchEvent: asks the host to open the cast screen.
package org.teldetix.video.qimo.eventdata;

import org.teldetix.video.qimo.businessdata.QimoVideoDesc;

public class CastIconLaunchEvent {
    private final String callerPackageName;
    private final QimoVideoDesc videoDesc;

    public CastIconLaunchEvent(String callerPackageName, QimoVideoDesc videoDesc) {
        this.callerPackageName = callerPackageName;
        this.videoDesc = videoDesc;
    }
}
