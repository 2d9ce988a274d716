// Stand-in for the host app's CastIconResultEvent: cast icon state answer.
package org.teldetix.video.qimo.eventdata;

public class CastIconResultEvent {
    private final String callerPackageName;
    private final int iconState;
    private final String title;

    public CastIconResultEvent(String callerPackageName, int iconState) {
        this(callerPackageName, iconState, null);
    }

    public CastIconResultEvent(String callerPackageName, int iconState, String title) {
        this.callerPackageName = callerPackageName;
        this.iconState = iconState;
        this.title = title;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public int getIconState() {
        return iconState;
    }
}
