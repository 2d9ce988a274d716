// Stand-in for the host app's QimoEarphoneStateData: event carrying the earphone state.
package org.teldetix.video.qimo.eventdata;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class QimoEarphoneStateData extends BaseEventBusMessageEvent<QimoEarphoneStateData> {
    private final boolean pluggedIn;

    public QimoEarphoneStateData(boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    public boolean isPluggedIn() {
        return pluggedIn;
    }
}
