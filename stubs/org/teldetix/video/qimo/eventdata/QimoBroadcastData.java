// Stand-in for the host app's QimoBroadcastData: broadcast event from the cast plug-in.
package org.teldetix.video.qimo.eventdata;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class QimoBroadcastData extends BaseEventBusMessageEvent<QimoBroadcastData> {
    private final int type;
    private final String content;

    public QimoBroadcastData(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
