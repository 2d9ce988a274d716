// Stand-in for the host app's back-to-caller pop-up layer holder.
package org.velreren.context.back;

public class BackPopLayerManager {
    private static final BackPopLayerManager INSTANCE = new BackPopLayerManager();
    private volatile BackPopupInfo info;

    public static BackPopLayerManager getInstance() {
        return INSTANCE;
    }

    public BackPopupInfo getBackPopupInfo() {
        return info;
    }

    public void setBackPopupInfo(BackPopupInfo info) {
        this.info = info;
    }
}
