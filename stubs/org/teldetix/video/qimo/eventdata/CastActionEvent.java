// Stand-in for the host app's CastActionEvent: cast action notice sent to the player screen.
package org.teldetix.video.qimo.eventdata;

import hessian.Qimo;

public class CastActionEvent {
    private final String callerPackageName;
    private final int hashCode;
    private final int actionId;
    private final Object value;

    public CastActionEvent(String callerPackageName, int hashCode, int actionId) {
        this(callerPackageName, hashCode, actionId, (Object) null);
    }

    public CastActionEvent(String callerPackageName, int hashCode, int actionId, Qimo qimo) {
        this(callerPackageName, hashCode, actionId, (Object) qimo);
    }

    public CastActionEvent(String callerPackageName, int hashCode, int actionId, boolean value) {
        this(callerPackageName, hashCode, actionId, (Object) value);
    }

    public CastActionEvent(String callerPackageName, int hashCode, int actionId, int value) {
        this(callerPackageName, hashCode, actionId, (Object) value);
    }

    private CastActionEvent(String callerPackageName, int hashCode, int actionId, Object value) {
        this.callerPackageName = callerPackageName;
        this.hashCode = hashCode;
        this.actionId = actionId;
        this.value = value;
    }
}
