// Stand-in for the host app's QimoNotifyData: event carrying the video a TV notified.
package org.teldetix.video.qimo.eventdata;

import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class QimoNotifyData extends BaseEventBusMessageEvent<QimoNotifyData> {
    private final QimoVideoDesc videoDesc;

    public QimoNotifyData(QimoVideoDesc videoDesc) {
        this.videoDesc = videoDesc;
    }
}
