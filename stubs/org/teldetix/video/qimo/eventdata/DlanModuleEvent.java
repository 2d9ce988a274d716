// Stand-in for the host app's DlanModuleEvent: host event to the cast module with its anchor views.
package org.teldetix.video.qimo.eventdata;

import android.app.Activity;
import android.view.View;

public class DlanModuleEvent {
    private final int actionId;
    private final int hashCode;
    private final Activity activity;
    private final View portraitAnChorView;
    private final View landAnChorView;

    public DlanModuleEvent(int actionId, int hashCode, Activity activity, View portraitAnChorView, View landAnChorView) {
        this.actionId = actionId;
        this.hashCode = hashCode;
        this.activity = activity;
        this.portraitAnChorView = portraitAnChorView;
        this.landAnChorView = landAnChorView;
    }

    public int getActionId() {
        return actionId;
    }

    public int getHashCode() {
        return hashCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public View getPortraitAnChorView() {
        return portraitAnChorView;
    }

    public View getLandAnChorView() {
        return landAnChorView;
    }
}
