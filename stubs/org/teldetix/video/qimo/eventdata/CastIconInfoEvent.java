// Stand-in for the host app's CastIconInfoEvent: host request about the cast icon.
package org.teldetix.video.qimo.eventdata;

public class CastIconInfoEvent {
    private final int actionId;
    private final String callerPackageName;

    public CastIconInfoEvent(int actionId, String callerPackageName) {
        this.actionId = actionId;
        this.callerPackageName = callerPackageName;
    }

    public int getActionId() {
        return actionId;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }
}
