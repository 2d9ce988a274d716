// Stand-in for the host app's back-to-caller pop-up description.
package org.velreren.context.back;

public class BackPopupInfo {
    private final boolean show;

    public BackPopupInfo(boolean show) {
        this.show = show;
    }

    public boolean shouldShow() {
        return show;
    }
}
